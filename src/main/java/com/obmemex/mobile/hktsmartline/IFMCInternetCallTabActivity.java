/*
 * Concrete activity that adds nothing to AbstractIFMCInternetCallTabActivity; all behavior is
 * inherited.
 */
package com.obmemex.mobile.hktsmartline;

public class IFMCInternetCallTabActivity extends AbstractIFMCInternetCallTabActivity {

}

/*
 * Dial pad screen that inherits all of its behaviour from AbstractDialPadActivity.
 */
package com.obmemex.mobile.hktsmartline;

public class DialPadActivity extends AbstractDialPadActivity {

}

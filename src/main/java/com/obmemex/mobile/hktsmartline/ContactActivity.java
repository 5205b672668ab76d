/*
 * Concrete activity that inherits all behavior from AbstractContactActivity unchanged.
 */
package com.obmemex.mobile.hktsmartline;

public class ContactActivity extends AbstractContactActivity {
	
}

/*
 * Concrete activity that inherits all behavior from AbstractContactDetailsActivity unchanged.
 */
package com.obmemex.mobile.hktsmartline;

public class ContactDetailsActivity extends AbstractContactDetailsActivity {
	
}

/*
 * Concrete presence menu screen; it adds nothing and takes all behaviour from
 * AbstractOneCommPresenceMgntMenuActivity.
 */
package com.obmemex.mobile.hktsmartline.activity;

public class OneCommPresenceMgntMenuActivity extends AbstractOneCommPresenceMgntMenuActivity {

}

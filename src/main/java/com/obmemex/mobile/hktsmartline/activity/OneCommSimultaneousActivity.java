/*
 * Concrete simultaneous screen; it adds nothing and takes all behaviour from
 * AbstractOneCommSimultaneousActivity.
 */
package com.obmemex.mobile.hktsmartline.activity;

public class OneCommSimultaneousActivity extends com.obmemex.mobile.hktsmartline.activity.AbstractOneCommSimultaneousActivity {
}

/*
 * Concrete call forwarding screen; it adds nothing and takes all behaviour from
 * AbstractOneCommCallForwardingActivity.
 */
package com.obmemex.mobile.hktsmartline.activity;

public class OneCommCallForwardingActivity extends AbstractOneCommCallForwardingActivity {

}

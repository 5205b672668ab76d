/*
 * Setup screen whose behaviour comes entirely from AbstractSetupActivity.
 */
package com.obmemex.mobile.hktsmartline.activity;

public class SetupActivity extends AbstractSetupActivity
{
}

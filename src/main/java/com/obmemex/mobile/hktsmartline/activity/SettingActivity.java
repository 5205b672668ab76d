/*
 * Settings screen whose behaviour comes entirely from AbstractSettingActivity.
 */
package com.obmemex.mobile.hktsmartline.activity;

public class SettingActivity extends AbstractSettingActivity
{
}

package com.obmemex.mobile.hktsmartline.activity;

/**
 * Uses AbstractCallSettingActivity as it is and adds no members.
 */
public class CallSettingActivity extends AbstractCallSettingActivity
{
}

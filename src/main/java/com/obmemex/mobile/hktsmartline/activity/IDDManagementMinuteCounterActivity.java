package com.obmemex.mobile.hktsmartline.activity;

/**
 * Target of the monthly quota bar's intent; it declares no members.
 */
public class IDDManagementMinuteCounterActivity {
}

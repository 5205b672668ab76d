package com.obmemex.mobile.hktsmartline.activity;

/**
 * Uses AbstractLoginActivity as it is and adds no members.
 */
public class LoginActivity extends AbstractLoginActivity
{
}

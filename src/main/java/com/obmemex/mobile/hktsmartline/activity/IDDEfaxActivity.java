package com.obmemex.mobile.hktsmartline.activity;

/**
 * Uses EfaxActivity as it is and adds no members (opened from MessagingOptionActivity with "from"="MSGOPT").
 */
public class IDDEfaxActivity extends EfaxActivity
{
}

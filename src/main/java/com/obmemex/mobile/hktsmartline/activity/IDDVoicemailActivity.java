package com.obmemex.mobile.hktsmartline.activity;

/**
 * Uses VoicemailActivityLite as it is and adds no members (opened from MessagingOptionActivity with "from"="MSGOPT").
 */
public class IDDVoicemailActivity extends VoicemailActivityLite
{
}

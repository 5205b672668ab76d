package com.obmemex.mobile.hktsmartline;

import static org.robolectric.shadow.api.Shadow.extract;

import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The host's part (robolectric.properties): Robolectric's TabHost keeps the tab specs but puts no
 * tab into the TabWidget, where a phone shows one per tab (the tab hosts hang badges on them).
 * This one adds each tab's label. The tabs' contents are not started here.
 */
@Implements(TabHost.class)
public class ShadowTabHostWithTabs extends ShadowTabHost {
    @Implementation
    @Override
    protected void addTab(TabHost.TabSpec spec) {
        super.addTab(spec);
        TabWidget tabs = getTabWidget();
        TextView tab = new TextView(tabs.getContext());
        tab.setText(((ShadowTabSpec) extract(spec)).getIndicatorLabel());
        tabs.addView(tab);
    }
}

package com.aliyun.iot.ilop.page.message;

import android.app.Activity;
import android.view.View;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.page.message.base.viewcomponent.PageIndicator;
import com.aliyun.iot.ilop.page.message.data.MessageCountData;
import com.aliyun.iot.ilop.page.message.pagecontrol.adapter.IndicatorTabAdapter;
import com.aliyun.iot.ilop.page.message.viewholder.IndicatorTabViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = AApplication.class)
public class MessageTabsTest {

    public static int dot(PageIndicator indicator, int position) {
        return ((IndicatorTabViewHolder) indicator.mHolders.get(position)).mIndicatorTabPoint.getVisibility();
    }

    /**
     * The message page's tabs (devices, shares, notices) show a dot for unread messages from the
     * counts the cloud gives, and a tap checks the tab and reports it.
     */
    @Test
    public void unreadCountsShowOnTheirTabsAndATapSelectsTheTab() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PageIndicator indicator = new PageIndicator(activity);
        IndicatorTabAdapter adapter = new IndicatorTabAdapter();
        indicator.setTabAdapter(adapter);
        assertEquals(3, indicator.getChildCount());

        MessageCountData deviceCount = new MessageCountData();
        deviceCount.device = 3;
        adapter.updateTabState(deviceCount);
        assertEquals(View.VISIBLE, dot(indicator, 0));
        assertEquals(View.GONE, dot(indicator, 1));

        MessageCountData otherCounts = new MessageCountData();
        otherCounts.device = -1;
        otherCounts.share = 2;
        otherCounts.announcement = 0;
        adapter.updateTabState(otherCounts);
        assertEquals(View.VISIBLE, dot(indicator, 0));
        assertEquals(View.VISIBLE, dot(indicator, 1));
        assertEquals(View.GONE, dot(indicator, 2));

        final List<Integer> tapped = new ArrayList<>();
        indicator.setOnTabClickListener((v, holder) -> tapped.add(holder.getPosition()));
        indicator.getChildAt(1).performClick();
        assertEquals(1, tapped.size());
        assertEquals(Integer.valueOf(1), tapped.get(0));
        assertTrue(((IndicatorTabViewHolder) indicator.mHolders.get(1)).mIndicatorTabRoot.isSelected());

        adapter.updateTabState(IndicatorTabAdapter.tabid_sharemsg);
        assertEquals(View.GONE, dot(indicator, 1));
    }
}

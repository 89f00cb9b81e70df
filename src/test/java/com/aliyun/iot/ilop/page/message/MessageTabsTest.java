package com.aliyun.iot.ilop.page.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.ilop.page.message.base.viewcomponent.PageIndicator;
import com.aliyun.iot.ilop.page.message.viewholder.IndicatorTabViewHolder;

import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cloudstandin.CloudStandIn;

/** The message centre's tabs for an account signed in at the program's start: the cloud's unread counts per type. */
@RunWith(RobolectricTestRunner.class)
public class MessageTabsTest {

    private CloudStandIn cloud;

    @Before
    public void start() throws Exception {
        cloud = CloudStandIn.start();
        EarlierRun.signInOnThePages(RuntimeEnvironment.getApplication(), "13800000000", "demo1234");
    }

    @After
    public void stop() {
        cloud.stop();
    }

    private static int dot(PageIndicator indicator, int position) {
        return ((IndicatorTabViewHolder) indicator.mHolders.get(position)).mIndicatorTabPoint.getVisibility();
    }

    /**
     * The seed holds an unread device message and an unread share notice (its read announcement is taken out): the
     * device and share tabs show a dot, the notice tab none; a tap on the share tab opens the share messages.
     */
    @Test
    public void theTabsShowTheCloudsUnreadCountsPerTypeAndATapOpensItsTab() throws Exception {
        // opened on the notice tab, so the device messages stay unread while the counts come; the tab has no notice,
        // so it marks none read (a tab that does asks for the counts again and drops the replies still coming)
        JsonArray messages = cloud.state().getAsJsonArray("messages");
        for (int i = messages.size() - 1; i >= 0; i--) {
            if ("announcement".equals(messages.get(i).getAsJsonObject().get("messageType").getAsString())) messages.remove(i);
        }
        Intent intent = new Intent("com.aliyun.iot.aep.action.navigation", Uri.parse("https://com.aliyun.iot.ilop/page/message?msgtype=notify"));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull(info);
        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        MessageActivity page = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        PageIndicator indicator = page.mPageIndicator;
        assertEquals(3, indicator.getChildCount());

        EarlierRun.await(() -> dot(indicator, 0) == View.VISIBLE && dot(indicator, 1) == View.VISIBLE);
        assertEquals(View.VISIBLE, dot(indicator, 0));
        assertEquals(View.VISIBLE, dot(indicator, 1));
        assertEquals(View.GONE, dot(indicator, 2));
        assertTrue(page.mPageBusiness.mAFragmentManager.getCurrentPage() instanceof MessageNotifyFrament);
        // a tab the page selects (as it does at its start) draws its title in the accent colour, the one left in the other
        page.mIndicatorTabAdapter.setCurrentSelectedTabPos(1);
        IndicatorTabViewHolder share = (IndicatorTabViewHolder) indicator.mHolders.get(1);
        assertEquals(share.colorAccent, share.mIndicatorTabTitle.getCurrentTextColor());
        assertEquals(share.colorTextSecondary, ((IndicatorTabViewHolder) indicator.mHolders.get(2)).mIndicatorTabTitle.getCurrentTextColor());

        indicator.getChildAt(1).performClick();
        EarlierRun.await(() -> page.mPageBusiness.mAFragmentManager.getCurrentPage() instanceof MessageShareFrament);
        assertTrue(page.mPageBusiness.mAFragmentManager.getCurrentPage() instanceof MessageShareFrament);
        assertTrue(((IndicatorTabViewHolder) indicator.mHolders.get(1)).mIndicatorTabRoot.isSelected());
    }
}

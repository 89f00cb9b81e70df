/*
 * Runs the message centre page under Robolectric. Each test signs in, opens MessageActivity from
 * its navigation URL or from the Me tab, and waits for the current tab fragment and its adapter
 * data. It then checks the visible texts and the cloud's JSON state. await runs the main looper
 * until a condition holds, so replies that arrive later reach the UI. shown lays a view out at a
 * fixed size and collects its visible texts. The cloud field is per test: setup starts it before
 * signing in, and teardown stops it unless a test has already stopped and cleared it.
 */
package com.aliyun.iot.ilop.page.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.ilop.page.message.base.pagemanage.AFragment;
import com.aliyun.iot.ilop.page.message.viewholder.ShareMessageItemHolder;
import com.aliyun.iot.ilop.page.mine.home.MinePageTest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

/** The message centre, opened by its URL for a signed-in account: device, share and notice messages from the cloud. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    /**
     * A new one is started for each test. A test that stops it early sets it to null, so teardown
     * skips it.
     */
    private CloudStandIn cloud;

    @Before
    public void signIn() throws Exception {
        // The cloud is started before sign-in. The failure test stops it only after this sign-in
        // has run.
        cloud = CloudStandIn.start();
        EarlierRun.signInOnThePages(RuntimeEnvironment.getApplication(), "13800000000", "demo1234");
    }

    @After
    public void stop() {
        // The null check covers the test that stops the cloud itself.
        if (cloud != null) cloud.stop();
    }

    /**
     * The condition is checked before the looper first runs, so a condition that already holds
     * returns at once. On each miss the 15-second deadline is asserted, queued main-thread work is
     * run, and the loop sleeps 10 ms so work on other threads can post results.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Walks the tree depth-first in child order. An INVISIBLE or GONE view is skipped together
     * with its whole subtree. Buttons extend TextView, so their labels are collected too, and
     * empty texts are added as empty strings.
     */
    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static List<String> shown(View view) {
        // A RecyclerView attaches its rows only when laid out. The exact 1080x1920 measure and
        // layout make the rows exist before their texts are read.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        texts(view, out);
        return out;
    }

    /** The page the program's URL opens, as the router's intent resolves it through the manifest. */
    private static MessageActivity open(String url) {
        // The action and the default category must match the activity's intent filter for the
        // manifest lookup to find it.
        Intent intent = new Intent("com.aliyun.iot.aep.action.navigation", Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // Fails with the URL when no activity in the manifest declares a matching filter.
        assertNotNull("nothing answers " + url, info);
        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        // setup() creates, starts, resumes and shows the activity, so its first tab is being
        // loaded when this returns.
        return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
    }

    /**
     * A linear scan of the cloud's messages by integer id. Null means no message has that id,
     * which the clear test uses to detect deletion.
     */
    private JsonObject message(int id) {
        for (JsonElement one : cloud.state().getAsJsonArray("messages")) {
            if (one.getAsJsonObject().get("id").getAsInt() == id) return one.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void deviceMessagesShowAreMarkedReadAndAClearedListIsEmptyOnReload() throws Exception {
        // A URL without msgtype opens the device tab first.
        MessageActivity page = open("https://com.aliyun.iot.ilop/page/message");
        await(() -> page.mPageBusiness.mAFragmentManager.getCurrentPage() instanceof MessageDeviceFrament);
        MessageDeviceFrament devices = (MessageDeviceFrament) page.mPageBusiness.mAFragmentManager.getCurrentPage();
        await(() -> !devices.mPageBusiness.getRecyclerViewAdapter().getDataList().isEmpty());
        List<String> texts = shown(devices.getView());
        assertTrue(texts.toString(), texts.contains("Door camera"));
        assertTrue(texts.toString(), texts.contains("Motion detected"));

        // shown device messages are marked read in the cloud
        await(() -> message(1).get("isRead").getAsInt() == 1);
        // Checked only after message 1 has flipped, so the read requests have already been
        // answered when message 2 is found still unread.
        assertEquals(0, message(2).get("isRead").getAsInt());

        // "clear" in the top bar, confirmed in the dialog, deletes the tab's messages
        page.mUiBarButtonItem.getAction().invoke(null);
        page.mSimpleDialog.findViewById(R.id.simple_alert_dialog_confirm_btn).performClick();
        await(() -> message(1) == null);
        assertNotNull("a notice was deleted with the device messages", message(3));
        // The page reloads after the delete, so the adapter empties and the empty-state text
        // replaces the rows.
        await(() -> devices.mPageBusiness.getRecyclerViewAdapter().getDataList().isEmpty());
        List<String> emptied = shown(devices.getView());
        assertTrue(emptied.toString(), emptied.contains("No device messages"));
        assertTrue(emptied.toString(), !emptied.contains("Door camera"));
    }

    @Test
    public void aShareSentToThisAccountShowsOnTheShareTabAndIsAccepted() throws Exception {
        // The pending share notice (status -1) is added to the cloud state before the page opens,
        // so the first load returns it.
        JsonObject notice = new JsonObject();
        notice.addProperty("recordId", "record-7");
        notice.addProperty("batchId", "batch-7");
        notice.addProperty("iotId", "iot-light-1");
        notice.addProperty("targetId", "iot-light-1");
        notice.addProperty("deviceName", "Living room light");
        notice.addProperty("initiatorIdentityId", "friend-1");
        notice.addProperty("initiatorAlias", "friend@example.com");
        notice.addProperty("receiverIdentityId", "50f0op00000000000000000001");
        notice.addProperty("description", "friend@example.com shares Living room light");
        notice.addProperty("status", -1);
        notice.addProperty("gmtCreate", 1765930000000L);
        cloud.state().getAsJsonArray("shareNotices").add(notice);

        // The msgtype=share query makes the share tab the first page.
        MessageActivity page = open("https://com.aliyun.iot.ilop/page/message?msgtype=share");
        await(() -> page.mPageBusiness.mAFragmentManager.getCurrentPage() instanceof MessageShareFrament);
        MessageShareFrament shares = (MessageShareFrament) page.mPageBusiness.mAFragmentManager.getCurrentPage();
        // The share adapter is looked up by the fragment's channelId.
        await(() -> !shares.mPageBusiness.getRecyclerViewAdapter(shares.channelId).getDataList().isEmpty());
        List<String> texts = shown(shares.getView());
        assertTrue(texts.toString(), texts.contains("friend@example.com shares Living room light"));

        RecyclerView list = shares.mSwipeRefreshLayout.getRecyclerView();
        // Scans only the rows attached by the layout in shown above. If several share rows are
        // attached, the last one is kept.
        ShareMessageItemHolder row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof ShareMessageItemHolder) row = (ShareMessageItemHolder) holder;
        }
        assertNotNull(row);
        // A pending share shows its accept/decline command area.
        assertEquals(View.VISIBLE, row.mCommondArea.getVisibility());
        row.mAgree.performClick();

        await(() -> notice.get("status").getAsInt() == 1);
        // Copied into a variable that is never reassigned, because the lambda cannot capture row,
        // which is reassigned in the loop.
        ShareMessageItemHolder answered = row;
        await(() -> {
            // Lays the view out again on each poll, so the row is rebound after the status change
            // and its command area can turn GONE.
            shown(shares.getView());
            return answered.mCommondArea.getVisibility() == View.GONE;
        });
    }

    @Test
    public void theShareTabOfTheMessagePageOpenedFromTheMeTabListsTheSeededShare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // MinePageTest's helpers click the message entry on the Me tab and return the activity
        // that the click routes to.
        MinePageTest.meTab(app).mMessageCenter.performClick();
        MessageActivity page = MinePageTest.routed(app, MessageActivity.class);
        await(() -> page.mPageBusiness.mAFragmentManager.getCurrentPage() instanceof MessageDeviceFrament);
        // Holder 1 of the page indicator is the share tab, as its wait on the next line shows.
        page.mPageIndicator.mHolders.get(1).mView.performClick();
        await(() -> page.mPageBusiness.mAFragmentManager.getCurrentPage() instanceof MessageShareFrament);
        MessageShareFrament shares = (MessageShareFrament) page.mPageBusiness.mAFragmentManager.getCurrentPage();
        await(() -> !shares.mPageBusiness.getRecyclerViewAdapter(shares.channelId).getDataList().isEmpty());
        // the seed's share notice (its message 2): the neighbour's gateway, named by its product (it has no nick name)
        List<String> texts = shown(shares.getView());
        assertTrue(texts.toString(), texts.contains("13800000002 shares Zigbee gateway"));
    }

    /** The tabs open their pages without back stack entries: a page pop-added over them closes the centre and is not added. */
    @Test
    public void aPagePopAddedOverTheOpenedTabsClosesTheCentreWithoutAddingIt() throws Exception {
        MessageActivity page = open("https://com.aliyun.iot.ilop/page/message");
        await(() -> page.mPageBusiness.mAFragmentManager.getCurrentPage() instanceof MessageDeviceFrament);
        page.mPageIndicator.mHolders.get(1).mView.performClick();
        await(() -> page.mPageBusiness.mAFragmentManager.getCurrentPage() instanceof MessageShareFrament);
        // The pop-add is checked at once, with no wait. The centre is already finishing on return,
        // and no fragment with the tag "notify" was added.
        page.mPageBusiness.mAFragmentManager.popAddFragment(MessageNotifyFrament.class, null, "notify");
        assertTrue(page.isFinishing());
        assertNull(page.getSupportFragmentManager().findFragmentByTag("notify"));
    }

    @Test
    public void aDeviceListThatFailsToLoadShowsTheErrorViewOnce() throws Exception {
        // the cloud is out of reach once the account has signed in
        cloud.stop();
        // Cleared so teardown does not stop the cloud a second time.
        cloud = null;
        MessageActivity page = open("https://com.aliyun.iot.ilop/page/message");
        await(() -> page.mPageBusiness.mAFragmentManager.getCurrentPage() instanceof MessageDeviceFrament);
        MessageDeviceFrament devices = (MessageDeviceFrament) page.mPageBusiness.mAFragmentManager.getCurrentPage();
        String failed = page.getString(R.string.component_load_error);
        await(() -> shown(devices.getView()).contains(failed));
        List<String> texts = shown(devices.getView());
        // The error text must appear exactly once among the visible texts, counted over the whole
        // laid-out view.
        assertEquals(texts.toString(), 1, texts.stream().filter(failed::equals).count());
        assertTrue(texts.toString(), texts.contains(page.getString(R.string.component_retry)));
        // The failure is shown only in the view, with no toast, and the list stays empty.
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(devices.mPageBusiness.getRecyclerViewAdapter().getDataList().isEmpty());
    }
}

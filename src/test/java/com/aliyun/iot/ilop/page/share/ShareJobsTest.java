/*
 * Exercises device sharing end to end against a fresh cloud, signed in through the pages before
 * each test and stopped after it. Pages are opened the way the app reaches them: an action and URL
 * resolved through the package manager to an activity, or the intent a previous page started, each
 * built and set up with Robolectric. Tests add accounts, homes and shares to cloud.state() before
 * opening pages, then drive taps and toolbar actions. await pumps the main looper until the views
 * or the cloud's JSON reach the expected state. The last test switches account partway through and
 * restarts the program from its launch intent to check what the receiver's home lists.
 */
package com.aliyun.iot.ilop.page.share;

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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.ilop.Finger;
import com.aliyun.iot.ilop.StartActivity;
import com.aliyun.iot.ilop.page.device.home.UserHomeFragment;
import com.aliyun.iot.ilop.page.device.home.alltab.AllDevcieTabFragment;
import com.aliyun.iot.ilop.page.device.home.data.HomeDeviceSectionData;
import com.aliyun.iot.ilop.page.home.HomeActivity;
import com.aliyun.iot.ilop.page.message.MessageActivity;
import com.aliyun.iot.ilop.page.message.MessageShareFrament;
import com.aliyun.iot.ilop.page.message.viewholder.ShareMessageItemHolder;
import com.aliyun.iot.ilop.page.mine.home.MinePageTest;
import com.aliyun.iot.ilop.page.share.owner.MyDeviceFragment;
import com.aliyun.iot.ilop.page.share.share.SharedDeviceFragment;
import com.aliyun.iot.ilop.page.share.view.ConfirmDialog;
import com.aliyun.iot.ilop.page.share.subuser.ShareSubUserActivity;
import com.aliyun.iot.ilop.page.share.pojo.SubUser;
import com.aliyun.iot.ilop.page.share.subuser.adduser.ShareAddUserActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

/** Sharing: the share page lists the account's own devices; a picked device shared with an account reaches the notices. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    private CloudStandIn cloud;

    @Before
    public void start() throws Exception {
        // A new cloud for each test, so state one test adds or removes doesn't reach the next.
        cloud = CloudStandIn.start();
        EarlierRun.signInOnThePages(RuntimeEnvironment.getApplication(), "13800000000", "demo1234");
    }

    @After
    public void stop() {
        cloud.stop();
    }

    /**
     * Idles the main looper without advancing its clock and allows 15 seconds of real time.
     * Delayed work stays pending unless a test moves the clock itself, as the last test does with
     * idleFor.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The real-time sleep leaves other threads room to post their answers before the next
            // check.
            Thread.sleep(10);
        }
    }

    /**
     * Collects the text of every visible TextView under view, depth first. A view that isn't
     * VISIBLE is skipped with all its children, so hidden parts never count as shown.
     */
    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The page the program's URL opens, as the router's intent resolves it through the manifest. */
    private static ShareActivity openSharePage() {
        Intent intent = new Intent("com.aliyun.iot.aep.action.navigation", Uri.parse("https://com.aliyun.iot.ilop/page/share"));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // resolveActivity gives null when no declared intent filter matches, which the assert
        // turns into a clear failure. The match then becomes the explicit component before the
        // page is built.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("nothing answers the share URL", info);
        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void theSharePageListsTheAccountsOwnDevicesAndSharesAPickedOneWithAnotherAccount() throws Exception {
        // A second account added before the page opens, so the share below has a receiver the
        // cloud can look up by its email.
        JsonObject friend = new JsonObject();
        friend.addProperty("identityId", "friend-1");
        friend.addProperty("loginId", "friend@example.com");
        friend.addProperty("email", "friend@example.com");
        cloud.state().getAsJsonArray("accounts").add(friend);

        ShareActivity page = openSharePage();
        MyDeviceFragment mine = page.myDeviceFragment;
        // The list is empty until the cloud's first page of devices has arrived.
        await(() -> !mine.viewDeviceList.isEmpty());
        List<String> shown = new ArrayList<>();
        texts(mine.getView(), shown);
        assertTrue(shown.toString(), shown.contains("Living room light"));

        // pick the light in multi-select, then "next step"
        page.multiSelectionAction.invoke(null);
        // The light's position is searched by iotId rather than assumed, since the order comes
        // from the cloud. If the light is missing, -1 stays and the holder lookup below yields
        // null.
        int light = -1;
        for (int i = 0; i < mine.viewDeviceList.size(); i++) {
            if ("iot-light-1".equals(mine.viewDeviceList.get(i).getIotId())) light = i;
        }
        // measure(0, 0) passes UNSPECIFIED specs, so the list measures to its contents; the 1080
        // by 1920 layout then binds the holders the lookup needs.
        mine.refreshLayout.getRecyclerView().measure(0, 0);
        mine.refreshLayout.getRecyclerView().layout(0, 0, 1080, 1920);
        mine.refreshLayout.getRecyclerView().findViewHolderForAdapterPosition(light).itemView.performClick();
        // In multi-select a row tap adds the device to mShareList instead of opening it, and
        // exactly one pick is expected.
        assertEquals(1, mine.mShareList.size());
        page.submitSelectionAction.invoke(null);

        // The add-user page receives the pick through this started intent.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ShareAddUserActivity.class.getName(), next.getComponent().getClassName());
        ShareAddUserActivity addUser = Robolectric.buildActivity(ShareAddUserActivity.class, next).setup().get();
        // Switches the form to email entry before the address is typed.
        addUser.tvEmailAccount.performClick();
        addUser.etEmailAccount.setText("friend@example.com");
        // Submitting sends the share. The page finishes only once the request has gone through,
        // which the await waits for.
        addUser.submitItem.getAction().invoke(null);
        await(addUser::isFinishing);

        // The notice is found by receiver alias, not by index, because the seed already holds one.
        // If several match, the last one wins.
        JsonObject notice = null;
        for (JsonElement one : cloud.state().getAsJsonArray("shareNotices")) {
            if ("friend@example.com".equals(one.getAsJsonObject().get("receiverAlias").getAsString())) notice = one.getAsJsonObject();
        }
        assertNotNull("no notice for the account shared with", notice);
        assertEquals("iot-light-1", notice.get("iotId").getAsString());
    }

    @Test
    public void aFirstPageThatFailsDropsThePicksMadeOnTheEmptiedList() throws Exception {
        ShareActivity page = openSharePage();
        MyDeviceFragment mine = page.myDeviceFragment;
        await(() -> !mine.viewDeviceList.isEmpty());
        page.multiSelectionAction.invoke(null);
        mine.refreshLayout.getRecyclerView().measure(0, 0);
        mine.refreshLayout.getRecyclerView().layout(0, 0, 1080, 1920);
        mine.refreshLayout.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        // With the cloud stopped, the refresh below fails after a pick was made on the loaded
        // list.
        cloud.stop();
        // The refreshing state is set by hand, as a pull gesture would set it, before onRefresh
        // reloads the first page.
        mine.refreshLayout.setRefreshing(true);
        mine.onRefresh();
        await(() -> mine.viewDeviceList.isEmpty());
        page.submitSelectionAction.invoke(null);
        // No started intent means next step did nothing with a pick whose row is gone.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void aRecreatedSharePagePicksOnTheListItShows() throws Exception {
        // Built from a plain explicit intent rather than the routed URL. recreate then runs the
        // teardown and rebuild of a configuration change.
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)).setup();
        controller.recreate();
        ShareActivity page = controller.get();
        MyDeviceFragment mine = null;
        // Takes the MyDeviceFragment held by the fragment manager after recreation, the one on
        // screen. If several match, the last is kept.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyDeviceFragment) mine = (MyDeviceFragment) f;
        }
        // A copy that is never reassigned, so the lambda below can capture it.
        MyDeviceFragment shown = mine;
        await(() -> !shown.viewDeviceList.isEmpty());
        page.multiSelectionAction.invoke(null);
        shown.refreshLayout.getRecyclerView().measure(0, 0);
        shown.refreshLayout.getRecyclerView().layout(0, 0, 1080, 1920);
        shown.refreshLayout.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        // The pick must land in the shown fragment's own mShareList.
        assertEquals(1, shown.mShareList.size());
    }

    @Test
    public void sharingWithAnAccountThatDoesNotExistShowsTheCloudsMessageAndStays() throws Exception {
        // Opened straight with an iotId extra, so no device is picked first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareAddUserActivity.class)
                .putExtra(ShareAddUserActivity.INTENT_SHARE_IOT_ID, "iot-plug-1");
        ShareAddUserActivity addUser = Robolectric.buildActivity(ShareAddUserActivity.class, intent).setup().get();
        addUser.tvEmailAccount.performClick();
        addUser.etEmailAccount.setText("nobody@example.com");
        addUser.submitItem.getAction().invoke(null);
        // ShadowToast keeps the latest toast shown, so this waits until any toast appears.
        await(() -> ShadowToast.getLatestToast() != null);

        assertEquals("the account to share with does not exist", ShadowToast.getTextOfLatestToast());
        // The page stays open when the cloud refuses the share.
        assertTrue(!addUser.isFinishing());
        // no notice but the seed's
        assertEquals(1, cloud.state().getAsJsonArray("shareNotices").size());
    }

    @Test
    public void theSharedTabListsTheDevicesSharedWithTheAccountAndRemovesOne() throws Exception {
        ShareActivity page = openSharePage();
        // The shared tab loads its own list. viewDeviceList is checked for null too, because it
        // may be unset before the first answer.
        page.btSharedDevice.performClick();
        SharedDeviceFragment shared = page.sharedDeviceFragment;
        await(() -> shared.viewDeviceList != null && !shared.viewDeviceList.isEmpty());
        RecyclerView list = shared.refreshLayout.getRecyclerView();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> shown = new ArrayList<>();
        texts(shared.getView(), shown);
        // The gateway shared with the account is listed, while the account's own light is not.
        assertTrue(shown.toString(), shown.contains("Zigbee gateway"));
        assertTrue(shown.toString(), !shown.contains("Living room light"));

        // a tap asks to remove the shared device; confirming unbinds it in the cloud
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The cast fails the test if the tap showed any other kind of dialog.
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        confirm.tvPositiveButton.performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Removed", ShadowToast.getTextOfLatestToast());
        // the loading layer shown while removing is gone: a finger reaches the tabs
        Finger.tap(page.btMyDevice);
        // The pager on item 0 shows the tap reached btMyDevice.
        assertEquals(0, page.viewPager.getCurrentItem());
        assertNull(page.getSupportFragmentManager().findFragmentByTag("1563175434"));
        // the share ends; the device stays its owner's
        assertEquals(0, cloud.state().getAsJsonArray("shares").size());
        assertEquals(5, cloud.state().getAsJsonArray("devices").size());
    }

    @Test
    public void aTappedOwnDeviceListsItsSubUsersAndOneIsRemovedAfterTheConfirmDialog() throws Exception {
        // A friend account plus a share of the light with it, so the light's sub-user list has a
        // member besides its owner.
        JsonObject friend = new JsonObject();
        friend.addProperty("identityId", "friend-1");
        friend.addProperty("loginId", "friend@example.com");
        friend.addProperty("nickName", "Friend");
        cloud.state().getAsJsonArray("accounts").add(friend);
        JsonObject share = new JsonObject();
        share.addProperty("iotId", "iot-light-1");
        share.addProperty("identityId", "friend-1");
        cloud.state().getAsJsonArray("shares").add(share);

        ShareActivity page = openSharePage();
        MyDeviceFragment mine = page.myDeviceFragment;
        await(() -> !mine.viewDeviceList.isEmpty());
        // The same search by iotId as in the first test, since the list's order comes from the
        // cloud.
        int light = -1;
        for (int i = 0; i < mine.viewDeviceList.size(); i++) {
            if ("iot-light-1".equals(mine.viewDeviceList.get(i).getIotId())) light = i;
        }
        mine.refreshLayout.getRecyclerView().measure(0, 0);
        mine.refreshLayout.getRecyclerView().layout(0, 0, 1080, 1920);
        // Outside multi-select the tap routes to the device's sub-user page instead of picking it.
        mine.refreshLayout.getRecyclerView().findViewHolderForAdapterPosition(light).itemView.performClick();

        // the router's intent for the page configuration's /page/share/subuser, resolved through the manifest
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The intent is read off the application's started queue, not the page's.
        assertNotNull(next);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
        assertEquals(ShareSubUserActivity.class.getName(), info.activityInfo.name);
        next.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        ShareSubUserActivity users = Robolectric.buildActivity(ShareSubUserActivity.class, next).setup().get();
        // the owner, the friend, and the row that adds a user
        await(() -> users.adapter.getItemCount() == 3);
        // Row 1 must be the friend, between the owner and the add row.
        assertEquals("friend-1", ((SubUser) users.adapter.getList().get(1)).getIdentityID());

        RecyclerView list = users.refreshLayout.getRecyclerView();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // A long click asks to remove the user, and the dialog's positive button confirms.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        confirm.tvPositiveButton.performClick();
        // One share remains after removal, the seed's, and the list then drops to the owner and
        // the add row.
        await(() -> cloud.state().getAsJsonArray("shares").size() == 1);
        await(() -> users.adapter.getItemCount() == 2);
        assertTrue(users.adapter.getList().get(0) instanceof SubUser);
        assertTrue(!(users.adapter.getList().get(1) instanceof SubUser));
    }

    @Test
    public void aShareIsTheReceiversOnlyOnceAcceptedAndARefusedOneIsDropped() throws Exception {
        // an account of the cloud with its first home, as a registered one has
        JsonObject lenasHome = new JsonObject();
        lenasHome.addProperty("homeId", "home-lena");
        lenasHome.addProperty("identityId", "lena-1");
        lenasHome.addProperty("name", "Lena's home");
        cloud.state().getAsJsonArray("homes").add(lenasHome);
        JsonObject lena = new JsonObject();
        lena.addProperty("identityId", "lena-1");
        lena.addProperty("loginId", "lena@example.org");
        lena.addProperty("email", "lena@example.org");
        // The stored password lets the test sign in as the receiver later.
        lena.addProperty("password", "lena5678");
        cloud.state().getAsJsonArray("accounts").add(lena);
        Application app = RuntimeEnvironment.getApplication();

        // the owner shares the light and the plug from the "me" tab's sharing row
        MinePageTest.meTab(app).mShare.performClick();
        ShareActivity page = MinePageTest.routed(app, ShareActivity.class);
        MyDeviceFragment mine = page.myDeviceFragment;
        await(() -> !mine.viewDeviceList.isEmpty());
        page.multiSelectionAction.invoke(null);
        RecyclerView devices = mine.refreshLayout.getRecyclerView();
        devices.measure(0, 0);
        devices.layout(0, 0, 1080, 1920);
        // Both devices are picked in one pass. viewDeviceList indices serve as adapter positions,
        // so the layout above must have bound those rows.
        for (int i = 0; i < mine.viewDeviceList.size(); i++) {
            String iotId = mine.viewDeviceList.get(i).getIotId();
            if ("iot-light-1".equals(iotId) || "iot-plug-1".equals(iotId)) devices.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        page.submitSelectionAction.invoke(null);
        // The add-user page is built straight from the intent the submit started.
        ShareAddUserActivity addUser = Robolectric.buildActivity(ShareAddUserActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        addUser.tvEmailAccount.performClick();
        addUser.etEmailAccount.setText("lena@example.org");
        addUser.submitItem.getAction().invoke(null);
        await(addUser::isFinishing);
        // pending: not yet the receiver's (the seed's one share, and its notice, is the gateway's, with the owner)
        assertEquals(3, cloud.state().getAsJsonArray("shareNotices").size());
        assertEquals(1, cloud.state().getAsJsonArray("shares").size());

        // the receiver accepts the light and refuses the plug on the message centre's share tab
        EarlierRun.signIn(app, "lena@example.org", "lena5678");
        // The query asks for the share tab, which the await below confirms is the current page.
        Intent intent = new Intent("com.aliyun.iot.aep.action.navigation", Uri.parse("https://com.aliyun.iot.ilop/page/message?msgtype=share"));
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        await(() -> messages.mPageBusiness.mAFragmentManager.getCurrentPage() instanceof MessageShareFrament);
        MessageShareFrament tab = (MessageShareFrament) messages.mPageBusiness.mAFragmentManager.getCurrentPage();
        RecyclerView rows = tab.mSwipeRefreshLayout.getRecyclerView();
        List<ShareMessageItemHolder> pending = new ArrayList<>();
        // Each pass lays the rows out again and collects holders whose answer buttons are shown.
        // It ends at two, one for each shared device.
        await(() -> {
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 1920);
            pending.clear();
            for (int i = 0; i < rows.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = rows.getChildViewHolder(rows.getChildAt(i));
                if (holder instanceof ShareMessageItemHolder && ((ShareMessageItemHolder) holder).mCommondArea.isShown()) pending.add((ShareMessageItemHolder) holder);
            }
            return pending.size() == 2;
        });
        // Each row is answered by its targetId, accepting the light and refusing the plug, so the
        // rows' order doesn't matter.
        for (ShareMessageItemHolder row : new ArrayList<>(pending)) {
            // each notice names the device as the owner knows it: the light by its nick name, the plug (none) by its product's
            assertEquals("iot-light-1".equals(row.getItemData().targetId) ? "13800000000 shares Living room light" : "13800000000 shares Smart plug",
                    row.mDeviceStatus.getText().toString());
            ("iot-light-1".equals(row.getItemData().targetId) ? row.mAgree : row.mRefuse).performClick();
        }
        // Waits until no notice in the cloud still has status -1, the state both answered notices
        // must have left.
        await(() -> {
            for (JsonElement notice : cloud.state().getAsJsonArray("shareNotices")) {
                if (notice.getAsJsonObject().get("status").getAsInt() == -1) return false;
            }
            return true;
        });
        // Only the accepted light adds a share. With the seed's that makes two, and the new one is
        // appended at index 1.
        assertEquals(2, cloud.state().getAsJsonArray("shares").size());
        JsonObject share = cloud.state().getAsJsonArray("shares").get(1).getAsJsonObject();
        assertEquals("iot-light-1", share.get("iotId").getAsString());
        assertEquals("lena-1", share.get("identityId").getAsString());

        // the receiver's home, as the program starts for it: the light under shared devices, none of the owner's own
        // (after what the app kept of the owner's list)
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the pages opened before
        }
        // Starts the program from its launch intent, then moves the main looper 2 seconds forward
        // so delayed start-up work can run and route on to the home page.
        Robolectric.buildActivity(StartActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        HomeActivity home = MinePageTest.routed(app, HomeActivity.class);
        // fragments[0] is taken as the user home fragment, whose device tab lists devices in
        // sections.
        AllDevcieTabFragment deviceTab = (AllDevcieTabFragment) ((UserHomeFragment) home.fragments[0]).deviceTab();
        List<String> listed = new ArrayList<>();
        // Each pass writes a header as its name plus device count and a device as its iotId. The
        // wait ends only on one SHARED section holding just the light, with no section for the
        // owner's devices.
        await(() -> {
            listed.clear();
            for (HomeDeviceSectionData row : deviceTab.adapter.getData()) listed.add(row.isHeader ? row.header + " " + row.getDeviceCnt() : row.t.getIotId());
            return listed.toString().equals("[SHARED 1, iot-light-1]");
        });
    }
}

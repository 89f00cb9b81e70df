/*
 * Drives the home's "me" tab and the pages its rows open under Robolectric, with a fresh
 * CloudStandIn and a sign-in done on the pages before each test. Each test launches StartActivity
 * from the launcher intent and runs the splash. It then follows the intents the program starts.
 * routedPage pops the oldest started intent from the application's shadow, resolves it through the
 * manifest, checks the resolved class and builds that activity. Started intents pile up on the
 * application, so the code drains the ones the home opened by itself before a click; the next pop
 * is then the click's own page.
 */
package com.aliyun.iot.ilop.page.mine.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.page.rn.PluginRouteTest;
import com.aliyun.alink.page.rn.RNActivity;
import com.aliyun.iot.aep.oa.page.tipcancellation.OATipCancellationActivity;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.ilop.StartActivity;
import com.aliyun.iot.ilop.main.R;
import com.aliyun.iot.ilop.page.home.HomeActivity;
import com.aliyun.iot.ilop.page.message.MessageActivity;
import com.aliyun.iot.ilop.page.mine.about.MineAboutActivity;
import com.aliyun.iot.ilop.page.mine.setting.MineAccountActivity;
import com.aliyun.iot.ilop.page.mine.setting.MineSettingActivity;
import com.aliyun.iot.ilop.page.mine.setting.adapter.MineSettingPermissionAdapter;
import com.aliyun.iot.ilop.page.page_third_party_service.activity.TmallGenieActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Locale;

import cloudstandin.CloudStandIn;

/** The home's "me" tab for an account signed in at the program's start: its name, the cloud's dots, and the pages its rows open. */
@RunWith(RobolectricTestRunner.class)
public class MinePageTest {

    /**
     * Created in signIn and stopped in stop, so each test gets its own cloud state. Tests that
     * change cloud.state() do so before meTab, so the tab's requests see the change.
     */
    private CloudStandIn cloud;

    @Before
    public void signIn() throws Exception {
        // Started before the sign-in below, so the sign-in has a cloud to reach.
        cloud = CloudStandIn.start();
        // Every test begins with this account signed in. A test that needs another account signs
        // in again afterwards, as the account-page test does.
        EarlierRun.signInOnThePages(RuntimeEnvironment.getApplication(), "13800000000", "demo1234");
    }

    @After
    public void stop() {
        // Runs whether the test passed or failed, so no cloud outlives its test.
        cloud.stop();
    }

    /** The signed-in account's home as the splash routes it, its "me" tab tapped; what the home opened on its own is skipped. */
    public static MineHomePageFragment meTab(Application app) {
        // The launcher intent lets the splash decide where a signed-in account goes, as a real
        // start would.
        Robolectric.buildActivity(StartActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // Runs main-looper work posted up to two seconds ahead, so the splash has started its
        // route to the home before routed pops it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Fails unless the oldest started intent resolves to HomeActivity.
        HomeActivity home = routed(app, HomeActivity.class);
        home.findViewById(R.id.tabBtnMe).performClick();
        // The tab switch runs through posted work, so the looper is idled before the fragment is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Index 2 of the home's fragments is the "me" tab; the back-navigation test reads index 1
        // as the scene tab.
        MineHomePageFragment me = (MineHomePageFragment) home.fragments[2];
        assertTrue(me.isVisible());
        // Pops started intents until none are left, so a later routed() call gets the page the
        // test's own click opened, not one the home started at launch.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the home opened on its own
        }
        return me;
    }

    /** The page the program asked for last (a route's intent resolved through the manifest, or an explicit one), set up. */
    public static <T extends Activity> T routed(Application app, Class<T> page) {
        // get() returns the activity already taken through setup().
        return routedPage(app, page).get();
    }

    private static <T extends Activity> ActivityController<T> routedPage(Application app, Class<T> page) {
        // Pops the oldest intent not yet taken from the application's queue, so any earlier
        // intents must be drained first.
        Intent next = shadowOf(app).getNextStartedActivity();
        // Route intents carry a URL instead of a class, so the manifest's filters decide which
        // activity takes them.
        ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
        assertEquals(page.getName(), info.activityInfo.name);
        // Setting the resolved component gives the built activity an explicit intent. The data URL
        // stays on it, and some tests read it back from getIntent().
        next.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        // Returns the controller, not the activity, so a caller can drive later lifecycle steps
        // itself.
        return Robolectric.buildActivity(page, next).setup();
    }

    /**
     * Walks the lifecycle by hand through the controllers: the home stops while the message centre
     * covers it, then restarts. The "me" fragment must be resumed again, and the tab bar must
     * still switch to the scene tab.
     */
    @Test
    public void theHomeLeftForTheMessageCentreGoesOnWhenTheUserComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(StartActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // meTab is not used because it returns only the fragment, and this test needs the home's
        // controller to stop and restart it.
        ActivityController<HomeActivity> home = routedPage(app, HomeActivity.class);
        home.get().findViewById(R.id.tabBtnMe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the home opened on its own
        }
        MineHomePageFragment me = (MineHomePageFragment) home.get().fragments[2];
        me.mMessageCenter.performClick();
        // the message centre covers the home, which stops; back from it, the home starts again
        ActivityController<MessageActivity> messages = routedPage(app, MessageActivity.class);
        // The home pauses and stops only after the message centre is built, the order a covering
        // page gives.
        home.pause().stop();
        messages.get().onBackPressed();
        messages.pause().stop().destroy();
        // restart, start, resume is the sequence a stopped activity goes through when it comes
        // back to the front.
        home.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(me.isResumed());
        home.get().findViewById(R.id.tabBtnScene).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.get().fragments[1].isVisible());
    }

    @Test
    public void theMeTabShowsTheAccountAndTheUnreadDotAndOpensTheMessageCentre() throws Exception {
        // the cloud offers a newer app: the tab's upgrade check shows a dot on "about"
        JsonObject upgrade = new JsonObject();
        // Put into cloud.state() before meTab, so the tab's upgrade check sees it.
        upgrade.addProperty("version", "9.9.9");
        cloud.state().add("appUpgrade", upgrade);

        Application app = RuntimeEnvironment.getApplication();
        MineHomePageFragment me = meTab(app);

        // Waits until all three asynchronous results have arrived; the asserts after it only
        // report which one differs.
        EarlierRun.await(() -> me.mMessageCenter.mNotify.getVisibility() == View.VISIBLE && me.mNickNameTv.getText().length() > 0
                && me.mAbout.mNotify.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, me.mMessageCenter.mNotify.getVisibility());
        // The nickname of the account signed in by signIn.
        assertEquals("Demo", me.mNickNameTv.getText().toString());
        assertEquals(View.VISIBLE, me.mAbout.mNotify.getVisibility());

        me.mMessageCenter.performClick();
        // The dot is hidden by the click itself, before any page is built.
        assertEquals(View.GONE, me.mMessageCenter.mNotify.getVisibility());
        // the router's intent for the message centre's URL (MessageCentreTest opens the page by it)
        assertEquals("https://com.aliyun.iot.ilop/page/message", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void theSettingsListTheLanguagesAndPermissionsAndAChosenLanguageIsTheApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        meTab(app).mSetting.performClick();
        MineSettingActivity settings = routed(app, MineSettingActivity.class);
        RecyclerView languages = settings.findViewById(R.id.mine_setting_language_list);
        RecyclerView permissions = settings.findViewById(R.id.mine_setting_permission_list);
        View root = settings.getWindow().getDecorView();
        // RecyclerViews create no rows until measured. The decor view is measured 1080 wide and up
        // to 1920 high, then laid out, so getChildCount counts the rows that fit.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        // Eight language rows and two permission rows are bound after layout.
        assertEquals(8, languages.getChildCount());
        assertEquals(2, permissions.getChildCount());
        // the location permission is not granted: its row says so
        MineSettingPermissionAdapter.ViewHolder location = (MineSettingPermissionAdapter.ViewHolder) permissions.getChildViewHolder(permissions.getChildAt(0));
        assertEquals(View.VISIBLE, location.mFailedView.getVisibility());

        // "Deutsch" chosen: the app's language is German and the home opens again in it
        languages.getChildAt(3).performClick();
        // Child 3 of the language list is "Deutsch". Choosing it sets the SDK's language tag and
        // the resources' first locale.
        assertEquals("de-DE", IoTSmart.getLanguage());
        assertEquals(Locale.GERMANY, app.getResources().getConfiguration().getLocales().get(0));
        // The settings page finishes itself and routes to the home by URL, so routed pops a new
        // HomeActivity.
        assertTrue(settings.isFinishing());
        HomeActivity home = routed(app, HomeActivity.class);
        assertEquals("https://com.aliyun.iot.ilop/page/home", home.getIntent().getDataString());
        LinearLayout meButton = home.findViewById(R.id.tabBtnMe);
        // The tab button's second child is its label.
        assertEquals("Ich", ((TextView) meButton.getChildAt(1)).getText().toString());
        meButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MineHomePageFragment me = (MineHomePageFragment) home.fragments[2];
        assertEquals("Nachrichten", me.mMessageCenter.mTitle.getText().toString());
        assertEquals("Geräte teilen", me.mShare.mTitle.getText().toString());
        // the settings again: the permission row's word, as its layout gives it, in German too
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the home opened on its own
        }
        // The queue was drained just above because the new home may have started pages of its own.
        // routed then returns the settings this click opens.
        me.mSetting.performClick();
        MineSettingActivity settingsInGerman = routed(app, MineSettingActivity.class);
        permissions = settingsInGerman.findViewById(R.id.mine_setting_permission_list);
        root = settingsInGerman.getWindow().getDecorView();
        // The new settings page needs its own measure and layout before its rows exist.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        location = (MineSettingPermissionAdapter.ViewHolder) permissions.getChildViewHolder(permissions.getChildAt(0));
        assertEquals("Nicht erlaubt", location.mFailedView.getText().toString());
    }

    @Test
    public void theAccountPageShowsTheNameOpensTheCancellationAndSignsOut() throws Exception {
        // A second account that logs in by e-mail and has no phone number, plus a current home for
        // it. Both are added to the cloud before it signs in over the setUp account.
        JsonObject lena = new JsonObject();
        lena.addProperty("identityId", "lena-1");
        lena.addProperty("loginId", "lena@example.org");
        lena.addProperty("email", "lena@example.org");
        lena.addProperty("password", "lena5678");
        lena.addProperty("nickName", "Lena");
        cloud.state().getAsJsonArray("accounts").add(lena);
        JsonObject home = new JsonObject();
        home.addProperty("homeId", "home-lena");
        home.addProperty("identityId", "lena-1");
        home.addProperty("name", "Lena's home");
        home.addProperty("currentHome", true);
        cloud.state().getAsJsonArray("homes").add(home);
        Application app = RuntimeEnvironment.getApplication();
        EarlierRun.signIn(app, "lena@example.org", "lena5678");

        MineHomePageFragment me = meTab(app);
        // an account without a phone number: its e-mail under the name
        EarlierRun.await(() -> "Lena".contentEquals(me.mNickNameTv.getText()));
        // With no phone number, the tab shows the e-mail under the name.
        assertEquals("lena@example.org", me.mTvEditInfo.getText().toString());
        me.mNickNameTv.performClick();
        MineAccountActivity account = routed(app, MineAccountActivity.class);
        assertEquals("Lena", account.mName.getText().toString());

        account.mCancellation.performClick();
        // The cancellation page is started by an explicit intent from the account activity. It is
        // read from that activity's shadow, not resolved through the manifest.
        Intent cancellation = shadowOf(account).getNextStartedActivity();
        assertEquals(OATipCancellationActivity.class.getName(), cancellation.getComponent().getClassName());
        // The account passed to the cancellation page is the e-mail login.
        assertEquals("lena@example.org", cancellation.getStringExtra(OATipCancellationActivity.ACCOUNT_CANCELLATE));

        account.mLogout.performClick();
        // Sign-out finishes asynchronously. await polls until LoginBusiness reports no session;
        // only then is the welcome page's route expected as the next started intent.
        EarlierRun.await(() -> !LoginBusiness.isLogin());
        assertFalse(LoginBusiness.isLogin());
        assertEquals("https://com.aliyun.iot.ilop/page/loginWelcome", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutShowsTheVersionOfferedAndMoreServicesOpensTheServicePage() throws Exception {
        // Both version and desc are expected in the about page's upgrade text.
        JsonObject upgrade = new JsonObject();
        upgrade.addProperty("version", "4.2.0");
        upgrade.addProperty("desc", "Scenes start faster");
        cloud.state().add("appUpgrade", upgrade);
        Application app = RuntimeEnvironment.getApplication();
        MineHomePageFragment me = meTab(app);

        me.mAbout.performClick();
        MineAboutActivity about = routed(app, MineAboutActivity.class);
        // The upgrade text is filled in asynchronously, so its visibility is awaited before its
        // text is read.
        EarlierRun.await(() -> about.mUpgrade.getVisibility() == View.VISIBLE);
        assertTrue(about.mUpgrade.getText().toString(), about.mUpgrade.getText().toString().contains("4.2.0"));
        assertTrue(about.mUpgrade.getText().toString(), about.mUpgrade.getText().toString().contains("Scenes start faster"));

        // Resets the tab's last-click time to 0, so the earlier tap on "about" is not recorded as
        // a recent click before this one.
        me.lastClickTime = 0;
        me.mTp.performClick();
        // Checks only which activity the next started intent resolves to.
        routed(app, TmallGenieActivity.class);
    }

    /** "Feedback" reaches the feedback plugin the cloud serves for its route code; the page stops at React Native's bridge. */
    @Test
    public void feedbackOpensTheFeedbackPluginPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        meTab(app).mFeedback.performClick();
        RNActivity page = PluginRouteTest.loaded(app, "https://plugin.vapp.cloudhost.link/pluginid/feed_back");
        // The plugin page's params carry the phone's model from Build.MODEL.
        assertEquals(Build.MODEL, page.params.getString("mobileModel"));
    }
}

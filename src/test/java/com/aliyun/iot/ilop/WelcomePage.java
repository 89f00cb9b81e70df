package com.aliyun.iot.ilop;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListAdapter;

import com.alibaba.sdk.android.openaccount.ui.ui.LoginActivity;
import com.aliyun.iot.ilop.startpage.R;
import com.aliyun.iot.ilop.startpage.list.main.countryselect.CountryListActivity;
import com.aliyun.iot.ilop.startpage.list.main.countryselect.CountryModel;
import com.aliyun.iot.ilop.startpage.list.main.loginwelcome.LoginWelcomeActivity;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The welcome page as a new user meets it after the program's start, its ways in through the country list, and the
 * pages they start, followed as Android starts them.
 */
public class WelcomePage {

    /** The pages next() opened, in order. */
    public static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /**
     * The program started as a new process (EarlierRun.newProcess): opens the launcher activity, waits out the splash,
     * opens the welcome page and agrees to its agreement dialog.
     */
    public static LoginWelcomeActivity open() throws InterruptedException {
        try {
            EarlierRun.newProcess();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        LoginWelcomeActivity welcome = next(splash, LoginWelcomeActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.agreement_dialog_agree).performClick();
        return welcome;
    }

    /** Taps the welcome page's way in, picks the country of that area code in the list and confirms it. */
    public static CountryListActivity chooseCountry(LoginWelcomeActivity welcome, int wayIn, String areaCode) throws InterruptedException {
        welcome.findViewById(wayIn).performClick();
        return choose(next(welcome, CountryListActivity.class), areaCode);
    }

    /** Picks the country of that area code in the list and confirms it. */
    public static CountryListActivity choose(CountryListActivity countries, String areaCode) {
        ListAdapter rows = countries.mCountryList.getAdapter();
        for (int row = 0; row < rows.getCount(); row++) {
            if (areaCode.equals(((CountryModel) rows.getItem(row)).getAreaCode())) {
                shadowOf(countries.mCountryList).performItemClick(row);
                break;
            }
        }
        countries.findViewById(R.id.btn_select_country).performClick();
        ((LinkAlertDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        return countries;
    }

    /** The sign-in page the page opened (after the country list's "sign in"): the account and password typed, then tapped. */
    public static LoginActivity signIn(Activity from, String account, String password) throws InterruptedException {
        LoginActivity login = next(from, LoginActivity.class);
        login.loginIdInput.setText(account);
        login.passwordInputBox.getEditText().setText(password);
        login.findViewById(com.aliyun.iot.aep.sdk.login.oa.ui.R.id.login_button).performClick();
        return login;
    }

    /** Taps the link of the agreement page's privacy page whose URL asks for that action, as its WebView would. */
    public static void follow(Activity agreement, String action) throws Exception {
        WebView page = agreement.findViewById(com.aliyun.iot.ilop.main.R.id.privacy_view);
        String url = shadowOf(page).getLastLoadedUrl();
        String asset = url.substring("file:///android_asset/".length(), url.indexOf('?'));
        String html;
        try (InputStream in = agreement.getAssets().open(asset)) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher link = Pattern.compile("href=\"([^\"]*\\?action=" + action + ")\"").matcher(html);
        assertTrue("no " + action + " link on " + url, link.find());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1));
    }

    /** The next activity of that class the page or the application starts (those started before it are passed over), opened. */
    public static <T extends Activity> T next(Activity from, Class<T> page) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Intent started = shadowOf(from).getNextStartedActivity();
            if (started == null) started = shadowOf(app).getNextStartedActivity();
            if (started == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
                continue;
            }
            if (started.getComponent() == null) {
                ResolveInfo resolved = app.getPackageManager().resolveActivity(started, 0);
                if (resolved == null) continue;
                started.setComponent(new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name));
            }
            if (page.getName().equals(started.getComponent().getClassName())) {
                ActivityController<T> controller = Robolectric.buildActivity(page, started).setup();
                opened.add(controller);
                return controller.get();
            }
        }
        fail(page.getName() + " was not started");
        return null;
    }
}

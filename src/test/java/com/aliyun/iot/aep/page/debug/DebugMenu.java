package com.aliyun.iot.aep.page.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.ilop.WelcomePage;
import com.aliyun.iot.utils.EditionUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A debug tool as the program opens it: the program starts for a new user, who signs in on the pages (against the
 * test's cloud stand-in) or only agrees on the welcome page, a debug build's home or welcome page sends the debug
 * button's Router URL "ilop://func", and the debug menu's item opens the tool.
 */
public final class DebugMenu {

    private DebugMenu() {
    }

    /** The intent the menu's item sends. */
    public static Intent openTool(int item, boolean signedIn) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        if (signedIn) {
            EarlierRun.signInOnThePages(application, "13800000000", "demo1234");
        } else {
            WelcomePage.open();
        }
        EditionUtil.setEditionDetermine(EditionUtil.DEBUG);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getInstance().toUrl(home, "ilop://func");
        Intent entry = shadowOf(home).getNextStartedActivity();
        assertNotNull("the debug URL opened nothing", entry);
        ResolveInfo menuPage = application.getPackageManager().resolveActivity(entry, 0);
        assertEquals(FunctionActivity.class.getName(), menuPage.activityInfo.name);
        entry.setComponent(new ComponentName(menuPage.activityInfo.packageName, menuPage.activityInfo.name));
        FunctionActivity menu = Robolectric.buildActivity(FunctionActivity.class, entry).setup().get();
        shadowOf(menu.lv_function).performItemClick(item);
        Intent tool = shadowOf(menu).getNextStartedActivity();
        assertNotNull("item " + item + " opened nothing", tool);
        return tool;
    }
}

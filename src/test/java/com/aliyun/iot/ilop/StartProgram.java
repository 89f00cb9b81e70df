package com.aliyun.iot.ilop;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cloudstandin.CloudStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: starts the program as Android does (the manifest's application, then the
 * launcher activity) with the cloud stand-in on loopback, follows each activity started until one
 * stays, prints that screen's visible texts and saves it as target/start-screen.png.
 *
 *     mvn -q -B -o test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 *
 * With -Dstart.account=ACCOUNT:PASSWORD (an account of the cloud stand-in's seed, e.g. 13800000000:demo1234) the
 * start is that of a signed-in account: the account first signs in as a new user does on the pages (the welcome page's
 * agreement, the country, the sign-in page, the agreement page's "agree"), then the launcher activity opens again.
 *
 * Not a test of the suite (its name does not end in Test): it runs only when asked for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartProgram {

    @Test
    public void start() throws Exception {
        CloudStandIn.start();
        String account = System.getProperty("start.account", "");
        Application application = RuntimeEnvironment.getApplication();
        System.out.println("application: " + application.getClass().getName());
        if (!account.isEmpty()) {
            String[] accountAndPassword = account.split(":", 2);
            EarlierRun.signInOnThePages(application, accountAndPassword[0], accountAndPassword.length > 1 ? accountAndPassword[1] : "");
            System.out.println("signed in: " + accountAndPassword[0]);
        }

        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Activity current = open(launch);
        for (int hop = 0; hop < 10; hop++) {
            settle();
            Intent next = shadowOf(application).getNextStartedActivity();
            if (next == null && current != null) {
                next = shadowOf(current).getNextStartedActivity();
            }
            if (next == null) {
                if (current == null || !current.isFinishing()) {
                    break;
                }
                continue;
            }
            Activity opened = open(next);
            if (opened != null) {
                current = opened;
            }
        }
        if (current == null) {
            System.out.println("no activity stays");
            return;
        }
        settle();
        System.out.println("screen: " + current.getClass().getName());
        View root = current.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println("  " + text);
        }
        save(root, new File("target/start-screen.png"));
    }

    public Activity open(Intent intent) {
        if (intent == null) {
            return null;
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null || info.activityInfo == null) {
                System.out.println("nothing opens " + intent);
                return null;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent.setComponent(component);
        }
        System.out.println("opens " + component.getClassName() + (intent.getData() != null ? " for " + intent.getData() : ""));
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            System.out.println("not in the build: " + component.getClassName());
            return null;
        }
    }

    /**
     * Runs the main thread's queue through the splash's 2 s wait, and lets answers from the cloud
     * stand-in arrive.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    public static void save(View root, File file) throws Exception {
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }
}

/*
 * Drives the plugin bridge debug page through its server-address dialog three times: a bad IP,
 * then a good IP with a port out of range, then a good pair. The first two attempts are checked by
 * the toast each one raises. The last is checked by reading the stored address and port back
 * through BoneDevHelper. Each attempt goes through enter, which reopens the dialog from the list's
 * first item.
 */
package com.aliyun.iot.aep.page.debug.bone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import com.aliyun.alink.alirn.dev.BoneDevHelper;
import com.aliyun.iot.aep.page.debug.R;
import com.aliyun.iot.aep.page.debug.DebugMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * The plugin bridge debug page: the debug server's address typed in the dialog is checked (an IP
 * address, a port 8080-8089) and a good one is kept for the next time.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BoneActivityTest {

    @Test
    public void theDebugServerAddressIsCheckedThenKept() throws Exception {
        // Set before the activity is built, so the page sees overlay drawing as allowed when setup
        // runs it through create and resume.
        ShadowSettings.setCanDrawOverlays(true);
        BoneActivity page = Robolectric.buildActivity(BoneActivity.class, DebugMenu.openTool(2, false)).setup().get();

        // 300 is beyond 255, the largest value an IPv4 part can take, so the address is refused
        // even though port 8081 lies in the accepted range.
        enter(page, "300.1.1.1", "8081");
        assertEquals(page.getString(R.string.rncontainer_illeagel_ip_address), ShadowToast.getTextOfLatestToast());

        // The IP is valid here, so port 80, outside 8080-8089, is the only reason left for the
        // refusal.
        enter(page, "127.0.0.1", "80");
        assertEquals(page.getString(R.string.rncontainer_illeagel_port), ShadowToast.getTextOfLatestToast());

        // 8089 is the top of the accepted range; both values are read back as strings from where
        // the page keeps them.
        enter(page, "127.0.0.1", "8089");
        assertEquals("127.0.0.1", BoneDevHelper.readBoneDebugServer(page));
        assertEquals("8089", BoneDevHelper.getBoneDebugServerPort(page));
    }

    /**
     * Clicks the first list item to open the address dialog, fills the IP and port fields and
     * confirms; the caller checks the outcome.
     */
    private static void enter(BoneActivity page, String ip, String port) {
        shadowOf(page.lv_debug).performItemClick(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rncontainer_debug_ip_edittext)).setText(ip);
        ((EditText) dialog.findViewById(R.id.rncontainer_debug_port_edittext)).setText(port);
        dialog.findViewById(R.id.rncontainer_debug_ip_ok_textview).performClick();
    }
}

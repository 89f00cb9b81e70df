package com.aliyun.iot.aep.page.debug.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.aliyun.iot.aep.page.debug.R;
import com.aliyun.iot.aep.page.debug.DebugMenu;
import com.aliyun.sdk.lighter.runtime.activity.BHARootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The web debug page: an address typed or scanned opens in the H5 container (a hybrid address
 * opens the page it names); a scanned code that is no web address is refused.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebActivityTest {

    @Test
    public void aTypedOrScannedAddressOpensInTheH5Container() throws Exception {
        WebActivity page = Robolectric.buildActivity(WebActivity.class, DebugMenu.openTool(1, false)).setup().get();
        ListView list = page.lv_debug;
        // The first list item opens the address dialog.
        shadowOf(list).performItemClick(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rncontainer_debug_ip_edittext)).setText("https://127.0.0.1:8443/panel.html");
        dialog.findViewById(R.id.rncontainer_debug_ip_ok_textview).performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(BHARootActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://127.0.0.1:8443/panel.html", opened.getDataString());

        // Skips the scanner by calling onActivityResult directly, with 100 as both the request and
        // result code and the code text in the barCode extra.
        page.onActivityResult(100, 100, new Intent().putExtra("barCode", "scan me"));
        assertEquals("URL不正确", ShadowToast.getTextOfLatestToast());

        // %3A and %2F are the URL escapes for ':' and '/', so the page parameter decodes to the
        // address asserted below.
        page.onActivityResult(100, 100, new Intent().putExtra("barCode",
                "ilop://hybrid?page=https%3A%2F%2F127.0.0.1%3A8443%2Fgroup.html"));
        // The next started intent after the refused scan must be the hybrid page's intent.
        opened = shadowOf(page).getNextStartedActivity();
        assertEquals(BHARootActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://127.0.0.1:8443/group.html", opened.getDataString());
    }

    @Test
    public void aTypedAddressWithoutSchemeOpensAsTyped() throws Exception {
        WebActivity page = Robolectric.buildActivity(WebActivity.class, DebugMenu.openTool(1, false)).setup().get();
        shadowOf(page.lv_debug).performItemClick(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rncontainer_debug_ip_edittext)).setText("localhost");
        dialog.findViewById(R.id.rncontainer_debug_ip_ok_textview).performClick();
        // No scheme is added: the intent's data equals the text typed.
        assertEquals("localhost", shadowOf(page).getNextStartedActivity().getDataString());
    }
}

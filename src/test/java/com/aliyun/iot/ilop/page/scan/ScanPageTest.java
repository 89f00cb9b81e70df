package com.aliyun.iot.ilop.page.scan;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.FontAppCompatDelegateImpl;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.component.scan.ScanManager;
import com.aliyun.iot.utils.SpUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ScanPageTest {

    /**
     * The scan page as the router opens it. Robolectric hands an activity its window before
     * attachBaseContext (Android makes it after), and BaseActivity builds its AppCompat delegate on
     * that window there; the window gets the activity as its callback first, as Android's attach
     * does next.
     */
    public static class ScanPageOnRobolectric extends ScanActivity {
        @Override
        public AppCompatDelegate getDelegate() {
            if (mDelegate == null && getWindow() != null && getWindow().getCallback() == null) {
                mDelegate = new FontAppCompatDelegateImpl(this, null, this);
            }
            return super.getDelegate();
        }
    }

    private ScanActivity openScanPageByRouter() {
        Application app = RuntimeEnvironment.getApplication();
        Router.getInstance().toUrl(app, "page/scan", null);
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull("the router opened no page", started);
        assertEquals(ScanActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<ScanPageOnRobolectric> controller = Robolectric.buildActivity(ScanPageOnRobolectric.class, started).setup();
        return controller.get();
    }

    /** The scan page opens by its router code; a code read is handed to the scan plugins and returned. */
    @Test
    public void aScannedCodeGoesToThePluginsAndBackToTheCaller() {
        final List<String> taken = new ArrayList<>();
        ScanManager.getInstance().registerPlugin("scanPageTest", (context, text) -> taken.add(text));
        String code = "https://example.com/qr?productKey=a1demo";
        SpUtil.putForceString(RuntimeEnvironment.getApplication(), "scan_test_url_store_key_nn", code);

        ScanActivity page = openScanPageByRouter();
        assertNotNull(page.findViewById(R.id.scan_preview_surfaceview));
        page.mScanFrament.getUrlForTest();

        assertEquals(List.of(code), taken);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(page).getResultCode());
        assertEquals(code, Shadows.shadowOf(page).getResultIntent().getStringExtra(ScanActivity.KEY_RETURN_BARCODE));
        ScanManager.getInstance().unregisterPlugin("scanPageTest");
    }

    /** A picture of a code, as the album hands it, is read on the decode thread and the code goes back to the caller. */
    @Test
    public void aPictureOfACodeIsReadAndReturned() throws Exception {
        String code = "https://example.com/qr?pk=a1Light0001&dn=lamp-desk";
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File picture = File.createTempFile("code", ".png");
        ImageIO.write(image, "png", picture);

        ScanActivity page = openScanPageByRouter();
        page.mScanFrament.getMZXingManager().decodefrompic(picture.getPath());
        for (int i = 0; i < 100 && !page.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(page.isFinishing());
        assertEquals(code, Shadows.shadowOf(page).getResultIntent().getStringExtra(ScanActivity.KEY_RETURN_BARCODE));
    }

    /** A picture that holds no code is told once, and the caller gets no code. */
    @Test
    public void aPictureWithoutACodeIsToldOnce() throws Exception {
        ScanActivity page = openScanPageByRouter();
        page.mScanFrament.getMZXingManager().decodefrompic("/no/such/picture.jpg");
        for (int i = 0; i < 50 && !page.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(page.getString(R.string.ilop_page_scan_nobarcode_in_pic), ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        assertNull(Shadows.shadowOf(page).getResultIntent().getStringExtra(ScanActivity.KEY_RETURN_BARCODE));
    }
}

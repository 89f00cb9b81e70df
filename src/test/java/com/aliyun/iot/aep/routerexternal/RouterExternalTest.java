package com.aliyun.iot.aep.routerexternal;

import android.app.Application;
import android.os.Bundle;

import com.aliyun.iot.aep.component.router.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouterExternalTest {

    /**
     * A native page registers its url and a short code for it (as the scan page does); routing to
     * the code reaches the page's handler with the url and the extras.
     */
    @Test
    public void routingToACodeOpensThePageOfItsUrl() {
        final List<String> opened = new ArrayList<>();
        String url = "https://com.aliyun.iot.ilop/page/routerExternalTest";
        RouterExternal.getInstance().registerNativePages(Collections.singletonList(url),
                (context, target, bundle, forResult, requestCode) -> opened.add(target + " " + bundle.getString("from")));
        RouterExternal.getInstance().registerNativeCodeUrl("page/routerExternalTest", url);

        Bundle bundle = new Bundle();
        bundle.putString("from", "code");
        Router.getInstance().toUrl(RuntimeEnvironment.getApplication(), "page/routerExternalTest", bundle);

        assertEquals(Collections.singletonList(url + " code"), opened);
        assertEquals(url, RouterExternal.getInstance().getNativeCodeUrl("page/routerExternalTest"));
    }
}

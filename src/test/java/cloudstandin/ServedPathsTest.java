/*
 * Drives the program's own classes against a CloudStandIn started from the seed file, and checks
 * that the answers follow the cloud's state. The first test signs in through the pages,
 * round-trips the problem-report switch, inserts a scene straight into the state and reorders it,
 * then edits the upgrade record and checks what UpgradeHelper keeps. The second removes a path
 * from the cloud and checks that the sharing page toasts the resulting error without closing.
 * Helpers turn callback APIs into values by storing the answer in an AtomicReference and awaiting
 * it.
 */
package cloudstandin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.alink.plugin.compile.UpgradeCheckerImpl;
import com.aliyun.iot.data.callback.IIntelligenceCallback;
import com.aliyun.iot.data.source.IntelligenceRepository;
import com.aliyun.iot.feedback.AutoUploadStatusApiHelper;
import com.aliyun.iot.feedback.ICommonRequestListener;
import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.ilop.page.share.subuser.adduser.ShareAddUserActivity;
import com.aliyun.iot.data.ResponseModel;
import com.aliyun.iot.modules.api.IUserDeviceModule;
import com.aliyun.iot.modules.api.intelligence.response.IntelligenceList;
import com.aliyun.iot.modules.base.ModuleManager;
import com.aliyun.iot.modules.device.UserDeviceModule;
import com.aliyun.iot.utils.upgrade.UpgradeHelper;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The program's calls get answers computed from the cloud's state (the problem-report switch, a scene moved in its
 * list, the app-upgrade file), and a path the cloud does not know answers an error the calling page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ServedPathsTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        // The seed file is read as UTF-8 and handed to start, so both tests begin from the same
        // state.
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * LazyApplication ON has Robolectric create the application only when first requested, here by
     * RuntimeEnvironment.getApplication().
     */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void theSwitchTheSceneOrderAndTheUpgradeFileComeFromTheState() throws Exception {
        EarlierRun.signInOnThePages(RuntimeEnvironment.getApplication(), "13800000000", "demo1234");

        // the problem-report switch: off, turned on, read back on
        assertEquals("0", autoUploadStatus());
        // Records "ok" or "code message", so a failure shows its reason in the assertion below.
        AtomicReference<Object> set = new AtomicReference<>();
        AutoUploadStatusApiHelper.setAutoUploadLogStatus(1, new ApiCallBack() {
            @Override
            public void onSuccess(Object result) {
                set.set("ok");
            }

            @Override
            public void onFail(int code, String message) {
                set.set(code + " " + message);
            }
        });
        EarlierRun.await(() -> set.get() != null);
        assertEquals("ok", set.get());
        // Reading 1 after the earlier 0 shows the set call changed what the cloud answers.
        assertEquals("1", autoUploadStatus());

        // a second scene dragged to the top of the scene list is first in the next list
        JsonObject second = new JsonObject();
        // The scene goes straight into the state's scenes array, so the cloud knows scene-2
        // without a create call; scene-1 is expected from the seed.
        second.addProperty("sceneId", "scene-2");
        second.addProperty("name", "Coming home");
        second.addProperty("catalogId", "0");
        second.addProperty("enable", true);
        cloud.state().getAsJsonArray("scenes").add(second);
        // The answer is unused, but scenes() fails the test if the reorder reports an Exception.
        scenes(callback -> IntelligenceRepository.getInstance().reorderScene("0", "home-1", "scene-2", 0, callback));
        IntelligenceList list = (IntelligenceList) scenes(callback -> IntelligenceRepository.getInstance().getSceneList(1, 20, "0", "home-1", null, callback));
        // scene-2, appended last, must now be first, with scene-1 pushed to second.
        assertEquals("scene-2", list.scenes.get(0).id);
        assertEquals("scene-1", list.scenes.get(1).id);

        // the upgrade checker keeps the version the cloud's upgrade file offers
        cloud.state().getAsJsonObject("appUpgrade").addProperty("version", "2.1.0");
        cloud.state().getAsJsonObject("appUpgrade").addProperty("desc", "Faster start");
        new UpgradeCheckerImpl().requestUpgradeInfo();
        // (the checker keeps the code, the name, then the description)
        EarlierRun.await(() -> UpgradeHelper.getString(UpgradeCheckerImpl.KEY_VERSION_DESC, "").contains("Faster start"));
        // The defaults -1 and the empty string would come back if nothing were stored, failing
        // these assertions.
        assertEquals("20100", UpgradeHelper.getString(UpgradeCheckerImpl.KEY_VERSION_CODE, "-1"));
        assertEquals("2.1.0", UpgradeHelper.getString(UpgradeCheckerImpl.KEY_VERSION_NAME, ""));
    }

    @Test
    public void aPathTheCloudDoesNotKnowShowsItsErrorOnTheCallingPage() throws Exception {
        // Registered before buildActivity, so the module is in place while the page sets itself up
        // and submits.
        ModuleManager.getInstance().registerModule(IUserDeviceModule.class, new UserDeviceModule());
        // Without this path the cloud answers the share call as unknown, and the toast expected
        // below names the path.
        cloud.paths.remove("/uc/shareDevicesAndScenes");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareAddUserActivity.class)
                .putExtra(ShareAddUserActivity.INTENT_SHARE_IOT_ID, "iot-plug-1");
        // setup() takes the page through create, start, post-create, resume and visible, so its
        // views exist for the clicks below.
        ShareAddUserActivity addUser = Robolectric.buildActivity(ShareAddUserActivity.class, intent).setup().get();
        addUser.tvEmailAccount.performClick();
        addUser.etEmailAccount.setText("demo@example.com");
        addUser.submitItem.getAction().invoke(null);
        EarlierRun.await(() -> ShadowToast.getLatestToast() != null);

        // The toast must carry the cloud's message word for word.
        assertEquals("request path not found: /uc/shareDevicesAndScenes", ShadowToast.getTextOfLatestToast());
        // A failed share leaves the page open.
        assertFalse(addUser.isFinishing());
    }

    /**
     * Answers the switch as the query delivers it, or "errorCode errorMsg" on failure; callers
     * compare the result with "0" and "1".
     */
    private static String autoUploadStatus() throws InterruptedException {
        AtomicReference<String> status = new AtomicReference<>();
        AutoUploadStatusApiHelper.queryAutoUploadLogStatus(new ICommonRequestListener<String>() {
            @Override
            public void onSuccess(String realData) {
                status.set(realData);
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                status.set(errorCode + " " + errorMsg);
            }
        });
        EarlierRun.await(() -> status.get() != null);
        return status.get();
    }

    /** Runs one call of the scene data source and answers its data. */
    private static Object scenes(java.util.function.Consumer<IIntelligenceCallback> call) throws InterruptedException {
        AtomicReference<Object> answer = new AtomicReference<>();
        call.accept(new IIntelligenceCallback() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
                // A null data is stored as "" so the await, which waits for a non-null value,
                // still ends.
                answer.set(responseModel.data == null ? "" : responseModel.data);
            }

            @Override
            public void onFail(Exception e) {
                answer.set(e);
            }
        });
        EarlierRun.await(() -> answer.get() != null);
        // An Exception from onFail fails the test here, with its text as the assertion message.
        assertFalse(String.valueOf(answer.get()), answer.get() instanceof Exception);
        return answer.get();
    }
}

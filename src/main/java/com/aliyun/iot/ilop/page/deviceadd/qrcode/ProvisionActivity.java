/*
 * Runs the device provisioning screen. onCreate resets the shared SimpleModel singleton, copies
 * the intent extras into it, and builds an ordered list of provisioning strategies from the
 * product record or the category key. It then starts an asynchronous fetch of guide strategies,
 * picks a Presenter by net type and strategy, and starts that presenter. Fragments and presenters
 * call back into the public methods, which forward to mPresenter or swap fragments in one
 * container. Back handling reads the name of the top back-stack entry, which addFragment sets to
 * the fragment's simple class name. Outcomes are posted on EventBus as the success or failure
 * strings.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.api.diagnose.DiagnoseResult;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.linksdk.tmp.api.DeviceManager;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.JurisdicteManager;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.init.ThingModuleSDKDelegate;
import com.aliyun.iot.component.find.service.ILopScanHelper;
import com.aliyun.iot.customize.Customize;
import com.aliyun.iot.data.find.AwssInfo;
import com.aliyun.iot.data.find.DeviceFindData;
import com.aliyun.iot.data.find.DistributionData;
import com.aliyun.iot.data.find.ProductInfoModel;
import com.aliyun.iot.event.RefreshMyDeviceEvent;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.ErrorCodeUtils;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.batch.add.BatchNetWorkAddDeviceFragment;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.batch.complete.BatchAddDeviceCompleteFragment;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.batch.complete.BatchAddDeviceFailureFragment;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.model.SimpleModel;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.presenter.CategoryKeyPresenter;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.presenter.DirectBindPresenter;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.presenter.DirectProvisionPrensenter;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.presenter.Presenter;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.presenter.WifiPresenter;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.presenter.ZigbeePresenter;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.rating.ProvisionBehavior;
import com.aliyun.iot.ut.ProvisionUT;
import com.aliyun.iot.utils.AppUtils;
import com.aliyun.iot.utils.EditionUtil;
import com.aliyun.iot.utils.LoadRNCacheUtils;
import com.aliyun.iot.utils.StatusBarUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * -->= +|-|*: call
 * +|-|*=<-- return
 * -->+/-->-: notify
 * <--+/<--* notify
 * -->? query data
 * -->@ set data
 * called from outside is PREFIX +(set/call/repsonse)
 * never called from outside is PREFIX -(notify)
 *
 */
public class ProvisionActivity extends BaseActivity {
    public static final String TAG = "provision-ProvisionActivity";
    /**
     * Log prefixes in the arrow notation of the class comment. PREFIX_CALL marks the outgoing
     * guide request and PREFIX_CALL_RESULT its callbacks. PREFIX_CALLED marks the values logged in
     * onCreate, and PREFIX_CALLED_RESULT marks the final success or failure line.
     */
    public static final String PREFIX_CALL = "+-->";
    public static final String PREFIX_CALLED = "-->+";
    public static final String PREFIX_CALLED_RESULT = "<--+";
    public static final String PREFIX_CALL_RESULT = "+<--";

    /**
     * Filled only in batch combo mode, from BEATCH_COMBO_BIND_DATA_KEY. onSsidPasswordReady copies
     * it into the bundle it sends to the batch-binding page.
     */
    public List<DeviceFindData> batchData;
    /**
     * When true, onCreate skips product and category setup and starts a plain WifiPresenter.
     * onSsidPasswordReady hands off to batch binding, and onDestroy does not destroy the
     * presenter.
     */
    public boolean isBatchCombo = false;
    /**
     * Set in onCreate to the layout's fragment container. Every addFragment call replaces whatever
     * that container holds.
     */
    public int mFragContainerId;

    // 本类是配网入口，请用现成的配置api拉起本类，其他模块不要直接引用本类
    @Deprecated
    public static void start(Context context) {
        // Starts the activity with no extras, so initData returns at its null-bundle check and
        // leaves the model as reset() left it.
        Intent intent = new Intent(context, ProvisionActivity.class);
        context.startActivity(intent);
    }

    public static final String KEY_PRODUCT_KEY = "productKey";
    public static final String KEY_CATEGORY_KEY = "categoryKey";
    /**
     * The constant's value differs from its name. initData reads it into isFromNative.
     */
    public static final String KEY_FROM_NATIVE = "KEY_FROM_LIST";
    public static final boolean DEBUG_LOCAL = true;
    /**
     * Becomes true in the static initializer below when the edition string does not contain
     * "publish". Otherwise it stays false.
     */
    public static boolean DEBUG_VERSION = false;
    /**
     * Static, so it is shared by every instance for the life of the process. Keys are "pk_" plus
     * the product key, or "ct_" plus the category key. A value is the List<AwssInfo> from a
     * successful guide fetch, stored only when non-empty, and read back when a later fetch fails.
     */
    public static Map<String, Object> awssInfoCache = new HashMap<>();
    /**
     * Request code passed to requestPermissions in tryRequestLocationPermission. The result
     * arrives in onRequestPermissionsResult.
     */
    public static final int REQUEST_LOCATION_PERMISSION = 2;

    static {
        // Runs once when the class loads, so DEBUG_VERSION is fixed before any instance exists.
        if (!EditionUtil.getEditionDetermine().contains("publish")) {
            DEBUG_VERSION = true;
        }
    }

    public static final String CODE = "page/provision";

    public static final String ROOT_TAG = "provision-";

    /**
     * Values matched against AwssInfo.strategy. fromAwssinfo compares them ignoring case, except
     * smart config, which uses exact equals.
     */
    public static final String STRATEGE_ZERO_CONFIG = "zero config";
    public static final String STRATEGE_QRCODE = "qrcode config";
    public static final String STRATEGE_SMART_CONFIG = "smart config";
    public static final String STRATEGE_DEVICE_AP = "device ap";
    public static final String STRATEGE_BT_CONFIG = "ble config";
    public static final String STRATEGE_MESH_CONFIG = "ble mesh";
    public static final String STRATEGE_PHONE_AP = "phone ap";
    /**
     * Same text as COMBO_MESH_PROTOCOL. initCKInfo stores this constant, but initPresenter checks
     * the first strategy against COMBO_MESH_PROTOCOL, so the two values must stay equal.
     */
    public static final String STRATEGE_COMBO_MESH_CONFIG = "BLEMesh_WIFI_COMBO";

    /**
     * Net type values compared with mModel.netType, mostly ignoring case. The check in
     * initProductInfo uses exact equals for Wi-Fi.
     */
    public static final String NET_TYPE_WIFI = "NET_WIFI";
    public static final String NET_TYPE_ETHERNET = "NET_ETHERNET";
    public static final String NET_TYPE_CELLULAR = "NET_CELLULAR";
    public static final String NET_TYPE_ZIGBEE = "NET_ZIGBEE";
    public static final String NET_TYPE_BT = "NET_BT";
    /**
     * Keys for "other network" mode. initData reads all three, and goToOtherNetWork writes them
     * when it opens the device list page.
     */
    public static final String NET_WORK_KEY = "NET_WORK_KEY";
    public static final String NET_WORK_SSID_KEY = "NET_WORK_SSID_KEY";
    public static final String NET_WORK_PASSWORD_KEY = "NET_WORK_PASSWORD_KEY";
    /**
     * Keys for batch combo mode, read in initData. The data key's value has a double underscore
     * that its name lacks, so writers must use the constant.
     */
    public static final String BEATCH_COMBO_BIND_KEY = "BEATCH_COMBO_BIND_KEY";
    public static final String BEATCH_COMBO_BIND_DATA_KEY = "BEATCH_COMBO_BIND__DATA_KEY";

    /**
     * 失败错误码
     */
    public static final String PROVISON_RESULT_FAILED = "distributionFail";

    /**
     * onActivityResult reads the same literal text from the returned intent, so the constant's
     * value must not change.
     */
    public static final String KEY_DEF_CATEGORY_KEY = "KEY_DEF_CATEGORY_KEY";
    /**
     * Set true every time addFailFragment shows a failure page. Nothing in this class resets it.
     */
    public boolean SHOULD_DISPLAY_FEEDBACK_POPUP = false;
    /**
     * Compared ignoring case with mModel.addDeviceFrom. In fromAwssinfo it selects
     * ZeroConfigPresenter ahead of any strategy check.
     */
    public static final String ADD_DEVICE_FROM_ZERO = "ZERO_DEVICE";

    /**
     * 成功
     */
    public static final String PROVISON_RESULT_SUCCESS = "distributionSuccess";
    /**
     * Passed into the next AddFailFragment and then cleared, so it affects only one failure page.
     */
    public boolean mSupperDiagnostic = false;
    /**
     * The current flow controller. It stays null when no branch of initPresenter matches, and
     * onCreate then calls finishFailed.
     */
    public Presenter mPresenter;
    /**
     * True when the intent carried a non-empty category key, or after onActivityResult loads a
     * category key.
     */
    public boolean isCategoryNetWork = false;
    /*
     * 入网url带其他网络的用户名密码
     */
    public boolean isOtherNetWork = false;
    /**
     * Both default to empty strings when the extras lack them. They are only logged or stored
     * here.
     */
    public String otherNetWorkSSID = "";
    public String otherNetWorkPssword = "";
    /**
     * Same object as SimpleModel.getInstance(). initModel resets it so values from an earlier
     * provisioning run do not carry over.
     */
    public SimpleModel mModel;
    public boolean isFromNative;
    public static final String ADD_DEVICE_FROM_ROUTER = "ROUTER";
    /**
     * Matched as a substring of the category key in initCKInfo and initPresenter. initAwssInfo
     * matches it exactly against mModel.protocol.
     */
    public static final String MESH_PROTOCOL = "ble-mesh";
    public static final String COMBO_MESH_PROTOCOL = "BLEMesh_WIFI_COMBO";
    /**
     * Substring of the category key that selects combo mesh in initCKInfo.
     */
    public static final String COMBO_MESH_STR = "combo-mesh";
    /**
     * Created lazily by onSsidPasswordReady while it waits for the guide fetch. onStop clears it,
     * and that ends the polling in whitFetchAwssInfo.
     */
    public MyHandler myHandler;
    /**
     * Lets canBackFromZeroConfig show its warning once per ProgressFragment. addFragment resets it
     * when it adds a ProgressFragment, and onTryAnotherMethod resets it too.
     */
    public int mZeroDialogShowCount;

    /**
     * Calls the fragment manager's noteStateNotSaved through reflection and only prints any
     * exception. Both back-stack loops call it when isStateSaved() is true, so that the
     * popBackStackImmediate that follows is not rejected for running after state was saved.
     */
    private void fixBug(FragmentManager fragmentManager) {
        try {
            Method noteStateNotSaved = fragmentManager.getClass().getMethod("noteStateNotSaved");
            noteStateNotSaved.setAccessible(true);
            noteStateNotSaved.invoke(fragmentManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Acts only when the top entry is ProgressFragment and a DeviceApFragment entry exists
     * anywhere in the stack. It then pops from the top down through that DeviceApFragment entry.
     * Example: for [Input, DeviceAp, Guide, Progress], count is 4, so it pops Progress, Guide and
     * DeviceAp and returns true, leaving Input on top. Otherwise it returns false and back
     * handling continues.
     */
    private boolean backKeepDeviceApFragment() {
        FragmentManager manager = this.getSupportFragmentManager();
        boolean deviceApFound = false;
        int count = manager.getBackStackEntryCount();

        if (count > 0) {
            FragmentManager.BackStackEntry lastEntry = manager.getBackStackEntryAt(count - 1);
            // A top entry other than ProgressFragment leaves deviceApFound false, so the loop
            // below does not run.
            if (!ProgressFragment.class.getSimpleName().equals(lastEntry.getName())) {

            } else {
                // backStack到DeviceApFragment之后全部出栈
                for (int i = 0; i < count; i++) {
                    FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(i);
                    if (DeviceApFragment.class.getSimpleName().equals(entry.getName())) {
                        deviceApFound = true;
                        break;
                    }
                }
            }
        }

        boolean deviceApPopped = false;
        // count is decremented locally instead of being re-read. This holds because each pass pops
        // exactly one entry.
        while (count > 0 && deviceApFound) {
            FragmentManager.BackStackEntry lastEntry = manager.getBackStackEntryAt(count - 1);
            if (DeviceApFragment.class.getSimpleName().equals(lastEntry.getName())) {
                deviceApPopped = true;
            }

            if (getSupportFragmentManager().isStateSaved()) {
                fixBug(getSupportFragmentManager());
            }
            getSupportFragmentManager().popBackStackImmediate();

            count--;
            // Stops right after the DeviceApFragment entry is popped, so entries below it stay.
            if (deviceApPopped) {
                break;
            }

        }

        return deviceApPopped;
    }

    /**
     * True only when the top back-stack entry carries AddFailFragment's simple class name. That is
     * the name addFragment gives it.
     */
    public boolean isInAddFailFragment() {
        FragmentManager manager = this.getSupportFragmentManager();
        int count = manager.getBackStackEntryCount();
        if (count <= 0) {
            return false;
        }

        // index从0开始，所以数量要减1
        FragmentManager.BackStackEntry lastEntry = manager.getBackStackEntryAt(count - 1);
        return AddFailFragment.class.getSimpleName().equals(lastEntry.getName());
    }

    /**
     * 根据categoryKey初始化配网方式
     */
    private void initCKInfo() {
        // Builds a one-entry strategy list from substrings of the category key. The checks run in
        // order, so a key containing both "BLE+Wi-Fi" and "ble-mesh" gets ble config. A key such
        // as "x-ble-mesh" gets the mesh strategy, and a key matching neither pattern falls back to
        // device AP. A null key returns before awssOrderList is touched.
        List<AwssInfo> awssInfoList = new ArrayList<>();
        AwssInfo templeInfo = new AwssInfo();
        if (mModel.catetoryKey == null) {
            return;
        }
        if (mModel.catetoryKey.contains("BLE+Wi-Fi")) {
            ALog.d(TAG, "ck->BLE+Wi-Fi STRATEGE_BT_CONFIG");
            templeInfo.strategy = STRATEGE_BT_CONFIG;
        } else if (mModel.catetoryKey.contains(MESH_PROTOCOL)) {
            //ble-mesh产品
            ALog.d(TAG, "ck->BLE+Wi-Fi STRATEGE_MESH_CONFIG");
            templeInfo.strategy = STRATEGE_MESH_CONFIG;
        } else if (mModel.catetoryKey.contains(COMBO_MESH_STR)) {
            //组合类型产品
            ALog.d(TAG, "ck->BLE+Wi-Fi STRATEGE_COMBOMESH_CONFIG");
            templeInfo.strategy = STRATEGE_COMBO_MESH_CONFIG;
        } else {
            ALog.d(TAG, "ck->STRATEGE_DEVICE_AP");
            templeInfo.strategy = STRATEGE_DEVICE_AP;
        }

        awssInfoList.add(templeInfo);
        mModel.awssOrderList = awssInfoList;
    }

    private void initData() {
        // With no extras the model keeps its reset values and every flag stays false.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }

        this.isBatchCombo = bundle.getBoolean(BEATCH_COMBO_BIND_KEY, false);
        isFromNative = bundle.getBoolean(KEY_FROM_NATIVE, false);
        // In batch mode only the batch flag, the native flag and the batch list are read. The
        // product, category and network keys are skipped.
        if (isBatchCombo) {
            this.batchData = bundle.getParcelableArrayList(BEATCH_COMBO_BIND_DATA_KEY);
            return;
        }

        mModel.productKey = bundle.getString(KEY_PRODUCT_KEY);
        mModel.catetoryKey = bundle.getString(KEY_CATEGORY_KEY);

        mModel.defCatetoryKey = bundle.getString(KEY_DEF_CATEGORY_KEY);

        isOtherNetWork = bundle.getBoolean(NET_WORK_KEY, false);
        otherNetWorkSSID = bundle.getString(NET_WORK_SSID_KEY, "");
        otherNetWorkPssword = bundle.getString(NET_WORK_PASSWORD_KEY, "");

        if (isOtherNetWork) {
            ALog.d(TAG, "isOtherNetWork true ssid:" + otherNetWorkSSID);
        }
        // A non-empty category key marks a category-based run. A null or "" key clears the flag.
        if (!TextUtils.isEmpty(mModel.catetoryKey)) {
            this.isCategoryNetWork = true;
        } else {
            this.isCategoryNetWork = false;
        }

    }

    private void initModel() {
        // Must run before initData, which writes into this instance.
        mModel = SimpleModel.getInstance();
        mModel.reset();
    }

    private void initProductInfo() {
        // Copies the product record for mModel.productKey into the model. If the record is
        // missing, it finishes the activity and returns without setting awssOrderList.
        List<AwssInfo> awssInfoList = new ArrayList<>();
        ProductInfoModel psm = ProductInfoModel.getInstance();
        DistributionData distributionData = psm.getProductInfo(mModel.productKey);
        if (distributionData == null) {
            ALog.e(TAG, "productInfo is null for productkey:" + mModel.productKey);
            finish();
            return;
        }

        mModel.netType = distributionData.getNetType();
        mModel.productId = distributionData.productId + "";
        mModel.deviceName = distributionData.deviceName;
        mModel.token = distributionData.token;
        mModel.addDeviceFrom = distributionData.addDeviceFrom;
        mModel.protocol = distributionData.getProtocol();
        mModel.id = distributionData.id;
        mModel.iotId = distributionData.iotId;
        mModel.regIotId = distributionData.regIotId;
        mModel.deviceId = distributionData.deviceId;
        mModel.mac = distributionData.mac;

        mModel.type = distributionData.type;
        mModel.zigbeeGetWaySize = distributionData.zigbeeGetWaySize;
        mModel.name = distributionData.getName();
        mModel.mac = distributionData.getMac();
        mModel.devType = distributionData.getDevType();
        mModel.isInside = distributionData.getIsInside();
        mModel.setExtraDeviceInfo("ble_discovered_device", distributionData.getExtraDeviceInfo("ble_discovered_device"));
        mModel.setExtraDeviceInfo("fromScan", distributionData.getExtraDeviceInfo("fromScan"));
        ALog.e(TAG, "for hylite log");
        // When the record's qrcode_params_bind extra is "time", the net type is Wi-Fi, and the
        // product key and device name are set, the run is treated as cellular with no strategies.
        // initAwssInfo then neither shows the no-strategy page nor fetches, and the presenter
        // becomes DirectBindPresenter, either through the token check or through initPresenter's
        // cellular branch.
        if ("time".equals(distributionData.getExtraDeviceInfo("qrcode_params_bind")) &&
                mModel.netType.equals(NET_TYPE_WIFI) &&
                !TextUtils.isEmpty(mModel.productKey) &&
                !TextUtils.isEmpty(mModel.deviceName)) {
            ALog.e(TAG, "for hylite, change nettype");
            mModel.netType = NET_TYPE_CELLULAR;
            mModel.awssOrderList = awssInfoList;
            return;

        }

        // Reorders the product's strategies. The first entry with order 0 moves to the front, then
        // the list is filled from the remaining entries until it has two. Example: strategies
        // A,B,C,D with orders 2,0,1,3 give [B, A], and C and D are dropped. The removals act on
        // the list returned by getAwssList.
        List<AwssInfo> productAwssList = distributionData.getAwssList();
        if (productAwssList != null && productAwssList.size() > 0) {
            AwssInfo tempInfo = null;
            for (AwssInfo info : productAwssList) {
                if (info.order == 0) {
                    tempInfo = info;
                    break;
                }
            }

            if (tempInfo != null) {
                productAwssList.remove(tempInfo);
                awssInfoList.add(tempInfo);
            }

            // 优先取了2个作为awss配网指导
            while (awssInfoList.size() < 2 && productAwssList.size() > 0) {
                awssInfoList.add(productAwssList.remove(0));
            }

            // The default strategy is taken only for Wi-Fi or mesh provisioning. It is set before
            // addOrMoveAwss2First, so a strategy that call moves to the front is not reflected
            // here.
            if (awssInfoList.size() > 0 && NET_TYPE_WIFI.equalsIgnoreCase(mModel.netType)) {
                mModel.defaultStrategy = awssInfoList.get(0).strategy;
            } else if (awssInfoList.size() > 0 && ProvisionHelper.isMeshProvision(mModel)) {
                mModel.defaultStrategy = awssInfoList.get(0).strategy;
            }

            ALog.i(TAG, "product awss after re-sort");
            for (int i = 0; i < awssInfoList.size(); i++) {
                ALog.i(TAG, "#" + i + " awss:" + awssInfoList.get(i));
            }

            // May move or insert the discovery-type strategy at index 0, which can make the list
            // three entries long.
            addOrMoveAwss2First(awssInfoList);

        } else {
            // An empty list reaches awssOrderList below as empty. For Wi-Fi products, initAwssInfo
            // then shows NoAwssFragment.
            ALog.w(TAG, "awsslist is empty");
        }

        mModel.awssOrderList = awssInfoList;
    }

    public WifiPresenter fromAwssinfo(AwssInfo awssInfo) {
        // Maps one strategy to a WifiPresenter variant. Mesh configuration returns the Bluetooth
        // presenter whatever the strategy. A zero-config source comes next, then the strategy
        // strings. Device AP and smart config share the plain WifiPresenter, and the Bluetooth
        // presenter is also chosen when mModel.btConfig() is true. With no match it returns null,
        // which tryUseNextPresenter treats as no more strategies.
        WifiPresenter p = null;

        /**
         * mesh设备使用蓝牙配网流程
         */
        if (mModel != null && mModel.appMeshConfig()) {

            if (awssInfo == null) {
                awssInfo = new AwssInfo();
            }

            return new WifiPresenter.BtConfigPresenter(ProvisionActivity.this);
        }

        if (ADD_DEVICE_FROM_ZERO.equalsIgnoreCase(mModel.addDeviceFrom)) {
            p = new WifiPresenter.ZeroConfigPresenter(ProvisionActivity.this);
        } else if (STRATEGE_QRCODE.equalsIgnoreCase(awssInfo.strategy)) {
            p = new WifiPresenter.QrcodePresenter(ProvisionActivity.this);
        } else if (STRATEGE_DEVICE_AP.equalsIgnoreCase(awssInfo.strategy)) {
            p = new WifiPresenter(this);
        } else if (STRATEGE_SMART_CONFIG.equals(awssInfo.strategy)) {
            p = new WifiPresenter(this);
        } else if (STRATEGE_PHONE_AP.equalsIgnoreCase(awssInfo.strategy)) {
            p = new WifiPresenter.PhoneAppPresenter(ProvisionActivity.this);
        } else if (STRATEGE_BT_CONFIG.equalsIgnoreCase(awssInfo.strategy) || mModel.btConfig()) { // 蓝牙配网
            p = new WifiPresenter.BtConfigPresenter(ProvisionActivity.this);
        }

        String to = "fromAwssinfo p:" + p + " awss:" + awssInfo;
        if (p == null) {
            ALog.d(TAG, to);
        } else {
            ALog.d(TAG, to);
        }

        return p;
    }

    public void initPresenter() {
        // The branches are checked in order: app mesh config, a category key containing
        // "ble-mesh", any other category key, then net type. An unrecognised net type leaves
        // mPresenter unchanged, so it stays null on the first call from onCreate. Only the Wi-Fi
        // branch can assign null.
        ALog.d(TAG, "initPresenter");
        String netType = mModel.netType;

        if (mModel.appMeshConfig()) {
            if (mModel != null) {
                ALog.d(TAG, "initPresenter: getCurrentAwss=" + JSON.toJSONString(mModel.getCurrentAwss()));
            }
            // Presenters are chosen by the string "true" in the fromScan extra, which
            // initProductInfo copied from the product record.
            if ("true".equals(mModel.getExtraDeviceInfo("fromScan"))) {
                ALog.d(TAG, "initPresenter mesh from scan or pk");
                mPresenter = new DirectProvisionPrensenter(ProvisionActivity.this, true);
            } else {
                ALog.d(TAG, "initPresenter appMeshConfig");
                mPresenter = new DirectProvisionPrensenter(ProvisionActivity.this);
            }
            return;

        } else if (mModel.catetoryKey != null && mModel.catetoryKey.contains(MESH_PROTOCOL)) {
            mPresenter = new DirectProvisionPrensenter(ProvisionActivity.this, true);
            // Returns the same instance as mModel, so this sets the model's discovery type to the
            // app-found BLE mesh type.
            if (SimpleModel.getInstance() != null) {
                SimpleModel.getInstance().type = DiscoveryType.APP_FOUND_BLE_MESH_DEVICE.getType();
            }
            return;
        } else if (!TextUtils.isEmpty(mModel.catetoryKey)) {
            // A category run whose first strategy is combo mesh uses direct provisioning and sets
            // the combo discovery type. Any other category run uses CategoryKeyPresenter.
            if (mModel.awssOrderList != null && mModel.awssOrderList.size() > 0
                    && COMBO_MESH_PROTOCOL.equals(mModel.awssOrderList.get(0).strategy)) {
                mModel.type = DiscoveryType.APP_FOUND_COMBO_MESH_DEVICE.getType();
                mPresenter = new DirectProvisionPrensenter(ProvisionActivity.this, true);
            } else {
                mPresenter = new CategoryKeyPresenter(ProvisionActivity.this);
            }
        } else if (NET_TYPE_WIFI.equalsIgnoreCase(netType)) {
            // Reads the model's current strategy. tryUseNextPresenter increments
            // awssOrderListIndex before it calls this method.
            AwssInfo awssInfo = mModel.getCurrentAwss();
            mPresenter = fromAwssinfo(awssInfo);
        } else if (NET_TYPE_CELLULAR.equalsIgnoreCase(netType)) {
            mPresenter = new DirectBindPresenter(ProvisionActivity.this);
        } else if (NET_TYPE_ETHERNET.equalsIgnoreCase(netType)) {
            mPresenter = new DirectBindPresenter(ProvisionActivity.this);
        } else if (NET_TYPE_ZIGBEE.equalsIgnoreCase(netType)) {
            mPresenter = new ZigbeePresenter(ProvisionActivity.this);
        } else {
            ALog.w(TAG, "un-expected nettype:" + netType);
        }
        ALog.d(TAG, "initPresenter mPresenter:" + mPresenter);
    }

    private boolean initAwssInfo() {
        // Returns true only when a Wi-Fi product has no strategies. The no-strategy page is then
        // shown without a back-stack entry and onCreate stops. Otherwise the method returns false,
        // after starting the asynchronous guide fetch for Wi-Fi, Zigbee, BT mesh or combo
        // protocols, or any category key. Presenter setup therefore runs while the fetch is still
        // in flight.
        if (mModel.awssOrderList.size() == 0 && NET_TYPE_WIFI.equalsIgnoreCase(mModel.netType)) {
            NoAwssFragment fragment = NoAwssFragment.newInstance(this.getString(R.string.deviceadd_desc_no_awss_config));
            addFragment(fragment, false);
            return true;
        }

        if (NET_TYPE_WIFI.equalsIgnoreCase(mModel.netType)
                || NET_TYPE_ZIGBEE.equalsIgnoreCase(mModel.netType)
                || (NET_TYPE_BT.equalsIgnoreCase(mModel.netType)
                && (MESH_PROTOCOL.equals(mModel.protocol) || COMBO_MESH_PROTOCOL.equals(mModel.protocol)))
                || !TextUtils.isEmpty(mModel.catetoryKey)) {
            fetchAwssInfo();

        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops device discovery and the loop scan before provisioning begins.
        DeviceManager.getInstance().stopDiscoverDevices();
        ILopScanHelper.getHelper().stopLoopScan();

        setContentView(R.layout.deviceadd_qrcode_activity);

        StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_custom_device_add_background));
        StatusBarUtil.setStatusBarDarkTheme(this, true);

        mFragContainerId = R.id.fragment_container;
        // The listener only logs the new top entry. It changes no state.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager manager = getSupportFragmentManager();
                int size = manager.getBackStackEntryCount();
                if (size > 0) {
                    FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(size - 1);
                    ALog.d(TAG, "entry:" + entry);
                }
            }
        });

        initModel();
        initData();

        // Batch combo mode starts a plain WifiPresenter and skips product lookup, strategy setup
        // and the guide fetch.
        if (isBatchCombo) {
            mPresenter = new WifiPresenter(ProvisionActivity.this);
            mPresenter.start();
            ProvisionBehavior.getInstance().onStart();
            return;
        }

        // 准备产品信息 · start
        if (!TextUtils.isEmpty(mModel.productKey)) {
            initProductInfo();
        } else {
            initCKInfo();
        }
        // 准备产品信息 · end

        ALog.d(TAG, PREFIX_CALLED + "productKey      :" + mModel.productKey);
        ALog.d(TAG, PREFIX_CALLED + "catetoryKey     :" + mModel.catetoryKey);
        ALog.d(TAG, PREFIX_CALLED + "deviceName      :" + mModel.deviceName);
        ALog.d(TAG, PREFIX_CALLED + "productId       :" + mModel.productId);
        ALog.d(TAG, PREFIX_CALLED + "token           :" + mModel.token);
        ALog.d(TAG, PREFIX_CALLED + "from            :" + mModel.addDeviceFrom);
        ALog.d(TAG, PREFIX_CALLED + "id              :" + mModel.id);
        ALog.d(TAG, PREFIX_CALLED + "netType         :" + mModel.netType);
        ALog.d(TAG, PREFIX_CALLED + "iotId           :" + mModel.iotId);
        ALog.d(TAG, PREFIX_CALLED + "type            :" + mModel.type);
        ALog.d(TAG, PREFIX_CALLED + "zigbeeGetWaySize:" + mModel.zigbeeGetWaySize);
        ALog.d(TAG, PREFIX_CALLED + "defaultStrategy :" + mModel.defaultStrategy);
        ALog.d(TAG, PREFIX_CALLED + "name :" + mModel.name);
        ALog.d(TAG, PREFIX_CALLED + "mac :" + mModel.mac);
        ALog.d(TAG, PREFIX_CALLED + "devType :" + mModel.devType);

        ALog.i(TAG, "product awss");
        for (int i = 0; i < mModel.awssOrderList.size(); i++) {
            ALog.i(TAG, "#" + i + " awss:" + mModel.awssOrderList.get(i));
        }

        // True means the no-strategy page is showing. No presenter is created.
        if (initAwssInfo()) {
            ALog.d(TAG, "initAwssInfo true");
            return;
        }

        // A token in the product record selects direct binding ahead of every strategy. This path
        // returns before ProvisionBehavior.onStart is called.
        if (!TextUtils.isEmpty(mModel.token)) {
            DirectBindPresenter presenter = new DirectBindPresenter(this);
            mPresenter = presenter;
            mPresenter.start();
            return;
        }
        ALog.d(TAG, "onCreate: ");
        // An exception from initPresenter is only printed. mPresenter then stays null and the
        // check below reports failure.
        try {
            initPresenter();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mPresenter != null) {
            mPresenter.start();
        } else {
            ALog.d(TAG, "can not init presenter");
            finishFailed();
        }
        ProvisionBehavior.getInstance().onStart();
    }

    private void fetchAwssInfo() {
        // The flag is set before sending, and both callbacks clear it. onSsidPasswordReady and
        // whitFetchAwssInfo read it to decide whether to wait for the result.
        mModel.fetchingAwssInfoList = true;

        Scheme sch = Scheme.HTTPS;
        Map<String, Object> params = new HashMap<>();
        String api_ver = "1.1.6";
        String api_path = "/awss/enrollee/guide/get";

        String pk = mModel.productKey;
        String cacheKey = "pk_" + pk;

        params.put(KEY_PRODUCT_KEY, mModel.productKey);

        // A non-empty category key switches to the category guide endpoint, with its own API
        // version, a params map holding only the category key, and a "ct_" cache key. Otherwise
        // the product endpoint is called with the product key.
        String ck = mModel.catetoryKey;
        if (!TextUtils.isEmpty(ck)) {
            cacheKey = "ct_" + ck;
            api_ver = "1.0.1";
            api_path = "/awss/enrollee/guide/category/get";
            params = new HashMap<>();
            params.put(KEY_CATEGORY_KEY, mModel.catetoryKey);
        }

        ALog.d(TAG, PREFIX_CALL + "fetchAwssInfo params:" + new JSONObject(params).toString());
        IoTRequest request = new IoTRequestBuilder()
                .setApiVersion(api_ver)
                .setScheme(Scheme.HTTPS)
                .setScheme(sch)
                .setPath(api_path)
                .setAuthType("iotAuth")
                .setParams(params)
                .build();

        // for cache
        final String finalCacheKey = cacheKey;
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                ALog.w(TAG, PREFIX_CALL_RESULT + "fetchAwssInfo onFailure");
                // On failure, a cached list for the same key is used if one exists. Otherwise
                // awssInfoList becomes null.
                if (awssInfoCache.containsKey(finalCacheKey)) {
                    ALog.d(TAG, "use cache awss");
                    mModel.awssInfoList = (List<AwssInfo>) awssInfoCache.get(finalCacheKey);
                    mModel.fetchingAwssInfoList = false;
                    return;
                }

                mModel.awssInfoList = null;
                mModel.fetchingAwssInfoList = false;
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                try {
                    int code = ioTResponse.getCode();
                    Object data = ioTResponse.getData();

                    String str = "fetchAwssInfo onResponse. code:" + code + " data:" + data + " message:" + ioTResponse.getMessage();
                    // Only code 200 with data is parsed. Any other response sets awssInfoList to
                    // null.
                    if (code == 200 && data != null) {
                        ALog.d(TAG, PREFIX_CALL_RESULT + str);
                        List<AwssInfo> awssInfoList = JSON.parseArray(data.toString(), AwssInfo.class);

                        // For Zigbee, a non-empty guide list replaces both the info list and the
                        // ordered list that drives presenter choice. For other types only
                        // awssInfoList is replaced.
                        if (NET_TYPE_ZIGBEE.equalsIgnoreCase(mModel.netType)
                                && awssInfoList != null && awssInfoList.size() > 0) {
                            mModel.awssInfoList = awssInfoList;
                            mModel.awssOrderList = awssInfoList;
                        } else if (awssInfoList != null && awssInfoList.size() > 0) {
                            mModel.awssInfoList = awssInfoList;
                            ALog.i(TAG, "guide awss");
                            for (int i = 0; i < mModel.awssInfoList.size(); i++) {
                                ALog.i(TAG, "#" + i + "s awss:" + mModel.awssInfoList.get(i));
                            }

                            if (mModel.awssInfoList.size() == 0) {
                                ALog.e(TAG, "no awss guide");
                            }
                        }
                        // An empty parse result leaves any earlier list in place. A null is turned
                        // into an empty list, so a 200 response never leaves awssInfoList null.
                        if (mModel.awssInfoList == null) {
                            mModel.awssInfoList = new ArrayList<>();
                        }
                    } else {
                        ALog.w(TAG, str);
                        mModel.awssInfoList = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Cleared even when parsing threw. Only a non-empty list is cached, so a later
                // failure never falls back to an empty result.
                mModel.fetchingAwssInfoList = false;
                if (mModel.awssInfoList != null && mModel.awssInfoList.size() > 0) {
                    awssInfoCache.put(finalCacheKey, mModel.awssInfoList);
                }
            }

        });
    }

    @Override
    public void onDestroy() {
        // Calls ThingModuleSDKDelegate.startSchedule before destruction. The presenter is
        // destroyed except in batch combo mode.
        ThingModuleSDKDelegate.startSchedule(AApplication.getInstance());
        super.onDestroy();

        if (mPresenter != null && !isBatchCombo) {
            ALog.d(TAG, "onDestroy");
            mPresenter.destroy();
        }
    }

    // 消息处理
    public void deviceApNext() {

        // Forwarded only when the current presenter is a WifiPresenter. Other presenters ignore
        // it.
        if (mPresenter != null && mPresenter instanceof WifiPresenter) {
            ((WifiPresenter) mPresenter).deviceApNext();
        }

    }

    public void stopProvision() {
        ALog.d(TAG, "stopProvision");
        mPresenter.stopProvision();
    }

    public void onStop() {
        // Drops pending messages and the handler. A running whitFetchAwssInfo task then finds
        // myHandler null and sends nothing, which ends the wait for the guide fetch.
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
            myHandler = null;
        }

        super.onStop();

    }

    public void onTryAnotherMethod() {
        ALog.d(TAG, "onTryAnotherMethod");
        if (mPresenter != null) {
            mPresenter.onTryAnotherMethod();
        }
        // Resets the counter, so the zero-config back warning can show again for the next attempt.
        mZeroDialogShowCount = 0;
    }

    // 消息处理
    public void onGuideOk(String str) {
        ALog.d(TAG, "onGuideOk");
        mPresenter.onGuideOk(str);
    }

    // 消息处理
    public void onQrcodeNextStep() {
        ALog.d(TAG, "onQrcodeNextStep");
        mPresenter.onQrcodeNextStep();
    }

    public void testAddFailFragment(String errCode) {
        // Uses the code as the message. addFailFragment replaces it when the code maps to text.
        addFailFragment(errCode, errCode);
    }

    public boolean wifiConnected() {
        // Checks only the Wi-Fi network entry, so a connected cellular network does not count.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            return true;
        }

        return false;
    }

    public boolean tryEnalbleLocaitonService() {
        // Returns true after showing a dialog when both the GPS and network location providers are
        // off. An exception from isProviderEnabled counts as off. Customized builds use a
        // different message. The positive button opens location settings.
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        if (!gps_enabled && !network_enabled) {
            String title = getResources().getString(R.string.component_unopened_location_service);
            String message = getResources().getString(R.string.component_unopened_location_service_des);
            if (Customize.getInstance().isCustomized()) {
                message = getResources().getString(R.string.component_unopened_location_service_des_app_factory);
            }

            LinkAlertDialog alertDialog = new LinkAlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(getResources().getString(R.string.component_set_up), AApplication.getInstance().getResources().getColor(R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(LinkAlertDialog linkAlertDialog) {
                            linkAlertDialog.dismiss();
                            AppUtils.startLocaionSourceSetting(ProvisionActivity.this);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.component_cancel), AApplication.getInstance().getResources().getColor(R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(LinkAlertDialog linkAlertDialog) {
                            linkAlertDialog.dismiss();
                        }
                    })
                    .create();
            alertDialog.show();
            return true;
        }
        return false;
    }

    public boolean tryOpenWifi() {
        // Returns true after showing a dialog when Wi-Fi is not connected. The settings launch
        // catches SecurityException, so a refused intent just closes the dialog.
        if (!wifiConnected()) {
            String title = getResources().getString(R.string.component_unopen_wifi);
            String message = getResources().getString(R.string.deviceadd_wifi_remind);
            LinkAlertDialog alertDialog = new LinkAlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(getResources().getString(R.string.component_set_up), new LinkAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(LinkAlertDialog linkAlertDialog) {
                            linkAlertDialog.dismiss();
                            try {
                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                AppUtils.startSystemAction(intent, ProvisionActivity.this);
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.component_cancel), new LinkAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(LinkAlertDialog linkAlertDialog) {
                            linkAlertDialog.dismiss();
                        }
                    })
                    .create();
            alertDialog.show();
            return true;
        }
        return false;
    }

    public boolean tryRequestWriteSysPermission() {
        AwssInfo awssInfo = mModel.getCurrentAwss();
        boolean isNeedRequest = false;
        // Below Android M, isNeedRequest stays false, so this method returns false there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ALog.d("--权限--", "**开启**" + Settings.System.canWrite(this));
            if (Settings.System.canWrite(this)) {
                isNeedRequest = false;
            } else {
                isNeedRequest = true;
            }
        }

        // The dialog is shown only when write-settings permission is missing and the current
        // strategy is phone AP. The settings intent carries this app's package URI, so the page
        // opens on this app.
        if (isNeedRequest && null != awssInfo && STRATEGE_PHONE_AP.equalsIgnoreCase(awssInfo.strategy)) {
            String title = getResources().getString(R.string.component_unopen_system_setting);
            String message = getResources().getString(R.string.component_unopened_lsystem_setting_des);

            LinkAlertDialog alertDialog = new LinkAlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(getResources().getString(R.string.component_set_up), new LinkAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(LinkAlertDialog linkAlertDialog) {
                            linkAlertDialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AppUtils.startSystemAction(intent, ProvisionActivity.this);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.component_cancel), new LinkAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(LinkAlertDialog linkAlertDialog) {
                            linkAlertDialog.dismiss();
                        }
                    })
                    .create();
            alertDialog.show();
            return true;
        }

        return false;
    }

    public boolean tryRequestLocationPermission() {

        // Asks only for coarse location. True means a request was issued and the result will
        // arrive in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            String[] permission = {Manifest.permission.ACCESS_COARSE_LOCATION};
            ActivityCompat.requestPermissions(this, permission, REQUEST_LOCATION_PERMISSION);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are handed to JurisdicteManager together with the request code.
        JurisdicteManager.getIntance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the Wi-Fi settings page opened by
        // tryOpenWifi, so a WifiPresenter can re-check the network.
        if (mPresenter != null && mPresenter instanceof WifiPresenter) {
            ((WifiPresenter) mPresenter).onWIFISettingResult();
        }
    }

    public void tryUseNextPresenter() {
        ALog.d(TAG, "tryUseNextPresenter");

        // Moves to the next strategy, for example index 0 to 1, and builds its presenter. The new
        // presenter is not started here. For a non-Wi-Fi net type, initPresenter may keep the old
        // presenter.
        mModel.awssOrderListIndex++;
        initPresenter();

        if (mPresenter == null) {
            ALog.w(TAG, "no more awss to retry");
            finishFailed();
        }
    }

    // 消息处理
    public void onShowHelp() {
        ALog.d(TAG, "onShowHelp");
        mPresenter.onShowHelp();
    }

    // 消息处理
    public void cleanWiFiPassword() {
        ALog.d(TAG, "cleanWiFiPassword");
        if (mPresenter != null) {
            mPresenter.cleanWiFiPassword();
        }

    }

    public void onRetryFetchAwssList() {
        // Fetches again with the same product or category key. The cache entry is updated only on
        // a non-empty result.
        fetchAwssInfo();
    }

    public void onRetry() {
        ALog.d(TAG, "onRetry isOtherNetWork->" + isOtherNetWork);


        // In other-network mode the retry goes back to the launching screen as RESULT_OK with
        // NET_WORK_KEY set, and this activity closes.
        if (isOtherNetWork) {
            Intent intent = new Intent();
            intent.putExtra(NET_WORK_KEY, isOtherNetWork);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            if (mModel != null) {
                // Clearing the discovery type to -1 sends onSsidPasswordReady down its general
                // branch instead of the BLE or soft-AP one.
                mModel.type = -1;
            }
            mPresenter.onRetry();
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles the result of goToOtherNetWork, which uses request code 9910. The model is reset
        // and then reloaded from the returned category keys.
        if (requestCode == 9910) {
            if (resultCode == RESULT_OK) {
                ALog.d(TAG, "reset net work");
                initModel();
                if (data != null) {
                    mModel.catetoryKey = data.getStringExtra("categoryKey");
                    mModel.defCatetoryKey = data.getStringExtra("KEY_DEF_CATEGORY_KEY");
                    isCategoryNetWork = true;
                    ALog.d(TAG, "catetoryKey ->" + mModel.catetoryKey + " defCatetoryKey->" + mModel.defCatetoryKey);

                    // An empty category key returns with the model reset and nothing restarted.
                    if (TextUtils.isEmpty(mModel.catetoryKey)) {
                        return;
                    }
                    // The failure string can come back as a category key. It ends this activity as
                    // failed.
                    if (mModel.catetoryKey.equals(PROVISON_RESULT_FAILED)) {
                        ALog.d(TAG, "PROVISON_RESULT_FAILED");
                        finishFailed();
                    } else {
                        // Rebuilds the one-entry strategy list and starts the guide fetch.
                        // initAwssInfo's result is ignored and no new presenter is created here.
                        initCKInfo();
                        initAwssInfo();
                    }
                }


            } else {
                ALog.d(TAG, "not RESULT_OK");
            }


        }
    }

    public void errorDiagnosis() {

        if (mPresenter != null) {
            mPresenter.errorDiagnosis();
        }
    }


    public void tryStopProvision() {
        ALog.d(TAG, "tryStopProvision");
        // The condition reads as (top is ProgressFragment or DeviceApFragment, and the presenter
        // is not QrcodePresenter) or top is QrCodeFragment or top is GuideHotSpotFragment.
        // Example: ProgressFragment with a QrcodePresenter cancels nothing, while QrCodeFragment
        // cancels with any presenter. A match calls cancelProvision and then stopProvision.
        FragmentManager manager = this.getSupportFragmentManager();
        int size = manager.getBackStackEntryCount();
        if (size > 0) {
            size = size - 1;
            FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(size);
            if ((ProgressFragment.class.getSimpleName().equalsIgnoreCase(entry.getName())
                    || DeviceApFragment.class.getSimpleName().equalsIgnoreCase(entry.getName())) && !(mPresenter instanceof WifiPresenter.QrcodePresenter)
                    || QrCodeFragment.class.getSimpleName().equalsIgnoreCase(entry.getName())
                    || GuideHotSpotFragment.class.getSimpleName().equalsIgnoreCase(entry.getName())) {
                if (mPresenter != null) {
                    mPresenter.cancelProvision();
                    mPresenter.stopProvision();
                }
            }
        }
    }

    public void popBackStackImmediateToEntryWith(String tag) {
        // Pops entries until the top entry's name equals tag. The count is re-read after each pop.
        // If no entry has that name, every entry is popped. Example: for [A, B, C] with tag "A",
        // it pops C and B.
        int size = this.getSupportFragmentManager().getBackStackEntryCount();

        while (size > 0) {
            FragmentManager.BackStackEntry entry = this.getSupportFragmentManager().getBackStackEntryAt(size - 1);

            if (entry == null || entry.getName().equals(tag)) {
                break;
            } else {
                ALog.d(TAG, "popBackStackImmediateToEntryWith entry:" + entry + " entryName:" + tag);
            }

            if (getSupportFragmentManager().isStateSaved()) {
                fixBug(getSupportFragmentManager());
            }
            getSupportFragmentManager().popBackStackImmediate();

            size = this.getSupportFragmentManager().getBackStackEntryCount();
        }
    }

    public void goToOtherNetWork(String ssid, String password) {
        ALog.d(TAG, "goToOtherNetWork");

        // Opens the device list page for a result under request code 9910. It passes the current
        // category keys, the given SSID and password, and the other-network flag set to true.
        // onActivityResult handles the reply.
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CATEGORY_KEY, mModel.catetoryKey);
        bundle.putString(KEY_DEF_CATEGORY_KEY, mModel.defCatetoryKey);
        bundle.putString(NET_WORK_SSID_KEY, ssid);
        bundle.putString(NET_WORK_PASSWORD_KEY, password);
        bundle.putBoolean(NET_WORK_KEY, true);
        Router.getInstance().toUrlForResult(this, "page/deviceList", 9910, bundle);
    }

    // 消息处理
    public void onSsidPasswordReady(final String ssid, final String password, final String jumpType) {
        ALog.d(TAG, "onSsidPasswordReady");

        // Nothing happens until a presenter exists. In batch mode onCreate always creates one.
        if (mPresenter != null) {
            if (mModel != null) {
                ProvisionUT.getProvisionUT().clickWiFiInfo(
                        mModel.productKey, mModel.productId, mModel.mac, ssid);
            }

            // 组合设备批量绑定
            if (isBatchCombo) {
                ALog.d(TAG, "go to combo batch");
                ALog.d(TAG, "combo batch data->" + JSON.toJSONString(this.batchData));

                // Batch combo mode hands the device list and Wi-Fi credentials to the
                // batch-binding page. It then closes this activity with no transition animation.
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("args_binding_devices", new ArrayList<>(this.batchData));
                bundle.putString("args_ssid", ssid);
                bundle.putString("args_password", password);
                bundle.putBoolean("args_is_combo", true);
                Router.getInstance().toUrl(this, "https://com.aliyun.iot.ilop/page/device/batch-binding", bundle);

                finish();
                overridePendingTransition(0, 0);
                return;
            }

            // 蓝牙及设备热点发现的设备，由WifiPresenter直接进入配网
            if (mModel.type == DiscoveryType.BLE_ENROLLEE_DEVICE.getType() || mModel.type == DiscoveryType.SOFT_AP_DEVICE.getType()) {
                if (mPresenter instanceof WifiPresenter) {
                    ((WifiPresenter) mPresenter).onSsidPasswordToProg(ssid, password, jumpType);
                } else {
                    // While the guide fetch runs and no list is loaded yet, the call shows loading
                    // and polls. When the fetch ends, the handler calls this method again and it
                    // forwards. If the fetch ends with no list, the flag is already false and the
                    // method forwards immediately.
                    if (mModel != null && mModel.fetchingAwssInfoList) {
                        if (mModel.awssInfoList == null || mModel.awssInfoList.size() == 0) {
                            showLoading();
                            if (myHandler == null) {
                                myHandler = new MyHandler(this);
                            }
                            whitFetchAwssInfo(ssid, password, jumpType);
                            return;
                        }
                    }
                    mPresenter.onSsidPasswordReady(ssid, password, jumpType);
                }
            } else {
                // Same wait as above for every other discovery type.
                if (mModel != null && mModel.fetchingAwssInfoList) {
                    if (mModel.awssInfoList == null || mModel.awssInfoList.size() == 0) {
                        showLoading();
                        if (myHandler == null) {
                            myHandler = new MyHandler(this);
                        }
                        whitFetchAwssInfo(ssid, password, jumpType);
                        return;
                    }
                }
                mPresenter.onSsidPasswordReady(ssid, password, jumpType);
            }

        }
    }

    private void whitFetchAwssInfo(final String ssid, final String password, final String jumpType) {
        // Runs on a background task. After sleeping 500 ms it posts message 1 if the fetch has
        // finished, or message 2 to check again. Example: a fetch taking 1.2 s gives message 2 at
        // about 0.5 s and 1.0 s and message 1 at about 1.5 s. No message is sent once onStop has
        // cleared myHandler.
        ThreadTools.submitTask(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(500);
                Bundle bundle = new Bundle();
                bundle.putString("ssid", ssid);
                bundle.putString("password", password);
                bundle.putString("jumpType", jumpType);

                Message msg = new Message();
                msg.setData(bundle);

                if (mModel != null && !mModel.fetchingAwssInfoList) {
                    if (myHandler != null) {
                        msg.what = 1;
                        myHandler.sendMessage(msg);
                    }
                } else {
                    if (myHandler != null) {
                        msg.what = 2;
                        myHandler.sendMessage(msg);
                    }

                }
            }
        }, false);
    }

    public static class MyHandler extends Handler {
        /**
         * Static, and it holds the activity only through a WeakReference, so queued messages do
         * not keep a strong reference to it.
         */
        public WeakReference<ProvisionActivity> act;

        public MyHandler(ProvisionActivity activity) {
            act = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message 1 dismisses loading and calls onSsidPasswordReady again with the same
            // credentials. Message 2 schedules another check. A cleared activity reference drops
            // the message.
            switch (msg.what) {
                case 1:
                    String ssid = msg.getData().getString("ssid");
                    String password = msg.getData().getString("password");
                    String jumpType = msg.getData().getString("jumpType");
                    if (act != null && act.get() != null) {
                        act.get().dismissLoading();
                        act.get().onSsidPasswordReady(ssid, password, jumpType);
                    }
                    break;
                case 2:
                    ssid = msg.getData().getString("ssid");
                    password = msg.getData().getString("password");
                    jumpType = msg.getData().getString("jumpType");
                    if (act != null && act.get() != null) {
                        act.get().whitFetchAwssInfo(ssid, password, jumpType);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void finishSuccess() {
        // Posts the bare success string on EventBus before closing. super.finish() is called
        // directly.
        EventBus.getDefault().post(PROVISON_RESULT_SUCCESS);
        ALog.d(TAG, PREFIX_CALLED_RESULT + " result:" + PROVISON_RESULT_SUCCESS);
        super.finish();
    }

    public void finishFailed() {
        // Posts the failure string on EventBus before closing.
        EventBus.getDefault().post(PROVISON_RESULT_FAILED);
        ALog.w(TAG, PREFIX_CALLED_RESULT + " result:" + PROVISON_RESULT_FAILED);
        super.finish();

    }

    @Override
    public void finish() {
        super.finish();
    }

    // 消息处理
    public void onDistributionResult(String result) {
        // Ignored in other-network mode. Otherwise a success or failure string, compared ignoring
        // case, closes the activity through finish(), so neither result event is posted. Any other
        // value does nothing.
        if (!isOtherNetWork) {
            ALog.d(TAG, "onDistributionResult ->" + result);
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase(PROVISON_RESULT_SUCCESS)) {
                // 成功
                finish();
            }
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase(PROVISON_RESULT_FAILED)) {
                // 失败
                finish();
            }
        }
    }

    private boolean batchDoingBack() {

        FragmentManager manager = this.getSupportFragmentManager();
        int count = manager.getBackStackEntryCount();
        if (count > 0) {
            final FragmentManager fm = manager;
            FragmentManager.BackStackEntry lastEntry = manager.getBackStackEntryAt(count - 1);
            if (BatchNetWorkAddDeviceFragment.class.getSimpleName().equals(lastEntry.getName())) {
                String messageStr = this.getResources().getString(R.string.whether_confirm);

                LinkAlertDialog dialog = new LinkAlertDialog.Builder(this)
                        .setMessage(messageStr)
                        .setPositiveButton(this.getResources().getString(R.string.scene_create_scene_back_back), new LinkAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(LinkAlertDialog linkAlertDialog) {
                                linkAlertDialog.dismiss();
                                if (fm.getFragments() != null && fm.getFragments().size() > 0) {
                                    Fragment fragment = fm.getFragments().get(fm.getFragments().size() - 1);
                                    if (fragment instanceof BatchNetWorkAddDeviceFragment) {
                                        BatchNetWorkAddDeviceFragment curFragment = (BatchNetWorkAddDeviceFragment) fragment;
                                        if (curFragment.isAdded()) {
                                            curFragment.onBack();
                                        }
                                    }
                                }
                            }
                        })
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .setNegativeButton(this.getResources().getString(R.string.component_cancel), new LinkAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(LinkAlertDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                dialog.getMessageView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                dialog.getMessageView().getPaint().setFakeBoldText(true);
                dialog.show();
                return true;
            }
        }
        return false;
    }

    // 消息处理
    public void onBackPressed() {
        // Back handling order: notify the presenter, then tryStopProvision, then the handlers
        // below in sequence. The first handler that returns true consumes the press, and only if
        // none does is the default back run.
        ALog.d(TAG, "onBackPressed");

        if (mPresenter != null) {
            mPresenter.onBackPressed();
        }

        tryStopProvision();

        if (finishIfNeed()) {
            return;
        }

        if (canBackFromZeroConfig()) {
            return;
        }

        if (batchDoingBack()) {
            return;
        }

        if (backKeepDeviceApFragment()) {
            return;
        }

        super.onBackPressed();
    }

    public boolean canBackFromZeroConfig() {
        // Shows a warning once when the top entry is ProgressFragment and the presenter is
        // ZeroConfigPresenter. Example: the first back shows the dialog and sets the count to 1.
        // The second back returns false, so the later handlers run.
        FragmentManager manager = this.getSupportFragmentManager();
        int count = manager.getBackStackEntryCount();
        if (count > 0) {
            FragmentManager.BackStackEntry lastEntry = manager.getBackStackEntryAt(count - 1);

            if (mZeroDialogShowCount >= 1 || !ProgressFragment.class.getSimpleName().equals(lastEntry.getName())
                    || !(mPresenter instanceof WifiPresenter.ZeroConfigPresenter)) {

            } else {
                String messageStr = this.getResources().getString(R.string.component_distribution_desc);
                LinkAlertDialog alertDialog = new LinkAlertDialog.Builder(this)
                        .setMessage(messageStr)
                        .setPositiveButton(getResources().getString(R.string.ilop_page_scan_confirm), new LinkAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(LinkAlertDialog linkAlertDialog) {
                                linkAlertDialog.dismiss();
                            }
                        })
                        .create();
                alertDialog.show();
                mZeroDialogShowCount++;
                return true;
            }
        }
        return false;
    }

    public boolean finishIfNeed() {

        FragmentManager manager = this.getSupportFragmentManager();
        int count = manager.getBackStackEntryCount();

        if (count > 0) {
            FragmentManager.BackStackEntry lastEntry = manager.getBackStackEntryAt(count - 1);
            if (DiagnosticResultFragment.class.getSimpleName().equals(lastEntry.getName())
                    || AddFailFragment.class.getSimpleName().equals(lastEntry.getName())
                    || NoAwssFragment.class.getSimpleName().equalsIgnoreCase(lastEntry.getName())) {
                finishFailed();
                return true;
            } else if (BatchAddDeviceCompleteFragment.class.getSimpleName().equalsIgnoreCase(lastEntry.getName())
                    || BatchAddDeviceFailureFragment.class.getSimpleName().equals(lastEntry.getName())) {
                batchAddDeviceComp();
                return true;
            } else if (count == 1 && (manager.findFragmentByTag(InputSsidPasswordFragment.class.getSimpleName()) == null) && isOtherNetWork) {
                ALog.d(TAG, "no InputSsidPasswordFragment and count = 1");
                this.finish();
                return true;
            } else if (count == 1 && (mPresenter instanceof DirectProvisionPrensenter)) {
                ALog.d(TAG, "mesh ProgressFragment back");
                this.finish();
                return true;
            }
        }

        return false;
    }

    private void addOrMoveAwss2First(List<AwssInfo> awssInfoList) {
        // Moves the strategy implied by the discovery type to the front. A type of -1, or a type
        // with no mapping, leaves the list unchanged. Zero config also requires a zero-config
        // source. Example: [smart config, device ap] with a soft-AP type becomes [device ap, smart
        // config]. [smart config] with a BLE type becomes [ble config, smart config], where the
        // new entry has only its strategy set.
        if (mModel.type == -1) {
            return;
        }

        AwssInfo info = new AwssInfo();
        info.strategy = "";
        if (mModel.type == DiscoveryType.BLE_ENROLLEE_DEVICE.getType()) {
            info.strategy = STRATEGE_BT_CONFIG;
        } else if (mModel.type == DiscoveryType.SOFT_AP_DEVICE.getType()) {
            info.strategy = STRATEGE_DEVICE_AP;
        } else if (mModel.type == DiscoveryType.CLOUD_ENROLLEE_DEVICE.getType() && ADD_DEVICE_FROM_ZERO.equalsIgnoreCase(mModel.addDeviceFrom)) {
            info.strategy = STRATEGE_ZERO_CONFIG;
        } else if (mModel.type == DiscoveryType.BEACON_DEVICE.getType()) {
            info.strategy = STRATEGE_SMART_CONFIG;
        } else if (mModel.type == DiscoveryType.APP_FOUND_COMBO_MESH_DEVICE.getType()) {
            info.strategy = STRATEGE_COMBO_MESH_CONFIG;
        }

        if (TextUtils.isEmpty(info.strategy)) {
            return;
        }

        AwssInfo target = null;
        for (AwssInfo tmp : awssInfoList) {
            if (tmp.strategy.equalsIgnoreCase(info.strategy)) {
                target = tmp;
                break;
            }
        }

        if (target != null) {
            awssInfoList.remove(target);
            awssInfoList.add(0, target);
        } else {
            awssInfoList.add(0, info);
        }
    }

    private void batchAddDeviceComp() {
        // Posts success only in other-network mode. The refresh event is sticky, so a subscriber
        // that registers later still receives it. The method then opens the home page and closes
        // this activity.
        ILog.d(TAG, "batchAddDeviceComp");
        if (isOtherNetWork) {
            EventBus.getDefault().post(PROVISON_RESULT_SUCCESS);
        }
        final RefreshMyDeviceEvent event = new RefreshMyDeviceEvent();
        EventBus.getDefault().postSticky(event);
        Router.getInstance().toUrl(this, "page/home");
        this.finish();
    }

    // 消息处理
    public void onGuideHotSpotOk() {
        ALog.d(TAG, "onGuideHotSpotOk");
        // Forwarded only when a presenter exists.
        if (mPresenter != null) {
            mPresenter.onGuideHotSpotOk();
        }
    }


    public void dismissLoading() {
        LoadingCompact.dismissLoading(this, true);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key also triggers tryStopProvision here before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tryStopProvision();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The dialog cannot be dismissed without a choice. Confirming adds the batch add page,
     * carrying the main device iotId under "MAINDEVICEIOT", only when the presenter is a
     * WifiPresenter. Cancelling calls bindDeviceEnd on any presenter.
     */
    public void showFondDeviceDialog(final String mainDeviceIotId) {
        // 弹出提示框
        LinkAlertDialog dialog = new LinkAlertDialog.Builder(this)
                .setMessage(getString(R.string.indicates_whether_multiple))
                .setTitle("")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(AApplication.getInstance().getResources().getString(R.string.ilop_page_scan_confirm), ContextCompat.getColor(this, R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkAlertDialog linkAlertDialog) {
                        linkAlertDialog.dismiss();
                        if (mPresenter instanceof WifiPresenter) {
                            BatchNetWorkAddDeviceFragment batchNetWorkAddDeviceFragment = new BatchNetWorkAddDeviceFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("MAINDEVICEIOT", mainDeviceIotId);
                            batchNetWorkAddDeviceFragment.setArguments(bundle);
                            ProvisionActivity.this.addFragment(batchNetWorkAddDeviceFragment);
                        }
                    }
                })
                .setNegativeButton(AApplication.getInstance().getResources().getString(R.string.component_cancel), ContextCompat.getColor(this, R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkAlertDialog linkAlertDialog) {
                        linkAlertDialog.dismiss();
                        if (mPresenter != null) {
                            mPresenter.bindDeviceEnd();
                        }
                    }
                })
                .create();
        dialog.getMessageView().getPaint().setFakeBoldText(true);
        dialog.getMessageView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        dialog.show();
    }


    public int FragContainerId() {
        return mFragContainerId;
    }

    public void showLoading() {
        LoadingCompact.showLoading(this, AApplication.getInstance().getResources().getColor(R.color.color_custom_action));
    }

    private void loadRNCache(String jsFileName) {
        LoadRNCacheUtils.loadRNCache(jsFileName);
    }

    public void addFragment(Fragment fragment, boolean addToStack) {
        // Replaces the container's fragment, using its simple class name both as the tag and as
        // the back-stack entry name. Every name-based back check depends on that.
        // commitAllowingStateLoss lets the commit run after state is saved. Exceptions and errors
        // are only printed, so a failed commit leaves the screen unchanged.
        ALog.d(TAG, "addFragment fragment:" + fragment);

        // A new progress page re-arms the zero-config back warning.
        if (fragment instanceof ProgressFragment) {
            mZeroDialogShowCount = 0;
        }

        //region 设置状态栏颜色
        if (fragment instanceof GuideFragment || fragment instanceof InputSsidPasswordFragment || fragment instanceof ProgressFragment) {
            StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_white));
            StatusBarUtil.setStatusBarDarkTheme(this, true);
        } else {
            StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_custom_device_add_background));
            StatusBarUtil.setStatusBarDarkTheme(this, true);
        }
        //endregion
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(mFragContainerId, fragment, fragment.getClass().getSimpleName());
            if (addToStack) {
                transaction.addToBackStack(fragment.getClass().getSimpleName());
            }
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

    }

    public void addFragment(Fragment fragment) {
        // Puts the fragment on the back stack, so a back press can return to the previous page.
        addFragment(fragment, true);
    }

    public void addFailFragment(String errCode, String errMessage) {
        addFailFragment(errCode, errMessage, null);

    }

    public void addFailFragment(String errCode, String errMessage, String reportedWifiList) {
        // The retry-next button appears only for Wi-Fi when the model has more strategies and the
        // presenter is not zero config. For combo mesh the message always comes from the code
        // mapping with false as its second argument. Otherwise a mapped message replaces
        // errMessage only when it is non-empty.
        boolean showRetryNextButton = false;
        if (NET_TYPE_WIFI.equalsIgnoreCase(mModel.netType) && mModel.hasMoreAwss2Try()
                && !(mPresenter instanceof WifiPresenter.ZeroConfigPresenter)) {
            showRetryNextButton = true;
        }
        if (mModel.getCurrentAwssInfo() != null && COMBO_MESH_PROTOCOL.equals(mModel.getCurrentAwssInfo().strategy)) {
            errMessage = ErrorCodeUtils.errorCodeToMessage(errCode, false);
        } else {
            String errMessageFromCode = ErrorCodeUtils.errorCodeToMessage(errCode);
            if (!TextUtils.isEmpty(errMessageFromCode)) {
                errMessage = errMessageFromCode;
            }
            ALog.d(TAG, "codeToMessage->" + errMessageFromCode);
        }

        this.addFragment(AddFailFragment.newInstance(mSupperDiagnostic, errCode, errMessage, showRetryNextButton, reportedWifiList));
        // Cleared after use, so the diagnostic option applies to this failure page only.
        mSupperDiagnostic = false;
        ProvisionBehavior.getInstance().onFailed();
        this.SHOULD_DISPLAY_FEEDBACK_POPUP = true;
    }

    public void addDiagnosticResultFragment(DiagnoseResult DiagnoseResult, String finalErrCode, String errMessage, boolean showRetryNextButton, String resultTitle, String resultInfo) {
        ILog.d(TAG, "errorCodeMsgFrom code:" + DiagnoseResult);
        // Pushed onto the back stack. finishIfNeed closes the activity as failed when back is
        // pressed on this page.
        this.addFragment(DiagnosticResultFragment.newInstance(DiagnoseResult, finalErrCode, errMessage, showRetryNextButton, resultTitle, resultInfo));
    }
}

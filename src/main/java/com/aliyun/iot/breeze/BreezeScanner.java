/*
 * Runs Bluetooth LE scans and passes on only advertisements that parse into a valid
 * BreezeScanRecord, delivering each through Breeze.runOnUiHandler to the caller's LeScanCallBack.
 * The constructor picks one platform backend, Scanner21 on the newer BluetoothLeScanner API or
 * Scanner18 on the legacy adapter call, and wraps it in a SingleScanner. Requests enter through
 * startLeScan and stopLeScan, which route under mLock either to that SingleScanner, which shares
 * one delegate scan among many callbacks, or straight to the backend, depending on
 * Config.SINGLE_SCANNER. Each backend wraps a callback in a ScanWrapper that drops repeat
 * sightings of a MAC address and hands the first one to the static invoke, which parses the raw
 * bytes through fromScanRecord before anything reaches the callback.
 */
package com.aliyun.iot.breeze;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.RequiresApi;

import com.aliyun.iot.ble.util.BtUuid;
import com.aliyun.iot.ble.util.Log;
import com.aliyun.iot.ble.util.Util;
import com.aliyun.iot.breeze.api.Config;
import com.aliyun.iot.breeze.api.IBreeze;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class BreezeScanner {
    public static final String TAG = BreezeScanner.class.getSimpleName();
    public final Handler mUiHandler;
    /**
     * Serialises doStartLeScan and the queued stop, so a start and a stop never reach the backend
     * or the SingleScanner at the same time.
     */
    public final Object mLock = new Object();

    public SingleScanner mSingle;

    public BreezeScanner() {

        // The older adapter API is forced by the Config flag or for two device models matched
        // case-insensitively; on those devices Scanner18 is used even on API 21 and above.
        boolean useOlderScanner = Config.USE_LOW_SCANN_API || Build.MODEL.equalsIgnoreCase("MI 4LTE") || Build.MODEL.equalsIgnoreCase("vivo X21i A");

        if(useOlderScanner) {
            Log.w(TAG, "force use older(18) scanner model:" + Build.MODEL +" USE_LOW_SCANN_API:"+Config.USE_LOW_SCANN_API);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !useOlderScanner) {
            mScannerImpl = new Scanner21();
        } else {
            mScannerImpl = new Scanner18();
        }
        mUiHandler = new Handler(Looper.getMainLooper());

        // Built around the same backend instance, so when Config.SINGLE_SCANNER is on, the backend
        // receives the SingleScanner itself as its only callback.
        mSingle = new SingleScanner(mScannerImpl);
    }

    /**
     * Turns raw advertisement bytes into a BreezeScanRecord, or null. The payload is first taken
     * from manufacturer-specific data under id 424, and the service data under BtUuid.SERVICE_ALI
     * is tried only when that parse yields null. Both are read only when the parsed record has a
     * non-null manufacturer data map, so bytes that carry service data but no such map give null.
     */
    public static BreezeScanRecord fromScanRecord(byte[] scanRecord) {
        if (null == scanRecord) {
            if(Config.DEBUG_SCAN){
                Log.w(TAG, "scanRecord is empty");
            }
            return null;
        }
        ScanRecord scanRecord1st = ScanRecord.parseFromBytes(scanRecord);
        if (scanRecord1st != null && scanRecord1st.getManufacturerSpecificData() != null) {
            BreezeScanRecord brzScanRsc;
            // May be null when the record has no entry for that id; it is handed to parse
            // unchanged.
            byte[] msd = scanRecord1st.getManufacturerSpecificData(424);
            if (Config.DEBUG_SCAN_VERBOSE && msd != null && msd.length > 0) {
                Log.d(TAG, "taobao msd:" + Util.toHexString(msd));
            }
            brzScanRsc = BreezeScanRecord.parse(msd);
            if(brzScanRsc == null){
                byte[] serviceData = scanRecord1st.getServiceData(new android.os.ParcelUuid(BtUuid.SERVICE_ALI));
                if(serviceData != null && serviceData.length > 0){
                    if(Config.DEBUG_SCAN){
                        Log.d(TAG, "ali serviceData:" + Util.toHexString(serviceData));
                    }
                    brzScanRsc = BreezeScanRecord.parse(serviceData);
                }
            }

            return brzScanRsc;
        } else {
            if (Config.DEBUG_SCAN_VERBOSE) {
                Log.w(TAG, "null scan record.");
            }
            return null;
        }
    }

    /**
     * Process-wide counters for invoke: sCount grows on every advertisement handed over, and
     * sLastLogTime limits the debug count log to one line per second.
     */
    public static int   sCount       = 0;
    public static long  sLastLogTime = 0;

    /**
     * Shared by the wrappers of both backends for each first sighting of an address. A null
     * callback is counted and then dropped. Only a record whose dataValid() is true reaches the
     * callback, which gets the original descriptor, RSSI and raw bytes rather than the parsed
     * record.
     */
    public static void invoke(final IBreeze.LeScanCallBack callback, final BreezeDeviceDescriptor ddd){
        sCount ++;
        long now = System.currentTimeMillis();
        if(Config.DEBUG_SCAN) {
            // Example: last log at 5 000 ms; a call at 5 600 is not logged, a call at 6 001 logs
            // and moves sLastLogTime to 6 001.
            if(now - sLastLogTime > 1000){
                sLastLogTime = now;
                Log.d(TAG, "onLeScan:" + sCount);
            }
        }

        if(callback == null) {
            return;
        }

        final int            rssi        = ddd.getRssi();
        final byte[]         scanRecord = ddd.getScanRecord();

        if(Config.DEBUG_SCAN) {
            Log.v(TAG, "onLeScan. address    :" + ddd.getBluetoothDevice().getAddress() + " name:" + (ddd == null ? "" : ddd.getBluetoothDevice().getName()) + " rssi:" + rssi);
        }

        if (Config.DEBUG_SCAN_VERBOSE) {
            Log.v(TAG, "onLeScan. scanRecord:" + Util.toHexString(scanRecord));
        }
        BreezeScanRecord breezeScanRecord = fromScanRecord(scanRecord);
        // Advertisements that do not parse stop here; since the wrapper has already recorded their
        // address, they are not looked at again until onNewScanner empties its set.
        if(breezeScanRecord == null){
            String mac = ddd.getBluetoothDevice().getAddress();
            if (Config.DEBUG_SCAN_VERBOSE) {
                Log.d(TAG, "empty breeze scan record, ignore. mac:" + mac);
            }
            return;
        }
        String mac = ddd.getBreezeScanRecord().getMacWithColon();
        if (breezeScanRecord.dataValid()) {
            if (Config.DEBUG_SCAN_VERBOSE) {
                breezeScanRecord.toString();
            }
            // Delivery is posted rather than called directly, so the callback runs after invoke
            // returns, on whatever thread Breeze.runOnUiHandler targets.
            Breeze.runOnUiHandler(new Runnable(){
                @Override
                public void run() {
                    callback.onLeScan(ddd, rssi, scanRecord);
                }
            });
        } else {
            if (Config.DEBUG_SCAN_VERBOSE) {
                Log.d(TAG, "device is not a @breeze ble device. mac:" + mac);
            }
        }
    }

    /**
     * Runs with mLock held so routing and the change to the registration list happen as one step.
     * The flag is read on each call, so a start and its matching stop must see the same value to
     * reach the same path.
     */
    public boolean doStartLeScan(final IBreeze.LeScanCallBack callback) {
        synchronized (mLock) {
            if(Config.SINGLE_SCANNER) {
                return mSingle.startLeScan(callback);
            } else {
                return mScannerImpl.startLeScan(callback);
            }
        }
    }

    /**
     * Returns false without starting when there is no adapter or it is turned off; the adapter is
     * reached through the Context held by Breeze.getInstance(null).
     */
    public boolean startLeScan(final IBreeze.LeScanCallBack callback) {
        BluetoothManager bluetoothManager = (BluetoothManager) Breeze.getInstance(null).getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        if (adapter == null || adapter.isEnabled() == false) {
            Log.e(TAG, "bluetooth is NOT enabled.");
            return false;
        }
        // On the one model matched here the start is queued on Breeze's work handler and true is
        // returned at once, so the caller does not learn whether the backend or SingleScanner
        // refused it.
        boolean isM6Note = "M6 Note".equalsIgnoreCase(Build.MODEL);
        if(isM6Note) {
            Breeze.runOnWorkHandler(new Runnable() {
                @Override
                public void run() {
                    doStartLeScan(callback);
                }
            });
            return true;
        }else {
            return doStartLeScan(callback);
        }
    }

    /**
     * The stop is always queued on the work handler and never runs inside this call; it takes
     * mLock only when it runs.
     */
    public void stopLeScan(final IBreeze.LeScanCallBack callback) {

        Breeze.runOnWorkHandler(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock) {
                    if (Config.SINGLE_SCANNER) {
                        mSingle.stopLeScan(callback);
                    } else {
                        mScannerImpl.stopLeScan(callback);
                    }
                }
            }
        });
    }

    /**
     * Common contract of both backends: each keeps one registration per callback object, and
     * onNewScanner empties every wrapper's seen-address set so devices already found are reported
     * again.
     */
    public abstract static class BaseScanner {
        /**
         * Taken once when the backend is built; BluetoothAdapter.getDefaultAdapter() returns null
         * on a device without Bluetooth.
         */
        public BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();

        public abstract boolean startLeScan(IBreeze.LeScanCallBack callback);

        public abstract void stopLeScan(IBreeze.LeScanCallBack callback);

        public abstract void onNewScanner();
    }

    /**
     * Backend on BluetoothLeScanner; each callback gets its own ScanWrapper and its own platform
     * scan, so two callbacks run two scans at the same time.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static class Scanner21 extends BaseScanner {
        public static final String TAG = BreezeScanner.TAG + ".Scanner21";
        /**
         * Platform starts minus stops across all instances, used only in verbose logs.
         */
        public static int sCOUNT = 0;
        /**
         * Read during field initialisation; it can be null while Bluetooth is off, so startLeScan
         * fetches it again when it is still null.
         */
        public BluetoothLeScanner           mScanner = mAdapter.getBluetoothLeScanner();
        /**
         * Copy-on-write so onNewScanner and the lookup loops can iterate while another thread adds
         * or removes wrappers.
         */
        public List<ScanWrapper> mScanners = new CopyOnWriteArrayList<ScanWrapper>();

        public Scanner21() {
        }

        public Runnable mAutoStopScanAction;


        @Override
        public void onNewScanner() {
            for(ScanWrapper scanWrapper : mScanners){
                if(scanWrapper != null) {
                    scanWrapper.onNewScanner();
                }
            }
        }

        @Override
        public boolean startLeScan(IBreeze.LeScanCallBack callback) {
            // Callbacks are matched by identity, not equals; a second start with the same object
            // is refused with false and the running scan is left as it is.
            boolean exist = false;
            for (ScanWrapper wrapper : mScanners) {
                if (wrapper.callback == callback) {
                    exist = true;
                }
            }
            if (exist) {
                Log.w(TAG, "a scan has started.");
                return false;
            }
            ScanWrapper scanWrapper = new ScanWrapper(callback);
            // Registered before the platform call and removed again if that call throws, so a
            // failed start leaves no wrapper behind.
            mScanners.add(scanWrapper);
            // On the one model matched here the no-filter startScan overload is used; every other
            // model passes an empty filter list with low-latency settings.
            boolean isFilterModel = "KIW-TL00H".equalsIgnoreCase(Build.MODEL);
            try {
                boolean useFilter = !isFilterModel;
                if (mScanner == null) {
                    mScanner = mAdapter.getBluetoothLeScanner();
                }
                if (useFilter) {
                    List<ScanFilter> filters = new ArrayList<>();
                    ScanSettings setting = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                    if (mScanner != null) {
                        sCOUNT ++;
                        if (Config.DEBUG_SCAN_VERBOSE) {
                            Log.d(TAG, "startScan["+sCOUNT+"]: filters:" + filters + " settings:" + setting + " callback:" + scanWrapper);
                        }
                        // ScanThrottler is told of each platform start just before it happens, on
                        // both branches.
                        ScanThrottler.startScan();
                        mScanner.startScan(filters, setting, scanWrapper);
                    } else {
                        Log.w(TAG, "startScan: scanner is null.");
                    }
                } else {
                    if (mScanner != null) {
                        sCOUNT ++;
                        if (Config.DEBUG_SCAN_VERBOSE) {
                            Log.d(TAG, "startScan["+sCOUNT+"]: callback:" + scanWrapper);
                        }
                        ScanThrottler.startScan();
                        mScanner.startScan(scanWrapper);
                    } else {
                        Log.w(TAG, "startScan: scanner is null.");
                    }
                }
            }catch(Exception e){
                // Any exception or error from the platform start is logged and turned into false
                // instead of reaching the caller.
                Log.w(TAG, "startScan e: " + e.toString());
                mScanners.remove(scanWrapper);
                return false;
            }catch(Throwable t){
                Log.w(TAG, "startScan Throwable t: " + t.toString());
                mScanners.remove(scanWrapper);
                return false;
            }
            return true;
        }

        @Override
        public void stopLeScan(IBreeze.LeScanCallBack callback) {
            ScanWrapper target = null;
            // Only the first wrapper for the callback is taken; a callback that was never
            // registered is ignored without a log.
            for (ScanWrapper wrapper : mScanners) {
                if (wrapper.callback == callback) {
                    target = wrapper;
                    break;
                }
            }
            if (target != null) {
                // The wrapper leaves the list before the platform stop, so it is gone even when
                // stopScan throws; exceptions and errors there are printed and swallowed.
                mScanners.remove(target);
                if (mScanner != null) {
                    try {
                        sCOUNT--;
                        if (Config.DEBUG_SCAN_VERBOSE) {
                            Log.d(TAG, "stopScan: callback:" + target);
                        }
                        mScanner.stopScan(target);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.w(TAG, "stopScan: scanner is null.");
                }
            }
        }

        /**
         * Platform ScanCallback bound to one LeScanCallBack. mDeviceList holds the MAC addresses
         * already passed on, so each address reaches invoke once until onNewScanner clears the
         * set.
         */
        public class ScanWrapper extends ScanCallback {
            public IBreeze.LeScanCallBack callback;
            public Set<String>                    mDeviceList;

            public ScanWrapper(IBreeze.LeScanCallBack cb) {
                callback = cb;
                mDeviceList = new CopyOnWriteArraySet<>();
            }

            public void onNewScanner() {
                mDeviceList.clear();
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                // Failures are only logged and the wrapper stays registered, so a later start for
                // the same callback is refused until stopLeScan removes it.
                Log.w(TAG, "onScanFailed. errorCode:" + Util.toScanFailedReason(errorCode) + " bluetoothAdapter:" + BluetoothAdapter.getDefaultAdapter());
            }

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                if (result == null)
                    return;

                String mac = result.getDevice().getAddress();
                // Example: a device advertising ten times a second is handed on at its first
                // result only; later results for that address end here, whatever their RSSI or
                // payload.
                if (mDeviceList.contains(mac)) {
                    return;
                }

                // The address is recorded before parsing, so a device whose record invoke rejects
                // is skipped from then on as well.
                mDeviceList.add(mac);
                android.bluetooth.le.ScanRecord scanRecord = result.getScanRecord();
                // A result without a ScanRecord gives null bytes, which fromScanRecord turns into
                // null and invoke then ignores.
                byte[] sc = scanRecord != null ? scanRecord.getBytes() : null;
                invoke(callback, new BreezeDeviceDescriptor(result.getDevice(), result.getRssi(), sc));
            }
        }
    }

    /**
     * Same contract on the legacy BluetoothAdapter.startLeScan. Unlike Scanner21, it returns the
     * platform result.
     */
    public static class Scanner18 extends BaseScanner {
        public static final String TAG = BreezeScanner.TAG + ".Scanner18";
        /**
         * Platform starts minus stops across all instances, used only in verbose logs.
         */
        public static int sCOUNT = 0;
        public List<ScanWrapper> mScanners = new CopyOnWriteArrayList<ScanWrapper>();

        public Scanner18() {
        }

        @Override
        public void onNewScanner() {
            for(ScanWrapper scanWrapper : mScanners){
                if(scanWrapper != null) {
                    scanWrapper.onNewScanner();
                }
            }
        }

        @Override
        public boolean startLeScan(IBreeze.LeScanCallBack callback) {
            boolean exist = false;
            // Same identity match as Scanner21: a callback already registered is refused with
            // false.
            for (ScanWrapper wrapper : mScanners) {
                if (wrapper.callback == callback) {
                    exist = true;
                }
            }
            if (exist) {
                Log.w(TAG, "a scan has started.");
                return false;
            }
            ScanWrapper scanWrapper = new ScanWrapper(callback);
            // The wrapper is unregistered again if the platform start returns false.
            mScanners.add(scanWrapper);
            sCOUNT ++;
            if (Config.DEBUG_SCAN_VERBOSE) {
                Log.d(TAG, "startLeScan["+sCOUNT+"]: callback:" + scanWrapper);
            }
            ScanThrottler.startScan();
            boolean started = mAdapter.startLeScan(scanWrapper);
            if (!started) {
                mScanners.remove(scanWrapper);
            }
            return started;
        }

        @Override
        public void stopLeScan(IBreeze.LeScanCallBack callback) {
            ScanWrapper target = null;
            for (ScanWrapper wrapper : mScanners) {
                if (wrapper.callback == callback) {
                    target = wrapper;
                    break;
                }
            }
            if (target != null) {
                if (Config.DEBUG_SCAN_VERBOSE) {
                    Log.d(TAG, "stopLeScan: callback:" + target);
                }
                // Removed before the platform stop, whose exceptions and errors are printed and
                // swallowed.
                mScanners.remove(target);
                try {
                    sCOUNT --;
                    mAdapter.stopLeScan(target);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Legacy-callback counterpart of Scanner21's wrapper, with the same once-per-address
         * filtering until onNewScanner clears the set.
         */
        public class ScanWrapper implements BluetoothAdapter.LeScanCallback {
            public Set<String>                    mDeviceList;
            public IBreeze.LeScanCallBack callback;

            public ScanWrapper(IBreeze.LeScanCallBack cb) {
                callback = cb;
                mDeviceList = new CopyOnWriteArraySet<>();
            }

            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                if (mDeviceList.contains(device.getAddress())) {
                    return;
                }
                mDeviceList.add(device.getAddress());
                invoke(callback, new BreezeDeviceDescriptor(device,rssi,scanRecord));
            }

            public void onNewScanner() {
                mDeviceList.clear();
            }
        }
    }

    /**
     * Backend chosen in the constructor; called directly when Config.SINGLE_SCANNER is off and
     * used as the SingleScanner's delegate otherwise.
     */
    public BaseScanner mScannerImpl;

    /**
     * Lets many LeScanCallBack objects share one delegate scan by registering itself as the
     * delegate's callback and fanning results out to mCallbacks. The scan moves between
     * STATE_NONE, STATE_SCAN and STATE_WAIT_RESCAN: it runs for up to MAX_SCAN_DURATION, then
     * either pauses DELEY_BWTWEEN_2_SCAN and restarts while callbacks remain, or stops.
     */
    public static class SingleScanner implements IBreeze.LeScanCallBack{
        /**
         * Besides gating logs, this constant also guards the delegate start and stop and the
         * bodies of startLeScan and stopLeScan, so setting it false would stop this class from
         * scanning at all.
         */
        public static final boolean DEBUG_MEASURE = true;
        public static final String TAG = SingleScanner.class.getSimpleName() ;

        public static final int STATE_NONE      = 0;
        public static final int STATE_SCAN      = 1;
        public static final int STATE_WAIT_RESCAN = 2;

        /**
         * In milliseconds: a stop within 10 000 of the start that left STATE_NONE is ignored, a
         * scan runs at most 60 000, and a timed-out scan with callbacks left restarts after 1 000.
         */
        public static final int MIN_START_STOP_WINDOW = 10 * 1000;
        public static final int MAX_SCAN_DURATION = 60 * 1000;
        public static final int DELEY_BWTWEEN_2_SCAN = 1*1000;

        public int mState;
        /**
         * Set only when tryStart leaves STATE_NONE, not on the timed restarts, so after the first
         * 60 s cycle the 10 s stop window no longer holds back a stop.
         */
        public long mStartScanTimestamp;

        public final BaseScanner mDelegate;

        /**
         * Guarded by this in startLeScan, stopLeScan and onLeScan; the timeout and rescan actions
         * read its size on the main looper.
         */
        public List<IBreeze.LeScanCallBack> mCallbacks;
        public Handler mUiHandler;
        public Runnable mScanTimeoutAction;
        public Runnable mReScanAction;
        /**
         * Separate from the monitor on this, and held only inside doStopScan.
         */
        public Object mLock;
        public SingleScanner(BaseScanner delegate) {
            mDelegate = delegate;
            mCallbacks = new ArrayList<>();
            changeState(STATE_NONE);
            mLock = new Object();

            mUiHandler = new Handler(Looper.getMainLooper());
            // Fires MAX_SCAN_DURATION after each doStartScan. Example: with two callbacks
            // registered at t=0, it runs at t=60 000, sets STATE_WAIT_RESCAN, stops the delegate
            // and restarts at t=61 000; had both been removed, it would stop and return to
            // STATE_NONE.
            mScanTimeoutAction = new Runnable() {
                @Override
                public void run() {
                    if(DEBUG_MEASURE) {
                        Log.i(TAG, "scan  timeout");
                    }
                    if(mCallbacks.size() != 0){
                        if(DEBUG_MEASURE) {
                            Log.i(TAG, "has pending scans rescan after 1000ms");
                        }
                        changeState(STATE_WAIT_RESCAN);
                        // doStopScan must run before the rescan is posted because it removes any
                        // pending mReScanAction; in the other order the restart would be cancelled
                        // at once.
                        doStopScan();

                        //稍后重新扫描
                        mUiHandler.postDelayed(mReScanAction, DELEY_BWTWEEN_2_SCAN);
                    }else {
                        if(DEBUG_MEASURE) {
                            Log.i(TAG, "no pending scan");
                        }
                        changeState(STATE_NONE);
                        doStopScan();
                    }
                }
            };

            // Checks mCallbacks again because callbacks can be removed during the pause; with none
            // left it starts nothing.
            mReScanAction = new Runnable() {
                @Override
                public void run() {
                    if(DEBUG_MEASURE) {
                        Log.i(TAG, "wait rescan  timeout");
                    }
                    if(mCallbacks.size() != 0){
                        if(DEBUG_MEASURE) {
                            Log.i(TAG, "has pending scans");
                        }
                        changeState(STATE_SCAN);
                        doStartScan();
                    }else {
                        if(DEBUG_MEASURE) {
                            Log.i(TAG, "no pending scan");
                        }
                    }
                }
            };
        }

        /**
         * Called with this locked after the callback is added. From STATE_NONE it starts the
         * shared scan and stamps its start time; in any other state, including the pause between
         * scans, the scan is left alone and only the seen-address sets are emptied so the new
         * callback also hears devices already reported.
         */
        private void tryStart(){
            if(mState == STATE_NONE){
                changeState(STATE_SCAN);
                mStartScanTimestamp = System.currentTimeMillis();
                doStartScan();
            }else {
                //清空已发现设备列表，使设备重新上报
                mDelegate.onNewScanner();
            }
        }
        /**
         * Called with this locked after the callback is removed. Example: started at t=0 and
         * stopped at t=4 000, diff is 4 000 < 10 000, so nothing else happens and the delegate
         * keeps scanning until the timeout action finds mCallbacks empty. Past the window the
         * seen-address sets are emptied and, once no callbacks remain, the scan stops and the
         * state returns to STATE_NONE.
         */
        private void tryStop(){
            long now = System.currentTimeMillis();
            long diff = (now - mStartScanTimestamp);
            //10s之内的stop scan忽略
            if(diff < MIN_START_STOP_WINDOW){
                Log.w(TAG, "stopscan after "+diff+"ms of last startscan. ignore");
                return;
            }

            mDelegate.onNewScanner();

            if(mState == STATE_SCAN || mState == STATE_WAIT_RESCAN){
                if(mCallbacks.size() == 0) {
                    changeState(STATE_NONE);
                    doStopScan();
                }
            }
        }
        public void changeState(int state){
            Log.i(TAG, "changeState state:"+state);
            mState = state;
        }
        /**
         * Moves to STATE_SCAN, starts the delegate with this object as callback and posts one
         * timeout, which doStopScan removes again.
         */
        public void doStartScan(){
            changeState(STATE_SCAN);
            if(DEBUG_MEASURE) {
                Log.i(TAG, "mDelegate.startLeScan callback:" + this+" auto stop after "+MAX_SCAN_DURATION +"ms");
            }

            if (DEBUG_MEASURE) {
                long s = System.currentTimeMillis();
                mDelegate.startLeScan(this);
                long e = System.currentTimeMillis() - s;
                Log.d(TAG, "startLeScan elapse time:" + e);
            }

            //60s之后停止扫描
            mUiHandler.postDelayed(mScanTimeoutAction, MAX_SCAN_DURATION);
        }

        /**
         * Stops the delegate and cancels both pending actions, so no timeout or restart fires for
         * a scan that has ended.
         */
        public void doStopScan(){
            synchronized (mLock){
                if(DEBUG_MEASURE) {
                    Log.i(TAG, "mDelegate.stopLeScan callback:" + this);
                }

                if (DEBUG_MEASURE) {
                    long s = System.currentTimeMillis();
                    mDelegate.stopLeScan(this);
                    long e = System.currentTimeMillis() - s;
                    Log.d(TAG, "stopLeScan elapse time:" + e);
                }

                mUiHandler.removeCallbacks(mScanTimeoutAction);
                mUiHandler.removeCallbacks(mReScanAction);
            }
        }
        /**
         * Forwards each result the delegate passes on to every registered callback. The list is
         * copied under this and the callbacks run after the lock is released, so a callback may
         * call startLeScan or stopLeScan from inside onLeScan without disturbing the loop.
         */
        @Override
        public void onLeScan(final BreezeDeviceDescriptor ddd, final int rssi, final byte[] scanRecord) {
            if(DEBUG_MEASURE) {
                Log.i(TAG, "onLeScan mac:" + ddd.getBreezeScanRecord().getMacWithColon());
            }
            List<IBreeze.LeScanCallBack> callbacks = new ArrayList<>();

            synchronized (this) {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    callbacks.add(mCallbacks.get(i));
                }
            }
            for (IBreeze.LeScanCallBack callback:callbacks){
                callback.onLeScan(ddd, rssi, scanRecord);
            }
        }

        /**
         * Returns false for a callback already in mCallbacks (found with contains, so by equals)
         * and true once it has been added and tryStart has run.
         */
        public boolean startLeScan(final IBreeze.LeScanCallBack callback) {
            Log.i(TAG, "startLeScan callback:" + callback);

            if (DEBUG_MEASURE) {
                synchronized (this) {
                    if (mCallbacks.contains(callback)) {
                        Log.w(TAG, "scan has started");
                        return false;
                    }
                    mCallbacks.add(callback);
                    tryStart();
                }
            }

            return true;
        }
        /**
         * A callback that is not registered is only logged; removing one never stops the scan
         * directly, that choice is left to tryStop.
         */
        public void stopLeScan(final IBreeze.LeScanCallBack callback) {
            Log.i(TAG, "stopLeScan callback:" + callback);

            if (DEBUG_MEASURE) {
                synchronized (this) {
                    if (mCallbacks.contains(callback)) {
                        mCallbacks.remove(callback);
                        tryStop();
                    } else {
                        Log.w(TAG, "scan has stopped");
                    }
                }
            }
        }
    }
}

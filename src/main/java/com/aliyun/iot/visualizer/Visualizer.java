/*
 * Java front end to a native music-visualization library: it checks and normalizes arguments, then
 * forwards each call to the VisualizerJNI object it owns. The methods form a lifecycle: init with
 * a Config, start with a StartParam, repeated visualize calls that turn a block of PCM samples
 * into a Result, then stop and uninit. setOption and getOption carry lighting options keyed by the
 * OPTION_ tags. Each known tag pairs with one Param subclass, and setOption rejects a mismatched
 * pair before the native call. Version details are logged at construction, init, start, setOption
 * and every 200th visualize call.
 */
package com.aliyun.iot.visualizer;

import android.app.Application;
import android.os.Build;
import android.util.Log;

public class Visualizer {
    public static final String TAG = "visualizer";

    public static final boolean MEASURE = false;

    //设备灯效单色模式,参数为SingleColorParam
    public static int OPTION_SINGLE_COLOR = 1;
    //设备灯效多色模式,参数为MultipleColorParam
    public static int OPTION_MULTIPLE_COLOR = 2;
    //设备灯效节奏点闪开关,参数为ShinningSwitchParam
    public static int OPTION_SHINNING_SWITCH = 3;
    //设备灯效模式,参数为DeviceEffectParam
    public static int OPTION_DEVICE_EFFECT = 4;
    //静音阈值占比,参数为SilenceThresholdParam
    public static int OPTION_SILENCE_THRESHOLD_RATE = 5;

    /**
     * Upper bound for the frequency length: start clamps out-of-range values to it, and StartParam
     * uses it as its default.
     */
    public static final int MAX_FFT_LENGTH = 360;

    /**
     * Shared instance that getInstance creates lazily; the constructor is public, so separate
     * instances can also exist.
     */
    public static Visualizer sInstnce;

    /**
     * Native bridge owned by this object; the lifecycle and option methods each forward to it.
     */
    public final VisualizerJNI mJni;
    public long mTime;
    /**
     * Per-instance count of visualize calls, used by limitLogVersion to throttle version logging.
     */
    public long sCount = 0;

    /**
     * Creating the JNI object runs its static initializer, which loads the native library, before
     * the version line is logged. The application argument is not used here.
     */
    public Visualizer(Application application) {
        mJni = new VisualizerJNI();

        new Version().logcat();

        // SUPPORTED_ABIS exists from API 21, so older devices skip the ABI log. The loop builds a
        // space-separated list such as "arm64-v8a armeabi-v7a ".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String abi = "";
            for (int i = 0; i < Build.SUPPORTED_ABIS.length; i++) {
                abi += Build.SUPPORTED_ABIS[i] + " ";
            }
            Log.d(TAG, "abi:" + abi);
        }
    }

    /**
     * Returns the cached instance and creates it only on the first call; later calls ignore their
     * application argument.
     */
    public static Visualizer getInstance(Application application) {
        if (sInstnce == null) {
            sInstnce = new Visualizer(application);
        }
        return sInstnce;
    }

    /**
     * Logs on every 200th call: counts 200, 400 and so on produce a line, while calls 1 to 199 log
     * nothing.
     */
    private void limitLogVersion() {
        sCount++;
        if (sCount % 200 == 0) {
            new Version().logcat();
        }
    }

    /**
     * Logs the array length, then at most size samples, stopping at the array end if size is
     * larger; a size of zero or less logs only the length.
     */
    public void dumpPcmData(short[] pcmData, int size) {
        Log.d(TAG, "pcm len:" + pcmData.length);
        for (int i = 0; i < size && i < pcmData.length; i++) {
            Log.d(TAG, "pcmData[" + i + "]:" + pcmData[i]);
        }
    }

    /*===============================================*/
    //get/set option start

    public void getOption(int tag, Object param) {
        // Nothing is returned, so any option value can only come back through param.
        mJni.nativeGetOption(tag, param);
    }

    /*===============================================*/

    /*===============================================*/
    //init/uninit start

    //设置一些配置项,比如pcm大小,pcm采样率等
    public void init(Config config) {
        // Config carries the PCM block size and sample rate handed to the native side.
        mJni.nativeInit(config);

        new Version().logcat();
    }

    public void uninit() {
        mJni.nativeUninit();
    }
    //init/uninit end
    /*===============================================*/

    /*===============================================*/
    //visualize start

    //开始音乐可视化
    public void start(StartParam param) {
        // A null param is replaced by a default StartParam, whose length is MAX_FFT_LENGTH.
        if (param == null) {
            param = new StartParam();
        }
        // Clamps out-of-range lengths: -5 and 400 both become 360, while 0 and 360 pass unchanged.
        // The caller's object is modified in place.
        if (param.frequenceLength < 0 || param.frequenceLength > MAX_FFT_LENGTH) {
            param.frequenceLength = MAX_FFT_LENGTH;
        }

        mJni.nativeStart(param);

        new Version().logcat();
    }

    //根据pcm数据和可视化的语义将pcm数据和语义转换成Result.给定pcm数据
    public void visualize(short[] pcmData, Result result) {
        // The log counter is advanced before the native call, so a call that throws is still
        // counted.
        limitLogVersion();

        // The method returns nothing, so result is the object the native side writes its output
        // into.
        mJni.nativeVisualize(pcmData, result);
    }

    //停止音乐可视化
    public void stop() {
        mJni.nativeStop();
    }
    //visualize end
    /*===============================================*/

    //设定option。不同的模式参数不同, 参考每个模式定义处的说明
    public void setOption(int tag, Param param) {
        // Null is refused before any tag check.
        if (param == null) {
            throw new IllegalArgumentException("param is null");
        }
        //参数和设置项对应校验
        if ((tag == OPTION_SINGLE_COLOR && !(param instanceof SingleColorParam))
                || (tag == OPTION_MULTIPLE_COLOR && !(param instanceof MultipleColorParam))
                || (tag == OPTION_SHINNING_SWITCH && !(param instanceof ShinningSwitchParam))
                || (tag == OPTION_DEVICE_EFFECT && !(param instanceof DeviceEffectParam))
                || (tag == OPTION_SILENCE_THRESHOLD_RATE && !(param instanceof SilenceThresholdParam))) {

            // Reached when a known tag gets the wrong Param subclass, e.g. OPTION_SINGLE_COLOR
            // with a ShinningSwitchParam. Tags outside 1 to 5 pass this check with any Param.
            throw new IllegalArgumentException("param and type mismatch");
        }
        if (param instanceof SingleColorParam) {
            SingleColorParam singleColorParam = (SingleColorParam) param;
        } else if (param instanceof MultipleColorParam) {
            MultipleColorParam multipleColorParam = (MultipleColorParam) param;
            // colors must be set, either directly or through add; an empty array is not rejected
            // here.
            if (multipleColorParam.colors == null) {
                throw new IllegalArgumentException("colors is null");
            }
        }

        new Version().logcat();

        // The tag and param reach native code only after validation and the version log.
        mJni.nativeSetOption(tag, param);
    }

    /**
     * Setup values for init; both fields stay 0 unless assigned.
     */
    public static class Config {
        public int pcmSize;
        public int sampleRateInHZ;
    }

    public static class StartParam {
        //若值小于0或者超过360会调到360
        public int frequenceLength = MAX_FFT_LENGTH;
    }

    /**
     * Common base type, so setOption accepts only the option parameter classes; it has no members
     * of its own.
     */
    public static class Param {
    }

    /*===============================================*/
    //OPTION_SINGLE_COLOR 设备灯效_单色start
    public static class SingleColorParam extends Param {
        //min 0.0 max 360.0
        public SingleColorItem hue;
        //min 0.0 max 100.0
        public SingleColorItem saturation;
        //min 0.0 max 100.0
        public SingleColorItem value;

        /**
         * Each item starts with its full allowed range as min and max, e.g. hue from 0 to 360.
         */
        public SingleColorParam() {
            hue = new SingleColorItem(0, 360);
            saturation = new SingleColorItem(0, 100);
            value = new SingleColorItem(0, 100);
        }
    }

    /**
     * A range with float bounds; the constructor takes int values and widens them.
     */
    public static class SingleColorItem {
        public SingleColorItem(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public float max;
        public float min;
    }
    //OPTION_SINGLE_COLOR 设备灯效_单色end
    /*===============================================*/

    /*===============================================*/
    //OPTION_MULTIPLE_COLOR 设备灯效_多色start
    public static class MultipleColorParam extends Param {
        //flow color config
        public MultipleColorItem[] colors;

        /**
         * The first add creates a one-element array. Each later add copies every existing item
         * into an array one longer, then appends.
         */
        public void add(MultipleColorItem item) {
            if (colors == null) {
                colors = new MultipleColorItem[1];
                colors[0] = item;
            } else {
                MultipleColorItem[] newColors = new MultipleColorItem[colors.length + 1];
                System.arraycopy(colors, 0, newColors, 0, colors.length);
                newColors[colors.length] = item;
                colors = newColors;
            }
        }
    }

    public static class MultipleColorItem {
        //min 0.0 max 360.0
        public float hue;
        //min 0.0 max 100.0
        public float saturation;
        //min 0.0 max 100.0
        public float value;

        public MultipleColorItem(float h, float s, float v) {
            this.hue = h;
            this.saturation = s;
            this.value = v;
        }
    }
    //OPTION_MULTIPLE_COLOR 设备灯效_多色end
    /*===============================================*/

    /*===============================================*/
    //OPTION_SHINNING_SWITCH 设备灯效_节奏点闪开关start
    public static class ShinningSwitchParam extends Param {
        //设备炫光开关
        public boolean onOff;

        public ShinningSwitchParam(boolean onOff) {
            this.onOff = onOff;
        }
    }
    //OPTION_SHINNING_SWITCH 设备灯效_节奏点闪开关end
    /*===============================================*/

    /*===============================================*/
    //OPTION_DEVICE_EFFECT 设备灯效_模式start
    public static class DeviceEffectParam extends Param {
        /**
         * Values for deviceEffectType. They are instance fields, so reading them needs an
         * instance.
         */
        public int DEVICE_EFFECT_SHINNING = 0;
        public int DEVICE_EFFECT_LINEAR = 1;
        public int DEVICE_EFFECT_JUMP = 2;
        public int DEVICE_EFFECT_BREATHING = 3;

        public int deviceEffectType;

        public DeviceEffectParam(int deviceEffectType) {
            this.deviceEffectType = deviceEffectType;
        }
    }
    //OPTION_DEVICE_EFFECT 设备灯效_模式end
    /*===============================================*/

    /*===============================================*/
    //OPTION_SILENCE_THRESHOLD_RATE 静音阈值占比start
    public static class SilenceThresholdParam extends Param {
        public float stRate;

        public SilenceThresholdParam(float stRate) {
            this.stRate = stRate;
        }
    }
    //OPTION_SILENCE_THRESHOLD_RATE 静音阈值占比end
    /*===============================================*/

    public static class Result {
        /**
         * Output of visualize: a rhythmicTap flag, a flash duration, an HSV colour and the
         * frequency array with its length.
         */
        public boolean rhythmicTap = false;
        //闪光
        public int shinningDuration;
        //颜色(hsv)
        public float[] hsv = new float[3];

        //频率
        public int[] fft;
        //频率长度
        public int fftLength;

        /**
         * Keeps fftLength in step with the array; passing null throws NullPointerException when
         * the length is read.
         */
        public void setFft(int[] fft) {
            this.fft = fft;
            fftLength = fft.length;
        }

        @Override
        public String toString() {
            // fft must be non-null here, because fft.length is read rather than fftLength.
            return "rhythmicTap:" + rhythmicTap + " shinningDuration:" + shinningDuration + " h:" + hsv[0] + " "
                    + "s:"
                    + hsv[1] + " v:" + hsv[2] + " fftLength:" + fft.length;
        }

        /**
         * Delegates to the length constructor with 360; hsv still gets three entries from its
         * field initializer.
         */
        public Result() {
            this(360);
        }

        /**
         * The length argument is not stored, so fft stays null until setFft is called or the field
         * is assigned.
         */
        public Result(int length) {
        }
    }
}

/*
 * Settings page for one device. It reads the device's thing model from TSLManager, adds a switch
 * or option row for each feature the model offers, and maps row titles to AppPreferences getters
 * and setters. The static title fields are filled in initProperties and serve as lookup keys for
 * getLocalState, setLocalState and findItemByTitle, so those lookups match nothing before it runs.
 * handleKeyChanged maps preference keys back to rows. shouldRefresh compares a new model with the
 * snapshot kept in func.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.os.Bundle;
import android.text.TextUtils;

import com.aliyun.iotx.linkvisual.page.ipc.bean.PropertySettingBean;
import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.inter.Func;
import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.inter.base.FuncInfo;
import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.data.TSLManager;
import com.aliyun.iotx.linkvisual.page.ipc.view.NItemView;

public class IpcSettingFragment extends BaseSettingFragment {
    public static String micName;
    public static String speakerName;
    public static String statusLightName;
    public static String dayNightName;
    public static String videoQualityName;
    public static String subVideoQualityName;
    public static String flipName;
    public static String encryptName;

    /**
     * Both strings are read back by handleArguments in the base class.
     */
    public static IpcSettingFragment newInstance(String iotId, String productKey) {
        Bundle bundle = new Bundle();
        bundle.putString("iotId", iotId);
        bundle.putString("productKey", productKey);
        IpcSettingFragment fragment = new IpcSettingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Model snapshot taken in initProperties; shouldRefresh compares incoming models against it.
     */
    public Func func;

    private NItemView getMicView() {
        return findItemByTitle(micName);
    }

    private NItemView getSpeakerView() {
        return findItemByTitle(speakerName);
    }

    private NItemView getStatusLightView() {
        return findItemByTitle(statusLightName);
    }

    private NItemView getDayNightView() {
        return findItemByTitle(dayNightName);
    }

    private NItemView getVideoQualityView() {
        return findItemByTitle(videoQualityName);
    }

    private NItemView getSubVideoQualityView() {
        return findItemByTitle(subVideoQualityName);
    }

    private NItemView getFlipView() {
        return findItemByTitle(flipName);
    }

    private NItemView getEncryptView() {
        return findItemByTitle(encryptName);
    }

    @Override
    public void initProperties() {
        micName = getString(R.string.ipc_setting_mic);
        speakerName = getString(R.string.ipc_setting_speaker);
        statusLightName = getString(R.string.ipc_setting_status_light);
        dayNightName = getString(R.string.ipc_setting_day_night);
        videoQualityName = getString(R.string.ipc_setting_video_quality);
        subVideoQualityName = getString(R.string.ipc_setting_video_sub_quality);
        flipName = getString(R.string.ipc_setting_flip);
        encryptName = getString(R.string.ipc_setting_video_encrypt);

        // Without a model no rows are added, and initViews then closes the activity.
        func = TSLManager.getInstance().getTsl(iotId, productKey);
        if (func == null) {
            return;
        }
        // Switch rows only need the function to be present. Option rows below also need non-empty
        // parameters, because their wheel entries come from those parameters.
        if (hasFunc(func.getMicSwitch())) {
            addProperty(new PropertySettingBean("MicSwitch", micName, 4));
        }
        if (hasFunc(func.getSpeakerSwitch())) {
            PropertySettingBean bean = new PropertySettingBean("SpeakerSwitch", speakerName, 4);
            // These keys are attached to the row's tag, but with no wheel names the base class
            // never opens a picker for this row.
            bean.setWheelKeys(new int[]{0, 1, 5});
            addProperty(bean);
        }
        if (hasFunc(func.getStatusLightSwitch())) {
            addProperty(new PropertySettingBean("StatusLightSwitch", statusLightName, 4));
        }

        FuncInfo dayNightMode = func.getDayNightMode();
        if (hasParams(dayNightMode)) {
            PropertySettingBean bean = new PropertySettingBean("DayNightMode", dayNightName,
                    1);
            setWheelOptions(bean, dayNightMode.getParams());
            addProperty(bean);
        }

        FuncInfo streamVideoQuality = func.getStreamVideoQuality();
        if (hasParams(streamVideoQuality)) {
            PropertySettingBean bean = new PropertySettingBean("StreamVideoQuality",
                    videoQualityName, 1);
            setWheelOptions(bean, streamVideoQuality.getParams());

            addProperty(bean);
        }

        FuncInfo subStreamVideoQuality = func.getSubStreamVideoQuality();
        if (hasParams(subStreamVideoQuality)) {
            PropertySettingBean bean = new PropertySettingBean("SubStreamVideoQuality",
                    subVideoQualityName, 1);
            setWheelOptions(bean, subStreamVideoQuality.getParams());

            addProperty(bean);
        }

        FuncInfo imageFlipState = func.getImageFlipState();
        if (hasParams(imageFlipState)) {
            PropertySettingBean bean = new PropertySettingBean("ImageFlipState",
                    flipName, 1);
            setWheelOptions(bean, imageFlipState.getParams());
            // Gives the flip row a top margin in dp, so it starts a new group with no divider.
            bean.setMargin(20);

            addProperty(bean);
        }

        FuncInfo encryptSwtich = func.getEncryptSwitch();
        if (hasParams(encryptSwtich)) {
            PropertySettingBean bean = new PropertySettingBean("EncryptSwitch",
                    encryptName, 4);
            setWheelOptions(bean, encryptSwtich.getParams());
            addProperty(bean);
        }

        // The first row always gets the same gap from the top.
        if (properties != null && properties.size() > 0) {
            properties.get(0).setMargin(20);
        }
    }

    @Override
    public Object getLocalState(String title) {
        // Option rows return an Integer and switch rows a Boolean, which the base class checks
        // with instanceof. Empty titles and titles not listed here, including the encryption
        // title, give null.
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        if (title.equals(dayNightName)) {
            return AppPreferences.getInstance().getDayNightMode();
        }
        if (title.equals(videoQualityName)) {
            return AppPreferences.getInstance().getStreamVideoQuality();
        }
        if (title.equals(subVideoQualityName)) {
            return AppPreferences.getInstance().getSubStreamVideoQuality();
        }
        if (title.equals(flipName)) {
            return AppPreferences.getInstance().getImageFlipStatus();
        }
        if (title.equals(micName)) {
            return AppPreferences.getInstance().isMicSwitchOn();
        }
        if (title.equals(speakerName)) {
            return AppPreferences.getInstance().isSpeakerSwitchOn();
        }
        if (title.equals(statusLightName)) {
            return AppPreferences.getInstance().isStatusLightSwitchOn();
        }
        return null;
    }

    @Override
    public void setLocalState(String title, Object value) {
        // The value's type must match the row: Integer for option rows and Boolean for switches,
        // or the cast throws. Unlisted titles are ignored.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        if (title.equals(dayNightName)) {
            AppPreferences.getInstance().setDayNightMode((Integer) value);
        } else if (title.equals(videoQualityName)) {
            AppPreferences.getInstance().setStreamVideoQuality((Integer) value);
        } else if (title.equals(subVideoQualityName)) {
            AppPreferences.getInstance().setSubStreamVideoQuality((Integer) value);
        } else if (title.equals(flipName)) {
            AppPreferences.getInstance().setImageFlipStatus((Integer) value);
        } else if (title.equals(micName)) {
            AppPreferences.getInstance().setMicSwitch((Boolean) value);
        } else if (title.equals(speakerName)) {
            AppPreferences.getInstance().setSpeakerSwitch((Boolean) value);
        } else if (title.equals(statusLightName)) {
            AppPreferences.getInstance().setStatusLightSwitch((Boolean) value);
        }
    }

    @Override
    public boolean shouldRefresh(Func func) {
        // A null model never triggers a refresh. The first model seen always does, because there
        // is nothing to compare against.
        if (func == null) {
            return false;
        }
        if (this.func == null) {
            return true;
        }
        // Any difference among these ten functions, including calibration and reboot which have no
        // rows here, triggers the prompt. When all match, the base class decides, and it returns
        // true.
        if (isSameFunc(func.getMicSwitch(), this.func.getMicSwitch()) &&
                isSameFunc(func.getSpeakerSwitch(), this.func.getSpeakerSwitch()) &&
                isSameFunc(func.getStatusLightSwitch(), this.func.getStatusLightSwitch()) &&
                isSameFunc(func.getDayNightMode(), this.func.getDayNightMode()) &&
                isSameFunc(func.getImageFlipState(), this.func.getImageFlipState()) &&
                isSameFunc(func.getPtzCalibrate(), this.func.getPtzCalibrate()) &&
                isSameFunc(func.getReboot(), this.func.getReboot()) &&
                isSameFunc(func.getStreamVideoQuality(), this.func.getStreamVideoQuality()) &&
                isSameFunc(func.getSubStreamVideoQuality(), this.func.getSubStreamVideoQuality()) &&
                isSameFunc(func.getEncryptSwitch(), this.func.getEncryptSwitch())) {
            return super.shouldRefresh(func);
        }
        return true;
    }

    @Override
    public void handleKeyChanged(String key) {
        // Each preference key is compared with a string resource. Switch keys re-sync a switch row
        // and option keys update its label. When no row has that title, findItemByTitle returns
        // null and both helpers return at once.
        if (key.equals(getString(R.string.mic_switch_key))) {
            syncSwitchState(getMicView());
        } else if (key.equals(getString(R.string.speaker_switch_key))) {
            syncSwitchState(getSpeakerView());
        } else if (key.equals(getString(R.string.status_light_switch_key))) {
            syncSwitchState(getStatusLightView());
        } else if (key.equals(getString(R.string.day_night_mode_key))) {
            updateItemIndex(getDayNightView());
        } else if (key.equals(getString(R.string.stream_video_quality_key))) {
            updateItemIndex(getVideoQualityView());
        } else if (key.equals(getString(R.string.subStream_video_quality_key))) {
            updateItemIndex(getSubVideoQualityView());
        } else if (key.equals(getString(R.string.image_flip_status_key))) {
            updateItemIndex(getFlipView());
        } else if (key.equals(getString(R.string.encrypt_switch_key))) {
            syncSwitchState(getEncryptView());
        }
    }
}

/*
 * Holds twenty-five FuncInfo references, which are public and also reachable through
 * Lombok-generated getters and setters, and gives the holder value semantics and a fixed
 * serialization form. Writing a Func to an ObjectOutputStream goes through writeReplace, which
 * puts a SerializableProxy with the same twenty-five references on the stream. Reading the stream
 * back calls the proxy's readResolve, which builds a fresh Func. Func's own readObject throws, so
 * only the proxy form can be read. equals, hashCode and toString walk the same fields in
 * declaration order, and each treats a null entry as a value in its own right.
 */
package com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.inter;

import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.inter.base.FuncInfo;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.SneakyThrows;

/**
 * Func格式类
 */
@Getter
@Setter
@SuppressWarnings("unused")
public class Func implements Serializable {

    /** 重启设备 */
    public FuncInfo reboot;

    /** ptz转动 */
    public FuncInfo ptzActionControl;

    /** 查询月录像 */
    public FuncInfo queryMonthRecord;

    /** 格式化SD卡 */
    public FuncInfo formatStorageMedium;

    /** PTZ校正 */
    public FuncInfo ptzCalibrate;

    /** 语音对讲 */
    public FuncInfo startVoiceIntercom;

    /** 高清视频质量 */
    public FuncInfo streamVideoQuality;

    /** 流畅视频质量 */
    public FuncInfo subStreamVideoQuality;

    /** 移动侦测开关 */
    public FuncInfo alarmSwitch;

    /** 移动灵敏度 */
    public FuncInfo motionDetectSensitivity;

    /** 安防频率 */
    public FuncInfo alarmFrequencyLevel;

    /** 镜像翻转 */
    public FuncInfo imageFlipState;

    /** 麦克风开关 */
    public FuncInfo micSwitch;

    /** 布防时间段 */
    public FuncInfo alarmNotifyPlan;

    /** 声音侦测灵敏度 */
    public FuncInfo voiceDetectionSensitivity;

    /** 扬声器开关 */
    public FuncInfo speakerSwitch;

    /** 指示灯 */
    public FuncInfo statusLightSwitch;

    /** 录像方式 */
    public FuncInfo storageRecordMode;

    /** SD卡状态 */
    public FuncInfo storageStatus;

    /** 白天黑夜模式切换 */
    public FuncInfo dayNightMode;

    /** 加密开关 */
    public FuncInfo encryptSwitch;

    /** 存储器总容量 */
    public FuncInfo storageTotalCapacity;

    /** 存储器剩余容量 */
    public FuncInfo storageRemainCapacity;

    /** 布防提示方式*/
    public FuncInfo alarmPromptSwitch;

    /** 固件版本 */
    public FuncInfo ipcVersion;

    /**
     * This is the form that actually goes on the stream. Its fields must match Func's fields
     * one-to-one, and the constructor and readResolve must copy every one of them. A field added
     * to Func without matching changes in all three places is silently dropped when the object is
     * serialized and read back.
     */
    public static class SerializableProxy implements Serializable {

        /**
         * Default serialization writes these fields by name, so renaming one breaks reading of
         * streams written with the old name. Every non-null FuncInfo stored here is serialized in
         * turn. If a FuncInfo is not Serializable, writing fails with NotSerializableException.
         */
        public FuncInfo reboot;
        public FuncInfo ptzActionControl;
        public FuncInfo queryMonthRecord;
        public FuncInfo formatStorageMedium;
        public FuncInfo ptzCalibrate;
        public FuncInfo startVoiceIntercom;
        public FuncInfo streamVideoQuality;
        public FuncInfo subStreamVideoQuality;
        public FuncInfo alarmSwitch;
        public FuncInfo motionDetectSensitivity;
        public FuncInfo alarmFrequencyLevel;
        public FuncInfo imageFlipState;
        public FuncInfo micSwitch;
        public FuncInfo alarmNotifyPlan;
        public FuncInfo voiceDetectionSensitivity;
        public FuncInfo speakerSwitch;
        public FuncInfo statusLightSwitch;
        public FuncInfo storageRecordMode;
        public FuncInfo storageStatus;
        public FuncInfo dayNightMode;
        public FuncInfo encryptSwitch;
        public FuncInfo storageTotalCapacity;
        public FuncInfo storageRemainCapacity;
        public FuncInfo alarmPromptSwitch;
        public FuncInfo ipcVersion;

        /**
         * Private, and the only caller is Func.writeReplace, so the entity is always the Func
         * being written and is never null. Assignments copy references rather than FuncInfo
         * contents, and null entries stay null.
         */
        private SerializableProxy(Func entity) {
            this.reboot = entity.reboot;
            this.ptzActionControl = entity.ptzActionControl;
            this.queryMonthRecord = entity.queryMonthRecord;
            this.formatStorageMedium = entity.formatStorageMedium;
            this.ptzCalibrate = entity.ptzCalibrate;
            this.startVoiceIntercom = entity.startVoiceIntercom;
            this.streamVideoQuality = entity.streamVideoQuality;
            this.subStreamVideoQuality = entity.subStreamVideoQuality;
            this.alarmSwitch = entity.alarmSwitch;
            this.motionDetectSensitivity = entity.motionDetectSensitivity;
            this.alarmFrequencyLevel = entity.alarmFrequencyLevel;
            this.imageFlipState = entity.imageFlipState;
            this.micSwitch = entity.micSwitch;
            this.alarmNotifyPlan = entity.alarmNotifyPlan;
            this.voiceDetectionSensitivity = entity.voiceDetectionSensitivity;
            this.speakerSwitch = entity.speakerSwitch;
            this.statusLightSwitch = entity.statusLightSwitch;
            this.storageRecordMode = entity.storageRecordMode;
            this.storageStatus = entity.storageStatus;
            this.dayNightMode = entity.dayNightMode;
            this.encryptSwitch = entity.encryptSwitch;
            this.storageTotalCapacity = entity.storageTotalCapacity;
            this.storageRemainCapacity = entity.storageRemainCapacity;
            this.alarmPromptSwitch = entity.alarmPromptSwitch;
            this.ipcVersion = entity.ipcVersion;
        }

        /**
         * ObjectInputStream calls this after it has filled in the proxy's fields. The object it
         * returns takes the proxy's place in the resulting object graph, so a caller of readObject
         * receives a Func and never a SerializableProxy. The new Func comes from the implicit
         * no-argument constructor, and its fields are then set one by one. The order of these
         * assignments does not matter because they are independent.
         */
        private Object readResolve() {
            Func entity = new Func();
            entity.reboot = this.reboot;
            entity.ptzActionControl = this.ptzActionControl;
            entity.queryMonthRecord = this.queryMonthRecord;
            entity.formatStorageMedium = this.formatStorageMedium;
            entity.ptzCalibrate = this.ptzCalibrate;
            entity.startVoiceIntercom = this.startVoiceIntercom;
            entity.streamVideoQuality = this.streamVideoQuality;
            entity.subStreamVideoQuality = this.subStreamVideoQuality;
            entity.alarmSwitch = this.alarmSwitch;
            entity.motionDetectSensitivity = this.motionDetectSensitivity;
            entity.alarmFrequencyLevel = this.alarmFrequencyLevel;
            entity.imageFlipState = this.imageFlipState;
            entity.micSwitch = this.micSwitch;
            entity.alarmNotifyPlan = this.alarmNotifyPlan;
            entity.voiceDetectionSensitivity = this.voiceDetectionSensitivity;
            entity.speakerSwitch = this.speakerSwitch;
            entity.statusLightSwitch = this.statusLightSwitch;
            entity.storageRecordMode = this.storageRecordMode;
            entity.storageStatus = this.storageStatus;
            entity.dayNightMode = this.dayNightMode;
            entity.encryptSwitch = this.encryptSwitch;
            entity.storageTotalCapacity = this.storageTotalCapacity;
            entity.storageRemainCapacity = this.storageRemainCapacity;
            entity.alarmPromptSwitch = this.alarmPromptSwitch;
            entity.ipcVersion = this.ipcVersion;
            // A proxy read from a stream with every field absent or null still produces a valid
            // Func with all twenty-five entries null.
            return entity;
        }
    }

    /**
     * ObjectOutputStream calls this before writing, so Func's own fields never reach the stream.
     * Because the method is private, it applies only when the runtime class is exactly Func. A
     * subclass instance would be written through normal serialization, and Func's throwing
     * readObject would then reject it when it is read.
     */
    private Object writeReplace() {
        return new SerializableProxy(this);
    }

    /** 只允许通过SerializableProxy反序列化 */
    @SneakyThrows
    private void readObject(ObjectInputStream ois) {
        // Normal writes never produce this path, because writeReplace always substitutes the
        // proxy. This code runs only when a stream carries Func class data directly. Lombok's
        // SneakyThrows lets the checked InvalidObjectException propagate without a throws clause,
        // and deserialization stops with that exception.
        throw new InvalidObjectException("proxy requied!");
    }

    /**
     * toString uses this helper so that a missing entry prints as null instead of causing a
     * NullPointerException. A present entry prints whatever FuncInfo.toString returns.
     */
    private String getString(FuncInfo funcInfo) {
        return funcInfo != null ? funcInfo.toString() : "null";
    }

    /**
     * The instanceof check means any Func subclass instance can compare equal to a Func that has
     * the same entries. Null o fails that check and returns false. The fields are compared in
     * declaration order, and the method returns false at the first mismatch. Lombok getters read
     * the fields, so a subclass that overrides a getter changes what is compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Func)) {
            return false;
        }
        Func func = (Func) o;
        // The null-aware rule used for each field: both entries null counts as a match, and
        // exactly one null counts as a mismatch. Otherwise FuncInfo.equals decides. For example,
        // if this.reboot is null and func.reboot is set, the expression evaluates to true and
        // equals returns false immediately.
        if (getReboot() != null ? !getReboot().equals(func.getReboot()) : func.getReboot() != null) {
            return false;
        }
        if (getPtzActionControl() != null ? !getPtzActionControl().equals(func.getPtzActionControl())
                : func.getPtzActionControl() != null) {
            return false;
        }
        if (getQueryMonthRecord() != null ? !getQueryMonthRecord().equals(func.getQueryMonthRecord())
                : func.getQueryMonthRecord() != null) {
            return false;
        }
        if (getFormatStorageMedium() != null ? !getFormatStorageMedium().equals(func.getFormatStorageMedium())
                : func.getFormatStorageMedium() != null) {
            return false;
        }
        if (getPtzCalibrate() != null ? !getPtzCalibrate().equals(func.getPtzCalibrate())
                : func.getPtzCalibrate() != null) {
            return false;
        }
        if (getStartVoiceIntercom() != null ? !getStartVoiceIntercom().equals(func.getStartVoiceIntercom())
                : func.getStartVoiceIntercom() != null) {
            return false;
        }
        if (getStreamVideoQuality() != null ? !getStreamVideoQuality().equals(func.getStreamVideoQuality())
                : func.getStreamVideoQuality() != null) {
            return false;
        }
        if (getSubStreamVideoQuality() != null ? !getSubStreamVideoQuality().equals(func.getSubStreamVideoQuality())
                : func.getSubStreamVideoQuality() != null) {
            return false;
        }
        if (getAlarmSwitch() != null ? !getAlarmSwitch().equals(func.getAlarmSwitch()) : func.getAlarmSwitch() != null) {
            return false;
        }
        if (getMotionDetectSensitivity() != null
                ? !getMotionDetectSensitivity().equals(func.getMotionDetectSensitivity())
                : func.getMotionDetectSensitivity() != null) {
            return false;
        }
        if (getAlarmFrequencyLevel() != null ? !getAlarmFrequencyLevel().equals(func.getAlarmFrequencyLevel())
                : func.getAlarmFrequencyLevel() != null) {
            return false;
        }
        if (getImageFlipState() != null ? !getImageFlipState().equals(func.getImageFlipState())
                : func.getImageFlipState() != null) {
            return false;
        }
        if (getMicSwitch() != null ? !getMicSwitch().equals(func.getMicSwitch()) : func.getMicSwitch() != null) {
            return false;
        }
        if (getAlarmNotifyPlan() != null ? !getAlarmNotifyPlan().equals(func.getAlarmNotifyPlan())
                : func.getAlarmNotifyPlan() != null) {
            return false;
        }
        if (getVoiceDetectionSensitivity() != null
                ? !getVoiceDetectionSensitivity().equals(func.getVoiceDetectionSensitivity())
                : func.getVoiceDetectionSensitivity() != null) {
            return false;
        }
        if (getSpeakerSwitch() != null ? !getSpeakerSwitch().equals(func.getSpeakerSwitch())
                : func.getSpeakerSwitch() != null) {
            return false;
        }
        if (getStatusLightSwitch() != null ? !getStatusLightSwitch().equals(func.getStatusLightSwitch())
                : func.getStatusLightSwitch() != null) {
            return false;
        }
        if (getStorageRecordMode() != null ? !getStorageRecordMode().equals(func.getStorageRecordMode())
                : func.getStorageRecordMode() != null) {
            return false;
        }
        if (getStorageStatus() != null ? !getStorageStatus().equals(func.getStorageStatus())
                : func.getStorageStatus() != null) {
            return false;
        }
        if (getDayNightMode() != null ? !getDayNightMode().equals(func.getDayNightMode())
                : func.getDayNightMode() != null) {
            return false;
        }
        if (getEncryptSwitch() != null ? !getEncryptSwitch().equals(func.getEncryptSwitch())
                : func.getEncryptSwitch() != null) {
            return false;
        }
        if (getStorageTotalCapacity() != null ? !getStorageTotalCapacity().equals(func.getStorageTotalCapacity())
                : func.getStorageTotalCapacity() != null) {
            return false;
        }
        if (getStorageRemainCapacity() != null ? !getStorageRemainCapacity().equals(func.getStorageRemainCapacity())
                : func.getStorageRemainCapacity() != null) {
            return false;
        }
        if (getAlarmPromptSwitch() != null ? !getAlarmPromptSwitch().equals(func.getAlarmPromptSwitch())
                : func.getAlarmPromptSwitch() != null) {
            return false;
        }
        // The last field's result is returned directly, so true comes back only after all
        // twenty-five fields have matched.
        return getIpcVersion() != null ? getIpcVersion().equals(func.getIpcVersion())
                : func.getIpcVersion() == null;
    }

    /**
     * Combines the same twenty-five fields that equals compares, so two equal Func objects always
     * produce the same hash. Each step multiplies the running result by 31 and adds the next
     * field's hash, using 0 for a null entry. With reboot hashing to 5, ptzActionControl to 2 and
     * every other entry null, the value is 157 after the second step. It is then multiplied by 31
     * twenty-three more times, with int overflow wrapping silently. A Func whose entries are all
     * null hashes to 0.
     */
    @Override
    public int hashCode() {
        // Seeds the running result from the first field without multiplying, so field order
        // matters. Swapping the hashes of two fields usually changes the result.
        int result = getReboot() != null ? getReboot().hashCode() : 0;
        result = result * 31 + (getPtzActionControl() != null ? getPtzActionControl().hashCode() : 0);
        result = result * 31 + (getQueryMonthRecord() != null ? getQueryMonthRecord().hashCode() : 0);
        result = result * 31 + (getFormatStorageMedium() != null ? getFormatStorageMedium().hashCode() : 0);
        result = result * 31 + (getPtzCalibrate() != null ? getPtzCalibrate().hashCode() : 0);
        result = result * 31 + (getStartVoiceIntercom() != null ? getStartVoiceIntercom().hashCode() : 0);
        result = result * 31 + (getStreamVideoQuality() != null ? getStreamVideoQuality().hashCode() : 0);
        result = result * 31 + (getSubStreamVideoQuality() != null ? getSubStreamVideoQuality().hashCode() : 0);
        result = result * 31 + (getAlarmSwitch() != null ? getAlarmSwitch().hashCode() : 0);
        result = result * 31 + (getMotionDetectSensitivity() != null ? getMotionDetectSensitivity().hashCode() : 0);
        result = result * 31 + (getAlarmFrequencyLevel() != null ? getAlarmFrequencyLevel().hashCode() : 0);
        result = result * 31 + (getImageFlipState() != null ? getImageFlipState().hashCode() : 0);
        result = result * 31 + (getMicSwitch() != null ? getMicSwitch().hashCode() : 0);
        result = result * 31 + (getAlarmNotifyPlan() != null ? getAlarmNotifyPlan().hashCode() : 0);
        result = result * 31 + (getVoiceDetectionSensitivity() != null ? getVoiceDetectionSensitivity().hashCode() : 0);
        result = result * 31 + (getSpeakerSwitch() != null ? getSpeakerSwitch().hashCode() : 0);
        result = result * 31 + (getStatusLightSwitch() != null ? getStatusLightSwitch().hashCode() : 0);
        result = result * 31 + (getStorageRecordMode() != null ? getStorageRecordMode().hashCode() : 0);
        result = result * 31 + (getStorageStatus() != null ? getStorageStatus().hashCode() : 0);
        result = result * 31 + (getDayNightMode() != null ? getDayNightMode().hashCode() : 0);
        result = result * 31 + (getEncryptSwitch() != null ? getEncryptSwitch().hashCode() : 0);
        result = result * 31 + (getStorageTotalCapacity() != null ? getStorageTotalCapacity().hashCode() : 0);
        result = result * 31 + (getStorageRemainCapacity() != null ? getStorageRemainCapacity().hashCode() : 0);
        result = result * 31 + (getAlarmPromptSwitch() != null ? getAlarmPromptSwitch().hashCode() : 0);
        // Adding a field to Func requires a matching step here, placed consistently with the check
        // added to equals, or equal objects could end up with different hashes.
        result = result * 31 + (getIpcVersion() != null ? getIpcVersion().hashCode() : 0);
        return result;
    }

    /**
     * Reads the fields directly rather than through the getters, in the same order as equals. Each
     * entry goes through getString, so the output always lists all twenty-five names, including
     * those whose value is null.
     */
    @Override
    public String toString() {
        return "Func{reboot=" + getString(reboot) + ", ptzActionControl=" + getString(ptzActionControl)
                + ", queryMonthRecord=" + getString(queryMonthRecord) + ", formatStorageMedium="
                + getString(formatStorageMedium) + ", ptzCalibrate=" + getString(ptzCalibrate) + ", startVoiceIntercom="
                + getString(startVoiceIntercom) + ", streamVideoQuality=" + getString(streamVideoQuality)
                + ", subStreamVideoQuality=" + getString(subStreamVideoQuality) + ", alarmSwitch="
                + getString(alarmSwitch) + ", motionDetectSensitivity=" + getString(motionDetectSensitivity)
                + ", alarmFrequencyLevel=" + getString(alarmFrequencyLevel) + ", imageFlipState="
                + getString(imageFlipState) + ", micSwitch=" + getString(micSwitch) + ", alarmNotifyPlan="
                + getString(alarmNotifyPlan) + ", voiceDetectionSensitivity=" + getString(voiceDetectionSensitivity)
                + ", speakerSwitch=" + getString(speakerSwitch) + ", statusLightSwitch=" + getString(statusLightSwitch)
                + ", storageRecordMode=" + getString(storageRecordMode) + ", storageStatus=" + getString(storageStatus)
                + ", dayNightMode=" + getString(dayNightMode) + ", encryptSwitch=" + getString(encryptSwitch)
                + ", storageTotalCapacity=" + getString(storageTotalCapacity) + ", storageRemainCapacity="
                + getString(storageRemainCapacity) + ", alarmPromptSwitch=" + getString(alarmPromptSwitch)
                + ", ipcVersion=" + getString(ipcVersion) + "}";
    }
}

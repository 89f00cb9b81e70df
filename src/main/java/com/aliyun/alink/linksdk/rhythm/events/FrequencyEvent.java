/*
 * Carries one spectrum notification and serializes it to JSON under the name
 * BoneRhythmFrequencyNotify. json() always writes frequencyArray. It adds iotId and
 * channelStrategy only for a non-empty iotId, groupId and controlMode only for a non-empty
 * groupId, and a color object only for rhythmic taps. setMode keeps Mode, LightDuration and
 * ModeParam.ModeDuration consistent, and ModeParam parcels that single duration.
 */
package com.aliyun.alink.linksdk.rhythm.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrequencyEvent
        implements AbstractEvent {
    public static final String NAME = "BoneRhythmFrequencyNotify";
    public int Mode;
    public int[] frequencyData;
    public int channelStrategy;
    public int LightDuration;
    public int Saturation;
    public int Value;
    public int Hue;
    public String groupId;
    public String controlMode;
    public String iotId;
    public boolean isRhythmicTap;
    public ModeParam ModeParam = new ModeParam();

    public int getMode() {
        return Mode;
    }

    @Override
    public String name() {
        return NAME;
    }

    @Override
    public JSONObject json() {
        JSONObject jsonData = new JSONObject();
        try {
            JSONArray arr = new JSONArray();
            // A null frequencyData throws here, so the output holds only the "message" key added
            // by the catch block.
            for (int i : frequencyData) {
                arr.put(i);
            }
            if (!TextUtils.isEmpty(iotId)) {
                jsonData.put("iotId", iotId);
                jsonData.put("channelStrategy", channelStrategy);
            }
            if (!TextUtils.isEmpty(groupId)) {
                jsonData.put("groupId", groupId);
                jsonData.put("controlMode", controlMode);
            }
            jsonData.put("frequencyArray", arr);
            // The HSV values and LightDuration are sent only for taps; otherwise they are dropped
            // even if set.
            if (isRhythmicTap) {
                JSONObject color = new JSONObject();
                color.put("Hue", Hue);
                color.put("Saturation", Saturation);
                color.put("Value", Value);
                color.put("LightDuration", LightDuration);
                jsonData.put("color", color);
            }
        } catch (Exception e) {
            // Keys written before the failure stay in the object, and the exception text is added
            // alongside them.
            try {
                jsonData.put("message", e.getLocalizedMessage());
            } catch (JSONException ignored) {
            }
        }
        return jsonData;
    }

    public void setMode(int value, int modeDuration) {
        Mode = value;
        // For example, setMode(0, 300) gives LightDuration 300 and ModeDuration 300, setMode(1,
        // 300) gives 0 and 300, and setMode(2, 300) gives 0 and 0.
        LightDuration = value == 0 ? modeDuration : 0;
        // Recreates the holder because the public field can be set to null from outside.
        if (ModeParam == null) {
            ModeParam = new ModeParam();
        }
        ModeParam.ModeDuration = value == 2 ? 0 : modeDuration;
    }


    public static class ModeParam implements Parcelable {

        public static final Creator<ModeParam> CREATOR = new Creator<ModeParam>() {
            @Override
            public ModeParam createFromParcel(Parcel in) {
                return new ModeParam(in);
            }

            @Override
            public ModeParam[] newArray(int size) {
                return new ModeParam[size];
            }
        };
        public int ModeDuration = 0;


        public ModeParam() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The read in ModeParam(Parcel) must take the same single int in the same order.
            dest.writeInt(ModeDuration);
        }

        public ModeParam(Parcel in) {
            ModeDuration = in.readInt();
        }
    }
}

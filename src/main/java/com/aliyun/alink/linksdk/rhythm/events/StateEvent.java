/*
 * Reports the rhythm state (0 for stopped, 2 for running) as JSON. rhythmState and any non-null
 * groupId or iotId go inside "data", and a non-empty message goes at the top level. apply mutates
 * this instance and returns a wrapper that delegates name and json back to it.
 */
package com.aliyun.alink.linksdk.rhythm.events;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Rhythm state event
 */
public class StateEvent
        implements AbstractEvent {
    public static final String NAME = "BoneRhythmState";

    public static final int STATE_STOP = 0;
    public static final int STATE_RUNNING = 2;

    public int rhythmState = STATE_STOP;

    public String groupId = null;
    public String iotId = null;




    public String message = null;

    @Override
    public String name() {
        return NAME;
    }

    @Override
    public JSONObject json() {
        JSONObject jsonData = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("rhythmState", this.rhythmState);
            if (this.groupId != null) data.put("groupId", this.groupId);
            if (this.iotId != null) data.put("iotId", this.iotId);
            if (!TextUtils.isEmpty(message)) jsonData.put("message", message);
            jsonData.put("data", data);
        } catch (Exception e) {
        }
        return jsonData;
    }

    public AbstractEvent apply(int rhythmState) {
       // Passing null clears any message left by an earlier call.
       return apply(rhythmState, null);
    }

    public AbstractEvent apply(int rhythmState, @Nullable String message) {
        this.rhythmState = rhythmState;
        this.message = message;
        // The wrapper holds no copy, so a later apply or field change also alters what earlier
        // wrappers serialize.
        return new AbstractEvent() {

            @Override
            public String name() {
                return StateEvent.this.name();
            }

            @Override
            public JSONObject json() {
                return StateEvent.this.json();
            }
        };
    }

}

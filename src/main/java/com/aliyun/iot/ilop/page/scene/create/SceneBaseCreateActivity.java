/*
 * Starts the create or edit flow. start packs the type, scene and extra data into the intent, and
 * onCreate opens that type's first page with a copy of the extras as its arguments. For the life
 * of the activity it also holds the action and trigger lists and a cache of thing-ability
 * responses keyed by device and flow.
 */
package com.aliyun.iot.ilop.page.scene.create;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aliyun.iot.ilop.page.scene.base.SceneBaseActivity;
import com.aliyun.iot.ilop.page.scene.data.scene.TCA;
import com.aliyun.iot.ilop.page.scene.intelligence.data.SceneExtraData;
import com.aliyun.iot.modules.api.intelligence.response.Intelligence;
import com.aliyun.iot.modules.api.intelligence.response.ThingAbilityWithTslResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates or edits a scene (CREATE_TYPE_KEY 1 create a scene, 2 create an automation, 3 edit a
 * scene, given under CREATE_SCENE_DATA_KEY). It keeps what the choosing pages ask about: the tasks
 * and triggers already added, and the devices' abilities read so far.
 */
public class SceneBaseCreateActivity extends SceneBaseActivity {
    public static final String CREATE_TYPE_KEY = "CREATE_TYPE_KEY";
    public static final String CREATE_SCENE_DATA_KEY = "CREATE_SCENE_DATA_KEY";
    public static final String CREATE_SCENE_DATA_EXTRA_KEY = "CREATE_SCENE_DATA_EXTRA_KEY";
    /** The first page of each create type. */
    public static final String[] FIRST_PAGES = {null,
            "com.aliyun.iot.ilop.page.scene.create.scene.CreateSceneFragment",
            "com.aliyun.iot.ilop.page.scene.create.automation.CreateAutomationFragment",
            "com.aliyun.iot.ilop.page.scene.edit.scene.EditSceneFragment"};

    /**
     * These are final, so every page that holds a reference works on the same list.
     */
    public final List<TCA> actionList = new ArrayList<>();
    public final List<TCA> triggerList = new ArrayList<>();
    /**
     * Keyed by "iotId_flowType" through the two methods at the end.
     */
    public final Map<String, ThingAbilityWithTslResponse> thingAbilities = new HashMap<>();

    public static void start(Context context, int createType, Intelligence scene, SceneExtraData extraData) {
        Intent intent = new Intent(context, SceneBaseCreateActivity.class);
        intent.putExtra(CREATE_TYPE_KEY, createType);
        if (scene != null) {
            intent.putExtra(CREATE_SCENE_DATA_KEY, scene);
        }
        if (extraData != null) {
            intent.putExtra(CREATE_SCENE_DATA_EXTRA_KEY, extraData);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing type defaults to 1, create a scene.
        int createType = getIntent().getIntExtra(CREATE_TYPE_KEY, 1);
        // Entry 0 of FIRST_PAGES is null, so type 0 and any type past the array close the
        // activity.
        if (createType < 1 || createType >= FIRST_PAGES.length) {
            finish();
            return;
        }
        // The copy keeps the fragment's arguments apart from the intent's own bundle.
        Bundle arguments = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        // When addFragment returns false the activity closes.
        if (!mAFragmentManager.addFragment(FIRST_PAGES[createType], arguments)) {
            finish();
        }
    }

    public List<TCA> getActionList() {
        return actionList;
    }

    public List<TCA> getTriggerList() {
        return triggerList;
    }

    public void addTCAItem(int index, TCA tca) {
        // A trigger already in the list (by equals) is not added again.
        if (!triggerList.contains(tca)) {
            // The index is clamped, so with two triggers index 9 inserts at 2 and index -1 inserts
            // at 0.
            triggerList.add(Math.min(Math.max(index, 0), triggerList.size()), tca);
        }
    }

    public ThingAbilityWithTslResponse findThingAbilityWithTsl(String iotId, int flowType) {
        // iotId "abc" in flow 2 reads key "abc_2"; the same device in another flow is cached
        // separately, and null means not read yet.
        return thingAbilities.get(iotId + "_" + flowType);
    }

    public void addThingAbilityWithTsl(String iotId, int flowType, ThingAbilityWithTslResponse response) {
        thingAbilities.put(iotId + "_" + flowType, response);
    }
}

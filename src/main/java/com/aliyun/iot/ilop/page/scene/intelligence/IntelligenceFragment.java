/*
 * Lists the selected home's scenes or automations, one catalog at a time, and turns taps and drags
 * on the rows into cloud requests through IntelligenceRepository. selectGroup stores the chosen
 * catalog in groupId and loadScenes fetches it; the reply fills RecycleListAdapter, whose list
 * puts a head row at index 0 before the scenes. Row clicks come back through onRowClick, which
 * tells the tapped control by its view id. Drags report through the ItemTouchCallback hooks, and
 * onDragFinished sends the new order.
 */
package com.aliyun.iot.ilop.page.scene.intelligence;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.base.BaseModelAppHolder;
import com.aliyun.iot.data.ResponseModel;
import com.aliyun.iot.data.callback.IIntelligenceCallback;
import com.aliyun.iot.data.model.SceneEventMessage;
import com.aliyun.iot.data.source.IntelligenceRepository;
import com.aliyun.iot.ilop.BaseFragment;
import com.aliyun.iot.ilop.page.scene.ItemTouchCallback;
import com.aliyun.iot.ilop.page.scene.base.BaseViewHolder;
import com.aliyun.iot.ilop.page.scene.create.SceneBaseCreateActivity;
import com.aliyun.iot.ilop.page.scene.intelligence.data.EmptyData;
import com.aliyun.iot.ilop.page.scene.intelligence.data.SceneExtraData;
import com.aliyun.iot.ilop.page.scene.utils.ALog;
import com.aliyun.iot.ilop.scene.R;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.modules.api.intelligence.response.Intelligence;
import com.aliyun.iot.modules.api.intelligence.response.IntelligenceList;

import java.io.Serializable;

import de.greenrobot.event.EventBus;

/**
 * The home's scene tab: the scenes (catalog "0") and automations (catalog "1") of the selected home.
 * A scene runs from its row, an automation switches on or off, rows are dragged into a new order,
 * and the add button and a row open the create and edit pages. The list loads again whenever the
 * scene pages post a SceneEventMessage.
 */
public class IntelligenceFragment extends BaseFragment implements ItemTouchCallback.IItemMovedCallback {
    public static final String TAG = "IntelligenceFragment";
    public static final String SCENE_LOG_URL = "https://com.aliyun.iot.ilop/page/scene/log";
    /**
     * Only the first page of this many scenes is requested, so a catalog with more shows just
     * these.
     */
    public static final int PAGE_SIZE = 50;

    public TextView sceneTabTextView;
    public TextView automationTabTextView;
    public RecyclerView recyclerView;
    public RecycleListAdapter adapter;
    /**
     * The catalog on screen, "0" or "1"; it lives on the fragment, so a recreated view comes back
     * on the tab chosen last.
     */
    public String groupId = "0";
    /**
     * Index the current drag began at; -1 before any drag.
     */
    public int dragFromPosition = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scene_fragment_intelligence, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sceneTabTextView = view.findViewById(R.id.intelligence_tab_scene);
        automationTabTextView = view.findViewById(R.id.intelligence_tab_automation);
        recyclerView = view.findViewById(R.id.intelligence_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecycleListAdapter();
        adapter.setOnItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View clicked, Serializable data) {
                onRowClick(clicked, data);
            }
        });
        recyclerView.setAdapter(adapter);
        // Lets rows be dragged; ItemTouchCallback reports to this fragment's moved, onDragStart
        // and onDragFinished.
        new ItemTouchHelper(new ItemTouchCallback(this, adapter)).attachToRecyclerView(recyclerView);
        sceneTabTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGroup("0");
            }
        });
        automationTabTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGroup("1");
            }
        });
        // Registered here and unregistered in onDestroyView, so events reach the fragment only
        // while its views exist.
        EventBus.getDefault().register(this);
        // Marks the tab and loads the list of the stored catalog, which is "0" on first start.
        selectGroup(groupId);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /** Scene pages tell of created, edited and deleted scenes; the list reads them anew. */
    public void onEventMainThread(SceneEventMessage event) {
        if (event != null && ("update".equals(event.type) || "register".equals(event.type))) {
            loadScenes();
        }
    }

    public void selectGroup(String groupId) {
        this.groupId = groupId;
        sceneTabTextView.setSelected("0".equals(groupId));
        automationTabTextView.setSelected("1".equals(groupId));
        loadScenes();
    }

    public void loadScenes() {
        // The catalog is captured so a reply that arrives after the user switched tabs, or after
        // the fragment left its activity, is dropped instead of filling the wrong list.
        final String askedGroupId = groupId;
        IntelligenceRepository.getInstance().getSceneList(1, PAGE_SIZE, askedGroupId, homeId(), null, new IIntelligenceCallback() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
                if (!isAdded() || !askedGroupId.equals(groupId)) {
                    return;
                }
                // A missing or unexpected payload is treated as no scenes, which shows the empty
                // row.
                IntelligenceList list = responseModel.data instanceof IntelligenceList ? (IntelligenceList) responseModel.data : null;
                adapter.setData(askedGroupId, list == null ? null : list.scenes);
            }

            @Override
            public void onFail(Exception e) {
                ALog.e(TAG, "getSceneList failed: " + e.getMessage());
                if (isAdded()) {
                    // On failure the empty row is shown and the error message is toasted.
                    adapter.setData(askedGroupId, null);
                    showToast(e.getMessage());
                }
            }
        });
    }

    public void onRowClick(View clicked, Serializable data) {
        int id = clicked.getId();
        if (id == R.id.intelligence_foot_log) {
            Router.getInstance().toUrl(getContext().getApplicationContext(), SCENE_LOG_URL);
        } else if (id == R.id.intelligence_head_add || data instanceof EmptyData) {
            openCreatePage("1".equals(groupId) ? 2 : 1, null, -1);
        } else if (data instanceof Intelligence) {
            Intelligence scene = (Intelligence) data;
            if (id == R.id.intelligence_item_execute) {
                fireScene(scene);
            } else if (id == R.id.intelligence_item_switch) {
                // The switch reports before scene.enable changes, so !scene.enable is the state
                // the user just picked.
                switchAutomation(scene, !scene.enable);
            } else {
                // Any other tap on a row edits it: 4 for an automation, 3 for a scene. The
                // position is the row's list index with the head row counted, so the first scene
                // is 1.
                openCreatePage("1".equals(scene.catalogId) ? 4 : 3, scene, adapter.getList().indexOf(scene));
            }
        }
    }

    /** Opens the page that creates (createType 1 scene, 2 automation) or edits (3) a scene. */
    public void openCreatePage(int createType, Intelligence scene, int position) {
        ALog.d(TAG, "openCreatePage createType=" + createType + " position=" + position);
        // Types at or beyond SceneBaseCreateActivity.FIRST_PAGES.length open nothing; a negative
        // position, as in the create case, passes no SceneExtraData.
        if (createType < SceneBaseCreateActivity.FIRST_PAGES.length) {
            SceneBaseCreateActivity.start(getContext(), createType, scene, position < 0 ? null : new SceneExtraData(position));
        }
    }

    public void fireScene(final Intelligence scene) {
        IntelligenceRepository.getInstance().fireScene(scene.id, new IIntelligenceCallback() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
                if (isAdded()) {
                    showToast(getString(R.string.scene_execute_success, scene.name));
                }
            }

            @Override
            public void onFail(Exception e) {
                if (isAdded()) {
                    showToast(e.getMessage());
                }
            }
        });
    }

    public void switchAutomation(final Intelligence scene, final boolean enable) {
        // Only the id and the new flag are sent, in a fresh Intelligence.
        Intelligence request = new Intelligence();
        request.id = scene.id;
        request.enable = enable;
        IntelligenceRepository.getInstance().updateAutoSceneSwitch(request, new IIntelligenceCallback() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
                // The local row keeps the old flag until the cloud agrees.
                scene.enable = enable;
            }

            @Override
            public void onFail(Exception e) {
                if (isAdded()) {
                    showToast(e.getMessage());
                    // Rebinding sets the switch back to scene.enable, which still holds the old
                    // value, so the switch flips back without sending a new request.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void moved(int fromPosition, int toPosition) {
        adapter.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onDragStart(int fromPosition) {
        // Remembered so onDragFinished can tell a drop back in the same place.
        dragFromPosition = fromPosition;
    }

    /** The dragged scene takes its new place in the cloud too: its order among the scenes of this catalog. */
    @Override
    public void onDragFinished(int position) {
        // Undoes the color setSortBackground set while dragging; 0 is transparent.
        recyclerView.setBackgroundColor(0);
        // Nothing is sent for a drop where the drag began, a drop on the head row at 0, or a drop
        // on a row that holds no scene.
        if (dragFromPosition == position || position <= 0 || !(adapter.getList().get(position) instanceof Intelligence)) {
            return;
        }
        dragFromPosition = -1;
        Intelligence scene = (Intelligence) adapter.getList().get(position);
        // position - 1 leaves out the head row: a scene dropped at list index 3 is sent as order
        // 2.
        IntelligenceRepository.getInstance().reorderScene(groupId, homeId(), scene.id, position - 1, new IIntelligenceCallback() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
            }

            @Override
            public void onFail(Exception e) {
                if (isAdded()) {
                    showToast(e.getMessage());
                    // Reloading brings back the order the cloud still holds.
                    loadScenes();
                }
            }
        });
    }

    @Override
    public void setSortBackground(int colorId) {
        if (getContext() != null) {
            // colorId is a color resource, resolved against the current context.
            recyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), colorId));
        }
    }

    public String homeId() {
        // Read on every request, so each one goes to whichever home is selected at that time.
        return BaseModelAppHolder.getInstance().getSelectedHomeId();
    }

    public void showToast(String message) {
        // Skips a detached fragment and an exception without a message.
        if (getContext() != null && message != null) {
            LinkToast.makeText(getContext(), message).show();
        }
    }
}

/*
 * Builds the rows of the scene tab from one catalog and binds them to four holder classes. setData
 * rebuilds list as head, then the scenes or one EmptyData row, then foot, so after it index 0 is
 * the head and the last index the foot. getItemViewType picks a row type from what each entry
 * holds, onCreateViewHolder turns it into a holder, and each holder hands clicks to the one
 * listener the fragment set, passing the clicked view and the row's data.
 */
package com.aliyun.iot.ilop.page.scene.intelligence;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.page.scene.base.BaseViewHolder;
import com.aliyun.iot.ilop.page.scene.intelligence.data.EmptyData;
import com.aliyun.iot.ilop.page.scene.intelligence.viewholder.EmptyViewHolder;
import com.aliyun.iot.ilop.scene.R;
import com.aliyun.iot.modules.api.intelligence.response.Intelligence;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the scene tab for one catalog ("0" scenes, "1" automations): a head row with the add
 * button, the scenes (or the empty row), and a foot row with the way to the scene log. The head and
 * foot stay in place while the rows between them are dragged (ItemTouchCallback).
 */
public class RecycleListAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Row types; scenes and automations share one holder class and differ only in the type number.
     */
    public static final int TYPE_HEAD = 0;
    public static final int TYPE_SCENE = 1;
    public static final int TYPE_AUTOMATION = 2;
    public static final int TYPE_EMPTY = 3;
    public static final int TYPE_FOOT = 4;

    /** The head and foot rows. */
    public enum Edge implements Serializable {
        /**
         * Serializable so they can sit in the same list as the scenes and be handed to the click
         * listener.
         */
        HEAD, FOOT
    }

    /**
     * Filled by setData and handed out raw by getList, so the fragment can read rows by index.
     */
    public final List<Serializable> list = new ArrayList<>();
    /**
     * The catalog last shown; the head row reads it for its button text.
     */
    public String groupId = "0";
    public BaseViewHolder.OnItemClickListener onItemClickListener;

    public List getList() {
        return list;
    }

    /**
     * Must be set before rows are created: each holder takes the listener once, in
     * onCreateViewHolder.
     */
    public void setOnItemClickListener(BaseViewHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** Shows the scenes of one catalog between the head and foot rows, or the empty row when there are none. */
    public void setData(String groupId, List<Intelligence> scenes) {
        this.groupId = groupId;
        // Example: two automations give [HEAD, a, b, FOOT], four rows; an empty or null list gives
        // [HEAD, EmptyData, FOOT].
        list.clear();
        list.add(Edge.HEAD);
        if (scenes == null || scenes.isEmpty()) {
            list.add(new EmptyData(groupId));
        } else {
            list.addAll(scenes);
        }
        list.add(Edge.FOOT);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        Serializable item = list.get(position);
        // Identity checks suffice because the enum has one instance of each constant.
        if (item == Edge.HEAD) {
            return TYPE_HEAD;
        } else if (item == Edge.FOOT) {
            return TYPE_FOOT;
        } else if (item instanceof EmptyData) {
            return TYPE_EMPTY;
        }
        // Anything else must be an Intelligence, or the cast throws; catalog "1" becomes the
        // automation type.
        return "1".equals(((Intelligence) item).catalogId) ? TYPE_AUTOMATION : TYPE_SCENE;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        BaseViewHolder holder;
        switch (viewType) {
            case TYPE_HEAD:
                holder = new HeadViewHolder(inflater.inflate(R.layout.scene_intelligence_head_item, parent, false));
                break;
            case TYPE_EMPTY:
                holder = new EmptyViewHolder(inflater.inflate(R.layout.scene_fragment_empty_scene, parent, false));
                break;
            case TYPE_FOOT:
                holder = new FootViewHolder(inflater.inflate(R.layout.scene_intelligence_foot_item, parent, false));
                break;
            // TYPE_SCENE and TYPE_AUTOMATION both land here; SceneViewHolder shows the right
            // controls per row.
            default:
                holder = new SceneViewHolder(inflater.inflate(R.layout.scene_intelligence_scene_item, parent, false));
                break;
        }
        holder.setOnItemClickListener(onItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Hands the entry to the holder's update, which fills its views.
        holder.update(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Not static, so update can read the adapter's groupId for the button label.
     */
    public class HeadViewHolder extends BaseViewHolder {
        public TextView addTextView;

        public HeadViewHolder(View itemView) {
            super(itemView);
            addTextView = itemView.findViewById(R.id.intelligence_head_add);
            addTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        // The fragment tells the add button by its view id, whatever the data.
                        mOnItemClickListener.onItemClick(view, mData);
                    }
                }
            });
        }

        @Override
        public int getLayoutId() {
            return R.layout.scene_intelligence_head_item;
        }

        @Override
        public void update(Serializable serializable, int position) {
            super.update(serializable, position);
            addTextView.setText("1".equals(groupId) ? R.string.intelligence_add_autoscene : R.string.intelligence_add_scene);
        }
    }

    /** A scene row runs the scene; an automation row switches it on or off. A click on the row opens it. */
    public static class SceneViewHolder extends BaseViewHolder {
        public TextView nameTextView;
        public TextView executeTextView;
        public SwitchCompat enableSwitch;

        public SceneViewHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.intelligence_item_name);
            executeTextView = itemView.findViewById(R.id.intelligence_item_execute);
            enableSwitch = itemView.findViewById(R.id.intelligence_item_switch);
            // One listener for both the row and the execute text; the fragment tells them apart by
            // the view's id.
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, mData);
                    }
                }
            };
            itemView.setOnClickListener(click);
            executeTextView.setOnClickListener(click);
        }

        @Override
        public int getLayoutId() {
            return R.layout.scene_intelligence_scene_item;
        }

        @Override
        public void update(Serializable serializable, int position) {
            super.update(serializable, position);
            final Intelligence scene = (Intelligence) serializable;
            nameTextView.setText(scene.name);
            boolean automation = "1".equals(scene.catalogId);
            executeTextView.setVisibility(automation ? View.GONE : View.VISIBLE);
            enableSwitch.setVisibility(automation ? View.VISIBLE : View.GONE);
            // The old listener comes off first, so setChecked on a recycled holder does not send a
            // switch request for the row bound before.
            enableSwitch.setOnCheckedChangeListener(null);
            enableSwitch.setChecked(scene.enable);
            // The listener captures this row's scene, so it reports the scene now bound; the
            // switch's own id leads the fragment to switchAutomation.
            enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(buttonView, scene);
                    }
                }
            });
        }
    }

    public static class FootViewHolder extends BaseViewHolder {
        public FootViewHolder(View itemView) {
            super(itemView);
            // The log entry in the foot opens the scene log page through the fragment.
            itemView.findViewById(R.id.intelligence_foot_log).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, mData);
                    }
                }
            });
        }

        @Override
        public int getLayoutId() {
            return R.layout.scene_intelligence_foot_item;
        }
    }
}

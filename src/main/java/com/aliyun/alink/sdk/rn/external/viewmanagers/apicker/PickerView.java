/*
 * Lays out up to three wheel selectors side by side. Each wheel is built from one group map
 * holding a key, a list of string options, a start index and an optional unit label. Every wheel's
 * child view carries an ItemHolder tag, and later reads and updates find a wheel by scanning the
 * children and matching the key in that holder. Selections are reported through the single
 * OnWheelChangedListener field, which is read at selection time, so the listener can be set before
 * or after the wheels exist. Callers can push indices per key, replace option lists per key, and
 * read every wheel's current index as a key-to-index map.
 */
package com.aliyun.alink.sdk.rn.external.viewmanagers.apicker;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.alink.auikit.wheelview.adapter.WheelAdapter;
import com.aliyun.alink.auikit.wheelview.lib.WheelView;
import com.aliyun.alink.auikit.wheelview.listener.OnItemSelectedListener;
import com.aliyun.alink.sdk.rn.external.DensityUtils;
import com.aliyun.alink.sdk.rn.external.R;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;

public class PickerView extends LinearLayout {
    public ThemedReactContext context;
    public LayoutInflater inflater;
    public OnWheelChangedListener listener;

    public PickerView(ThemedReactContext context) {
        super(context);
        this.context = context;
        init();
    }

    public PickerView(ThemedReactContext context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public PickerView(final ThemedReactContext context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Shared by all constructors. The inflater created here is the one addWheel uses, so this must
     * run before any wheel is added. Horizontal padding is 24dp on each side, converted to pixels.
     */
    public final void init() {
        inflater = LayoutInflater.from(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setPadding((int) DensityUtils.dipToPx(getContext(), 24.0F), 0, (int) DensityUtils.dipToPx(getContext(), 24.0F), 0);
    }

    public ThemedReactContext getmContext() {
        return context;
    }

    public void setData(ReadableArray groups) {
        // Old wheels are removed first, so calling this again replaces the wheels instead of
        // adding to them.
        this.removeAllViews();
        // At most three wheels are built. Five groups give three wheels, two groups give two, and
        // any groups after the third are ignored.
        int groupsSize = 3;
        if (groups.size() < 3) {
            groupsSize = groups.size();
        }
        for (int i = 0; i < groupsSize; i++) {
            addWheel(groups.getMap(i));
        }
    }


    /**
     * Missing keys keep their defaults: index 0, and null for source, key and unit. A null map
     * returns null instead of a config.
     */
    public final ItemConfig parseItem(ReadableMap map) {
        ItemConfig itemConfig = new ItemConfig();
        ReadableArray source = null;
        String key = null;
        String unit = null;
        int idx = 0;
        if (map == null) {
            return null;
        }
        if (map.hasKey("source")) {
            source = map.getArray("source");
        }

        if (map.hasKey("key")) {
            key = map.getString("key");
        }

        if (map.hasKey("idx")) {
            idx = map.getInt("idx");
        }
        if (map.hasKey("unit")) {
            unit = map.getString("unit");
        }
        itemConfig.setIdx(idx);
        itemConfig.setSource(source);
        itemConfig.setKey(key);
        itemConfig.setUnit(unit);
        return itemConfig;
    }

    public final void addWheel(ReadableMap map) {

        // Weight 1 on every wheel splits the row's width equally among them.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
        View child = inflater.inflate(R.layout.item_react_wheelview, null);
        // The holder is stored below as the child's tag. getCurrentData and both notify methods
        // expect every child to carry one, which holds as long as children are added only here.
        final ItemHolder holder = new ItemHolder();
        ItemConfig item = parseItem(map);
        holder.key = item.getKey();
        holder.unitView = (TextView) child.findViewById(R.id.item_react_wheelview_unit_tv);
        holder.wheelView = (WheelView) child.findViewById(R.id.item_react_wheelview_wheelview);
        WheelDataAdapter adapter = new WheelDataAdapter(item.getSource());
        holder.wheelView.setAdapter(adapter);
        holder.wheelView.setCurrentItem(item.getIdx());
        // The selection listener captures this wheel's key, so each selection is reported under
        // that key.
        holder.wheelView.setOnItemSelectedListener(new WheelSelectListener(item.getKey(), item.getSource()));
        // TextUtils.isEmpty treats null and an empty string alike, so a missing or empty unit
        // hides the label with GONE and frees its space.
        if (!TextUtils.isEmpty(item.getUnit())) {
            holder.unitView.setText(item.getUnit());
            holder.unitView.setVisibility(VISIBLE);
        } else {
            holder.unitView.setVisibility(GONE);
        }
        child.setTag(holder);
        child.setLayoutParams(params);
        addView(child);
    }

    public WritableMap getCurrentData() {
        // Wheels that share a key collapse into one entry, and the later child's index wins
        // because putInt overwrites. For example, an hour wheel at 3 and a minute wheel at 15 give
        // {hour: 3, minute: 15}.
        WritableMap idxMap = Arguments.createMap();
        for (int i = 0; i < getChildCount(); i++) {
            ItemHolder holder = (ItemHolder) getChildAt(i).getTag();
            idxMap.putInt(holder.key, holder.wheelView.getCurrentItem());
        }
        return idxMap;
    }


    /**
     * Expects a map from key to {source: [...], idx: n}. Wheels whose key is absent keep their
     * options, and keys with no matching wheel are ignored.
     */
    public void notifyDataSetChanged(final ReadableMap map) {
        if (map == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            final ItemHolder holder = (ItemHolder) getChildAt(i).getTag();
            if (map.hasKey(holder.key)) {
                // Each replacement is posted to the main looper, so the wheel is changed on the UI
                // thread whatever thread calls this, and the change happens after this method
                // returns.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ReadableMap groupMap = map.getMap(holder.key);
                        ReadableArray source = groupMap.getArray("source");
                        holder.wheelView.setAdapter(new WheelDataAdapter(source));
                        holder.wheelView.setCurrentItem(groupMap.getInt("idx"));

                    }
                });
            }

        }
    }


    /**
     * Expects a flat map from key to index; for example, {minute: 30} moves only the minute wheel
     * and leaves the others in place. Unlike notifyDataSetChanged, the change is applied directly
     * on the calling thread.
     */
    public void notifyIdxsChanged(ReadableMap map) {
        for (int i = 0; i < getChildCount(); i++) {
            ItemHolder holder = (ItemHolder) getChildAt(i).getTag();
            if (map.hasKey(holder.key)) {
                holder.wheelView.setCurrentItem(map.getInt(holder.key));
            }
        }
    }


    /**
     * Only one listener is kept, and a later call replaces the earlier one.
     */
    public void setOnWheelChangedLister(OnWheelChangedListener listener) {
        this.listener = listener;
    }

    public interface OnWheelChangedListener {
        void onItemChanged(String key, int position);
    }

    /**
     * Forwards a wheel's selected position together with the key the wheel was built with. The
     * outer view's listener is looked up on each selection, so while it is null, selections are
     * dropped.
     */
    public class WheelSelectListener implements OnItemSelectedListener {
        public String key;

        public WheelSelectListener(String key, ReadableArray source) {
            this.key = key;
        }

        @Override
        public void onItemSelected(int position) {
            if (listener != null) {
                listener.onItemChanged(key, position);
            }
        }
    }

    /**
     * Tag object that ties a wheel's child view to its key and widgets, so a wheel can be found by
     * key after it is created.
     */
    public class ItemHolder {
        public WheelView wheelView;
        public TextView unitView;
        public String key;
    }

    public class ItemConfig {

        public int idx;          //当前选择的下标
        public ReadableArray source;    //可选项列表
        public String key;          //传递给底层的key值
        public String unit;         //显示在选择index的右边的区域值,例如 小时，分。

        public ReadableArray getSource() {
            return source;
        }

        public String getKey() {
            return key;
        }

        public int getIdx() {
            return idx;
        }

        public String getUnit() {
            return unit;
        }

        public void setIdx(int idx) {
            this.idx = idx;
        }

        public void setSource(ReadableArray source) {
            this.source = source;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }
    }

    /**
     * Serves a ReadableArray of strings to a wheel. A null source shows no items because the count
     * is 0.
     */
    public class WheelDataAdapter implements WheelAdapter {
        public ReadableArray source;

        public WheelDataAdapter(ReadableArray source) {
            this.source = source;
        }

        @Override
        public Object getItem(int index) {
            return getItemText(index);
        }

        @Override
        public int getItemsCount() {
            return source == null ? 0 : source.size();
        }

        @Override
        public int indexOf(Object o) {
            // Items are the strings themselves, so an argument that is not a String fails the
            // cast.
            return indexOfText((String) o);
        }

        public int indexOfText(String text) {
            // Linear search that returns the index of the first equal string, or -1 when none
            // matches.
            for (int i = 0; i < source.size(); i++) {
                if (source.getString(i).equals(text)) {
                    return i;
                }
            }
            return -1;
        }

        public String getItemText(int i) {
            return source.getString(i);
        }
    }
}

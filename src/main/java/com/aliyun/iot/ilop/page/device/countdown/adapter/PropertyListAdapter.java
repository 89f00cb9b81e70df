/*
 * Lists countdown entries for a device or control group, each row showing a name and a
 * remaining-time label. All rows share one Handler, and each view holder owns a CountdownRunnable
 * that bind re-targets and reschedules on it. The constructor stores the CountDownList but leaves
 * data empty, so rows appear only after setCountDownList or setNewData. Tapping a row opens
 * CountdownActivity to edit that entry along with the whole list.
 */
package com.aliyun.iot.ilop.page.device.countdown.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.countdown.CountDown;
import com.aliyun.iot.ilop.page.device.countdown.CountDownList;
import com.aliyun.iot.ilop.page.device.countdown.view.CountdownActivity;
import com.aliyun.iot.utils.Divided;

import java.util.ArrayList;
import java.util.List;

/**
 * 倒计时列表
 */
public class PropertyListAdapter extends RecyclerView.Adapter<PropertyListAdapter.ItemViewHolder> {

    public final String iotId;
    public final String controlGroupId;

    public PropertyListAdapter(String iotId, @Nullable String controlGroupId, CountDownList countDownList) {
        this.iotId = iotId;
        this.controlGroupId = controlGroupId;
        this.countDownList = countDownList;
    }

    public static final String TAG = "CountDownList";
    public List<CountDown> data = new ArrayList<>();
    /**
     * Shared by every holder, so a holder's pending runnable must be removed from it before the
     * holder is rebound.
     */
    public Handler handler = new Handler();
    public CountDownList countDownList;

    public List<CountDown> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder implements Divided {
        public TextView property;
        public TextView time;
        public CountdownRunnable countdownRunnable;

        public ItemViewHolder(View itemView) {
            super(itemView);
            property = itemView.findViewById(R.id.tv_property);
            time = itemView.findViewById(R.id.tv_time);
            countdownRunnable = new CountdownRunnable(handler, time, 0);
        }

        private void bind(CountDown down) {
            property.setText(down.name);

            // Removing the pending callback first stops a recycled holder from running two
            // countdowns or showing the time of the entry it held before.
            handler.removeCallbacks(countdownRunnable);
            countdownRunnable.holder = time;
            countdownRunnable.powerSwitch = down.currentSwitch();

            // Only entries with isRunning equal to 1 count down; any other value is treated as
            // zero, so the label is cleared and nothing is posted.
            int currentTimeLeft = (down.isRunning == 1 ? down.currentTimeLeft() : 0);
            countdownRunnable.secondUntilFinished = currentTimeLeft;
            if (currentTimeLeft > 0) {
                handler.postDelayed(countdownRunnable, 100);
            } else {
                time.setText("");
            }


        }
    }

    @Override
    @NonNull
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return create(parent);
    }

    private ItemViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ilop_device_countdown_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    public void setCountDownList(CountDownList countDownList) {
        this.countDownList = countDownList;

        if (countDownList != null) {
            // A null list becomes an empty one, so the rows are cleared rather than kept.
            setNewData(countDownList.list);
        } else {
            setNewData(new ArrayList<>());
        }
    }

    public void setNewData(ArrayList<CountDown> data) {
        // Copies into the adapter's own list, so later additions or removals in the passed list
        // are not shown until this is called again.
        this.data.clear();
        this.data.addAll(data);

        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        CountDown countDown = data.get(position);
        holder.bind(countDown);

        holder.itemView.setOnClickListener(v -> editCountDown(countDown, v));
    }

    private void editCountDown(CountDown value, View v) {
        // Without a CountDownList there is nothing to pass to the editor, so the tap is ignored.
        if (countDownList != null) {
            CountdownActivity.edit(v.getContext(), iotId, controlGroupId, countDownList, value);
        }
    }
}

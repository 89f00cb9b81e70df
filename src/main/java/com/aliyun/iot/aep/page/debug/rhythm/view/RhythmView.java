/*
 * Wraps the device list in a full-width popup window tied to an Activity. The constructor inflates
 * the layout, configures the popup and wires a RhythmAdapter to the caller's listener. addList and
 * setPosition pass straight through to that adapter, and showPopupWindow displays the popup and
 * dims the host window.
 */
package com.aliyun.iot.aep.page.debug.rhythm.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.page.debug.R;
import com.aliyun.iot.aep.page.debug.performance.DeviceData;

import java.util.List;

public class RhythmView extends PopupWindow {

    public Activity context;
    public RhythmAdapter adapter;
    public View conentView;
    public RecyclerView listView;
    public TextView pop_title,pop_cancel;

    @SuppressLint({"InflateParams", "NewApi", "WrongConstant"})
    public RhythmView(final Activity context, OnItemClickListener listener) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;

        conentView = inflater.inflate(R.layout.list_rhythm, null);
        setContentView(conentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setFocusable(true);

        update();
        setOutsideTouchable(false);

        // A fully transparent drawable, so only the inflated layout's own background is visible.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

        setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        adapter = new RhythmAdapter();
        listView = conentView.findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(adapter);

        // The listener goes to the adapter, which calls it on each row tap; nothing on that path
        // dismisses the popup.
        adapter.setOnItemClickListener(listener);


    }

    /**
     * Acts on the host activity's window, not on the popup: it sets that window's alpha to the
     * given value and adds FLAG_DIM_BEHIND.
     */
    private void darkenBackground(Float bgcolor) {

        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgcolor;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);


    }


    public void addList(List<DeviceData> list){
        adapter.addRhythmList(list);
    }

    public void dismissPopupWindow() {
        dismiss();
    }
    public void setPosition(int position) {
        adapter.setPosition(position);
    }
    public void showPopupWindow(View parent) {
        // The isShowing guard makes repeat calls while the popup is open do nothing, so the host
        // window is dimmed once per showing.
        if (!isShowing()) {
            showAsDropDown(parent);

            showAsDropDown(parent, 0, 10);

            showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            darkenBackground(0.9f);
        }
    }


}

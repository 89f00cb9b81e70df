/*
 * Compound view for a discovery test: it inflates its layout, routes start and stop taps to an
 * IViewOnClick, reads two product key fields plus interval and total fields, and shows total,
 * success and fail counts, a rate string and a list of found entries. The owner sets the callback
 * with setOnClick, reads inputs through the getters, can lock all four fields with
 * setInputFocusable, and pushes results through findResult and findList.
 */
package com.aliyun.iot.aep.page.debug.coap.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aliyun.iot.aep.page.debug.R;

import java.util.List;

public class ViewFind extends LinearLayout {
    /**
     * Kept from initView because findList needs a Context to build its adapter.
     */
    public Context mContext;

    public EditText etPk01;
    public EditText etPk02;
    public EditText etTotalTime;
    public EditText etIntervalTime;

    public TextView tvTotalCount;
    public TextView tvSuccessCount;
    public TextView tvFailCount;
    public TextView tvSuccessRate;
    public ListView lvListFind;

    public Button btnStart;
    public Button btnStop;

    public IViewOnClick mIViewOnClick;

    public ViewFind(Context context) {
        super(context);
        initView(context);
    }

    public ViewFind(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Both constructors call this, so views built in code or from XML get the same children and
     * listeners; inflate attaches the layout to this view, which lets findViewById find the
     * children.
     */
    private void initView(Context context) {
        mContext = context;
        LinearLayout.inflate(context, R.layout.view_coap_find, this);

        etPk01 = findViewById(R.id.et_pk_01);
        etPk02 = findViewById(R.id.et_pk_02);
        etTotalTime = findViewById(R.id.et_total_time);
        etIntervalTime = findViewById(R.id.et_interval_time);
        tvTotalCount = findViewById(R.id.tv_total_count);
        tvSuccessCount = findViewById(R.id.tv_success_count);
        tvFailCount = findViewById(R.id.tv_fail_count);
        tvSuccessRate = findViewById(R.id.tv_success_rate);
        lvListFind = findViewById(R.id.lv_list_find);
        btnStart = findViewById(R.id.btn_start);
        btnStop = findViewById(R.id.btn_stop);

        // mIViewOnClick is used without a null check, so setOnClick must be called before the user
        // can tap.
        btnStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mIViewOnClick.onStart();
            }
        });
        btnStop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mIViewOnClick.onStop();
            }
        });
    }

    /**
     * Each call builds a new ArrayAdapter and replaces the old one, so the list shows only the
     * given items, each drawn with its toString in the platform's simple_expandable_list_item_1
     * layout.
     */
    public void findList(List<String> list) {
        ArrayAdapter arrayAdapter = new ArrayAdapter(mContext, android.R.layout.simple_expandable_list_item_1, list);
        lvListFind.setAdapter(arrayAdapter);
    }

    /**
     * Each count is joined with an empty string because TextView.setText(int) would read a bare
     * int as a string resource ID.
     */
    public void findResult(int totalCount, int successCount, int failCount, String successRate) {
        tvTotalCount.setText(totalCount + "");
        tvSuccessCount.setText(successCount + "");
        tvFailCount.setText(failCount + "");
        tvSuccessRate.setText(successRate);
    }

    /**
     * Returns the trimmed text, which may be empty; no format check is made here.
     */
    public String getPk01() {
        return etPk01.getText().toString().trim();
    }

    public String getPk02() {
        return etPk02.getText().toString().trim();
    }

    /**
     * Blank input gives 0, and " 200 " gives 200; text that is not a number, or a number beyond
     * int range, makes Integer.parseInt throw NumberFormatException.
     */
    public Integer getTimeInterval() {
        String timeInterval = etIntervalTime.getText().toString().trim();
        return TextUtils.isEmpty(timeInterval) ? 0 : Integer.parseInt(timeInterval);
    }

    public Integer getTimeTotal() {
        String timeTotal = etTotalTime.getText().toString().trim();
        return TextUtils.isEmpty(timeTotal) ? 0 : Integer.parseInt(timeTotal);
    }

    /**
     * Both focus flags have to change for touch editing to be blocked or allowed again; when the
     * fields are re-enabled, the first product key field takes focus.
     */
    public void setInputFocusable(boolean focusable) {
        etPk01.setFocusable(focusable);
        etPk02.setFocusable(focusable);
        etTotalTime.setFocusable(focusable);
        etIntervalTime.setFocusable(focusable);
        etPk01.setFocusableInTouchMode(focusable);
        etPk02.setFocusableInTouchMode(focusable);
        etTotalTime.setFocusableInTouchMode(focusable);
        etIntervalTime.setFocusableInTouchMode(focusable);
        if (focusable) {
            etPk01.requestFocus();
        }
    }

    public void setOnClick(IViewOnClick iViewOnClick) {
        this.mIViewOnClick = iViewOnClick;
    }
}

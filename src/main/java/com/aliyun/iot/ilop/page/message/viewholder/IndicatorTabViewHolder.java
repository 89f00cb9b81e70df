/*
 * Drives one tab of a page indicator. The tab shows a title and a red dot when the tab has
 * messages. When checked, the tab uses the accent colour, bold text and a selected root; otherwise
 * it uses the secondary colour and normal text. upDateData takes the look from the data's
 * isSelected flag. onTabChecked sets the look and writes the new state back into the stored data
 * object, so a later upDateData with that same object keeps the user's choice.
 */
package com.aliyun.iot.ilop.page.message.viewholder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aliyun.iot.ilop.page.message.R;
import com.aliyun.iot.ilop.page.message.base.viewcomponent.PageIndicator;
import com.aliyun.iot.ilop.page.message.data.IndicatorTabData;

public class IndicatorTabViewHolder extends PageIndicator.BaseTabViewHolder<IndicatorTabData> {
    public View mIndicatorTabPoint;
    public TextView mIndicatorTabTitle;
    public RelativeLayout mIndicatorTabRoot;
    public boolean isChecked;
    public IndicatorTabData mIndicatorTabData;

    public int colorAccent;
    public int colorTextSecondary;

    public IndicatorTabViewHolder(View view) {
        super(view);
        // Both colours are resolved once per holder from the view's context, so each state change
        // only swaps stored ints.
        colorAccent = ContextCompat.getColor(view.getContext(), R.color.color_custom_action);
        colorTextSecondary = ContextCompat.getColor(view.getContext(), R.color.message_itemview_status_color);
    }

    @Override
    public void initView() {
        mIndicatorTabRoot = mView.findViewById(R.id.pageindicator_tabroot_relativelayout);
        mIndicatorTabTitle = mView.findViewById(R.id.pageindicator_tabtitle_textview);
        mIndicatorTabPoint = mView.findViewById(R.id.pageindicator_tabredpoint_view);
    }

    @Override
    public void onTabChecked(boolean isChecked) {
        this.isChecked = isChecked;
        // Before the first upDateData there is no data object to update, so only the views change.
        if (mIndicatorTabData != null) {
            mIndicatorTabData.isSelected = isChecked;
        }
        mIndicatorTabRoot.setSelected(isChecked);
        mIndicatorTabTitle.setTextColor(isChecked ? colorAccent : colorTextSecondary);
        mIndicatorTabTitle.setTypeface(null, isChecked ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public void upDateData(IndicatorTabData data) {
        // A null item leaves the tab showing whatever it displayed before.
        if (data == null) {
            return;
        }
        mIndicatorTabData = data;
        // Any positive count shows the dot; zero or a negative count hides it.
        mIndicatorTabPoint.setVisibility(mIndicatorTabData.tabMessageNum > 0 ? View.VISIBLE : View.GONE);
        mIndicatorTabTitle.setText(mIndicatorTabData.tabTitle);
        isChecked = mIndicatorTabData.isSelected;
        mIndicatorTabTitle.setTextColor(isChecked ? colorAccent : colorTextSecondary);
        mIndicatorTabTitle.setTypeface(null, isChecked ? Typeface.BOLD : Typeface.NORMAL);
        mIndicatorTabRoot.setSelected(isChecked);
    }
}

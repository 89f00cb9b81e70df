/*
 * Adapter for the home selection dialog, with one row per home name. The row whose name equals
 * mCurrentName is drawn in the action colour, in bold, with its check icon shown. The other rows
 * use normal grey text with no icon. A divider-like view_drag is shown only under the last row.
 * Each call inflates a fresh row, getItem returns null and ids are 0.
 */
package com.aliyun.iot.ilop.page.deviceadd.deployguide.view.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;

import java.util.List;

/**
 * description: Home 选择框 adapter
 */

public class HomeDialogAdapter extends BaseAdapter {
    public List<String> mNames;
    public Context mCcontext;
    /**
     * Compared with equals against each name, which is case-sensitive. A null current name marks
     * no row.
     */
    public String mCurrentName;

    public HomeDialogAdapter(List<String> names,Context context,String currentName ) {
        mNames=names;
        mCcontext=context;
        mCurrentName=currentName;
    }

    @Override
    public int getCount() {
        return mNames.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LinearLayout.inflate(mCcontext, R.layout.device_add_sdk_home_dialog_layout,null);
        TextView HomeName = view.findViewById(R.id.tv_home_name);
        ImageView ivHomeChoose = view.findViewById(R.id.iv_home_choose);
        View viewDrag = view.findViewById(R.id.view_drag);

        HomeName.setText(mNames.get(position));
        /*
         * 给ivHomeChoose 设置color
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Tinting needs API 21 or later. On older devices the icon keeps its own colours. The
            // colour comes from the application's resources, not mCcontext.
            ivHomeChoose.setImageTintList(
                    ColorStateList.valueOf(AApplication.getInstance().getResources().getColor(R.color.color_custom_action)));
        }
        // With names ["Home","Office"] and current name "Office", row 1 is bold with the icon
        // shown and row 0 is plain with the icon hidden.
        if (mNames.get(position).equals(mCurrentName)){
            HomeName.setTextColor(mCcontext.getResources().getColor(R.color.color_custom_action));
            HomeName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            ivHomeChoose.setVisibility(View.VISIBLE);

        }else {
            HomeName.setTextColor(mCcontext.getResources().getColor(R.color.deviceadd_main_text_333333));
            HomeName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            ivHomeChoose.setVisibility(View.GONE);
        }

        // Shown only for the last index. In a one-item list, row 0 is both first and last, so it
        // shows.
        if (position == mNames.size()-1){

            viewDrag.setVisibility(View.VISIBLE);
        }else {
            viewDrag.setVisibility(View.GONE);
        }
        return view;
    }
}

/*
 * Binds the placeholder row that a scene list shows when it has no entries. The constructor looks
 * up the picture, the message and the optional add button. update() picks a message and picture
 * from the EmptyData group id. When the scene app bar is found in the hosting Activity's window,
 * update() makes the row fill its parent, with a bottom margin of the bar's total scroll range
 * minus 43dp. Taps on the add button go to the inherited item click listener along with the
 * holder's data.
 */
package com.aliyun.iot.ilop.page.scene.intelligence.viewholder;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.customize.Customize;
import com.aliyun.iot.ilop.page.scene.base.BaseViewHolder;
import com.aliyun.iot.ilop.page.scene.intelligence.data.EmptyData;
import com.aliyun.iot.ilop.scene.R;
import com.google.android.material.appbar.AppBarLayout;

import java.io.Serializable;

public class EmptyViewHolder extends BaseViewHolder {

    public static final String TAG = "EmptyViewHolder";
    /**
     * Despite the name this is a plain ImageView; update() only sets a drawable resource on it.
     */
    public ImageView lottieAnimationView;
    public TextView plsAddTextView;
    public Rect itemViewRect = new Rect();
    public AppBarLayout appBarLayout;
    /**
     * Scroll range read from the app bar in the last update() that found one; it stays 0 until
     * then.
     */
    public int totalScrollRange;
    public ImageView addImageView;

    public View item;

    public EmptyViewHolder(View itemView) {
        super(itemView);
        item = itemView;
        lottieAnimationView = item.findViewById(R.id.intelligence_lottie_animation);
        plsAddTextView = item.findViewById(R.id.intelligence_empty_scene);
        addImageView = item.findViewById(R.id.intelligence_add_scene);
        // The layout may lack the add button, so customisation and the click listener are applied
        // only when the view exists.
        if (addImageView != null){
            if (Customize.getInstance().isCustomized()) {
                addImageView.setImageResource(R.drawable.empty_add_img_app_factory);
                // setImageTintList exists from API 21, so older devices show the customised
                // drawable without the custom tint.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    addImageView.setImageTintList(ColorStateList.valueOf(AApplication.getInstance().getResources().getColor(R.color.color_custom_action)));
                }
            }
            addImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps before a listener is set do nothing; otherwise the tapped view and the
                    // holder's current data are forwarded.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, mData);
                    }
                }
            });
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.scene_fragment_empty_scene;
    }

    /**
     * Installs new full-size params with only a bottom margin, so any other margins previously set
     * on the item are dropped.
     */
    public void setScrollRange(int scrollRange) {
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.bottomMargin = scrollRange;
        item.setLayoutParams(layoutParams);
    }

    @Override
    public void update(Serializable serializable, int position) {
        super.update(serializable, position);
        Context context = itemView.getContext();
        // Only an Activity context has a window to search; with any other context appBarLayout
        // keeps the value from a previous update(), or null.
        if (context instanceof Activity) {
            // Lookup failures are printed and ignored so that binding of the text and picture
            // still happens.
            try {
                appBarLayout = ((Activity)context).getWindow().getDecorView().findViewById(R.id.scene_app_bar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (appBarLayout != null) {
            totalScrollRange = appBarLayout.getTotalScrollRange();
            // Edits the params object already attached to the item rather than installing a new
            // one; the cast requires the item to sit in a RecyclerView.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            ALog.d(TAG,"totalScrollRange->"+totalScrollRange);
            // Example: a 600px scroll range at density 3.0 makes 43dp equal 129px, so the margin
            // is 471px; a range below 43dp gives a negative margin.
            int paddingBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 43, AApplication.getInstance().getResources().getDisplayMetrics());
            layoutParams.bottomMargin = totalScrollRange - paddingBottom;
        }

        if ( serializable instanceof EmptyData ) {
            final int finalBgId;
            final int finalTvId;
            int sceneBgId = R.drawable.scene_empty_default;
            int sceneTvId = R.string.intelligence_no_scene_pls_add;
            EmptyData emptyData = (EmptyData) serializable;

            // Group "1" selects the automation text and picture; "0", any other id and null all
            // end up with the default scene ones.
            if ("1".equals(emptyData.groupId)) {
                sceneTvId = R.string.intelligence_no_autoscene_pld_add;
                sceneBgId = R.drawable.scene_auto_empty_default;
            } else if ("0".equals(emptyData.groupId)) {
                sceneTvId = R.string.intelligence_no_scene_pls_add;
                sceneBgId = R.drawable.scene_empty_default;
            }
            // Copied into finals so the Runnable below can capture them.
            finalBgId = sceneBgId;
            finalTvId = sceneTvId;
            // The views are changed on the UI thread, and only when both exist; otherwise neither
            // is changed.
            ThreadTools.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(plsAddTextView !=null && lottieAnimationView !=null){
                        plsAddTextView.setText(finalTvId);
                        lottieAnimationView.setImageResource(finalBgId);
                    }
                }
            });
        }
    }

}

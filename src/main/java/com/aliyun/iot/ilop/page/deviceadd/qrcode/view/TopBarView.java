/*
 * Builds a vertical top bar with a back control, a title, a description line, and right-side text
 * and image actions, inflated from a layout and exposed through public view fields. Only the
 * two-argument constructor inflates the layout and looks up the views. setTopBar makes the back
 * control fade its icon while pressed and call the Activity's onBackPressed. It also picks the
 * title size by whether the title holds a CJK ideograph or full-width punctuation, then fills in
 * the title and description. The other setters each change one view; only the two colour setters
 * and setTitle check for a null view.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TopBarView extends LinearLayout {


    public View.OnClickListener mListener;


    public View ivBack;
    public RelativeLayout ivRight;
    public ImageView backImgView;
    public ImageView ivRightImage;
    public TextView tvTitle;
    public TextView tvDesc;

    public TextView tvRight;

    public TextView getDescV() {
        return tvDesc;
    }


    public TopBarView(Context context) {
        // Only sets the orientation. No layout is inflated, so every view field stays null, and
        // any setter without a null check needs the two-argument constructor.
        super(context);
        setOrientation(VERTICAL);
    }

    public TopBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.deviceadd_qrcode_topbar, this);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvDesc = findViewById(R.id.tv_desc);
        backImgView = findViewById(R.id.backImgView);
        tvRight = findViewById(R.id.tv_right);
        ivRight = findViewById(R.id.iv_right);
        ivRightImage = findViewById(R.id.rightImgView);
        // The bar's own id is set to top_bar in code, replacing any id given in XML.
        setId(R.id.top_bar);

    }


    public void setTvDesc(String desc) {
        // A null description is shown as an empty string.
        tvDesc.setText(TextUtils.isEmpty(desc) ? "" : desc);
    }

    public void setTitleTextColor(int color) {
        if (tvTitle != null) {
            tvTitle.setTextColor(color);
        }
    }

    public void setDescTextColor(int color) {
        if (tvDesc != null) {
            tvDesc.setTextColor(color);
        }
    }

    public void setTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void setRightText(int strId) {
        tvRight.setText(strId);
    }

    public void setBackVisibility(int vi) {
        // Visibility is applied to the whole back container, not only its icon.
        ivBack.setVisibility(vi);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The icon is looked up under ivBack, so the tint applies only if backImgView sits
            // inside that container; setImageTintList needs API 21, so older devices keep the icon
            // untinted.
            ImageView backImgView = ivBack.findViewById(R.id.backImgView);
            if (backImgView != null) {
                backImgView.setImageTintList(ColorStateList.valueOf(AApplication.getInstance().getResources().getColor(R.color.deviceadd_main_text_333333)));
            }
        }
    }

    public void setRightImage(int mRid) {
        ivRightImage.setImageResource(mRid);
    }

    public void setRightClickListener(View.OnClickListener mClickListener) {
        tvRight.setOnClickListener(mClickListener);
    }

    public void setRightImageClickListener(View.OnClickListener mClickListener) {
        ivRight.setOnClickListener(mClickListener);
    }

    public void setRightImageVisibility(int visibility) {
        ivRight.setVisibility(visibility);
    }

    public void setRightTextVisibility(int visibility) {
        tvRight.setVisibility(visibility);
    }

    /**
     * Throws for a null or empty string instead of returning false, so callers must catch it.
     */
    private boolean isContainChinese(String str) throws Exception {
        if (TextUtils.isEmpty(str)) {
            throw new Exception("str context is empty!");
        }
        // The class matches one character from the CJK ideograph range U+4E00 to U+9FA5 or one of
        // the listed full-width punctuation marks, and find succeeds on the first such character
        // anywhere in the string.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5\\！\\，\\。\\（\\）\\《\\》\\“\\”\\？\\：\\；\\【\\】]");
        Matcher matcher = p.matcher(str);
        if (matcher.find()) {
            return true;
        } else {
            return false;
        }
    }

    public void setTopBar(final Activity activity, final String title, String desc) {
        ivBack.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Pressing fades the icon to 40 percent over 300 ms, and release or cancel
                        // restores it over 250 ms. The alpha checks skip starting an animation
                        // when the icon is already at its target.
                        if (backImgView.getAlpha() != 0.4f) {
                            backImgView.animate().alpha(0.4f).setDuration(300).start();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (backImgView.getAlpha() != 1f) {
                            backImgView.animate().alpha(1f).setDuration(250).start();
                        }
                        break;
                }
                // Returning false leaves the touch unconsumed, so the click listener below still
                // fires.
                return false;
            }
        });

        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back control delegates to the Activity, so its own back handling decides
                // what happens.
                activity.onBackPressed();
            }
        });

        try {
            // A title containing any matching character gets 28 sp, while one like "Add device"
            // gets 24 sp. For a null or empty title the exception is caught and the size is left
            // as it was.
            if (isContainChinese(title)) {
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.0f);
            } else {
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Null title or description values are shown as empty strings.
        tvTitle.setText(TextUtils.isEmpty(title)? "": title);
        tvDesc.setText(TextUtils.isEmpty(desc)? "": desc);
    }
}

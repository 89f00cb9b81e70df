/*
 * Shows a dialog with a title, a tip text and one of two bottom button bars. The normal style uses
 * a left and right pair, and the alert style uses a single button. The constructors inflate the
 * layout through the overridden setContentView, which looks up every child view. Callers must call
 * initAlertStyle or initNormalStyle to show a bar and attach its click handlers. The handlers read
 * mListener on each tap, so the listener can be set before or after. release dismisses the dialog
 * and clears the listener.
 */
package com.aliyun.iot.ilop.page.message.base.viewcomponent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.iot.ilop.page.message.R;

public class SimpleDialog extends Dialog{

    /**
     * Style codes checked by SimpleDialogBuilder.buildSimpleDialog. Any other value makes it log
     * an error and return null.
     */
    public static final int STYLE_ALERT = 1;
    public static final int STYLE_NORMAL = 2;

    public RelativeLayout mRootView;
    public LinearLayout mContentRealView;
    public TextView mTitle;
    public TextView mContentTip;
    public FrameLayout mBottomBtnArea;
    public LinearLayout mBottomBtnNormalArea;
    public TextView mBottomLeftBtn;
    public TextView mBottomRightBtn;
    public LinearLayout mAlertBottomBtnArea;  //底部只有一个按钮的区域
    public TextView mBottomBtnSingleBtn;  //底部只有一个按钮的居中区域

    public OnButtonClickListener mListener;

    public SimpleDialog(Context context) {
        // Theme id 0 lets Dialog use the context's default dialog theme.
        this(context, 0);
    }

    public SimpleDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.ilop_message_simpledialog);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Rerunning initView here keeps the fields in step with whichever layout was set last. Ids
        // missing from a new layout leave null fields.
        super.setContentView(layoutResID);
        initView();
    }

    /**
     *  拿到子View
     */
    private void initView() {
        mRootView = findViewById(R.id.simpledialog_rootview);
        mContentRealView = findViewById(R.id.simpledialog_contentview);
        mTitle = findViewById(R.id.simpledialog_title);
        mContentTip = findViewById(R.id.simpledialog_tip_content);
        mBottomBtnArea = findViewById(R.id.simpledialog_bottombtn_area);
        mBottomBtnNormalArea = findViewById(R.id.simpledialog_normal_bottombtn_area);
        mBottomLeftBtn = findViewById(R.id.simpledialog_bottombtn_left);
        mBottomRightBtn = findViewById(R.id.simpledialog_bottombtn_right);
        mAlertBottomBtnArea = findViewById(R.id.simpledialog_alert_bottombtn_area);
        mBottomBtnSingleBtn = findViewById(R.id.simpledialog_bottombtn_single);
    }

    public void setTitle(String title){
        // A null or empty title hides the view with GONE. Otherwise the text is shown.
        if(!TextUtils.isEmpty(title)){
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        }else{
            mTitle.setVisibility(View.GONE);
        }
    }

    /**
     * 设置内容
     */
    public void setContent(String content){

        // Null content leaves the previous text and visibility in place. An empty string still
        // makes the tip visible.
        if(null != content){
            mContentTip.setText(content);
            mContentTip.setVisibility(View.VISIBLE);
        }
    }

    public void setBottomSingleBtnText(String text){
        if(null != mBottomBtnSingleBtn){

            // Null or empty text keeps the button's existing label.
            if(!TextUtils.isEmpty(text)) {
                mBottomBtnSingleBtn.setText(text);
            }

        }
    }

    public void setBootomLeftBtnText(String text){
        if(null != mBottomLeftBtn){

            if(!TextUtils.isEmpty(text)){
                mBottomLeftBtn.setText(text);
            }
        }
    }

    public void setBottomRightBtnText(String text){
        if(null != mBottomRightBtn){
            if(!TextUtils.isEmpty(text)){
                mBottomRightBtn.setText(text);
            }
        }
    }


    /**
     * Hides the two-button container and shows the single-button bar. Only the single button gets
     * a handler, and it calls onAlertConfirmBtnClick.
     */
    public void initAlertStyle(){
        mBottomBtnArea.setVisibility(View.GONE);
        mAlertBottomBtnArea.setVisibility(View.VISIBLE);

        mBottomBtnSingleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onAlertConfirmBtnClick(v);
                }
            }
        });
    }

    /**
     * Shows the two-button container and hides the alert bar. Left taps go to onLeftBtnClick and
     * right taps to onRightBtnClick, and the single button gets no handler.
     */
    public void initNormalStyle(){
        mBottomBtnArea.setVisibility(View.VISIBLE);
        mAlertBottomBtnArea.setVisibility(View.GONE);

        mBottomLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onLeftBtnClick(v);
                }
            }
        });
        mBottomRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onRightBtnClick(v);
                }
            }
        });
    }


    /**
     * Only stores the listener and attaches no handlers. Which buttons respond depends on the init
     * style method that was called.
     */
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Only the callbacks of the chosen style are invoked: onAlertConfirmBtnClick for the alert
     * style, and the left and right pair for the normal style.
     */
    public interface OnButtonClickListener{
        void onAlertConfirmBtnClick(View v);
        void onLeftBtnClick(View v);
        void onRightBtnClick(View v);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 释放资源
     */
    public void release() {
        // Dismisses, then clears the listener so later taps reach nothing.
        dismiss();
        mListener=null;
    }


}

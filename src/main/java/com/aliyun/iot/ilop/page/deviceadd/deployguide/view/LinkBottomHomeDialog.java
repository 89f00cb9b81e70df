/*
 * Builds a bottom-anchored dialog with a title, a delete icon and a list backed by an adapter from
 * the caller. The Builder collects the context, adapter, title, list size and two callbacks. The
 * constructor inflates the layout, wires the callbacks and styles the window. show() then displays
 * the dialog at full screen width and sizes its height from the list size. Both callbacks receive
 * the dialog, so the caller can dismiss it from there.
 */
package com.aliyun.iot.ilop.page.deviceadd.deployguide.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.iot.ilop.page.device.add.qrcode.R;

import java.lang.ref.WeakReference;

public class LinkBottomHomeDialog {
    public TextView mTitleText;
    public ImageView mDeleteImg;
    public ListView mHomeListView;
    public  AlertDialog mDialog;


    //点击事件的回调
    public interface OnClickListener {
        /**
         * Runs with the dialog when the delete icon is tapped.
         */
        void onClick(AlertDialog dialog);
    }

    public interface OnItemClickListener{
        /**
         * In the shown code the string is always "" and the int is the tapped row's position.
         */
        void onItemClick(AlertDialog dialog, String s, int i);
    }

    public static class Builder{
        public static final int NORMAL = 1;
        public static final int INPUT = 2;

        public Context mContext;
        public OnClickListener mOnClickListener;  //删除按钮的事件
        /**
         * Read only by show() to pick the dialog height; the default 0 gives a wrap-content
         * height.
         */
        public int mListSize = 0;
        public String mTitle;
        public BaseAdapter mAdapter;
        public OnItemClickListener mOnItemClickListener;


        /**
         * This constructor leaves mAdapter null, so the list gets no adapter unless the
         * two-argument form is used.
         */
        public Builder(Context context){
            mContext = context;
        }

        public Builder(Context context, BaseAdapter adapter){
            mContext = context;
            mAdapter = adapter;
        }

        /**
         * The title and adapter are read at construction. The two callbacks are read from the
         * builder at click time, so setting them after create() still takes effect.
         */
        public LinkBottomHomeDialog create(){
            return new LinkBottomHomeDialog(this);
        }

        public LinkBottomHomeDialog.Builder setDeleteListener(OnClickListener listener){
            mOnClickListener = listener;
            return this;
        }

        public LinkBottomHomeDialog.Builder setListSize(int size){
            mListSize = size;
            return this;
        }

        public LinkBottomHomeDialog.Builder setOnItemClickListener(OnItemClickListener listener){
            mOnItemClickListener = listener;
            return this;
        }

        public LinkBottomHomeDialog.Builder setTitle(String title){
            mTitle = title;
            return this;
        }
    }

    public LinkBottomHomeDialog(final LinkBottomHomeDialog.Builder builder){	//building Dialog
        mDialog = new AlertDialog.Builder(builder.mContext).create();	//创建并保存dialog对象。
        View view = LayoutInflater.from(builder.mContext).inflate(R.layout.device_add_sdk_choose_home_dialog, null);	//动态加载dialog布局


        mDeleteImg = view.findViewById(R.id.iv_delete);
        mHomeListView = view.findViewById(R.id.lv_home);
        mTitleText = view.findViewById(R.id.tv_title);
        mDialog.setView(view);	//set自定义的布局
        mHomeListView.setAdapter(builder.mAdapter);

        mDialog.getWindow().setWindowAnimations(com.aliyun.iot.link.ui.component.R.style.ActionSheetDialogAnimation);	//设置dialog的动作，显示或隐藏。可以在style里面自己定义。
        mDialog.getWindow().setGravity(Gravity.BOTTOM);	//设置dialog在界面中的显示位置。
        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mDeleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClickListener listener = builder.mOnClickListener;	//获取builder里的OnClickListener对象。
                if(listener != null){
                    listener.onClick(mDialog);
                }
            }
        });
        
        mHomeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 if(builder.mOnItemClickListener != null){
                     builder.mOnItemClickListener.onItemClick(mDialog, "", position);
                 }
            }
        });

        mTitleText.setText(builder.mTitle);
    }

    /**
     * More than 8 rows caps the height at 80% of the display, e.g. 10 rows on a 2000 px display
     * gives 1600. Eight rows or fewer leave the height at wrap content.
     */
    private void setDialogHeight(int size, AlertDialog dialog, Activity activity) {
        // 获取屏幕的高度和宽度
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();//获取dialog窗体的属性
        if (size > 8) {
            lp.height = (int) (display.getHeight() * 0.8); //高度设置屏幕的0.8
        }
        if (size <= 8) {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; //高度自适应
        }
        dialog.getWindow().setAttributes(lp);
    }

    public void dismiss(){
       mDialog.dismiss();
    }

    /**
     * Padding, width and height are set after show(), so they apply on top of the dialog's setup
     * at show time.
     */
    public void show(Builder builder, WeakReference<Activity> weakReference){
        mDialog.show();
        // Clearing the decor padding lets the full-width layout below reach both screen edges.
        mDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);//可以去掉其与左右两边的间隙
        mDialog.getWindow().setLayout(mDialog.getWindow().getContext().getResources().getDisplayMetrics().widthPixels, WindowManager.LayoutParams.WRAP_CONTENT);
        // If the activity is missing or already collected, the height stays at the wrap-content
        // value set on the line above.
        if (weakReference != null && weakReference.get() != null){
            setDialogHeight(builder.mListSize, mDialog, weakReference.get());
        }

    }

}

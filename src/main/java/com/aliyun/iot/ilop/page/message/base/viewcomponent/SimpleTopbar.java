/*
 * A title bar view that inflates its layout into itself, keeps handles to the back area, icon,
 * title, right menu and the cancel, save and edit buttons, and sends their clicks through one
 * shared onClick. A back-area click calls onBackPressed on the host Activity. Save, edit and
 * cancel clicks go to listeners stored by the setters. setMode picks which of those buttons show,
 * and the text and icon setters skip null or non-positive arguments.
 */
package com.aliyun.iot.ilop.page.message.base.viewcomponent;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.iot.ilop.page.message.R;

public class SimpleTopbar extends FrameLayout implements View.OnClickListener {

    public static final int MODE_NORMAL = 0;
    public static final int MODE_EDIT = 1;
    public static final int MODE_SAVE = 2;

    public Context context;
    public TextView mCancel;
    public TextView mEdit;
    public View mBackArea;
    public ImageView mBackIcon;
    public TextView mTitle;
    public TextView mRightMenu;
    public TextView mSave;
    public View mTopbar;
    public View.OnClickListener onEditClickListener;
    public View.OnClickListener onCancelClickListener;
    public View.OnClickListener onSaveClickListener;

    /**
     * The shorter constructors pass null attributes and a zero style through, so initView runs
     * exactly once whichever constructor is used.
     */
    public SimpleTopbar(@NonNull Context context) {
        this(context, null);
    }

    public SimpleTopbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleTopbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // With attachToRoot true, inflate returns the root, so mTopbar is this FrameLayout and the
        // later findViewById calls on this search the same tree.
        mTopbar = LayoutInflater.from(context).inflate(R.layout.ilop_message_view_topbar, this, true);

        mBackArea = mTopbar.findViewById(R.id.topbar_backarea_framelayout);
        mBackIcon = mTopbar.findViewById(R.id.topbar_backicon_imageview);
        mTitle = mTopbar.findViewById(R.id.topbar_title_textview);
        mRightMenu = mTopbar.findViewById(R.id.topbar_rightmenu_textview);
        mCancel = findViewById(R.id.topbar_cancel_textview);
        mSave = findViewById(R.id.topbar_save_textview);
        mEdit = findViewById(R.id.topbar_edit_textview);

        // All four controls share this class as listener, so onClick tells them apart by view id.
        mBackArea.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mSave.setOnClickListener(this);
        mEdit.setOnClickListener(this);

        // Starts in normal mode: only the back area shows and the cancel, save and edit buttons
        // are hidden.
        setMode(MODE_NORMAL);
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.topbar_backarea_framelayout) {
            Context context = getContext();
            // Only a context that is itself an Activity gets the back press; any other context
            // makes the click do nothing.
            if (context instanceof Activity) {
                ((Activity) context).onBackPressed();
            }
        } else if (viewId == R.id.topbar_save_textview) {
            // Listeners are read at click time, so they may be set before or after setMode; a null
            // listener makes the click a no-op.
            if (null != onSaveClickListener) {
                onSaveClickListener.onClick(v);
            }
        } else if (viewId == R.id.topbar_edit_textview) {
            if (null != onEditClickListener) {
                onEditClickListener.onClick(v);
            }
        } else if (viewId == R.id.topbar_cancel_textview) {
            if (null != onCancelClickListener) {
                onCancelClickListener.onClick(v);
            }
        }
    }

    /**
     * A non-null listener replaces this view as the back-area handler, so the default
     * onBackPressed call no longer happens; null keeps the default.
     */
    public void setBackAreaOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            mBackArea.setOnClickListener(listener);
        }
    }

    public void setBackIcon(int img) {
        // Zero or negative ids are ignored, leaving the current icon in place.
        if (img <= 0) {
            return;
        }
        mBackIcon.setImageResource(img);
    }

    public void setBackIcon(Drawable img) {
        if (img == null) {
            return;
        }
        mBackIcon.setImageDrawable(img);
    }

    /**
     * 设置模式
     *
     * @param mode
     */
    public void setMode(int mode) {
        // Any value other than MODE_EDIT or MODE_SAVE, for example 5, falls through to the normal
        // layout. Save mode is the only one that hides the back area.
        if (MODE_EDIT == mode) {
            mCancel.setVisibility(View.GONE);
            mSave.setVisibility(View.GONE);
            mEdit.setVisibility(View.VISIBLE);
            mBackArea.setVisibility(View.VISIBLE);
        } else if (MODE_SAVE == mode) {
            mCancel.setVisibility(View.VISIBLE);
            mSave.setVisibility(View.VISIBLE);
            mEdit.setVisibility(View.GONE);
            mBackArea.setVisibility(View.GONE);
        } else {
            mCancel.setVisibility(View.GONE);
            mSave.setVisibility(View.GONE);
            mEdit.setVisibility(View.GONE);
            mBackArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置取消按钮的监听事件
     *
     * @param onCancelClickListener
     */
    public void setOnCancelClickListener(View.OnClickListener onCancelClickListener) {
        // Passing null clears the listener, so later cancel clicks are ignored.
        this.onCancelClickListener = onCancelClickListener;
    }

    /**
     * 设置编辑按钮的监听事件
     *
     * @param onEditClickListener
     */
    public void setOnEditClickListener(View.OnClickListener onEditClickListener) {
        this.onEditClickListener = onEditClickListener;
    }

    /**
     * 设置保存按钮的监听事件
     *
     * @param onSaveClickListener
     */
    public void setOnSaveClickListener(View.OnClickListener onSaveClickListener) {
        this.onSaveClickListener = onSaveClickListener;
    }

    public void setRightMenuBg(int bg) {
        mRightMenu.setBackgroundResource(bg);
    }

    public void setRightMenuEnable(boolean enable) {
        mRightMenu.setEnabled(enable);
    }

    public void setRightMenuOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            // The right menu only becomes visible here, and only for a non-null listener; this
            // method never hides it.
            mRightMenu.setVisibility(View.VISIBLE);
            mRightMenu.setOnClickListener(listener);
        }
    }

    public void setRightMenuText(String text) {
        // A null string keeps the current text, while an empty string still replaces it.
        if (text == null) {
            return;
        }
        mRightMenu.setText(text);
    }

    public void setRightMenuText(int resid) {
        if (resid <= 0) {
            return;
        }
        mRightMenu.setText(resid);
    }

    public void setRightMenuTextColor(int color) {
        mRightMenu.setTextColor(color);
    }

    public void setTitle(int resid) {
        // As with setBackIcon, a non-positive resource id leaves the title unchanged.
        if (resid <= 0) {
            return;
        }
        mTitle.setText(resid);
    }

    public void setTitle(String title) {
        if (title == null) {
            return;
        }
        mTitle.setText(title);
    }
}

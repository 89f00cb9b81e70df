/*
 * A reusable title bar view that inflates its own layout into itself, reads styled XML attributes
 * in init, and applies them once through setUI before markInited flags the view as ready. Each
 * side holds an image and a text; the public setters switch between them, attach click, long-click
 * or double-tap callbacks, and nearly all of them force the header visible again. The view
 * references found in init are shared by every method, and the show flags and colors from XML are
 * only read during setUI, apart from showTitle, which setTitleVisiable keeps in step.
 */
package com.aliyun.iotx.linkvisual.page.ipc.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.iotx.linkvisual.page.ipc.R;

/**
 * IoT 公用 header 控件
 *
 */
public class UniversalHeader extends RelativeLayout {
    /**
     * Kept for resolving string resources in the int-based setters and for finishing the hosting
     * Activity on the default left click.
     */
    public Context context;
    public RelativeLayout rootLayout;
    /** 整个titleBar */
    public View headerView;
    /**
     * Click and long-click listeners attach to these containers, not to the image or text inside
     * them, so the whole side area is the touch target.
     */
    public LinearLayout leftLayout, rightLayout;
    /**
     * Inflated at most once, in setUI, and only when no title text is given but a center layout
     * resource is set.
     */
    public ViewStub centerStub;
    public TextView titleView, leftText, rightText;
    public ImageView leftImg, rightImg;
    public View bottomLine;
    /** 中间 ViewStub 展开后的 view */
    public View  vsView;
    public String titleText;
    public String rightName;
    public Drawable rightDrawable, leftDrawable, bgDrawable;
    /**
     * Resolved color ints read from attributes, except that bgColor holds whatever id setBgColor
     * was last given.
     */
    public int titleColor, leftColor, rightColor, bgColor;
    /**
     * Picks the default left arrow: 0 gives the white one, 1 (the default) the black one, and any
     * other value leaves the left image untouched.
     */
    public int backType;
    /**
     * These flags start from XML but setUI can override them: a left drawable forces
     * showLeftItems, a right drawable or right name forces showRightItems, and title text or a
     * center layout decides showTitle.
     */
    public boolean showHeader;
    public boolean showLeftItems;
    public boolean showTitle;
    public boolean showRightItems;
    public boolean showBottomLine;
    /** header 左键点击listener */
    public BackListener leftListener;
    /** header 右键点击listener */
    public ClickListener rightListener;
    /** 中间布局资源 xml */
    public int centerLayoutRes;
    /** header 右键长点击listener */
    public LongClickListener rightLongListener;
    /**
     * Set true after init has applied all attributes; nothing in this class reads it.
     */
    public boolean inited;
    public DoubleClickListener doubleClickListener;

    public UniversalHeader(Context context) {
        this(context, null);
    }

    public UniversalHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UniversalHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Inflating with this view as root attaches the layout's children directly to it, and inflate
     * then returns the root, so headerView is this view itself.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        this.context = context;
        headerView = LayoutInflater.from(context).inflate(R.layout.ipc_view_header, this);
        rootLayout = (RelativeLayout) headerView.findViewById(R.id.rl_all_);
        leftLayout = (LinearLayout) headerView.findViewById(R.id.ll_left);
        leftImg = (ImageView) headerView.findViewById(R.id.iv_left);
        leftText = (TextView) headerView.findViewById(R.id.tv_left);
        titleView = (TextView) headerView.findViewById(R.id.tv_title);
        bottomLine = headerView.findViewById(R.id.v_line);
        rightLayout = (LinearLayout) headerView.findViewById(R.id.ll_right);
        centerStub = (ViewStub) headerView.findViewById(R.id.vs_center);
        rightText = (TextView) headerView.findViewById(R.id.tv_right);
        rightText = (TextView) headerView.findViewById(R.id.tv_right);
        rightImg = (ImageView) headerView.findViewById(R.id.iv_right);

        // Attributes not given in XML or the default style fall back to the default passed to each
        // getter below.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.UniversalHeader, defStyleAttr, 0);
        showHeader = a.getBoolean(R.styleable.UniversalHeader_show_header, true);
        showLeftItems = a.getBoolean(R.styleable.UniversalHeader_show_left_items, true);
        showTitle = a.getBoolean(R.styleable.UniversalHeader_show_title, false);
        showRightItems = a.getBoolean(R.styleable.UniversalHeader_show_right_items, false);
        showBottomLine = a.getBoolean(R.styleable.UniversalHeader_show_bottom_line, true);
        titleText = a.getString(R.styleable.UniversalHeader_header_title);
        rightName = a.getString(R.styleable.UniversalHeader_right_name);
        rightDrawable = a.getDrawable(R.styleable.UniversalHeader_right_img_src);
        leftDrawable = a.getDrawable(R.styleable.UniversalHeader_left_img_src);
        bgDrawable = a.getDrawable(R.styleable.UniversalHeader_bg_src);

        backType = a.getInt(R.styleable.UniversalHeader_back_type, 1);
        // Color defaults come from the module's color resources, so an unset bg_color yields the
        // white resource rather than transparent.
        bgColor = a.getColor(R.styleable.UniversalHeader_bg_color, getResources().getColor(R.color.ipc_white));
        titleColor = a.getColor(R.styleable.UniversalHeader_title_color, getResources().getColor(R.color.ipc_txt_black));
        leftColor = a.getColor(R.styleable.UniversalHeader_left_color, getResources().getColor(R.color.ipc_btn_txt_blue));
        rightColor = a.getColor(R.styleable.UniversalHeader_right_color, getResources().getColor(R.color.ipc_btn_txt_blue));
        // -1 marks that no center layout was given; setUI checks exactly this sentinel before
        // inflating the stub.
        centerLayoutRes = a.getResourceId(R.styleable.UniversalHeader_center_layout_res, -1);
        // All values are read before recycling, since a recycled TypedArray must not be used
        // again.
        a.recycle();
        // setUI must come after all attribute reads because it only applies the fields filled in
        // above.
        setUI(context);
        markInited();
    }

    private void markInited() {
        this.inited = true;
    }

    /**
     * Order matters: image setters run before the matching side's visibility is decided, because
     * setLeftImg and setRightImg make their layout visible and the later if/else then sets the
     * final state from the flag.
     */
    private void setUI(final Context context) {

        setViewVisible(this, showHeader);
        setViewVisible(bottomLine, showBottomLine);
        titleView.setTextColor(titleColor);
        leftText.setTextColor(leftColor);
        rightText.setTextColor(rightColor);

        // A background drawable takes precedence over the background color; the color applies only
        // when no drawable was given.
        if (null != bgDrawable) {
            headerView.setBackground(bgDrawable);
        } else {
            headerView.setBackgroundColor(bgColor);
        }
        // With a left drawable the backType arrow is skipped; otherwise setBackType picks the
        // arrow, whose setLeftImg shows leftLayout until the following block applies
        // showLeftItems.
        if (null != leftDrawable) {
            showLeftItems = true;
            setLeftImg(leftDrawable);
        } else {
            setBackType(backType);
        }
        if (showLeftItems) {
            leftLayout.setVisibility(View.VISIBLE);
        } else {
            leftLayout.setVisibility(View.GONE);
        }
        // If both a right drawable and a right name are set, setRightName runs last and hides the
        // image, so the text is what shows.
        if (null != rightDrawable) {
            showRightItems = true;
            setRightImg(rightDrawable);
        }
        if (!TextUtils.isEmpty(rightName)) {
            showRightItems = true;
            setRightName(rightName);
        }
        if (showRightItems) {
            rightLayout.setVisibility(View.VISIBLE);
        } else {
            rightLayout.setVisibility(View.GONE);
        }
        // Title text wins over a center layout: the stub inflates only when the title is empty and
        // centerLayoutRes is not -1; with neither, showTitle keeps its XML value, false by
        // default.
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
            showTitle = true;
        } else {
            if (centerLayoutRes != -1) {
                titleView.setVisibility(View.GONE);
                showTitle = false;
                centerStub.setLayoutResource(centerLayoutRes);
                vsView = centerStub.inflate();
            }
        }
        setTitleVisiable(showTitle);
        // Default left click finishes the hosting Activity when the context is one;
        // setLeftListener replaces this handler.
        leftLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof Activity) {
                    ((Activity)context).finish();
                }
            }
        });

    }

    /**
     * These checks look only at the child's own visibility, so they can report true while its side
     * layout or the whole header is GONE.
     */
    public boolean isRightImgShowing() {
        return rightImg != null && rightImg.getVisibility() == View.VISIBLE;
    }

    public boolean isRightTextShowing() {
        return rightText != null && rightText.getVisibility() == View.VISIBLE;
    }

    public boolean isLeftTextShowing() {
        return leftText != null && leftText.getVisibility() == View.VISIBLE;
    }

    public boolean isLeftImgShowing() {
        return leftImg != null && leftImg.getVisibility() == View.VISIBLE;
    }

    public ImageView getLeftImg() {
        return leftImg;
    }

    /**
     * Returns null when the left text is not visible, otherwise its current text.
     */
    public String getLeftShowText() {
        String text = null;
        if (isLeftTextShowing()) {
            text = leftText.getText().toString();
        }
        return text;
    }

    public ImageView getRightImg() {
        return rightImg;
    }

    public String getRightShowText() {
        String text = null;
        if (isRightTextShowing()) {
            text = rightText.getText().toString();
        }
        return text;
    }

    public TextView getRightText() {
        return rightText;
    }

    /**
     * 获取上面有图那个view
     */
    public View getRightView() {
        return rightLayout;
    }

    public View getVsView() {
        return vsView;
    }


    /**
     * Since headerView is this view after inflation, hiding it hides the whole header.
     */
    public void setHeaderVisiable(boolean visiable) {
        setViewVisible(headerView, visiable);
    }

    public void setLeftVisiable(boolean visiable) {
        setViewVisible(leftLayout, visiable);
    }

    /**
     * Unlike the other visibility setters, this one also updates its flag, showTitle.
     */
    public void setTitleVisiable(boolean visiable) {
        this.showTitle = visiable;
        setViewVisible(titleView, visiable);
    }

    public void setRightVisiable(boolean visiable) {
        setViewVisible(rightLayout, visiable);
    }

    public void setBottonLineVisiable(boolean visiable) {
        setViewVisible(bottomLine, visiable);
    }

    /**
     * The argument goes through getResources().getColor, so it is treated as a color resource id,
     * not a color int as in setTitleColor or setLeftColor.
     */
    public void setBgColor(int color) {
        if (null != headerView) {
            bgColor = color;
            headerView.setBackgroundColor(getResources().getColor(bgColor));
        }
    }

    /**
     * The null check returns before any change when the left image view is absent.
     */
    public void setBackType(int backType) {
        // header 可能为空
        if (null == leftImg) {
            return;
        }
        switch (backType) {
            case 0:
                setLeftImg(R.drawable.ipc_header_btn_back_white);
                break;
            case 1:
                setLeftImg(R.drawable.ipc_header_btn_back_black);
                break;
            default:
                break;
        }
    }

    /**
     * The one-element array lets the anonymous listener update the last touch time across calls.
     */
    public void setDoubleClickedListener(final DoubleClickListener listener) {
        this.doubleClickListener = listener;
        final long[] lastClick = {0};
        rootLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The check runs for every MotionEvent delivered to rootLayout and compares
                // against the previous event: events at 10,000 ms and 10,400 ms differ by 400,
                // which is under 600, so the callback fires.
                if (SystemClock.uptimeMillis() - lastClick[0] < 600) {
                    if (null != doubleClickListener) {
                        doubleClickListener.onDoubleClick();
                    }
                }
                lastClick[0] = SystemClock.uptimeMillis();
                // Returning false leaves the touch unconsumed, so the normal handling of the
                // header's children still proceeds.
                return false;
            }
        });
    }

    /**
     * Shows the title text, hides the inflated center view if it is visible, and makes the header
     * visible; vsView stays inflated and can be shown again.
     */
    public void setTitle(int stringId) {
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(context.getString(stringId));
        }
        // 如果有其他方法事先将 其他中心view 布局也设置给了 则 隐藏掉
        if (null != vsView && vsView.getVisibility() == VISIBLE) {
            vsView.setVisibility(GONE);
        }
        setHeaderVisiable(true);
    }

    public void setTitle(CharSequence string) {
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(string);
        }
        // 如果有其他方法事先将 其他中心view 布局也设置给了 则 隐藏掉
        if (null != vsView && vsView.getVisibility() == VISIBLE) {
            vsView.setVisibility(GONE);
        }
        setHeaderVisiable(true);
    }

    public void setTitleColor(int id) {
        titleView.setTextColor(id);
    }

    /**
     * This Drawable variant does not hide leftText, unlike the resource variant, so text and image
     * can both be visible afterwards.
     */
    public void setLeftImg(Drawable image) {
        if (leftImg != null) {
            if (null != leftLayout && leftLayout.getVisibility() != View.VISIBLE) {
                leftLayout.setVisibility(View.VISIBLE);
            }
            leftImg.setImageDrawable(image);
            leftImg.setVisibility(View.VISIBLE);
        }
        setHeaderVisiable(true);
    }

    /**
     * Hides any visible left text first so only the image shows; leftText is dereferenced without
     * a null check.
     */
    public void setLeftImg(int imgRes) {
        if (leftImg != null) {
            if (null != leftLayout && leftLayout.getVisibility() != View.VISIBLE) {
                leftLayout.setVisibility(View.VISIBLE);
            }
            if (leftText.getVisibility() == View.VISIBLE) {
                leftText.setVisibility(View.GONE);
            }
            leftImg.setImageResource(imgRes);
            leftImg.setVisibility(View.VISIBLE);
        }
        setHeaderVisiable(true);
    }

    public void setLeftColor(int id) {
        leftText.setTextColor(id);
    }

    /**
     * The left text setters hide the image so only one of text or image shows; leftImg is
     * dereferenced without a null check.
     */
    public void setLeftName(int resId) {
        if (leftText != null) {
            if (null != leftLayout && leftLayout.getVisibility() != View.VISIBLE) {
                leftLayout.setVisibility(View.VISIBLE);
            }
            if (leftImg.getVisibility() == View.VISIBLE) {
                leftImg.setVisibility(View.GONE);
            }
            leftText.setVisibility(View.VISIBLE);
            leftText.setText(context.getString(resId));
        }
        setHeaderVisiable(true);
    }

    public void setLeftName(String name) {
        if (leftText != null) {
            if (null != leftLayout && leftLayout.getVisibility() != View.VISIBLE) {
                leftLayout.setVisibility(View.VISIBLE);
            }
            if (leftImg.getVisibility() == View.VISIBLE) {
                leftImg.setVisibility(View.GONE);
            }
            leftText.setVisibility(View.VISIBLE);
            leftText.setText(name);
        }
        setHeaderVisiable(true);
    }

    /**
     * Each right image setter hides the right text, mirroring the text setters, which hide the
     * image.
     */
    public void setRightImg(Drawable image) {
        if (rightImg != null) {
            if (null != rightLayout && rightLayout.getVisibility() != View.VISIBLE) {
                rightLayout.setVisibility(View.VISIBLE);
            }
            if (rightText.getVisibility() == View.VISIBLE) {
                rightText.setVisibility(View.GONE);
            }
            rightImg.setVisibility(VISIBLE);
            rightImg.setImageDrawable(image);
        }
        setHeaderVisiable(true);
    }

    public void setRightImg(int imgRes) {
        if (rightImg != null) {
            if (null != rightLayout && rightLayout.getVisibility() != View.VISIBLE) {
                rightLayout.setVisibility(View.VISIBLE);
            }
            if (rightText.getVisibility() == View.VISIBLE) {
                rightText.setVisibility(View.GONE);
            }
            rightImg.setVisibility(View.VISIBLE);
            rightImg.setImageResource(imgRes);
        }
        setHeaderVisiable(true);
    }

    public void setRightColor(int id) {
        rightText.setTextColor(id);
    }

    public void setRightName(String name) {
        if (rightText != null) {
            if (null != rightLayout && rightLayout.getVisibility() != View.VISIBLE) {
                rightLayout.setVisibility(View.VISIBLE);
            }
            if (rightImg.getVisibility() == View.VISIBLE) {
                rightImg.setVisibility(View.GONE);
            }
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(name);
        }
        setHeaderVisiable(true);
    }

    public void setRightName(int resId) {
        if (rightText != null) {
            if (null != rightLayout && rightLayout.getVisibility() != View.VISIBLE) {
                rightLayout.setVisibility(View.VISIBLE);
            }
            if (rightImg.getVisibility() == View.VISIBLE) {
                rightImg.setVisibility(View.GONE);
            }
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(context.getString(resId));
        }
        setHeaderVisiable(true);
    }

    /**
     * Unlike setRightColor, this null-checks rightText and also makes the header visible.
     */
    public void setRightNameColor(int color) {
        if (null != rightText) {
            rightText.setTextColor(color);
        }
        setHeaderVisiable(true);
    }

    /**
     * GONE rather than INVISIBLE, so hidden parts take no layout space; a null view is ignored.
     */
    private void setViewVisible(View tagView, boolean visiable) {
        if (null != tagView) {
            tagView.setVisibility(visiable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Replaces the finish-Activity handler from setUI; the lambda calls the listener passed in,
     * not the field.
     */
    public void setLeftListener(final BackListener leftListener) {
        this.leftListener = leftListener;
        setViewVisible(leftLayout, true);
        leftLayout.setOnClickListener(v -> leftListener.onBack());
        setHeaderVisiable(true);
    }

    public void setRightListener(final ClickListener rightListener) {
        this.rightListener = rightListener;
        setViewVisible(rightLayout, true);
        // Clicks route through onRightClick, which reads the field at click time, so a later call
        // to this method swaps the callback.
        rightLayout.setOnClickListener(this::onRightClick);
        setHeaderVisiable(true);
    }

    /**
     * The handler reads the field at press time, and returning true consumes the long press so no
     * regular click also fires.
     */
    public void setRightLongListener(final LongClickListener rightLongListener) {
        this.rightLongListener = rightLongListener;
        setViewVisible(rightLayout, true);
        rightLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                UniversalHeader.this.rightLongListener.onRightLongClick();
                return true;
            }
        });
        setHeaderVisiable(true);
    }

    private void onRightClick(View view) {
        this.rightListener.onRightClick();
    }

    /**
     * Callback for a tap on the left side area, set through setLeftListener.
     */
    public interface BackListener {
        public void onBack();
    }

    /**
     * Callback for a tap on the right side area, set through setRightListener.
     */
    public interface ClickListener {
        public void onRightClick();
    }

    public interface LongClickListener {
        public void onRightLongClick();
    }

    public interface DoubleClickListener {
        public void onDoubleClick();
    }
}

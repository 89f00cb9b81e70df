/*
 * Inflates the loading-page layout into this LinearLayout and caches its child views in public
 * fields. It also starts an endless, linear spin on the progress image as soon as the view is
 * built. Callers switch between the progress panel and the error panel with showLoading, showError
 * and hideProgress. They restyle the title, back arrow, error texts and progress gradient through
 * the setters. Once the layout exists, background calls are redirected into a dedicated image, and
 * one click listener is shared by both back buttons. Most members dereference the cached fields,
 * so they rely on initViews having run.
 */
package com.aliyun.alink.page.rn.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.aliyun.alink.page.rn.R;
import com.aliyun.iot.aep.page.rn.StatusBarHelper;

public class RNLoadingView extends LinearLayout {
    public ImageView backButton;
    public View loadError;
    public FrameLayout titleLayout;
    public View progressView;
    public ImageView progressImage;
    public ImageView backgroundImage;
    public TextView titleView;

    public TextView errorCodeView;
    public ImageView errorLinkImage;
    public TextView errorBackButton;
    public TextView errorMessageHint;

    public RNLoadingView(Context context) {
        this(context, null);
    }

    public RNLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor path ends here, so each instance inflates its layout and starts its
     * animation exactly once.
     */
    public RNLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    /**
     * 标题栏高度 = 状态栏高度 + 64dp
     */
    public void adjustTitleHeight() {
        // The cast only works while the title layout's parent is a FrameLayout; any other parent
        // type throws ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleLayout.getLayoutParams();
        // Example: a 24px status bar on a density-3 screen turns 64dp into 192px, giving 216px;
        // the float sum is truncated by the int cast.
        layoutParams.height = (int) (StatusBarHelper.getStatusBarHeight(getContext()) + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics()));
        titleLayout.setLayoutParams(layoutParams);
    }

    public final void initViews(Context context) {
        // With attachToRoot set to true, the inflated children become children of this view, which
        // is why the lookups below can search this.
        LayoutInflater.from(context).inflate(R.layout.page_rn_loading, this, true);
        backgroundImage = (ImageView) findViewById(R.id.iv_background);
        titleLayout = (FrameLayout) findViewById(R.id.fl_title);
        backButton = (ImageView) findViewById(R.id.btn_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        progressView = findViewById(R.id.load_progress);
        progressImage = (ImageView) findViewById(R.id.pb_progress);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.page_rn_loading_rotate);
        // The infinite repeat count plus the linear interpolator make the rotation run forever at
        // constant speed. Nothing shown here stops it when the progress panel is hidden.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        progressImage.startAnimation(animation);
        loadError = findViewById(R.id.load_error);
        errorCodeView = (TextView) findViewById(R.id.tv_error_code);
        errorLinkImage = (ImageView) findViewById(R.id.iv_error_link);
        errorBackButton = (TextView) findViewById(R.id.btn_error_back);
        errorMessageHint = (TextView) findViewById(R.id.tv_hint);
    }

    /**
     * 显示RN loading
     */
    public void showLoading() {
        progressView.setVisibility(VISIBLE);
        // showLoading and showError are mirror images, so at most one of the two panels is left
        // visible by them.
        loadError.setVisibility(GONE);
    }

    /**
     * 显示RN加载失败
     *
     * @param errorCode 错误码
     */
    public void showError(String errorCode) {
        progressView.setVisibility(GONE);
        loadError.setVisibility(VISIBLE);
        errorCodeView.setText(getResources().getString(R.string.pagern_load_error_code, errorCode));
    }

    /**
     * 隐藏loading view
     */
    public void hideProgress() {
        // Unlike showError, this leaves the error panel untouched, so the view can end up with
        // neither panel shown.
        progressView.setVisibility(GONE);
    }

    public void setBackArrowColor(int arrowColor) {
        DrawableCompat.setTint(backButton.getDrawable(), arrowColor);
    }

    /**
     * Once inflated, background drawables go into backgroundImage, so this layout itself keeps no
     * background set after that.
     */
    @Override
    public void setBackground(Drawable drawable) {
        // The View constructor can apply a background from attributes before initViews has
        // assigned backgroundImage. The null check lets that early call fall back to the normal
        // view background.
        if (backgroundImage == null) {
            super.setBackground(drawable);
            return;
        }
        backgroundImage.setImageDrawable(drawable);
    }

    @Override
    public void setBackgroundColor(int color) {
        // There is no null guard here, unlike setBackground, so this must not be reached before
        // inflation.
        backgroundImage.setImageDrawable(new ColorDrawable(color));
    }

    public void setErrorImage(Drawable drawable) {
        errorLinkImage.setImageDrawable(drawable);
    }

    public void setErrorMessageColor(int color) {
        errorCodeView.setTextColor(color);
        errorMessageHint.setTextColor(color);
        errorBackButton.setTextColor(color);

        // The error back button must have a background drawable in the layout; otherwise the alpha
        // call throws NullPointerException.
        Drawable drawable = errorBackButton.getBackground();
        // 0.2f * 255 = 51.0, cast to 51, so the button background sits at about 20% opacity,
        // tinted to match the text color.
        drawable.setAlpha((int) (0.2f * 255));
        DrawableCompat.setTint(drawable, color);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener goes to both back buttons instead of this view, so taps elsewhere on the
        // loading view get no listener from this call.
        errorBackButton.setOnClickListener(listener);
        backButton.setOnClickListener(listener);
    }

    /**
     * This requires the progress image's drawable to be a GradientDrawable; any other type throws
     * ClassCastException.
     */
    public void setProgressColors(int[] progressColors) {
        ((GradientDrawable) progressImage.getDrawable()).setColors(progressColors);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }
}

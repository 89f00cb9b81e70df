/*
 * Builds the loading and error screen shown before page content is ready. Construction inflates a
 * layout into this view, caches its child views in the public fields and starts the spinner
 * rotating. The setters then restyle the title bar, back arrow, spinner gradient and error panel.
 * showProgress and showError switch between the spinner container and the error panel. The
 * background setters draw into a child image instead of this view's own background.
 */
package com.aliyun.sdk.lighter.enhance.preloadUI.loading;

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

import com.aliyun.sdk.lighter.R;
import com.aliyun.sdk.lighter.utils.StatusBarUtil;

public class BHAPreloadView extends LinearLayout {

    public ImageView backgroundImage;

    public FrameLayout titleBar;

    public ImageView backArrow;

    public TextView title;

    public View progress;

    public ImageView progressImage;

    public View errorView;

    public TextView errorCode;

    public TextView hint;

    public TextView errorBackButton;

    public ImageView errorImage;

    public BHAPreloadView(Context context) {
        this(context, null);
    }

    public BHAPreloadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BHAPreloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Called from the three-argument constructor, so every field is assigned before any setter can
     * run. Each lookup expects the inflated layout to hold a view with the matching id and type,
     * or the cast fails.
     */
    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bha_preload_view, this, true);
        backgroundImage = (ImageView) findViewById(R.id.iv_background);
        titleBar = (FrameLayout) findViewById(R.id.fl_title);
        backArrow = (ImageView) findViewById(R.id.btn_back);
        title = (TextView) findViewById(R.id.tv_title);
        progress = findViewById(R.id.load_progress);
        progressImage = (ImageView) findViewById(R.id.pb_progress);
        // The rotation repeats without end and uses a linear interpolator, so the spinner turns at
        // a steady speed with no easing between cycles. It starts at construction, whatever the
        // container's visibility.
        Animation myAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bha_preload_loading_rotate);
        myAnim.setRepeatCount(Animation.INFINITE);
        myAnim.setInterpolator(new LinearInterpolator());
        progressImage.startAnimation(myAnim);
        errorView = findViewById(R.id.load_error);
        errorCode = (TextView) findViewById(R.id.tv_error_code);
        errorImage = (ImageView) findViewById(R.id.iv_error_link);
        errorBackButton = (TextView) findViewById(R.id.btn_error_back);
        hint = (TextView) findViewById(R.id.tv_hint);
    }

    public ImageView getBackgroundImageView() {
        return backgroundImage;
    }

    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    public void setBackArrowColor(int color) {
        DrawableCompat.setTint(backArrow.getDrawable(), color);
    }

    /**
     * Overridden so the drawable fills the background child image, leaving the layout's own
     * background untouched.
     */
    @Override
    public void setBackground(Drawable background) {
        backgroundImage.setImageDrawable(background);
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundImage.setImageDrawable(new ColorDrawable(color));
    }

    public void setErrorImage(Drawable drawable) {
        errorImage.setImageDrawable(drawable);
    }

    public void setErrorMessageColor(int color) {
        errorCode.setTextColor(color);
        hint.setTextColor(color);
        errorBackButton.setTextColor(color);
        // The button background is set to alpha 51 of 255, about 20 percent opacity, and then
        // tinted, so the button shows a faint shade of the same color as the text.
        Drawable drawable = errorBackButton.getBackground();
        drawable.setAlpha(51);
        DrawableCompat.setTint(drawable, color);
    }

    public void setImmersed() {
        // The title bar must sit in a FrameLayout for this cast to work. Its height becomes the
        // status bar height plus 64dp in pixels, truncated to an int; for example, a 72px status
        // bar at density 3 gives 72 + 192 = 264.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleBar.getLayoutParams();
        layoutParams.height = (int) (StatusBarUtil.getStatusBarHeight(getContext()) +
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics()));
        titleBar.setLayoutParams(layoutParams);
    }

    /**
     * The listener is attached only to the error back button and the back arrow, so taps elsewhere
     * on this view do not reach it.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        errorBackButton.setOnClickListener(l);
        backArrow.setOnClickListener(l);
    }

    /**
     * Expects the spinner image to hold a GradientDrawable, whose gradient takes the given colors.
     */
    public void setProgressColors(int[] colors) {
        GradientDrawable drawable = (GradientDrawable) progressImage.getDrawable();
        drawable.setColors(colors);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setTitleColor(int color) {
        title.setTextColor(color);
    }

    public void showError(String errorCode) {
        progress.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        // The code is put into a formatted string resource. The spinner is hidden first so only
        // the error panel shows.
        this.errorCode.setText(getResources().getString(R.string.bha_load_error_code, errorCode));
    }

    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

}

package com.aliyun.iot;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aliyun.iot.ilop.startpage.R;

/**
 * The user agreement and privacy policy dialog shown before the first sign-in: agree or
 * disagree, or (from the register page) only a close button.
 */
public class LinkAlertChinaMainlandAgreementDialog extends Dialog {

    public interface OnJumpClickListener {
        void onAgressClick(LinkAlertChinaMainlandAgreementDialog dialog);

        void onDisAgressClick(LinkAlertChinaMainlandAgreementDialog dialog);
    }

    public final Builder builder;

    public LinkAlertChinaMainlandAgreementDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        setContentView(createContent(builder.context));
    }

    public View createContent(Context context) {
        int padding = dp(context, 20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding / 2);

        TextView title = new TextView(context);
        title.setId(R.id.agreement_dialog_title);
        title.setText(R.string.agreement_dialog_title);
        title.setTextSize(17);
        title.setTextColor(Color.parseColor("#333333"));
        title.setGravity(Gravity.CENTER);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView content = new TextView(context);
        content.setId(R.id.agreement_dialog_content);
        content.setText(R.string.agreement_dialog_content);
        content.setTextSize(14);
        content.setTextColor(Color.parseColor("#666666"));
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.topMargin = padding / 2;
        contentParams.bottomMargin = padding / 2;
        root.addView(content, contentParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (builder.showCloseBtn) {
            buttons.addView(button(context, R.id.agreement_dialog_close, R.string.agreement_dialog_close, builder.closeTextColor,
                    v -> dismiss()), buttonParams());
        } else {
            buttons.addView(button(context, R.id.agreement_dialog_disagree, R.string.agreement_dialog_disagree, builder.cancelTextColor,
                    v -> {
                        if (builder.onJumpClickListener != null) {
                            builder.onJumpClickListener.onDisAgressClick(this);
                        } else {
                            dismiss();
                        }
                    }), buttonParams());
            buttons.addView(button(context, R.id.agreement_dialog_agree, R.string.agreement_dialog_agree, builder.jumpTextColor,
                    v -> {
                        if (builder.onJumpClickListener != null) {
                            builder.onJumpClickListener.onAgressClick(this);
                        } else {
                            dismiss();
                        }
                    }), buttonParams());
        }
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 48)));
        return root;
    }

    public LinearLayout.LayoutParams buttonParams() {
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
    }

    public TextView button(Context context, int id, int text, int colorRes, View.OnClickListener listener) {
        TextView button = new TextView(context);
        button.setId(id);
        button.setText(text);
        button.setTextSize(16);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(colorRes != 0 ? ContextCompat.getColor(context, colorRes) : Color.parseColor("#333333"));
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Shows the dialog with the given horizontal margin to the screen edges, in pixels.
     */
    public void show(int margin) {
        show();
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = getContext().getResources().getDisplayMetrics().widthPixels - 2 * margin;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    public static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static class Builder {
        public final Context context;
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;
        public boolean showCloseBtn = false;
        public int closeTextColor;
        public int cancelTextColor;
        public int jumpTextColor;
        public OnJumpClickListener onJumpClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setShowCloseBtn(boolean showCloseBtn) {
            this.showCloseBtn = showCloseBtn;
            return this;
        }

        public Builder setCloseClickTextColor(int colorRes) {
            this.closeTextColor = colorRes;
            return this;
        }

        public Builder setCancleClickTextColor(int colorRes) {
            this.cancelTextColor = colorRes;
            return this;
        }

        public Builder setJumpClickTextColor(int colorRes) {
            this.jumpTextColor = colorRes;
            return this;
        }

        public Builder setOnJumpClickListener(OnJumpClickListener listener) {
            this.onJumpClickListener = listener;
            return this;
        }

        public LinkAlertChinaMainlandAgreementDialog create() {
            return new LinkAlertChinaMainlandAgreementDialog(this);
        }
    }
}

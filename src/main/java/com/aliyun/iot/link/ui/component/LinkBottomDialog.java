/*
 * Builds a bottom sheet in code through LinkBottomDialog.Builder. The setters record a title,
 * items and button texts. create() stacks them into a rounded white card, with the negative button
 * as a separate rounded card below, in a full-width window pinned to the bottom of the screen.
 * Item and button clicks go to their listeners with the dialog, or dismiss it when no listener was
 * given. show() is create() followed by Dialog.show().
 */
package com.aliyun.iot.link.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet at the bottom of the page: a title, a list of choices (each with its colour and action)
 * and up to two buttons below them.
 */
public class LinkBottomDialog extends Dialog {

    private static final int COLOR_TITLE = 0xFF999999;
    private static final int COLOR_ITEM = 0xFF333333;
    private static final int COLOR_DIVIDER = 0xFFE5E5E5;

    public interface OnClickListener {
        void onClick(LinkBottomDialog dialog);
    }

    /**
     * Receives the item's text and its position in the order addItem was called, counted from 0.
     */
    public interface OnItemClickListener {
        void onItemClick(LinkBottomDialog dialog, String item, int position);
    }

    /**
     * Protected, so dialogs are made through Builder.
     */
    protected LinkBottomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        /**
         * Parallel lists: index i of each holds the text, colour and listener of the i-th item.
         * addItem appends to all three together, so they always have the same size.
         */
        private final List<String> items = new ArrayList<>();
        private final List<Integer> itemColors = new ArrayList<>();
        private final List<OnItemClickListener> itemListeners = new ArrayList<>();
        private String positiveText;
        private OnClickListener positiveListener;
        private int positiveColor = COLOR_ITEM;
        private String negativeText;
        private OnClickListener negativeListener;
        private int negativeColor = COLOR_ITEM;
        private boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder addItem(String item, OnItemClickListener listener) {
            return addItem(item, COLOR_ITEM, listener);
        }

        public Builder addItem(String item, int color, OnItemClickListener listener) {
            items.add(item);
            itemColors.add(color);
            itemListeners.add(listener);
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setPositiveButtonColor(int color) {
            positiveColor = color;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setNegativeButtonColor(int color) {
            negativeColor = color;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public LinkBottomDialog create() {
            final LinkBottomDialog dialog = new LinkBottomDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            // root is a vertical column that holds the main card (sheet) and, when set, the
            // negative button as a second card; sheet holds the title, the items and the positive
            // button.
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            LinearLayout sheet = new LinearLayout(context);
            sheet.setOrientation(LinearLayout.VERTICAL);
            sheet.setBackground(rounded());
            root.addView(sheet, matchWrap());

            if (!TextUtils.isEmpty(title)) {
                TextView titleView = row(title, COLOR_TITLE, 13);
                sheet.addView(titleView, matchWrap());
            }
            for (int i = 0; i < items.size(); i++) {
                // A divider goes before a row only when the sheet already has one, so none sits
                // above the first row: a title, two items and a positive button give title,
                // divider, item, divider, item, divider, positive.
                if (sheet.getChildCount() > 0) {
                    sheet.addView(divider());
                }
                // The click handler captures position and item, so it needs effectively final
                // copies of this round's values.
                final int position = i;
                final String item = items.get(i);
                TextView itemView = row(item, itemColors.get(i), 16);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read from the list at click time by the captured
                        // position; a null listener just dismisses.
                        OnItemClickListener listener = itemListeners.get(position);
                        if (listener != null) {
                            listener.onItemClick(dialog, item, position);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                sheet.addView(itemView, matchWrap());
            }
            if (positiveText != null) {
                if (sheet.getChildCount() > 0) {
                    sheet.addView(divider());
                }
                // The positive button is part of the main card, below the items and separated from
                // them by a divider.
                sheet.addView(button(dialog, positiveText, positiveColor, positiveListener), matchWrap());
            }
            if (negativeText != null) {
                LinearLayout.LayoutParams params = matchWrap();
                params.topMargin = dp(8);
                TextView negative = button(dialog, negativeText, negativeColor, negativeListener);
                // The negative button gets its own rounded background and an 8 dp gap above it, so
                // it stands apart from the main card.
                negative.setBackground(rounded());
                root.addView(negative, params);
            }
            // No top padding: only the sides and bottom keep the cards 8 dp from the screen edges.
            root.setPadding(dp(8), 0, dp(8), dp(8));

            dialog.setContentView(root);
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent background, bottom gravity and a full-width layout turn the dialog
                // window into a strip along the bottom edge; without a window these settings are
                // skipped.
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }

        /**
         * Convenience for create() then show(), returning the shown dialog so the caller can
         * dismiss it later.
         */
        public LinkBottomDialog show() {
            LinkBottomDialog dialog = create();
            dialog.show();
            return dialog;
        }

        /**
         * Same as an item row but with a button's click rule: the listener gets the dialog, or
         * with no listener the click dismisses it.
         */
        private TextView button(final LinkBottomDialog dialog, String text, int color, final OnClickListener listener) {
            TextView button = row(text, color, 16);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            return button;
        }

        private TextView row(CharSequence text, int color, int sp) {
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextColor(color);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            view.setGravity(Gravity.CENTER);
            // Each title, item and button row is at least 52 dp high, with its text centred in it.
            view.setMinHeight(dp(52));
            return view;
        }

        private View divider() {
            View divider = new View(context);
            divider.setBackgroundColor(COLOR_DIVIDER);
            // The height 1 is in pixels, not dp, so the line stays one pixel thin on every screen.
            divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            return divider;
        }

        private GradientDrawable rounded() {
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xFFFFFFFF);
            background.setCornerRadius(dp(12));
            return background;
        }

        private LinearLayout.LayoutParams matchWrap() {
            return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        /**
         * Converts dp to pixels, truncating: at density 3.0, dp(8) is 24 px.
         */
        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
        }
    }
}

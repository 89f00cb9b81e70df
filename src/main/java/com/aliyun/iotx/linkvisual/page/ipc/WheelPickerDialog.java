/*
 * Bottom-anchored dialog fragment with one or more wheel columns and a confirm button. A Builder
 * collects the column lists, start indexes, title, listener and dismiss flag; newInstance stores
 * it in a field, onCreateDialog builds one WheelView per column from it, and the confirm button
 * reads each wheel's current index and passes them to the listener. The listener is wrapped in
 * CallbackWrapper, which is tied to the dialog window and forgets the caller's callback once that
 * window detaches.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.contrarywind.view.WheelView;

import java.util.List;

/**
 * 滚轮选择器对话框
 *
 */

public class WheelPickerDialog extends DialogFragment {
    /**
     * Kept in a plain field, not in fragment arguments, so it exists only in the instance made by
     * newInstance.
     */
    public Builder builder;

    /**
     * One wheel per column, in the same order as builder.wheelItems; read on confirm.
     */
    public WheelView[] wheelViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated (a rotation, a restore) without its builder: nothing to show, so it closes.
        if (builder == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This local shadows the builder field; the field is reached as this.builder below.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.IPC_BottomDialog);
        View contentView = View.inflate(getActivity(), R.layout.ipc_view_wheelview, null);
        // Wheels and buttons are bound before the view is handed to the dialog.
        bindViews(contentView);
        builder.setView(contentView);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // A listener set through setListener is always a CallbackWrapper; the wrapper is attached
        // to this window so it drops the caller's callback once the window detaches. Without one
        // there is nothing to attach.
        Window window = dialog.getWindow();
        if (this.builder.listener != null) {
            ((CallbackWrapper) this.builder.listener).attachTo(window);
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Anchors the window to the bottom at full width.
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when onCreate turned dialog display off; otherwise the height wraps
        // the wheels while the width stays full.
        if (dialog != null) {
            //自适应Wrap_content
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public static WheelPickerDialog newInstance(Builder builder) {
        WheelPickerDialog dialog = new WheelPickerDialog();
        // No Bundle arguments are set; the builder lives only in the field.
        dialog.builder = builder;
        return dialog;
    }

    @SuppressWarnings("unchecked")
    private void bindViews(View view) {
        LinearLayout llContainer = view.findViewById(R.id.ll_container);
        // wheelItems must be set before showing; its length is the column count.
        wheelViews = new WheelView[builder.wheelItems.length];
        for (int i = 0; i < builder.wheelItems.length; i++) {
            WheelView wvHour = new WheelView(getContext());
            wvHour.setTextColorOut(0xffa8a8a8);
            wvHour.setTextColorCenter(0xff2a2a2a);
            wvHour.setDividerColor(0xffd5d5d5);
            wvHour.setTextSize(20f);
            wvHour.setLineSpacingMultiplier(1.6f);
            LinearLayout.LayoutParams wlp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Width 0 with weight 1 shares the row equally, so three columns get a third each.
            wlp.weight = 1f;
            wvHour.setLayoutParams(wlp);
            wvHour.setCyclic(false);
            wvHour.setAdapter(new ListWheelAdapter(builder.wheelItems[i]));
            // The start index is applied only if given for this column and below the column size:
            // indexes {2} with two columns moves the first wheel to 2 and leaves the second at its
            // default, and index 5 for a 5-item list is skipped.
            if (builder.selectedIndexes != null
                    && builder.selectedIndexes.length > i
                    && builder.selectedIndexes[i] < builder.wheelItems[i].size()) {
                wvHour.setCurrentItem(builder.selectedIndexes[i]);
            }
            llContainer.addView(wvHour);
            wheelViews[i] = wvHour;
        }
        TextView tvTitle = view.findViewById(R.id.tv_title);
        ImageView ivClose = view.findViewById(R.id.iv_close);
        Button btnOk = view.findViewById(R.id.btn_ok);
        tvTitle.setText(builder.title);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling the listener.
                dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.listener != null) {
                    // Collects the current index of every wheel in column order, such as {3, 0}
                    // for two columns, and calls the listener before any dismiss.
                    int[] selectItems = new int[builder.wheelItems.length];
                    for (int i = 0; i < builder.wheelItems.length; i++) {
                        selectItems[i] = wheelViews[i].getCurrentItem();
                    }
                    builder.listener.onSelected(WheelPickerDialog.this, selectItems);
                }
                // With dismissOnConfirm false the dialog stays open, so the listener can be called
                // again.
                if (builder.dismissOnConfirm) {
                    dismiss();
                }
            }
        });
    }

    public static class Builder {

        /**
         * Static accessors that read the builder's fields directly.
         */
        public static OnSelectListener getListener(Builder builder) {
            return builder.listener;
        }

        public static List[] getWheelItems(Builder builder) {
            return builder.wheelItems;
        }

        public static int[] getSelectedIndexes(Builder builder) {
            return builder.selectedIndexes;
        }

        public static String getTitle(Builder builder) {
            return builder.title;
        }

        public static boolean isDismissOnConfirm(Builder builder) {
            return builder.dismissOnConfirm;
        }

        public List[] wheelItems;
        public int[] selectedIndexes;
        public OnSelectListener listener;
        public String title;
        /**
         * By default confirming closes the dialog.
         */
        public boolean dismissOnConfirm = true;

        public Builder() {
        }

        public Builder setWheelItems(List... wheelItems) {
            // The array is stored as given, one list per column.
            this.wheelItems = wheelItems;
            return this;
        }

        public Builder setWheelItem(List wheelItems) {
            // Wraps a single list as one column.
            this.wheelItems = new List[]{wheelItems};
            return this;
        }

        public Builder setSelectedIndexes(int[] selectedIndexes) {
            this.selectedIndexes = selectedIndexes;
            return this;
        }

        public Builder setSelectedIndex(int selectedIndex) {
            // Sets the start index of the first column only.
            this.selectedIndexes = new int[]{selectedIndex};
            return this;
        }

        public Builder setListener(OnSelectListener listener) {
            // Always stores a CallbackWrapper, even for null, whose forwarding then does nothing;
            // onCreateDialog casts this field, so assign it only through this setter.
            this.listener = CallbackWrapper.wrap(listener);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDismissOnConfirm(boolean dismissOnConfirm) {
            this.dismissOnConfirm = dismissOnConfirm;
            return this;
        }

        public WheelPickerDialog build() {
            // Creates the fragment without showing it.
            return newInstance(this);
        }

        public WheelPickerDialog show(FragmentManager fragmentManager, String tag) {
            // Each call builds and shows a new fragment.
            WheelPickerDialog dialog = build();
            dialog.show(fragmentManager, tag);
            return dialog;
        }
    }

    public interface OnSelectListener {
        /**
         * selectedItems holds one index per column, in column order.
         */
        void onSelected(WheelPickerDialog dialog, int[] selectedItems);
    }

    public static final class CallbackWrapper implements WheelPickerDialog.OnSelectListener {
        /**
         * Replaces the wrapped callback and returns the new value; attachTo uses it to clear the
         * callback.
         */
        public static OnSelectListener setCallback(CallbackWrapper wrapper, OnSelectListener callback) {
            wrapper.callback = callback;
            return callback;
        }

        public OnSelectListener callback;

        public CallbackWrapper(OnSelectListener listener) {
            this.callback = listener;
        }

        public static CallbackWrapper wrap(OnSelectListener listener) {
            return new CallbackWrapper(listener);
        }

        /**
         * Listens on the window's decor view; once the window detaches, the callback is set to
         * null so the wrapper no longer refers to it or forwards to it.
         */
        public void attachTo(Window window) {
            ViewTreeObserver observer = window.getDecorView().getViewTreeObserver();
            observer.addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
                @Override
                public void onWindowAttached() {
                    /*没必要*/
                }

                @Override
                public void onWindowDetached() {
                    WheelPickerDialog.CallbackWrapper.setCallback(CallbackWrapper.this, null);
                }
            });
        }

        @Override
        public void onSelected(WheelPickerDialog dialog, int[] selectedItems) {
            // After detach, or when null was wrapped, selections are ignored.
            if (callback != null) {
                callback.onSelected(dialog, selectedItems);
            }

        }
    }
}

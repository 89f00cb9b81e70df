/*
 * Builds a bottom sheet from a ConfirmDialogBuilder's texts and colours and reports the outcome to
 * one ConfirmDialogListener. The builder's setListener makes the fragment and hands it the builder
 * itself, not a copy, so changes made to the builder before the dialog is created still show.
 * onCreateDialog adds one text line per item, then an optional cancel line. A tap on a choice
 * raises the chosen flag before dismissing, and onDismiss, which runs for every close, calls
 * onCancel only while that flag is down.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A sheet at the bottom of the screen: its first line says what is asked (it is not chosen when other lines
 * follow), each further line is a choice; with the cancel line shown, it closes the sheet. The listener hears
 * the chosen line's text, or the cancel when the sheet closes without a choice.
 */
public class ConfirmDialog2 extends DialogFragment {

    public abstract static class ConfirmDialogListener {
        /** A choice was made; by default it confirms. */
        public void onItemSelected(String item) {
            // A subclass that overrides only onConfirm still hears every choice through this
            // default.
            onConfirm(item);
        }

        public void onConfirm(String item) {
        }

        public void onCancel() {
        }
    }

    public static class ConfirmDialogBuilder {
        public String[] items = new String[0];
        /**
         * Maps an index in items to a colour resource; an index with no entry, or with 0, keeps
         * the text's default colour.
         */
        public final SparseIntArray itemColors = new SparseIntArray();
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;
        public boolean showCancel;

        public ConfirmDialogBuilder setItems(String[] items) {
            // A null array becomes empty, so onCreateDialog's loop needs no null check.
            this.items = items == null ? new String[0] : items;
            return this;
        }

        public ConfirmDialogBuilder setMessages(String[] messages) {
            return setItems(messages);
        }

        public ConfirmDialogBuilder setItemColor(int index, int colorRes) {
            itemColors.put(index, colorRes);
            return this;
        }

        public ConfirmDialogBuilder setButtonColor(int index, int colorRes) {
            return setItemColor(index, colorRes);
        }

        public ConfirmDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ConfirmDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public ConfirmDialogBuilder setCanceledOutside(boolean canceledOutside) {
            return setCanceledOnTouchOutside(canceledOutside);
        }

        public ConfirmDialogBuilder setShowCancel(boolean showCancel) {
            this.showCancel = showCancel;
            return this;
        }

        /** The dialog, ready to show. */
        public ConfirmDialog2 setListener(ConfirmDialogListener listener) {
            ConfirmDialog2 dialog = new ConfirmDialog2();
            dialog.builder = this;
            dialog.listener = listener;
            return dialog;
        }
    }

    public ConfirmDialogBuilder builder = new ConfirmDialogBuilder();
    public ConfirmDialogListener listener;
    public boolean chosen;

    public void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout sheet = new LinearLayout(requireContext());
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        String[] items = builder.items;
        for (int i = 0; i < items.length; i++) {
            final String item = items[i];
            // Colours go by item index; the cancel line gets none.
            TextView line = line(item, builder.itemColors.get(i, 0));
            // With one item, that item is the choice; with more, the first is the question and
            // gets no click. Example: {"Delete clip?", "Delete"} makes only "Delete" tappable.
            if (items.length == 1 || i > 0) {
                line.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Raised before dismissing so the onDismiss that follows does not report a
                        // cancel as well as the choice.
                        chosen = true;
                        dismissAllowingStateLoss();
                        if (listener != null) {
                            listener.onItemSelected(item);
                        }
                    }
                });
            }
            sheet.addView(line);
        }
        if (builder.showCancel) {
            TextView cancel = line(requireContext().getString(android.R.string.cancel), 0);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // chosen stays false, so onDismiss turns this close into onCancel.
                    dismissAllowingStateLoss();
                }
            });
            sheet.addView(cancel);
        }
        dialog.setContentView(sheet);
        // The fragment stays cancelable whenever an outside tap should close the sheet, since
        // turning it off would also stop those taps; with both flags false the sheet closes only
        // through its lines.
        setCancelable(builder.cancelable || builder.canceledOnTouchOutside);
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        if (!builder.cancelable) {
            // a tap outside may still close it, the back key may not
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                    // Returning true consumes both the press and the release of the back key;
                    // other keys go on as usual.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
        Window window = dialog.getWindow();
        if (window != null) {
            // Bottom gravity with full width and wrapped height puts the sheet at the foot of the
            // screen.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private TextView line(String text, int colorRes) {
        TextView line = new TextView(requireContext());
        line.setText(text);
        line.setGravity(Gravity.CENTER);
        // 16 dp on every side, converted to pixels for this screen's density.
        int padding = (int) ScreenHelper.dpToPx(requireContext(), 16);
        line.setPadding(padding, padding, padding, padding);
        if (colorRes != 0) {
            line.setTextColor(ContextCompat.getColor(requireContext(), colorRes));
        }
        return line;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after a choice as well as after back, an outside tap or the cancel line.
        if (!chosen && listener != null) {
            listener.onCancel();
        }
    }
}

/*
 * Lets the user tick repeat days and returns them as day values through a WeekSelectListener.
 * Callers chain WeekRepeatBuilder.setWeeks and setListener, then call show, which creates the
 * fragment through newInstance and stores the builder. onCreate turns the builder's day list into
 * seven WeekItems before onCreateDialog builds the list from them. Row i is ticked when the list
 * contains TimeUtils.nextDayOfWeek(i), and OK maps ticked rows back through the same call, so a
 * chosen set comes back unchanged. Taps only flip items in place; nothing reaches the caller until
 * OK.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet with seven day checkboxes. The builder is passed through setBuilder, not through the
 * arguments: a dialog recreated without it starts with no day ticked and no listener.
 */
public class WeekRepeatDialog extends DialogFragment {
    public static final String TAG = WeekRepeatDialog.class.getSimpleName();

    public Dialog dialog;
    public BaseListAdapter<WeekItem> adapter;
    public List<WeekItem> weekItems;

    public WeekRepeatBuilder builder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // weekNames must hold at least seven entries, since the loop below indexes 0 to 6.
        String[] weekNames = getResources().getStringArray(R.array.WeekNames);

        if (builder == null) {
            builder = new WeekRepeatBuilder();
        }

        weekItems = new ArrayList<>(7);
        for (int i = 0; i < 7; i++) {
            // contains compares the Integer values with equals.
            boolean selected = builder.weeks != null && builder.weeks.contains(TimeUtils.nextDayOfWeek(i));
            weekItems.add(new WeekItem(selected, weekNames[i]));
        }
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        // This local AlertDialog.Builder hides the builder field inside this method; setupViews
        // still reads the field.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.IPC_BottomDialog);
        View dialogView = View.inflate(getActivity(), R.layout.ipc_view_wheelview, null);
        setupViews(dialogView);

        builder.setView(dialogView);
        dialog = builder.create();
        // A tap outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        // Pins the window to the bottom edge at full width.
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog.
        Dialog dialog = getDialog();
        if(dialog != null){
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public static WeekRepeatDialog newInstance(WeekRepeatBuilder builder) {
        Bundle args = new Bundle();
        WeekRepeatDialog fragment = new WeekRepeatDialog();
        fragment.setArguments(args);
        fragment.setBuilder(builder);
        return fragment;
    }

    public void setBuilder(WeekRepeatBuilder builder) {
        this.builder = builder;
    }

    private void setupViews(View dialogView) {
        LinearLayout background = dialogView.findViewById(R.id.ll_container);

        // HeightLimitListView keeps the list at most two thirds of the screen tall.
        ListView weekList = new HeightLimitListView(getContext());
        weekList.setDividerHeight(1);
        adapter = new BaseListAdapter<WeekItem>(getContext(), weekItems, R.layout.ipc_list_item_week_repeat) {
            @Override
            public void bindView(ViewHolder holder, WeekItem item, int position) {
                ((ImageView) holder.findView(R.id.ib)).setSelected(item.selected);
                holder.setText(R.id.tv_date, item.text);
            }
        };
        weekList.setAdapter(adapter);
        weekList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WeekItem item = adapter.getItem(position);
                // Flips the tapped item's tick and redraws the list.
                item.selected = !item.selected;
                adapter.notifyDataSetChanged();
            }
        });

        background.addView(weekList);

        TextView title = dialogView.findViewById(R.id.tv_title);
        ImageView close = dialogView.findViewById(R.id.iv_close);
        Button ok = dialogView.findViewById(R.id.btn_ok);

        title.setText(R.string.ipc_alarm_plan_repeat_week);

        close.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, the OK tap does nothing and the dialog stays open.
                WeekSelectListener listener = builder.listener;
                if (null != listener && null != adapter) {
                    List<WeekItem> selectedItems = adapter.getItems();
                    List<Integer> weeks = new ArrayList<>(7);
                    for (int i = 0; i < selectedItems.size(); ++i) {
                        if (selectedItems.get(i).selected) {
                            weeks.add(TimeUtils.nextDayOfWeek(i));
                        }
                    }

                    // An empty choice shows a toast and keeps the dialog open, so the listener
                    // always gets at least one day.
                    if (0 == weeks.size()) {
                        Toast.makeText(getContext(), R.string.ipc_alarm_plan_hint_select_less_one_day, Toast.LENGTH_SHORT).show();
                    } else {
                        builder.listener.onWeeksSelected(weeks);
                        dismiss();
                    }
                }
            }
        });
    }

    public interface WeekSelectListener {
        void onWeeksSelected(List<Integer> weeks);
    }

    /**
     * Holds the preset days and the listener. The day list is kept by reference and is read only
     * in onCreate.
     */
    public static class WeekRepeatBuilder {
        public List<Integer> weeks;
        public WeekSelectListener listener;

        public WeekRepeatBuilder setWeeks(List<Integer> weeks) {
            this.weeks = weeks;
            return this;
        }

        public WeekRepeatBuilder setListener(WeekSelectListener listener) {
            this.listener = listener;
            return this;
        }

        public WeekRepeatDialog build() {
            return newInstance(this);
        }

        /**
         * Builds the dialog from this builder and shows it under the given tag.
         */
        public WeekRepeatDialog show(FragmentManager fragmentManager, String tag) {
            WeekRepeatDialog dialog = build();
            dialog.show(fragmentManager, tag);
            return dialog;
        }
    }
}

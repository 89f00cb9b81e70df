package com.aliyun.iot.link.ui.component.statusview;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.content.res.ColorStateList;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

/**
 * A loading state over a container of the page (a spinner in the given colour, and a message),
 * under the tag the loading helpers look it up by. A cancelable one goes on the back stack, so
 * Back removes it.
 */
public class LinkLoadingStatusFragment extends Fragment {

    public static final String TAG = "1563175434";

    private static final String ARG_MESSAGE = "message";
    private static final String ARG_COLOR = "color";

    public static void show(FragmentActivity activity, int message, int containerViewId, int color,
                            boolean cancelable, boolean allowStateLoss) {
        if (activity.getSupportFragmentManager().findFragmentByTag(TAG) != null) {
            return;
        }
        LinkLoadingStatusFragment fragment = new LinkLoadingStatusFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE, message);
        args.putInt(ARG_COLOR, color);
        fragment.setArguments(args);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                .add(containerViewId, fragment, TAG);
        if (cancelable) {
            transaction.addToBackStack(TAG);
        }
        if (allowStateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setClickable(true);
        LinearLayout box = new LinearLayout(inflater.getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        ProgressBar progressBar = new ProgressBar(inflater.getContext());
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(args.getInt(ARG_COLOR, 0xFF0079FF)));
        box.addView(progressBar);
        int message = args.getInt(ARG_MESSAGE, 0);
        if (message != 0) {
            TextView text = new TextView(inflater.getContext());
            text.setText(message);
            text.setGravity(Gravity.CENTER);
            box.addView(text);
        }
        root.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }
}

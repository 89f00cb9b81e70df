package com.aliyun.iot.link.ui.component.statusview;

import android.content.Context;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A loading state over a container of the page (a spinner in the given colour, and a message),
 * under the tag the loading helpers look it up by. A cancelable one goes on the back stack, so
 * Back removes it. A layer whose add is committed and not yet carried out is found too, so a
 * second show in the same pass adds none, and a dismiss in the same pass removes it.
 */
public class LinkLoadingStatusFragment extends Fragment {

    public static final String TAG = "1563175434";

    private static final String ARG_MESSAGE = "message";
    private static final String ARG_COLOR = "color";

    /** Layers committed and not yet carried out, which findFragmentByTag does not see yet. */
    private static final Map<FragmentManager, Fragment> PENDING =
            Collections.synchronizedMap(new WeakHashMap<FragmentManager, Fragment>());

    /** The layer on the page, or the one committed and not yet carried out. */
    public static Fragment find(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag(TAG);
        return fragment != null ? fragment : PENDING.get(fragmentManager);
    }

    /** The layer to take away: the caller removes it, so a pending one is forgotten. */
    public static Fragment take(FragmentManager fragmentManager) {
        Fragment fragment = find(fragmentManager);
        PENDING.remove(fragmentManager);
        return fragment;
    }

    public static void show(FragmentActivity activity, int message, int containerViewId, int color,
                            boolean cancelable, boolean allowStateLoss) {
        if (find(activity.getSupportFragmentManager()) != null) {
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
        PENDING.put(activity.getSupportFragmentManager(), fragment);
        if (allowStateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // carried out: findFragmentByTag sees it from now on
        PENDING.values().remove(this);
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

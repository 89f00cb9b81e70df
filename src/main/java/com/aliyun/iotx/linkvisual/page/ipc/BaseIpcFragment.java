/*
 * Base fragment for the IPC pages. onCreate caches the host, itself and the arguments and passes
 * the arguments to a hook. onCreateView inflates the layout once and runs the view hooks, then
 * returns the same root on later calls. isInvalid guards the toast helpers against a detached,
 * finishing or destroyed host, and loading dialogs are delegated to the host when it implements
 * LoadingHost.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class BaseIpcFragment extends Fragment {
    public String           tagName;
    public Bundle           arguments;
    public View             rootView;
    public Context          appContext;
    public Toast            toast;
    public FragmentActivity hostActivity;
    public Fragment         selfFragment;
    public LayoutInflater   layoutInflater;

    public boolean isInvalid() {
        Activity activity = getActivity();
        // onDestroy clears hostActivity and selfFragment, so a destroyed fragment reports invalid
        // even while getActivity still returns an Activity.
        if (activity == null || activity.isFinishing() || hostActivity == null || selfFragment == null) {
            return true;
        }
        if (selfFragment.isAdded()) {
            // Activity.isDestroyed exists only from API 17, the first level above JELLY_BEAN. On
            // older devices an added fragment counts as valid.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                return activity.isDestroyed();
            }
            return false;
        }
        return true;
    }

    public void dismissHostLoading() {
        FragmentActivity activity = getActivity();
        // A host that is not a LoadingHost shows no dialog, and showHostLoading then returns null.
        if (activity instanceof LoadingHost) {
            ((LoadingHost) activity).dismissLoading();
        }
    }

    public ProgressDialog showHostLoading(int messageId) {
        FragmentActivity activity = getActivity();
        if (activity instanceof LoadingHost) {
            return ((LoadingHost) activity).showLoading(messageId);
        }
        return null;
    }

    public void showToastText(final String msg) {
        if (isInvalid()) {
            return;
        }
        // A thread without a Looper cannot create a Toast, so the call is re-posted to the host's
        // UI thread and checked again there.
        if (Looper.myLooper() == null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastText(msg);
                }
            });
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showToastRes(final int resId) {
        if (isInvalid()) {
            return;
        }
        if (Looper.myLooper() == null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastRes(resId);
                }
            });
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT);
        toast.show();
    }

    public abstract int getLayoutId();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context;
    }

    public void handleArguments(Bundle arguments) {
    }

    public void bindViews(View rootView) {
    }

    public void restoreState(Bundle savedInstanceState) {
    }

    public void initViews(View rootView) {
    }

    public void initListeners() {
    }

    public void loadData() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tagName = getClass().getSimpleName();
        selfFragment = this;
        hostActivity = getActivity();
        arguments = getArguments();
        handleArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached root may still sit in the previous container. It is detached first because a
        // view can have only one parent, and the hooks are skipped so the state built on the first
        // pass is kept.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // First pass only: bind, restore, init views, listeners, then load, so restoreState
            // sees bound views and loadData runs with listeners in place.
            rootView = inflater.inflate(getLayoutId(), container, false);
            layoutInflater = inflater;
            bindViews(rootView);
            if (savedInstanceState != null) {
                restoreState(savedInstanceState);
            }
            initViews(rootView);
            initListeners();
            loadData();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        arguments = null;
        selfFragment = null;
        // From here on isInvalid reports true.
        hostActivity = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        appContext = null;
    }


    @Override
    public void onStop() {
        super.onStop();
        if (toast != null) {
            toast = null;
        }
    }

    public <T extends View> T findView(int id) {
        // Works only once onCreateView has set rootView. An earlier call throws
        // NullPointerException.
        return rootView.findViewById(id);
    }
}

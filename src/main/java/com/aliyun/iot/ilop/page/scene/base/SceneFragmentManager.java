package com.aliyun.iot.ilop.page.scene.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a scene activity, one over the other in one container: the first is the create or
 * edit page, the ones added over it choose a task, a device, a value... A page opened for a result
 * hands its result back to the page that opened it (onFragmentResult); the end of a choosing flow
 * goes back to the first page with the chosen TCA (onNewIntent).
 */
public class SceneFragmentManager {
    public final FragmentActivity activity;
    public final int containerId;
    public final List<Fragment> pages = new ArrayList<>();
    /** For each page opened for a result: the request code, else -1. */
    public final List<Integer> requestCodes = new ArrayList<>();

    public SceneFragmentManager(FragmentActivity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
    }

    public void addFragment(Class<? extends Fragment> clazz, Bundle bundle) {
        addFragment(instantiate(clazz.getName(), bundle), -1);
    }

    /** Opens a page by its class name (the first page of an activity, named by its type); false when there is no such page. */
    public boolean addFragment(String className, Bundle bundle) {
        Fragment fragment;
        try {
            fragment = instantiate(className, bundle);
        } catch (Fragment.InstantiationException e) {
            return false;
        }
        addFragment(fragment, -1);
        return true;
    }

    public void addFragment(Fragment fragment) {
        addFragment(fragment, -1);
    }

    public void addFragmentForResult(Class<? extends Fragment> clazz, Bundle bundle, int requestCode) {
        addFragment(instantiate(clazz.getName(), bundle), requestCode);
    }

    private Fragment instantiate(String className, Bundle bundle) {
        Fragment fragment = activity.getSupportFragmentManager().getFragmentFactory()
                .instantiate(activity.getClassLoader(), className);
        fragment.setArguments(bundle == null ? new Bundle() : new Bundle(bundle));
        return fragment;
    }

    private void addFragment(Fragment fragment, int requestCode) {
        FragmentManager manager = activity.getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
        if (!pages.isEmpty()) {
            transaction.hide(getCurrentPage());
        }
        transaction.add(containerId, fragment).commitNowAllowingStateLoss();
        pages.add(fragment);
        requestCodes.add(requestCode);
    }

    public Fragment getCurrentPage() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    public int size() {
        return pages.size();
    }

    /** Closes the top page; false when it is the first page (the activity closes then). */
    public boolean back() {
        if (pages.size() <= 1) {
            return false;
        }
        pop();
        return true;
    }

    /** Closes the page and hands resultCode and data to the page that opened it for a result. */
    public void finishForResult(Fragment page, int resultCode, Bundle data) {
        int index = pages.indexOf(page);
        if (index <= 0) {
            return;
        }
        int requestCode = requestCodes.get(index);
        while (pages.size() > index) {
            pop();
        }
        Fragment opener = getCurrentPage();
        if (requestCode != -1 && opener instanceof SceneBaseFragment) {
            ((SceneBaseFragment) opener).onFragmentResult(requestCode, resultCode, data);
        }
    }

    /** Ends a choosing flow: back to the first page, which gets data (the chosen TCA under "TCA_DATA_KEY"). */
    public void backToFirst(Bundle data) {
        while (pages.size() > 1) {
            pop();
        }
        Fragment first = getCurrentPage();
        if (first instanceof SceneBaseFragment) {
            ((SceneBaseFragment) first).onNewIntent(data);
        }
    }

    private void pop() {
        Fragment top = pages.remove(pages.size() - 1);
        requestCodes.remove(requestCodes.size() - 1);
        androidx.fragment.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction().remove(top);
        if (!pages.isEmpty()) {
            transaction.show(getCurrentPage());
        }
        transaction.commitNowAllowingStateLoss();
    }
}

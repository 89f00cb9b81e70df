package com.aliyun.iot.link.ui.component;

import android.graphics.Color;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.aliyun.iot.link.ui.component.statusview.LinkLoadingStatusFragment;

/**
 * 默认显示和资源
 * <p>
 *   显示和资源默认如下：
 *   {@link  #showLoading(FragmentActivity)} 新建一个 {@link  LinkLoadingStatusFragment}，不可取消，且允许状态丢失，默认颜色为 0x0079ff
 *   {@link  #dismissLoading(FragmentActivity)} 动态移除 {@link  LinkLoadingStatusFragment}，且允许状态丢失
 */
public class LoadingCompact {

    /**
     * 隐藏 loading
     *
     * @param activity 上下文
     */
    public static void dismissLoading (FragmentActivity activity) {
        // By default the removal allows state loss.
        dismissLoading(activity, true);
    }

    /**
     * 展示 loading，默认颜色为 0x0079FF
     *
     * @param activity 上下文
     */
    public static void showLoading (FragmentActivity activity) {
        showLoading(activity, true);
    }

    /**
     * 隐藏 loading
     *
     * @param activity             上下文
     * @param allowStateLossOrNot 是否支持 commitAllowingStateLoss
     */
    public static void dismissLoading (FragmentActivity activity, boolean allowStateLossOrNot) {
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                // The layer under the tag the cancel listener below looks up, also one whose add
                // is committed in this pass and not yet carried out.
                Fragment prev = LinkLoadingStatusFragment.take(fragmentManager);

                if (prev != null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction().remove(prev);

                    if (allowStateLossOrNot) {
                        // Does not throw if the activity has already saved its state; commit()
                        // throws IllegalStateException in that case.
                        transaction.commitAllowingStateLoss();
                    } else {
                        transaction.commit();
                    }
                }
            }
        });
    }

    /**
     * 展示 loading
     *
     * @param activity 上下文
     * @param colorId  颜色值
     */
    public static void showLoading (FragmentActivity activity, int colorId) {
        // This runs on the calling thread rather than through runOnUiThread; it is not cancelable
        // and allows state loss.
        LinkLoadingStatusFragment.show(activity, 0, android.R.id.content, colorId, false, true);
    }

    /**
     * 展示 loading
     *
     * @param activity            上下文
     * @param allowStateLossOrNot 是否支持 commitAllowingStateLoss
     */
    public static void showLoading (final FragmentActivity activity,
                                    final boolean allowStateLossOrNot) {
        // A null activity is ignored and nothing is shown; the other overloads call the activity
        // directly, so it must not be null there.
        if (activity == null) {
            return;
        }

        // Color.parseColor turns this six-digit form into the opaque value 0xFF0079FF.
        final String color = "#0079ff";

        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                LinkLoadingStatusFragment.show(activity, 0, android.R.id.content,
                                               Color.parseColor(color), false, allowStateLossOrNot);
            }
        });
    }

    /**
     * 展示 loading，可设置相关配置
     *
     * @param activity            上下文
     * @param message             提示文案
     * @param containerViewId     展示容器 resId
     * @param cancelable          是否可取消
     * @param allowStateLossOrNot 是否允许丢失 FragmentManager 状态
     * @param listener            取消回调
     * @attention allowStateLossOrNot 为 false、cancelable 为 true、listener 不为空才会启用取消监听
     */
    public static void showLoading (final FragmentActivity activity, @StringRes final int message,
                                    @IdRes final int containerViewId,
                                    final boolean cancelable,
                                    final boolean allowStateLossOrNot,
                                    @Nullable final AbstractStatusView.OnCancelListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                final FragmentManager fragmentManager = activity.getSupportFragmentManager();
                // The cancel callback is wired only when state loss is disallowed, the loading is
                // cancelable and a listener is given.
                if (!allowStateLossOrNot && cancelable && listener != null) {
                    fragmentManager.addOnBackStackChangedListener(
                            new FragmentManager.OnBackStackChangedListener() {
                                @Override public void onBackStackChanged () {
                                    Fragment fragment = fragmentManager.findFragmentByTag(
                                            "1563175434");
                                    // A cancel is reported only if no fragment with this tag
                                    // remains once the back stack has changed. The listener then
                                    // unregisters itself, so each show call reports at most one
                                    // cancel; the show's own add leaves it waiting.
                                    if (null == fragment) {
                                        fragmentManager.removeOnBackStackChangedListener(this);
                                        listener.onCanceled();
                                    }
                                }
                            });
                }
                LinkLoadingStatusFragment
                        .show(activity, message, containerViewId, Color.parseColor("#0079ff"),
                              cancelable, allowStateLossOrNot);
            }
        });

    }

}

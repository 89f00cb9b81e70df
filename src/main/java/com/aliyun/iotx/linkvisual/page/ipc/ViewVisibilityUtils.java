package com.aliyun.iotx.linkvisual.page.ipc;

import android.view.View;

/**
 * Helpers that ignore null views and skip the setter when the view already has the requested
 * state.
 */
public class ViewVisibilityUtils {

    /**
     * set status selected
     * @param view a custom  view
     * @param selected selected status
     */
    public static void setSelected(View view, boolean selected) {
        if (view == null || view.isSelected() == selected) return;
        view.setSelected(selected);
    }

    /**
     * set view's visibility to visible
     * @param views views
      */
    public static void show(View... views) {
        // A null array does nothing, and null elements are skipped by the single-view overload.
        if (views != null && views.length > 0) {
            for (View view : views) {
                show(view);
            }
        }
    }

    /**
     * set view's visibility to gone
     * @param views views
      */
    public static void hide(View... views) {
        if (views != null && views.length > 0) {
            for (View view : views) {
                hide(view);
            }
        }
    }

    /**
     * set view's visibility to invisible
     * @param view an view
     */
    public static void setInvisible(View view) {
        // Null views are ignored. INVISIBLE keeps the view's layout space, unlike hide.
        if (view == null || view.getVisibility() == View.INVISIBLE) return;
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * set view's visibility to visible
     * @param view an view
     */
    public static void show(View view) {
        setVisible(view, true);
    }

    /**
     * set view's visibility to gone
     * @param view an view
     */
    public static void hide(View view) {
        setVisible(view, false);
    }

    /**
     * set view's visibility to invisible
     * @param views views
     */
    public static void setInvisible(View... views) {
        if (views != null && views.length > 0) {
            for (View view : views) {
                setInvisible(view);
            }
        }
    }

    /**
     * set view's visibility
     * @param view an view
     * @param visible intent visibility
     */
    public static void setVisible(View view, boolean visible) {
        if (view == null) return;
        // Hidden means GONE, so the view gives up its layout space.
        final int visibility = visible ? View.VISIBLE : View.GONE;
        if (view.getVisibility() == visibility) return;
        view.setVisibility(visibility);
    }
}

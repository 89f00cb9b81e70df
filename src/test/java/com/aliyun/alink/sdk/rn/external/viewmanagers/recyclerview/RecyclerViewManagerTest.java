/*
 * Builds a ReactRecyclerView with a one-row adapter and sends the same list layout prop twice
 * through RecyclerViewManager. It then measures and lays the view out at 400 by 400 pixels and
 * checks that the single row starts exactly one line spacing below the top. If the second call
 * stacked another spacing, the row would sit twice as low and the check would fail.
 */
package com.aliyun.alink.sdk.rn.external.viewmanagers.recyclerview;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The plugin list view (BoneRecyclerView): its layout prop, sent again on each re-render, spaces
 * the rows by its line spacing, once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecyclerViewManagerTest {

    @Test
    public void aLayoutSentAgainKeepsTheRowSpacing() {
        Application context = RuntimeEnvironment.getApplication();
        RecyclerView list = new ReactRecyclerView(context);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                // Each row is fixed at 100 by 50 pixels, so the row's top depends only on the
                // spacing.
                row.setLayoutParams(new RecyclerView.LayoutParams(100, 50));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });
        RecyclerViewManager manager = new RecyclerViewManager();
        // The same map is sent twice on purpose: the second call plays a re-render, and the
        // spacing must not add up.
        manager.setLayout(list, JavaOnlyMap.of("type", "list", "lineSpacing", 10));
        manager.setLayout(list, JavaOnlyMap.of("type", "list", "lineSpacing", 10));

        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
        // The spacing of 10 is in dp and is turned into pixels with rounding half up. At density
        // 1.5, 10 * 1.5 + 0.5 = 15.5 truncates to 15; at density 1.0 it gives 10.
        assertEquals((int) (10 * context.getResources().getDisplayMetrics().density + 0.5f), list.getChildAt(0).getTop());
    }
}

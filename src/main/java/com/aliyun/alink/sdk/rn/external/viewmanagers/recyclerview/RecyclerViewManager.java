/*
 * A React Native view manager exposes a RecyclerView whose JS children become adapter cells rather
 * than real child views. addView queues each RecyclerViewCell in the CellAdapter's pending list,
 * and the child lookup and removal overrides all work on that list, so React's view of the
 * children matches it. The queue is handed to CellAdapter.commitCells only when the
 * notifyDataSetUpdated command (id 100) arrives, which JS can send through the nested module.
 * Layout props swap the layout manager and install spacing decorations, and a listener lets cell
 * subtrees release and restore memory as cells attach and detach.
 */
package com.aliyun.alink.sdk.rn.external.viewmanagers.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.sdk.rn.external.CellAdapter;
import com.aliyun.alink.sdk.rn.external.viewmanagers.IMemoryOptimizable;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.scroll.ReactScrollViewCommandHelper;
import com.facebook.react.views.scroll.ScrollEventType;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

public class RecyclerViewManager extends ViewGroupManager<RecyclerView> implements ReactScrollViewCommandHelper.ScrollCommandHandler<RecyclerView> {

    /**
     * Command id that receiveCommand and getCommandsMap share with the nested module, so it must
     * stay distinct from the scroll helper's command ids.
     */
    public static final int COMMAND_NOTIFY_DATA_SET_UPDATED = 100;

    /**
     * Keyed weakly by view so a dropped RecyclerView is not kept alive here; put returns the
     * previous decoration so setLayout can remove it before adding the new one.
     */
    private final Map<RecyclerView, RecyclerView.ItemDecoration> mLineSpacingDecorations = new WeakHashMap<>();
    private final Map<RecyclerView, RecyclerView.ItemDecoration> mColumnSpacingDecorations = new WeakHashMap<>();

    @Override
    public String getName() {
        return "BoneRecyclerView";
    }

    @Override
    public RecyclerView createViewInstance(ThemedReactContext reactContext) {
        RecyclerView recyclerView = new ReactRecyclerView(reactContext);
        // Default is a two-column grid until a mode or layout prop replaces it.
        recyclerView.setLayoutManager(new GridLayoutManager(reactContext, 2));
        CellAdapter adapter = new CellAdapter();
        CellMemoryListener listener = new CellMemoryListener();
        // A weak reference lets the adapter's listener outlive the view without pinning it.
        listener.recyclerView = new WeakReference<RecyclerView>(recyclerView);
        adapter.setListener(listener);
        recyclerView.setAdapter(adapter);

        // No item animator, so committed cell changes appear without change animations.
        recyclerView.setItemAnimator(null);

        return recyclerView;
    }

    /**
     * Bridges adapter attach and detach events to the memory hooks, acting only while the
     * RecyclerView still exists and only for RecyclerViewCell views.
     */
    public static class CellMemoryListener implements CellAdapter.CellListener {
        public WeakReference<RecyclerView> recyclerView;

        /**
         * Attaching restores the cell's subtree, undoing the optimization done on detach.
         */
        @Override
        public void onCellAttached(View view) {
            if (recyclerView.get() == null) {
                return;
            }
            if (!(view instanceof RecyclerViewCell)) {
                return;
            }

            restoreViewTree(view);
        }

        @Override
        public void onCellDetached(View view) {
            if (recyclerView.get() == null) {
                return;
            }
            if (!(view instanceof RecyclerViewCell)) {
                return;
            }

            optimizeViewTree(view);
        }
    }

    /**
     * Cells are queued in the adapter rather than attached to the RecyclerView, and they stay
     * pending until a commit; any other child type, or a non-CellAdapter adapter, throws.
     */
    @Override
    public void addView(RecyclerView parent, View child, int index) {
        if (!(child instanceof RecyclerViewCell)) {
            throw new RuntimeException("view should be RecyclerViewCell");
        }
        if (!(parent.getAdapter() instanceof CellAdapter)) {
            throw new RuntimeException("adapter should be RecyclerViewAdapter");
        }
        RecyclerViewCell cell = (RecyclerViewCell) child;
        ((CellAdapter) parent.getAdapter()).addPendingCell(index, cell);
    }

    /**
     * Reads from the pending list and returns null for an index past its end.
     */
    @Override
    public View getChildAt(RecyclerView parent, int index) {
        if (parent.getAdapter() instanceof CellAdapter
                && ((CellAdapter) parent.getAdapter()).pendingCells != null
                && ((CellAdapter) parent.getAdapter()).pendingCells.size() > index) {
            return ((CellAdapter) parent.getAdapter()).pendingCells.get(index);
        }

        return null;
    }

    @Override
    public int getChildCount(RecyclerView parent) {
        if (parent.getAdapter() instanceof CellAdapter
                && ((CellAdapter) parent.getAdapter()).pendingCells != null) {
            return ((CellAdapter) parent.getAdapter()).pendingCells.size();
        }

        return 0;
    }

    /**
     * The base class handles the command first, then id 100 commits cells and every other id goes
     * to the scroll helper.
     */
    @Override
    public void receiveCommand(RecyclerView root, int commandId, @Nullable ReadableArray args) {
        super.receiveCommand(root, commandId, args);
        if (COMMAND_NOTIFY_DATA_SET_UPDATED == commandId) {
            updateRecyclerView(root);
        } else {
            ReactScrollViewCommandHelper.receiveCommand(this, root, commandId, args);
        }
    }

    /**
     * Removal clears only the pending list; cells already handed to the adapter are not touched
     * here.
     */
    @Override
    public void removeAllViews(RecyclerView parent) {
        if (parent.getAdapter() instanceof CellAdapter
                && ((CellAdapter) parent.getAdapter()).pendingCells != null) {
            ((CellAdapter) parent.getAdapter()).pendingCells.clear();
        }
    }

    @Override
    public void removeViewAt(RecyclerView parent, int index) {
        if (parent.getAdapter() instanceof CellAdapter
                && ((CellAdapter) parent.getAdapter()).pendingCells != null) {
            ((CellAdapter) parent.getAdapter()).pendingCells.remove(index);
        }
    }

    /**
     * The destination y is used as an adapter position, not pixels: a y of 5 scrolls to item 5.
     */
    @Override
    public void scrollTo(RecyclerView scrollView, ReactScrollViewCommandHelper.ScrollToCommandData data) {
        if (!data.mAnimated) {
            // A jump without animation is followed by remeasureAndLayout on ReactRecyclerView so
            // the new position is laid out at once.
            scrollView.scrollToPosition(data.mDestY);
            if (scrollView instanceof ReactRecyclerView) {
                ((ReactRecyclerView) scrollView).remeasureAndLayout();
            }
        } else {
            scrollView.smoothScrollToPosition(data.mDestY);
        }
    }

    /**
     * Both remaining scroll commands are accepted but do nothing.
     */
    @Override
    public void flashScrollIndicators(RecyclerView scrollView) {

    }

    @Override
    public void scrollToEnd(RecyclerView scrollView, ReactScrollViewCommandHelper.ScrollToEndCommandData data) {

    }

    /**
     * The helper's scroll commands are merged with notifyDataSetUpdated, so JS sees all of them
     * under one map.
     */
    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        Map<String, Integer> commands = ReactScrollViewCommandHelper.getCommandsMap();
        commands.put("notifyDataSetUpdated", COMMAND_NOTIFY_DATA_SET_UPDATED);
        return commands;
    }

    /**
     * Rounds half up: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Keys are applied in order, and type must come before spanCount: setMode builds a new
     * manager, and only then can setSpanCount resize it.
     */
    @ReactProp(name = "layout")
    public void setLayout(final RecyclerView recyclerView, @Nullable ReadableMap layoutConfig) {
        if (layoutConfig == null) {
            return;
        }

        if (layoutConfig.hasKey("type") && ReadableType.String == layoutConfig.getType("type")) {
            setMode(recyclerView, layoutConfig.getString("type"));
        }
        if (layoutConfig.hasKey("spanCount") && ReadableType.Number == layoutConfig.getType("spanCount")) {
            setSpanCount(recyclerView, layoutConfig.getInt("spanCount"));
        }
        // The spacing is added to the top of every item, the first one included.
        if (layoutConfig.hasKey("lineSpacing")) {
            final int lineSpacing = dpToPx(recyclerView.getContext(), layoutConfig.getInt("lineSpacing"));

            RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.top += lineSpacing;
                }
            };
            // Reapplying the prop replaces the previous line decoration instead of stacking a
            // second one.
            RecyclerView.ItemDecoration oldLineDecoration = mLineSpacingDecorations.put(recyclerView, itemDecoration);
            if (oldLineDecoration != null) {
                recyclerView.removeItemDecoration(oldLineDecoration);
            }
            recyclerView.addItemDecoration(itemDecoration);
        }
        if (layoutConfig.hasKey("columnSpacing")) {
            final int columnSpacing = dpToPx(recyclerView.getContext(), layoutConfig.getInt("columnSpacing"));

            RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Span count comes from whichever grid manager is installed; a linear list
                    // keeps 1 and gets no column spacing.
                    int position = parent.getChildAdapterPosition(view);
                    int spanCount = 1;

                    if (parent.getLayoutManager() instanceof GridLayoutManager) {
                        spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
                    } else if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                        spanCount = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getSpanCount();
                    }

                    if (spanCount != 1) {
                        int column = position % spanCount;
                        // Staggered items are not placed by position, so their real column comes
                        // from the span index.
                        if (view.getLayoutParams() instanceof androidx.recyclerview.widget.StaggeredGridLayoutManager.LayoutParams) {
                            column = ((androidx.recyclerview.widget.StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
                        }
                        // Outer edges get the full spacing and inner edges half: spacing 10 with 3
                        // columns gives left/right 10/5, 5/5 and 5/10, so every gap is 10. Odd
                        // values truncate, 11 giving 5.
                        if (column == 0) {
                            outRect.left += columnSpacing;
                            outRect.right += (columnSpacing / 2);
                        } else if (column == spanCount - 1) {
                            outRect.left += (columnSpacing / 2);
                            outRect.right += columnSpacing;
                        } else {
                            outRect.left += (columnSpacing / 2);
                            outRect.right += (columnSpacing / 2);
                        }
                    }

                }
            };
            RecyclerView.ItemDecoration oldColumnDecoration = mColumnSpacingDecorations.put(recyclerView, itemDecoration);
            if (oldColumnDecoration != null) {
                recyclerView.removeItemDecoration(oldColumnDecoration);
            }
            recyclerView.addItemDecoration(itemDecoration);
        }
        // Insets become the view's padding in pixels, a missing side becomes 0, and any earlier
        // padding is replaced.
        if (layoutConfig.hasKey("sectionInset")) {
            ReadableMap map = layoutConfig.getMap("sectionInset");

            int paddingLeft = map.hasKey("left") ? dpToPx(recyclerView.getContext(), map.getInt("left")) : 0;
            int paddingTop = map.hasKey("top") ? dpToPx(recyclerView.getContext(), map.getInt("top")) : 0;
            int paddingRight = map.hasKey("right") ? dpToPx(recyclerView.getContext(), map.getInt("right")) : 0;
            int paddingBottom = map.hasKey("bottom") ? dpToPx(recyclerView.getContext(), map.getInt("bottom")) : 0;
            recyclerView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    /**
     * Each call installs a new layout manager, so an orientation set earlier is not carried over
     * and must be applied after the mode.
     */
    @ReactProp(name = "mode")
    public void setMode(RecyclerView recyclerView, @Nullable String mode) {
        if (mode == null) {
            return;
        }

        // The span count comes from the view tag written by setSpanCount, with 2 when none has
        // been set.
        int spanCount = 2;
        if (recyclerView.getTag() instanceof Integer) {
            spanCount = (int) recyclerView.getTag();
        }

        // "list" gives a vertical list and "waterfall" a staggered grid with gap handling off; any
        // other string, compared case-insensitively, gives a grid.
        if ("list".equalsIgnoreCase(mode)) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false));
        } else if ("waterfall".equalsIgnoreCase(mode)) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
            staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            recyclerView.setLayoutManager(staggeredGridLayoutManager);
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), spanCount));
        }
    }

    /**
     * Only "horizontal", compared case-insensitively, selects horizontal; any other string selects
     * vertical.
     */
    @ReactProp(name = "orientation")
    public void setOrientation(RecyclerView recyclerView, @Nullable String orientation) {
        if (orientation == null) {
            return;
        }

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).setOrientation("horizontal".equalsIgnoreCase(orientation) ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL);
        } else if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).setOrientation("horizontal".equalsIgnoreCase(orientation) ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL);
        } else if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) recyclerView.getLayoutManager()).setOrientation("horizontal".equalsIgnoreCase(orientation) ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL);
        }
    }

    /**
     * Clearing the prop passes the default of 2, and the value is stored in the view tag even when
     * the current manager is a plain list.
     */
    @ReactProp(name = "spanCount", defaultInt = 2)
    public void setSpanCount(RecyclerView recyclerView, @Nullable Integer spanCount) {
        if (spanCount == null) {
            return;
        }

        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(spanCount);
        } else if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(spanCount);
        }

        // Saved so that a later setMode builds its grid with this count.
        recyclerView.setTag(spanCount);
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        return createExportedCustomDirectEventTypeConstants();
    }

    /**
     * Static so the same event table can be reused; it maps the cell load and unload events and
     * the drag begin and end scroll events to their JS handler names.
     */
    public static Map createExportedCustomDirectEventTypeConstants() {
        return MapBuilder.builder().put("onLoadCell", MapBuilder.of("registrationName", "onLoadCell"))
                .put("onUnloadCell", MapBuilder.of("registrationName", "onUnloadCell"))
                .put(ScrollEventType.getJSEventName(ScrollEventType.BEGIN_DRAG), MapBuilder.of("registrationName", "onScrollBeginDrag"))
                .put(ScrollEventType.getJSEventName(ScrollEventType.END_DRAG), MapBuilder.of("registrationName", "onScrollEndDrag"))
                .build();
    }

    /**
     * Reached through command 100, and it throws if the adapter is not a CellAdapter.
     */
    public void updateRecyclerView(RecyclerView recyclerView) {
        if (!(recyclerView.getAdapter() instanceof CellAdapter)) {
            throw new RuntimeException("adapter should be RecyclerViewAdapter");
        }
        ((CellAdapter) recyclerView.getAdapter()).commitCells();
    }

    /**
     * Lets JS commit queued cells by view tag instead of going through the view's command API.
     */
    @ReactModule(name = "BoneRecyclerViewModule")
    public static class RecyclerViewManagerModule extends ReactContextBaseJavaModule {

        public RecyclerViewManagerModule(ReactApplicationContext reactContext) {
            super(reactContext);
        }

        /**
         * Dispatches command 100 with empty arguments, which UIManagerModule routes to
         * receiveCommand and then updateRecyclerView.
         */
        @ReactMethod
        public void notifyDataSetChanged(int refViewTag) {
            this.getReactApplicationContext().getNativeModule(UIManagerModule.class).dispatchViewManagerCommand(refViewTag, COMMAND_NOTIFY_DATA_SET_UPDATED, Arguments.createArray());
        }

        @Override
        public String getName() {
            return "BoneRecyclerViewModule";
        }
    }

    /**
     * Depth first, the parent before its children, so each IMemoryOptimizable in the subtree is
     * optimized; a null view ends the walk.
     */
    public static void optimizeViewTree(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof IMemoryOptimizable) {
            ((IMemoryOptimizable) view).optimizeMemory();
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                optimizeViewTree(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Mirror of optimizeViewTree, calling restoreMemory in the same order.
     */
    public static void restoreViewTree(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof IMemoryOptimizable) {
            ((IMemoryOptimizable) view).restoreMemory();
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                restoreViewTree(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

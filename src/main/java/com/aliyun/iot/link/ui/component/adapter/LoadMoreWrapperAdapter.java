/*
 * Puts one extra footer row after the items of an inner adapter and drives paging from it. The
 * footer exists only while load-more is on and the inner adapter has at least one item; positions
 * before it pass straight to the inner adapter. Binding the footer in the idle state switches to
 * loading and posts the listener's request; the owner then calls loadMoreComplete to return to
 * idle, or loadMoreEnd to show the end text. An observer on the inner adapter forwards its
 * changes, counting the footer row in when the list goes from empty to filled or back.
 */
package com.aliyun.iot.link.ui.component.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps a list's adapter with a footer that asks for more when it comes into view (while more
 * loading is on), shows a spinner while the next page loads, and says so once there is no more.
 */
public class LoadMoreWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    /**
     * How many columns of a grid an item takes.
     */
    public interface SpanSizeLookup {
        int getSpanSize(GridLayoutManager gridLayoutManager, int position);
    }

    /**
     * The footer's view type; an inner adapter must not return this value, because
     * onCreateViewHolder checks the type alone and would build a footer for it.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 7;

    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_END = 2;

    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter inner;
    private RequestLoadMoreListener loadMoreListener;
    private boolean enableLoadMore;
    /**
     * Moves from IDLE to LOADING when the footer binds, back to IDLE through loadMoreComplete or
     * setEnableLoadMore, and to END through loadMoreEnd.
     */
    private int state = STATE_IDLE;
    private String endText = "";
    private SpanSizeLookup spanSizeLookup;

    @SuppressWarnings("rawtypes")
    public LoadMoreWrapperAdapter(RecyclerView.Adapter inner) {
        this.inner = inner;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // The footer appears along with the items only when the list was empty before,
                // e.g. 5 items into an empty list notifies 6 inserts from positionStart, while 5
                // more after that notifies 5.
                boolean footerAdded = enableLoadMore && itemCount > 0 && inner.getItemCount() == itemCount;
                notifyItemRangeInserted(positionStart, itemCount + (footerAdded ? 1 : 0));
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                // The footer goes when the last items go, e.g. removing all 3 of 3 items notifies
                // 4 removals.
                boolean footerRemoved = enableLoadMore && itemCount > 0 && inner.getItemCount() == 0;
                notifyItemRangeRemoved(positionStart, itemCount + (footerRemoved ? 1 : 0));
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    @SuppressWarnings("rawtypes")
    public RecyclerView.Adapter getInnerAdapter() {
        return inner;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setEnableLoadMore(boolean enable) {
        // Only a real change resets the state to IDLE and refreshes everything, since the footer
        // row may appear or vanish.
        if (enableLoadMore != enable) {
            enableLoadMore = enable;
            state = STATE_IDLE;
            notifyDataSetChanged();
        }
    }

    public boolean isEnableLoadMore() {
        return enableLoadMore;
    }

    public int getLoadMoreState() {
        return state;
    }

    public void setSpanSizeLookup(SpanSizeLookup lookup) {
        spanSizeLookup = lookup;
    }

    /**
     * In a grid the footer takes the whole row; the items take what the lookup says.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager already on the list when the adapter is attached gets this
        // lookup, and it replaces any lookup that manager had before.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (getItemViewType(position) == TYPE_FOOTER) {
                        // The footer takes every column, e.g. 3 of 3, so it sits on a row of its
                        // own.
                        return grid.getSpanCount();
                    }
                    // Without a lookup, each item takes one column.
                    return spanSizeLookup == null ? 1 : spanSizeLookup.getSpanSize(grid, position);
                }
            });
        }
    }

    public void setEndText(String endText) {
        this.endText = endText;
    }

    /**
     * The page asked for came: the footer may ask again.
     */
    public void loadMoreComplete() {
        state = STATE_IDLE;
        notifyFooter();
    }

    /**
     * There is no more to load.
     */
    public void loadMoreEnd() {
        state = STATE_END;
        notifyFooter();
    }

    private void notifyFooter() {
        if (enableLoadMore) {
            // The footer sits right after the last inner item, so its position equals the inner
            // count.
            notifyItemChanged(inner.getItemCount());
        }
    }

    private boolean hasFooter() {
        return enableLoadMore && inner.getItemCount() > 0;
    }

    @Override
    public int getItemCount() {
        // For example, 10 inner items with load-more on give 11; with 0 items, or with load-more
        // off, there is no footer.
        return inner.getItemCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (hasFooter() && position == inner.getItemCount()) {
            return TYPE_FOOTER;
        }
        return inner.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        if (hasFooter() && position == inner.getItemCount()) {
            return RecyclerView.NO_ID;
        }
        return inner.getItemId(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            LinearLayout footer = new LinearLayout(parent.getContext());
            footer.setGravity(Gravity.CENTER);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // At least 48dp tall; child 0 is the spinner and child 1 the text, the order
            // onBindViewHolder relies on.
            footer.setMinimumHeight((int) (48 * parent.getResources().getDisplayMetrics().density));
            footer.addView(new ProgressBar(parent.getContext()));
            TextView text = new TextView(parent.getContext());
            text.setTextColor(0xFF999999);
            footer.addView(text);
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_FOOTER) {
            inner.onBindViewHolder(holder, position);
            return;
        }
        ViewGroup footer = (ViewGroup) holder.itemView;
        // The spinner shows while idle or loading and hides at the end, where the text shows
        // endText instead.
        footer.getChildAt(0).setVisibility(state == STATE_END ? View.GONE : View.VISIBLE);
        ((TextView) footer.getChildAt(1)).setText(state == STATE_END ? endText : "");
        // Runs once per idle period, since the state becomes LOADING at once; the request is
        // posted so the listener runs after this bind and not during RecyclerView's layout, where
        // notifying the adapter is not allowed.
        if (state == STATE_IDLE && loadMoreListener != null) {
            state = STATE_LOADING;
            final RequestLoadMoreListener listener = loadMoreListener;
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadMoreRequested();
                }
            });
        }
    }
}

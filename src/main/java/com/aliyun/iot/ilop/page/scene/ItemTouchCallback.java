/*
 * Drives drag-to-reorder for a RecyclerView through ItemTouchHelper, with dragging allowed and
 * swiping disabled. As an item passes over others, onMove reorders the backing list in place and
 * reports the move to a listener. The listener also hears when a drag starts (onSelectedChanged)
 * and ends (clearView), and is asked for the sort background colour whenever the action state is
 * not idle. The list comes from the adapter given at construction if there is one, otherwise from
 * the RecyclerView's adapter when it is a RecycleListAdapter. The first and last positions stay
 * fixed, and the latest action state is kept in an atomic field.
 */
package com.aliyun.iot.ilop.page.scene;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.page.scene.intelligence.RecycleListAdapter;
import com.aliyun.iot.ilop.page.scene.utils.ALog;
import com.aliyun.iot.ilop.scene.R;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ItemTouchCallback extends ItemTouchHelper.Callback {
    public final static String TAG = "ItemTouchCallback";
    /**
     * Preferred source of the list; when null, onMove falls back to the RecyclerView's own
     * adapter.
     */
    public RecycleListAdapter adapter;
    /**
     * Raw list reordered in place by onMove; it is re-read from the adapter on every move, so it
     * holds the last list seen.
     */
    public List list;
    public IItemMovedCallback callback;

    /**
     * Action state last passed to onSelectedChanged; it starts at 0, which is
     * ItemTouchHelper.ACTION_STATE_IDLE.
     */
    public AtomicInteger currentActionState = new AtomicInteger(0);

    /**
     * Listener for the drag lifecycle; moved receives adapter positions after the list has already
     * been reordered.
     */
    public interface IItemMovedCallback {
        void moved(int fromPosition, int toPosition);

        void onDragStart(int fromPosition);

        void onDragFinished(int fromPosition);

        void setSortBackground(@ColorRes int colorId);
    }

    public ItemTouchCallback(IItemMovedCallback callback) {
        this.callback = callback;
    }

    public ItemTouchCallback(IItemMovedCallback callback, RecycleListAdapter adapter) {
        this.callback = callback;
        this.adapter = adapter;
    }

    /**
     * drag end
     * @param recyclerView recyclerView
     * @param viewHolder viewHolder
     */
    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder != null && callback != null) {
            // getAdapterPosition returns NO_POSITION when the holder no longer maps to an adapter
            // item, and then the listener is not told.
            int position = viewHolder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                callback.onDragFinished(position);
            }
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Grid layouts drag in all four directions, lists only up and down
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            //support left,right,up,down, drag
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        } else {
            // A swipe-flags value of zero enables no swipe direction in either layout.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            // Returns true without touching any list or calling the listener.
            return true;
        }
        if (adapter != null) {
            list = adapter.getList();
        } else if (recyclerView.getAdapter() instanceof RecycleListAdapter) {
            RecycleListAdapter adapter = (RecycleListAdapter) recyclerView.getAdapter();
            list = adapter.getList();
        }
        if (list == null) {
            return true;
        }
        int fromPosition = 0;
        int toPosition = 0;
        try {
            fromPosition = viewHolder.getAdapterPosition();//得到拖动ViewHolder的position
            toPosition = target.getAdapterPosition();//得到目标ViewHolder的position
            //第一项和最后一项不参与移动
            if (fromPosition == 0 || toPosition == 0) {
                return true;
            }
            if (fromPosition == list.size() - 1 || toPosition == list.size() - 1) {
                return true;
            }

            //moved 向上向下移动，向左向右移
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(list, i, i + 1);
                }
            } else {
                // Mirror case: from 3 to 1 swaps (3,2) then (2,1), turning [A,B,C,D,E] into
                // [A,D,B,C,E].
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(list, i, i - 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This class never calls notifyItemMoved itself, so any adapter notification has to come
        // from the listener.
        if (callback != null) {
            callback.moved(fromPosition, toPosition);
        }
        return true;
    }

    @Override
    public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos, @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        // Only logs; the list is reordered in onMove.
        ALog.d(TAG, "onMoved() " +
                "called with: " +
                "recyclerView = [" + recyclerView + "], " +
                "viewHolder = [" + viewHolder + "], " +
                "fromPos = [" + fromPos + "], " +
                "target = [" + target + "], " +
                "toPos = [" + toPos + "], " +
                "x = [" + x + "], " +
                "y = [" + y + "]");
    }

    /**
     * Left empty because getMovementFlags enables no swipe directions.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /**
     * drag start
     *
     * @param viewHolder viewHolder
     * @param actionState actionState
     */
    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        ALog.d(TAG, "onSelectedChanged() called with: viewHolder = [" + viewHolder + "], actionState = [" + actionState + "]");
        // 判断是否为拖动
        if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            int position = viewHolder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                callback.onDragStart(position);
            }
        }

        // Recorded on every state change, including the return to idle with a null holder when the
        // drag ends.
        currentActionState.set(actionState);
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && callback != null) {
            // Any non-idle state asks for the sort edit background; nothing in this method resets
            // it on idle.
            callback.setSortBackground(R.color.sort_edit_bg);
        }

        super.onSelectedChanged(viewHolder, actionState);
    }
}

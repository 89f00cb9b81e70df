/*
 * RecyclerView adapter whose items are pre-built cell views rather than data. Callers stage cells
 * with addPendingCell and then call commitCells, which copies the staged list into the displayed
 * list and chooses the narrowest change notification. Each holder wraps a new container view and
 * binds the cell at its position only when that cell has no parent; recycling clears the holder.
 * Attach and detach events are passed on to an optional listener, together with the holder's cell
 * child.
 */
package com.aliyun.alink.sdk.rn.external;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.sdk.rn.external.viewmanagers.recyclerview.RecyclerViewCell;
import com.aliyun.alink.sdk.rn.external.viewmanagers.recyclerview.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CellAdapter extends RecyclerView.Adapter {
    public interface CellListener {
        void onCellAttached(View cell);

        void onCellDetached(View cell);
    }

    /**
     * The displayed list; getItemCount and bindCell read it, and commitCells replaces its contents
     * from pendingCells.
     */
    public List<RecyclerViewCell> cells = new ArrayList<>();
    /**
     * commitCells copies this staging list but never clears it, so it keeps the full new order and
     * later additions build on it.
     */
    public List<RecyclerViewCell> pendingCells = new ArrayList<>();
    public CellListener listener = null;

    public void setListener(CellListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindCell((RecyclerViewHolder) viewHolder, i);
    }

    @Override
    public int getItemCount() {
        return cells.size();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        dispatchAttached((RecyclerViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        dispatchDetached((RecyclerViewHolder) holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((RecyclerViewHolder) holder);
    }

    public void dispatchAttached(RecyclerViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The listener is optional, and with none set only the default adapter behavior runs.
        if (listener != null) {
            listener.onCellAttached(holder.getCellChild());
        }
    }

    public void dispatchDetached(RecyclerViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (listener != null) {
            listener.onCellDetached(holder.getCellChild());
        }
    }

    /**
     * The view type is ignored, so every position gets the same kind of holder.
     */
    public RecyclerViewHolder createHolder(ViewGroup viewGroup, int i) {
        RecyclerViewHolder.ReactCellView frameLayout = new RecyclerViewHolder.ReactCellView(viewGroup.getContext());
        return new RecyclerViewHolder(frameLayout);
    }

    public void bindCell(RecyclerViewHolder holder, int i) {
        RecyclerViewCell view = cells.get(i);
        // A null entry leaves the holder as it is.
        if (view == null) {
            return;
        }
        // Only attach cells that are not already placed in another parent
        if (view.getParent() != null) {
            // A cell that still has a parent is not moved, and this holder is left unbound for the
            // position.
            return;
        }
        holder.bindCell(view);
    }

    public void addPendingCell(int i, RecyclerViewCell cell) {
        // Inserting at i shifts later cells up, and i must not exceed the current size or List.add
        // throws IndexOutOfBoundsException.
        pendingCells.add(i, cell);
    }

    public void commitCells() {
        // Lists of the same size that hold the same instance at every index (compared by identity)
        // count as unchanged, and no notification is sent.
        boolean equal = pendingCells.size() == cells.size();
        if (equal) {
            for (int i = 0; i < cells.size(); i++) {
                RecyclerViewCell c = cells.get(i);
                RecyclerViewCell pc = pendingCells.get(i);
                if (c != pc) {
                    equal = false;
                    break;
                }
            }
        }
        boolean dataInserted = false;
        if (!equal) {
            // The change counts as an append only when the old list is a prefix of the longer new
            // one, e.g. old [A,B] and new [A,B,C] give an insert at position 2 of 1 item.
            dataInserted = pendingCells.size() > cells.size();
            if (dataInserted) {
                for (int i = 0; i < cells.size(); i++) {
                    RecyclerViewCell c = cells.get(i);
                    RecyclerViewCell pc = pendingCells.get(i);
                    if (c != pc) {
                        dataInserted = false;
                        break;
                    }
                }
            }
            // Start and count are computed before cells is overwritten, because they depend on the
            // old size.
            int positionStart = cells.size();
            int itemCount = pendingCells.size() - cells.size();
            cells.clear();
            cells.addAll(pendingCells);
            if (dataInserted) {
                notifyItemRangeInserted(positionStart, itemCount);
            } else {
                // Any other change, such as a removal, reorder or replacement, triggers a full
                // refresh.
                notifyDataSetChanged();
            }
        }
    }

    public void recycleHolder(RecyclerViewHolder holder) {
        super.onViewRecycled(holder);
        holder.clearCell();
    }
}

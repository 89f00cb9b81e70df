/*
 * Animates RecyclerView item additions by sliding each newly appearing item up from the bottom
 * edge of the list, and animates nothing for changes, disappearances or persistence. animateAdd
 * hides each visible non-header item and queues it; runPendingAnimations then sends a batch of
 * several to multipleAnimateListInit and a lone item to animateAddImplForSingle. Both give an item
 * with top y the travel time (height - y) / speed, with speed = height / duration, so every item
 * moves at the same pace. Batch mode delays each start by duration - time; single mode measures
 * that delay from the previous position's recorded start. Each end or cancel path removes its own
 * tracking entries, then calls dispatchFinishedWhenDone, which reports completion only once every
 * tracking collection is empty.
 */
package com.aliyun.iot.ilop.module.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.linksdk.tools.ALog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ItemAnimation extends RecyclerView.ItemAnimator {
    public static final String TAG = "ItemAnimation";
    /**
     * Holders hidden by animateAdd and waiting for runPendingAnimations; emptied at the end of
     * each run or by endAnimations.
     */
    public ArrayList<RecyclerView.ViewHolder> mPendingAdditions = new ArrayList<>();
    /**
     * Batches copied from mPendingAdditions; each is added and removed within one
     * runPendingAnimations call because its runnable runs inline, so isRunning only sees it
     * non-empty during that call.
     */
    public ArrayList<ArrayList<RecyclerView.ViewHolder>> mAdditionsList = new ArrayList<>();
    /**
     * Add animators keyed by the holder's layout position when they were registered; a concurrent
     * map, so endAnimations can keep iterating its keys while cancel listeners remove entries.
     */
    public Map<Integer, ObjectAnimator> mAddAnimations = new ConcurrentHashMap<>();
    /**
     * Holders whose add is scheduled or running; entries are added before any delayed start, so a
     * waiting item still counts for isRunning.
     */
    public ArrayList<RecyclerView.ViewHolder> mAddHolderAnimations = new ArrayList<>();
    /**
     * Held weakly so the animator does not keep the list from being collected; read only to fetch
     * its height.
     */
    public WeakReference<RecyclerView> recyclerView;
    public static TimeInterpolator sDefaultInterpolator;
    /**
     * Cached by the first animateAdd that sees a non-zero height and not refreshed afterwards; 0
     * means unknown, and then no item is animated.
     */
    public int recViewHeight = 0;
    /**
     * Time an item starting at the very top takes to travel the full height; also the span after
     * which a whole batch has arrived.
     */
    public long duration = 1000;//ms
    /**
     * Pixels per ms, derived once as recViewHeight / duration; e.g. height 1000 and duration 1000
     * give 1 px/ms.
     */
    public float speed = 0;//px/ms
    // number of header views before the first real item
    public int headViewCount = 0;
    /**
     * Posts the delayed start of each item's animation
     */
    public Handler animationDelayedHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Wall-clock ms at which each single-mode item was started or scheduled, keyed by layout
     * position and read to pace the next position; entries are only put or overwritten.
     */
    public Map<Integer, Long> animationTimes = new HashMap<>();

    public ItemAnimation(RecyclerView rec) {
        this(rec, 0);
    }

    /**
     * headCont is subtracted from layout positions in single mode; positions below it are shown at
     * once without animation.
     */
    public ItemAnimation(RecyclerView rec, int headCont) {
        recyclerView = new WeakReference<>(rec);
        this.headViewCount = headCont;
    }

    @Override
    public boolean animateAppearance(@NonNull RecyclerView.ViewHolder viewHolder, @Nullable RecyclerView.ItemAnimator.ItemHolderInfo preLayoutInfo, @NonNull RecyclerView.ItemAnimator.ItemHolderInfo postLayoutInfo) {
        // A view with pre-layout info at a different left or top is moving into view rather than
        // being added, so it gets no animation.
        if (preLayoutInfo != null && (preLayoutInfo.left != postLayoutInfo.left || preLayoutInfo.top != postLayoutInfo.top)) {
            ALog.d(TAG, "animateAppearance false");
            return false;
        }
        ALog.d(TAG, "animateAdd");
        return animateAdd(viewHolder);
    }


    /**
     * Returns true only when the item has been hidden and queued, which asks RecyclerView to call
     * runPendingAnimations later.
     */
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        //Get RecyclerView height
        if (recViewHeight == 0 && recyclerView != null && recyclerView.get() != null)
            recViewHeight = recyclerView.get().getHeight();
        float y = holder.itemView.getY();
        float height = holder.itemView.getHeight();
        // The sum reduces to y >= recViewHeight: an item whose top is at or below the list's
        // bottom edge is off-screen.
        if (recViewHeight == 0 || y + height >= height + recViewHeight) {
            ALog.d(TAG, "no anim");
            if (holder != null)
                resetAnimation(holder);
            return false;//it's not visible
        } else if (holder.getItemViewType() == 273 || holder.getItemViewType() == 819){
            ALog.d(TAG, "head or footer");
            resetAnimation(holder);
            holder.itemView.setVisibility(View.VISIBLE);
            return false;
        }else {
            ALog.d(TAG, "item anim");
            resetAnimation(holder);
            // Kept GONE until its animator starts, so it does not appear at its final place before
            // sliding in.
            holder.itemView.setVisibility(View.GONE);
            mPendingAdditions.add(holder);
            return true;
        }
    }

    /**
     * Restores the default ValueAnimator interpolator on the view's property animator, then ends
     * any tracked add for this holder so a reused holder starts fresh.
     */
    private void resetAnimation(RecyclerView.ViewHolder holder) {
        if (sDefaultInterpolator == null) {
            sDefaultInterpolator = new ValueAnimator().getInterpolator();
        }
        //noinspection ResultOfMethodCallIgnored
        holder.itemView.animate().setInterpolator(sDefaultInterpolator);
        endAnimation(holder);
    }

    private void onAddStarting(RecyclerView.ViewHolder item) {
        item.itemView.setVisibility(View.VISIBLE);
    }

    /**
     * Schedules one batch item so that it arrives duration ms after scheduling. E.g. height 1000,
     * duration 1000, itemY 400 give length 600, time 600 ms and a 400 ms delay, so items lower
     * down start later on shorter trips.
     */
    public void multipleAnimateListInit(final RecyclerView.ViewHolder holder) {
        final float itemY = holder.itemView.getY();
        float height = holder.itemView.getHeight();
        if (recViewHeight == 0 || itemY + height >= height + recViewHeight) {
            return;//it's not visible
        }
        if (speed == 0)
            speed = recViewHeight * 1.0f / (duration * 1.0f);//recViewHeight in duration
        float length = recViewHeight - itemY;
        if (length < 0)
            return;//it's not visible
        final long time = (long) (length / speed);//ms
        final long delayedTime = duration - time;
        Log.d(TAG, "当前Item 需要移动的时间：" + time + " 移动距离：" + length);
        // Tracked before the post so isRunning stays true during the delay. The runnable has no
        // token, so endAnimation's per-holder removal leaves it; only the null-token removal in
        // endAnimations drops it.
        mAddHolderAnimations.add(holder);
        animationDelayedHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The start value puts the view at the list's bottom edge (itemY plus the
                // translation equals recViewHeight), and the animation slides it back to its
                // layout place.
                final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(holder.itemView, "translationY", new float[]{recViewHeight - itemY, 0});
                final long tmpTime = time ;
                objectAnimator.setDuration(tmpTime);
                // Registered only when the delayed start runs, so an endAnimation before then
                // finds no entry for this position.
                mAddAnimations.put(holder.getLayoutPosition(), objectAnimator);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Only makes the view visible; this mode does not call
                        // dispatchAnimationStarted.
                        onAddStarting(holder);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ALog.d(TAG, "onAnimationEnd");
                        objectAnimator.removeAllListeners();
                        mAddAnimations.values().remove(objectAnimator);
                        mAddHolderAnimations.remove(holder);
                        dispatchAddFinished(holder);
                        dispatchFinishedWhenDone();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // Removes its own entries before calling endAnimation, so that call finds
                        // no animator at this position and does nothing more.
                        holder.itemView.setY(itemY);
                        ALog.d(TAG, "onAnimationCancel");
                        mAddAnimations.remove(holder.getLayoutPosition());
                        mAddHolderAnimations.remove(holder);
                        endAnimation(holder);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                objectAnimator.start();
            }
        }, delayedTime);
    }

    /**
     * Animates a lone added item; position counts from the first item after the headers, and a
     * negative one marks a header that finishes at once. Travel time uses the batch formula, but
     * the start is paced against the previous position's recorded time.
     */
    public void animateAddImplForSingle(final RecyclerView.ViewHolder holder) {
        final int position = holder.getLayoutPosition() - headViewCount;
        if (position < 0) {
            ALog.d(TAG, "postition<0");
            holder.itemView.setVisibility(View.VISIBLE);
            dispatchAddFinished(holder);
            dispatchFinishedWhenDone();
            return;
        }
        final float itemY = holder.itemView.getY();
        float height = holder.itemView.getHeight();
        Log.d(TAG, "itemY=" + itemY);
        if (recViewHeight == 0 || itemY + height >= height + recViewHeight) {
            return;
        }
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(holder.itemView, "translationY", new float[]{recViewHeight - itemY, 0});
        if (speed == 0)
            speed = recViewHeight * 1.0f / (duration * 1.0f);//recViewHeight in duration
        float length = recViewHeight - itemY;
        if (length < 0)
            return;
        final long time = (long) (length / speed);//ms
        Log.d(TAG, "当前Item 需要移动的时间：" + time + " 移动距离：" + length);
        objectAnimator.setDuration(time);
        // Registered before any delay, so endAnimation can find it, drop the pending start by its
        // holder token and finish the item itself, since it never started.
        mAddAnimations.put(holder.getLayoutPosition(), objectAnimator);
        mAddHolderAnimations.add(holder);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Shows the view and reports the start to RecyclerView.
                dispatchAddStarting(holder);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ALog.d(TAG, "sing onAnimationEnd");
                objectAnimator.removeAllListeners();
                mAddAnimations.values().remove(objectAnimator);
                mAddHolderAnimations.remove(holder);
                dispatchAddFinished(holder);
                dispatchFinishedWhenDone();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                ALog.d(TAG, "onAnimationCancel");
                objectAnimator.removeAllListeners();
                holder.itemView.setY(itemY);
                mAddAnimations.values().remove(objectAnimator);
                mAddHolderAnimations.remove(holder);
                dispatchAddFinished(holder);
                dispatchFinishedWhenDone();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // The first item after the headers starts at once and records its time for the next
        // position to pace against.
        if (position == 0) {
            upDataTimes(holder);
            objectAnimator.start();
        } else {
            long thisItemTime = new Date().getTime();
            long diff = -1;
            long pretime = -1;

            if (animationTimes.containsKey(position - 1))
                pretime = animationTimes.get(position - 1);
            if (pretime != -1) {
                diff = thisItemTime - pretime;
                // The item should start delayedTime after the previous position's recorded time.
                // E.g. duration 1000 and time 700 give 300; if the previous was recorded 100 ms
                // ago, diff 100 leads to a 200 ms wait below.
                final long delayedTime = duration - time;
                Log.d(TAG, "p=" + position + " diff=" + diff + " delayedTime=" + delayedTime +" thisItemTime=" + thisItemTime);
                if (diff >= delayedTime) {
                    Log.d(TAG, "立即执行");
                    upDataTimes(holder);
                    objectAnimator.start();
                    return;
                } else {
                    long dxf = delayedTime - diff;
                    Log.d(TAG, "延迟执行：" + dxf);
                    // Records the scheduling time, not the later actual start, so the next item is
                    // paced from now.
                    upDataTimes(holder);
                    // Posted with the holder as token so endAnimation can drop it with
                    // removeCallbacksAndMessages(holder).
                    animationDelayedHandler.postAtTime(new Runnable() {
                        @Override
                        public void run() {
                            objectAnimator.start();
                        }
                    }, holder, SystemClock.uptimeMillis() + dxf);
                    return;
                }
            } else {
                // No record for the previous position, so there is nothing to pace against and the
                // item starts immediately.
                upDataTimes(holder);
                objectAnimator.start();
                return;
            }

        }
    }

    /**
     * Stores the current wall-clock ms under the holder's raw layout position, overwriting any
     * older entry.
     */
    private void upDataTimes(RecyclerView.ViewHolder holder) {
        animationTimes.put(holder.getLayoutPosition(), new Date().getTime());
    }

    /**
     * Returning false requests no runPendingAnimations call; changes are not animated.
     */
    @Override
    public boolean animateChange(@NonNull RecyclerView.ViewHolder oldHolder, @NonNull RecyclerView.ViewHolder newHolder, @NonNull RecyclerView.ItemAnimator.ItemHolderInfo preInfo, @NonNull RecyclerView.ItemAnimator.ItemHolderInfo postInfo) {
        return false;
    }

    @Override
    public boolean animateDisappearance(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ItemAnimator.ItemHolderInfo preLayoutInfo, @Nullable RecyclerView.ItemAnimator.ItemHolderInfo postLayoutInfo) {
        return false;
    }

    @Override
    public void runPendingAnimations() {
        final boolean addsPending = !mPendingAdditions.isEmpty();

        if (!addsPending) {
            ALog.d(TAG, "nothing to animate");
            return;
        }
        if (addsPending) {
            // The batch stays in mAdditionsList only while its runnable runs; since adder.run()
            // executes inline, the entry is removed before this method returns.
            final ArrayList<RecyclerView.ViewHolder> additions = new ArrayList<>();
            additions.addAll(mPendingAdditions);
            mAdditionsList.add(additions);
            // More than one queued holder goes to batch mode, where all arrive together; exactly
            // one goes to paced single mode.
            if (mPendingAdditions.size() > 1) {
                Log.d(TAG, "同时加载了多个");
                Runnable adder = new Runnable() {
                    @Override
                    public void run() {
                        animateAddImplForMultiple(additions);
                        additions.clear();
                        mAdditionsList.remove(additions);
                    }
                };
                adder.run();
            } else {
                Log.d(TAG, "1个");
                Runnable adder = new Runnable() {
                    @Override
                    public void run() {
                        for (RecyclerView.ViewHolder holder : additions) {
                            animateAddImplForSingle(holder);
                        }
                        additions.clear();
                        mAdditionsList.remove(additions);
                    }
                };
                adder.run();
            }
            mPendingAdditions.clear();
        }
    }

    private void animateAddImplForMultiple(List<RecyclerView.ViewHolder> additions) {
        if (null != additions && additions.size() > 0) {
            for (RecyclerView.ViewHolder itemViewHolder : additions) {
                Log.d(TAG, " itemY-M:" + itemViewHolder.itemView.getY());
                multipleAnimateListInit(itemViewHolder);
            }
        }
    }


    /**
     * Stop any current animations to this item
     */
    @Override
    public void endAnimation(@NonNull RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        if (mAddAnimations != null && mAddAnimations.size() > 0 && mAddAnimations.containsKey(position)) {
            // Drops a start posted with this holder as token (single mode) before it can run.
            animationDelayedHandler.removeCallbacksAndMessages(holder);
            ObjectAnimator po = mAddAnimations.get(position);
            boolean started = po.isStarted();
            // If started, cancel runs the listener's onAnimationCancel, which also removes this entry.
            po.cancel();
            mAddAnimations.remove(position);
            animationDelayedHandler.removeCallbacksAndMessages(holder);
            mAddHolderAnimations.remove(holder);
            // An animator that never started triggers no listener, so the item is made visible and
            // reported finished here.
            if (!started) {
                holder.itemView.setVisibility(View.VISIBLE);
                dispatchAddFinished(holder);
                dispatchFinishedWhenDone();
            }
        }
    }

    @Override
    public void endAnimations() {
        if (mAddHolderAnimations != null && mAddHolderAnimations.size() > 0) {
            for (RecyclerView.ViewHolder holder : mAddHolderAnimations) {
                holder.itemView.removeCallbacks(null);
            }
        }
        // Cancelling a started animator runs its listener, which may remove entries from this map
        // during the loop; the concurrent map tolerates that.
        if (mAddAnimations != null && mAddAnimations.size() > 0) {
            Set<Integer> keyset = mAddAnimations.keySet();
            for (Integer key : keyset) {
                ObjectAnimator objectAnimator = mAddAnimations.get(key);
                objectAnimator.cancel();
            }
            mAddAnimations.clear();
        }
        // Drops starts still waiting in the handler, so they never run; their items are shown
        // and finished below.
        if (animationDelayedHandler != null)
            animationDelayedHandler.removeCallbacksAndMessages(null);
        // Iterates a copy so the loop is unaffected if the list changes while holders are being
        // finished.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mAddHolderAnimations)) {
            holder.itemView.setVisibility(View.VISIBLE);
            dispatchAddFinished(holder);
        }
        mAddHolderAnimations.clear();
        // Items still queued from animateAdd are GONE; showing them keeps none hidden after the
        // forced end.
        for (RecyclerView.ViewHolder holder : mPendingAdditions) {
            holder.itemView.setVisibility(View.VISIBLE);
            dispatchAddFinished(holder);
        }
        mPendingAdditions.clear();
        // Runs last, after every collection has been cleared, so the all-finished signal can fire.
        dispatchFinishedWhenDone();
    }

    @Override
    public boolean isRunning() {
        // Running while any item is queued, batched, owns an animator or is tracked as scheduled.
        return !(mPendingAdditions.isEmpty() && mAddAnimations.isEmpty() && mAdditionsList.isEmpty() && mAddHolderAnimations.isEmpty());
    }

    @Override
    public boolean animatePersistence(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ItemAnimator.ItemHolderInfo preInfo, @NonNull RecyclerView.ItemAnimator.ItemHolderInfo postInfo) {
        return false;
    }

    private final void dispatchAddFinished(RecyclerView.ViewHolder item) {
        dispatchAnimationFinished(item);
    }

    /**
     * Called after each finish; RecyclerView gets the all-finished signal only from the call that
     * finds nothing left.
     */
    public void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            ALog.d(TAG, "dispatchAnimationsFinished");
            dispatchAnimationsFinished();
        } else {
            ALog.d(TAG, "other running");
        }
    }

    public final void dispatchAddStarting(RecyclerView.ViewHolder item) {
        onAddStarting(item);
        dispatchAnimationStarted(item);
    }
}

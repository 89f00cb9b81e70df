/*
 * Slides newly added items up from the list's bottom edge to their place by animating
 * translationY, and leaves change, move and remove unanimated by returning false. animateAdd hides
 * qualifying holders and queues them in mPendingAdditions; runPendingAnimations snapshots that
 * queue and sends a lone holder to animateAddImplForSingle or a batch to
 * animateAddImplForMultiple. Each item's duration is its travel distance divided by one shared
 * speed, so all items move at the same pace, and start delays are chosen so that finish times line
 * up. mPendingAdditions, mAdditionsList, mAddAnimations and mDelayedAdditions together make up
 * isRunning, and dispatchFinishedWhenDone reports the end once all four are empty; endAnimation
 * and endAnimations cancel and finish whatever is still tracked.
 */
package com.aliyun.iot.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.ne;

public class ItemAnimation extends ne {
    public static final String TAG = "ItemAnimation";
    /**
     * Static, so it is shared by every instance; resetAnimation fills it on first use from a fresh
     * ValueAnimator.
     */
    public static TimeInterpolator sDefaultInterpolator;

    public ArrayList<RecyclerView.c0> mPendingAdditions = new ArrayList<>();//added view Hold
    public ArrayList<ArrayList<RecyclerView.c0>> mAdditionsList = new ArrayList<>();//batches of additions being processed

    /**
     * Keyed by the holder's layout position at the moment the animator is created, so a later
     * animator stored for the same position replaces the earlier one.
     */
    public Map<Integer, ObjectAnimator> mAddAnimations = new ConcurrentHashMap<>();//added animation Hold
    public ArrayList<RecyclerView.c0> mAddHolderAnimations = new ArrayList<>();//holders with running add animation
    private ArrayList<RecyclerView.c0> mDelayedAdditions = new ArrayList<>();//holders waiting on animationDelayedHandler
    /**
     * Held weakly and cleared in animateAdd once a nonzero height has been read.
     */
    public WeakReference<RecyclerView> recyclerView;//recyclerView
    /**
     * Zero means not measured yet; once a nonzero value is stored it is kept and never re-read.
     */
    public int recViewHeight = 0;//recyclerView height
    public long duration = 1000;//animation duration
    /**
     * Pixels per millisecond, computed on first use as recViewHeight / duration; for example 2000
     * px / 1000 ms gives 2 px/ms.
     */
    public float speed = (float) 0;//speed
    /**
     * Used only to post the delayed batch runnables; handleMessage adds nothing beyond the
     * default.
     */
    public Handler animationDelayedHandler = new Handler() {//add list event delayed control
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Maps layout position to the wall-clock milliseconds when that item's animation was started
     * or scheduled; entries are only added or overwritten.
     */
    public Map<Integer, Long> animationTimes = new HashMap<>();//item动画执行的时间

    /**
     * 构造
     *
     * @param recyclerView
     */
    public ItemAnimation(RecyclerView recyclerView) {
        this.recyclerView = new WeakReference<>(recyclerView);
    }

    /**
     * 重置动画以及ViewHolder的View 为常规状态
     *
     * @param holder
     */
    private void resetAnimation(RecyclerView.c0 holder) {
        if (sDefaultInterpolator == null) {
            sDefaultInterpolator = new ValueAnimator().getInterpolator();
        }
        holder.itemView.animate().setInterpolator(sDefaultInterpolator);
        // Cancels any add animation still stored under this holder's current position before the
        // holder is reused.
        endAnimation(holder);
    }

    /**
     * 更新item时间表
     *
     * @param holder
     */
    private void upDataTimes(RecyclerView.c0 holder) {
        // Read by animateAddImplForSingle for position - 1 to space starts between neighbouring
        // items.
        animationTimes.put(holder.getLayoutPosition(), new Date().getTime());
    }

    @Override
    public boolean isRunning() {
        // mAddHolderAnimations is not consulted; a running animation is represented by its entry
        // in mAddAnimations.
        return (!mPendingAdditions.isEmpty()
                || !mAddAnimations.isEmpty()
                || !mAdditionsList.isEmpty()
                || !mDelayedAdditions.isEmpty()
        );
    }

    @Override
    public void endAnimation(RecyclerView.c0 item) {
        // The lookup only matches if the holder still has the layout position under which its
        // animator was stored.
        int pos = item.getLayoutPosition();
        if (mAddAnimations != null && mAddAnimations.size() > 0 && mAddAnimations.containsKey(pos)) {
            item.itemView.removeCallbacks(null);
            // Cancelling a running animator also delivers onAnimationEnd, whose listener removes
            // these same entries; the removes below then find nothing. One whose start is still
            // posted notifies nothing, so its item is shown and finished here.
            boolean started = mAddAnimations.get(pos).isStarted();
            mAddAnimations.get(pos).cancel();
            mAddAnimations.remove(pos);
            item.itemView.removeCallbacks(null);
            mAddHolderAnimations.remove(item);
            if (!started) {
                item.itemView.setVisibility(View.VISIBLE);
                dispatchAddFinished(item);
                dispatchFinishedWhenDone();
            }
        }
    }

    @Override
    public void endAnimations() {
        if (mAddHolderAnimations != null && mAddHolderAnimations.size() > 0) {
            for (Iterator<RecyclerView.c0> iterator = mAddHolderAnimations.iterator(); iterator.hasNext(); ) {
                RecyclerView.c0 next = iterator.next();
                next.itemView.removeCallbacks(null);
            }
        }
        if (mAddAnimations != null && mAddAnimations.size() > 0) {
            // Cancelling can run onAnimationEnd, which removes entries from this map while it is
            // being iterated; a ConcurrentHashMap key iterator tolerates that without throwing.
            for (Iterator<Integer> iterator = mAddAnimations.keySet().iterator(); iterator.hasNext(); ) {
                int next = iterator.next();
                ObjectAnimator animator = mAddAnimations.get(next);
                if (animator != null) animator.cancel();
            }
            mAddAnimations.clear();
        }
        if (animationDelayedHandler != null) {
            // Drops batch runnables that have not fired, so their holders stay in
            // mDelayedAdditions and are finished below.
            animationDelayedHandler.removeCallbacksAndMessages(null);
        }
        // Holders left here had their start still posted: they are shown and finished below.
        mDelayedAdditions.addAll(mAddHolderAnimations);
        mAddHolderAnimations.clear();
        if (!mDelayedAdditions.isEmpty()) {
            for (RecyclerView.c0 holder : mDelayedAdditions) {
                holder.itemView.setVisibility(View.VISIBLE);
                dispatchAddFinished(holder);
            }
            mDelayedAdditions.clear();
            // Called once for the whole set rather than once per holder.
            dispatchFinishedWhenDone();
        }
    }

    @Override
    public boolean animateChange(RecyclerView.c0 oldHolder, RecyclerView.c0 newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        // Change, move and remove animations are not supported; these return false and leave the
        // holders untouched.
        return false;
    }

    @Override
    public boolean animateMove(RecyclerView.c0 holder, int fromX, int fromY, int toX, int toY) {
        return false;
    }

    @Override
    public boolean animateRemove(RecyclerView.c0 holder) {
        return false;
    }

    @Override
    public boolean animateAdd(RecyclerView.c0 holder) {
        // The height is measured lazily; if the list still reports 0, the next call tries again.
        if (recViewHeight == 0) {
            if (recyclerView != null) {
                if (recyclerView.get() != null) {
                    recViewHeight = recyclerView.get().getHeight();
                    if (recViewHeight != 0) {
                        recyclerView.clear();
                    }
                }
            }
        }
        float itemY = holder.itemView.getY();
        float itemHeight = holder.itemView.getHeight();
        //无需移动则不添加holder
        if (recViewHeight != 0 && itemY + itemHeight < recViewHeight + itemHeight) {
            resetAnimation(holder);
            // The item stays hidden until onAddStarting makes it visible when its animator starts;
            // returning false instead leaves the view as it is.
            holder.itemView.setVisibility(View.GONE);
            mPendingAdditions.add(holder);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 新增加单个item
     *
     * @param holder
     */
    public void animateAddImplForSingle(final RecyclerView.c0 holder) {
        final float itemY = holder.itemView.getY();
        float itemHeight = holder.itemView.getHeight();
        Log.d(TAG, "itemY=" + itemY);
        if (recViewHeight != 0 && itemY + itemHeight < recViewHeight + itemHeight) {
            // The start offset recViewHeight - itemY places the view's top exactly on the list's
            // bottom edge, and the animation ends at translation 0.
            final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(holder.itemView, "translationY", recViewHeight - itemY, 0);
            if (speed == 0) speed = (recViewHeight * 1.0f) / (duration * 1.0f);
            final float f = recViewHeight - itemY;
            if (f >= 0) {
                // With speed 2 px/ms, an item at y 1200 travels 800 px in 400 ms, and an item at y
                // 0 takes the full 1000 ms.
                final long animTime = (long) (f / speed);
                Log.d(TAG, "当前Item 需要移动的时间：" + animTime + " 移动距离：" + f);
                objectAnimator.setDuration(animTime);
                // Registered before it starts, so isRunning is true and endAnimation can find it
                // even while its start is still posted.
                mAddAnimations.put(holder.getLayoutPosition(), objectAnimator);
                mAddHolderAnimations.add(holder);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        dispatchAddStarting(holder);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Detaching first means no further start or end events of this animator
                        // reach the listener.
                        objectAnimator.removeAllListeners();
                        dispatchAddFinished(holder);
                        // Removes by value rather than by position key, so the entry is found even
                        // if the holder's position has changed since it was stored.
                        mAddAnimations.values().remove(objectAnimator);
                        mAddHolderAnimations.remove(holder);
                        // Runs after the cleanup above, so isRunning no longer counts this
                        // animation.
                        dispatchFinishedWhenDone();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // Puts the view back at the Y recorded before the animation was built.
                        holder.itemView.setY(itemY);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                int pos = holder.getLayoutPosition();
                if (pos == 0) {//第一个无任何条件限制
                    upDataTimes(holder);
                    objectAnimator.start();
                } else {
                    long thisItemTime = new Date().getTime();
                    // -1 marks a previous position that has never been animated, and in that case
                    // this item starts at once.
                    long lastItemTime = animationTimes.containsKey((pos - 1)) ? animationTimes.get((pos - 1)) : -1;
                    if (lastItemTime != -1) {//上一个item执行过动画
                        long diff = thisItemTime - lastItemTime;
                        // With duration 1000 and animTime 400, delayedTime is 600; if the previous
                        // item was recorded 250 ms ago, the wait is 350 ms, so this item starts
                        // 600 ms after that one and finishes 1000 ms after it.
                        long delayedTime = duration - animTime;
                        Log.d(TAG, "p=" + pos + " diff=" + diff + " delayedTime=" + delayedTime + " thisItemTime=" + thisItemTime);
                        if (diff >= delayedTime) {//可以立即执行
                            Log.d(TAG, "立即执行");
                            upDataTimes(holder);
                            objectAnimator.start();//可立即执行
                        } else {//需要等待一下已达到时间要求
                            final long waitingTime = delayedTime - diff;
                            Log.d(TAG, "延迟执行：" + waitingTime);
                            // Records the scheduling time, not the later real start, so the next
                            // item measures its spacing from now.
                            upDataTimes(holder);
                            holder.itemView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Starts only if the animator is still registered, so one
                                    // removed by endAnimation or endAnimations in the meantime is
                                    // never started.
                                    if (mAddAnimations.containsValue(objectAnimator)) objectAnimator.start();
                                }
                            }, waitingTime);
                        }
                    } else {
                        upDataTimes(holder);
                        objectAnimator.start();//可立即执行
                    }
                }
            }
        }
    }

    /**
     * 新增加多个item
     *
     * @param holders
     */
    public void animateAddImplForMultiple(List<RecyclerView.c0> holders) {
        // A null or empty list does nothing.
        if (holders != null && holders.size() > 0) {
            for (Iterator iterator = holders.iterator(); iterator.hasNext(); ) {
                RecyclerView.c0 holder = (RecyclerView.c0) iterator.next();
                Log.d(TAG, " itemY-M:" + holder.itemView.getY());
                multipleAnimateListInit(holder);
            }
        }
    }

    /**
     * 多个item同时加载时，初始化单个item的延迟动画
     *
     * @param holder
     */
    public void multipleAnimateListInit(final RecyclerView.c0 holder) {
        final float itemY = holder.itemView.getY();
        final float itemHeight = holder.itemView.getHeight();
        if (recViewHeight != 0 && itemY + itemHeight < recViewHeight + itemHeight) {
            if (speed == 0) speed = (recViewHeight * 1.0f) / (duration * 1.0f);
            final float f = recViewHeight - itemY;
            if (f >= 0) {
                final long time = (long) (f / speed);
                // Delaying by duration - time makes every item in the batch finish together; items
                // at y 0 and y 1200 take 1000 and 400 ms, wait 0 and 600 ms, and both end at 1000
                // ms.
                final long delayedTime = duration - time;
                Log.d(TAG, "当前Item 需要移动的时间：" + time + " 移动距离：" + f);
                // Kept here until the runnable fires, so isRunning stays true during the delay and
                // endAnimations can still finish the holder.
                mDelayedAdditions.add(holder);
                animationDelayedHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDelayedAdditions.remove(holder);
                        // The animator is created and registered only when the delay has elapsed,
                        // moving the holder from the waiting list to the running ones.
                        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(holder.itemView, "translationY", recViewHeight - itemY, 0);
                        objectAnimator.setDuration(time);
                        mAddAnimations.put(holder.getLayoutPosition(), objectAnimator);
                        mAddHolderAnimations.add(holder);
                        objectAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                dispatchAddStarting(holder);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                objectAnimator.removeAllListeners();
                                dispatchAddFinished(holder);
                                mAddAnimations.values().remove(objectAnimator);
                                mAddHolderAnimations.remove(holder);
                                dispatchFinishedWhenDone();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                holder.itemView.setY(itemY);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        objectAnimator.start();
                    }
                }, delayedTime);
            }
        }
    }

    /**
     * 当所有活动结束
     */
    public void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            // Reached only when all tracked collections are empty, whichever animation was the
            // last to finish.
            dispatchAnimationsFinished();
        }
    }

    @Override
    public void onAddStarting(RecyclerView.c0 item) {
        super.onAddStarting(item);
        // Undoes the GONE set in animateAdd, after the superclass handling.
        item.itemView.setVisibility(View.VISIBLE);
    }

    @Override
    public void runPendingAnimations() {
        // Returns early when nothing is queued, so the second check below is always true.
        boolean addRemoving = !mPendingAdditions.isEmpty();
        if (!addRemoving) {
            return;
        }
        if (addRemoving) {
            // The copy lets mPendingAdditions be cleared at the end while the batch is still held
            // in mAdditionsList.
            final ArrayList<RecyclerView.c0> additions = new ArrayList<RecyclerView.c0>();
            additions.addAll(mPendingAdditions);
            mAdditionsList.add(additions);
            //有多个item 则使用一种通用的动画效果一齐播放
            if (mPendingAdditions.size() > 1) {
                Log.d(TAG, "同时加载了多个");
                // run() is called directly, so the work happens synchronously on the calling
                // thread and is not posted.
                new Runnable() {
                    @Override
                    public void run() {
                        animateAddImplForMultiple(additions);
                        additions.clear();
                        // The batch is removed once its animations are scheduled, so
                        // mAdditionsList is non-empty only during this call.
                        mAdditionsList.remove(additions);
                    }
                }.run();
            } else {
                new Runnable() {
                    @Override
                    public void run() {
                        for (RecyclerView.c0 a : additions) {
                            animateAddImplForSingle(a);
                        }
                        additions.clear();
                        mAdditionsList.remove(additions);
                    }
                }.run();
            }
            mPendingAdditions.clear();
        }
    }
}

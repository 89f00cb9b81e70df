/*
 * Lays tabs out side by side with equal weight. setTabAdapter discards the old tabs, asks the
 * adapter for one holder per position, wires its click, binds it and keeps it in mHolders in
 * position order. A click runs onTabClicked, which checks the tapped holder, unchecks the others
 * and then tells the listener. The adapter can rebind all holders later with
 * notifyDataSetStateRefresh, which reaches refreshTabs through the back reference set in
 * setTabAdapter.
 */
package com.aliyun.iot.ilop.page.message.base.viewcomponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of a page header: an adapter makes one view holder per tab; tapping a tab checks it,
 * unchecks the others and tells the listener.
 */
public class PageIndicator extends LinearLayout {

    public interface OnTabClickListener {
        void onTabClick(View v, BaseTabViewHolder holder);
    }

    public abstract static class TabAdapter {
        /**
         * Set by setTabAdapter; until then notifyDataSetStateRefresh does nothing.
         */
        public PageIndicator mIndicator;

        public abstract int getTabCount();

        /**
         * 1: the first tab, 2: a middle one, 3: the last one, 4: the only one.
         */
        public abstract int getTabType(int position);

        public abstract void onBindTabViewHolder(BaseTabViewHolder holder, int position);

        public abstract BaseTabViewHolder onCreatTabViewHolder(Context context, ViewGroup parent, int position, int viewtype);

        /**
         * Binds every tab again, after its data changed.
         */
        public void notifyDataSetStateRefresh() {
            if (mIndicator != null) {
                mIndicator.refreshTabs();
            }
        }
    }

    public abstract static class BaseTabViewHolder<T> {
        public final View mView;
        public int mType;
        /**
         * Assigned by setTabAdapter before initView runs.
         */
        public int mPosition;

        public BaseTabViewHolder(View view) {
            this.mView = view;
        }

        public abstract void initView();

        public abstract void onTabChecked(boolean isChecked);

        public abstract void upDateData(T data);

        /**
         * Forwards to the subclass's upDateData.
         */
        public void setTabData(T data) {
            upDateData(data);
        }

        public void setType(int type) {
            this.mType = type;
        }

        public int getType() {
            return mType;
        }

        public int getPosition() {
            return mPosition;
        }
    }

    public TabAdapter mTabAdapter;
    public OnTabClickListener mOnTabClickListener;
    public final List<BaseTabViewHolder> mHolders = new ArrayList<>();

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.mOnTabClickListener = listener;
    }

    public void setTabAdapter(TabAdapter adapter) {
        mTabAdapter = adapter;
        // Clearing the views and holders first means a second call replaces the tabs instead of
        // adding to them; a null adapter leaves the indicator empty.
        removeAllViews();
        mHolders.clear();
        if (adapter == null) {
            return;
        }
        adapter.mIndicator = this;
        // With a count of 3, positions 0, 1 and 2 are created in order; each gets width 0 and
        // weight 1, so they share the width equally.
        for (int i = 0; i < adapter.getTabCount(); i++) {
            final BaseTabViewHolder holder = adapter.onCreatTabViewHolder(getContext(), this, i, adapter.getTabType(i));
            holder.mPosition = i;
            // initView runs before the click wiring, insertion and first bind, so the holder's
            // views exist when onBindTabViewHolder fills them.
            holder.initView();
            holder.mView.setOnClickListener(v -> onTabClicked(v, holder));
            addView(holder.mView, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            mHolders.add(holder);
            adapter.onBindTabViewHolder(holder, i);
        }
    }

    public void onTabClicked(View v, BaseTabViewHolder clicked) {
        for (BaseTabViewHolder holder : mHolders) {
            // Compares by identity, so only the clicked holder gets true.
            holder.onTabChecked(holder == clicked);
        }
        if (mOnTabClickListener != null) {
            mOnTabClickListener.onTabClick(v, clicked);
        }
    }

    public void refreshTabs() {
        if (mTabAdapter == null) {
            return;
        }
        // Bounded by both sizes: if the adapter's count shrank, only the remaining positions are
        // rebound, and added tabs appear only after setTabAdapter is called again.
        for (int i = 0; i < mHolders.size() && i < mTabAdapter.getTabCount(); i++) {
            mTabAdapter.onBindTabViewHolder(mHolders.get(i), i);
        }
    }
}

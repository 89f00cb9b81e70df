/*
 * Generic paged list screen: a RecyclerView inside a RecyclerRefreshLayout, fed by the adapter
 * from createAdapter and driven by a presenter injected through setPresenter. Refresh and
 * load-more callbacks from the layout set an adapter state and call the presenter. The presenter
 * pushes pages back through setItems and addItems and ends loading with showRefreshed or
 * hideLoadingState. Clicks are turned from positions into model items before they reach the
 * subclass hooks.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.aliyun.iotx.linkvisual.page.ipc.base.widget.RecyclerRefreshLayout;

import java.util.List;

public abstract class BaseListFragment<Presenter extends BasePresenter2, Model> extends BaseIpcFragment
		implements RecyclerRefreshLayout.SuperRefreshLayoutListener, PagedView<Presenter, Model>,
		RecyclerListAdapter.OnItemClickListener2, RecyclerListAdapter.OnItemLongClickListener {

	public  RecyclerRefreshLayout           refreshLayout;
	public  RecyclerView                    recyclerView;
	public  RecyclerListAdapter<Model>      adapter;
	public  Presenter                       presenter;

	public abstract void onItemLongClicked(Model model, int position);
	public abstract RecyclerListAdapter<Model> createAdapter();

	@Override
	public void onItemClick(int position, long record_id) {
		// A position with no model item drops the click.
		Model item = adapter.getItem(position);
		if (item != null) onItemClicked(item, position);
	}

	@Override
	public void setItems(List<Model> items) {
		adapter.setItems(items);
	}

	@Override
	public void initListeners() {
		super.initListeners();
		// onCreateView calls this after initViews, so refreshLayout exists. Posting defers the
		// first load to the view's queue, so a presenter set before the post runs is used; with
		// none set, no first page loads.
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				if (presenter != null) {
					refreshLayout.setCanLoadMore(presenter.canLoadMore());
				}
				if (presenter != null) {
					presenter.loadFirstPage();
				}
			}
		});
	}

	public void onItemClicked(Model model, int position) {
	}

    public void onRecyclerReady(RecyclerView recyclerView) {
	}

    public RecyclerView.ViewHolder findViewHolder(int pos) {
        return recyclerView.findViewHolderForAdapterPosition(pos);
    }

    @Override
	public int getLayoutId() {
		return R.layout.ipc_fragment_base_recycler;
	}

	public RecyclerView.LayoutManager createLayoutManager() {
		return new LinearLayoutManager(appContext);
	}

	@Override
	public void showLoadMore() {
		adapter.setState(2, true);
	}

	@Override
	public void showRefreshed() {
		adapter.setState(1, true);
		refreshLayout.setOnLoading(false);
		refreshLayout.setRefreshing(false);
		refreshLayout.setHasMore(false);
	}

	@Override
	public void hideLoadingState() {
		refreshLayout.onComplete();
	}

	@Override
	public int getItemCount() {
		// Reports 0 before initViews creates the adapter.
		return adapter != null ? adapter.getDataSize() : 0;
	}

	@Override
	public List<Model> getItems() {
		return adapter != null ? adapter.getItems() : null;
	}

	@Override
	public void onRefresh() {
		// Without a presenter a pull-to-refresh changes no adapter state.
		if (presenter == null) return;
		adapter.setState(5, true);
		presenter.loadFirstPage();
	}

	@Override
	public void onLoadMore() {
		adapter.setState(8, true);
		presenter.onViewAttached();
	}

	@Override
	public void initViews(View rootView) {
		super.initViews(rootView);
		// Any layout returned by getLayoutId must contain the refreshLayout and recyclerView ids.
		refreshLayout = (RecyclerRefreshLayout) this.rootView.findViewById(R.id.refreshLayout);
		refreshLayout.setSuperRefreshLayoutListener(this);
		recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recyclerView);
        adapter = createAdapter();
		recyclerView.setLayoutManager(createLayoutManager());
		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Hook runs after the layout manager is set but before the adapter is attached.
        onRecyclerReady(recyclerView);
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(this);
		adapter.setOnItemLongClickListener(this);
	}

	@Override
	public void addItems(List<Model> items) {
		adapter.addItems(items);
	}

	@Override
	public void onItemLongClick(int position, long record_id) {
		Model item = adapter.getItem(position);
		if (item != null) onItemLongClicked(item, position);
	}

	@Override
	public void setPresenter(Presenter presenter) {
		this.presenter = presenter;
	}
}

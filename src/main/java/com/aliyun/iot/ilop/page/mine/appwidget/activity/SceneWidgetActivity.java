/*
 * Lets the user choose up to eight scenes for the scene home-screen widget, using a grid of added
 * scenes and a paged list of scenes not yet added. onCreate builds the views, then asks helper for
 * the saved widget scenes. The delegate stores them in addedSceneSnapshot, and refresh asks
 * presenter for page 1 of the other scenes, passing that snapshot as the selected list. showData
 * fills both adapters. Add and delete taps move scenes between the two adapters, and a long-press
 * drag reorders the grid. Save uploads the grid order, then scenesUploaded refreshes the widget
 * provider and returns the list as the activity result.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.mine.R;
import com.aliyun.iot.ilop.page.mine.appwidget.adapter.EditableSceneWidgetAdapter;
import com.aliyun.iot.ilop.page.mine.appwidget.adapter.SceneListAdapter;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.AppWidgetScene;
import com.aliyun.iot.ilop.page.mine.appwidget.provider.BaseWidgetProvider;
import com.aliyun.iot.ilop.page.mine.appwidget.provider.SceneWidgetProvider;
import com.aliyun.iot.ilop.page.mine.base.BasePresenter;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.adapter.LoadMoreWrapperAdapter;
import com.aliyun.iot.link.ui.component.nav.UIBarItem;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SceneWidgetActivity extends BaseActivity implements SceneWidgetContract.View, LoadMoreWrapperAdapter.RequestLoadMoreListener {

    public static final String TAG = "SceneWidgetActivity";

    /**
     * Extra key for the list passed in by start and for the list returned in the result intent by
     * scenesUploaded.
     */
    public static final String ARGS_SCENES = "ARGS_SCENES";
    public static final int REQUEST_CODE_SCENE_WIDGET_UPDATED = 0x222;
    /**
     * Cap on added scenes: addScene refuses to add once the grid holds this many, and onCreate
     * also passes it to helper as the page size.
     */
    public static final int MAX_WIDGETS_COUNT = 8;
    /**
     * Passed to GridLayoutManager as its span count, so the grid lays out this many cells per row.
     */
    public static final int GRID_ROW_COUNT = 4;


    public TextView tvSceneNum;
    public RefreshRecycleViewLayout refreshLayout;
    public SceneListAdapter notAddedAdapter;
    public EditableSceneWidgetAdapter addedAdapter;
    public UINavigationBar navigationBar;
    public UINavigationBar.UIBarButtonItem saveItem;

    /**
     * delete or swap action for this list
     */
    @Nullable
    public ArrayList<AppWidgetScene> addedSceneSnapshot;
    /**
     * Moves the tapped scene from the not-added list to the end of the grid, or shows the
     * max-scenes toast when the grid is full.
     */
    public final SceneListAdapter.OnAddSceneListener onAddSceneListener
            = new SceneListAdapter.OnAddSceneListener() {
        @Override
        public void addScene(int position) {
            if (addedAdapter.getData().size() == MAX_WIDGETS_COUNT) {
                LinkToast.makeText(SceneWidgetActivity.this, R.string.appExtension_scene_max)
                        .setGravity(Gravity.CENTER)
                        .show();
            } else {
                // The item is read before it is removed, so position still points at the tapped
                // scene.
                AppWidgetScene item = notAddedAdapter.getData().get(position);
                addedAdapter.add(item);

                notAddedAdapter.getData().remove(position);
                notAddedAdapter.notifyDataSetChanged();
            }
            // Runs on both branches, so the save button is re-evaluated even when the add was
            // refused.
            changeSaveStatus();
        }
    };
    /**
     * Removes a scene from the grid. It returns the scene to the not-added list only when
     * item.valid is true, so an invalid scene simply disappears.
     */
    public final EditableSceneWidgetAdapter.OnDeleteSceneListener onDeleteSceneListener
            = new EditableSceneWidgetAdapter.OnDeleteSceneListener() {
        @Override
        public void onDeleteScene(int position) {
            AppWidgetScene item = addedAdapter.getData().get(position);
            addedAdapter.getData().remove(position);
            addedAdapter.notifyDataSetChanged();
            if (item.valid) {
                notAddedAdapter.addData(Collections.singletonList(item));
            }
            changeSaveStatus();
        }
    };

    /**
     * Save is enabled unless both lists are empty. For example, 0 added and 3 not added gives
     * enabled, and 0 and 0 gives disabled. The early returns cover calls made before setNavigation
     * or setGridView have run. updateItem with the save id redraws the button after its state
     * changes.
     */
    private void changeSaveStatus() {
        if (navigationBar == null || saveItem == null) {
            return;
        }

        if (addedAdapter == null) {
            saveItem.setEnable(false);
            return;
        }

        if (addedAdapter.getRealItemCount() == 0 && notAddedAdapter.getItemCount() == 0) {
            saveItem.setEnable(false);
        } else {
            saveItem.setEnable(true);
        }
        navigationBar.updateItem(R.string.component_save);
    }

    /**
     * Written by getMovementFlags and read by isLongPressDragEnabled, so a long press only starts
     * a drag when the last recorded position is inside the grid's data.
     */
    public int currentDragPosition = 0;
    public final ItemTouchHelper.Callback itemTouchCallback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            currentDragPosition = viewHolder.getAdapterPosition();
            // All four directions are allowed because items move across a grid. A swipe flag of 0
            // turns off swiping, so onSwiped is never needed.
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // default Callback always returns true, override here
            return currentDragPosition < addedAdapter.getData().size();
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
            int fromPosition = from.getAdapterPosition();
            int toPosition = to.getAdapterPosition();
            // The swap result tells ItemTouchHelper whether the move took place.
            return addedAdapter.swap(fromPosition, toPosition);
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target) {
            return true;
        }
    };

    /**
     * page is 1-based. refresh resets it, onLoadMoreRequested raises it, and showLoadingError
     * steps it back after a failed later page. size is the page size, and showData treats a
     * shorter page as the last one.
     */
    public int page = 1;
    public int size = 30;

    /**
     * helper loads the scenes already on the widget through delegate. presenter loads the
     * not-added pages and uploads the chosen list.
     */
    public AppWidgetContract.Presenter helper = null;
    public SceneWidgetContract.Presenter presenter = null;

    /**
     * Set when the widget scenes fail to load. It is checked at the end of each showData call,
     * which then toasts and disables save.
     */
    @Nullable
    public String toastError = null;
    public final AppWidgetContract.SceneWidgetCollectionUsecase delegate
            = new AppWidgetContract.SceneWidgetCollectionUsecase() {
        @Override
        @SuppressLint("NewApi")
        public void showSceneWidgets(List<AppWidgetScene> scenes) {

            // The scenes are copied into a new list, then refresh starts page 1 with it.
            addedSceneSnapshot = new ArrayList<>(scenes);
            refresh();
        }

        @Override
        public void loadingSceneWidgets(boolean b) {

        }

        @Override
        public void showSceneWidgetsLoadingResult(String message) {

            // show error here
            toastError = message;

            // Save is disabled and refresh runs. If no snapshot arrived earlier, refresh calls
            // showData with an empty list, and that call shows the stored error.
            saveItem.setEnable(false);
            navigationBar.updateItem(R.string.component_save);
            refresh();
        }

        @Override
        public void setPresenter(AppWidgetContract.Presenter presenter) {

        }
    };

    private void assignViews() {
        tvSceneNum = findViewById(R.id.tv_scene_num);
        refreshLayout = findViewById(R.id.lv_scene_view);
        navigationBar = findViewById(R.id.navigation_bar);
    }

    /**
     * Builds a label such as "<done text> (3/8)". The grid's observer calls it after every change,
     * and setGridView calls it once at startup, giving "(0/8)".
     */
    private void onAddedSceneItemChanged() {
        String numberAppendix = String.format(Locale.getDefault(), "%s (%d/8)"
                , getString(R.string.appExtension_device_add_done), addedAdapter.getData().size());
        tvSceneNum.setText(numberAppendix);
    }

    /**
     * Uploads the grid in its current drag order. The presenter answers through
     * setSceneUploadingIndicator, scenesUploaded or scenesUploadError.
     */
    private void onSave() {
        if (presenter != null && addedAdapter != null) {
            presenter.uploadSceneWidgets(addedAdapter.getData());
        }
    }

    /**
     * Always restarts at page 1. Without a snapshot it calls showData with an empty list directly,
     * which still takes the page-1 branch.
     */
    private void refresh() {
        if (presenter == null) {
            return;
        }
        if (addedSceneSnapshot != null) {
            this.page = 1;
            presenter.loadData(page, size, addedSceneSnapshot);
        } else {
            this.showData(new ArrayList<>());
        }
    }

    private void setGridView() {

        RecyclerView recyclerView = findViewById(R.id.recy_add_scene);

        addedAdapter = new EditableSceneWidgetAdapter();
        // Must come after the adapter is created, because the label reads the adapter's size.
        this.onAddedSceneItemChanged();
        new ItemTouchHelper(itemTouchCallback).attachToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, GRID_ROW_COUNT));

        recyclerView.setAdapter(addedAdapter);

        addedAdapter.setOnDeleteSceneListener(onDeleteSceneListener);
        // Keeps the count label in step with inserts, removals and full changes. Drag swaps don't
        // change the count, so moves need no callback.
        addedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                onAddedSceneItemChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onAddedSceneItemChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onAddedSceneItemChanged();
            }
        });
    }

    private void setListView() {
        notAddedAdapter = new SceneListAdapter();
        refreshLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        // Refresh and load more start off. showData turns load more on for page 1 only when a full
        // page arrives.
        refreshLayout.setEnabled(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnLoadMoreListener(null);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, com.aliyun.iot.ilop.component.R.color.color_custom_action));
        refreshLayout.getLinkStatusView().setErrorRetryTint(ContextCompat.getColor(this, com.aliyun.iot.ilop.component.R.color.color_custom_action));

        notAddedAdapter.setOnAddSceneListener(onAddSceneListener);
        refreshLayout.setAdapter(notAddedAdapter);
        refreshLayout.setDefaultEmptyView(R.string.appExtension_scene_add_not_have);
    }

    private void setNavigation() {
        navigationBar.setNavigationBackAction(new UIBarItem.Action() {
            @Override
            public void invoke(View view) {
                finish();
            }
        });
        // The save item's id, R.string.component_save, is the key every updateItem call uses to
        // redraw it.
        saveItem = new UINavigationBar.UIBarButtonItem(R.string.component_save, getString(R.string.component_save), false, new UIBarItem.Action() {
            @Override
            public void invoke(View view) {
                onSave();
            }
        });
        navigationBar.addItem(saveItem);
        navigationBar.setDisplayDividerEnable(false);

    }

    /**
     * context must be an Activity because of the cast. The list is copied into an ArrayList
     * because putParcelableArrayListExtra needs one. A null list adds no extra.
     */
    public static void start(Context context, @Nullable List<AppWidgetScene> selectedList) {
        Intent intent = new Intent(context, SceneWidgetActivity.class);
        if (selectedList != null) {
            intent.putParcelableArrayListExtra(ARGS_SCENES, new ArrayList<>(selectedList));
        }
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_SCENE_WIDGET_UPDATED);
    }

    /**
     * Logs the given message but always shows the generic network-error text to the user.
     */
    private void toast(String message) {
        Log.e(TAG, "" + message);
        LinkToast.makeText(this, R.string.mine_network_error)
                .setGravity(Gravity.CENTER)
                .show();
    }

    /**
     * The order matters: assignViews must run before the setup methods that use its views, and
     * setNavigation creates saveItem before any callback reads it. The widget-scene load starts
     * last, because its callbacks fill both adapters. It requests page 1 with room for
     * MAX_WIDGETS_COUNT scenes.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        /*
         * ViewPresenter initialization
         * */
        setPresenter(new SceneWidgetPresenter(this));

        setContentView(R.layout.ilop_mine_scene_widget_view);
        this.setAppBarColorWhite();
        assignViews();
        setNavigation();
        setGridView();
        setListView();
        setLoadingIndicator(true);

        helper = new AppWidgetPresenter(delegate, null);
        delegate.setPresenter(helper);
        helper.loadSceneWidgets(1, MAX_WIDGETS_COUNT);
    }

    /**
     * Clears both presenters before super, so their pending work can drop its reference to this
     * view.
     */
    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.onCleared();
        }
        if (helper != null) {
            helper.onCleared();
        }
        super.onDestroy();

    }

    /**
     * Requests the next page with the same snapshot. If that page fails, showLoadingError undoes
     * the increment.
     */
    @Override
    public void onLoadMoreRequested() {
        if (presenter != null) {
            if (addedSceneSnapshot != null) {
                page = page + 1;
                presenter.loadData(page, size, addedSceneSnapshot);
            } else {
                showData(new ArrayList<>());
            }
        }
    }

    /**
     * Shared by list loading and uploading, through setSceneUploadingIndicator.
     */
    @Override
    public void setLoadingIndicator(boolean active) {

        if (active) {
            LoadingCompact.showLoading(this, ContextCompat.getColor(this, R.color.color_custom_action));
        } else {
            LoadingCompact.dismissLoading(this, true);
        }
    }

    @Override
    public void showNoData() {
        // no-op
    }

    /**
     * Show a page of scenes that are not added yet.
     *
     * @param list scene list
     */
    @Override
    public void showData(List<AppWidgetScene> list) {
        // A null page or a page shorter than size is the last one. For example, with size 30, a
        // page of 12 ends paging. A page of exactly 30 triggers another request, which may come
        // back empty.
        boolean noMoreData = (list == null || list.size() < this.size);
        boolean isAllEmpty = false;
        if (this.page == 1) {            // 第一页

            setLoadingIndicator(false);
            refreshLayout.setEnableLoadMore(!noMoreData);

            // isAllEmpty is true only when page 1 is empty and the grid is also empty.
            if (list == null || list.isEmpty()) {
                Log.d(TAG, "showData: empty, addedAdapter.getItemCount(): " + addedAdapter.getRealItemCount());
                isAllEmpty = addedAdapter.getRealItemCount() == 0;
            }

            // Equality means the button disagrees with the data, such as enabled while everything
            // is empty. Only then is it flipped and redrawn.
            if (isAllEmpty == saveItem.isEnable()) {
                saveItem.setEnable(!isAllEmpty);
                navigationBar.updateItem(R.string.component_save);
            }

            Log.d(TAG, "showData#isAllEmpty: " + isAllEmpty);

            if (noMoreData) {
                refreshLayout.setOnLoadMoreListener(null);
            } else {
                refreshLayout.setOnLoadMoreListener(this);
            }


            // Page 1 replaces both lists. Later pages only append to the not-added list, so grid
            // edits made between pages are kept.
            notAddedAdapter.setData(list);

            if (addedSceneSnapshot == null) {
                addedSceneSnapshot = new ArrayList<>();
            }
            addedAdapter.setData(addedSceneSnapshot);
        } else {
            // A short page ends load more. A full page only finishes the current load-more
            // request.
            if (noMoreData) {
                refreshLayout.loadMoreEnd();
            } else {
                refreshLayout.loadMoreComplete();
            }
            notAddedAdapter.addData(list);
        }

        // show error here
        if (toastError != null) {
            toast(toastError);
            saveItem.setEnable(false);
            navigationBar.updateItem(R.string.component_save);
        }
    }

    /**
     * Show loading error message
     *
     * @param message error message
     */
    @Override
    public void showLoadingError(@Nullable String message) {
        // A failed later page keeps the loaded list and save state; the page is stepped back so
        // the next load-more asks for it again.
        if (1 != page) {
            --page;
            refreshLayout.loadMoreComplete();
            toast(message);
            return;
        }

        // A failed first page disables save and shows the empty view. The grid is still filled
        // with the snapshot, so the saved scenes stay visible.
        saveItem.setEnable(false);
        navigationBar.updateItem(R.string.component_save);
        refreshLayout.showEmptyView();
        setLoadingIndicator(false);
        toast(message);

        if (addedSceneSnapshot == null) {
            addedSceneSnapshot = new ArrayList<>();
        }
        addedAdapter.setData(addedSceneSnapshot);
    }

    /**
     * @param message error message
     */
    @Override
    public void scenesUploadError(@Nullable String message) {
        // The activity stays open with its lists unchanged, so the user can press save again.
        setSceneUploadingIndicator(false);
        toast(message);
    }

    /**
     * After scenes uploaded
     */
    @SuppressLint("NewApi")
    @Override
    public void scenesUploaded() {

        setSceneUploadingIndicator(false);

        // The grid data is copied into a new list, which is used both to update the widgets and as
        // the result extra.
        ArrayList<AppWidgetScene> scenes;
        if (addedAdapter != null) {
            scenes = new ArrayList<>(addedAdapter.getData());
        } else {
            scenes = new ArrayList<>();
        }

        // update widgets manually
        ArrayList<AppWidgetScene> finalScenes = scenes;
        // Pushes the new list to SceneWidgetProvider right away, then returns it to the caller
        // with RESULT_OK and closes.
        BaseWidgetProvider.updateManually(this, SceneWidgetProvider.class, scenes);

        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(ARGS_SCENES, finalScenes);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Show scene uploading state
     *
     * @param active show/hidden state
     */
    @Override
    public void setSceneUploadingIndicator(boolean active) {
        setLoadingIndicator(active);
    }


    @Override
    public void setPresenter(SceneWidgetContract.Presenter presenter) {
        // Called from onCreate with a SceneWidgetPresenter that is given this view.
        this.presenter = presenter;
    }
}

/*
 * Shows two cards listing the scenes and the devices chosen for home-screen widgets, and lets the
 * user open a picker for each list. On create it builds a presenter and asks it for both lists.
 * The presenter reports back through the two use-case callbacks, which clear a per-list loading
 * flag, store the result as a snapshot and call tryToRender. Rendering waits until neither list is
 * loading, then resizes each card and hands the snapshots to the adapters, whose observers switch
 * between the grid and its empty-state text. Each delivered list is also pushed to its widget
 * provider, and a successful picker result shows the returned list and then reloads both lists.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.mine.R;
import com.aliyun.iot.ilop.page.mine.appwidget.adapter.DeviceWidgetAdapter;
import com.aliyun.iot.ilop.page.mine.appwidget.adapter.SceneWidgetAdapter;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.AppWidgetDevice;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.AppWidgetScene;
import com.aliyun.iot.ilop.page.mine.appwidget.provider.BaseWidgetProvider;
import com.aliyun.iot.ilop.page.mine.appwidget.provider.DeviceWidgetProvider;
import com.aliyun.iot.ilop.page.mine.appwidget.provider.SceneWidgetProvider;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"InlinedApi", "NewApi"})
public class AppWidgetActivity extends BaseActivity implements
        AppWidgetContract.DeviceWidgetCollectionUsecase,
        AppWidgetContract.SceneWidgetCollectionUsecase {
    public static final String TAG = "AppWidgetActivity";
    // Size threshold shared by both cards: a list with more than 4 items gets the large card
    // height, and 4 or fewer gets the small one. It is static and not final, so a change affects
    // every instance.
    public static int GRID_ROW_COUNT = 4;
    public final float mCoefficientOne = 0.570f;
    public final float mCoefficientTwo = 0.880f;
    // Assigned through setPresenter in onCreate before the first load, and cleared through
    // onCleared in onDestroy.
    public AppWidgetContract.Presenter presenter;
    public UINavigationBar navigationBar;
    public FrameLayout cardIntelligence;
    public FrameLayout cardDevice;
    public TextView tvNoScene;
    public TextView tvNoDevice;
    public GridView gridScene;
    public GridView gridDevice;
    // Each flag is set true when its load starts and false when its result or error arrives;
    // tryToRender and the loading overlay both read the pair together.
    public boolean isSceneLoading = false;
    public boolean isDeviceLoading = false;
    // The last lists delivered by the presenter. Each new delivery replaces its list rather than
    // merging into it, and the lists start empty.
    public List<AppWidgetDevice> devicesSnapshot = new ArrayList<>();
    public List<AppWidgetScene> scenesSnapshot = new ArrayList<>();
    public SceneWidgetAdapter sceneAdapter;
    public DeviceWidgetAdapter deviceAdapter;

    // Hands the device picker a copy of the devices currently shown, so the picker cannot change
    // the adapter's list. The argument is null only if the adapter has not been created yet.
    private void onAddDeviceClicked(View view) {
        ArrayList<AppWidgetDevice> already = null;
        if (deviceAdapter != null) {
            already = new ArrayList<>(deviceAdapter.getData());
        }
        DeviceWidgetActivity.start(this, already);
    }

    // Must run after setContentView, because it looks up views from the inflated layout, and
    // before setListeners and loadData, which rely on these views and adapters.
    private void assignViews() {
        navigationBar = findViewById(R.id.navigation_bar);
        cardIntelligence = findViewById(R.id.card_intelligence);
        cardDevice = findViewById(R.id.card_device);
        tvNoScene = findViewById(R.id.tv_no_scene);
        tvNoDevice = findViewById(R.id.tv_no_device);
        gridScene = findViewById(R.id.grid_scene);
        gridDevice = findViewById(R.id.grid_device);

        sceneAdapter = new SceneWidgetAdapter();
        gridScene.setAdapter(sceneAdapter);

        deviceAdapter = new DeviceWidgetAdapter();
        gridDevice.setAdapter(deviceAdapter);

        // Whenever the adapter reports a change, exactly one of the empty text and the grid is
        // visible, and the card height follows the new item count.
        deviceAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                ALog.d(TAG, "deviceAdapter#onChanged()");
                if (deviceAdapter.getData().isEmpty()) {
                    tvNoDevice.setVisibility(View.VISIBLE);
                    gridDevice.setVisibility(View.GONE);
                } else {
                    tvNoDevice.setVisibility(View.GONE);
                    gridDevice.setVisibility(View.VISIBLE);
                }

                // Example: 5 devices is more than GRID_ROW_COUNT, so the card takes the large
                // height; 0 devices shows only the empty text on a small card.
                onDeviceCardSizeChanged(deviceAdapter.getData());
            }

            @Override
            public void onInvalidated() {
                ALog.d(TAG, "deviceAdapter#onInvalidated()");
            }
        });

        sceneAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                ALog.d(TAG, "sceneAdapter#onChanged()");
                if (sceneAdapter.getData().isEmpty()) {
                    tvNoScene.setVisibility(View.VISIBLE);
                    gridScene.setVisibility(View.GONE);
                } else {
                    tvNoScene.setVisibility(View.GONE);
                    gridScene.setVisibility(View.VISIBLE);
                }

                onSceneCardSizeChanged(sceneAdapter.getData());
            }

            @Override
            public void onInvalidated() {
                ALog.d(TAG, "sceneAdapter#onInvalidated()");
            }
        });
    }

    // Same as the device case: the scene picker receives a copy of the scenes currently shown.
    private void onAddSceneClicked(View view) {
        ArrayList<AppWidgetScene> already = null;
        if (sceneAdapter != null) {
            already = new ArrayList<>(sceneAdapter.getData());
        }
        SceneWidgetActivity.start(this, already);
    }

    private void onBackClicked(View view) {
        finish();
    }

    // Requests page 1 with a page size of 8 for both lists. In AppWidgetPresenter, page 1 is what
    // turns on each loading flag. The two requests run independently and may finish in either
    // order.
    private void loadData() {
        presenter.loadDeviceWidgets(1, 8);
        presenter.loadSceneWidgets(1, 8);
    }

    // getDimensionPixelSize returns pixels, which is the unit LayoutParams.height expects.
    // Example: 3 devices is not more than 4, so the small dimension is used. If the card already
    // has that height, the method returns before setLayoutParams to avoid a needless relayout.
    private void onDeviceCardSizeChanged(List<AppWidgetDevice> list) {
        final int heightDp;
        if (list.size() > GRID_ROW_COUNT) {
            heightDp = getResources().getDimensionPixelSize(R.dimen.card_large_dimen);
        } else {
            heightDp = getResources().getDimensionPixelSize(R.dimen.card_small_dimen);
        }

        if (cardDevice.getLayoutParams().height == heightDp) {
            return;
        }

        ViewGroup.LayoutParams lp = cardDevice.getLayoutParams();
        lp.height = heightDp;
        cardDevice.setLayoutParams(lp);
    }

    // Mirrors onDeviceCardSizeChanged for the scene card, using the same threshold and the same
    // two dimensions.
    private void onSceneCardSizeChanged(List<AppWidgetScene> list) {
        final int heightDp;
        if (list.size() > GRID_ROW_COUNT) {
            heightDp = getResources().getDimensionPixelSize(R.dimen.card_large_dimen);
        } else {
            heightDp = getResources().getDimensionPixelSize(R.dimen.card_small_dimen);
        }

        if (cardIntelligence.getLayoutParams().height == heightDp) {
            return;
        }

        ViewGroup.LayoutParams lp = cardIntelligence.getLayoutParams();
        lp.height = heightDp;
        cardIntelligence.setLayoutParams(lp);
    }

    private void setListeners() {
        findViewById(R.id.tv_add_device).setOnClickListener(this::onAddDeviceClicked);

        findViewById(R.id.tv_add_scene).setOnClickListener(this::onAddSceneClicked);

        // The guide text takes taps but does nothing with them.
        findViewById(R.id.tv_guide).setOnClickListener(view -> {
            // 点击不做处理
        });
    }

    private void setNavigationBar() {
        navigationBar.setTitle(R.string.appExtension_home);
        navigationBar.setNavigationBackAction(this::onBackClicked);
    }

    // Always shows the fixed network-error string, centered on screen.
    private void toastError(String tips) {
        LinkToast.makeText(this, R.string.mine_network_error)
                .setGravity(Gravity.CENTER)
                .show();
    }

    // One overlay serves both loads. It stays up while either load is pending and is dismissed
    // only when both are done. Example: if devices finish first, the overlay remains until scenes
    // finish too.
    private void toggleLoadingView() {
        if (isDeviceLoading || isSceneLoading) {
            int color = ContextCompat.getColor(this, R.color.color_custom_action);
            LoadingCompact.showLoading(this, color);
        } else {
            LoadingCompact.dismissLoading(this);
        }
    }

    // Rendering is deferred until both loads are done, so the two cards update together. The null
    // guards keep setData and the size checks from receiving null. Cards are resized before the
    // adapters get their data.
    private void tryToRender() {
        if (isDeviceLoading || isSceneLoading) return;

        if (devicesSnapshot == null) {
            devicesSnapshot = new ArrayList<>();
        }

        if (scenesSnapshot == null) {
            scenesSnapshot = new ArrayList<>();
        }

        onDeviceCardSizeChanged(devicesSnapshot);
        onSceneCardSizeChanged(scenesSnapshot);
        deviceAdapter.setData(devicesSnapshot);
        sceneAdapter.setData(scenesSnapshot);
    }

    // Called by the presenter with true when a device load starts, and by this class with false
    // when a result or error arrives.
    @Override
    public void loadingDeviceWidgets(boolean showLoading) {
        isDeviceLoading = showLoading;
        toggleLoadingView();
    }

    @Override
    public void loadingSceneWidgets(boolean showLoading) {
        isSceneLoading = showLoading;
        toggleLoadingView();
    }

    // Results other than RESULT_OK are ignored. A matching request code with its list extra shows
    // that list at once. Any OK result, including an unknown request code, then triggers a full
    // reload of both lists.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case DeviceWidgetActivity.REQUEST_CODE_DEVICE_WIDGET_UPDATED:
                if (data != null && data.hasExtra("ARGS_DEVICES")) {
                    showDeviceWidgets(data.getParcelableArrayListExtra("ARGS_DEVICES"));
                }
                break;
            case SceneWidgetActivity.REQUEST_CODE_SCENE_WIDGET_UPDATED:
                if (data != null && data.hasExtra("ARGS_SCENES")) {
                    showSceneWidgets(data.getParcelableArrayListExtra("ARGS_SCENES"));
                }
                break;
        }

        // 无论之前添加的是什么，都重新拉取一次刷新卡片
        loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the default result returned to the caller when this screen closes without setting
        // another one.
        setResult(RESULT_CANCELED);
        // The presenter must exist before loadData runs at the end of onCreate.
        setPresenter(new AppWidgetPresenter(this, this));
        setContentView(R.layout.ilop_mine_app_widget_activity);
        setAppBarColorWhite();
        // assign views
        assignViews();
        // show navigation bar
        setNavigationBar();
        // 设置监听
        setListeners();
        // 拉取数据
        loadData();
    }

    @Override
    @SuppressLint("NewApi")
    public void onDestroy() {
        super.onDestroy();
        // Clears the presenter's weak references so that results arriving after destruction are
        // dropped instead of touching dead views.
        if (presenter != null) {
            presenter.onCleared();
        }
    }

    @Override
    public void showDeviceWidgets(List<AppWidgetDevice> list) {
        loadingDeviceWidgets(false);
        // A null list is treated as empty, so the snapshot is never null after a delivery.
        devicesSnapshot = list != null ? list : new ArrayList<AppWidgetDevice>();
        tryToRender();
        // The widget provider receives its own copy of the snapshot, not the list the adapter
        // holds.
        BaseWidgetProvider.updateManually(this, DeviceWidgetProvider.class, new ArrayList<>(this.devicesSnapshot));
    }

    // On error the flag is still cleared and tryToRender still runs, so the previous snapshot
    // shows and a pending scene result is not blocked forever.
    @Override
    public void showDeviceWidgetsLoadingResult(String tips) {
        loadingDeviceWidgets(false);
        toastError(tips);
        tryToRender();
    }

    @SuppressLint("NewApi")
    @Override
    public void showSceneWidgets(List<AppWidgetScene> list) {
        loadingSceneWidgets(false);
        // As with devices, a null scene list becomes an empty one before rendering and before the
        // widget provider update.
        scenesSnapshot = list != null ? list : new ArrayList<AppWidgetScene>();
        tryToRender();
        BaseWidgetProvider.updateManually(this, SceneWidgetProvider.class, new ArrayList<>(this.scenesSnapshot));
    }

    @Override
    public void showSceneWidgetsLoadingResult(String tips) {
        loadingSceneWidgets(false);
        toastError(tips);
        tryToRender();
    }

    @Override
    public void setPresenter(AppWidgetContract.Presenter presenter) {
        this.presenter = presenter;
    }
}

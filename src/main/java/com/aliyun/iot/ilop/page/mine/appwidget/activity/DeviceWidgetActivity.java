/*
 * Lets the user choose which devices, and which switch properties of each, appear on a home-screen
 * device widget, then uploads that choice. In onCreate the helper presenter loads the devices
 * already on the widget into the delegate, and either of its outcomes calls refresh, which asks
 * the page presenter for candidate devices. showData fills two views: the expandable list of
 * candidates, whose children are switch properties, and the grid of chosen devices. Group clicks
 * fetch a device's switches on demand, child clicks mirror check marks into the grid, and grid
 * deletes clear them again. Saving uploads the grid and, once it succeeds, pushes the list to the
 * widget provider and returns it to the caller.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.component.comblo.utils.CombloAndBleQuerUtils;
import com.aliyun.iot.component.find.ui.DeviceFindUISDKHelper;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.mine.R;
import com.aliyun.iot.ilop.page.mine.appwidget.adapter.DeviceListAdapter;
import com.aliyun.iot.ilop.page.mine.appwidget.adapter.EditableDeviceWidgetAdapter;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.AppWidgetDevice;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.PropertyBean;
import com.aliyun.iot.ilop.page.mine.appwidget.provider.BaseWidgetProvider;
import com.aliyun.iot.ilop.page.mine.appwidget.provider.DeviceWidgetProvider;
import com.aliyun.iot.ilop.page.mine.base.BasePresenter;
import com.aliyun.iot.ilop.page.mine.view.XExpandableListView;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.aliyun.iot.link.ui.component.statusview.LinkStatusView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the page presenter's view and relies on being on the main thread: every list and adapter
 * mutation below happens in UI callbacks or is posted to the UI thread.
 */
public class DeviceWidgetActivity
        extends BaseActivity
        implements DeviceWidgetContract.View {
    
    /**
     * Passed as the span count of the grid's GridLayoutManager, so it sets how many chosen devices
     * sit side by side.
     */
    public static final int GRID_ROW_COUNT = 4;

    public final static String TAG = "DeviceWidgetActivity";

    /**
     * Request code used by start, so the caller can pick out this screen's result in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_DEVICE_WIDGET_UPDATED = 4660;
    
    /**
     * Devices already on the widget, as delivered by the helper presenter; it is stays null until
     * then, and showData swaps null for an empty list before handing it to the grid.
     */
    public ArrayList<AppWidgetDevice> addedDeviceSnapshot;
    
    public LinkStatusView statusView;
    public XExpandableListView listView;

    /**
     * Cap on grid entries, checked only when the first switch of a device not yet counted is
     * checked; the counter text writes the same cap as a literal 8.
     */
    public static final int MAX_WIDGETS_COUNT = 8;

    /**
     * A device may have at most this many checked switches: a new check is allowed only while
     * fewer than five are checked.
     */
    public static final int MAX_SWITCH_COUNT = 5;

    /**
     * Devices removed from the grid while their list entry had no switch list loaded;
     * propertiesUpdated unchecks every switch for these so freshly fetched properties do not show
     * as selected.
     */
    public List<AppWidgetDevice> recycleBin = new ArrayList<>();

    /**
     * Linear scan by AppWidgetDevice.equals, so the bin never holds two equal entries.
     */
    private void addToRecycleBin(AppWidgetDevice device) {
        boolean found = false;

        for (int i = 0; i < recycleBin.size(); i++) {
            if (recycleBin.get(i).equals(device)) {
                found = true;
                break;
            }
        }

        if (!found) {
            recycleBin.add(device);
        }
    }

    /**
     * Removes only the first equal entry and does nothing when the device is absent.
     */
    private void removeFromRecycleBin(AppWidgetDevice device) {
        int index = -1;
        for (int i = 0; i < recycleBin.size(); i++) {
            if (recycleBin.get(i).equals(device)) {
                index = i;
                break;
            }
        }

        if (-1 != index) {
            recycleBin.remove(index);
        }
    }

    /**
     * Handles the grid's delete button: removes the entry at the given position, then clears the
     * matching candidate's check marks so both views agree.
     */
    public final EditableDeviceWidgetAdapter.OnDeleteDeviceListener onDeleteDeviceListener = new EditableDeviceWidgetAdapter.OnDeleteDeviceListener() {
        @Override
        public void onDeleteDevice(int position) {
            AppWidgetDevice device = addedAdapter.getData().remove(position);

            if (null == device) {
                return;
            }

            addedAdapter.notifyDataSetChanged();

            // The candidate is matched by iotId only; if it is not in the loaded pages, nothing
            // else changes.
            int index = -1;
            for (int i = 0; i < notAddedAdapter.getData().size(); i++) {
                if (device.getIotId().equals(notAddedAdapter.getData().get(i).getIotId())) {
                    index = i;
                    break;
                }
            }

            if (-1 != index) {
                ArrayList<PropertyBean> switchList = notAddedAdapter.getData().get(index).getSwitchList();
                // With switches loaded they are all unchecked in place; without them the device
                // goes to the recycle bin so a later property fetch starts unchecked.
                if (null != switchList && !switchList.isEmpty()) {
                    for (PropertyBean propertyBean : switchList) {
                        propertyBean.setCheck(false);
                    }

                    notAddedAdapter.getData().get(index).setSwitchList(switchList);
                    notAddedAdapter.notifyDataSetChanged();
                } else {
                    //This device needs request property info again to display again
                    addToRecycleBin(device);
                }
            }
        }
    };
    
    /**
     * Toggles one switch of a candidate and mirrors it into the grid, where each device appears
     * once with copies of its checked switches.
     */
    public final ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            AppWidgetDevice device = notAddedAdapter.getData().get(groupPosition);

            if (null == device || null == device.getSwitchList() || device.getSwitchList().isEmpty()) {
                return false;
            }

            PropertyBean property = device.getSwitchList().get(childPosition);
            
            // Counted before the toggle, so the branches below see the state the user saw.
            // Example: two checked switches give checkedProperties = 2, below the limit of 5.
            int checkedProperties = 0;
            for (int i = 0; i < device.getSwitchList().size(); i++) {
                if (device.getSwitchList().get(i).isCheck()) {
                    ++checkedProperties;
                }
            }
            
            // Position of this device's grid entry, or -1 when it has none.
            int index = -1;
            for (int i = 0; i < addedAdapter.getData().size(); i++) {
                if (addedAdapter.getData().get(i).getIotId().equals(device.getIotId())) {
                    index = i;
                    break;
                }
            }
            
            if (!property.isCheck()) {
                // First switch for this device creates a new grid entry, so only here is the
                // eight-entry cap enforced, before anything is added or checked.
                if (0 == checkedProperties) {
                    if (MAX_WIDGETS_COUNT == addedAdapter.getData().size()) {
                        LinkToast.makeText(DeviceWidgetActivity.this, R.string.appExtension_device_max)
                                .setGravity(Gravity.CENTER).show();
                        return false;
                    }
                    
                    // filter puts a single copied switch in the grid entry, so the list's check
                    // flags and the grid's switch lists never share objects.
                    addedAdapter.add(filter(device, property));
                    property.setCheck(true);

                    removeFromRecycleBin(device);
                } else if (checkedProperties < MAX_SWITCH_COUNT) {
                    // Checked switches but no grid entry: a fresh single-switch entry is created
                    // as in the first-switch case.
                    if (-1 == index) {
                        addedAdapter.add(filter(device, property));
                        removeFromRecycleBin(device);
                    } else {
                        // Example: the device already has two switches in grid entry 3, so a copy
                        // of this property becomes the third in that entry's list.
                        addedAdapter.getData().get(index).getSwitchList().add(property.copy());
                        addedAdapter.notifyDataSetChanged();
                    }

                    property.setCheck(true);
                } else {
                    LinkToast.makeText(DeviceWidgetActivity.this, R.string.appExtension_device_switch_max)
                            .setGravity(Gravity.CENTER).show();
                }
            } else {
                property.setCheck(false);

                if (-1 != index) {
                    // The switch being cleared was the last checked one, so the whole grid entry
                    // goes rather than leaving a device with no switches.
                    if (1 == checkedProperties) {
                        addedAdapter.getData().remove(index);
                        addedAdapter.notifyDataSetChanged();
                    } else {
                        ArrayList<PropertyBean> switchList = addedAdapter.getData().get(index).getSwitchList();

                        int switchIndex = -1;

                        // Grid switches are matched by property name, skipping entries whose name
                        // is null; with no match the grid is left unchanged.
                        for (int i = 0; i < switchList.size(); i++) {
                            String propertyName = switchList.get(i).getPropertyName();
                            if (null == propertyName) {
                                continue;
                            }

                            if (propertyName.equals(property.getPropertyName())) {
                                switchIndex = i;
                                break;
                            }
                        }

                        if (-1 != switchIndex) {
                            addedAdapter.getData().get(index).getSwitchList().remove(switchIndex);
                            addedAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            
            // Returning false leaves the click unconsumed, as the listener contract defines it.
            notAddedAdapter.notifyDataSetChanged();
            return false;
        }
    };

    /**
     * Adapter position of the holder most recently asked for movement flags; read by
     * isLongPressDragEnabled.
     */
    public int currentDragPosition = 0;
    
    public final ItemTouchHelper.Callback itemTouchCallback = new ItemTouchHelper.Callback() {
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView,
                              @NonNull RecyclerView.ViewHolder srcHolder,
                              @NonNull RecyclerView.ViewHolder dstHolder) {
            final int srcPosition = srcHolder.getAdapterPosition();
            final int dstPosition = dstHolder.getAdapterPosition();

            // Reordering is delegated to the adapter; ItemTouchHelper treats a true result as a
            // completed move.
            return addedAdapter.swap(srcPosition, dstPosition);
        }
        
        @Override
        public boolean canDropOver(@NonNull RecyclerView recyclerView,
                                   @NonNull RecyclerView.ViewHolder current,
                                   @NonNull RecyclerView.ViewHolder target) {
            // Any grid cell is accepted as a drop target.
            return true;
        }

        // Swipe flags are 0 in getMovementFlags, so no swipe is ever reported here.
        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
            
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView,
                                    @NonNull RecyclerView.ViewHolder holder) {
            // Records the position as a side effect so isLongPressDragEnabled can judge the same
            // holder.
            currentDragPosition = holder.getAdapterPosition();
            return makeMovementFlags(ItemTouchHelper.UP
                    | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT
                    | ItemTouchHelper.RIGHT, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Long-press dragging is allowed only while the recorded position lies inside the data
            // list, so adapter positions past the last chosen device cannot start a drag.
            return currentDragPosition < addedAdapter.getData().size();
        }
    };
    
    public final static String ARGS_DEVICES = "ARGS_DEVICES";
    
    /**
     * Opens the screen for a result under REQUEST_CODE_DEVICE_WIDGET_UPDATED; a non-null device
     * list is copied into an ArrayList parcel extra, and null sends no extra.
     */
    public static void start(Activity activity,
                             @Nullable List<AppWidgetDevice> devices) {
        final Intent starter = new Intent(activity, DeviceWidgetActivity.class);
        if (null != devices) {
            starter.putParcelableArrayListExtra(ARGS_DEVICES, new ArrayList<>(devices));
        }
        
        activity.startActivityForResult(starter, REQUEST_CODE_DEVICE_WIDGET_UPDATED);
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: views are assigned before the navigation bar, grid and list are set up,
        // because those steps and updateNumberIndicator read the assigned views.
        super.onCreate(savedInstanceState);

        setPresenter(new DeviceWidgetPresenter(this));

        setContentView(R.layout.ilop_mine_device_widget_view);

        setAppBarColorWhite();

        assignViews();

        setNavigationBar();
        
        setGridView();
        setListView();

        // The spinner stays until the first page reaches showData or showLoadingError.
        setLoadingIndicator(true);

        // The helper reports to delegate; page 1 with size 8 asks for up to the eight-entry cap of
        // current widget devices.
        helper = new AppWidgetPresenter(null,
                delegate);

        delegate.setPresenter(helper);
        helper.loadDeviceWidgets(1, 8);
    }

    @Override
    public void onDestroy() {
        // Both presenters are cleared before the activity is torn down so neither calls back into
        // destroyed views.
        if (null != presenter) {
            presenter.onCleared();
        }

        if (null != helper) {
            helper.onCleared();
        }
        
        super.onDestroy();
    }

    /**
     * Pull refresh and load-more start off; showData turns load-more on only when a full first
     * page arrives.
     */
    private void setListView() {
        notAddedAdapter = new DeviceListAdapter(null, this);
        listView.setAdapter(notAddedAdapter);
        listView.setOnGroupClickListener(onGroupClickListener);
        listView.setOnChildClickListener(onChildClickListener);
        listView.setLoadingMoreEnabled(false);
        listView.setPullRefreshEnabled(false);
        statusView.setDefaultEmptyView(R.string.appExtension_device_add_not_have);
    }
    
    /**
     * One-based page index and page size; a page of exactly size items is taken to mean more
     * exist. Example: 30 items gives hasMore true, 12 gives false.
     */
    public int page = 1;

    public int size = 30;
    
    public final XExpandableListView.LoadingListener loadingListener = new XExpandableListView.LoadingListener() {
        @Override
        public void onRefresh() {
        }

        // Advances page before loading; showLoadingError steps it back when that page fails.
        @Override
        public void onLoadMore() {
            if (null != presenter) {
                ++page;
                presenter.loadData(page, size);
            }
        }
    };

    public DeviceListAdapter notAddedAdapter;
    
    /**
     * Tapping a candidate decides whether its switches can be fetched and fetches them when none
     * are loaded.
     */
    public final ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            AppWidgetDevice deviceBeanNotAdd = notAddedAdapter.getData().get(groupPosition);

            // Devices with net type NET_BT are refused at once, without a query.
            if (deviceBeanNotAdd.getNetType().equals("NET_BT")) {
                LinkToast.makeText(DeviceWidgetActivity.this
                        , AApplication.getInstance().getString(R.string.bluetooth_devices_cannot_use))
                        .show();
                return false;
            }

            // The query may answer off the main thread, so each outcome is posted to the UI thread
            // before touching views or the presenter.
            CombloAndBleQuerUtils.getInstance().querDeviceIsComble(deviceBeanNotAdd.getIotId(), new CombloAndBleQuerUtils.QuerDeviceCombleCallBack() {
                @Override
                public void querFail() {
                    // A failed query still falls back to loading the properties.
                    ThreadTools.runOnUiThread(() -> loadPropertiesIfNeeded(deviceBeanNotAdd));
                }

                @Override
                public void querSuccess(int wifiResult, String devcieIotid) {
                    ThreadTools.runOnUiThread(() -> handleQueryResult(wifiResult, devcieIotid, deviceBeanNotAdd));
                }

                private void handleQueryResult(int wifiResult, String devcieIotid, AppWidgetDevice device) {
                    // Results 1 and 2 each stop with their own prompt; any other result goes on to
                    // the Bluetooth check and then to the property fetch.
                    if (wifiResult == 1 || wifiResult == 2) {
                        if (wifiResult == 1) {
                            DeviceFindUISDKHelper.getInstance().showWiFiSettingAlert(DeviceWidgetActivity.this, devcieIotid);
                        } else if (wifiResult == 2) {
                            LinkToast.makeText(AApplication.getInstance(),
                                    AApplication.getInstance().getString(R.string.TheCurrentDevice)).show();
                        }
                    } else if (DeviceFindUISDKHelper.getInstance().querIsBleDevice(devcieIotid)) {
                        LinkToast.makeText(AApplication.getInstance()
                                , AApplication.getInstance()
                                        .getString(R.string.bluetooth_devices_cannot_use))
                                .show();
                    } else {
                        loadPropertiesIfNeeded(device);
                    }
                }

                private void loadPropertiesIfNeeded(AppWidgetDevice device) {
                    // Properties are fetched only when the device has none yet, so an already
                    // loaded group just expands or collapses.
                    if ((null == device.getSwitchList() || device.getSwitchList().isEmpty())
                            && null != presenter) {
                        presenter.getProperty(device.getProductKey(), device.getIotId());
                    }
                }
            });

            // Returning false keeps the list's normal expand and collapse behaviour.
            return false;
        }
    };
    
    public UINavigationBar navigationBar;
    
    public TextView tvDeviceNum;

    public EditableDeviceWidgetAdapter addedAdapter;
    
    private void setGridView() {
        RecyclerView gridView = findViewById(R.id.recy_add_device);
        gridView.setLayoutManager(new GridLayoutManager(this, GRID_ROW_COUNT));
        addedAdapter = new EditableDeviceWidgetAdapter();

        // Called before the adapter is attached so the counter shows (0/8) from the start; the
        // observer below keeps it current on every change.
        updateNumberIndicator();
        
        gridView.setAdapter(addedAdapter);

        addedAdapter.setOnDeleteDeviceListener(onDeleteDeviceListener);

        addedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateNumberIndicator();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateNumberIndicator();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateNumberIndicator();
            }
        });
        
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(gridView);
    }

    /**
     * Example: three chosen devices give the label followed by " (3/8)".
     */
    private void updateNumberIndicator() {
        final String indicator = String.format(Locale.getDefault(),
                "%s (%d/8)",
                getString(R.string.appExtension_device_add_done),
                addedAdapter.getData().size());

        tvDeviceNum.setText(indicator);
    }
    
    private void setNavigationBar() {
        // The save button's enabled state is decided later by showData and by the loading error
        // paths.
        saveItem = new UINavigationBar.UIBarButtonItem(R.string.component_save,
                getString(R.string.component_save),
                false,
                this::onSaveClicked);

        navigationBar.addItem(saveItem);
        navigationBar.setNavigationBackAction(this::onBackClicked);
        navigationBar.setDisplayDividerEnable(false);
    }
    
    public UINavigationBar.UIBarButtonItem saveItem;

    private void onSaveClicked(View view) {
        onSave();
    }
    
    /**
     * Leaving by back discards the selection without uploading.
     */
    private void onBackClicked(View view) {
        finish();
    }

    public AppWidgetContract.Presenter helper = null;

    public DeviceWidgetContract.Presenter presenter = null;

    /**
     * Error from loading current widgets; showData shows it on each first-page load and then
     * disables save. It is not reset in this class.
     */
    public String errorToast;

    /**
     * Receives the helper's results; success and failure both end in refresh, so the candidate
     * list loads either way.
     */
    public final AppWidgetContract.DeviceWidgetCollectionUsecase delegate = new AppWidgetContract.DeviceWidgetCollectionUsecase() {
        @Override
        public void setPresenter(AppWidgetContract.Presenter presenter) {

        }

        @Override
        public void loadingDeviceWidgets(boolean isLoading) {

        }

        @Override
        public void showDeviceWidgets(List<AppWidgetDevice> devices) {
            // Copied so later grid edits do not change the list the helper passed in.
            addedDeviceSnapshot = new ArrayList<>(devices);

            refresh();
        }

        @Override
        public void showDeviceWidgetsLoadingResult(String errorMessage) {
            errorToast = errorMessage;
            saveItem.setEnable(false);
            navigationBar.updateItem(R.string.component_save);

            refresh();
        }
    };

    /**
     * Independent copy of the device carrying only a copy of one switch.
     */
    private AppWidgetDevice filter(AppWidgetDevice device, PropertyBean property) {
        AppWidgetDevice copy = device.copy();
        copy.setSwitchList(Collections.singletonList(property.copy()));
        return copy;
    }
    private void onSave() {
        if (null != presenter) {
            // Uploads the grid in its current order, including any drag reordering.
            presenter.uploadDeviceWidgets(addedAdapter.getData());
        }
    }

    private void refresh() {
        if (null != presenter) {
            // Resetting page to 1 sends the next showData down its first-page branch.
            page = 1;
            presenter.loadData(page, size);
        }
    }

    private void assignViews() {
        navigationBar = findViewById(R.id.navigation_bar);
        tvDeviceNum = findViewById(R.id.tv_device_num);
        statusView = findViewById(R.id.status_view);
        listView = findViewById(R.id.lv_device_view);
    }

    @Override
    public void showData(List<AppWidgetDevice> devices) {
        // Computed before page is examined; a null list counts as the last page.
        final boolean hasMore = null != devices && devices.size() == size;
        if (1 == page) {
            setLoadingIndicator(false);

            boolean noContentPrompt = null == devices || devices.isEmpty();

            if (noContentPrompt) {
                statusView.showEmptyView();
                // An empty candidate list still allows saving when the grid already holds devices,
                // for example to remove them.
                noContentPrompt = 0 == addedAdapter.getRealItemCount();
            } else {
                statusView.showContentView();
            }

            // Changes the button only when its state is wrong. Example: noContentPrompt false
            // while save is disabled, so it becomes enabled.
            if (noContentPrompt == saveItem.isEnable()) {
                saveItem.setEnable(!noContentPrompt);
                navigationBar.updateItem(R.string.component_save);
            }

            if (hasMore) {
                listView.setmLoadingListener(loadingListener);
            } else {
                listView.setmLoadingListener(null);
            }

            listView.setLoadingMoreEnabled(hasMore);

            // Both adapters are replaced on the first page, so a refresh rebuilds the list and
            // restores the grid from the snapshot.
            notAddedAdapter.setData(devices);

            if (null == addedDeviceSnapshot) {
                addedDeviceSnapshot = new ArrayList<>();
            }

            addedAdapter.setData(addedDeviceSnapshot);

            // A widget loading error wins over the enabling above and leaves save disabled.
            if (null != errorToast) {
                toast(errorToast);
                saveItem.setEnable(false);
                navigationBar.updateItem(R.string.component_save);
            }
        } else {
            // Later pages only append to the list and stop load-more once a short page arrives.
            listView.setNoMore(!hasMore);
            
            notAddedAdapter.addData(devices);
        }
    }

    @Override
    public void showNoData() {
        
    }

    @Override
    public void showLoadingError(@Nullable String message) {
        // A failed later page keeps the loaded list and save state; the page is stepped back so
        // the next load-more asks for it again.
        if (1 != page) {
            --page;
            listView.setNoMore(false);
            toast(message);
            return;
        }

        // A failed first page leaves nothing usable, so saving is blocked and the empty view
        // shown.
        saveItem.setEnable(false);
        navigationBar.updateItem(R.string.component_save);

        statusView.showEmptyView();

        setLoadingIndicator(false);

        toast(message);
    }

    @Override
    public void propertiesUpdating(boolean isLoading) {
        setLoadingIndicator(isLoading);
    }

    /**
     * Handles fetched switches for one device: clears their checks if the device sits in the
     * recycle bin, then attaches them to the matching candidate.
     */
    @Override
    public void propertiesUpdated(String productKey, String iotId, List<PropertyBean> switches) {
        boolean shouldUncheckAll = false;

        for (int i = 0; i < recycleBin.size(); i++) {
            if (recycleBin.get(i).getProductKey().equals(productKey)
                    && recycleBin.get(i).getIotId().equals(iotId)) {
                shouldUncheckAll = true;
                break;
            }
        }

        // The recycle-bin entry is kept, so each later fetch for this device also comes back
        // unchecked until a child click removes it.
        if (shouldUncheckAll) {
            for (int i=0; i < switches.size(); i++) {
                switches.get(i).setCheck(false);
            }
        }

        // Candidates are matched on both productKey and iotId; with no match the switches are
        // dropped.
        int index = -1;
        for (int i = 0; i < notAddedAdapter.getData().size(); i++) {
            AppWidgetDevice item = notAddedAdapter.getData().get(i);
            if (productKey.equals(item.getProductKey())
                    && iotId.equals(item.getIotId())) {
                index = i;
                break;
            }
        }

        if (-1 != index) {
            notAddedAdapter.getData().get(index).setSwitchList(switches);
            notAddedAdapter.notifyDataSetChanged();

            // Calls the adapter's group-expanded callback for the updated device.
            notAddedAdapter.onGroupExpanded(index);
        }

        // Closes the spinner whether or not a candidate matched.
        propertiesUpdating(false);
    }

    @Override
    public void propertiesUpdateError(String message) {
        propertiesUpdating(false);

        toast(message);
    }

    @Override
    public void setLoadingIndicator(boolean isLoading) {
        if (isLoading) {
            // Shows a spinner in the action colour, or dismisses it, via LoadingCompact.
            LoadingCompact.showLoading(this, ContextCompat.getColor(this, R.color.color_custom_action));
        } else {
            LoadingCompact.dismissLoading(this, true);
        }
    }

    @Override
    public void setPresenter(DeviceWidgetContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Logs the given message, with null written as "null", but always shows the same network-error
     * text to the user.
     */
    private void toast(String message) {
        Log.e(TAG, "" + message);

        LinkToast.makeText(this, R.string.mine_network_error)
                .setGravity(Gravity.CENTER)
                .show();
    }

    @Override
    public void devicesUploaded() {
        // Upload succeeded: the chosen list is pushed to the widget provider and returned under
        // ARGS_DEVICES, then the screen closes.
        setDeviceUploadingIndicator(false);

        // A copy of the grid's data, or an empty list when there is no adapter.
        final ArrayList<AppWidgetDevice> devices = null != addedAdapter ? new ArrayList<>(addedAdapter.getData()) : new ArrayList<>();

        BaseWidgetProvider.updateManually(this,
                DeviceWidgetProvider.class,
                devices);

        final Intent data = new Intent();

        data.putParcelableArrayListExtra(ARGS_DEVICES, new ArrayList<>(devices));

        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void devicesUploadError(@Nullable String message) {
        // On failure the screen stays open with the selection intact, so the user can press save
        // again.
        setDeviceUploadingIndicator(false);

        toast(message);
    }

    @Override
    public void setDeviceUploadingIndicator(boolean isLoading) {
        // Uploading reuses the same spinner as page and property loading.
        setLoadingIndicator(isLoading);
    }
}

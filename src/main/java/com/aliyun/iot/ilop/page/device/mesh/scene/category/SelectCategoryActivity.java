/*
 * Loads the category list from MeshScenesManager behind a loading spinner and shows it in a
 * RecyclerView. A click starts SelectDeviceActivity for that category and finishes this page. The
 * device page is started with the forward result flag, so its result reaches the page that called
 * startSelectCategoryAct, under that page's request code. goToCategoryDevice skips this page and
 * opens the device page directly for a task being edited. Both ways build the intent in
 * deviceIntent, so the extras SelectDeviceActivity reads are set in one place.
 */
package com.aliyun.iot.ilop.page.device.mesh.scene.category;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.mesh.data.CategoryData;
import com.aliyun.iot.ilop.page.device.mesh.data.MeshScenesDeviceData;
import com.aliyun.iot.ilop.page.device.mesh.scene.device.SelectDeviceActivity;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.aliyun.iot.meshscene.bean.SightCategoryBean;
import com.aliyun.iot.meshscene.sdk.MeshScenesManager;
import com.aliyun.iot.meshscene.sdk.MeshScenesManagerCallback;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the device category of a mesh scene task, then the devices, rooms or groups of that category
 * (SelectDeviceActivity, whose result goes back to the page that opened this one).
 */
public class SelectCategoryActivity extends BaseActivity {

    /**
     * Extra holding the row index of the task in the scene list; deviceIntent writes the same key
     * as a literal.
     */
    public static final String EXTRA_TASK_POSITION = "taskposition";
    /**
     * The request code the scene page reads the picked devices under.
     */
    public static final int REQUEST_CODE_DEVICE = 2;

    public UINavigationBar topbar;
    public RecyclerView recyclerView;
    public TextView emptyTv;
    /**
     * Read directly by CategoryAdapter and refilled in place on each load, so the adapter holds no
     * copy.
     */
    public final List<SightCategoryBean> categories = new ArrayList<>();
    /**
     * Defaults to 0 when the extra is missing, and is passed unchanged to the device page.
     */
    public int taskPosition;

    /**
     * The caller's requestCode is also the code the forwarded device result arrives under, since
     * this page finishes without a result of its own.
     */
    public static void startSelectCategoryAct(Activity activity, int taskPosition, int requestCode) {
        Intent intent = new Intent(activity, SelectCategoryActivity.class);
        intent.putExtra(EXTRA_TASK_POSITION, taskPosition);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the devices of the task's category straight away, with those the task is set on picked.
     */
    public static void goToCategoryDevice(Activity activity, CategoryData categoryData, List<MeshScenesDeviceData> devices,
                                          int taskPosition, String taskId, String objRelType) {
        // Unlike a category click, the result comes back under REQUEST_CODE_DEVICE to the activity
        // given here.
        activity.startActivityForResult(deviceIntent(activity, categoryData, devices, taskPosition, taskId, objRelType),
                REQUEST_CODE_DEVICE);
    }

    /**
     * categoryData must not be null, as it is read without a check; a null or empty objRelType
     * becomes DEVICE.
     */
    private static Intent deviceIntent(Activity activity, CategoryData categoryData, List<MeshScenesDeviceData> devices,
                                       int taskPosition, String taskId, String objRelType) {
        Intent intent = new Intent(activity, SelectDeviceActivity.class);
        intent.putExtra("taskposition", taskPosition);
        intent.putExtra("categoryKey", categoryData.getCategoryKey());
        intent.putExtra("CategoryName", categoryData.getCategoryName());
        intent.putExtra("CategoryImage", categoryData.getCategoryImage());
        intent.putExtra("taskId", taskId);
        intent.putExtra("objRelType", TextUtils.isEmpty(objRelType) ? "DEVICE" : objRelType);
        // A null device list is sent as an empty JSON array rather than left out, so this extra is
        // always present.
        intent.putExtra("MeshScenesDeviceDataList", JSON.toJSONString(devices == null ? new ArrayList<>() : devices));
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mesh_select_category_layout);
        setAppBarColorWhite();
        taskPosition = getIntent().getIntExtra(EXTRA_TASK_POSITION, 0);
        topbar = findViewById(R.id.top_bar);
        topbar.setTitle(getString(R.string.mesh_scenes_select_category_title));
        topbar.setNavigationBackAction(v -> finish());
        emptyTv = findViewById(R.id.mesh_select_category_empty_tv);
        recyclerView = findViewById(R.id.mesh_select_category_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new CategoryAdapter());
        // Runs after the adapter is set, since showCategories calls notifyDataSetChanged on it.
        loadCategories();
    }

    private void loadCategories() {
        LoadingCompact.showLoading(this, ContextCompat.getColor(AApplication.getInstance(), R.color.color_custom_action));
        MeshScenesManager.getInstance().categoryListGet(new MeshScenesManagerCallback<List<SightCategoryBean>>() {
            @Override
            public void success(List<SightCategoryBean> data) {
                // Posted to the main thread so showCategories touches views there, whatever thread
                // the callback runs on.
                ThreadPool.MainThreadHandler.getInstance().post(() -> showCategories(data));
            }

            @Override
            public void failure(int code, String message) {
                ThreadPool.MainThreadHandler.getInstance().post(() -> {
                    LoadingCompact.dismissLoading(SelectCategoryActivity.this);
                    // The server message is shown only with a nonzero code and a non-empty
                    // message; code 0 with any message, or any code with an empty message, shows
                    // the network error text.
                    String tips = code != 0 && !TextUtils.isEmpty(message) ? message
                            : getString(R.string.component_network_exception);
                    LinkToast.makeText(SelectCategoryActivity.this, tips).setGravity(Gravity.CENTER).show();
                });
            }
        });
    }

    private void showCategories(List<SightCategoryBean> data) {
        LoadingCompact.dismissLoading(this);
        // Cleared first so a reload replaces the list; null data leaves it empty and shows the
        // empty text.
        categories.clear();
        if (data != null) {
            categories.addAll(data);
        }
        emptyTv.setVisibility(categories.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void onCategoryClick(SightCategoryBean bean) {
        CategoryData categoryData = new CategoryData();
        categoryData.setCategoryKey(bean.getCategoryKey());
        categoryData.setCategoryName(bean.getCategoryName());
        categoryData.setCategoryImage(bean.getImage());
        Intent intent = deviceIntent(this, categoryData, null, taskPosition, null, "DEVICE");
        // Hands the device page's result to the activity that started this one; the flag works
        // only with startActivity, and finish drops this page from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    /**
     * Inner, not static, so it reads the outer categories list and calls onCategoryClick.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

        @Override
        public int getItemCount() {
            return categories.size();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_mesh_select_category_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            SightCategoryBean bean = categories.get(position);
            holder.nameTv.setText(bean.getCategoryName());
            Glide.with(holder.iconIv.getContext()).load(bean.getImage()).into(holder.iconIv);
            // The listener captures the bean bound at this position, so a click opens that
            // category.
            holder.itemView.setOnClickListener(v -> onCategoryClick(bean));
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final ImageView iconIv;
            public final TextView nameTv;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                iconIv = itemView.findViewById(R.id.item_mesh_select_category_icon_iv);
                nameTv = itemView.findViewById(R.id.item_mesh_select_category_name_tv);
            }
        }
    }
}

package com.aliyun.iot.ilop.page.scene.condition;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.aliyun.iot.ilop.page.scene.base.BasePresenter;
import com.aliyun.iot.ilop.page.scene.base.SceneBaseFragment;
import com.aliyun.iot.ilop.page.scene.base.SceneFragmentManager;
import com.aliyun.iot.ilop.page.scene.data.scene.TCA;
import com.aliyun.iot.ilop.scene.R;
import com.aliyun.iot.link.ui.component.nav.UIBarItem;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;

/**
 * A page of a choosing flow (a condition or task of a scene: the device, group, automation, value...):
 * a top bar over the page's own layout. The TCA being edited comes in the arguments under
 * "TCA_DATA_KEY"; the chosen one goes back to the create page with finishWithTca.
 */
public abstract class SceneBaseTcaFragment extends SceneBaseFragment {
    public static final String TCA_DATA_KEY = "TCA_DATA_KEY";
    /** The device (DeviceSnippet) a flow is about. */
    public static final String DEVICE_KEY = "device";
    public final String TAG = getClass().getSimpleName();

    public UINavigationBar topBar;
    public BasePresenter presenter;

    public abstract int getLayoutId();

    public abstract void initView(View rootView);

    /** Reads the arguments and makes the presenter, before the view is made. */
    public void doSomeDefaultSetting() {
    }

    public void setPresenter(BasePresenter presenter) {
        this.presenter = presenter;
    }

    public UINavigationBar getTopBar() {
        return topBar;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getOrCreateArguments();
        doSomeDefaultSetting();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.scene_fragment_base_tca, container, false);
        topBar = root.findViewById(R.id.scene_tca_top_bar);
        topBar.setNavigationBackAction(new UIBarItem.Action() {
            @Override
            public void invoke(View v) {
                SceneFragmentManager manager = getAFManager();
                if (manager == null || !manager.back()) {
                    getActivity().finish();
                }
            }
        });
        FrameLayout content = root.findViewById(R.id.scene_tca_content);
        View view = inflater.inflate(getLayoutId(), content, true);
        initView(view);
        return root;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.die();
        }
        super.onDestroy();
    }

    /** The TCA this flow edits, when it is of the given kind; null when the flow adds a new one. */
    public TCA getTransferredTcaData(Class<? extends TCA> clazz) {
        Parcelable tca = getArguments() == null ? null : getArguments().getParcelable(TCA_DATA_KEY);
        return clazz.isInstance(tca) ? (TCA) tca : null;
    }

    /** Ends the flow: the create page gets the chosen TCA. */
    public void finishWithTca(TCA tca) {
        Bundle data = new Bundle();
        data.putParcelable(TCA_DATA_KEY, tca);
        getAFManager().backToFirst(data);
    }
}

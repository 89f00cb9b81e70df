/*
 * Shows two pager tabs, the user's own devices and devices shared with them, and keeps the tab
 * labels and the navigation bar in step with the current page. On the first tab the bar's right
 * button starts as a multi-select action. Tapping it sets isShowClean, turns the back control into
 * Cancel, and swaps in a next-step action that asks MyDeviceFragment to share its selections. The
 * fragment reports back through onSelectionChanged, where null restores the starting state, and
 * through onDataChanged, which enables the button only when there is data.
 */
package com.aliyun.iot.ilop.page.share;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.share.owner.MyDeviceFragment;
import com.aliyun.iot.ilop.page.share.owner.MyDeviceViewHolder;
import com.aliyun.iot.ilop.page.share.owner.OwnerDeviceData;
import com.aliyun.iot.ilop.page.share.share.SharedDeviceFragment;
import com.aliyun.iot.ilop.share.R;
import com.aliyun.iot.link.ui.component.nav.UIBarItem;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShareActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, MyDeviceFragment.OnChangedListener {
    public ViewPager viewPager;
    public UINavigationBar navigationBar;
    /**
     * Built once in initView; its title, action and enabled flag are swapped in place rather than
     * the item being replaced.
     */
    public UINavigationBar.UIBarButtonItem selectOrNextStep; // 多选 or 下一步

    public enum TabEnum {
        MY_DEVICE,
        SHARED_DEVICE,
    }

    public TextView btMyDevice;
    public TextView btSharedDevice;

    public FragmentPagerAdapter adapter;
    /**
     * The adapter's instantiateItem keeps these pointing at the fragments actually in the pager,
     * and getItem(0) returns that same instance.
     */
    public MyDeviceFragment myDeviceFragment;
    public SharedDeviceFragment sharedDeviceFragment;


    private void initView() {
        viewPager = findViewById(R.id.view_pager);

        navigationBar = findViewById(R.id.navigation_bar);
        navigationBar.setDisplayDividerEnable(false);
        navigationBar.setNavigationBackAction(new UIBarItem.Action() {
            @Override
            public void invoke(View view) {
                // getAndSet reads and clears the flag in one step. True means multi-select was
                // active, so the back action exits that mode and stays on this screen.
                if (isShowClean.getAndSet(false)) {  // 判断当前是否是显示清除的状态，如果是，则取消
                    showBackButton();
                    if (adapter.getItem(0) instanceof MyDeviceFragment) {
                        ((MyDeviceFragment) adapter.getItem(0)).removeSelections();   // 清除所有的已选项
                    }
                } else {
                    ShareActivity.this.finish();  // 否则结束当前的activity
                }
            }
        });
        // multiSelectionAction is a field initializer and already exists when onCreate calls
        // initView; the string id passed first is the one later given to updateItem to refresh
        // this item.
        selectOrNextStep = new UINavigationBar.UIBarButtonItem(R.string.share_main_title_choice, getString(R.string.share_main_title_choice), false, multiSelectionAction);
        btMyDevice = findViewById(R.id.share_main_activity_my_device_button);
        btSharedDevice = findViewById(R.id.share_main_activity_shared_device_button);
        btMyDevice.setOnClickListener(this);
        btSharedDevice.setOnClickListener(this);
    }

    /**
     * 多选 按钮
     */
    public final UIBarItem.Action multiSelectionAction = new UIBarItem.Action() {
        @Override
        public void invoke(View view) {
            // The button becomes Next and is enabled whatever the current data state; the flag set
            // first is what onClick and updateNavigationMenu read afterwards.
            isShowClean.set(true);
            showCancelButton();
            selectOrNextStep.setTitle(getString(R.string.ali_sdk_openaccount_text_next_step));
            selectOrNextStep.setEnable(true);
            selectOrNextStep.setAction(submitSelectionAction);
            navigationBar.updateItem(R.string.share_main_title_choice);
            if (null != adapter && adapter.getItem(0) instanceof MyDeviceFragment) {
                ((MyDeviceFragment) adapter.getItem(0)).setChoiceType(MyDeviceViewHolder.ChoiceType.MULTI);   // 设置当前为多选状态
            }
        }
    };


    /**
     * 下一步 按钮
     */
    public final UIBarItem.Action submitSelectionAction = new UIBarItem.Action() {
        @Override
        public void invoke(View view) {
            if (null != adapter && adapter.getItem(0) instanceof MyDeviceFragment) {
                ((MyDeviceFragment) adapter.getItem(0)).shareSelectedDevices();   // 分享已选设备的操作
            }
        }
    };
    /**
     * True while multi-select is active. The back action clears it, and so does onSelectionChanged
     * when given null.
     */
    public AtomicBoolean isShowClean = new AtomicBoolean();  // 判断是否显示清除已选项

    /**
     * The page the bar was last built for; onPageSelected compares against it so the right button
     * is not added or removed a second time.
     */
    private TabEnum navigationPage;  // 导航栏当前对应的 tab

    /**
     * 显示返回按钮
     */
    private void showBackButton() {
        View backButton = navigationBar.findViewById(R.id.ui_nav_bar_nav_back);
        if (null != backButton) {
            backButton.setAlpha(1.0f);
        }
        navigationBar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_nav_back));
        navigationBar.setNavigationText(null);
    }

    /**
     * 显示取消按钮
     */
    private void showCancelButton() {
        View backButton = navigationBar.findViewById(R.id.ui_nav_bar_nav_back);
        if (null != backButton) {
            backButton.setAlpha(1.0f);
        }
        navigationBar.getNavigationBack().setTextColor(ContextCompat.getColor(this, R.color.color_custom_action));
        navigationBar.setNavigationIcon(null);
        navigationBar.setNavigationText(getString(R.string.component_cancel));
    }

    /**
     * The first tab puts selectOrNextStep at slot 0 and shows Cancel or Back according to the
     * flag. The second tab removes slot 0 and always shows Back.
     */
    private void updateNavigationMenu(TabEnum page) {
        navigationPage = page;
        switch (page) {
            case MY_DEVICE:
                navigationBar.setItem(selectOrNextStep, 0);
                if (isShowClean.get()) {
                    showCancelButton();  // 显示取消按钮
                } else {
                    showBackButton();  // 显示back按钮
                }
                break;
            case SHARED_DEVICE:
                navigationBar.removeItemAt(0);  // 移除多选按钮
                showBackButton();  // 显示back按钮
                break;
            default:
                break;
        }
    }

    /**
     * 更新顶部 tab 样式
     */
    private void updateTabText(TabEnum page) {
        switch (page) {
            case MY_DEVICE:
                btMyDevice.setTypeface(null, Typeface.BOLD);   // 设置文本样式为粗体
                btSharedDevice.setTypeface(null, Typeface.NORMAL);  // 设置文本样式为正常
                btMyDevice.setTextColor(ContextCompat.getColor(this, R.color.color_custom_action));
                btSharedDevice.setTextColor(ContextCompat.getColor(this, R.color.textSecondary));
                break;
            case SHARED_DEVICE:
                btMyDevice.setTypeface(null, Typeface.NORMAL);  // 设置文本样式为正常
                btSharedDevice.setTypeface(null, Typeface.BOLD);  // 设置文本样式为粗体
                btMyDevice.setTextColor(ContextCompat.getColor(this, R.color.textSecondary));
                btSharedDevice.setTextColor(ContextCompat.getColor(this, R.color.color_custom_action));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Tab taps are ignored during multi-select. Swiping is not blocked: it restyles the tab
        // text in onPageScrollStateChanged and updates the bar in onPageSelected.
        if (isShowClean.get()) {
            return;
        }
        if ((v.getId() == R.id.share_main_activity_my_device_button) && (viewPager.getCurrentItem() != 0)) {
            updateTabText(TabEnum.MY_DEVICE);  // 更新顶部 tab 样式
            updateNavigationMenu(TabEnum.MY_DEVICE);   // 更新导航栏样式
            viewPager.setCurrentItem(0, false);
        }
        if ((v.getId() == R.id.share_main_activity_shared_device_button) && (viewPager.getCurrentItem() != 1)) {
            updateTabText(TabEnum.SHARED_DEVICE);  // 更新顶部 tab 样式
            updateNavigationMenu(TabEnum.SHARED_DEVICE);   // 更新导航栏样式
            viewPager.setCurrentItem(1, false);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_main_activity);
        setAppBarColorWhite();  // 主题颜色白色

        sharedDeviceFragment = new SharedDeviceFragment();  // 初始化共享设备的fragment
        myDeviceFragment = new MyDeviceFragment();   // 初始化我的设备的fragment
        // The pager calls getItem to create a fragment when none is attached for a position.
        // instantiateItem records whichever instance the FragmentManager hands back, including one
        // restored after recreation.
        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return myDeviceFragment;  // 返回mine fragment
                } else if (position == 1) {
                    return sharedDeviceFragment;  // 返回shared fragment
                }
                return null;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object item = super.instantiateItem(container, position);
                if (position == 0 && item instanceof MyDeviceFragment) {
                    myDeviceFragment = (MyDeviceFragment) item;
                } else if (position == 1 && item instanceof SharedDeviceFragment) {
                    sharedDeviceFragment = (SharedDeviceFragment) item;
                }
                return item;
            }

            @Override
            public int getCount() {
                return 2;
            }
        };

        // viewPager and the bar items are looked up here, so this must run before setAdapter and
        // updateNavigationMenu.
        initView();   // 真正初始化view

        viewPager.setAdapter(adapter);  // viewpager 设置adapter
        viewPager.addOnPageChangeListener(this);   // 添加监听器
        viewPager.setCurrentItem(0, false);

        // The pager already sits at 0, so setCurrentItem(0) does not trigger onPageSelected; the
        // first page's tab style and bar are therefore applied directly.
        updateTabText(TabEnum.MY_DEVICE); // 设置顶部tab样式

        updateNavigationMenu(TabEnum.MY_DEVICE);  // 更新导航栏
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any position other than 0 maps to the shared tab. After a tab tap, onClick has already
        // set navigationPage, so the comparison skips rebuilding the bar.
        TabEnum page = position == 0 ? TabEnum.MY_DEVICE : TabEnum.SHARED_DEVICE;
        if (page != navigationPage) {
            updateNavigationMenu(page);   // 更新导航栏样式
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Tab labels are restyled once the pager comes to rest, not while a page is being dragged.
        if(state == ViewPager.SCROLL_STATE_IDLE){
            if(viewPager.getCurrentItem() == 0){
                updateTabText(TabEnum.MY_DEVICE);   // 设置文本样式
            }else if(viewPager.getCurrentItem() == 1){
                updateTabText(TabEnum.SHARED_DEVICE);  // 设置文本样式
            }
        }
    }



    @Override
    public void onSelectionChanged(List<OwnerDeviceData> selections) {
        // Only a null list is handled. It restores the pre-multi-select state, with Back, the
        // multi-select title and action, an enabled button and the flag cleared. A non-null list
        // leaves the bar untouched.
        if(selections == null){
            showBackButton();  // 显示back按钮
            selectOrNextStep.setTitle(getString(R.string.share_main_title_choice)); // 设置导航栏按钮的文案
            selectOrNextStep.setAction(multiSelectionAction);   // 设置导航栏按钮的点击事件
            selectOrNextStep.setEnable(true);
            navigationBar.updateItem(R.string.share_main_title_choice);
            isShowClean.set(false);   // 设置显示clean的状态为false  不显示清除 已选项
        }
    }

    @Override
    public void onDataChanged(@Nullable List<OwnerDeviceData> data) {
        // null or an empty list gives false and three devices give true; the bar is refreshed only
        // when that value differs from the button's current state.
        boolean enable = data != null && !data.isEmpty();
        if(enable != selectOrNextStep.isEnable()) { // 如果变化了
            selectOrNextStep.setEnable(enable);
            navigationBar.updateItem(R.string.share_main_title_choice);
        }
    }
}

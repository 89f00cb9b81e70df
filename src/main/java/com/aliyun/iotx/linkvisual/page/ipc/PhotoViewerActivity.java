/*
 * Abstract full-screen pager that shows a list of items as rotatable photos; subclasses say how to
 * title an item, get its URL and load it into a view. checkArguments reads the start index and
 * requires items to be filled already, initViews creates the pager and adapter, and initListeners
 * attaches the adapter, jumps to curIndex and keeps the header title in step with the selected
 * page. items is the one list used by the adapter, the title and removal; after changing it,
 * notifyDataChanged rebuilds every page and showCurrent retitles or closes the screen when nothing
 * is left.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aliyun.iotx.linkvisual.page.ipc.view.UniversalHeader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * 图片浏览界面
 *
 */
public abstract class PhotoViewerActivity<T> extends BaseIpcActivity {
    public FrameLayout container;
    public ViewPager pager;
    public PhotoViewerActivity<T>.PhotoPagerAdapter adapter;

    public RequestManager glide;
    public RequestOptions requestOptions;

    public List<T> items;
    /**
     * Index of the page shown; updated on every page change.
     */
    public int curIndex = 0;


    @Override
    public int getLayoutId() {
        return R.layout.ipc_activity_base_rotate_photo;
    }

    @Override
    public boolean checkArguments(Bundle bundle) {
        if (bundle == null)
            return false;

        // A missing key yields 0, the first photo.
        curIndex = bundle.getInt("curIndex");

        // 图片为空
        if (null == items || items.isEmpty()) {
            return false;
        }
        return super.checkArguments(bundle);
    }

    @Override
    public void initViews() {
        initHeader();
        container = findViewById(R.id.fl_contain);
        pager = findViewById(R.id.vp_photo);
        adapter = new PhotoPagerAdapter();


        pager.setCurrentItem(0);
    }

    public boolean removeItem(T item) {
        if (this.items == null || item == null)
            return false;
        // Removes by equals and reports whether an item went; the pager is not refreshed here, so
        // callers follow with notifyDataChanged.
        return this.items.remove(item);
    }

    @Override
    public void initData() {
        super.initData();

        glide = Glide.with(this);
        requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.ipc_placeholder_no_item)
                .placeholder(R.drawable.ipc_album_placeholder_rect);

        // setCurrentItem(0) on a pager already at 0 fires no onPageSelected, so the first title is
        // set here; other start indices get theirs from the listener.
        if (curIndex == 0) {
            showTitle(0);
        }
    }

    @Override
    public void initListeners() {
        // Needs initViews to have run, since pager and adapter are created there.
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {

                curIndex = position;
                showTitle(position);
            }
        });

        // Moving to a nonzero index triggers onPageSelected, which sets curIndex and the title.
        pager.setCurrentItem(curIndex);

        header.setLeftListener(new UniversalHeader.BackListener() {
            @Override
            public void onBack() {
                onBackPressed();
            }
        });
    }

    public void showCurrent() {
        // An empty list closes the viewer, as after the last photo is removed.
        if (items.size() == 0) {
            onBackPressed();
        } else {
            showTitle(curIndex);
        }
    }

    @Override
    public void dismissLoading() {
        // Posted to the UI thread so it can be called from network callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PhotoViewerActivity.super.dismissLoading();
            }
        });
    }

    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取当前显示项
     *
     * @return
     */
    public T getCurrentItem() {
        // Returns null rather than throwing when the list is empty or curIndex is past the end.
        if (items == null || items.size() == 0 || curIndex >= items.size())
            return null;
        return items.get(curIndex);
    }

    @Override
    public void onBackPressed() {
        finish();

        // Called after finish so the fade applies to the closing transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void showTitle(int position) {
        if (items.size() == 0) {
            onBackPressed();
            return;
        }
        // position must lie within items; only the empty case is guarded.
        T pic = items.get(position);
        header.setTitle(getTitle(pic));
    }

    public abstract String getTitle(T item);

    public abstract String getPhotoUrl(T item);

    public abstract void loadPhoto(RotatePhotoView photoView, String url);

    public class PhotoPagerAdapter extends PagerAdapter {
        /**
         * Private, so only the activity creates its adapter.
         */
        private PhotoPagerAdapter() {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // A new view per page; the view itself is the page object, which isViewFromObject
            // checks by identity.
            RotatePhotoView photoView = new RotatePhotoView(PhotoViewerActivity.this);
            photoView.enable();
            String path = getPhotoUrl(items.get(position));

            container.addView(photoView);
            loadPhoto(photoView, path);
            return photoView;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
            // so removed items do not stay on screen.
            return POSITION_NONE;
        }
    }
}

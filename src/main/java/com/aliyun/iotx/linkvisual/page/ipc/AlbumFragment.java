package com.aliyun.iotx.linkvisual.page.ipc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iotx.linkvisual.page.ipc.activity.album.shrinkView.AlbumRotatePhotoActivity;
import com.aliyun.iotx.linkvisual.page.ipc.bean.PicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's pictures in a grid of three. A tap opens the picture (in edit mode it checks or unchecks it); a
 * long press starts edit mode, where the checked pictures can be deleted. Its presenter (AlbumPresenter) loads
 * the pages from the cloud; its host (AlbumActivity) shows the header and the empty state.
 */
public class AlbumFragment extends BaseListFragment<PicListContract.PicListPresenter, PicInfo> implements PicListContract.PicListView {

    public static final int COLUMNS = 3;

    public String iotId;
    public long startTime;
    public AlbumAdapter albumAdapter;

    public static AlbumFragment newInstance(String iotId, long startTime) {
        AlbumFragment fragment = new AlbumFragment();
        Bundle args = new Bundle();
        args.putString("iotId", iotId);
        args.putLong("startTime", startTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        iotId = arguments.getString("iotId");
        startTime = arguments.getLong("startTime");
    }

    @Override
    public RecyclerListAdapter<PicInfo> createAdapter() {
        albumAdapter = new AlbumAdapter(getContext());
        return albumAdapter;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(appContext, COLUMNS);
    }

    @Override
    public void onItemClicked(PicInfo picInfo, int position) {
        presenter.onPicClicked(albumAdapter.isEditMode(), picInfo, position);
    }

    @Override
    public void onItemLongClicked(PicInfo picInfo, int position) {
        presenter.onPicLongClicked(albumAdapter.isEditMode(), picInfo, position);
    }

    // --- what the host asks ---

    /** Delete the checked pictures (all of them when all are selected). */
    public void deleteChecked() {
        presenter.requestDelete(albumAdapter.isAllSelected());
    }

    public void checkAll() {
        albumAdapter.selectAll();
        refreshEditCount();
    }

    public void uncheckAll() {
        albumAdapter.deselectAll();
        for (PicInfo picInfo : albumAdapter.getItems()) {
            picInfo.setChecked(false);
        }
        albumAdapter.notifyDataSetChanged();
        refreshEditCount();
    }

    public void cancelEditing() {
        presenter.clearChecks();
    }

    public void scrollToTopAndRefresh() {
        recyclerView.scrollToPosition(0);
        presenter.loadFirstPage();
    }

    // --- PicListView: what the presenter asks ---

    /** A picture was checked or unchecked in edit mode. */
    @Override
    public void updateCheckedItem(int position) {
        albumAdapter.notifyItemChanged(position);
        refreshEditCount();
    }

    /** The view was cleared of its checks and edit mode ends. */
    @Override
    public void exitEditMode() {
        albumAdapter.exitEditMode();
        albumAdapter.notifyDataSetChanged();
        if (getActivity() instanceof AlbumView) {
            ((AlbumView) getActivity()).finishEditing();
        }
    }

    @Override
    public void onSelectAll() {
        albumAdapter.selectAll();
    }

    /** The viewer took the pictures deleted there out of the list it shares with this one. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0xff01 && resultCode == Activity.RESULT_OK) {
            albumAdapter.notifyDataSetChanged();
        }
    }

    /** Opens the pictures at the one tapped. */
    @Override
    public void openViewer(ArrayList<PicInfo> picInfos, int position, String deviceId) {
        AlbumRotatePhotoActivity.start(this, picInfos, position, iotId);
    }

    /** The checked pictures to delete, once confirmed. */
    @Override
    public void confirmDelete(final List<PicInfo> data) {
        new ConfirmDialog2.ConfirmDialogBuilder()
                .setItems(new String[]{getString(R.string.ipc_album_delete), getString(R.string.ipc_delete)})
                .setItemColor(1, R.color.ipc_txt_red)
                .setShowCancel(true)
                .setListener(new ConfirmDialog2.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(String item) {
                        presenter.deletePics(data);
                    }
                }).showDialog(getFragmentManager(), ConfirmDialog2.class.getSimpleName());
    }

    /** Shows the loading dialog with this text. */
    @Override
    public void showLoading(int messageId) {
        showHostLoading(messageId);
    }

    /** A long press: edit mode starts. */
    @Override
    public void enterEditMode() {
        albumAdapter.enterEditMode();
        albumAdapter.notifyDataSetChanged();
        if (getActivity() instanceof AlbumView) {
            ((AlbumView) getActivity()).startEditing();
        }
        refreshEditCount();
    }

    /** Checks cleared: edit mode ends. */
    @Override
    public void onChecksCleared() {
        exitEditMode();
    }

    @Override
    public boolean isAllSelected() {
        return albumAdapter.isAllSelected();
    }

    @Override
    public void hideLoading() {
        dismissHostLoading();
    }

    /** A first page is asked for. */
    @Override
    public void enableLoadMore() {
        refreshLayout.setCanLoadMore(true);
    }

    /** The list changed: it is drawn again and edit mode ends. */
    @Override
    public void onListChanged() {
        albumAdapter.notifyDataSetChanged();
        exitEditMode();
    }

    @Override
    public void redraw() {
        albumAdapter.notifyDataSetChanged();
    }

    @Override
    public void clearSelectAll() {
        albumAdapter.clearSelectAll();
        albumAdapter.notifyDataSetChanged();
    }

    public void refreshEditCount() {
        if (getActivity() instanceof PicListContract.PicActionListener && albumAdapter.isEditMode()) {
            int checked = 0;
            for (PicInfo picInfo : albumAdapter.getItems()) {
                if (picInfo.isChecked() || albumAdapter.isAllSelected()) {
                    checked++;
                }
            }
            if (checked == 0 && albumAdapter.getDataSize() == 0) {
                ((PicListContract.PicActionListener) getActivity()).showList();
            }
        }
    }
}

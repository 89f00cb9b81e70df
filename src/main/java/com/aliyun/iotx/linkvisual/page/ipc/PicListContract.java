/*
 * Groups the interfaces of the picture list screen. A view extends the paged list view with edit
 * mode, selection, delete confirmation and opening the viewer. An abstract presenter turns clicks
 * and delete requests into view updates, and a listener drives the host's empty view and loading
 * dialog.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import com.aliyun.iotx.linkvisual.page.ipc.bean.PicInfo;

import java.util.ArrayList;
import java.util.List;

public class PicListContract {
	public interface PicListView extends PagedView<PicListPresenter, PicInfo> {
		void updateCheckedItem(int position);

		void exitEditMode();

		void onSelectAll();

		/**
		 * Opens the picture viewer at position. deviceId is not used; the fragment passes its own iotId.
		 */
		void openViewer(ArrayList<PicInfo> picInfos, int position, String deviceId);

		void confirmDelete(List<PicInfo> pics);

		void showLoading(int messageId);

        void onChecksCleared();
        void enterEditMode();
        boolean isAllSelected();
        void hideLoading();
        void enableLoadMore();
        void onListChanged();
        void showToastText(String msg);
        void redraw();
        void clearSelectAll();
	}

	public static abstract class PicListPresenter extends BasePresenter2 {
		public abstract void clearChecksAndRedraw();
		public abstract void requestDelete(boolean allSelected);
        public abstract void clearChecks();
        /**
         * The caller tells the click handlers whether edit mode is on, and passes the picture and
         * its list position.
         */
        public abstract void onPicLongClicked(boolean editMode, PicInfo picInfo, int position);
        public abstract void onPicClicked(boolean editMode, PicInfo picInfo, int position);
		public abstract void deletePics(List<PicInfo> pics);
        public abstract void removePics(List<PicInfo> pics);
	}

	/**
	 * The host's empty view and loading dialog. showListState takes an EmptyLayout error type.
	 */
	public interface PicActionListener {
		void showListState(int errorType);

		void showList();
        void hideLoading();
	}
}

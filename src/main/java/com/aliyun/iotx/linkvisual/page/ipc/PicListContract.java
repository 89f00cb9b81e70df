package com.aliyun.iotx.linkvisual.page.ipc;

import com.aliyun.iotx.linkvisual.page.ipc.bean.PicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the picture list view, its presenter and the action listener that drive the same screen.
 */
public class PicListContract {
	public interface PicListView extends PagedView<PicListPresenter, PicInfo> {
		void showCount(int num);

		void onCancel();

		void onSelectAll();

		/**
		 * The total count comes in as a String and is passed through unchanged.
		 */
		void showPics(ArrayList<PicInfo> picInfos, int curPage, String totalCount);

		void appendPics(List<PicInfo> data);

		void setPageIndex(int curPage);

        void showNetworkError();
        void showRetry();
        boolean isEditing();
        void onRefreshDone();
        void onLoadFinished();
        void showEmpty();
        void showToast3(String msg);
        void showLoadingDialog();
        void hideLoadingDialog();
	}

	/**
	 * Subclasses must also supply loadFirstPage from BasePresenter2.
	 */
	public static abstract class PicListPresenter extends BasePresenter2 {
		public abstract void loadPics();
		public abstract void setEditMode(boolean edit);
        public abstract void refresh();
        public abstract void onPicChecked(boolean checked, PicInfo picInfo, int type);
        public abstract void onPicSelected(boolean selected, PicInfo picInfo, int type);
		public abstract void onPicsLoaded(List<PicInfo> list);
        public abstract void addPics(List<PicInfo> data);
	}

	/**
	 * Callbacks from the action menu; which identifies the chosen entry.
	 */
	public interface PicActionListener {
		void onActionSelected(int which);

		void onClear();
        void onCancel();
	}
}

package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iotx.linkvisual.page.ipc.bean.PicInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

/**
 * Adapter for photo album items
 */
public class AlbumAdapter extends UniqueListAdapter<PicInfo> {

	public boolean editMode;
	public boolean allSelected;
	public RequestManager glideManager;
	public RequestOptions requestOptions;
	public int itemWidth;
	public int itemHeight;

	/**
	 * Constructor
	 *
	 * @param context where the adapter belongs to
	 */
	public AlbumAdapter(final Context context) {
		// The base adapter is set up first, so the inflater used when creating holders exists
		// before any item is bound.
		super(context);
		glideManager = Glide.with(context);
		requestOptions = new RequestOptions()
				.error(R.drawable.ipc_placeholder_no_item)
				.placeholder(R.drawable.ipc_album_placeholder_list);
		// three items per row, each image 3:5 (height:width)
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Integer division, e.g. a 1080 px wide display gives itemWidth 360 and itemHeight 216.
		itemWidth = wm.getDefaultDisplay().getWidth() / 3;
		itemHeight = itemWidth * 3  / 5 ;
	}

	/**
	 * Indicates whether the adapter in edit mode
	 *
	 * @return true for in edit mode, false for no
	 */
	public boolean isEditMode() {
		return editMode;
	}


	/**
	 * Exit edit mode, unselect all items and redraw the list
	 */
	public void exitEditMode() {
		this.editMode = false;
		// Select-all is cleared too, so entering edit mode again does not start with every item
		// shown as checked.
		this.allSelected = false;
		notifyDataSetChanged();
	}

	/**
	 * Indicates whether all items are selected
	 *
	 * @return  true for all (100%) selected, false for no
	 */
	public boolean isAllSelected() {
		return allSelected;
	}

	/**
	 * Select all items and redraw the list
	 */
	public void selectAll() {
		this.allSelected = true;
		notifyDataSetChanged();
	}

	/**
	 * Unselect all items and redraw the list
	 */
	public void deselectAll() {
		this.allSelected = false;
		notifyDataSetChanged();
	}

	/**
	 * Reset selected items, should call {@link #notifyDataSetChanged()} later for the effect to take place
	 */
	public void clearSelectAll() {
		// Unlike deselectAll this does not redraw, which lets a caller batch it with other changes
		// before one notify.
		this.allSelected = false;
	}

	/**
	 * Enter edit mode and redraw the list
	 */
	public void enterEditMode() {
		this.editMode = true;
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateItemViewHolder(final ViewGroup parent, int viewType) {
		return new AlbumViewHolder(inflater.inflate(R.layout.ipc_recycle_item_album, parent, false), itemWidth, itemHeight);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final PicInfo item, final int position) {
		AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
		glideManager.load(item.getThumbUrl()).apply(requestOptions).into(albumViewHolder.imageView);
		albumViewHolder.timeText.setText(item.getPictureTime());
		if (editMode) {
			ViewVisibilityUtils.show(albumViewHolder.checkView);
			// Select-all overrides each item's own checked flag. Both branches set the check and
			// mask state because holders are reused and would keep a previous item's state.
			if (item.isChecked() || allSelected) {
				albumViewHolder.checkView.setSelected(true);
				ViewVisibilityUtils.show(albumViewHolder.maskView);
			} else {
				albumViewHolder.checkView.setSelected(false);
				ViewVisibilityUtils.setInvisible(albumViewHolder.maskView);
			}
		} else {
			ViewVisibilityUtils.setInvisible(albumViewHolder.checkView, albumViewHolder.maskView);
		}
	}

	/**
	 * View holder for an album item
	 */

	public static class AlbumViewHolder extends RecyclerView.ViewHolder{

		public TextView timeText;
		public ImageView imageView;
		public ImageView checkView;
		public View maskView;

		public AlbumViewHolder(View itemView, int width, int height) {
			super(itemView);
			timeText = itemView.findViewById(R.id.item_time);
			imageView = itemView.findViewById(R.id.item_img);
			checkView = itemView.findViewById(R.id.item_check);
			maskView = itemView.findViewById(R.id.mask);
			ViewGroup.LayoutParams lp = imageView.getLayoutParams();
			lp.width = width;
			lp.height = height;
			imageView.setLayoutParams(lp);
			maskView.post(new Runnable() {
				@Override
				public void run() {
					// Posted so it runs after layout, when the caption's height is known; the mask
					// then spans the image plus the time text.
					maskView.setMinimumHeight(height + timeText.getHeight());
				}
			});
		}
	}

}

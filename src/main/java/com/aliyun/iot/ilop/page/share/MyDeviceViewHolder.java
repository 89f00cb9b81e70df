/*
 * Binds one row of the device-sharing list: an icon, a title, a divider and a right-side control.
 * That control is either a navigation arrow or a check mark, and setChoiceState picks which one
 * shows. update fills the row from a ShareDevice. The deprecated choice helpers keep the check
 * state in ivChoice's view tag, where "tag" means checked and null means unchecked.
 */
package com.aliyun.iot.ilop.page.share;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.share.pojo.ShareDevice;
import com.aliyun.iot.ilop.share.R;

import unnamed.ImageLoader;
import unnamed.ImageOptions;
import unnamed.ImageRequest;

public class MyDeviceViewHolder extends RecyclerView.ViewHolder {

    public View cutline;
    public ImageView ivIcon;
    public TextView title;
    public ImageView ivArrow;
    public ImageView ivChoice;



    public MyDeviceViewHolder(View itemView) {
        super(itemView);

        cutline = itemView.findViewById(R.id.share_my_device_list_recycle_item_cutline);
        ivIcon = (ImageView) itemView.findViewById(R.id.share_my_device_list_recycle_item_icon);
        title = (TextView) itemView.findViewById(R.id.share_my_device_list_recycle_item_title);
        ivArrow = (ImageView) itemView.findViewById(R.id.share_my_device_list_recycle_item_right_arrow);
        ivChoice = (ImageView) itemView.findViewById(R.id.share_my_device_list_recycle_item_right_device_choice);
    }

    /**
     * Sets the check icon and the matching tag from isCheck, the same pairing the click listener
     * reads and writes.
     */
    @Deprecated
    public void avoidRepeatUsed(boolean isCheck){
        ivChoice.setImageResource(isCheck ? R.drawable.ilop_share_device_item_choice : R.drawable.ilop_share_device_item_unchoice);
        ivChoice.setTag(isCheck ? "tag" : null);
    }

    public void setChoiceState(ChoiceType visible){
        // MULTI shows the check control and hides the arrow. SINGLE, or any other value including
        // null, does the reverse.
        if (visible==ChoiceType.MULTI){
            ivChoice.setVisibility(View.VISIBLE);
           ivArrow.setVisibility(View.GONE);
        }else {
            ivChoice.setVisibility(View.GONE);
            ivArrow.setVisibility(View.VISIBLE);
        }
    }


    @Deprecated
    public void setIvChoiceListener(final ShareDeviceAdapter.OnItemChoiceClickListener listener, int adapterPosition) {
        // The position is captured when the listener is set and is reported unchanged on every
        // click.
        final int position = adapterPosition;
        ivChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                // A null tag means unchecked, so a click flips the state: a null tag gives isCheck
                // true, and the tag then becomes "tag".
                boolean isCheck = tag == null;
                ILog.i("Holder", "tag: ="+tag+"   selected "+isCheck);
                ivChoice.setImageResource(isCheck ? R.drawable.ilop_share_device_item_choice : R.drawable.ilop_share_device_item_unchoice);
                listener.onItemChoiceClick(position, isCheck); //更新Adapter数据列表和Fragment的列表

                if (isCheck) { //存储 isCheck的键值对，用于ivchoice刷新状态
                    v.setTag("tag");
                }else{
                    v.setTag(null);
                }
            }
        });
    }

    public void update(ShareDevice deviceInfo,boolean isSelected) {

        // A selected row hides its divider line.
        if(isSelected){
            cutline.setVisibility(View.GONE);
        }else{
            cutline.setVisibility(View.VISIBLE);
        }
        // The default device icon shows while the image loads and when loading fails.
        ImageOptions options =  new ImageOptions()
                .placeholder(R.drawable.component_device_icon_default)
                .error(R.drawable.component_device_icon_default);
        // 没有产品图片时使用品类图片
        String deviceIcon = deviceInfo.getProductImage();
        deviceIcon = TextUtils.isEmpty(deviceIcon)?deviceInfo.getCategoryImage():deviceIcon;
        ImageRequest<Drawable> requestBuilder = ImageLoader.with(itemView.getContext()).load(deviceIcon);
        requestBuilder.apply(options);
        requestBuilder.into(this.ivIcon);

        // The nickname is used when it is set; otherwise the product name is the title.
        if(!TextUtils.isEmpty(deviceInfo.getNickName())){
            this.title.setText(deviceInfo.getNickName());
        }else{
            this.title.setText(deviceInfo.getProductName());
        }

    }

    /**
     * SINGLE shows the arrow and MULTI shows the check control, as applied in setChoiceState.
     */
    public enum ChoiceType{
        SINGLE,MULTI
    }

}

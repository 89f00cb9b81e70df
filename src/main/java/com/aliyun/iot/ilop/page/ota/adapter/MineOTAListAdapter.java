/*
 * Builds a two-section RecyclerView list of upgradable devices, with an offline section (its label
 * row plus its devices) ahead of a normal section (its label row plus its devices). setData stores
 * both lists and refreshes. getItemCount and getItemViewType then map each adapter position to one
 * of four row types using the current list sizes, and onBindViewHolder turns a position back into
 * an index into the matching list. Label rows use OtaLabelViewHolder, offline rows
 * OtaOffViewHolder and normal rows DeviceViewHolder, and taps go to the two optional listener
 * interfaces.
 */
package com.aliyun.iot.ilop.page.ota.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.bean.OTADeviceSimpleInfo;
import com.aliyun.iot.ilop.page.ota.R;
import com.aliyun.iot.ilop.page.ota.adapter.holder.DeviceViewHolder;
import com.aliyun.iot.ilop.page.ota.base.BaseAdapter;
import com.aliyun.iot.ilop.page.ota.base.BaseViewHolder;
import com.aliyun.iot.ilop.page.ota.view.MineOTAListItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class MineOTAListAdapter extends BaseAdapter<OTADeviceSimpleInfo> {

    /**
     * Row type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder, so they must stay distinct.
     */
    public final int TYPE_OTA_OFF_LABEL = 0;
    public final int TYPE_OTA_OFF = 1;
    public final int TYPE_OTA_NORMAL_LABEL = 2;
    public final int TYPE_OTA_NORMAL = 3;


    public Context mContext;


    /**
     * Devices shown in the normal section; setData puts an empty list here when given null.
     */
    public List<OTADeviceSimpleInfo> deviceList = new ArrayList<>();

    /**
     * Devices shown in the offline section, which comes first; an empty list drops that section
     * and its label.
     */
    public List<OTADeviceSimpleInfo> mOtaOffDeviceList = new ArrayList<>();

    public OnItemClickListener mOnItemClickListener;
    public OnitemOtaOffListener mOnItemOtaOffListener;

    public MineOTAListAdapter(Context context) {
        this.mContext = context;
    }


    @Override
    public int getItemCount() {
        // A section's label row is counted only when that section has devices. Example: 2 offline
        // and 3 normal devices give 2 labels + 5 devices = 7 rows, while 0 offline and 3 normal
        // give 4.
        if ((mOtaOffDeviceList == null || mOtaOffDeviceList.size() == 0) &&
                (deviceList == null || deviceList.size() == 0))
            return 0;
        else if (mOtaOffDeviceList != null && mOtaOffDeviceList.size() != 0) {
            //有离线的情况
            if (deviceList != null && deviceList.size() != 0) {
                return 2 + deviceList.size() + mOtaOffDeviceList.size();
            } else {
                return 1 + mOtaOffDeviceList.size();
            }
        } else {
            //在线的情况
            return 1 + deviceList.size();
        }

    }


    @Override
    public int getItemViewType(int position) {
        // With 2 offline and 3 normal devices, position 0 is the offline label, 1 to 2 are offline
        // devices, 3 is the normal label and 4 to 6 are normal devices. Without offline devices
        // the normal label moves to position 0.
        if (mOtaOffDeviceList != null && mOtaOffDeviceList.size() != 0) {
            //有不在线的情况
            if (deviceList != null && deviceList.size() != 0) {
                //有无异常设备
                if (position == 0) {
                    //有异常设备   标签 1
                    return TYPE_OTA_OFF_LABEL;
                } else if (position <= mOtaOffDeviceList.size()) {
                    //position<=离线个数且有离线设备   设备1
                    return TYPE_OTA_OFF;
                } else if (position == mOtaOffDeviceList.size() + 1) {
                    //有离线设备    标签2
                    return TYPE_OTA_NORMAL_LABEL;
                } else {
                    return TYPE_OTA_NORMAL;
                }
            } else {
                //没有无异常设备
                if (position == 0) {
                    //标签 1
                    return TYPE_OTA_OFF_LABEL;
                } else {
                    //设备 2
                    return TYPE_OTA_OFF;
                }
            }
        } else {
            //全为在线设备
            if (position == 0) {
                //标签
                return TYPE_OTA_NORMAL_LABEL;
            } else {
                //设备
                return TYPE_OTA_NORMAL;
            }
        }
    }

    /**
     * Replaces both lists and redraws every row through notifyDataSetChanged.
     */
    public void setData(List<OTADeviceSimpleInfo> normalDeviceList, List<OTADeviceSimpleInfo> otaOffDeviceList) {
        deviceList = normalDeviceList == null ?
                new ArrayList<OTADeviceSimpleInfo>() : normalDeviceList;
        mOtaOffDeviceList = otaOffDeviceList == normalDeviceList ?
                new ArrayList<OTADeviceSimpleInfo>() : otaOffDeviceList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setmOnItemOtaOffListener(OnitemOtaOffListener onItemOtaOffListener) {
        mOnItemOtaOffListener = onItemOtaOffListener;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<OTADeviceSimpleInfo> holder, int position) {

        // Normal rows subtract the rows before the normal section to get a deviceList index. With
        // 2 offline devices, position 4 minus 2 offline rows and 2 labels gives index 0.
        if (getItemViewType(position) == TYPE_OTA_NORMAL) {
            int currentPosition;
            if (null == mOtaOffDeviceList || mOtaOffDeviceList.size() == 0) {
                currentPosition = position - 1;
            } else {
                currentPosition = position - mOtaOffDeviceList.size() - 2;
            }
            // Clearing the click listener when none is registered removes a handler left on a
            // recycled view.
            if (mOnItemClickListener != null) {
                int finalCurrentPosition = currentPosition;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(deviceList.get(finalCurrentPosition), finalCurrentPosition);
                        }
                    }
                });
            } else {
                holder.itemView.setOnClickListener(null);
            }

            // Only the last normal device gets true, which hides its underline.
            holder.bindData(deviceList.get(currentPosition),
                    currentPosition == deviceList.size() - 1 ? true : false);

        } else if (getItemViewType(position) == TYPE_OTA_NORMAL_LABEL || getItemViewType(position) == TYPE_OTA_OFF_LABEL) {
            // Label holders pick their text from the position, so the position overload is used
            // here.
            holder.bindData(null, position);
        } else {
            // Offline rows start at position 1, right after their label, so position - 1 indexes
            // mOtaOffDeviceList, and the row whose position equals the offline count is that
            // section's last.
            if (position - 1 < 0)
                return;
            holder.bindData(mOtaOffDeviceList.get(position - 1),
                    position == mOtaOffDeviceList.size() ? true : false);
            if (mOnItemOtaOffListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemOtaOffListener != null) {
                            mOnItemOtaOffListener.onItemOffLineClick(mOtaOffDeviceList.get(position - 1), (position - 1));
                        }
                    }
                });
            }
        }
    }

    @Override
    public BaseViewHolder<OTADeviceSimpleInfo> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both label types share one inflated layout; offline devices use another inflated layout,
        // and normal devices use a MineOTAListItem built in code.
        if (viewType == TYPE_OTA_OFF_LABEL || viewType == TYPE_OTA_NORMAL_LABEL) {
            View view = inflater.inflate(R.layout.ilop_ota_list_type_item, parent, false);
            return new OtaLabelViewHolder(view);
        } else if (viewType == TYPE_OTA_NORMAL) {
            return new DeviceViewHolder(new MineOTAListItem(mContext));
        } else {
            View view = inflater.inflate(R.layout.ilop_ota_list_error_item, parent, false);
            return new OtaOffViewHolder(view);
        }

    }

    /**
     * Receives taps on normal-section rows, with the device and its index in the normal list.
     */
    public interface OnItemClickListener {
        void onItemClick(OTADeviceSimpleInfo info, int position);
    }

    /**
     * Receives taps on offline-section rows, with the device and its index in the offline list.
     */
    public interface OnitemOtaOffListener {
        void onItemOffLineClick(OTADeviceSimpleInfo info, int position);
    }

    /**
     * Section header row whose text depends on the outer adapter's current offline list.
     */
    public class OtaLabelViewHolder extends BaseViewHolder {

        public TextView mOtaLabelName;

        public OtaLabelViewHolder(View itemView) {
            super(itemView);
            mOtaLabelName = itemView.findViewById(R.id.tv_label_name);
        }

        @Override
        public void bindData(Object data, int position) {

            // Without offline devices the only label is the normal one at position 0. Otherwise
            // position 0 gets the abnormal-device text and any other label position gets the
            // normal text.
            if (mOtaOffDeviceList == null || mOtaOffDeviceList.size() == 0) {
                mOtaLabelName.setText(R.string.ota_other_equipment_upgrade);
            } else {
                if (position == 0) {
                    mOtaLabelName.setText(R.string.ota_abnormal_device_upgrade);
                } else {
                    mOtaLabelName.setText(R.string.ota_other_equipment_upgrade);
                }
            }
        }

        @Override
        public void bindData(Object data, boolean isLast) {

        }
    }

    /**
     * Row for an offline device, showing an icon, the name with its version, the DN and a divider
     * line.
     */
    public class OtaOffViewHolder extends BaseViewHolder {
        public ImageView mOtaImage;
        public TextView mOtaName;
        public TextView mOtaDn;
        public View mOtaLine;


        public OtaOffViewHolder(View itemView) {
            super(itemView);
            mOtaImage = itemView.findViewById(R.id.iv_ota_img);
            mOtaName = itemView.findViewById(R.id.tv_ota_name);
            mOtaDn = itemView.findViewById(R.id.tv_ota_dn);
            mOtaLine = itemView.findViewById(R.id.v_ota_line);
        }

        @Override
        public void bindData(Object data, boolean isLast) {
            // Data that is not an OTADeviceSimpleInfo leaves the row unchanged.
            if (data instanceof OTADeviceSimpleInfo) {
                OTADeviceSimpleInfo info = (OTADeviceSimpleInfo) data;
                // Glide shows the default device icon until the image from info.image loads.
                RequestOptions options = new RequestOptions().placeholder(R.drawable.component_device_icon_default);
                Glide.with(mContext)
                        .load(info.image)
                        .apply(options)
                        .into(mOtaImage);
                mOtaName.setText(info.deviceName + " " + info.getVersion());
                mOtaDn.setText("DN:" + info.dn);
                // The divider is made INVISIBLE rather than GONE, so the last row keeps the same
                // height.
                if (isLast) {
                    mOtaLine.setVisibility(View.INVISIBLE);
                } else {
                    mOtaLine.setVisibility(View.VISIBLE);
                }
            }

        }

        @Override
        public void bindData(Object data, int position) {

        }
    }

}

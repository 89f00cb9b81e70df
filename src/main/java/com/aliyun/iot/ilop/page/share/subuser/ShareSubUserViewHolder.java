/*
 * Holds the views of one shared-user row and fills them from a SubUser. An empty alias blanks the
 * name, and the top row hides its cutline so no line sits above the first entry.
 */
package com.aliyun.iot.ilop.page.share.subuser;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.page.share.pojo.SubUser;
import com.aliyun.iot.ilop.share.R;

public class ShareSubUserViewHolder extends RecyclerView.ViewHolder {
    public TextView username;
    public TextView desc;
    public View cutline;

    public ShareSubUserViewHolder(final View itemView) {
        super(itemView);

        cutline = itemView.findViewById(R.id.share_sub_user_list_recycle_item_cutline);
        username = (TextView)itemView.findViewById(R.id.share_sub_user_list_recycle_item_name);
        desc = (TextView)itemView.findViewById(R.id.share_sub_user_list_recycle_item_desc);
    }

    public void update(SubUser subUser, boolean isFirst) {
        // Text is set on both branches because a recycled holder would otherwise keep the previous
        // user's text.
        if (!TextUtils.isEmpty(subUser.getIdentityAlias())) {
            username.setText(subUser.getIdentityAlias());
        } else {
            username.setText("");
        }

        if (!TextUtils.isEmpty(subUser.getGmtModified())) {
            desc.setText(subUser.getDescription());
        } else {
            desc.setText("");
        }

        // isFirst is true only for adapter position 0.
        if (isFirst) {
            cutline.setVisibility(View.GONE);
        } else {
            cutline.setVisibility(View.VISIBLE);
        }
    }
}

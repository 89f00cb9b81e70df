/*
 * Row holder for the trailing add-user entry in the shared-user list. Binding attaches a click
 * handler that opens ShareAddUserActivity for the row's iotId and waits for its result in the
 * hosting activity. The adapter sets the divider's visibility.
 */
package com.aliyun.iot.ilop.page.share.subuser;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.page.share.pojo.AddShareUser;
import com.aliyun.iot.ilop.page.share.subuser.adduser.ShareAddUserActivity;
import com.aliyun.iot.ilop.share.R;

public class ShareAddShareUserViewHolder extends RecyclerView.ViewHolder {
    public View button;
    public View division;

    public ShareAddShareUserViewHolder(final View itemView) {
        super(itemView);

        button = itemView.findViewById(R.id.share_add_share_user_list_recycler_item_button);
        division = itemView.findViewById(R.id.share_add_share_user_list_recycler_item_division);
    }

    public void setDivisionVisible(int visible) {
        division.setVisibility(visible);
    }

    public void update(final AddShareUser addShareUser) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast needs the row to be inflated from an Activity context; the adapter
                // inflates with the context it was built with.
                Activity activity = (Activity) itemView.getContext();
                Intent i = new Intent(activity, ShareAddUserActivity.class);
                i.putExtra("iotId", addShareUser.getIotId());
                // Request code 101 routes the result to ShareSubUserActivity.onActivityResult,
                // which closes that screen on RESULT_OK.
                activity.startActivityForResult(i, ShareSubUserActivity.INTENT_ADD_SHARE_USER_REQUEST_CODE);
            }
        });
    }
}

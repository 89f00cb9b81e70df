/*
 * Holds one permission request result and, when run, hands it to the activity's current permission
 * listener, clearing that listener only once it reports the result as handled.
 */
package com.aliyun.alink.page.rn;

public class PermissionResultAction extends RNActivity.PendingAction {
    public final String[] permissions;
    public final int requestCode;
    public final int[] grantResults;
    public final RNActivity activity;

    public PermissionResultAction(RNActivity activity, int requestCode, String[] permissions, int[] grantResults) {
        // PendingAction is a non-static inner class, so this qualified call supplies the activity
        // as its enclosing instance.
        activity.super();
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.grantResults = grantResults;
    }

    @Override
    public void run(Object... params) {
        if (activity.permissionListener != null) {
            if (activity.permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                activity.permissionListener = null;
            }
        }
    }

}

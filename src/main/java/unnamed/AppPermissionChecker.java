package unnamed;

import android.content.Context;

import androidx.core.content.PermissionChecker;

/**
 * Whether the app may use a permission now, app-ops included: 0 when granted.
 */
public class AppPermissionChecker {

    public static int checkPermission(Context context, String permission) {
        return PermissionChecker.checkSelfPermission(context, permission);
    }
}

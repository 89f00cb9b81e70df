package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Whether the app holds a permission: 0 (granted) or -1 (denied).
 */
public class SelfPermissionChecker {

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}

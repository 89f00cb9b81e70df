// Stand-in for the network library's process helpers: the main process is named after the package; a process's
// name comes from the running processes the system lists.
package anet.channel.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class Utils {

    private Utils() {
    }

    public static String getMainProcessName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    public static String getProcessName(Context context, int pid) {
        if (context == null) {
            return "";
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return "";
    }
}

/*
 * Static helpers for the scene pages that turn stored values into display text and back:
 * temperature units, comparison symbols, dates and weekdays, and five- or seven-field cron strings
 * for time ranges and schedules. cronToConditionTimeRange and timeRangeToCron convert between a
 * ConditionTimeRange and the "m-m h-h * * days" form, and timeCronToString renders either cron
 * form as a readable label. Localized text comes from the Application held by BaseModelAppHolder,
 * which must be set before any method that reads resources or system services is called. The
 * remaining helpers cover soft keyboard control, name fallback and checking whether a device
 * supports Bluetooth only.
 */
package com.aliyun.iot.ilop.page.scene.utils;

import android.app.Application;
import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DeviceShadowMgr;
import com.aliyun.alink.linksdk.tmp.device.request.other.GetDeviceNetTypesSupportedRequest;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.iot.base.BaseModelAppHolder;
import com.aliyun.iot.ilop.page.scene.data.ConditionTimeRange;
import com.aliyun.iot.ilop.scene.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class Util {
    public static Application mApplication;

    /**
     * Maps the unit code "C" or "F" to its degree sign; null, empty or any other code yields "".
     */
    public static String TempUnitTypeToString(String type) {
        if (TextUtils.isEmpty(type)) {
            return "";
        }

        switch (type) {
            case "C":
                return "℃";
            case "F":
                return "℉";
        }

        return "";
    }

    /**
     * Only ">", "<" and "==" are replaced by localized text; ">=", "<=" and "!=" come back
     * unchanged, and unknown or empty symbols give "".
     */
    public static String compareSymbolToString(String symbol) {
        if (TextUtils.isEmpty(symbol)) {
            return "";
        }
        String symbolStr = "";
        switch (symbol) {
            case ">":
                symbolStr = getApplication().getResources().getString(R.string.scene_create_scene_compare_greater_than);
                break;
            case ">=":
                symbolStr = symbol;
                break;
            case "<":
                symbolStr = getApplication().getResources().getString(R.string.scene_create_scene_compare_less_than);
                break;
            case "<=":
                symbolStr = symbol;
                break;
            case "==":
                symbolStr = getApplication().getResources().getString(R.string.scene_create_scene_compare_equal);
                break;
            case "!=":
                symbolStr = symbol;
                break;
        }
        return symbolStr;
    }


    /**
     *
     * @param cron [0-9]*[-][0-9]* [0-9]*[-][0-9]* * * [] === m-m h-h * * [1-7];
     *             [] === 注意这是单次cron
     * @return
     *              HH:mm format
     */

    public static ConditionTimeRange cronToConditionTimeRange(String cron) {
        // Null or empty input, or a string that does not split on single spaces into exactly five
        // fields, returns null.
        if (TextUtils.isEmpty(cron)) {
            return null;
        }
        String[] data = cron.split(" ");
        if (data.length != 5) {
            return null;
        }
        ConditionTimeRange timeRangeData = new ConditionTimeRange();
        String minutes[] = null;
        String hours[] = null;
        // Only a dashed minute field fills the begin and end times. For example, "0-30 8-18 * *
        // 1,2,3" gives begin "08:00", end "18:30" and repeat "1,2,3". Without a dash the result
        // keeps only the repeat, if any. Non-numeric parts throw NumberFormatException.
        if (data[0].contains("-")) {
            minutes = data[0].split("-");
            hours = data[1].split("-");
            timeRangeData.setFormat("HH:mm");
            timeRangeData.setBeginDate(String.format("%02d:%02d", Integer.parseInt(hours[0]), Integer.parseInt(minutes[0])));
            timeRangeData.setEndDate(String.format("%02d:%02d", Integer.parseInt(hours[1]), Integer.parseInt(minutes[1])));
        }
        // A "*" weekday field leaves repeat unset, which timeRangeToCron turns back into "*".
        if (!data[4].equals("*")) {
            timeRangeData.setRepeat(data[4]);
        }
        return timeRangeData;
    }


    public static Application getApplication() {
        return BaseModelAppHolder.getInstance().getApplication();
    }


    /**
     * A null or empty name falls back to productName, which may itself be null.
     */
    public static String getDisplayName(String name, String productName) {
        String displayName = "";
        if (TextUtils.isEmpty(name)) {
            displayName = productName;
        } else {
            displayName = name;
        }
        return displayName;
    }

    public static void hideKeyBoard(View view) {
        // A view that is not attached to a window gives a null token, which is still passed to the
        // manager.
        IBinder binder = view.getWindowToken();
        hideKeyBoard(binder);
    }

    public static void hideKeyBoard(IBinder binder) {
        InputMethodManager imm = (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding is attempted only while the input method manager reports it is active.
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(binder, 0);
        }
    }

    public static void showKeyBoard(View view) {
        try {
            // Focus is requested first so that the keyboard can attach to this view. Any exception
            // from focus or the manager is swallowed, so the call never throws.
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, 0);
            }
        } catch (Exception e) {
            // ignore.
        }
    }

    /**
     * Formats the instant as "MM/dd" with the default locale and time zone, then appends the
     * weekday name, for example "03/07 Friday". A null time fails when it is unboxed.
     */
    public static String getTitleDateText(Context context, Long time) {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(time);
        calendar.setTime(date);
        String datesStr = new SimpleDateFormat("MM/dd").format(calendar.getTime());
        datesStr = datesStr + " " + context.getString(getWeekStr(calendar.get(Calendar.DAY_OF_WEEK)));
        return datesStr;
    }

    /**
     * Takes Calendar.DAY_OF_WEEK numbering, where 1 is Sunday and 7 is Saturday; any other value
     * falls back to Sunday. The cron weekday field in timeCronToString counts differently, with 1
     * as Monday.
     */
    public static int getWeekStr(int i) {
        switch (i) {
            case 1:
                return R.string.scene_week_sunday;
            case 2:
                return R.string.scene_week_monday;
            case 3:
                return R.string.scene_week_tuesday;
            case 4:
                return R.string.scene_week_wednesday;
            case 5:
                return R.string.scene_week_thursday;
            case 6:
                return R.string.scene_week_friday;
            case 7:
                return R.string.scene_week_saturday;
        }
        return R.string.scene_week_sunday;
    }

    /**
     * Accepts an optional sign followed by any run of digits and dots, so "-12.5" and ".5" match.
     * A null string throws.
     */
    public static boolean isDoubleOrFloat(String str) {
        Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     *  timeRange --> cron   ---> "m-m h-h * * []"
     */
    public static String timeRangeToCron(ConditionTimeRange data) {
        // Both dates must be non-null "HH:mm" strings, otherwise split or indexing throws. Parts
        // are copied as text, so "08:05" to "18:30" with no repeat gives "05-30 08-18 * * *".
        if (data == null) {
            return null;
        }
        String[] hours = new String[2];
        String[] minutes = new String[2];

        String beginDate = data.getBeginDate();
        String endDate = data.getEndDate();
        String repeat = data.getRepeat();
        StringBuilder builder = new StringBuilder();
        String array[] = null;
        array = beginDate.split(":");
        minutes[0] = array[1];
        hours[0] = array[0];
        array = endDate.split(":");
        minutes[1] = array[1];
        hours[1] = array[0];
        builder.append(minutes[0]).append("-").append(minutes[1]).append(" ");
        builder.append(hours[0]).append("-").append(hours[1]).append(" ").append("* *");

        // An empty repeat becomes "*", the value that cronToConditionTimeRange reads as no repeat.
        if (TextUtils.isEmpty(repeat)) {
            builder.append(" *");
        } else {
            builder.append(" ").append(repeat);
        }
        return builder.toString();
    }


    public static String timeCronToString(String cron) {
        StringBuilder makeDeviceInfoString = new StringBuilder();
        // Null or empty cron returns null, while a cron with any field count other than five or
        // seven returns "".
        if (TextUtils.isEmpty(cron)) {
            return null;
        }

        String[] cronSplit = cron.split(" ");
        // In the seven-field form, field 2 is the hour and field 1 the minute, so "0 30 9 ..."
        // shows "09:30" followed by the run-once label.
        if (cronSplit.length == 7) {
            /**每年的某天执行的数据格式转换 只是显示*/
            makeDeviceInfoString.append(String.format("%02d:%02d", Integer.parseInt(cronSplit[2]), Integer.parseInt(cronSplit[1]))).append(" ");
            makeDeviceInfoString.append(getApplication().getResources().getString(R.string.scene_execute_once));
            return makeDeviceInfoString.toString();
        }
        if (cronSplit.length == 5) {
            /**时间区间转换 */
            boolean singleType = true;
            // A dashed minute field means a range, shown as "08:00 - 18:30". Otherwise fields 1
            // and 0 give a single "HH:mm". singleType records which case applied for the "*"
            // branch below.
            if (cronSplit[0].contains("-")) {
                String[] minutes = cronSplit[0].split("-");
                String[] hours = cronSplit[1].split("-");
                makeDeviceInfoString.append(String.format("%02d:%02d - %02d:%02d", Integer.parseInt(hours[0]), Integer.parseInt(minutes[0]), Integer.parseInt(hours[1]), Integer.parseInt(minutes[1])));
                singleType = false;
            } else {
                makeDeviceInfoString.append(String.format("%02d:%02d", Integer.parseInt(cronSplit[1]), Integer.parseInt(cronSplit[0])));
                singleType = true;
            }

            if (!cronSplit[4].equals("*")) {
                String[] weeks = cronSplit[4].split(",");
                // Checks run in order: seven entries means every day, then an exact "1,2,3,4,5"
                // means workdays and an exact "6,7" means weekend. Anything else lists each day by
                // name, with 1 as Monday through 7 as Sunday. Unknown entries are skipped, and
                // each name keeps a trailing space.
                if (weeks.length == 7) {
                    makeDeviceInfoString.append(" ").append(getApplication().getResources().getString(R.string.scene_everyday));
                } else if (cronSplit[4].equals("1,2,3,4,5")) {
                    makeDeviceInfoString.append(" ").append(getApplication().getResources().getString(R.string.scene_workday));
                } else if (cronSplit[4].equals("6,7")) {
                    makeDeviceInfoString.append(" ").append(getApplication().getResources().getString(R.string.scene_weekend));
                } else {
                    makeDeviceInfoString.append(" ");
                    for (String s : weeks) {
                        if (s.equals("1")) {
                            makeDeviceInfoString.append(getApplication().getResources().getString(R.string.scene_week_monday)).append(" ");
                        } else if (s.equals("2")) {
                            makeDeviceInfoString.append(getApplication().getResources().getString(R.string.scene_week_tuesday)).append(" ");
                        } else if (s.equals("3")) {
                            makeDeviceInfoString.append(getApplication().getResources().getString(R.string.scene_week_wednesday)).append(" ");
                        } else if (s.equals("4")) {
                            makeDeviceInfoString.append(getApplication().getResources().getString(R.string.scene_week_thursday)).append(" ");
                        } else if (s.equals("5")) {
                            makeDeviceInfoString.append(getApplication().getResources().getString(R.string.scene_week_friday)).append(" ");
                        } else if (s.equals("6")) {
                            makeDeviceInfoString.append(getApplication().getResources().getString(R.string.scene_week_saturday)).append(" ");
                        } else if (s.equals("7")) {
                            makeDeviceInfoString.append(getApplication().getResources().getString(R.string.scene_week_sunday)).append(" ");
                        }
                    }
                }
            } else {
                // With no weekday list, a single time is shown as every day and a range as run
                // once.
                if (singleType) {
                    makeDeviceInfoString.append(" ").append(getApplication().getResources().getString(R.string.scene_everyday));
                } else {
                    makeDeviceInfoString.append(" ").append(getApplication().getResources().getString(R.string.scene_execute_once));
                }
            }
            return makeDeviceInfoString.toString();
        }
        return "";
    }


    /**
     * Treats null as an empty string so the result can be concatenated without a null check.
     */
    public static String stringValueOf(Object object) {
        return object == null ? "" : object.toString();
    }


    /**
     * Returns true when the device's only supported net type is Bluetooth.
     */
    public static boolean querIsBleDevice(String iotId){
        boolean isBleDevice = false;
        // Reads the net types that the device shadow has cached for this iotId. An empty result
        // leaves the answer false.
        String info = DeviceShadowMgr.getInstance().getDeviceSupportedNetTypesByIotId(iotId);

        if(!TextUtils.isEmpty(info)){
            try {
                GetDeviceNetTypesSupportedRequest.GetDeviceNetTypesSupportedResponse deviceNetTypesInfo = JSON.parseObject(info, GetDeviceNetTypesSupportedRequest.GetDeviceNetTypesSupportedResponse.class);
                if(deviceNetTypesInfo!=null && deviceNetTypesInfo.data != null){
                    // Combines the listed net types into one bitmask and keeps only the Bluetooth
                    // bit. The device counts as Bluetooth only when that bit is set and the list
                    // has exactly one entry, so a device that also lists Wi-Fi is false.
                    long net_bt =  TmpEnum.DeviceNetType.formatDeviceNetType(deviceNetTypesInfo.data) & TmpEnum.DeviceNetType.NET_BT.getValue();
                    if(net_bt>0 && deviceNetTypesInfo.data.size()==1){
                        isBleDevice = true;
                    }
                }
            }catch (Exception e){
                // Bad JSON or a failed conversion is logged, and the method still returns false.
                e.printStackTrace();
            }
        }
        return isBleDevice;
    }
}

/*
 * Links the batch-add screen to its presenter. The view starts the timer and passes on back
 * presses and teardown. The presenter reports elapsed time, label text and the final result.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode.batch.add;

import java.util.ArrayList;
import java.util.List;

public interface BatchNewWorkAddDeviceContract {
    interface Presenter {
        void starTime();
        void back();
        void detachView();
    }
    interface View {
        void updataProgressTime(int time);
        void updataLableTv(String value);
        void goToBatchDeviceSuccess(int totalNumber,ArrayList<String> bindSuccessIds);
        void goToBatchDeviceFail(int totalNumber, List<BatchDeviceInfo> list,ArrayList<String>  bindSuccessIds);
    }
}

// Stand-in for the device-data SDK's firmware version answer; DeviceInfoModel is one device's firmware: whether it
// can be upgraded, the file's URL, MD5, size and version.
package datasource.implemention.data;

import java.io.Serializable;
import java.util.List;

public class DeviceVersionInfo implements Serializable {

    private List<DeviceInfoModel> model;

    public List<DeviceInfoModel> getModel() {
        return model;
    }

    public void setModel(List<DeviceInfoModel> model) {
        this.model = model;
    }

    public static class DeviceInfoModel implements Serializable {
        private String canOta;
        private String otaUrl;
        private String md5;
        private String size;
        private String version;

        public String getCanOta() {
            return canOta;
        }

        public void setCanOta(String canOta) {
            this.canOta = canOta;
        }

        public String getOtaUrl() {
            return otaUrl;
        }

        public void setOtaUrl(String otaUrl) {
            this.otaUrl = otaUrl;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setSize(long size) {
            this.size = String.valueOf(size);
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        @Override
        public String toString() {
            return "DeviceInfoModel{canOta='" + canOta + "', otaUrl='" + otaUrl + "', md5='" + md5 + "', size='" + size
                    + "', version='" + version + "'}";
        }
    }
}

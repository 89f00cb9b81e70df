// Stand-in for the mtop gateway SDK's MtopSetting: keeps the app-key index and app version that the app sets.
// No key is made or sent.
package mtopsdk.mtop.intf;

public final class MtopSetting {

    static volatile int onlineAppKeyIndex;
    static volatile int dailyAppKeyIndex;
    static volatile String appVersion;

    private MtopSetting() {
    }

    public static void setAppKeyIndex(int onlineIndex, int dailyIndex) {
        onlineAppKeyIndex = onlineIndex;
        dailyAppKeyIndex = dailyIndex;
    }

    public static void setAppVersion(String version) {
        appVersion = version;
    }

    public static String getAppVersion() {
        return appVersion;
    }
}

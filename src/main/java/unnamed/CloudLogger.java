package unnamed;

/**
 * A log that can also send its lines to the cloud log service (sendRemote): the service's
 * addresses per environment, the lowest level sent, and the lines by level.
 */
public interface CloudLogger {

    void configCloudLog(String cloudLogSubClueId, String cloudLogUrlForProduct, String cloudLogUrlForDaily, String cloudLogUrlForPre);

    void setLevel(byte level);

    void d(String tag, String msg);

    void d(String tag, String msg, boolean sendRemote);

    void i(String tag, String msg);

    void i(String tag, String msg, boolean sendRemote);

    void w(String tag, String msg);

    void w(String tag, String msg, boolean sendRemote);

    void e(String tag, String msg);

    void e(String tag, String msg, boolean sendRemote);

    void e(String tag, String msg, String hex);

    void e(String tag, String msg, String hex, boolean sendRemote);

    void e(String tag, String msg, Exception e);

    void e(String tag, String msg, Exception e, boolean sendRemote);
}

/*
 * Runs an embedded NanoHTTPD server that takes a device log upload as numbered fragments and
 * checks each one against the LogBean shared through DeviceOffLogHelper. Each request goes through
 * the synchronized response method. That method needs a bean, a POST to the upload path and a JSON
 * body. It keeps logName inside the log directory, applies the size limits, checks an HMAC-SHA1
 * signature keyed by the bean's token, and accepts a fragment only when its index equals
 * currentCount. Accepted fragments are decrypted and appended through LogFileUtil, and every reply
 * carries its code and message in a JSON body. In flash mode, the success that brings currentCount
 * up to the bean's fragment count builds the final file and notifies the finish listener.
 */
package com.aliyun.iot.ilop.page.deviceadd.offlinelog;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.deviceadd.offlinelog.Util.DynamicEncryptionUtil;
import com.aliyun.iot.ilop.page.deviceadd.offlinelog.Util.HmacSHA1Util;
import com.aliyun.iot.ilop.page.deviceadd.offlinelog.bean.LogBean;
import com.aliyun.iot.ilop.page.deviceadd.offlinelog.bean.ReponseMessage;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DeviceLogServer extends NanoHTTPD {
    public final String TAG = "DeviceDiagnose";
    //接收post参数
    public final String LOGNAME  = "logName";
    /**
     * Key under which NanoHTTPD's parseBody puts a raw, non-form POST body in the files map.
     * LOGNAME, DATA, SIGN, INDEX and RAWSIZE name fields inside that JSON body.
     */
    public final String POSTDATA = "postData";
    public final String DATA     = "data";
    public final String SIGN     = "sign";
    public final String INDEX    = "index";
    public final String RAWSIZE  = "rawSize";

    //异常码
    public final int    ERROR_403         = 403;
    /**
     * Each error message is a prefix, and the failing field or rule is appended to it when the
     * reply is built.
     */
    public final String ERROR_403_MESSAGE = "Incorrect data parameters:";
    //成功码
    public final int    SUCCESS_CODE         = 200;
    public final String SUCCESS_CODE_MESSAGE = "success";
    //接口不存在异常码
    public final int    ERROR_404         = 404;
    public final String ERROR_404_MESSAGE = "Method does not exist:";
    //接收返回数据不存在异常码
    public final int    ERROR_405         = 405;
    public final String ERROR_405_MESSAGE = "Log information acquisition is empty:";
    //服务器异常
    public final int    ERROR_500         = 500;
    public final String ERROR_500_MESSAGE = "Server internal error";

    /**
     * Index expected for the next fragment. It starts at 0 and rises by one only when a fragment
     * is saved. It lives in this instance, so the new server made by
     * DeviceOffLogHelper.startLogServer starts counting again from 0.
     */
    public int currentCount = 0;

    public DeviceLogServer() {
        super(LogConfig.LOG_UPDATE_PORT);
    }

    @Override
    public Response serve(IHTTPSession session) {
        return response(session);
    }

    /**
     * Synchronized so that requests served on different connection threads cannot interleave their
     * reads and increments of currentCount or their appends to the log file.
     */
    public synchronized Response response(IHTTPSession session) {
        ReponseMessage reponseMessage = new ReponseMessage();
        // The bean is read once per request. A null bean means no upload session is prepared, and
        // the request gets 405 whatever its path.
        LogBean logBean = DeviceOffLogHelper.getInstance().getLogBean();
        try {
            ILog.e(TAG, "DeviceLogServer logBean:" + logBean);
            if (logBean != null) {
                String uri = session.getUri();
                Method method = session.getMethod();
                // Only a POST to LogConfig.LOG_UPDATE is handled. Any other path or method gets
                // 404.
                if (LogConfig.LOG_UPDATE.equals(uri) && Method.POST.equals(method)) {
                    Map<String, String> files = new HashMap<>();
                    //获取|解析请求的post参数
                    session.parseBody(files);
                    //获取请求参数
                    String postData = files.get(POSTDATA);

                    // A missing or empty body gets 403 with no field name appended.
                    if (TextUtils.isEmpty(postData)) {
                        reponseMessage.setCode(ERROR_403);
                        reponseMessage.setMessage(ERROR_403_MESSAGE);
                        return new Response(reponseMessage.toJson());
                    }

                    //对请求参数数据进行解析
                    JSONObject jsonObject = JSON.parseObject(postData);
                    String logName = jsonObject.getString(LOGNAME);
                    String data = jsonObject.getString(DATA);
                    String sign = jsonObject.getString(SIGN);


                    ILog.e(TAG, "logName:" + logName);
                    ILog.e(TAG, "data:" + data);
                    ILog.e(TAG, "sign:" + sign);

                    // An empty logName counts as inside the directory, so it passes without
                    // replacing the bean's name. A name that resolves outside the directory is
                    // kept off the bean and rejected just below.
                    boolean logNameInLogDir = isInLogDir(logName);
                    if (logNameInLogDir) {
                        logBean.setLogName(logName);
                    }
                    // Data and sign are written to the bean before any check, so a rejected
                    // request still overwrites them.
                    logBean.setData(data);
                    logBean.setSign(sign);

                    if (!logNameInLogDir) {
                        reponseMessage.setCode(ERROR_403);
                        reponseMessage.setMessage(ERROR_403_MESSAGE + LOGNAME);
                    } else if (jsonObject.getInteger(INDEX) != null) {
                        int index = jsonObject.getInteger(INDEX);
                        if (jsonObject.getInteger(RAWSIZE) != null) {
                            int rawSize = jsonObject.getInteger(RAWSIZE);
                            //rawsize指解密前的大小
                            if (logBean.getLogMode() == LogConfig.LOGMODE_FLASH) {
                                if (logBean.getLogSize() > LogConfig.MAX_SIZE_MODE_0) {
                                    reponseMessage.setCode(ERROR_403);
                                    reponseMessage.setMessage(ERROR_403_MESSAGE + "all size Not greater than 2M");
                                } else if (rawSize > LogConfig.MAX_SIZE_MODE_1) {
                                    reponseMessage.setCode(ERROR_403);
                                    reponseMessage.setMessage(ERROR_403_MESSAGE + "sign size Not greater than 128K");
                                } else if (!TextUtils.isEmpty(data) && HmacSHA1Util.hmacSha1(logBean.getToken(), data).equalsIgnoreCase(sign)) {
                                    // Only the expected index is saved. For example, after
                                    // fragments 0 and 1 are accepted currentCount is 2. A resent
                                    // index 1, or an early index 5, gets code 200 with an "index
                                    // repeat" message and nothing is written.
                                    if (index == currentCount) {
                                        //解密保存文件
                                        LogFileUtil.getInstance().saveLogMessage(DynamicEncryptionUtil.setDecryptBytes(data), LogConfig.MAX_SIZE_MODE_0, LogConfig.MAX_SIZE_MODE_1);
                                        logBean.setSize(rawSize);
                                        logBean.setIndex(index);
                                        currentCount++;
                                        reponseMessage.setCode(SUCCESS_CODE);
                                        reponseMessage.setMessage(SUCCESS_CODE_MESSAGE);
                                        ILog.e(TAG, "save count：" + currentCount + ":all count:" + logBean.getFragmentCount());
                                    } else {
                                        reponseMessage.setCode(SUCCESS_CODE);
                                        reponseMessage.setMessage(SUCCESS_CODE_MESSAGE + ":index repeat:" + index);
                                    }
                                } else {
                                    reponseMessage.setCode(ERROR_403);
                                    if (data != null) {
                                        reponseMessage.setMessage(ERROR_403_MESSAGE + "sign data error:" + ":sign:" + sign);
                                    } else {
                                        reponseMessage.setMessage(ERROR_403_MESSAGE + "sign data error:");
                                    }
                                }
                            } else {
                                // Any logMode other than flash takes this branch. It has only the
                                // per-fragment 128 KiB limit and no total-size check, and it runs
                                // the same signature and index logic.
                                if (rawSize > LogConfig.MAX_SIZE_MODE_1) {
                                    reponseMessage.setCode(ERROR_403);
                                    reponseMessage.setMessage(ERROR_403_MESSAGE + "size Not greater than 128K");
                                } else if (!TextUtils.isEmpty(data) && HmacSHA1Util.hmacSha1(logBean.getToken(), data).equalsIgnoreCase(sign)) {
                                    if (index == currentCount) {
                                        //解密保存文件
                                        LogFileUtil.getInstance().saveLogMessage(DynamicEncryptionUtil.setDecryptBytes(data), LogConfig.MAX_SIZE_MODE_0, LogConfig.MAX_SIZE_MODE_1);
                                        logBean.setSize(rawSize);
                                        logBean.setIndex(index);
                                        currentCount++;
                                        reponseMessage.setCode(SUCCESS_CODE);
                                        reponseMessage.setMessage(SUCCESS_CODE_MESSAGE);
                                    } else {
                                        reponseMessage.setCode(SUCCESS_CODE);
                                        reponseMessage.setMessage(SUCCESS_CODE_MESSAGE + ":index repeat:" + index);
                                    }
                                } else {
                                    reponseMessage.setCode(ERROR_403);
                                    if (data != null) {
                                        reponseMessage.setMessage(ERROR_403_MESSAGE + "sign data error:" + ":sign:" + sign);
                                    } else {
                                        reponseMessage.setMessage(ERROR_403_MESSAGE + "sign data error:");
                                    }
                                }
                            }

                            // Logged only for requests that carried both index and rawSize,
                            // whatever their outcome.
                            ILog.i(TAG, logName + ":" + sign + ":" + index + ":" + rawSize + ":" + data);

                        } else {
                            reponseMessage.setCode(ERROR_403);
                            reponseMessage.setMessage(ERROR_403_MESSAGE + "size");
                        }
                    } else {
                        reponseMessage.setCode(ERROR_403);
                        reponseMessage.setMessage(ERROR_403_MESSAGE + INDEX);
                    }
                } else {
                    reponseMessage.setCode(ERROR_404);
                    reponseMessage.setMessage(ERROR_404_MESSAGE);
                }
            } else {
                reponseMessage.setCode(ERROR_405);
                reponseMessage.setMessage(ERROR_405_MESSAGE);
            }
        } catch (Exception e) {
            // Exceptions from parseBody, the canonical-path checks, decryption or saving all
            // become 500. A failure before the increment leaves currentCount unchanged, so the
            // same index can be sent again.
            e.printStackTrace();
            reponseMessage.setCode(ERROR_500);
            reponseMessage.setMessage(ERROR_500_MESSAGE);
        }

        // Finalizing needs the exact message "success", so an "index repeat" reply cannot trigger
        // it a second time. For example, with fragmentCount 3, accepting index 2 raises
        // currentCount to 3 and the file is built.
        if (logBean != null && logBean.getLogMode() == LogConfig.LOGMODE_FLASH && logBean.getFragmentCount() == currentCount && SUCCESS_CODE_MESSAGE.equals(reponseMessage.getMessage())) {
            ILog.e(TAG, "save file");
            // The built file's path is stored on the bean before the listener runs, so onFinish
            // can read it from there.
            logBean.setFilePath(LogFileUtil.getInstance().saveLogFile(logBean.getLogName(), logBean.getPk(), logBean.getDn(), logBean.getOtaVersion()));
            OnFinishLogListener mOnFinishLogListener = DeviceOffLogHelper.getInstance().getOnFinishLogListener();
            if (null != mOnFinishLogListener) {
                mOnFinishLogListener.onFinish();
            }
        }
        ILog.e(TAG, "code：" + reponseMessage.getCode() + ":message:" + reponseMessage.getMessage());

        // The outcome is carried by the code and message in the JSON body.
        return new Response(reponseMessage.toJson());
    }

    /**
     * Resolves both paths canonically so that ".." and links collapse, then requires the target to
     * sit strictly below the base. For example, "../x" resolves to the parent's x and fails. A
     * sibling such as "DeviceLog2/x" also fails, because the base must be followed by a separator.
     * getCanonicalFile can throw IOException, which the caller turns into 500.
     */
    private boolean isInLogDir(String name) throws IOException {
        if (TextUtils.isEmpty(name)) {
            return true;
        }
        File base = new File(LogConfig.DEVICE_LOG_FILEPath).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        return target.getPath().startsWith(base.getPath() + File.separator);
    }


}

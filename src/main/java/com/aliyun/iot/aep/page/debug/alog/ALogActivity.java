/*
 * Shows the device's logcat output in a scrolling text view, filtered by a chosen minimum level
 * and an optional keyword, and lets the user copy that text or save a log bundle to a file. A
 * level button calls UpdateLogMessage, which runs getCurLogcat on a pool thread to fill logList
 * with HTML lines. It then messages mH, which resets the view on the main thread and shows the
 * first page. Each scroll to the bottom shows the next page of up to 50 entries, taken from the
 * end of logList backwards. mLock is set when a load starts and cleared only after the first
 * page's scroll-to-top post, so new loads and bottom scrolls are ignored in between. Copy reruns
 * logcat for plain text, while save asks Log2Cloud for gzip bytes, inflates them and writes them
 * to a timestamped file.
 */
package com.aliyun.iot.aep.page.debug.alog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aliyun.alink.linksdk.logextra.upload.Log2Cloud;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.page.debug.R;
import com.aliyun.iot.aep.page.util.SmartScrollView;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.link.ui.component.LinkToast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/**
 * Registers itself as the SmartScrollView listener, and its bottom-scroll callback drives the
 * paging of logList.
 */
public class ALogActivity extends BaseActivity implements SmartScrollView.ISmartScrollChangeListener {
    public TextView aLogShowTv;

    public SmartScrollView mALogShowSv;

    /**
     * Re-read from the edit text at the start of every logcat read, so a keyword typed later only
     * applies on the next load or copy; the empty string means no filter.
     */
    public String mKeyWords = "";

    public EditText mALogKeyWordsET;

    /**
     * Passed to logcat as the -t count, so one load reads at most the 40000 most recent lines.
     */
    public final int allCount = 40000;//每次调用最大获取的日志条数
    /**
     * Page size used both for the first page after a load and for each bottom scroll.
     */
    public final int oneCount = 50;//每次展示的日志条数

    /**
     * Built during field initialisation, so it uses the looper of the thread that constructs the
     * activity, which for an Activity is the main thread. It ignores msg.what: it replaces the
     * text with a header, shows the first page, then posts the scroll that releases mLock.
     */
    public final Handler mH = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            StringBuilder sb = new StringBuilder();
            sb.append("log start").append("<br /><br />");
            aLogShowTv.setText(Html.fromHtml(sb.toString()));
            showLogMessage(logList);
            refreshShowLog();
        }
    };
    public Button alog_copy_btn;
    public Button alog_save_btn;
    /**
     * Level of the last load that was started; copy reuses it so the copied text follows the same
     * level filter as the view.
     */
    public String currentlevel;

    /**
     * True from the start of a load until refreshShowLog's posted runnable runs; it is only read
     * and written on the main thread.
     */
    public boolean mLock = false;

    /**
     * The level letter becomes the logcat filter "*:level", which keeps that priority and higher.
     * The view is cleared even when a load is already running and this request is dropped.
     */
    private void UpdateLogMessage(final String level) {

        aLogShowTv.setText("");

        // While a load is running, further presses are ignored instead of queued, so logList is
        // never filled by two workers at once.
        if(!mLock){
            mLock = true;
            currentlevel = level;
            ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    getCurLogcat(level);
                    // The message is sent only after getCurLogcat has finished filling logList,
                    // which is what makes reading logList on the main thread afterwards
                    // consistent.
                    mH.sendEmptyMessage(1);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setAppBarColorWhite();

        setContentView(R.layout.activity_alog_native);
        // Asks for storage permission up front; the save button checks it again before writing on
        // older releases.
        requestPower();
        aLogShowTv = (TextView) findViewById(R.id.alog_show_tv);
        aLogShowTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        mALogKeyWordsET = (EditText) findViewById(R.id.alog_keywords_et);
        mALogShowSv = (SmartScrollView) findViewById(R.id.alog_show_sv);
        // Without this registration onScrolledToBootom never fires and only the first page of 50
        // is ever shown.
        mALogShowSv.setOnSmartScrollChangeListener(this);

        TextView textView = (TextView)findViewById(R.id.topbar_title_textview);
        textView.setText(com.aliyun.iot.aep.page.debug.R.string.alog_title);
        ImageView imageView = (ImageView)findViewById(R.id.topbar_back_imageview);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /*****************清除******************/
        Button clearBtn = (Button) findViewById(R.id.alog_clear_btn);
        clearBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the view is emptied; logList keeps its remaining entries, so later bottom
                // scrolls continue from where paging stopped.
                aLogShowTv.setText("");
            }
        });

        /**********************verbose********************/
        Button verboseBtn = (Button) findViewById(R.id.alog_v_btn);
        verboseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UpdateLogMessage("V");
            }
        });
        /**********************debug********************/
        Button debugBtn = (Button) findViewById(R.id.alog_d_btn);
        debugBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UpdateLogMessage("D");
            }
        });/**********************info********************/
        Button infoBtn = (Button) findViewById(R.id.alog_i_btn);
        infoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UpdateLogMessage("I");
            }
        });
        /**********************error********************/
        Button errorBtn = (Button) findViewById(R.id.alog_e_btn);
        errorBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UpdateLogMessage("E");
            }
        });

        /**********************warn********************/
        Button warnBtn = (Button) findViewById(R.id.alog_w_btn);
        warnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UpdateLogMessage("W");
            }
        });

        /**********************RadioGroup********************/
        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.alog_rg);
        // Checking verbose and then simulating its click triggers the first load with level V;
        // callOnClick needs API 15, so older releases start with an empty view.
        radioGroup.check(R.id.alog_v_btn);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            verboseBtn.callOnClick();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            // On the search key the checked level button is clicked again, reloading with the new
            // keyword at the current level. Returning false leaves the default editor handling in
            // place.
            mALogKeyWordsET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        RadioButton checkedButton = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            checkedButton.callOnClick();
                        }
                    }
                    return false;
                }
            });
        }

        alog_copy_btn = (Button) findViewById(R.id.alog_copy_btn);
        alog_copy_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                copyLog(currentlevel);
            }
        });
        alog_save_btn = (Button) findViewById(R.id.alog_save_btn);
        alog_save_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // From API 33 the legacy write permission is not checked at all; below it a
                // missing grant stops the save with a toast.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(ALogActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(ALogActivity.this,"请先打开应用存储权限,否则无法保存日志", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // createLogFile posts its own toast through the main-thread handler, so it does
                // not depend on which thread runs this callback.
                Log2Cloud.getInstance().getLogData(new Log2Cloud.GetLogCallback() {
                    @Override
                    public void callback(byte[] bytes) {
                        createLogFile(bytes);
                    }
                });
            }
        });
    }

    /**
     * Posting to mH puts the scroll behind work already queued on the main thread, such as laying
     * out the appended text. The lock is released only here, after the first page is in place.
     */
    private void refreshShowLog() {
        mH.post(new Runnable() {
            @Override
            public void run() {
                mALogShowSv.fullScroll(ScrollView.FOCUS_UP);
                mLock = false;
            }
        });
    }

    /**
     * Pages backwards from the end of the list and then removes what it showed. Example: with 120
     * entries, showCount is 50, indices 119 down to 70 are appended, and positions 70 to 119 are
     * cleared, leaving 70. With 30 entries, all 30 are shown and the list ends empty. With 0
     * entries nothing is appended.
     */
    private void showLogMessage(List<String> splitLogList) {//显示日志信息
        int showCount = oneCount > splitLogList.size() ? splitLogList.size() : oneCount;
        List<String> tempLogs = new ArrayList<>();
        // The lower bound size minus showCount is never negative, because showCount is capped at
        // the list size.
        for (int i = splitLogList.size() - 1; i >= splitLogList.size() - showCount; i--) {
            String showLog = splitLogList.get(i);
            aLogShowTv.append(Html.fromHtml(showLog));
            tempLogs.add(showLog);
        }
        // Only the shown positions, the last showCount entries, are dropped, so repeated lines
        // elsewhere in the list stay.
        splitLogList.subList(splitLogList.size() - showCount, splitLogList.size()).clear();
    }
    /**
     * Filled by the pool thread in getCurLogcat and drained by showLogMessage on the main thread;
     * the mH message after filling is the handoff between them.
     */
    public List<String> logList = new ArrayList<String>();

    private void getCurLogcat(String level) {//添加日志
        ALog.d("JC","getCurLogcat   "+level);
        mKeyWords = mALogKeyWordsET.getText().toString();
        // Emptied first, so unshown pages from the previous load are dropped when a new load
        // begins.
        logList.clear();
        Process process = null;
        BufferedReader br = null;
        try {
            // "-v time" adds a timestamp prefix, "-t" dumps the last allCount lines and exits so
            // the read loop ends, and "*:" plus the level sets the minimum priority for every tag.
            process = Runtime.getRuntime().exec("logcat -v time -t " + allCount + " *:" + level);
            InputStream is = process.getInputStream();
            br = new BufferedReader(new InputStreamReader(is));
            String line = "";
            while ((line = br.readLine()) != null) {
                StringBuilder sb = new StringBuilder();

                if (mKeyWords.equalsIgnoreCase("")) {

                    // substring(15, 25) needs at least 25 characters, which this check guarantees.
                    // In the time format the priority letter and its slash come right after the
                    // timestamp, inside that window. Warn lines become orange, error red, info
                    // green and debug blue; verbose lines keep the default color.
                    if (line.length() > 24) {
                        String levelStr = line.substring(15, 25);
                        //需要更换颜色
                        if (levelStr.contains("W/")) {
                            line = "<font color=\"#EE9A00\">" + line + "</font>";
                        } else if (levelStr.contains("E/")) {
                            line = "<font color=\"#FF0000\">" + line + "</font>";
                        } else if (levelStr.contains("I/")) {
                            line = "<font color=\"#00CD00\">" + line + "</font>";
                        }
                        if (levelStr.contains("D/")) {
                            line = "<font color=\"#4169E1\">" + line + "</font>";
                        }
                    }
                    sb.append(line + "<br /><br />");
                } else {
                    // The keyword match is case-sensitive. A line without it still adds an empty
                    // string to logList, and that entry counts toward the 50 per page.
                    if (line.contains(mKeyWords)) {
                        // Every occurrence of the keyword is wrapped in red italics.
                        // Keyword-matched lines get no level color.
                        line = line.replace(mKeyWords, "<font color=\"#FF0000\"><em>" + mKeyWords + "</em></font>");
                        sb.append(line + "<br /><br />");
                    }
                }
                logList.add(sb.toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Runs the same logcat command as getCurLogcat on the calling thread, but builds
     * newline-separated plain text with no HTML. On an IOException it posts a failure toast to the
     * main thread and returns whatever was read before the error.
     */
    private StringBuilder getLogMessage(String level) {//获取日志文本
        StringBuilder showStringBuilder = new StringBuilder();
        mKeyWords = mALogKeyWordsET.getText().toString();
        BufferedReader br = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("logcat -v time -t " + allCount + " *:" + level);
            InputStream is = process.getInputStream();
            br = new BufferedReader(new InputStreamReader(is));
            String line = "";
            while ((line = br.readLine()) != null) {
                if (mKeyWords.equalsIgnoreCase("")) {
                    showStringBuilder.append(line);
                    showStringBuilder.append("\n");
                } else {
                    if (line.contains(mKeyWords)) {
                        showStringBuilder.append(line);
                        showStringBuilder.append("\n");
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(ALogActivity.this, R.string.operation_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }finally {
            try {
                if(br != null){
                    br.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
        return showStringBuilder;
    }

    /**
     * Reads logcat on a pool thread so the UI is not blocked, then switches to the main thread for
     * the clipboard and the toast.
     */
    private void copyLog(final String level) {
        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {

            @Override
            public void run() {
                final StringBuilder log = getLogMessage(level);
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {

                    @SuppressLint("NewApi")
                    @Override
                    public void run() {
                        try {
                            ClipboardManager cmb = null;
                            // Any exception while setting the clip, such as a null clipboard
                            // service, is caught and reported with the copy_fail toast instead of
                            // the success one.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                cmb = (ClipboardManager) ALogActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                            }
                            ClipData clip = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                clip = ClipData.newPlainText("LOG", log);
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                cmb.setPrimaryClip(clip);
                            }
                            Toast.makeText(ALogActivity.this, R.string.copy_success, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toast.makeText(ALogActivity.this, R.string.copy_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

    }

    /**
     * Reads and writes on whatever thread calls it, with no switch to a worker thread.
     */
    private void saveLog(String level) {//保存日志文件
        StringBuilder log = getLogMessage(level);
        WriteLogToFile(log.toString());
    }

    private void WriteLogToFile(String log) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
            if (ContextCompat.checkSelfPermission(ALogActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.open_sdk_power, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The name is built from the log_name resource and epoch milliseconds, so each save gets a
        // new file in the app's internal files directory.
        String logName = getFilesDir() + "//" + getResources().getString(R.string.log_name) + "_" + System.currentTimeMillis() + ".txt";//用当前时间格式化文件名

        BufferedWriter bWriter = null;
        try {
            // OutputStreamWriter here uses the platform default charset.
            bWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logName)));
            bWriter.write(log);
            Toast.makeText(this, getResources().getString(R.string.save_success) + logName, Toast.LENGTH_SHORT).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.operation_failed, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.operation_failed, Toast.LENGTH_SHORT).show();
        }finally {
            if (bWriter != null) {
                try {
                    bWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Ignored while a load is running, because logList is still being filled on another thread;
     * otherwise it appends the next page.
     */
    @Override
    public void onScrolledToBootom() {
        if (mLock) {
            return;
        }
        showLogMessage(logList);
    }

    @Override
    public void onScrolledToTop() {}

    /**
     * Names the file from the local time; on API 30 and up the colons are removed, while the space
     * stays. Files go under the first external media directory on API 21 and up, otherwise under
     * the internal files directory, in a Log folder created if missing. Any exception is logged
     * with TAG and no toast appears. If uncompressToString returns null, write throws, and the
     * empty file already created stays behind.
     */
    private void createLogFile(byte[] log){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String filePath = "ilop_"+df.format(new Date())+".log";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            filePath = filePath.replace(":", "");
        }
        OutputStreamWriter writer = null;
        try {
            File path = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                path = new File(getExternalMediaDirs()[0].getPath() + "/Log");
            } else {
                path = new File(getFilesDir() + "/Log");
            }
            if (path != null && !path.exists()) {
                path.mkdirs();
            }
            final File realFile = new File(path, filePath);
            if (realFile != null && !realFile.exists()) {
                realFile.createNewFile();
            }
            writer = new OutputStreamWriter(new FileOutputStream(realFile), "UTF-8");
            String logContent = uncompressToString(log);
            writer.write(logContent);
            writer.flush();
            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    LinkToast.makeText(ALogActivity.this, "日志文件保存在：" + realFile.getPath()).setGravity(Gravity.CENTER).show();
                }
            });
        }catch (Exception e){
            ILog.e(TAG,e.getMessage());
        }finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for null or empty input and for data that cannot be read as gzip. Otherwise it
     * inflates into memory in 256-byte reads and decodes the result as UTF-8.
     */
    private String uncompressToString(byte[] bytes) {
        String res = null;
        if ((bytes != null) && (bytes.length != 0)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayInputStream in = new ByteArrayInputStream(bytes);
            GZIPInputStream gunzip = null;
            try {
                gunzip = new GZIPInputStream(in);
                byte[] buffer = new byte[256];
                int n;
                // read returns -1 only at the end of the stream, so a read of 0 bytes simply loops
                // again.
                while ((n = gunzip.read(buffer)) >= 0) {
                    out.write(buffer, 0, n);
                }
                res = out.toString("UTF-8");
            } catch (IOException e) {
                Log.e("gzip compress error.", e.getMessage());
                res = null;
            } finally {
                if (gunzip != null) {
                    try {
                        gunzip.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return res;
    }

    /**
     * Requests the permission only when it is not yet granted, using request code 0x1111.
     */
    public void requestPower() {
        // 判断是否有WRITE_EXTERNAL_STORAGE权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 申请WRITE_EXTERNAL_STORAGE权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0x1111);
        }
    }

    /**
     * Used by createLogFile when logging a failed save.
     */
    public final String TAG = "ALogActivity";
}

/*
 * A debug screen that lets a tester crash or hang its own process in chosen ways, to check crash
 * capture. onCreate wires the back action of the navigation bar and registers the activity as
 * click listener on twelve buttons. onClick passes the clicked view id to doCrash, which picks the
 * failure by id. Java failures are raised in this class; native ones go through
 * CrashHelper.nativeCrash with an integer selector. mFiles and mMems keep opened streams and
 * allocated arrays reachable, so leaked descriptors and memory are not reclaimed.
 */
package com.aliyun.iot.aep.page.debug.crash;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.aliyun.iot.aep.page.debug.R;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.link.ui.component.nav.UIBarItem;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.aliyun.iot.utils.CrashHelper;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CrashActivity extends BaseActivity implements View.OnClickListener {

    public UINavigationBar top_bar;
    /**
     * Holding each opened stream here keeps it reachable, so its file descriptor stays open.
     */
    public List<FileInputStream> mFiles = new ArrayList<>();
    /**
     * 4096 is only the initial capacity; the list starts empty. Arrays kept here cannot be garbage
     * collected, so allocations pile up until the heap is exhausted.
     */
    public List<byte[]> mMems = new ArrayList<byte[]>(4096);

    private void crashInJava() {
        String nullString = null;
        // Calling a method on null throws NullPointerException; nothing here catches it, so it
        // leaves the click handler.
        nullString.equals("");
    }

    private void javaOOMCrash() {
        int size = 10 * 1024 * 1024; //10M
        int total = 0;
        // Allocates 10 MiB blocks until one fails, then halves the request after each
        // OutOfMemoryError, e.g. 10485760, 5242880, 2621440, down to 1280 and then 640.
        while (size > 0) {
            try {
                byte[] mem = new byte[size]; // 分配指定大小的内存

                /*
                 * 把内存一页一页的写入, 这样内存才会真实的被占用
                 */
                for (int i = 1; i < size; i += 0x1000) {
                    // Writes one byte every 4096 bytes, starting at index 1, so every page of the
                    // array is touched and really committed, not just reserved.
                    mem[i] = (byte) (i);
                }

                mMems.add(mem); // 保存数据
                total += size;
            } catch (OutOfMemoryError e) {
                // This rethrow is how the loop ends: halving from 10 MiB never reaches zero, and a
                // failure at 640 bytes is the first one below 1024.
                if (size < 1024) {
                    Log.w("Crash", String.format(Locale.US, "=Total %d bytes", total));
                    throw e;
                }

                size /= 2; //减半
            }
        }

        byte[] mem = new byte[10 * 1024 * 1024]; // 分配10M内存

        /*
         * 注意, 此处的内存没有逐页写入
         */
        mMems.add(mem);
    }

    private void nativeCrash(int n) {
        CrashHelper.nativeCrash(n);
    }

    /*
     * 耗尽文件句柄
     */
    private void useOutAllFileHandles() {
        // Opens up to 2048 streams on /dev/null. On the first failure, typically too many open
        // files, it logs and stops, keeping the streams already opened.
        for (int i = 0; i < 2048; i++) {
            try {
                FileInputStream fis = new FileInputStream("/dev/null");
                mFiles.add(fis); // 保持文件句柄
            } catch (Exception e) {
                e.printStackTrace();
                Log.v("Crash", "!!!!! too many open files!");
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        doCrash(id);
    }

    /**
     * Ids that match no branch do nothing.
     */
    public void doCrash(int id) {
        if (id == R.id.java_null_ptr) {
            // 模拟Java空指针
            crashInJava();

        } else if (id == R.id.java_oom) {
            javaOOMCrash();

        } else if (id == R.id.java_fd_leak) {
            // 模拟文件描述符泄露
            useOutAllFileHandles();

            // The null dereference runs after descriptors are exhausted, so the Java crash path is
            // exercised while no file handles are free.
            crashInJava();

        } else if (id == R.id.native_crash) {
            // 普通Native Crash
            nativeCrash(0);

        } else if (id == R.id.native_heap_corruption) {
            // 模拟堆破坏错误
            nativeCrash(1);

        } else if (id == R.id.native_fd_leak) {
            // 模拟文件描述符泄露
            useOutAllFileHandles();
            // The native crash is triggered while the process has no free descriptors left.
            nativeCrash(0);

        } else if (id == R.id.native_abort) {

            // 模拟abort
            nativeCrash(2);

        } else if (id == R.id.native_stack_overflow) {

            // 模拟栈溢出错误
            nativeCrash(3);

        } else if (id == R.id.native_oom) {

            // native 内存分配错误
            nativeCrash(5);

        } else if (id == R.id.unexp_kill_process) {
            // 模拟直接杀死本进程
            android.os.Process.killProcess(android.os.Process.myPid());

        } else if (id == R.id.unexp_exit) {
            // 模拟直接退出本进程
            nativeCrash(4);

        } else if (id == R.id.unexp_anr) {
            // 模拟ANR问题
            for (; ; ) {
                // The endless loop runs on the thread that delivered the click, the UI thread, so
                // input is never handled again. An interrupt is only printed and the loop goes on.
                try {
                    Thread.sleep(1);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash);

        top_bar = findViewById(R.id.top_bar);
        top_bar.setNavigationBackAction(new UIBarItem.Action() {
            @Override
            public void invoke(View v) {
                CrashActivity.this.finish();
            }
        });
        top_bar.setTitle("崩溃捕捉测试");

        // Every id here must exist in activity_crash; otherwise findViewById returns null and
        // setOnClickListener throws during onCreate.
        int[] ids = {
            R.id.java_null_ptr,
            R.id.java_oom,
            R.id.java_fd_leak,
            R.id.native_crash,
            R.id.native_heap_corruption,
            R.id.native_fd_leak,
            R.id.native_abort,
            R.id.native_stack_overflow,
            R.id.native_oom,
            R.id.unexp_kill_process,
            R.id.unexp_exit,
            R.id.unexp_anr};

        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }
}

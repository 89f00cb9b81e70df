/*
 * Collects application init tasks in one shared ProjectBuilder and runs them in the order they
 * were added, on the first start call only.
 */
package com.aliyun.iot.appinit;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The application's init steps: the project configuration collects them, start runs each once.
 */
public class AppInitHelper {

    public interface InitTask {
        void run(Application application);
    }

    public static final class ProjectBuilder {
        public final List<InitTask> tasks = new ArrayList<>();

        public ProjectBuilder add(InitTask task) {
            tasks.add(task);
            return this;
        }
    }

    public static ProjectBuilder projectBuilder;
    public static boolean started = false;

    public static synchronized ProjectBuilder getProjectBuilder() {
        if (projectBuilder == null) {
            projectBuilder = new ProjectBuilder();
        }
        return projectBuilder;
    }

    public static synchronized void start(Application application) {
        if (started) {
            return;
        }
        // The flag is set before the tasks run, so a task that calls start again returns at once.
        // Tasks added after the first start never run.
        started = true;
        for (InitTask task : getProjectBuilder().tasks) {
            task.run(application);
        }
    }
}

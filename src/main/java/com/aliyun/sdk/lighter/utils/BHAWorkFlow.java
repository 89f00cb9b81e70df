/*
 * Collects EndAction steps in a Work and runs them in the order added, passing each null, either
 * on the calling thread or on one new thread named BHAWorkFlow. Work builds by chaining: make,
 * then optionally runOnNewThread, then next per step, then flow to start.
 */
package com.aliyun.sdk.lighter.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A small chain of actions run in order, here or on a new thread:
 * {@code Work.make().runOnNewThread().next(action).flow()}.
 */
public class BHAWorkFlow {

    public abstract static class EndAction<T> {
        public abstract void end(T input);
    }

    public static class Work {
        public boolean newThread = false;
        public final List<EndAction<Void>> actions = new ArrayList<EndAction<Void>>();

        public static Work make() {
            return new Work();
        }

        public Work runOnNewThread() {
            newThread = true;
            return this;
        }

        public Work next(EndAction<Void> action) {
            actions.add(action);
            return this;
        }

        public void flow() {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    // All steps share one thread, so a step that throws stops every step after it.
                    for (EndAction<Void> action : actions) {
                        action.end(null);
                    }
                }
            };
            if (newThread) {
                // Each flow() call starts its own thread, so calling flow() twice runs every step
                // twice.
                new Thread(run, "BHAWorkFlow").start();
            } else {
                run.run();
            }
        }
    }
}

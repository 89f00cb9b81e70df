/*
 * Keeps the scene being edited in a shared singleton and sends requests about it through
 * MeshScenesManager. init sets the home, scene id, number and the cloud's task list; save compares
 * its input against that list to decide what to create, update or delete, and rewrites the list
 * once all answers arrive. synchronizeToDevcie asks for the scene's devices and sends the scene to
 * each, counting answers to report one final result, while bindSwtich sends one bind request per
 * switch key. save and synchronizeToDevcie copy the scene fields under the lock before sending, so
 * a later init does not change requests already under way.
 */
package com.aliyun.iot.meshscene.sdk;

import android.text.TextUtils;

import com.alibaba.ailabs.iot.mesh.SceneTransaction;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.data.ResponseModel;
import com.aliyun.iot.meshscene.bean.IdentifyListItemBean;
import com.aliyun.iot.meshscene.bean.SightGroupTaskConfigDeviceBean;
import com.aliyun.iot.meshscene.bean.SightTaskBean;
import com.aliyun.iot.meshscene.task.clound.SaveSceneCloundCallBack;
import com.aliyun.iot.meshscene.task.device.SynchronizeSceneCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The mesh scene being edited (init: its home, id, number and the tasks the cloud holds): saves its tasks
 * in the cloud (new ones created, changed ones updated, dropped ones deleted), sends it to its devices, and
 * binds switch keys to scenes.
 */
public class MeshSceneHelper {
    public static final String TAG = "MeshScenesManager";

    /**
     * One shared instance, so every caller reads and changes the same scene state.
     */
    private static final MeshSceneHelper INSTANCE = new MeshSceneHelper();

    public String homeId;
    public String sightId;
    public int sightNumber;
    /**
     * The tasks the cloud is known to hold; save deletes any id here that is missing from its
     * input, then rewrites this list.
     */
    public final List<SightTaskBean> cloudTasks = new ArrayList<>();

    public static MeshSceneHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the whole state; a null list and null entries are skipped, and the task objects are
     * kept by reference.
     */
    public synchronized void init(String homeId, String sightId, int sightNumber, List<SightTaskBean> tasks) {
        this.homeId = homeId;
        this.sightId = sightId;
        this.sightNumber = sightNumber;
        cloudTasks.clear();
        if (tasks != null) {
            for (SightTaskBean task : tasks) {
                if (task != null) {
                    cloudTasks.add(task);
                }
            }
        }
    }

    /**
     * Resets to no scene; synchronizeToDevcie then completes with false without sending any
     * request.
     */
    public synchronized void clean() {
        homeId = null;
        sightId = null;
        sightNumber = 0;
        cloudTasks.clear();
    }

    /**
     * Makes the scene's tasks in the cloud the given ones. The callback hears once, when every request
     * answered: success, or the tasks that were not saved (a task that could not be deleted among them).
     */
    public void save(List<SightTaskBean> tasks, final SaveSceneCloundCallBack callBack) {
        // A null list counts as empty, which marks every cloud task that has an id for deletion;
        // the copy keeps later changes to the caller's list out of this save.
        final List<SightTaskBean> toSave = tasks == null ? new ArrayList<>() : new ArrayList<>(tasks);
        final List<SightTaskBean> toDelete = new ArrayList<>();
        final String homeIdNow;
        final String sightIdNow;
        final int sightNumberNow;
        // The scene fields and the delete list are read under the lock, so an init running
        // meanwhile cannot mix two scenes in one save.
        synchronized (this) {
            homeIdNow = homeId;
            sightIdNow = sightId;
            sightNumberNow = sightNumber;
            Set<String> kept = new HashSet<>();
            for (SightTaskBean task : toSave) {
                if (!TextUtils.isEmpty(task.getTaskId())) {
                    kept.add(task.getTaskId());
                }
            }
            // Example: the cloud holds A and B, and the input holds a changed A and a new C
            // without an id; toSave is A and C, toDelete is B, and total is 3. A cloud task
            // without an id is never deleted.
            for (SightTaskBean task : cloudTasks) {
                if (!TextUtils.isEmpty(task.getTaskId()) && !kept.contains(task.getTaskId())) {
                    toDelete.add(task);
                }
            }
        }
        final int total = toSave.size() + toDelete.size();
        // Nothing to send, so success is reported at once and cloudTasks stays as it was.
        if (total == 0) {
            if (callBack != null) {
                callBack.saveSuccess();
            }
            return;
        }
        // Synchronized lists and an atomic counter let answers arriving on different threads be
        // recorded without taking the helper's lock.
        final List<SightTaskBean> failed = Collections.synchronizedList(new ArrayList<>());
        final List<SightTaskBean> saved = Collections.synchronizedList(new ArrayList<>());
        final AtomicInteger answered = new AtomicInteger();
        final Runnable onAnswer = () -> {
            // Only the answer that brings the count to total goes on, so the cloudTasks update and
            // the callback happen once; if a request never answers, the callback never hears.
            if (answered.incrementAndGet() < total) {
                return;
            }
            synchronized (MeshSceneHelper.this) {
                // Skipped when init has switched to another scene meanwhile, so that scene's list
                // is not overwritten.
                if (TextUtils.equals(sightIdNow, sightId)) {
                    // The new list is the saved tasks plus the failed ones that have an id, since
                    // failed updates and deletions still exist in the cloud; a failed create has
                    // no id and is left out. In the example, if B's delete fails, cloudTasks
                    // becomes A, C, B.
                    cloudTasks.clear();
                    cloudTasks.addAll(saved);
                    for (SightTaskBean task : failed) {
                        if (!TextUtils.isEmpty(task.getTaskId())) {
                            cloudTasks.add(task);
                        }
                    }
                }
            }
            if (callBack == null) {
                return;
            }
            if (failed.isEmpty()) {
                callBack.saveSuccess();
            } else {
                callBack.saveFailure(new ArrayList<>(failed));
            }
        };
        for (final SightTaskBean task : toSave) {
            // No id means the cloud has never seen this task, so it is created; otherwise it is
            // updated.
            if (TextUtils.isEmpty(task.getTaskId())) {
                MeshScenesManager.getInstance().createTask(sightIdNow, task.getTaskName(), task.getCategoryKey(),
                        sightNumberNow, task.getTargetProperties(), task.getSightRelObjDTOList(),
                        new MeshScenesManagerCallback<SightTaskBean>() {
                            @Override
                            public void success(SightTaskBean data) {
                                if (data != null) {
                                    // The new id goes into the caller's task object; with a null
                                    // reply the task keeps its empty id but still counts as saved.
                                    task.setTaskId(data.getTaskId());
                                }
                                saved.add(task);
                                onAnswer.run();
                            }

                            @Override
                            public void failure(int code, String message) {
                                ALog.e(TAG, "createTask failure code:" + code + " message:" + message);
                                failed.add(task);
                                onAnswer.run();
                            }
                        });
            } else {
                MeshScenesManager.getInstance().taskUpdate(sightIdNow, sightNumberNow, task.getTaskName(),
                        task.getTaskId(), task.getTargetProperties(), task.getSightRelObjDTOList(),
                        new MeshScenesManagerCallback<ResponseModel>() {
                            @Override
                            public void success(ResponseModel data) {
                                saved.add(task);
                                onAnswer.run();
                            }

                            @Override
                            public void failure(int code, String message) {
                                ALog.e(TAG, "taskUpdate failure code:" + code + " message:" + message);
                                failed.add(task);
                                onAnswer.run();
                            }
                        });
            }
        }
        for (final SightTaskBean task : toDelete) {
            MeshScenesManager.getInstance().sightTaskDelete(homeIdNow, sightIdNow, sightNumberNow, task.getTaskId(),
                    new MeshScenesManagerCallback<ResponseModel>() {
                        @Override
                        public void success(ResponseModel data) {
                            // A deleted task is added to neither list, so it drops out of
                            // cloudTasks.
                            onAnswer.run();
                        }

                        @Override
                        public void failure(int code, String message) {
                            ALog.e(TAG, "sightTaskDelete failure code:" + code + " message:" + message);
                            failed.add(task);
                            onAnswer.run();
                        }
                    });
        }
    }

    /**
     * Sends the scene to each of its devices; the callback hears the start, each device's result and the
     * end (success when every device took it; a scene without devices is sent at once).
     */
    public void synchronizeToDevcie(final SynchronizeSceneCallback callback) {
        final String homeIdNow;
        final String sightIdNow;
        final int sightNumberNow;
        // Read under the lock, so an init during the send does not change which scene goes to the
        // devices.
        synchronized (this) {
            homeIdNow = homeId;
            sightIdNow = sightId;
            sightNumberNow = sightNumber;
        }
        // start is always heard first, even when the scene id is missing.
        if (callback != null) {
            callback.start();
        }
        // With no scene, the send ends with false and no request is made.
        if (TextUtils.isEmpty(sightIdNow)) {
            if (callback != null) {
                callback.complete(false);
            }
            return;
        }
        MeshScenesManager.getInstance().sightgroupGetConfig(homeIdNow, sightIdNow,
                new MeshScenesManagerCallback<List<SightGroupTaskConfigDeviceBean>>() {
                    @Override
                    public void success(List<SightGroupTaskConfigDeviceBean> devices) {
                        // Having no device to send to counts as success.
                        if (devices == null || devices.isEmpty()) {
                            if (callback != null) {
                                callback.complete(true);
                            }
                            return;
                        }
                        // Shared by all device callbacks: the count of answers, and whether every
                        // one of them succeeded.
                        final AtomicInteger answered = new AtomicInteger();
                        final AtomicBoolean allSent = new AtomicBoolean(true);
                        for (final SightGroupTaskConfigDeviceBean device : devices) {
                            MeshScenesManager.getInstance().configDeviceSet(homeIdNow, sightIdNow, sightNumberNow,
                                    device.getIotId(), new MeshScenesManagerCallback<ResponseModel>() {
                                        @Override
                                        public void success(ResponseModel data) {
                                            if (callback != null) {
                                                callback.jobSuccess(device);
                                            }
                                            end();
                                        }

                                        @Override
                                        public void failure(int code, String message) {
                                            // One failed device makes the final result false,
                                            // whatever the others do.
                                            allSent.set(false);
                                            if (callback != null) {
                                                callback.jobFailure(device, code, message);
                                            }
                                            end();
                                        }

                                        private void end() {
                                            // Only the answer whose count equals the device count
                                            // fires complete. Example: with 3 devices, answers 1
                                            // and 2 pass, and the 3rd calls complete once, with
                                            // true only if none failed.
                                            if (answered.incrementAndGet() == devices.size() && callback != null) {
                                                callback.complete(allSent.get());
                                            }
                                        }
                                    });
                        }
                    }

                    @Override
                    public void failure(int code, String message) {
                        // The device list is unknown, so nothing is sent and the end is false.
                        ALog.e(TAG, "sightgroupGetConfig failure code:" + code + " message:" + message);
                        if (callback != null) {
                            callback.complete(false);
                        }
                    }
                });
    }

    /**
     * Binds each key (a node identify of the switch device iotId, its switch number) to its scene; the
     * callback hears once per key.
     */
    public void bindSwtich(String iotId, List<IdentifyListItemBean> keys,
                           final SceneTransaction.SceneTransactionCallback<Boolean> callback) {
        // A null list sends nothing, and the callback never hears.
        if (keys == null) {
            return;
        }
        // Loops over a copy, so changes to keys during the loop do not alter which requests go
        // out; each key gets its own request without waiting for the previous one.
        for (final IdentifyListItemBean key : new ArrayList<>(keys)) {
            MeshScenesManager.getInstance().switchBind(iotId, key, new MeshScenesManagerCallback<ResponseModel>() {
                @Override
                public void success(ResponseModel data) {
                    if (callback != null) {
                        // Results are reported by the key's identify, so the callback cannot tell
                        // apart two keys with the same identify.
                        callback.onSuccess(key.getIdentify(), Boolean.TRUE);
                    }
                }

                @Override
                public void failure(int code, String message) {
                    if (callback != null) {
                        callback.onFailure(key.getIdentify(), code, message);
                    }
                }
            });
        }
    }
}

/*
 * Finds every class implementing IBaseModule, creates one instance of each concrete class, and
 * stores it under its module interface. The modules are then started in two waves. init runs
 * scanning, registering and the INIT_NOW wave in that order on a pool thread, since each step
 * reads the lists the one before filled, and then posts a register event. Modules asking for
 * INIT_AFTER_HOMEPAGE wait for initModulesAfterHomePage, which retries every second until the
 * first wave is queued. Each module is queued once, after its dependencies, and its init waits on
 * their latches.
 */
package com.aliyun.iot.modules.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.data.model.SceneEventMessage;
import com.aliyun.iot.modules.api.IBaseModule;
import com.aliyun.iot.utils.ClassUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class ModuleManager {
    /**
     * Read without a lock in getInstance, so it is volatile to make a fully built instance visible
     * to other threads.
     */
    public static volatile ModuleManager mInstance;

    public List<Class> ALL_CLASSES = new ArrayList<>();
    public List<Class> ALL_INTERFACES = new ArrayList<>();
    /**
     * Maps each module interface to its instance, keeping registration order. registerModule,
     * UnRegisterModule and getModule are synchronized on this manager.
     */
    public LinkedHashMap<Class, Object> ALL_MODULES = new LinkedHashMap<>();
    public static final String TAG = "ModuleManager";

    /**
     * Set once the INIT_NOW wave has been queued on the pool thread. It is volatile because
     * initModulesAfterHomePage polls it, retrying on the main thread.
     */
    public volatile boolean isInitNow;
    public boolean isInitAfterHomePage;
    /**
     * add returns false for a module already present, which is how initModuleOneNow queues each
     * module once.
     */
    private final Set<IBaseModule> queuedModules = Collections.synchronizedSet(new HashSet<IBaseModule>());
    /**
     * Counted down when a queued module's init has run, so that a dependant can wait for its
     * dependencies.
     */
    private final Map<IBaseModule, CountDownLatch> moduleInits = new ConcurrentHashMap<>();


    public static ModuleManager getInstance(){
        if (mInstance == null){
            synchronized (ModuleManager.class){
                if (mInstance == null){
                    mInstance = new ModuleManager();
                }
            }
        }
        return mInstance;
    }


    public void init(){
        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                //扫描所有实现IBaseModule接口的类
                scanModules();
                registerModules();
                initModulesNow();
                notifyUserHomeFragment();
            }
        });
    }

    public void notifyUserHomeFragment(){
        SceneEventMessage sceneEventMessage = new SceneEventMessage();
        sceneEventMessage.type = "register";
        sceneEventMessage.message = "success";
        sceneEventMessage.subType = null;
        // init calls this after initModulesNow returns, so the event means the INIT_NOW modules
        // are queued, not that their inits have finished.
        EventBus.getDefault().post(sceneEventMessage);
    }

    public void initModulesAfterHomePage(){
        ALog.d(TAG, "initModulesAfterHomePage ready");
        if (!isInitNow){
            // Until the first wave is queued, this method re-posts itself on the main thread every
            // 1000 ms. isInitAfterHomePage is still false, so the retry still does the work.
            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    initModulesAfterHomePage();
                }
            }, 1000);
            return;
        }
        if (!isInitAfterHomePage){
            //延时时机到了，开始初始化
            ALog.d(TAG, "initModulesAfterHomePage go");
            List<IBaseModule> initModules = getModulesForPolicy(InitConfig.InitPolicy.INIT_AFTER_HOMEPAGE);
            initModules(initModules);
        }
        isInitAfterHomePage = true;
    }

    private boolean isEmpty(List list){
        return list == null || list.isEmpty();
    }

    private void initModulesNow() {
        ALog.d(TAG, "initModulesNow");
        if (!isInitNow){
            initModules(getModulesForPolicy(InitConfig.InitPolicy.INIT_NOW));
        }
        isInitNow = true;
    }

    private List<IBaseModule> getModulesForPolicy(InitConfig.InitPolicy initPolicy){
        List<IBaseModule> modules = new ArrayList<>();
        if (isEmpty(ALL_INTERFACES)){
            return modules;
        }
        // Walks interfaces in scan order and skips any with no registered instance. A module with
        // no InitConfig counts as INIT_NOW, so it never joins the after-home-page wave.
        for (Class c: ALL_INTERFACES) {
            IBaseModule baseModule = (IBaseModule) getModule(c);
            if (baseModule != null){
                InitConfig initConfig = baseModule.getModuleInitConfig();
                if (initConfig != null){
                    if (initPolicy.equals(initConfig.initPolicy)){
                        modules.add(baseModule);
                    }
                } else {
                    if (initPolicy.equals(InitConfig.InitPolicy.INIT_NOW)){
                        modules.add(baseModule);
                    }
                }
            }
        }

        return modules;
    }

    private void initModules(List<IBaseModule> modules){
        ALog.d(TAG, "initModules:" + modules);
        if (modules == null || modules.isEmpty()){
            return;
        }
        for (IBaseModule module : modules) {
            initModule(module);
        }
    }

    private void initModule(IBaseModule module){
        ALog.d(TAG, "initModule:" + module);
        if (module == null){
            return;
        }
        InitConfig initConfig = module.getModuleInitConfig();
        if (initConfig != null){
            List<Class> dependencies = initConfig.dependencies;
            if (dependencies != null && !dependencies.isEmpty()){
                //依赖存在，按依赖顺序初始化
                for (Class c:dependencies) {
                    // Recursion queues dependencies depth first before this module. For example,
                    // if A depends on B and B on C, the queue order is C, B, A. An unregistered
                    // dependency comes back null and is skipped.
                    IBaseModule dependencyModule = (IBaseModule) getModule(c);
                    initModule(dependencyModule);
                }
            }
        }

        initModuleOneNow(module);
    }

    private void initModuleOneNow(IBaseModule module) {
        ALog.d(TAG, "initModuleOneNow:" + module);

        // Also skips modules already queued or that report themselves initialised, so a module
        // shared by several dependants is started once.
        if (module == null || module.isModuleInitialized() || !queuedModules.add(module)){
            return;
        }
        InitConfig initConfig = module.getModuleInitConfig();
        // Only an explicit isInitInMainThread = false moves the work to the pool. A null config
        // means the main thread.
        // The pool and the main thread do not keep the queued order, so each init first waits for
        // its dependencies' inits to have run.
        final CountDownLatch initDone = new CountDownLatch(1);
        // Stored before the task is posted, so a dependant queued after this one finds the latch
        // even if this init has not started.
        moduleInits.put(module, initDone);
        if (initConfig != null && !initConfig.isInitInMainThread){
            //指定在其他线程，就初始化
            ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        awaitDependencies(initConfig);
                        ALog.d(TAG, "init in other:" + module);
                        module.initModule();
                    } finally {
                        // Counting down in finally means an init that throws still releases its
                        // dependants instead of leaving them blocked.
                        initDone.countDown();
                    }
                }
            });
        } else {
            //默认在主线程
            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        awaitDependencies(initConfig);
                        module.initModule();
                        ALog.d(TAG, "init in main:" + module);
                    } finally {
                        initDone.countDown();
                    }

                }
            });
        }
    }

    private void awaitDependencies(InitConfig initConfig) {
        if (initConfig == null || initConfig.dependencies == null){
            return;
        }
        for (Class c:initConfig.dependencies) {
            Object dependencyModule = getModule(c);
            // A dependency with no latch is not waited for. This covers one that is unregistered,
            // one that reported itself initialised, and one never queued.
            CountDownLatch dependencyDone = dependencyModule == null ? null : moduleInits.get(dependencyModule);
            if (dependencyDone != null){
                try {
                    dependencyDone.await();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait for this dependency only. The loop moves on to
                    // the next one, and the init then runs.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 注册所有模块
     */
    public void registerModules(){
        ALog.d(TAG, "registerModules");
        if (isEmpty(ALL_CLASSES)){
            return;
        }
        for (Class c: ALL_CLASSES) {
            if (c.isInterface()){
                continue;
            }
            // May be null when no scanned interface fits. registerModule then stores nothing,
            // though the instance is still built.
            Class interFace = getRightInterface(c);
            Object o = null;
            try {
                // Needs an accessible no-argument constructor. Any reflection failure is printed
                // and that class is left unregistered.
                o = c.getDeclaredConstructor().newInstance();
                registerModule(interFace, o);

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    private Class getRightInterface(Class c){
        if (c == null){
            return null;
        }
        if (isEmpty(ALL_INTERFACES)){
            return null;
        }
        // The first match in scan order wins, so a class implementing two module interfaces is
        // registered under only one of them.
        for (Class i:ALL_INTERFACES) {
            if (i.isAssignableFrom(c)){
                return i;
            }
        }
        return null;
    }

    public void scanModules(){
        ALog.d(TAG, "scanModules");
        List<Class> modules = ClassUtils.getAllClassByInterface(IBaseModule.class);
        if (modules.isEmpty()){
            return;
        }
        for (Class c:modules) {
            // IBaseModule itself is left out so it never becomes a lookup key.
            if (c == IBaseModule.class){
                continue;
            }
            if (c.isInterface()){
                ALL_INTERFACES.add(c);
            } else {
                ALL_CLASSES.add(c);
            }

        }
    }


    public synchronized <T> void registerModule(Class<T> interfaceClass, T implClass){
        if (interfaceClass == null || implClass == null){
            return;
        }
        // Registering the same interface again replaces the earlier instance.
        ALL_MODULES.put(interfaceClass, implClass);
    }


    public synchronized <T> void UnRegisterModule(Class<T> interfaceClass){
        if (interfaceClass == null){
            return;
        }
        ALL_MODULES.remove(interfaceClass);
    }


    @Nullable
    public final synchronized <T> T getModule(@NonNull Class<T> clazz) {
        Object service = ALL_MODULES.get(clazz);
        if (service == null) {
            return null;
        }
        // Unchecked cast; an unregistered class has already returned null above.
        return (T) service;
    }
}

/*
 * Keeps a stack of pages for one activity's fragment container in pageStack, next to the
 * FragmentManager's own state. forward and back run through the synchronized executeForward and
 * executeBack. These read each page class's @APageConfigure annotation: a Root or Normal page
 * type, and a Standard, SingleTop or SingleTask launch mode. They switch pages mostly by show and
 * hide. addFragment, popAddFragment, popFragment and pushFragment instead record steps on the
 * FragmentManager back stack under a tag and pop them. The navigation paths set currentPage, and
 * BackStackChangedListener, called by the FragmentManager or directly, then calls onFragmentResume
 * on it.
 */
package com.aliyun.iot.ilop.page.message.base.pagemanage;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.message.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 对Fragment的实例化、添加、后退等进行控制;
 */
public class AFragmentManager {

    public static final String TAG = "AFragmentManager";

    /**
     * Also gives the context for Fragment.instantiate, and is finished by popFragment when no page
     * is left.
     */
    public final BaseActivity activity; // 保存对当前Activity的引用Context
    public final BackStackChangedListener backStackChangedListener; // 回退栈监听器

    public final FragmentManager fragmentManager; // 用于Fragment的操作

    /**
     * The last element is the top page. executeBack, popFragment and dump read it at size - 1, so
     * the navigation methods move the page they show to the end.
     */
    public final ArrayList<AFragment> pageStack; // 记录Forward打开过的Fragment的顺序, 方便后续按顺序去重

    /**
     * Set by the navigation methods to the page they show. The back-stack listener calls
     * onFragmentResume on it, and forwards compare its class with the target class.
     */
    public volatile AFragment currentPage = null; // 当前正在显示的Page
    /**
     * Forward or Back is set by a navigation method and reset to None by onBackStackChanged, so
     * the value only lasts until the listener runs.
     */
    public Action currentPageAction = null; // 前一次Page操作的类型

    /**
     * While false, no transaction calls setCustomAnimations, so the four animator ids below have
     * no effect.
     */
    public boolean isNeedFragmentAnimator = false; //是否需要 fragment 动画

    /**
     * executeBack consults this only after the top page's own onBack has returned false.
     */
    public IBackListener backListener = null; // Activity/Application/FragmentManager 的回退事件拦截回调处理器

    /**
     * Container view id. Every page is added to it or replaced into it.
     */
    public final int pageLayoutResId;

    /**
     * The forward pair is used by executeForward. The back pair is used by executeBack and also by
     * addFragment, popAddFragment and pushFragment.
     */
    public int forwardEnterAnimator = R.animator.ilop_fragment_slide_left_enter;
    public int forwardExitAnimator = R.animator.ilop_fragment_slide_left_exit;
    public int backEnterAnimator = R.animator.ilop_fragment_slide_right_enter;
    public int backExitAnimator = R.animator.ilop_fragment_slide_right_exit;

    /**
     * executeForward calls this after its repeat-click check. A true result cancels the forward.
     */
    public OnPreExcutePageForwardListener onPreExcuteForwardListener; //AFragmen执行前的，监听

    public final HashMap<Class<? extends AFragment>, APageConfigure.PageType> pageTypeMap; // Fragment类类型与AFragment类型的映射关系

    /**
     * The listener is registered on the activity's support FragmentManager before initpageSatck
     * adopts any fragments that are already added. So the activity must be able to hand out its
     * FragmentManager at this point.
     */
    public AFragmentManager(BaseActivity activity, int pageLayoutResId) {

        this.activity = activity;
        this.pageLayoutResId = pageLayoutResId;

        this.fragmentManager = activity.getSupportFragmentManager();
        this.backStackChangedListener = new BackStackChangedListener();

        this.fragmentManager.addOnBackStackChangedListener(this.backStackChangedListener);
        this.pageStack = new ArrayList<>();
        this.pageTypeMap = new HashMap<>();
        initpageSatck();
    }

    /**
     * 执行 该 Fragment page 针对回退的一些处理
     *
     * @param otherParams 参数列表
     */
    private synchronized boolean executeBack(Bundle otherParams) {
        // Returns true only when a page was popped. False means nothing was popped, because one
        // page or fewer is left, the top page is Root, or the page or backListener consumed the
        // event.
        ILog.d(TAG, "executeBack(): pagePack.size()" + pageStack.size());

        // 压栈的数量少于2个，说明没有可回退的了，直接返回
        if (pageStack.size() <= 1) {
            return false;
        }

        // 获取待被回退的Page
        AFragment currentAfragment = pageStack.get(pageStack.size() - 1);

        // 根据注解,如果该待被回退的Page是 Root类型的，那么也不允许回退
        final APageConfigure annotation = currentAfragment.getClass().getAnnotation(APageConfigure.class);
        if (null != annotation && APageConfigure.PageType.Root == annotation.pageType()) {
            return false;
        }

        // 检查下是否Page自己需要处理下回退的事件
        if (currentAfragment.onBack()) {
            ILog.d(TAG, "executeBack(): the back-ation is hold by the current page: " + currentAfragment.getClass().getSimpleName());
            return false;
        }

        // 如果外面有设置回退的监听器，就执行对应的回调处理
        if (null != backListener && backListener.onBack(currentPage)) {
            ILog.d(TAG, "executeBack(): the back-action is hold by BackListener");
            return false;
        }

        // The top is removed from pageStack only after every check has passed. Example: [A,B,C]
        // drops C, then shows B, hides currentPage and removes C from the FragmentManager.
        pageStack.remove(pageStack.size() - 1);
        AFragment lastFragment = pageStack.get(pageStack.size() - 1);
        if (null == lastFragment) {
            currentPage = null;
            currentPageAction = Action.None;
            return false;
        }
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (isNeedFragmentAnimator) {
                fragmentTransaction.setCustomAnimations(backEnterAnimator, backExitAnimator);// 进入动画，退出动画
            }
            fragmentTransaction.show(lastFragment).hide(currentPage)
                    .remove(currentAfragment); // show 上一个Fragment, 而且把当前的这个隐藏了, 然后remove当前这个Fragment
            // This transaction is not added to the back stack, so the FragmentManager will not
            // fire the listener. onBackStackChanged is called by hand so the new current page gets
            // onFragmentResume.
            currentPage = lastFragment;
            currentPageAction = Action.Back; // 本次Pager执行的操作是 BACK 回退
            fragmentTransaction.commit();
            backStackChangedListener.onBackStackChanged();
        } catch (Exception e) {
            // A failing transaction is only logged. The method still returns true, with pageStack
            // already shortened.
            ILog.e(TAG, "executeBack()", e);
        }

        return true;
    }

    /**
     * 清除所有的 非  Root Page 的所有Fragment
     */
    private synchronized void executeClearAllNormalPage() {
        // Pages with no annotation count as Normal. Example: [Home(Root), A, B] becomes [Home],
        // and A and B are removed from the FragmentManager in one transaction. currentPage is not
        // changed here.
        if (null != pageStack && pageStack.size() > 0) {
            ArrayList<AFragment> clearFragmentStack = new ArrayList<>();
            for (AFragment temp : pageStack) {
                final APageConfigure annotation = temp.getClass().getAnnotation(APageConfigure.class);
                if (null != annotation && APageConfigure.PageType.Root == annotation.pageType()) {
                    continue;
                }
                clearFragmentStack.add(temp);
            }

            // With only Root pages present, no empty transaction is committed.
            if (clearFragmentStack.size() <= 0) {
                return;
            }
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            for (AFragment fragment : clearFragmentStack) {
                pageStack.remove(fragment);
                fragmentTransaction.remove(fragment);
            }
            fragmentTransaction.commit();
        }

    }

    /**
     * 如果 LauchMode=Standard ： 直接用新的
     * 如果 LauchMode=SingleTop ： 当前也是该Fragment类，那么就忽略，
     * 如果 LauchMode=SingleTask ： 当前也是该Fragment类，那么就忽略，否则复用栈中已有的实例
     *
     * @param pageClazz   即将forward的这个类,会检查注解
     * @param otherParams 相关参数
     * @param allowBack   true:正常压栈, false：替换掉栈顶的Page，用户无法后退到它
     */
    private synchronized void executeForward(Class<? extends AFragment> pageClazz
            , Bundle otherParams
            , boolean allowBack) {

        if (pageClazz == null) {
            return;
        }
        long now = System.currentTimeMillis();
        String targetClazzName = pageClazz.getName();
        String currentClazzName = currentPage == null ? null : currentPage.getClass().getName();
        ILog.d(TAG, "pagef--time dur" + Math.abs(now - lastForwardTime));
        // Drops a repeat forward to the current page's class within 1000 ms. Example: last forward
        // at t=5000 and now t=5600 with the same class means ignored. At t=6000, or for another
        // class, it passes. lastForwardTime is updated before the veto listener runs, so a vetoed
        // forward still restarts the window.
        if (0 != lastForwardTime && 1000 > Math.abs(now - lastForwardTime) && targetClazzName.equals(currentClazzName)) {
            return;
        }
        lastForwardTime = now;

        // The veto listener only sees forwards that passed the repeat check.
        if (onPreExcuteForward(pageClazz)) {
            return;
        }

        ILog.d(TAG, "executeForward(): --- S ---");
        ILog.d(TAG, "executeForward(): page: " + pageClazz.getSimpleName() + " / allowBack: " + allowBack);

        dump("executeForward(): --- S");

        final String name = pageClazz.getName();

        // 获取Fragment的相关信息
        final APageConfigure.PageType targetPageType = getPageType(pageClazz);
        final APageConfigure.LaunchMode targetLaunchMode = getPageLaunchMode(pageClazz);
        // The check is on the exact class, so an instance of a subclass does not count as the same
        // page.
        final boolean isCurrentSameWithTarget = (null != currentPage && currentPage.getClass() == pageClazz) ? true : false;

        AFragment clazzFragment;
        // With an empty pageStack the first page goes in with replace. This removes whatever other
        // fragment is in the container, and executePendingTransactions runs it at once.
        if (pageStack.size() <= 0) { //当前打开的Fragment一个都没有,是第一个打开的Fragment，因此类型定义为哪一种都行
            switch (targetLaunchMode) {
                case SingleTask:
                case SingleTop:
                    if (isCurrentSameWithTarget) {
                        ILog.d(TAG, "executeForward(): ignored: the current page is same with the target page: " + pageClazz.getName());
                        currentPageAction = Action.None;
                        return;
                    }
                    break;
                default:
                    break;
            }

            clazzFragment = generateFragment(pageClazz, otherParams);
            switch (targetPageType) {
                case Root:
                    executeClearAllNormalPage(); // 把所有的Normal清空
                    break;
                default:
                    break;
            }
            try {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(pageLayoutResId, clazzFragment);
                pageStack.add(clazzFragment);
                currentPageAction = Action.Forward;
                currentPage = clazzFragment;
                fragmentTransaction.commit();
                // Running the transaction now means the page is attached before the listener calls
                // onFragmentResume on it.
                fragmentManager.executePendingTransactions();
                if (null != backStackChangedListener) {
                    backStackChangedListener.onBackStackChanged();
                }
            } catch (Exception e) {
                ILog.e(TAG, "executeForward()", e);
            }
            return;
        }

        clazzFragment = null;
        boolean newFragmentFlag = false; //默认就只能构建新的实例
        switch (targetLaunchMode) { //接下来就会走到下面
            case SingleTask:
                if (isCurrentSameWithTarget) {
                    ILog.d(TAG, "executeForward(): ignored: the current page is same with the target page: " + pageClazz.getName());
                    currentPageAction = Action.None;
                    return;
                }
                // The newest instance of the class is taken out of pageStack so it can be put back
                // on top, while pages above it stay. Example: [A,B,C] forward B with SingleTask
                // gives [A,C,B], with the old B shown again.
                newFragmentFlag = false; //允许在栈中找出对应的实例来用
                clazzFragment = findPageByType(pageClazz); //在栈中找出该类对应的实例
                if (null != clazzFragment) {
                    pageStack.remove(clazzFragment);
                }
                break;
            // SingleTop only ignores the call when the target is already on top. Otherwise a new
            // instance is built, the same as with Standard.
            case SingleTop:
                if (isCurrentSameWithTarget) {
                    ILog.d(TAG, "executeForward(): ignored: the current page is same with the target page: " + pageClazz.getName());
                    currentPageAction = Action.None;
                    return;
                }
                break;
            default:
                break;
        }

        //执行最后的逻辑
        switch (targetPageType) {
            case Root:
                executeClearAllNormalPage(); // 把所有的Normal清空
                break;
            default:
                break;
        }
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // With no reused instance, a new one is built with otherParams. A reused SingleTask
            // page keeps the arguments it was first given.
            if (null == clazzFragment) {
                clazzFragment = generateFragment(pageClazz, otherParams);
                newFragmentFlag = true;
            }
            // With allowBack false the top entry is swapped out; the entry is taken after any
            // SingleTask removal. The replaced fragment is also removed from the FragmentManager.
            if (allowBack) {
                pageStack.add(clazzFragment);
            } else {
                // Example: [A,B] forward C with allowBack false gives [A,C]. B leaves the
                // FragmentManager, so back from C returns to A.
                if (pageStack.size() > 0) {
                    AFragment replacedFragment = pageStack.remove(pageStack.size() - 1); //先移除最后一个
                    fragmentTransaction.remove(replacedFragment);
                }
                pageStack.add(clazzFragment);
            }

            if (isNeedFragmentAnimator) {
                fragmentTransaction.setCustomAnimations(forwardEnterAnimator, forwardExitAnimator);   // 进入动画，退出动画
            }
            // Root targets take this branch even when reused. isAdded decides between show and
            // add, so an instance already in the container is not added twice.
            if (newFragmentFlag || targetPageType == APageConfigure.PageType.Root) { // 隐藏当前的， 显示下一个fragment
                if (clazzFragment.isAdded()) {
                    fragmentTransaction.show(clazzFragment);
                } else {
                    fragmentTransaction.add(pageLayoutResId, clazzFragment);
                }
                if (currentPage != null) {// 上一个存在就隐藏
                    fragmentTransaction.hide(currentPage);
                }
            } else { // 复用栈中的实例，隐藏当前的再显示它
                if (null != currentPage) {
                    fragmentTransaction.hide(currentPage);
                }
                fragmentTransaction.show(clazzFragment);
            }
            fragmentTransaction.commit();// 提交事务
            // Executing at once attaches and shows the page before the listener calls
            // onFragmentResume on it below.
            fragmentManager.executePendingTransactions();//立刻提交
            currentPage = clazzFragment;  // 更新上次打开的Fragment
            currentPageAction = Action.Forward;
            if (null != backStackChangedListener) {
                backStackChangedListener.onBackStackChanged();
            }
        } catch (Exception e) {
            ILog.e(TAG, "executeForward()", e);
        }

        dump("executeForward");

        ILog.d(TAG, "executeForward(): --- E ---");
    }

    /**
     * 从Pager堆栈中去根据Class类,反向查找对应的Fragment
     *
     * @param pageClazz 待查找的AFragment类
     */
    private AFragment findPageByType(Class<? extends AFragment> pageClazz) {

        if (null == pageClazz) {
            return null;
        }

        AFragment result = null;
        AFragment temp = null;
        // Searches from the top, so the most recent instance of the exact class wins. Returns null
        // for a null class or when nothing matches.
        for (int i = pageStack.size() - 1; i >= 0; i--) { //反向查找
            temp = pageStack.get(i);
            if (null != temp) {
                if (pageClazz == temp.getClass()) {  //该类型与栈，同一个类型
                    result = temp;
                    break;
                }
            }
        }
        return result;
    }


    private AFragment generateFragment(Class<? extends AFragment> clazz, Bundle otherParams) {
        // Fragment.instantiate builds the page through its public no-argument constructor and
        // attaches otherParams. setArguments then sets the same Bundle again.
        AFragment instance = (AFragment) Fragment.instantiate(activity, clazz.getName(), otherParams);
        if (instance != null) {
            instance.setArguments(otherParams);
        }
        return instance;
    }

    /**
     * 获取指定类对应传入的Fragment的启动模式
     */
    private APageConfigure.LaunchMode getPageLaunchMode(Class<? extends AFragment> pageClazz) {
        // A page without @APageConfigure defaults to the Standard launch mode. getPageType below
        // defaults to Normal in the same way.
        APageConfigure.LaunchMode tmpLaunchMode = APageConfigure.LaunchMode.Standard;
        if (null != pageClazz && pageClazz.isAnnotationPresent(APageConfigure.class)) {
            APageConfigure annotation = pageClazz.getAnnotation(APageConfigure.class);
            if (null != annotation) {
                tmpLaunchMode = annotation.launchMode();
            }
        }

        return tmpLaunchMode;
    }

    /**
     * 获取指定类对应的Fragemnt的PageType
     */
    private APageConfigure.PageType getPageType(Class<? extends AFragment> pageClazz) {
        APageConfigure.PageType tmpPageType = APageConfigure.PageType.Normal;
        if (null != pageClazz && pageClazz.isAnnotationPresent(APageConfigure.class)) {
            APageConfigure annotation = pageClazz.getAnnotation(APageConfigure.class);
            if (null != annotation) {
                tmpPageType = annotation.pageType();
            }
        }
        return tmpPageType;
    }

    /**
     * Adopts fragments the FragmentManager already holds when the manager is built. It reads
     * FragmentManagerImpl's private mAdded list by reflection and appends each AFragment to
     * pageStack in that list's order. It hides every listed fragment, AFragment or not. If the
     * class or field is not found, the exception is printed, pageStack stays empty and currentPage
     * stays null.
     */
    private void initpageSatck() {
        try {
            Class fragmentManagerImplClass = Class.forName("androidx.fragment.app.FragmentManagerImpl");
            Field field = fragmentManagerImplClass.getDeclaredField("mAdded");
            field.setAccessible(true);

            List<Fragment> fragments = (List<Fragment>) field.get(this.fragmentManager);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            if (fragments != null && fragments.size() > 0) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof AFragment) {
                        pageStack.add((AFragment) fragment);
                    }
                    fragmentTransaction.hide(fragment);
                }
                fragmentTransaction.commit();
                fragmentManager.executePendingTransactions();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    // 回退栈监听器
    public class BackStackChangedListener implements FragmentManager.OnBackStackChangedListener {

        public static final String TAG = "AFragmentManager_BackStackChangedListener";

        /**
         * Private, so only the enclosing manager creates the listener.
         */
        private BackStackChangedListener() {
        }

        @Override
        public void onBackStackChanged() {

            ILog.d(TAG, "onBackStackChanged(): --- S ---");

            // Runs both when the FragmentManager's back stack changes and when navigation methods
            // call it directly. It resets currentPageAction to None and tells currentPage it has
            // resumed.
            Action currentAction = Action.Back;
            Action paPreviousAction = currentPageAction;

            currentPageAction = Action.None;

            if (null != currentPage) {
                String currentPageName = currentPage.getClass().getName();
                currentPage.onFragmentResume();
            }

            if (null != activity) {
                ILog.d(TAG, "onBackStackChanged(): --- E ---");
            }
        }
    }

    // 动作
    public enum Action {
        /**
         * None is set after the listener runs or when a forward is ignored. Forward and Back
         * record the last navigation step.
         */
        None,
        Forward,
        Back,
    }

    /**
     * Takes animator resource ids. They only apply after setNeedFragmentAnimator(true).
     */
    public void setAnimator(int forwardEnterAnimator, int forwardExitAnimator, int backEnterAnimator, int backExitAnimator) {
        this.forwardEnterAnimator = forwardEnterAnimator;
        this.forwardExitAnimator = forwardExitAnimator;
        this.backEnterAnimator = backEnterAnimator;
        this.backExitAnimator = backExitAnimator;
    }

    /**
     * 设置是否需要 fragment 动画，默认为 false ，即不需要动画。
     */
    public void setNeedFragmentAnimator(boolean needFragmentAnimator) {
        isNeedFragmentAnimator = needFragmentAnimator;
    }

    /**
     * 转入 executeForward 去打开指定的Fragment
     * @param clazz       待打开的AFragment类
     * @param otherParams 入参的 Params
     * @param allowBack   是否允许后退到当前Page
     */
    public void forward(Class<? extends AFragment> clazz, Bundle otherParams, boolean allowBack) {
        // Any exception from executeForward is logged and swallowed, so the caller gets no signal
        // of failure.
        try {
            executeForward(clazz, otherParams, allowBack);
        } catch (Exception e) {
            ILog.e(TAG, "forward()", e);
        }
    }

    public boolean back(Bundle otherParams) {

        // result starts as true, so when executeBack throws, back reports the event as handled.
        boolean result = true;

        try {
            result = executeBack(otherParams);
        } catch (Exception e) {
            ILog.e(TAG, "back()", e);
        }
        return result;
    }

    /**
     * Passes a null Bundle through to executeBack.
     */
    public boolean back() {
        return back(null);
    }

    /**
     * Logs the top of pageStack next to the top of the FragmentManager back stack. Entry names are
     * the tags given to addToBackStack. A name that is not a class name makes Class.forName throw,
     * which is printed, and the raw name is kept.
     */
    public void dump(String prefix) { // fragment的状态,与PageStack的状态
        ILog.d(TAG, prefix + "/dump(): --- S --- ");

        // PageStack的dump
        int pageStackSize = pageStack.size();
        String pageStackCurrent = pageStackSize > 0 ? pageStack.get(pageStackSize - 1).getClass().getSimpleName() : null;

        // BackStack的dump
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        String backStackCurrent = null;
        if (backStackEntryCount > 0) {
            backStackCurrent = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
            try {
                backStackCurrent = Class.forName(backStackCurrent).getSimpleName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ILog.d(TAG, prefix + "/dump(): pageStackSize: " + pageStackSize);
        ILog.d(TAG, prefix + "/dump(): backStackEntryCount: " + backStackEntryCount);
        ILog.d(TAG, prefix + "/dump(): pageStack.current: " + pageStackCurrent);
        ILog.d(TAG, prefix + "/dump(): backStack.current: " + backStackCurrent);

        ILog.d(TAG, prefix + "/dump(): --- E --- ");
    }


    /**
     * A class that cannot be loaded, or any exception from the overload, is only logged.
     */
    public void addFragment(String className, Bundle otherParams, String tag) {

        try {
            final Class clazz = Class.forName(className);
            if (null != clazz) {
                addFragment(clazz, otherParams, tag);
            }
        } catch (Exception e) {
            ILog.e(TAG, "Can't found AFragment :" + className);
        }
    }

    /**
     * Brings a page to the top. The newest instance in pageStack is reused and only shown.
     * Otherwise a new one is added to the container under tag and recorded on the FragmentManager
     * back stack. currentPage must be set beforehand: if it is null, hide or the log throws and
     * the exception is logged after pageStack has already been reordered.
     */
    public void addFragment(Class<? extends AFragment> pageClazz, Bundle otherParams, String tag) {
        AFragment pageFragment = findPageByType(pageClazz); //在栈中找出该类对应的实例
        boolean isNewFragment = false;
        if (pageFragment == null) {
            isNewFragment = true;
            pageFragment = generateFragment(pageClazz, otherParams);
        }

        if (null == pageFragment) {
            ILog.i(TAG, "GenerateFragment Failed:" + pageClazz.getName());
            return;
        }

        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (isNeedFragmentAnimator) {
                fragmentTransaction.setCustomAnimations(backEnterAnimator, backExitAnimator);
            }
            // Removing and then adding moves an existing instance to the end. For a new instance
            // the remove does nothing.
            pageStack.remove(pageFragment);
            pageStack.add(pageFragment);
            if (isNewFragment) {
                ILog.i(TAG, "add new page");
                fragmentTransaction.add(pageLayoutResId, pageFragment, tag);
                fragmentTransaction.addToBackStack(tag);
            }
            fragmentTransaction.hide(currentPage);
            ILog.i(TAG, "hide:" + currentPage.getClass().getName());
            fragmentTransaction.show(pageFragment);
            ILog.i(TAG, "show:" + pageFragment.getClass().getName());
            currentPage = pageFragment;
            currentPageAction = Action.Back; // 本次Pager执行的操作是 BACK 回退
            fragmentTransaction.commit();
            fragmentManager.executePendingTransactions(); // 尽快执行上面提交的Fragment事务
            if (!isNewFragment) { // A new page's back stack entry already fired the listener
                backStackChangedListener.onBackStackChanged();
            }
            ILog.i(TAG, "after add:" + fragmentManager.getBackStackEntryCount());
        } catch (Exception e) {
            ILog.e(TAG, "executeBack()", e);
        }
    }

    /**
     * 先弹出栈顶的Page，再添加或显示指定的Page
     */
    public void popAddFragment(Class<? extends AFragment> pageClazz, Bundle otherParams, String tag) {
        // Finds or builds the target first, then popFragment drops the top page and pops one
        // FragmentManager back-stack entry; the rest matches addFragment. Example: [A,B] with
        // target C pops B, makes A current, then adds C and hides A, giving [A,C].
        AFragment pageFragment = findPageByType(pageClazz); //在栈中找出该类对应的实例
        boolean isNewFragment = false;
        if (pageFragment == null) {
            isNewFragment = true;
            pageFragment = generateFragment(pageClazz, otherParams);
        }

        if (null == pageFragment) {
            ILog.i(TAG, "GenerateFragment Failed:" + pageClazz.getName());
            return;
        }

        popFragment();
        if (activity.isFinishing()) { // popFragment closed the page, so nothing is added
            return;
        }

        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (isNeedFragmentAnimator) {
                fragmentTransaction.setCustomAnimations(backEnterAnimator, backExitAnimator);
            }
            pageStack.remove(pageFragment);
            pageStack.add(pageFragment);
            if (isNewFragment) {
                ILog.i(TAG, "add new page");
                fragmentTransaction.add(pageLayoutResId, pageFragment, tag);
                fragmentTransaction.addToBackStack(tag);
            }
            fragmentTransaction.hide(currentPage);
            ILog.i(TAG, "hide:" + currentPage.getClass().getName());
            fragmentTransaction.show(pageFragment);
            ILog.i(TAG, "show:" + pageFragment.getClass().getName());
            currentPage = pageFragment;
            currentPageAction = Action.Back;
            fragmentTransaction.commit();
            fragmentManager.executePendingTransactions();
            if (!isNewFragment) { // A new page's back stack entry already fired the listener
                backStackChangedListener.onBackStackChanged();
            }
            ILog.i(TAG, "after add:" + fragmentManager.getBackStackEntryCount());
        } catch (Exception e) {
            ILog.e(TAG, "executeBack()", e);
        }
    }

    /**
     * Calls onBack on the top page without using its result, then removes the page from pageStack.
     * An empty stack finishes the activity. Otherwise the new top becomes currentPage and the last
     * back-stack transaction is reversed at once. If there was none, the activity is finished too.
     * Example: [A,B] leaves [A] with A current.
     */
    public void popFragment() {
        ILog.i(TAG, "popFragent");
        if (pageStack.size() >= 1) {
            pageStack.get(pageStack.size() - 1).onBack();
            ILog.i(TAG, "popFragment Name:" + pageStack.get(pageStack.size() - 1).getClass().getName());
            pageStack.remove(pageStack.size() - 1);
        } else {
            ILog.i(TAG, "popFragment ERROR");
        }

        // 当前操作，就已经pop出去了，还有最后一个，所以要看 pagestack的数量，要对应。
        if (pageStack.size() == 0) {
            activity.finish();
            return;
        }
        currentPage = pageStack.get(pageStack.size() - 1);
        ILog.i(TAG, "before:" + fragmentManager.getBackStackEntryCount());
        if (!fragmentManager.popBackStackImmediate()) { // 若fragmentManager的回退栈为 0 的时候，就直接回退原来的 Activity
            ILog.i(TAG, "after:" + fragmentManager.getBackStackEntryCount());
            activity.finish();
        }
        ILog.i(TAG, "after:" + fragmentManager.getBackStackEntryCount());

    }

    /**
     * @param className   clazz class name
     * @param otherParams the args/argument of class-name
     * @param tag         the fragment tag and back stack name
     */
    public void pushFragment(String className, Bundle otherParams, String tag) {

        // Same name lookup and logging as addFragment(String).
        try {
            final Class clazz = Class.forName(className);
            if (null != clazz) {
                pushFragment(clazz, otherParams, tag);
            }
        } catch (Exception e) {
            ILog.e(TAG, "Can't found AFragment :" + className);
        }
    }

    public void pushFragment(Class<? extends AFragment> pageClazz, Bundle otherParams, String tag) {
        // Swaps the current page for the target instead of stacking it. Example: pageStack [A,B]
        // with B current gives [A,C] after pushFragment(C). A new instance gets its own back-stack
        // entry. A reused one is only moved to the end of pageStack.
        AFragment pageFragment = findPageByType(pageClazz); //在栈中找出该类对应的实例
        final boolean isNewFragment = null == pageFragment;
        if (pageFragment == null) {
            pageFragment = generateFragment(pageClazz, otherParams);
        }

        if (null == pageFragment) {
            ILog.i(TAG, "GenerateFragment Failed:" + pageClazz.getName());
            return;
        }

        try {
            ILog.i(TAG, "pushFragment: before  backStackCount" + fragmentManager.getBackStackEntryCount());
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (isNeedFragmentAnimator) {
                fragmentTransaction.setCustomAnimations(backEnterAnimator, backExitAnimator);
            }

            if (fragmentManager.getBackStackEntryCount() >= 1) {
                // popBackStack is only queued. It runs before the commit below when
                // executePendingTransactions is called, because both wait in the same order.
                fragmentManager.popBackStack();
            }
            ILog.i(TAG, "currentPage:" + (currentPage == null ? "null"
                    : currentPage.getClass().getName()));
            ILog.i(TAG, " remove :" + pageStack.remove(currentPage)); //移除当前的Page

            currentPage = pageFragment;
            // replace removes every fragment currently added to pageLayoutResId, hidden ones
            // included, before adding the target under tag.
            fragmentTransaction.replace(pageLayoutResId, pageFragment, tag);
            if (isNewFragment) {// 新打开的Fragment ， 就新增  Fragment,并且展示
                pageStack.add(pageFragment);
                fragmentTransaction.addToBackStack(tag);
            } else {
                pageStack.remove(pageFragment);
                pageStack.add(pageFragment);
            }
            fragmentTransaction.commit();
            // The listener runs after executePendingTransactions, so onFragmentResume reaches the
            // new page after its replace has executed.
            fragmentManager.executePendingTransactions();
            if (!isNewFragment) { // A new page's back stack entry already fired the listener
                backStackChangedListener.onBackStackChanged();
            }
            ILog.i(TAG, "pushFragment: after  backStackCount" + fragmentManager.getBackStackEntryCount());
        } catch (Exception e) {
            ILog.e(TAG, "executeBack()", e);
        }
    }

    public void onResume() {

    }

    /**
     * 设置回退监听
     */
    public void setBackListener(IBackListener backListener) {
        this.backListener = backListener;
    }

    /**
     * 设置前进前的拦截监听
     */
    public void setOnPreExcuteForwardListener(OnPreExcutePageForwardListener onPreExcuteForwardListener) {
        this.onPreExcuteForwardListener = onPreExcuteForwardListener;
    }

    public IBackListener getBackListener() {
        return backListener;
    }

    /**
     * executeBack passes currentPage here, after the page's own onBack has declined the event.
     */
    public interface IBackListener {
        // return true 拦截回退
        // return false 继续执行
        boolean onBack(AFragment currentFragment);
    }

    /**
     * 前进前的拦截器
     */
    public interface OnPreExcutePageForwardListener {
        // return true 拦截前进
        // return false 继续执行
        boolean onPreExcutePageForward(Class pageClazz);
    }

    /**
     * With no listener set, this returns false, so forwards go ahead by default.
     */
    public boolean onPreExcuteForward(Class<? extends AFragment> pageClazz) {
        if (null != onPreExcuteForwardListener) {
            return onPreExcuteForwardListener.onPreExcutePageForward(pageClazz);
        }
        return false;
    }

    /**
     * 防止短时间内重复打开同一个fragment
     */
    public long lastForwardTime = 0;


    public AFragment getCurrentPage() {
        return currentPage;
    }
}

/*
 * Process-wide ordered list of processor callbacks. Requests made through asyncRequestApi pass
 * through it before sending, and their responses pass through it before the listener runs. Both
 * handle methods walk the list in order and stop at the first callback that returns false, which
 * vetoes the send or suppresses the listener callback.
 */
package com.alibaba.ailabs.tg.mtop;

import androidx.annotation.NonNull;

import com.alibaba.ailabs.tg.mtop.callback.MtopProcessorCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopProcessorManager {

    public List<MtopProcessorCallback> mMtopProcessorCallbackList = Collections.synchronizedList(new ArrayList<MtopProcessorCallback>());

    /**
     * Lazily created with double-checked locking; volatile makes the fully built instance visible
     * to other threads.
     */
    public static volatile MtopProcessorManager sInstance;

    public static MtopProcessorManager getInstance(){
        if (sInstance == null) {
            synchronized (MtopProcessorManager.class) {
                if (sInstance == null) {
                    sInstance = new MtopProcessorManager();
                }
            }
        }
        return sInstance;
    }

    public void addFirst(MtopProcessorCallback callback) {
        // Inserting at index 0 makes this callback run before all those already registered.
        mMtopProcessorCallbackList.add(0, callback);
    }

    public void addLast(MtopProcessorCallback callback) {
        // Appending at size() is the same as addProcessor: the callback runs after the existing
        // ones.
        mMtopProcessorCallbackList.add(mMtopProcessorCallbackList.size(), callback);
    }

    public void addProcessor(MtopProcessorCallback callback) {
        mMtopProcessorCallbackList.add(callback);
    }

    public boolean handleAfterRequestProcessors(IMTOPDataObject request, Class<?> outClass, OnResponseListener listener,
                                                    int userFlag, boolean handled, BaseOutDo baseOutDo,
                                                    String errorCode, String errorMsg, String... extras) {
        // With no callbacks the result stays true. Otherwise it is the last callback's answer, and
        // it turns false as soon as one callback declines.
        boolean result = true;
        for (MtopProcessorCallback callback : mMtopProcessorCallbackList) {
            result = callback.afterRequestProcessor(request, outClass, listener, userFlag, handled, baseOutDo, errorCode, errorMsg, extras);
            if (!result) {
                break;
            }
        }
        return result;
    }

    public boolean handleBeforeRequestProcessors(@NonNull IMTOPDataObject request, Class<?> outClass, OnResponseListener listener, int userFlag) {
        boolean result = true;
        for (MtopProcessorCallback callback : mMtopProcessorCallbackList) {
            result = callback.beforeRequestProcessor(request, outClass, listener, userFlag);
            if (!result) {
                break;
            }
        }
        return result;
    }
}

/*
 * React Native native module through which JavaScript reports two one-time milestones, render
 * completion and SDK load completion, for native code to observe. Render completion is latched in
 * renderCompleted, so a listener registered after the fact is still called at once. SDK load
 * completion both completes a settable future and sets sdkLoadReady. waitSDKLoadCompletedReady
 * returns at once if the flag is already set, and otherwise blocks on the future for up to ten
 * seconds. The volatile and atomic fields let values written by the bridge calls be seen by other
 * threads.
 */
package com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.bone;

import com.aliyun.alink.alirn.log.RNLogHolder;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.common.futures.SimpleSettableFuture;
import com.facebook.react.module.annotations.ReactModule;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

@ReactModule(name = "RCTBoneBootStrap")
public class BoneBootStrap extends ReactContextBaseJavaModule {
    public static final String TAG = "BoneBootStrap";

    public volatile RenderCompletedListener renderCompletedListener;
    public AtomicBoolean sdkLoadReady = new AtomicBoolean(false);
    public SimpleSettableFuture<Boolean> waitingSDKLoadCompletedFuture = new SimpleSettableFuture<>();
    public AtomicBoolean renderCompleted = new AtomicBoolean(false);

    public BoneBootStrap(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RCTBoneBootStrap";
    }

    @ReactMethod
    public void onRenderCompleted() {
        RNLogHolder.d(TAG, "onRenderCompleted");
        renderCompleted.set(true);
        // The listener is read once into a local, so a concurrent setRenderCompletedListener
        // cannot change it between the null check and the call.
        RenderCompletedListener listener = renderCompletedListener;
        if (listener != null) {
            listener.onRenderCompleted();
        }
    }

    @ReactMethod
    public void onSDKLoadCompleted() {
        RNLogHolder.d(TAG, "onSDKLoadCompleted");
        // The future is completed before the flag is set, so a waiter that saw the flag still
        // false is released by the future.
        if (waitingSDKLoadCompletedFuture != null) {
            waitingSDKLoadCompletedFuture.set(true);
        }
        sdkLoadReady.set(true);
    }

    public void setRenderCompletedListener(RenderCompletedListener listener) {
        renderCompletedListener = listener;
        // If rendering already finished, the new listener is called right away on the caller's
        // thread; in that case listener must not be null.
        if (renderCompleted.get()) {
            listener.onRenderCompleted();
        }
    }

    /**
     * Blocks until onSDKLoadCompleted has run, waiting at most 10 seconds; InterruptedException,
     * ExecutionException and TimeoutException from the wait propagate unchanged.
     */
    public void waitSDKLoadCompletedReady() throws InterruptedException, ExecutionException, TimeoutException {
        if (sdkLoadReady.get()) {
            return;
        }
        SimpleSettableFuture<Boolean> future = waitingSDKLoadCompletedFuture;
        if (future == null) {
            // A prior waiter already saw the load complete.
            return;
        }
        try {
            future.get(10, TimeUnit.SECONDS);
            // Clearing the field after a successful wait lets later callers return at the null
            // check without waiting again.
            waitingSDKLoadCompletedFuture = null;
        } catch (Throwable t) {
            // The caught throwable is rethrown as is, so a timeout still reaches the caller as
            // TimeoutException.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    public interface RenderCompletedListener {
        void onRenderCompleted();
    }

}

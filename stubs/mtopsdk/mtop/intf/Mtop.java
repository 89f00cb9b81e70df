// Stand-in for the mtop gateway SDK's Mtop: one instance per process holding the MtopConfig and environment.
package mtopsdk.mtop.intf;

import android.content.Context;

import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.global.MtopConfig;

/**
 * Keeps one lazily made instance per process. Only the first non-null context is stored, as its
 * application context where that is non-null.
 */
public class Mtop {

    private static volatile Mtop instance;

    private final MtopConfig mtopConfig = new MtopConfig();
    private Context context;

    private Mtop() {
    }

    public static Mtop instance(Context context) {
        if (instance == null) {
            synchronized (Mtop.class) {
                if (instance == null) {
                    instance = new Mtop();
                }
            }
        }
        if (context != null && instance.context == null) {
            instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return instance;
    }

    public MtopConfig getMtopConfig() {
        return mtopConfig;
    }

    public Context getContext() {
        return context;
    }

    public Mtop switchEnvMode(EnvModeEnum envMode) {
        if (envMode != null) {
            mtopConfig.envMode = envMode;
        }
        return this;
    }
}

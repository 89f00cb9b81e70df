/*
 * Extends JobIntentService so that a SecurityException thrown while dequeuing work is swallowed
 * and reported as no work by returning null.
 */
package androidx.core.app;

public abstract class MyJobIntentService extends JobIntentService {

    @Override
    public GenericWorkItem dequeueWork() {
        GenericWorkItem work = null;
        try {
            work = super.dequeueWork();
        } catch (SecurityException e) {
            work = null;
        }
        return work;
    }
}

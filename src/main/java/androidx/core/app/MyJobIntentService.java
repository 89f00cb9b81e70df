package androidx.core.app;

// The first commit files this class as android/support/v4/app/MyJobIntentService.java; its callers import it from this package, where the
// package-private members it extends live. This is the one copy in the build.

public abstract class MyJobIntentService extends JobIntentService {

    @Override
    public GenericWorkItem dequeueWork() {
        GenericWorkItem work = null;
        try {
            // A SecurityException here becomes null, which ends work processing the same way an
            // empty queue does.
            work = super.dequeueWork();
        } catch (SecurityException e) {
            work = null;
        }
        return work;
    }
}

/*
 * Wraps the androidx simple pool so acquire and release run under one private lock, letting
 * threads share a bounded pool.
 */
package app.sync;

import androidx.core.util.Pools;

import kotlin.jvm.internal.Intrinsics;

public class SynchronizedObjectPool extends Pools.SimplePool {

    private final Object lock = new Object();

    public SynchronizedObjectPool(int maxPoolSize) {
        super(maxPoolSize);
    }

    @Override
    public boolean release(Object instance) {
        // Null instances are rejected with an exception before the lock is taken.
        Intrinsics.checkNotNullParameter(instance, "instance");
        synchronized (lock) {
            return super.release(instance);
        }
    }

    @Override
    public Object acquire() {
        synchronized (lock) {
            return super.acquire();
        }
    }
}

package app.thread;

import android.os.Process;

/**
 * Runs a runnable on the current thread after setting that thread's priority (see
 * NamedThreadFactory).
 */
final class PriorityRunnable implements Runnable {
    private final Runnable runnable;
    private final int priority;

    PriorityRunnable(Runnable runnable, int priority) {
        this.runnable = runnable;
        this.priority = priority;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(priority);
        runnable.run();
    }
}

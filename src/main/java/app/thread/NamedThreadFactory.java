package app.thread;

import android.os.Process;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.google.android.gms.common.internal.Preconditions;

/**
 * NamedThreadFactory implements a ThreadFactory that uses a default factory to create the threads but at the same time
 * sets the given name on them so the created threads are easier to identify.
 * <p>
 * Each runnable is wrapped in a PriorityRunnable before the thread is created.
 */
public class NamedThreadFactory implements ThreadFactory {
    private final String name;

    private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

    /**
     * Standard constructor.
     *
     * @param nombre Name for the created threads.
     */
    public NamedThreadFactory(String nombre) {
        Preconditions.checkNotNull(nombre, "Name must not be null");
        name = nombre;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Thread newThread(Runnable runnable) {
        // The thread runs the wrapper, not the caller's runnable, so the default priority given
        // here goes with every task.
        Runnable wrapper = new PriorityRunnable(runnable, Process.THREAD_PRIORITY_DEFAULT);
        Thread t = defaultFactory.newThread(wrapper);
        // Every thread from this factory gets the same name, replacing the default factory's
        // numbered name, so threads can't be told apart by name.
        t.setName(name);
        return t;
    }
}

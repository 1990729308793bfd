/*
 * Schedules named jobs of a Job.Kind after a delay, flushes them, and exposes a Backend.
 */
package app.storage;

import metrics.Backend;
import metrics.Job;

public interface Scheduler {
    void flush();

    void schedule(long delay, Job.Kind work, String name);

    Backend getBackend();
}

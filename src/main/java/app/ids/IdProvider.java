package app.ids;

import com.google.android.gms.tasks.Task;

/**
 * Both calls return a Task instead of blocking for the value.
 */
public interface IdProvider {
    Task load(boolean forceRefresh);

    Task getId();
}

/*
 * Creates a new Task for injection on each get() call, reading a Context, a name and an integer id
 * from three providers.
 */
package app.storage;

import android.content.Context;

import di.Factory;
import inject.InstanceProvider;

public final class TaskFactory implements Factory {
    private final InstanceProvider contextProvider;
    private final InstanceProvider nameProvider;
    private final InstanceProvider idProvider;

    public TaskFactory(InstanceProvider contextProvider, InstanceProvider nameProvider, InstanceProvider idProvider) {
        this.contextProvider = contextProvider;
        this.nameProvider = nameProvider;
        this.idProvider = idProvider;
    }

    public static TaskFactory create(InstanceProvider contextProvider, InstanceProvider nameProvider, InstanceProvider idProvider) {
        return new TaskFactory(contextProvider, nameProvider, idProvider);
    }

    /**
     * This static form builds a Task straight from values without any providers.
     */
    public static Task createTask(Context context, String name, int id) {
        return new Task(context, name, id);
    }

    @Override
    public Task get() {
        // The id provider must yield an Integer: a null fails with NullPointerException when
        // intValue() is called, and any other type fails the cast.
        return createTask((Context) contextProvider.get(), (String) nameProvider.get(), ((Integer) idProvider.get()).intValue());
    }
}

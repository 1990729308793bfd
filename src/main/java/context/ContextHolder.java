/*
 * Holds the current Context and tells listeners when one is set. setContext stores it and calls
 * each registered listener, and a listener added while a context is held is called at once before
 * being kept.
 */
package context;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ContextHolder {
    /**
     * A listener added twice is kept once, and setContext iterates over a snapshot of the set.
     */
    private final Set listeners = new CopyOnWriteArraySet();
    private volatile Context context;

    public final void addListener(OnContextAvailableListener listener) {
        Context currentContext = this.context;
        if (currentContext != null) {
            listener.onContextAvailable(currentContext);
        }

        this.listeners.add(listener);
    }

    public final void clearContext() {
        this.context = null;
    }

    public final void setContext(Context context) {
        this.context = context;
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            ((OnContextAvailableListener)iterator.next()).onContextAvailable(context);
        }

    }
}

/*
 * Receives a raw, untyped List through its single method, onListLoaded.
 */
package app.callbacks;

import java.util.List;

public interface ListCallback {
    void onListLoaded(List list);
}

/*
 * Separate methods for a loaded list, a refreshed list and an error message.
 */
package app.callbacks;

import java.util.List;

public interface ItemsCallback {
    void onItemsLoaded(List items);

    void onErrorMessage(String message);

    void onItemsRefreshed(List items);
}

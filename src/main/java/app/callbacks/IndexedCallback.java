package app.callbacks;

/**
 * Receives a resource id that selects what to show, with its value; the value is an untyped Object.
 */
public interface IndexedCallback {
    void onIndexedItem(int resource, Object value);
}

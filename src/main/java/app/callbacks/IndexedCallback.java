package app.callbacks;

/**
 * Receives an index i with its value; the value is an untyped Object.
 */
public interface IndexedCallback {
    void onIndexedItem(int i, Object value);
}

/*
 * Receives one String through onTextResult, its only method, and returns nothing.
 */
package app.callbacks;

public interface TextCallback {
    void onTextResult(String text);
}

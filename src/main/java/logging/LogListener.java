/*
 * Three logging hooks keyed by a tag; only logError also receives an Exception.
 */
package logging;

public interface LogListener {
    void logDebug(String tag, String message);
    void logError(String tag, String message, Exception ex);
    void logInfo(String tag, String message);
}

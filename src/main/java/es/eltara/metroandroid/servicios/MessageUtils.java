/*
 * Cuts an over-long message to at most maxLength characters and hands it to a LogUploadTask run
 * through TaskRunner.
 */
package es.eltara.metroandroid.servicios;

import android.content.Context;
import android.text.TextUtils;

import net.jalrafen.LogUploadTask;
import app.media.TaskRunner;

public abstract class MessageUtils {
    public static int maxLength = 1499;

    public static void showTruncatedMessage(Context context, String message) {
        // A null or empty message passes through unchanged. A 2000-character message becomes its
        // first 1499 characters.
        if (!TextUtils.isEmpty(message) && message.length() >= maxLength) {
            message = message.substring(0, maxLength);
        }
        TaskRunner.execute(new LogUploadTask(context, message));
    }
}

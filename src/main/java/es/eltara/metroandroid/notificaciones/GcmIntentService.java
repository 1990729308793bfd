/*
 * Turns an incoming push intent into a system notification. onHandleIntent stores the "message"
 * extra in the mensaje field when the resolver reports type "gcm", then calls handleMessage.
 * handleMessage classifies the text by prefix, using buildMessage to pull a line name for "Línea"
 * messages. showNotification posts the result with a tap intent to EltaRaActivity carrying the
 * type and, for incidents, the line id. GcmBroadcastReceiver.finishIntent runs after every intent.
 */
package es.eltara.metroandroid.notificaciones;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;

import org.apache.commons.lang3.StringUtils;

import unnamed.GcmMessageResolver;
import unnamed.LineIncidentMessage;
import unnamed.NotificationType;
import unnamed.PushMessage;

public class GcmIntentService extends IntentService {

    /**
     * Shared state: handleMessage and buildMessage read this field, so it must be set before they
     * run.
     */
    private String mensaje;
    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    // Returns the line name found between "Línea" and the first ':' of the message, or null.
    private String parseLineName(String message) {
        String elementoTexto = null;
        // Example: "Línea 5: cortada" keeps "Línea 5", splits into "" and " 5", and returns "5".
        // No colon gives null, and a colon with no "Línea" before it gives null too.
        int posicionPuntos = message.indexOf(":");
        if (posicionPuntos > -1) {
            elementoTexto = message.substring(0, posicionPuntos);
            String [] linea = elementoTexto.split("Línea");
            if (linea != null && linea.length >= 2) {
                elementoTexto = linea[1];
                if (elementoTexto != null)
                    elementoTexto = elementoTexto.trim();
            }
            else
                elementoTexto = null;
        }
        return elementoTexto;
    }

    private void handleMessage() {
        PushMessage msgPush = null;
        if (StringUtils.isNotEmpty(mensaje)) {
            if (mensaje.startsWith("Noticia:")) {
                msgPush = new PushMessage(NotificationType.noticia, mensaje);
            }
            else if (mensaje.startsWith("Línea")) {
                // Can still yield a general message when no line name is parsed.
                msgPush = buildMessage();
            }
            else
                msgPush = new PushMessage(NotificationType.general, mensaje);

            if (msgPush != null)
                showNotification(msgPush);
        }

    }

    /**
     * Uses the fixed id 1, so each new notification replaces the one already shown.
     */
    private void showNotification(PushMessage message) {
        Intent contentIntent = createContentIntent(message);

        mNotificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);


        // FLAG_CANCEL_CURRENT discards an earlier pending intent with request code 0, so the
        // extras of this message are the ones delivered.
        PendingIntent contentIntentPending = PendingIntent.getActivity(this, 0,
                contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Build the notification
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_alert_metro)
                        .setContentTitle("Metro de Madrid")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message.getText()))
                        .setContentText(message.getText())
                        .setDefaults(Notification.DEFAULT_ALL);

        builder.setContentIntent(contentIntentPending);

        // Send the notification.
        mNotificationManager.notify(1, builder.build());
    }

    private Intent createContentIntent(PushMessage message) {
        Intent contentIntent = null;

        if (message != null) {
            contentIntent = new Intent(this, EltaRaActivity.class);
            contentIntent.putExtra("TipoNotificacion", message.getType().name());
            // The cast assumes every incidencia message is a LineIncidentMessage.
            if (message.getType() == NotificationType.incidencia)
                contentIntent.putExtra("IdLineaNotificacion", ((LineIncidentMessage) message).getLineId());
            // SINGLE_TOP reuses the activity if it is already on top instead of stacking another
            // copy.
            contentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return contentIntent;
    }

    private PushMessage buildMessage() {
        String linea = parseLineName(mensaje);
        PushMessage message = null;

        if (linea != null)
            message = new LineIncidentMessage(linea);
        else
            message = new PushMessage(NotificationType.general, mensaje);

        // Sets the full original text, so the notification shows the whole message rather than
        // only the line name.
        message.setText(mensaje);

        return message;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GcmMessageResolver resolver = GcmMessageResolver.getInstance(this);
        String messageType = resolver.getMessageType(intent);
        if (!extras.isEmpty()) {
            if ("gcm".equals(messageType)) {
                mensaje = extras.getString("message");
                // Post notification of received message.
                handleMessage();
            }
        }
        // Called whether or not a notification was posted, including for non-"gcm" types and empty
        // extras.
        GcmBroadcastReceiver.finishIntent(intent);
    }



}

/*
 * Builds the app's notice dialogs: an update prompt, a server info message in the current
 * language, an error with retry and discard, and a simple title/message fragment dialog. The
 * update, message and error dialogs cannot be closed with back or an outside touch. After show(),
 * their positive button gets a View.OnClickListener in place of the builder's listener, so
 * clicking it does not dismiss the dialog unless that listener calls dismiss(). An info message is
 * recorded as seen in preferences under "mensaje_info#" plus its id, and yaMostrado reads that
 * record so callers can skip messages already seen.
 */
package es.eltara.metroandroid.servicios;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.base.ConfirmDialogFragment;
import app.callbacks.FragmentCallback;
import app.prefs.Preferences;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.nube.MensajeInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class DialogosAlerta {

    public static AlertDialog crearDialogoActualizarApp(final Activity activity) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.titulo_app_dialog)
                .setMessage(R.string.mensaje_actualizacion)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        // getButton only returns the button after show(), so the listener must be swapped here.
        // This click does not dismiss the dialog: it stays on screen while the store opens.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //utilizamos el packageName para hacer una petición a la app en Google Play
                String packageName = activity.getPackageName();
                try {
                    // The market: scheme is tried first. If no activity handles it,
                    // ActivityNotFoundException is thrown and the web store page is opened
                    // instead.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (android.content.ActivityNotFoundException anfe) { //en el caso de no tener instalada la app, abrimos el navegador del dispositivo
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }

            }
        });

        return alertDialog;
    }

    public static AlertDialog crearDialogoMensaje(final Activity activity, final MensajeInfo mensaje) {

        final LocaleManager.Language currentLanguage = LocaleManager.loadLanguage(activity);
        // The text is picked by the language saved in LocaleManager.
        final String textoMensaje = mensaje.getTablaMensajes().get(currentLanguage);

        // With no text, or empty text, for that language, nothing is shown and the method returns
        // null, so callers must handle null.
        if (!TextUtils.isEmpty(textoMensaje)) {
            final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.titulo_app_dialog)
                    .setMessage(textoMensaje)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);

            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The message counts as seen only when OK is pressed, and the mark is written
                    // before the dialog closes.
                    marcarMensajeMostrado(activity, mensaje);
                    alertDialog.dismiss();
                }
            });

            return alertDialog;
        }
        return null;
    }

    /**
     * Retry opens the store the same way as the update prompt. Discard keeps the builder's
     * listener, so that button closes the dialog as AlertDialog does by default.
     */
    public static AlertDialog crearDialogoError(Activity activity, String mensaje) {
        // Copy of the activity captured by the positive-button listener.
        final Activity fActivity = activity;
        final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.titulo_app_dialog)
                .setMessage(mensaje)
                .setPositiveButton(R.string.button_retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton(R.string.button_discard, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //utilizamos el packageName para hacer una petición a la app en Google Play
                String packageName = fActivity.getPackageName();
                try {
                    fActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (android.content.ActivityNotFoundException anfe) { //en el caso de no tener instalada la app, abrimos el navegador del dispositivo
                    fActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    alertDialog.dismiss();
                }

            }
        });

        return alertDialog;
    }

    private static String claveMensajeInfo(MensajeInfo mensajeInfo) {
        // Example: message id 7 gives the key "mensaje_info#7".
        return "mensaje_info#" + mensajeInfo.getIdMensaje();
    }

    private static void marcarMensajeMostrado(Activity activity, MensajeInfo mensajeInfo) {
        Preferences.putInt(activity, claveMensajeInfo(mensajeInfo), 1);
    }

    public static boolean yaMostrado(Activity activity, MensajeInfo mensajeInfo) {
        // A null message is never reported as shown. Any non-zero stored value counts as shown,
        // and marcarMensajeMostrado stores 1.
        int valor = 0;
        if (mensajeInfo != null)
            valor = Preferences.getInt(activity, claveMensajeInfo(mensajeInfo), 0);

        return valor != 0;
    }

    public static void mostrarDialogoSimple(final AppCompatActivity activity, ConfirmDialogFragment.ButtonMode buttonMode, final String titulo,
                                     final String mensaje, FragmentCallback callback ) {
        try {
            // views and valores are parallel: the title fills R.id.title and the message fills
            // R.id.content, index for index.
            int[] views = {R.id.title, R.id.content};

            List<String> valores = new ArrayList<>();
            valores.add(titulo);
            valores.add(mensaje);

            ConfirmDialogFragment.newInstance(R.layout.custom_alert_dialog, views, valores, activity, callback, buttonMode)
                    .show(activity.getSupportFragmentManager(), "AlertDialog");
        } catch (Exception e) {
            // Any exception while building or showing the fragment is only logged, so the caller
            // gets no signal that nothing appeared.
            Log.e("es.mm.metroandroid", "No ha sido posible mostrar el alertDialog simple con mensaje: " + mensaje);
            e.printStackTrace();
        }
    }
}

package app.media;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.core.view.ViewCompat;

import util.FontLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utilidades de vistas: diálogos de progreso, visibilidad, ajustes comunes de la vista raíz,
 * iconos de línea, texto HTML y tipografías.
 */
public abstract class ViewUtils {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * Líneas con icono propio partido ("linea_icono_<id>_split").
     */
    public enum LineId {
        ml1, ml2, ml3
    }

    /**
     * Diálogos de progreso abiertos por cada actividad registrada.
     */
    private static final Map<Activity, List<Dialog>> dialogs = new HashMap<Activity, List<Dialog>>();

    /**
     * Los diálogos de progreso que se creen para la actividad a partir de ahora se cierran al
     * llamar a {@link #unregisterActivity}.
     */
    public static void registerActivity(Activity activity) {
        if (!dialogs.containsKey(activity)) {
            dialogs.put(activity, new ArrayList<Dialog>());
        }
    }

    /**
     * Cierra los diálogos de progreso abiertos de la actividad y deja de seguirla.
     */
    public static void unregisterActivity(Activity activity) {
        List<Dialog> list = dialogs.remove(activity);
        if (list != null) {
            for (Dialog dialog : list) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Diálogo de progreso indeterminado, cancelable (no al tocar fuera), aún sin mostrar.
     */
    public static ProgressDialog createProgressDialog(Context context, DialogInterface.OnCancelListener cancelListener, int messageId) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(messageId));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        List<Dialog> list = dialogs.get(context);
        if (list != null) {
            list.add(dialog);
        }
        return dialog;
    }

    public static ProgressDialog showProgressDialog(Context context, DialogInterface.OnCancelListener cancelListener, int messageId) {
        ProgressDialog dialog = createProgressDialog(context, cancelListener, messageId);
        dialog.show();
        return dialog;
    }

    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Ajustes comunes de la vista raíz de una pantalla: vuelve a pedir los insets de ventana, para
     * que una vista añadida después del primer reparto (un fragmento nuevo) también los reciba.
     */
    public static void setupView(View view) {
        if (view != null) {
            ViewCompat.requestApplyInsets(view);
        }
    }

    public static void setupActivity(Activity activity) {
        setupView(activity.findViewById(android.R.id.content));
    }

    /**
     * Indica si el id (sin distinguir mayúsculas) es uno de {@link LineId}; solo entonces se puede
     * usar LineId.valueOf con el id en minúsculas.
     */
    public static boolean isValidLineId(String id) {
        if (id != null) {
            for (LineId lineId : LineId.values()) {
                if (lineId.name().equalsIgnoreCase(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pone el icono en la vista (como imagen en un ImageView, si no como fondo) con un margen
     * interior de paddingDp en cada lado.
     */
    public static void applyDrawable(Context context, Drawable drawable, View view, int paddingDp) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp,
                context.getResources().getDisplayMetrics());
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
        view.setPadding(padding, padding, padding, padding);
    }

    public static Spanned fromHtml(String html) {
        return HtmlCompat.fromHtml(html == null ? "" : html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Página HTML que muestra la imagen de la url ajustada al ancho.
     */
    public static String getImageHtml(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return "<html><body style=\"margin:0;padding:0\"><img src=\"" + TextUtils.htmlEncode(url)
                + "\" style=\"width:100%;height:auto\"/></body></html>";
    }

    /**
     * Texto de la línea de una ubicación: "línea - descripción", o la parte que haya.
     */
    public static String buildLineText(String linea, String descripcion) {
        if (TextUtils.isEmpty(linea)) {
            return descripcion == null ? "" : descripcion;
        }
        if (TextUtils.isEmpty(descripcion)) {
            return linea;
        }
        return linea + " - " + descripcion;
    }

    /**
     * Hace que los enlaces del texto de la vista con ese id se puedan pulsar.
     */
    public static void makeClickable(View rootView, int id) {
        View view = rootView.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setMovementMethod(LinkMovementMethod.getInstance());
            view.setClickable(true);
        }
    }

    /**
     * Aplica la tipografía de la aplicación conservando el estilo (negrita, cursiva) de la vista.
     */
    public static void applyTypeface(View view, Context context, FontLoader fontLoader) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            int style = textView.getTypeface() != null ? textView.getTypeface().getStyle() : Typeface.NORMAL;
            textView.setTypeface(fontLoader.getTypeface(context, 0), style);
        }
    }

    /**
     * Como {@link #applyTypeface}, con el estilo que indique android:textStyle en el XML.
     */
    public static void applyTypefaceFromAttributes(View view, Context context, AttributeSet attrs) {
        if (view instanceof TextView) {
            int style = attrs != null ? attrs.getAttributeIntValue(ANDROID_NS, "textStyle", Typeface.NORMAL) : Typeface.NORMAL;
            ((TextView) view).setTypeface(new FontLoader().getTypeface(context, 0), style);
        }
    }
}

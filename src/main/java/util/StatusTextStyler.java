package util;

import android.content.Context;
import android.widget.TextView;

/**
 * Da a un texto (mensajes de estado, botones del menú) la tipografía fontIndex de
 * {@link FontLoader} con el estilo indicado (Typeface.NORMAL, BOLD...).
 */
public abstract class StatusTextStyler {

    public static void applyStyle(Context context, TextView textView, int style, int fontIndex) {
        textView.setTypeface(new FontLoader().getTypeface(context, fontIndex), style);
    }
}

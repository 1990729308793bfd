package app.util.compat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.content.ContextCompat;

/**
 * Obtiene drawables y selectores de color a partir de ids de recurso.
 */
public abstract class TintCompat {

    /**
     * Obtiene una {@link Drawable} a partir de un id de recurso.
     *
     * @param context contexto en el que se basarán los recursos
     * @param res     id del recurso a obtener
     *
     * @return {@link Drawable}
     */
    public static Drawable getDrawable(final Context context, final int res) {
        return AppCompatDrawableManager.get().getDrawable(context, res);
    }

    /**
     * Obtiene un {@link ColorStateList} mediante {@link ContextCompat#getColorStateList(Context, int)}.
     *
     * @param context el contexto del recurso
     * @param id el id del selector de color
     * @return el selector correspondiente al id de recurso entregado
     */
    public static ColorStateList getColorStateList(final Context context, final int id) {
        // On platforms that support it, theme-dependent colors are resolved against the context's
        // theme.
        return ContextCompat.getColorStateList(context, id);
    }

}

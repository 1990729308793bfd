package util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.Arrays;

/**
 * Carga las tipografías de la aplicación, los ficheros de assets/fonts por orden de nombre. Un
 * índice sin fichero (o sin carpeta de fuentes) da la tipografía por defecto del sistema.
 */
public class FontLoader {

    private static final String FONTS_DIR = "fonts";

    private static Typeface[] cache;

    public Typeface getTypeface(Context context, int index) {
        Typeface[] typefaces = load(context);
        if (index >= 0 && index < typefaces.length && typefaces[index] != null) {
            return typefaces[index];
        }
        return Typeface.DEFAULT;
    }

    private static synchronized Typeface[] load(Context context) {
        if (cache == null) {
            AssetManager assets = context.getApplicationContext().getAssets();
            String[] names;
            try {
                names = assets.list(FONTS_DIR);
            } catch (IOException e) {
                names = null;
            }
            if (names == null) {
                names = new String[0];
            }
            Arrays.sort(names);
            cache = new Typeface[names.length];
            for (int i = 0; i < names.length; i++) {
                try {
                    cache[i] = Typeface.createFromAsset(assets, FONTS_DIR + "/" + names[i]);
                } catch (RuntimeException e) {
                    cache[i] = null;
                }
            }
        }
        return cache;
    }
}

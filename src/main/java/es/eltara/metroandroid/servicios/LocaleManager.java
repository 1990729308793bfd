package es.eltara.metroandroid.servicios;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RadioButton;

import java.util.Locale;

import app.prefs.Preferences;

/**
 * Utilidad para gestionar los cambios de idioma
 */
public abstract class LocaleManager  {

    /**
     * Pairs the id compared against the radio button's View.getId() with the language code stored
     * under "idioma".
     */
    public enum Language {

        ALEMAN(2131296628, "de"), CHINO(2131296629, "zh"), ESPANIOL(2131296630, "es"), FRANCES(2131296631, "fr"), INGLES(2131296632, "en");
        public final int stringResId;
        public final String code;

        private Language(int _stringResId, String _code) {
            this.stringResId = _stringResId;
            this.code = _code;
        }

        /**
         * Entrega el objeto {@link Language} según el id del botón de idioma.
         * Si no hay coincidencia retorna {@link Language#INGLES}
         */
        public static Language fromStringResId(final int stringResId) {
            Language language = null;
            for (Language l : Language.values()) {
                if (l.stringResId == stringResId) {
                    language = l;
                    break;
                }
            }
            // Any unknown id becomes INGLES, so setLanguage only ever stores one of these five
            // codes.
            return (language == null) ? Language.INGLES : language;
        }

        /**
         * Entrega el objeto {@link Language} según el
         * código de idioma. Si no hay coincidencia entrega
         * {@link Language#INGLES}
         *
         * @param code
         * Algo como "es" o "en"
         */
        public static Language fromCode(String code) {
            Language language = null;
            for (Language l : Language.values()) {
                if (l.code.equals(code)) {
                    language = l;
                    break;
                }
            }
            // The match is case-sensitive. A null code or one outside the five, such as "pt",
            // gives INGLES.
            return (language == null) ? Language.INGLES : language;
        }
    } // enum Language

    /**
     * Null until setLanguage or loadLanguage has run. After that it holds the last value either
     * produced.
     */
    private static Language currentLanguage;

    /**
     * Persiste el código del idioma con la clave "idioma".
     *
     * @param stringResId
     *            Id del botón del idioma seleccionado
     */
    public static void setLanguage(final Context ctx, final int stringResId) {
        currentLanguage = Language.fromStringResId(stringResId);

        Preferences.putString(ctx, "idioma", currentLanguage.code);
    }

    /**
     * Persiste el idioma (si el botón del idioma seleccionado fue marcado) y
     * entrega el objeto {@link Language} del idioma actual.
     *
     * @param radioButton
     *            El {@link RadioButton} del idioma
     */
    public static Language onLanguageSelected(Context ctx, View radioButton) {
        // Throws ClassCastException if the view is not a RadioButton. An unchecked button leaves
        // the stored language unchanged.
        boolean selected = ((RadioButton) radioButton).isChecked();
        if (selected) {
            LocaleManager.setLanguage(ctx, radioButton.getId());
        }
        return LocaleManager.getLanguage(ctx);
    }

    /**
     * Aplica el locale a los resources de la aplicación en el context dado
     */
    public static void applyLocale(Context ctx) {
        // Aplicar la configuración de localización
        String currentLocale = loadLanguage(ctx).code;
        // loadLanguage rereads the store on every call and also refreshes the cache.
        Locale myLocale = new Locale(currentLocale);
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        Configuration conf = ctx.getResources().getConfiguration();
        conf.locale = myLocale;
        ctx.getResources().updateConfiguration(conf, dm);
        // Also changes the JVM default locale, which affects default-locale formatting and case
        // conversion across the whole process.
        Locale.setDefault(myLocale);
    }

    /**
     * Entrega el idioma seleccionado. Si el idioma aún no ha sido leído o
     * inicializado, entonces se llama a {@link #loadLanguage(Context)}
     */
    public static Language getLanguage(final Context ctx) {
        return (currentLanguage == null) ? loadLanguage(ctx) : currentLanguage;
    }

    /**
     * Lee el {@link Language} desde el {@link Preferences}. Si no hay un
     * idioma guardado se toma el idioma del dispositivo y se guarda en el Store.
     */
    public static Language loadLanguage(final Context ctx) {
        String lang = Preferences.getString(ctx, "idioma", null);
        if (lang == null) {
            // On first run the device language is stored as it is, even outside the five. For
            // example, "pt" is stored while the cache becomes INGLES, and later loads map it to
            // INGLES again.
            lang = ctx.getResources().getConfiguration().locale.getLanguage();
            Preferences.putString(ctx, "idioma", lang);
        }
        currentLanguage = Language.fromCode(lang);
        return currentLanguage;
    }

    /**
     * Entrega el {@link java.util.Locale} para el idioma seleccionado
     */
    public static Locale getLocale(final Context ctx) {
        // Rereads the store on every call instead of using currentLanguage.
        Language iso3 = loadLanguage(ctx);
        return new Locale(iso3.code);
    }

    /**
     * Entrega la traducción del String para un resource id en el contexto
     */
    public static String getLocalizedString(final Context ctx, final int stringResId) {
        return resolveLocalizedString(ctx, stringResId);
    }

    /**
     * Re-crea el Resources.Configuration para forzar la re-lectura de lo que se
     * necesita
     */
    private static String resolveLocalizedString(Context ctx, int stringResId) {

        // A copy is used so the context's own configuration stays unchanged. The locale applies
        // only to this lookup.
        Configuration configuration = new Configuration(ctx.getResources().getConfiguration());
        configuration.setLocale(getLocale(ctx));
        return ctx.createConfigurationContext(configuration).getResources().getString(stringResId);

    }
} // abstract class LocaleManager

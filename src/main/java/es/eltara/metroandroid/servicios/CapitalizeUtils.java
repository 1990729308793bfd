/*
 * Lowercases a string and starts each space-separated word with an uppercase letter.
 */
package es.eltara.metroandroid.servicios;

import android.text.TextUtils;

// Utilidades de texto para mostrar las palabras individuales capitalizadas.
public abstract class CapitalizeUtils {

    /**
     * Splitting on single spaces leaves empty words where spaces repeat, and these are skipped:
     * "hola  MUNDO" becomes "Hola Mundo". A leading space gives an empty first word, so the next
     * word keeps a leading space (" a" gives " A"). Null or empty input gives "".
     */
    public static String capitalizeWords(String completeString) {
        if (TextUtils.isEmpty(completeString)) {
            return "";
        }
        String[] words = completeString.toLowerCase().split(" ");
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            if (i > 0 && word.length() > 0) {
                stringBuilder.append(" ");
            }
            if (word.length() > 0) {
                String capitalizedWord = word.substring(0, 1).toUpperCase() + word.substring(1);
                stringBuilder.append(capitalizedWord);
            }
        }
        return stringBuilder.toString();
    }
}

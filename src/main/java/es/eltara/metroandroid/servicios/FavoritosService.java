/*
 * Keeps the user's favourite station, line and direction entries as one JSON array of Favorito in
 * the preference "estacion_sentido_fav". Each read parses the whole array and sets every
 * favourite's line-alert flag through AlertasHelper. Each add or remove rewrites the whole array.
 * The static migrations rewrite station names as plain text inside that stored JSON, and each one
 * runs once, guarded by its own boolean flag.
 */
package es.eltara.metroandroid.servicios;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import app.prefs.Preferences;

import es.eltara.metroandroid.modelo.favorito.Favorito;

import java.util.ArrayList;

public class FavoritosService {

    private final Context context;

    public FavoritosService(Context context) {
        this.context = context;
    }

    public static void migrarAtochaRenfe(Context context) {
        // The flag is set even when there are no favourites, so later calls do nothing. Both
        // "Atocha Renfe" and "Atocha-Renfe" become "Atocha". The replacement works on the raw JSON
        // text, so it hits any field containing those words.
        if (!Preferences.getBoolean(context, "nombres_favoritos_actualizados_atocha_renfe", false)) {
            String fav = Preferences.getString(context, "estacion_sentido_fav", null);
            if (!TextUtils.isEmpty(fav)) {
                fav = fav.replace("Atocha Renfe", "Atocha");
                fav = fav.replace("Atocha-Renfe", "Atocha");
                Preferences.putString(context, "estacion_sentido_fav", fav);
            }
            Preferences.putBoolean(context, "nombres_favoritos_actualizados_atocha_renfe", true);
        }
    }

    public static void migrarNombresFavoritos(Context context) {
        // Same run-once scheme, with its own flag, renaming five station spellings in the stored
        // JSON text.
        if (!Preferences.getBoolean(context, "nombres_favoritos_actualizados", false)) {
            String fav = Preferences.getString(context, "estacion_sentido_fav", null);
            if (!TextUtils.isEmpty(fav)) {
                fav = fav.replace("Aeropuerto T1 T2 T3", "Aeropuerto T1-T2-T3");
                fav = fav.replace("Aeropuerto T4", "Aeropuerto T-4");
                fav = fav.replace("Atocha Renfe", "Atocha-Renfe");
                fav = fav.replace("Arganzuela - Planetario", "Arganzuela-Planetario");
                fav = fav.replace("San Fermín - Orcasur", "San Fermín-Orcasur");
                Preferences.putString(context, "estacion_sentido_fav", fav);
            }
            Preferences.putBoolean(context, "nombres_favoritos_actualizados", true);
        }
    }

    public static void migrarSainzBaranda(Context context) {
        // Run-once rename that drops the accent from "Sáinz de Baranda".
        if (!Preferences.getBoolean(context, "nombres_favoritos_actualizados_sainz_baranda", false)) {
            String fav = Preferences.getString(context, "estacion_sentido_fav", null);
            if (!TextUtils.isEmpty(fav)) {
                fav = fav.replace("Sáinz de Baranda", "Sainz de Baranda");
                Preferences.putString(context, "estacion_sentido_fav", fav);
            }
            Preferences.putBoolean(context, "nombres_favoritos_actualizados_sainz_baranda", true);
        }
    }

    private Gson getGson() {
        // A lenient Gson accepts slightly malformed stored JSON. A new instance is built on each
        // call.
        return new GsonBuilder().setLenient().create();
    }

    private boolean contieneFavorito(ArrayList<Favorito> favoritos, Favorito favorito) {
        if (favoritos == null)
            return false;

        for (Favorito _favorito : favoritos) {
            // Matches by hashCode alone, so what counts as a duplicate is whatever
            // Favorito.hashCode covers.
            if (_favorito.hashCode() == favorito.hashCode())
                return true;
        }

        return false;
    }

    public boolean tieneFavoritos() {
        String lista = Preferences.getString(context, "estacion_sentido_fav", null);
        // True whenever the key holds any string, including "[]", which eliminarFavorito writes
        // after removing the last favourite.
        return lista != null;
    }

    public ArrayList<Favorito> getFavoritos() {
        ArrayList<Favorito> favoritos = new ArrayList<>();
        String fav = Preferences.getString(context, "estacion_sentido_fav", null);
        if (fav != null) {
            try {
                Gson gSon = getGson();
                favoritos = (ArrayList<Favorito>) gSon.fromJson(fav, new TypeToken<ArrayList<Favorito>>() {
                }.getType());
                if (favoritos != null && favoritos.size() > 0) {
                    for (Favorito favorito : favoritos) {
                        // Each favourite's line is looked up by id in the current network to set
                        // its alert flag.
                        favorito.setAlerta_linea(AlertasHelper.tieneAlertas(context, ServiceLocator.getInstance().getNetwork().getLinea(favorito.getLinea_id())));
                    }
                }
            } catch (NullPointerException e) {
                favoritos = new ArrayList<>();
            }

        }
        return favoritos;
    }

    public boolean esFavorito(String estacion_id, String linea_id, String sentido) {
        ArrayList<Favorito> favoritos = getFavoritos();

        if (favoritos.size() > 0) {
            for (Favorito favorito : favoritos) {
                if (favorito.getEstacion_id().equals(estacion_id) && favorito.getLinea_id().equals(linea_id)) {
                    // If both directions are empty, it is a match. Otherwise a substring in either
                    // direction matches: a stored "Pinar de Chamartín" matches a request for
                    // "Chamartín". An empty stored direction matches any non-null request, since
                    // every string contains "".
                    if (TextUtils.isEmpty(favorito.getSentido()) &&
                            TextUtils.isEmpty(sentido)) {
                        return true;
                    } else if (favorito.getSentido().contains(sentido) || sentido.contains(favorito.getSentido())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public void eliminarFavorito(Favorito favorito) {
        ArrayList<Favorito> favoritos = getFavoritos();
        if (favoritos.size() > 0) {
            for (Favorito _favorito : favoritos) {
                if (_favorito.hashCode() == favorito.hashCode()) {
                    favoritos.remove(_favorito);
                    // Only the first match is removed. The break also ends the for-each before it
                    // advances over the modified list, which would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
        }

        Gson gSon = getGson();
        // The list is written back even when nothing was removed.
        Preferences.putString(context, "estacion_sentido_fav", gSon.toJson(favoritos));
    }

    public void anadirFavorito(Favorito favorito) {
        ArrayList<Favorito> favoritos = getFavoritos();
        // Nothing is written when a favourite with the same hashCode is already stored.
        if (!contieneFavorito(favoritos, favorito)) {
            favoritos.add(favorito);
            Gson gSon = getGson();
            Preferences.putString(context, "estacion_sentido_fav", gSon.toJson(favoritos));
        }
    }
}

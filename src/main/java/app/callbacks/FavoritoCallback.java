/*
 * Receives a selected Favorito together with its int position in one call.
 */
package app.callbacks;

import es.eltara.metroandroid.modelo.favorito.Favorito;

public interface FavoritoCallback {
    void onFavoritoSelected(Favorito favorito, int position);
}

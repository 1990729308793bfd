/*
 * Lists the user's saved favorite stations, with repeated stations dropped, so one can be picked
 * as the station of the notice being built. onViewCreated loads the favorites from
 * FavoritosService, and setupAdapter removes repeats by station id and binds the list to the
 * RecyclerView. Tapping a favorite looks its station up in the network, stores it on aviso and
 * hands aviso to the activity under seleccion_elementoafectado. A second button passes the same
 * aviso to the navegacion_ultimasestaciones action. aviso is the shared state and must be set
 * through newInstance before the view is created.
 */
package app.notices.ui;

import app.base.BaseMetroFragment;

import app.ui.adapters.FavoritesAdapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.avisos.Aviso;
import es.eltara.metroandroid.modelo.favorito.Favorito;
import es.eltara.metroandroid.modelo.nube.ContenidosNube;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.servicios.FavoritosService;
import es.eltara.metroandroid.servicios.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragmento para la selección de una estación favorita
 */
public class FavoriteStationFragment extends BaseMetroFragment {

    private Aviso aviso;
    private RecyclerView favoritosList;
    /**
     * Raw list of Favorito objects, replaced by its copy without repeats in setupAdapter; a null
     * list stays null.
     */
    private List favoritos;

    /**
     * aviso must be set here before a favorite is tapped; a fragment rebuilt by the system pops
     * itself instead.
     */
    public static FavoriteStationFragment newInstance(Aviso aviso) {
        FavoriteStationFragment fragment = new FavoriteStationFragment();
        fragment.setAviso(aviso);
        return fragment;
    }

    public FavoriteStationFragment() {
    }

    private List loadFavoritos() {
        // Builds a new FavoritosService on the activity at each call; only the favoritos field
        // keeps the result.
        return new FavoritosService(metroActivity).getFavoritos();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_selector_estacionfavorita, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (aviso == null) {
            // A fragment rebuilt by the system has no notice to fill in, so it leaves the screen.
            metroActivity.getSupportFragmentManager().popBackStack();
            return;
        }

        // Must be loaded before setupAdapter, which reads this field and removes repeats from it.
        this.favoritos = this.loadFavoritos();

        favoritosList = (RecyclerView) view.findViewById(android.R.id.list);
        favoritosList.setHasFixedSize(false);
        favoritosList.setItemAnimator(new DefaultItemAnimator());

        setupAdapter();
        metroActivity.openCloudItem(ContenidosNube.Ubicacion2.FALDON);
        setupFavoriteButton(view);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void setupFavoriteButton(View view) {
        // Hands the no-favorites button, the navegacion_ultimasestaciones id and this same aviso
        // to the base class's click binding, so that route works on the notice being built.
        super.bindClickActionWithData((Button) view.findViewById(R.id.btnNoFavoritos), R.string.navegacion_ultimasestaciones, aviso);
    }

    /**
     * Linear scan comparing station ids with equals; a null list counts as containing nothing.
     */
    private boolean containsStation(Favorito favorito, List favoritos) {
        if (favoritos != null) {
            for (Object objFav : favoritos) {
                Favorito fav = (Favorito) objFav;
                if (fav.getEstacion_id().equals(favorito.getEstacion_id())) {
                    // Ya lo tenemos
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Keeps the first favorite for each station id in its original order and drops later ones. For
     * example, ids 4, 7, 4 become 4, 7. Each favorite scans the kept list, so the cost grows with
     * the square of the list size.
     */
    private void removeDuplicateFavoritos() {
        List favoritosAux = null;

        if (favoritos != null) {
            favoritosAux = new ArrayList();
            for (Object objFav : favoritos) {
                Favorito fav = (Favorito) objFav;
                if (!containsStation(fav, favoritosAux)) {
                    // Solo anyadimos los que aun no están en la lista
                    favoritosAux.add(fav);
                }
            }
        }

        favoritos = favoritosAux;
    }

    private void setupAdapter() {
        favoritosList.invalidate();

        removeDuplicateFavoritos();

        favoritosList.setAdapter(new FavoritesAdapter(metroActivity, this.favoritos, new FavoritesAdapter.FavoriteClickListener() {
            @Override
            public void onFavoriteClick(Favorito favorito) {
                // Favorites without a station id are ignored on tap. A non-empty id must be a
                // decimal integer, since Integer.valueOf throws NumberFormatException otherwise.
                if (!TextUtils.isEmpty(favorito.getEstacion_id())) {
                    Estacion estacion = ServiceLocator.getInstance().getNetwork().getEstacion(Integer.valueOf(favorito.getEstacion_id()));
                    aviso.setEstacion(estacion);

                    // The same aviso, now holding its station, goes to the activity under
                    // seleccion_elementoafectado, the id NonFavoriteStationFragment also returns,
                    // so both ways of picking a station lead to the same next step.
                    metroActivity.onIndexedItem(R.string.seleccion_elementoafectado, aviso);
                }
            }
        }));

        favoritosList.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
            }
        });

        // Redraws the whole list from the adapter that was just set.
        favoritosList.getAdapter().notifyDataSetChanged();
    }

    public void setAviso(Aviso aviso) {
        this.aviso = aviso;
    }

    @Override
    public String getTagEstadistica() {
        return "Nuevo_Aviso_Estacion_Favorita";
    }
}

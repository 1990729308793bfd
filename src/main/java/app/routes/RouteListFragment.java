package app.routes;

import app.base.StationSearchFragment;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion2;

/**
 * Lista de estaciones para elegir el origen o el destino del trayecto.
 * La estación elegida se deja en el intent bajo la clave de selección y se vuelve
 * al fragmento de selección de origen y destino, que la lee.
 */
public class RouteListFragment extends StationSearchFragment {

    public static RouteListFragment newInstance() {
        return new RouteListFragment();
    }

    @Override
    public int getToolbarTitleResId() {
        return R.string.elegir_estacion;
    }

    @Override
    public boolean isBannerVisible() {
        return false;
    }

    @Override
    public boolean isFilteringEnabled() {
        return false;
    }

    @Override
    public Object toSelectionValue(Estacion estacion) {
        // SeleccionOrigenDestinoFragment.leerSeleccionIntent lee la estación de esta clave
        metroActivity.getIntent().putExtra(getResourceString(R.string.parametro_resultado_seleccion), (Estacion2) estacion);
        return estacion;
    }

    @Override
    public int getListenerId() {
        return R.string.multimodal_search_title;
    }

    @Override
    public String getTagEstadistica() {
        return "Trayectos_Seleccion_Estacion";
    }
}

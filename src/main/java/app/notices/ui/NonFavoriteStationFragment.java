/*
 * Reuses the station search screen, with filtering and the banner turned on, to pick the station
 * of a notice. When a station is chosen, toSelectionValue writes it into aviso and returns that
 * same aviso to the base class, whose listener id is seleccion_elementoafectado, the same id the
 * favorites screen uses. aviso must be set through newInstance before a selection is made.
 */
package app.notices.ui;

import app.base.StationSearchFragment;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.avisos.Aviso;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;

public class NonFavoriteStationFragment extends StationSearchFragment {

    private Aviso aviso;

    public static NonFavoriteStationFragment newInstance(Aviso aviso) {
        NonFavoriteStationFragment fragment = new NonFavoriteStationFragment();
        fragment.setAviso(aviso);
        return fragment;
    }

    @Override
    public boolean isFilteringEnabled() {
        return true;
    }

    @Override
    public int getListenerId() {
        return R.string.seleccion_elementoafectado;
    }

    @Override
    public int getToolbarTitleResId() {
        return R.string.avisos_estacion;
    }

    @Override
    public boolean isBannerVisible() {
        return true;
    }

    @Override
    public Object toSelectionValue(Estacion value) {
        aviso.setEstacion(value);
        return aviso;
    }

    public void setAviso(Aviso aviso) {
        this.aviso = aviso;
    }

    @Override
    public String getTagEstadistica() {
        return "Nuevo_Aviso_Estacion_No_Favorita";
    }
}

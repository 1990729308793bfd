package app.base;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.adapters.StationAdapter;

import es.eltara.metroandroid.MetroApplication;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.views.MetroBar;

import java.util.ArrayList;
import java.util.List;

/**
 * StationSearchFragment
 *
 * Clase base del buscador de las estaciones
 *  Contiene una caja de busqueda y una lista de estaciones
 */
public abstract class StationSearchFragment extends BaseMetroFragment {

    /**
     * Stays null until onViewCreated; bindStationList checks for that.
     */
    private MetroApplication app = null;
    private EditText searchBox = null;
    private ListView stationList;

    /***
     * Comportamiento en la barra de busqueda
     * Filtra la lista de estaciones cuando cambia el texto
     * @param v: view contenedora
     *
     */
    private void bindSearchBox(View v){
        searchBox = v.findViewById(R.id.textBoxEstaciones);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                List estacionesFiltradas = new ArrayList();
                String textEstacionUsuario = searchBox.getText().toString();
                // The list is filtered only when the network is complete; while it is incomplete
                // typing leaves the list as it is.
                if(!app.isUserLoggedIn() ) {
                    estacionesFiltradas = app.getCurrentTrip().obtenerListaEstacionesFiltradasPorTexto(textEstacionUsuario);
                    if(isFilteringEnabled())
                        estacionesFiltradas = es.eltara.metroandroid.servicios.StationFilters.removeDiscardedStations(estacionesFiltradas);
                    updateStations(estacionesFiltradas);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    /***
     * Comportamiento en la lista de estaciones
     * Rellena la lista con los datos obtenidos de la app
     * @param v: view contenedora
     *
     */
    private void bindStationList(View v){
        stationList = v.findViewById(R.id.listaEstaciones);
        ViewCompat.setOnApplyWindowInsetsListener(stationList, (view, insets)-> applyWindowInsets(view, insets));
        List<Estacion> estaciones = new ArrayList<>();
        // With no app or an incomplete network the list starts empty.
        if(app != null && !app.isUserLoggedIn()) {
            if(isFilteringEnabled())
                estaciones = es.eltara.metroandroid.servicios.StationFilters.removeDiscardedStations(app.getCurrentTrip().getEstaciones());
            else
                estaciones = app.getCurrentTrip().getEstaciones();
        }
        StationAdapter stationAdapter = new StationAdapter(app, estaciones);
        stationList.setAdapter(stationAdapter);
        stationList.setFastScrollEnabled(true);
        stationList.setTextFilterEnabled(true);
        stationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                stationList.setItemChecked(i, true);
                Estacion estacion = (Estacion)stationList.getItemAtPosition(i);

                // Subclasses decide through toSelectionValue what is sent and through
                // getListenerId under which id.
                Object seledtedItem = toSelectionValue(estacion);

                if(listener != null){
                    listener.onIndexedItem(getListenerId(), seledtedItem);
                }
                InputMethodManager imm =
                        (InputMethodManager) metroActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden after the listener is told, using the search box's window
                // token.
                imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
            }
        });
    }
    /***
     * Comportamiento en el Appbar
     * Asigna el titulo
     * @param v: view contenedora
     *
     */
    private void bindToolbar(View v){
        final MetroBar metroBar = v.findViewById(R.id.metro_bar);
        // The layout must contain metro_bar; unlike the base class, a missing bar throws here.
        metroBar.setTitleResource(getToolbarTitleResId());
    }
    /***
     * Comportamiento en el banner del buscador
     * Si tiene que estar esconidido o visible al iniciar el layout, se asigna su valor
     * utilizando las constantes disponibles
     * @param v: view contenedora
     *
     */
    private void bindBannerVisibility(View v){
        RelativeLayout banner = v.findViewById(R.id.relativeLayoutBannerEstaciones);
        if(isBannerVisible())
            banner.setVisibility(View.VISIBLE);
        else
            banner.setVisibility(View.GONE);
    }
    /***
     * Recurso del titulo de la MetroBar
     *
     */
    public abstract int getToolbarTitleResId();
    /***
     * Comportamiento del banner, para que este visible o no al iniciar el layout
     *
     */
    public abstract boolean isBannerVisible();
    /***
     * Indica si se descartan estaciones de la lista mostrada
     *
     */
    public abstract boolean isFilteringEnabled();

    /***
     * Define el valor que se envia con el elemento que se selecciona
     *
     */
    public abstract Object toSelectionValue(Estacion estacion);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_seleccionestacion, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // setText fires the text watcher, so with a complete network the list goes back to
        // the full, unfiltered set.
        searchBox.setText("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // searchBox is assigned only in onViewCreated, so onPause and onDestroy assume a view was
        // created.
        searchBox.setText("");
    }
    /***
     * identificador de la accion que se originara en el listview cuando se pulse
     *
     */
    public abstract int getListenerId();

    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets sysBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // Only the bottom padding changes; the list keeps its layout padding on the other three
        // sides.
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), sysBars.bottom);
        return insets;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // metroActivity is assigned by super.onViewCreated just above and must be non-null here.
        app = (MetroApplication) metroActivity.getApplication();

        // app must be assigned first, since both the search box and the list read it.
        bindToolbar(view);
        bindBannerVisibility(view);
        bindSearchBox(view);
        bindStationList(view);
    }
    /**
     * Actualiza la lista de estaciones mostrada
     *
     *
     */
    public void updateStations(List estaciones) {
        // The adapter must be the StationAdapter installed in bindStationList.
        StationAdapter adapter = (StationAdapter) stationList.getAdapter();
        adapter.updateStations(estaciones);
        adapter.notifyDataSetChanged();
    }

}

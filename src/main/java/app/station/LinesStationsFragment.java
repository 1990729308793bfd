/*
 * Builds a tabbed screen with a list of lines, an alphabetical list of stations and a search field
 * that refilters the station list as the text changes. onViewCreated sets app first, because
 * setupLineList reads it without a null check. It then builds the search field before the lists
 * and tabs, since the station click handler and the tab change handler both use it. setupTabInfo
 * fills the tab fields just before setupTabs is called, and setupTabHost then works on the first
 * tab host. Taps on lines and stations reach the listener under different resource-id keys, and
 * onDone reloads the lines from the current trip into the existing adapter.
 */
package app.station;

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
import android.widget.TabHost;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import adapters.EquipmentType;
import app.adapters.StationAdapter;
import app.base.TabsFragment;
import app.callbacks.DoneCallback;

import es.eltara.metroandroid.MetroApplication;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.nube.ContenidosNube;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;

import java.util.ArrayList;
import java.util.List;

public class LinesStationsFragment extends TabsFragment implements DoneCallback {

    private ListView lineListView;

    private ListView stationListView;
    int pendingTabIndex = 0;

    private EditText searchField = null;

    private MetroApplication app = null;

    /**
     * Sets all four margins of the target to the system-bar insets, replacing earlier margins;
     * with a 48 px bottom bar the bottom margin becomes 48. Returning CONSUMED marks the insets as
     * used up at this view.
     */
    private static WindowInsetsCompat applyInsetMargins(View target, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
        layoutParams.bottomMargin = insets.bottom;
        layoutParams.topMargin = insets.top;
        layoutParams.rightMargin = insets.right;
        layoutParams.leftMargin = insets.left;
        target.setLayoutParams(layoutParams);
        return WindowInsetsCompat.CONSUMED;
    }

    private void setupSearchField(View root) {
        this.searchField = root.findViewById(R.id.fragment_lineas_estaciones_buscar);
        this.searchField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable arg0) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The whole current text is used as the query, not just the changed range, so each
            // keystroke refilters from scratch. While the network is incomplete, the station list is
            // left unchanged.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field from onPause, onDestroy or a tab change also fires this
                // listener.
                List<Estacion> listaFiltrada = new ArrayList<>();
                String filterText = LinesStationsFragment.this.searchField.getText().toString();
                if (!app.isUserLoggedIn()) {
                    // The query goes to the current trip's text filter, and its result replaces
                    // the adapter's list through showStations.
                    List<Estacion> list = app.getCurrentTrip().obtenerListaEstacionesFiltradasPorTexto(filterText);
                    showStations(list);
                }
            }
        });
    }

    /**
     * Keeps the left, top and right padding and replaces the bottom padding with the system-bar
     * height, so the list content ends above the bar; the insets are returned unchanged for
     * further dispatch.
     */
    private static WindowInsetsCompat applyBottomPadding(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bars.bottom);
        return insets;
    }

    /**
     * Same padding rule as applyBottomPadding, applied to the station list.
     */
    private static WindowInsetsCompat applyStationPadding(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bars.bottom);
        return insets;
    }

    /**
     * The adapter starts with an empty list when app is null or the network is incomplete, so it is
     * never built on a null list. showStations casts this adapter to StationAdapter.
     */
    private void setupStationList(View root) {
        this.stationListView = root.findViewById(R.id.lineasestaciones_lista_estaciones);
        ViewCompat.setOnApplyWindowInsetsListener(this.stationListView, (view, insets) -> applyStationPadding(view, insets));
        List<Estacion> listaEstaciones = new ArrayList<>();
        if (this.app != null && !this.app.isUserLoggedIn()) {
            listaEstaciones = this.app.getCurrentTrip().getEstaciones();
        }
        this.stationListView.setAdapter(new StationAdapter(this.app, listaEstaciones));
        this.stationListView.setFastScrollEnabled(true);
        this.stationListView.setTextFilterEnabled(true);
        this.stationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is marked checked before the listener is called.
                LinesStationsFragment.this.stationListView.setItemChecked(position, true);
                Object selected = LinesStationsFragment.this.stationListView.getItemAtPosition(position);
                if (LinesStationsFragment.this.listener != null) {
                    // The current tab tags are stored on the activity's intent; setupTabHost reads
                    // and removes tabActualLineasEstaciones, so a rebuilt view reopens on the
                    // station tab. Both extras are written only when a listener exists.
                    LinesStationsFragment.this.metroActivity.getIntent().putExtra("tabActualLineasEstaciones", LinesStationsFragment.this.metroActivity.getResources().getString(R.string.tab_estaciones_ordenadas_alfabeticamente));
                    LinesStationsFragment.this.metroActivity.getIntent().putExtra("tabActualDetalleEstacion", LinesStationsFragment.this.metroActivity.getResources().getString(R.string.tab_pmr_info));
                    LinesStationsFragment.this.listener.onIndexedItem(2131886270, selected);
                }
                ((InputMethodManager) LinesStationsFragment.this.metroActivity.getSystemService("input_method")).hideSoftInputFromWindow(LinesStationsFragment.this.searchField.getWindowToken(), 0);
            }
        });

    }

    private void setupLineList(View root) {
        this.lineListView = root.findViewById(R.id.fragment_lineas_estaciones_linea_list);
        ViewCompat.setOnApplyWindowInsetsListener(this.lineListView, (view, insets) -> applyBottomPadding(view, insets));
        // app must already be set, as onViewCreated ensures; the adapter shows the current trip's
        // lines in its line-info mode.
        this.lineListView.setAdapter(new EquipmentType(this.app, this.app.getCurrentTrip().getLineas(), true, EquipmentType.DisplayMode.INFO_LINEAS));
        this.lineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LinesStationsFragment.this.lineListView.setItemChecked(position, true);
                Object selected = LinesStationsFragment.this.lineListView.getItemAtPosition(position);
                if (LinesStationsFragment.this.listener != null) {
                    // Line taps use a different key than station taps, so the listener can tell
                    // them apart.
                    LinesStationsFragment.this.listener.onIndexedItem(2131886490, selected);
                }
            }
        });
    }

    private void setupTabInfo() {
        // One tab host: tabLayoutIds holds one layout id and tabInfos one inner list, which here
        // has two tabs sharing the same content layout.
        this.tabCount = 1;
        this.tabLayoutIds = new int[]{2131297164};
        this.tabInfos = new ArrayList();
        final List<TabsFragment.TabInfo> tabInfoList = new ArrayList<>();
        tabInfoList.add(new TabsFragment.TabInfo(R.id.tab_estaciones_ordenadas_alfabeticamente, getResourceString(2131886863), R.layout.tab_horarios_detalle));
        tabInfoList.add(new TabsFragment.TabInfo(R.id.tab_lineas_informadas, getResourceString(R.string.tab_estaciones_ordenadas_alfabeticamente), R.layout.tab_horarios_detalle));
        this.tabInfos.add(tabInfoList);
    }

    private void setupTabHost() {
        // The extra is consumed right after it is read, so it applies to one view creation only;
        // with no extra, the host keeps its default tab.
        String selectedTab = getExtraString("tabActualLineasEstaciones");
        consumeExtra("tabActualLineasEstaciones");
        if (selectedTab != null) {
            this.tabHosts[0].setCurrentTabByTag(selectedTab);
        }
        this.tabHosts[0].setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                // Switching tabs clears the search text, which in turn refilters the station list
                // through the text watcher.
                LinesStationsFragment.this.searchField.setText("");
            }
        });
    }

    public void showStations(List<Estacion> stations) {

        // The cast relies on the StationAdapter installed by setupStationList, so this must not
        // run before that method.
        StationAdapter adapter = (StationAdapter) this.stationListView.getAdapter();
        adapter.updateStations(stations);
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lineas_estaciones, container, false);
    }

    public void onDestroy() {
        super.onDestroy();
        this.searchField.setText("");
    }

    public void onPause() {
        super.onPause();
        this.searchField.setText("");
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(R.id.button_filtro_localizacion_container), (v, insets) -> applyInsetMargins(v, insets));
        super.onViewCreated(view, savedInstanceState);

        // Set before any setup step, since the search watcher, setupLineList and setupStationList
        // all read it.
        this.app = (MetroApplication) this.metroActivity.getApplication();

        setupSearchField(view);
        setupLineList(view);
        setupStationList(view);
        setupTabInfo();
        setupTabs();
        setupTabHost();

        this.metroActivity.openCloudItem(ContenidosNube.Ubicacion2.FALDON);
    }

    public String getTagEstadistica() {
        return "Lineas_Y_Estaciones";
    }

    @Override
    public void onDone() {
        // Reuses the adapter from setupLineList, giving it the current trip's lines and then
        // redrawing.
        EquipmentType listAdapter = (EquipmentType) this.lineListView.getAdapter();
        listAdapter.updateLines(((MetroApplication) this.metroActivity.getApplication()).getCurrentTrip().getLineas());
        listAdapter.notifyDataSetChanged();
    }
}

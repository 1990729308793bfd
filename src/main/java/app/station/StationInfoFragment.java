/*
 * Shows one station's detail screen: its name, line connections and services, plus a tab host
 * whose tabs start arrival-time, incident or occupancy loads. newInstance sets the station before
 * any view exists, because onViewCreated stops early without it. onViewCreated then starts a
 * background services task, finds the views, binds the list adapters, and builds the tabs and the
 * toolbar. Results from the tasks it starts come back through the four callback interfaces it
 * implements, and each callback writes into adapters or views found there. Adding a favourite goes
 * out to a picker activity and returns in onActivityResult under request code 1039.
 */
package app.station;

import android.app.Activity;
import app.callbacks.ItemSelectedCallback;
import app.callbacks.ListCallback;
import app.callbacks.StationLinesCallback;
import app.callbacks.StationRoutesCallback;

import metro.station.tasks.StationEquipmentTask;

import app.media.TaskRunner;
import app.media.TimeUtils;
import app.media.ViewUtils;
import app.base.TabsFragment;
import app.analytics.TrackerHelper;
import app.occupancy.StationOccupancyTask;
import app.arrivals.StationArrivalsTask;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import es.eltara.metroandroid.MetroApplication;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.estaciones.AddFavoritoActivity;
import es.eltara.metroandroid.modelo.estadoEstacion.Equipo;
import es.eltara.metroandroid.modelo.favorito.Favorito;
import es.eltara.metroandroid.modelo.nube.ContenidosNube;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.modelo.tiempoEspera.InfoTeleindicador;
import es.eltara.metroandroid.modelo.tiempoEspera.TiempoEsperaTeleindicador;
import es.eltara.metroandroid.servicios.AlertasHelper;
import es.eltara.metroandroid.servicios.FavoritosService;
import es.eltara.metroandroid.servicios.OccupancyUtils;
import es.eltara.metroandroid.servicios.ServiceLocator;
import es.eltara.metroandroid.servicios.StationFilters;
import es.eltara.metroandroid.utils.ConnectionUtils;
import es.eltara.metroandroid.views.MetroBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.model.ItemModel;
import adapters.ConnectionsAdapter;
import adapters.EquipmentAdapter;
import adapters.EquipmentType;
import adapters.ServicesAdapter;

public class StationInfoFragment extends TabsFragment implements ListCallback, StationRoutesCallback, ItemSelectedCallback, StationLinesCallback {

   /**
    * Estacion actual
    */
   private Estacion station;

   /**
    * Created anew by loadEquipments on each view creation and kept only so onPause can cancel it.
    */
   private StationServicesTask fetchTask;

   /**
    * Holder for the occupancy panels, looked up by a numeric resource id. It is made visible only
    * after onStationLinesLoaded has filled it.
    */
   private View fragmentContainer;

   private ListView connectionsList;
   private ListView passagesList;
   private ListView servicesList;
   private ListView rampsList;
   private TextView nameView;

   private ListView elevatorsList;
   private ListView escalatorsList;

   /**
    * Found at tabstransbordos_non_available. It is hidden when the view is created and again
    * whenever isUnavailableStation matches.
    */
   private TextView tabsContainer;
   /**
    * One status line shared by the unavailable notice, the offline incidents message and every
    * branch of onItemSelected, so the last writer decides what it shows.
    */
   private TextView statusText;

   /**
    * Casts the argument to Estacion, so any other type throws ClassCastException here. A null
    * passes through, and onViewCreated then does nothing beyond the inset setup.
    */
   public static StationInfoFragment newInstance(Object station) {
      StationInfoFragment fragment = new StationInfoFragment();
      fragment.setStation((Estacion) station);
      return fragment;
   }

   @Override
   public String getTagEstadistica() {
      return "Informacion_Estacion";
   }

   /**
    * Passing true lets a running task be interrupted. There is nothing to cancel when the view was
    * never set up past the early return.
    */
   @Override
   public void onPause() {
      super.onPause();
      if (fetchTask != null) {
         fetchTask.cancel(true);
      }
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      ViewUtils.setupView(view);
      // The bottom navigation zone takes all four system-bar insets as margins, and the insets are
      // consumed so views below it do not get them again.
      ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(R.id.navegation_bottom_zone), (innerView, windowInsets) -> applyMarginInsets(innerView, windowInsets));

      // Everything after this check needs both the host activity and the station. Without either
      // one, the lists keep no adapters and the tabs and toolbar are never set up.
      super.onViewCreated(view, savedInstanceState);
      if (metroActivity == null || station == null) {
         return;
      }

      // The services task starts before the rest of the views are found, and its results are
      // applied later through the callbacks.
      loadEquipments();
      nameView = (TextView) view.findViewById(R.id.estacion_nombre);
      nameView.setText(station.getDescripcion());
      tabsContainer = (TextView) view.findViewById(R.id.tabstransbordos_non_available);
      tabsContainer.setVisibility(View.GONE);
      statusText = (TextView) view.findViewById(R.id.estacion_estado);
      statusText.setVisibility(View.GONE);

      connectionsList = (ListView) view.findViewById(R.id.list_connections);
      // Each list below takes only the system-bar bottom inset as extra padding and passes the
      // insets on unconsumed.
      ViewCompat.setOnApplyWindowInsetsListener(connectionsList, (innerView, windowInsets) -> applySystemInsets(innerView, windowInsets));

      servicesList = (ListView) view.findViewById(R.id.list_services);
      ViewCompat.setOnApplyWindowInsetsListener(servicesList, (innerView, windowInsets) -> padServicesBottom(innerView, windowInsets));

      elevatorsList = (ListView) view.findViewById(R.id.list_elevators);
      ViewCompat.setOnApplyWindowInsetsListener(elevatorsList, (innerView, windowInsets) -> padElevatorsBottom(innerView, windowInsets));

      escalatorsList = (ListView) view.findViewById(R.id.list_escalators);
      ViewCompat.setOnApplyWindowInsetsListener(escalatorsList, (innerView, windowInsets) -> padEscalatorsBottom(innerView, windowInsets));

      passagesList = (ListView) view.findViewById(R.id.list_passages);
      ViewCompat.setOnApplyWindowInsetsListener(passagesList, (innerView, windowInsets) -> padPassagesBottom(innerView, windowInsets));

      rampsList = (ListView) view.findViewById(R.id.list_ramps);
      ViewCompat.setOnApplyWindowInsetsListener(rampsList, (innerView, windowInsets) -> padRampsBottom(innerView, windowInsets));

      fragmentContainer = view.findViewById(2131296763);

      // The adapter is built from the station's own connections and then told which station it
      // serves.
      connectionsList.setAdapter(new ConnectionsAdapter(station.getConexiones(), null, metroActivity, ConnectionsAdapter.ConnectionsListMode.LISTADO_ESTACIONES));
      ((ConnectionsAdapter) connectionsList.getAdapter()).setStation(station);
      servicesList.setAdapter(new ServicesAdapter(station.getServicios(), (MetroApplication) metroActivity.getApplication()));
      // The four equipment adapters start empty; showEquipmentLists fills them once incident data
      // arrives.
      elevatorsList.setAdapter(new EquipmentAdapter(null, metroActivity));
      escalatorsList.setAdapter(new EquipmentAdapter(null, metroActivity));
      passagesList.setAdapter(new EquipmentAdapter(null, metroActivity));
      rampsList.setAdapter(new EquipmentAdapter(null, metroActivity));

      // Tabs are built only after every list and status view exists, because setupStationTabs ends
      // by selecting a tab, which can start a task and touch the status line at once.
      setupStationTabs();
      setupToolbar(view);
      metroActivity.openCloudItem(ContenidosNube.Ubicacion2.FALDON);
   }

   /**
    * Replaces only the bottom padding and keeps the other three. For example, padding 8/8/8/8 with
    * a 48 px navigation bar becomes 8/8/8/48, and a repeat call still gives 48, not 96. The insets
    * are returned unchanged so other listeners still receive them.
    */
   private static WindowInsetsCompat applySystemInsets(View view, WindowInsetsCompat windowInsets) {
      Insets systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
      int bottomPadding = systemBarsInsets.bottom;

      view.setPadding(
            view.getPaddingLeft(),
            view.getPaddingTop(),
            view.getPaddingRight(),
            bottomPadding
      );
      return windowInsets;
   }

   /**
    * Overwrites all four layout margins with the system-bar insets, discarding any margins set in
    * XML. The view's layout params must be MarginLayoutParams, or the cast throws.
    */
   private static WindowInsetsCompat applyMarginInsets(View view, WindowInsetsCompat windowInsets) {
      Insets systemInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
      layoutParams.bottomMargin = systemInsets.bottom;
      layoutParams.topMargin = systemInsets.top;
      layoutParams.rightMargin = systemInsets.right;
      layoutParams.leftMargin = systemInsets.left;

      view.setLayoutParams(layoutParams);

      return WindowInsetsCompat.CONSUMED;
   }

   /**
    * Uses the same bottom-padding rule as applySystemInsets, here for the services list; the four
    * methods that follow do the same for the equipment lists.
    */
   private static WindowInsetsCompat padServicesBottom(View view, WindowInsetsCompat windowInsets) {
      Insets systemInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
      int bottom = systemInsets.bottom;
      view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
      return windowInsets;
   }

   private static WindowInsetsCompat padElevatorsBottom(View view, WindowInsetsCompat windowInsets) {
      Insets systemInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
      int bottom = systemInsets.bottom;
      view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
      return windowInsets;
   }

   private static WindowInsetsCompat padEscalatorsBottom(View view, WindowInsetsCompat windowInsets) {
      Insets systemInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
      int bottom = systemInsets.bottom;
      view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
      return windowInsets;
   }

   private static WindowInsetsCompat padPassagesBottom(View view, WindowInsetsCompat windowInsets) {
      Insets systemInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
      int bottom = systemInsets.bottom;
      view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
      return windowInsets;
   }

   private static WindowInsetsCompat padRampsBottom(View view, WindowInsetsCompat windowInsets) {
      Insets systemInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
      int bottom = systemInsets.bottom;
      view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
      return windowInsets;
   }

   /**
    * Wires the three bar actions in one chain: left goes back, secondary runs the current tab's
    * detail action, and primary opens the favourite picker.
    */
   private void setupToolbar(View layout) {
      ((MetroBar) layout.findViewById(R.id.custom_action_bar)).setLeftClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            metroActivity.onBackPressed();
         }
      }).setSecondaryClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            onDetailsActionClicked();
         }
      }).setSecondaryDescription(R.string.detalle).setPrimaryClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The picker opens on this station's directions and answers in onActivityResult.
            startActivityForResult(new Intent(metroActivity, AddFavoritoActivity.class).putExtra("estacion", station.getId()), 1039);
         }
      }).setPrimaryIcon(R.drawable.favorito_marca).setPrimaryDescription(R.string.add_favorito_title);
   }

   /**
    * attachToRoot is false because the fragment framework adds the returned view to the container
    * itself.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.estacion_detalles, container, false);
   }

   public void setStation(Estacion station) {
      this.station = station;
   }

   /**
    * Counts a station as unavailable only when it has exactly one connection and StationFilters
    * discards that line. A station with two connections counts as available even if both lines are
    * discarded. On a match it also shows the "temporarily unavailable" text, so it needs
    * tabsContainer and statusText already found.
    */
   private boolean isUnavailableStation() {
      if (station.getConexiones().size() == 1 && StationFilters.isLineaDiscarded(station.getConexiones().get(0))) {
         tabsContainer.setVisibility(View.GONE);
         statusText.setVisibility(View.VISIBLE);
         statusText.setText(R.string.temporalmente_no_disponible);
         return true;
      }
      return false;
   }

   /**
    * Replaces fetchTask without cancelling a previous one. The task receives the application's
    * current trip, the station and this fragment as its callback.
    */
   private void loadEquipments() {
      MetroApplication app = (MetroApplication) metroActivity.getApplication();
      fetchTask = new StationServicesTask(app.getCurrentTrip(), station, metroActivity, this);
      TaskRunner.execute(fetchTask);
   }

   /**
    * A null list leaves the current rows in place, so only a real list, even an empty one,
    * replaces them.
    */
   private void updateConnections(List connections) {
      if (connections != null) {
         ConnectionsAdapter adapter = (ConnectionsAdapter) connectionsList.getAdapter();
         adapter.setItems(connections);
         adapter.notifyDataSetChanged();
      }
   }

   /**
    * Splits the equipment into four lists by type. Enum.valueOf throws IllegalArgumentException
    * for a type string with no matching constant, which stops the whole split; other known kinds
    * fall to default and are skipped.
    */
   private void showEquipmentLists(List equipments) {
      List elevators = new ArrayList();
      List escalators = new ArrayList();
      List passages = new ArrayList();
      List ramps = new ArrayList();

      for (Equipo equipo : (List<Equipo>) equipments) {
         switch (EquipmentType.EquipmentKind.valueOf(equipo.getTIPO_EQUIPO())) {
            case ESC:
               escalators.add(equipo);
               continue;
            case ASC:
               elevators.add(equipo);
               continue;
            case PAS:
               passages.add(equipo);
               continue;
            case RAM:
               ramps.add(equipo);
               continue;
            default:
               continue;

         }
      }

      // A section's header and list are shown only when that kind has at least one item. Kinds
      // that are empty keep the visibility the layout gave them, and a later call with fewer kinds
      // hides nothing.
      if (!elevators.isEmpty()) {
         showEmptyState(getView().findViewById(R.id.ascensores), R.string.ascensores, R.drawable.ascensor_cerrado);
         elevatorsList.setVisibility(View.VISIBLE);
         ((EquipmentAdapter) this.elevatorsList.getAdapter()).setItems(elevators);
         ((EquipmentAdapter) this.elevatorsList.getAdapter()).notifyDataSetChanged();
      }
      if (!escalators.isEmpty()) {
         showEmptyState(getView().findViewById(R.id.escaleras), R.string.escalera_mecanica, R.drawable.escalera);
         escalatorsList.setVisibility(View.VISIBLE);
         ((EquipmentAdapter) this.escalatorsList.getAdapter()).setItems(escalators);
         ((EquipmentAdapter) this.escalatorsList.getAdapter()).notifyDataSetChanged();
      }

      if (!passages.isEmpty()) {
         showEmptyState(getView().findViewById(R.id.pasos_peatones), R.string.pasos_peatones, R.drawable.paso_peatones_small);
         passagesList.setVisibility(View.VISIBLE);
         ((EquipmentAdapter) this.passagesList.getAdapter()).setItems(passages);
         ((EquipmentAdapter) this.passagesList.getAdapter()).notifyDataSetChanged();
      }

      if (!ramps.isEmpty()) {
         showEmptyState(getView().findViewById(R.id.rampas), R.string.rampas_mecanicas, R.drawable.paso_peatones_small);
         rampsList.setVisibility(View.VISIBLE);
         ((EquipmentAdapter) this.rampsList.getAdapter()).setItems(ramps);
         ((EquipmentAdapter) this.rampsList.getAdapter()).notifyDataSetChanged();
      }
   }

   /**
    * Shows the given header layout and sets its icon and label. The layout must contain icon_state
    * and detail views.
    */
   private void showEmptyState(View layout, int description, int iconResource) {
      layout.setVisibility(View.VISIBLE);
      ImageView typeIcon = (ImageView) layout.findViewById(R.id.icon_state);
      TextView descriptionText = (TextView) layout.findViewById(R.id.detail);
      typeIcon.setImageResource(iconResource);
      descriptionText.setText(description);
   }

   /**
    * Starts the occupancy task for this station and logs an analytics event under the station's
    * name.
    */
   private void openHistogram() {
      TaskRunner.execute(new StationOccupancyTask(getActivity(), station, this, true));
      TrackerHelper.reportEvent(metroActivity.getLocationManager(), "Histograma_Aforo_Fragment", "Lineas y estaciones", station.getDescripcion());
   }

   private void openTimes() {
      TaskRunner.execute(new StationArrivalsTask(metroActivity, station, this, true));
      TrackerHelper.reportEvent(metroActivity.getLocationManager(), "Estacion_Tiempos", "Lineas y estaciones", station.getDescripcion());
   }

   /**
    * Maps the current tab index to an action: 0 loads times, 1 loads incidents and 3 loads
    * occupancy, while 2 (services) and any other index do nothing. Index 3 exists only when
    * occupancy is active, because that tab is added last. For an unavailable station no action
    * runs, but the notice is shown.
    */
   private void onDetailsActionClicked() {
      int pos = tabHosts[0].getCurrentTab();
      if (!isUnavailableStation()) {
         switch (pos) {
            case 0:
               openTimes();
               return;
            case 1:
               showIncidents();
               return;
            case 2:
               return;
            case 3:
               openHistogram();
               return;
            default:
               return;
         }
      }
   }

   /**
    * Compares the id the tab host passes with the localized tab titles. isUnavailableStation runs
    * first, so the notice can appear even for an empty id. The services tab only logs an event,
    * because its list was filled when the view was built.
    */
   private void onTabSelected(String tabTitle) {
      if (!(isUnavailableStation() || TextUtils.isEmpty(tabTitle))) {
         if (tabTitle.equals(getResourceString(R.string.tiempos))) {
            openTimes();
         } else if (tabTitle.equals(getResourceString(R.string.incidencias))) {
            showIncidents();
         } else if (tabTitle.equals(getResourceString(R.string.servicios))) {
            TrackerHelper.reportEvent(metroActivity.getLocationManager(), "Estacion_Servicios", "Lineas y estaciones", station.getDescripcion());
         } else if (tabTitle.equals(getResourceString(R.string.aforo))) {
            openHistogram();
         }
      }
   }

   /**
    * Without a network connection, it only shows the offline message in the status line and starts
    * nothing.
    */
   private void showIncidents() {
      if (!ConnectionUtils.isNetworkAvailable(metroActivity)) {
         statusText.setText(getString(R.string.incidencias_no_disponibles));
         statusText.setVisibility(View.VISIBLE);
         return;
      }
      TaskRunner.execute(new StationEquipmentTask(metroActivity, station, this));
      TrackerHelper.reportEvent(metroActivity.getLocationManager(), "Estacion_Incidencias", "Lineas y estaciones", station.getDescripcion());
   }

   /**
    * Reads the saved tab tag and then removes it, so a later rebuild starts on the times tab. A
    * missing tag or the times tag runs the times action directly, because TabHost does not notify
    * its listener when asked for the tab that is already current. Any other tag goes through the
    * tab host, whose listener then runs the action.
    */
   private void restoreSelectedTab() {
      String tabTag = getExtraString("tabActualDetalleEstacion");
      consumeExtra("tabActualDetalleEstacion");

      if (tabTag == null || tabTag.equals(getString(R.string.tiempos))) {
         onTabSelected(getString(R.string.tiempos));
      } else {
         tabHosts[0].setCurrentTabByTag(tabTag);
      }
   }

   /**
    * Fills the fields TabsFragment reads (tab count, host layout ids and per-host tab lists)
    * before calling setupTabs. One host gets three tabs, plus a fourth for occupancy when it is
    * active. This order is the index order that onDetailsActionClicked relies on.
    */
   private void setupStationTabs() {
      tabCount = 1;
      tabLayoutIds = new int[]{R.id.tabhost};

      tabInfos = new ArrayList();

      List<TabsFragment.TabInfo> tabInfoList = new ArrayList();

      tabInfoList.add(new TabsFragment.TabInfo(R.id.tab1, getResourceString(R.string.tiempos), R.layout.tabstransbordos_layout, 14));
      tabInfoList.add(new TabsFragment.TabInfo(R.id.tab2, getResourceString(R.string.incidencias), R.layout.tabstransbordos_layout, 14));
      tabInfoList.add(new TabsFragment.TabInfo(R.id.tab3, getResourceString(R.string.servicios), R.layout.tabstransbordos_layout, 14));
      if (OccupancyUtils.isAforoActive(metroActivity)) {
         tabInfoList.add(new TabsFragment.TabInfo(R.id.tab_aforo, getResourceString(R.string.aforo), R.layout.tabstransbordos_layout, 14));
      }
      tabInfos.add(tabInfoList);

      setupTabs();

      // The listener is attached after setupTabs, so only later tab changes, including the one
      // restoreSelectedTab may request, reach onTabSelected.
      tabHosts[0].setOnTabChangedListener(new TabHost.OnTabChangeListener() {
         @Override
         public void onTabChanged(String tabTitle) {
            onTabSelected(tabTitle);
         }
      });

      restoreSelectedTab();
   }

   /**
    * Stores the loaded services on the station as well, so the station object and the list show
    * the same data.
    */
   @Override
   public void onListLoaded(List services) {
      ServicesAdapter adapter = (ServicesAdapter) servicesList.getAdapter();
      station.setServicios(services);
      adapter.setItems(services);
      adapter.notifyDataSetChanged();
   }

   /**
    * Turns an equipment status into the status line and, in one case, into the equipment lists.
    */
   @Override
   public void onItemSelected(ItemModel item) {
      String schedule;
      Date today = TimeUtils.today();
      // A null item is treated as ERROR and falls through to the default "no information" text.
      ItemModel.StationStatus state = item != null ? item.getEstado() : ItemModel.StationStatus.ERROR;
      switch (state) {
         case CERRADA:
            statusText.setText(R.string.estacion_cerrada);
            statusText.setVisibility(View.VISIBLE);
            return;
         case NORMAL:
            // Runs when isEarlyMorning is false and isBeforeCutoff is true. It shows the closing
            // text with the stored schedule and hides only the elevators list, leaving the other
            // equipment lists unchanged.
            if (!TimeUtils.isEarlyMorning(today) && TimeUtils.isBeforeCutoff(metroActivity, today)) {
               schedule = TimeUtils.getStoredSchedule(metroActivity);
               statusText.setText(getString(R.string.cierre_dia, schedule));
               statusText.setVisibility(View.VISIBLE);
               elevatorsList.setVisibility(View.INVISIBLE);
               return;
            }
            // A null or empty equipment list reads as "no incidents"; a non-empty one hides the
            // status line and fills the lists instead.
            if (item.getEquipos() == null || item.getEquipos().size() <= 0) {
               statusText.setText(R.string.estacion_sin_incidencias);
               statusText.setVisibility(View.VISIBLE);
            } else {
               statusText.setVisibility(View.GONE);
            }
            if (item.getEquipos() != null) {
               showEquipmentLists(item.getEquipos());
               return;
            }
            return;
         case SIN_INCIDENCIAS:
            // Unlike the NORMAL branch, either time check alone picks the closing text. For
            // example, in early morning a NORMAL item fills the lists, while a SIN_INCIDENCIAS
            // item shows the closing time.
            if (TimeUtils.isEarlyMorning(today) || TimeUtils.isBeforeCutoff(metroActivity, today)) {
               schedule = TimeUtils.getStoredSchedule(metroActivity);
               statusText.setText(getString(R.string.cierre_dia, schedule));
            } else {
               statusText.setText(R.string.estacion_sin_incidencias);
            }
            statusText.setVisibility(View.VISIBLE);
            return;
         case SIN_INSTALACIONES:
            statusText.setText(R.string.sin_instalaciones);
            statusText.setVisibility(View.VISIBLE);
            return;
         case NO_DISPONIBLE:
            statusText.setText(R.string.no_disponible);
            statusText.setVisibility(View.VISIBLE);
            return;
         default:
            statusText.setText(R.string.sin_info_disponible);
            statusText.setVisibility(View.VISIBLE);
            return;
      }
   }

   /**
    * Wraps each display entry in a TiempoEsperaTeleindicador. A null route list stays null, so the
    * current rows remain, while an empty list clears them.
    */
   @Override
   public void onStationRoutes(Estacion s, List routes) {
      List connections = null;
      if (routes != null) {
         connections = new ArrayList();
         for (InfoTeleindicador info : (List<InfoTeleindicador>) routes) {
            connections.add(new TiempoEsperaTeleindicador(info));
         }
      }
      updateConnections(connections);
   }

   /**
    * The panels go through the child fragment manager, so they live and end with this fragment.
    */
   @Override
   public void onStationLinesLoaded(Estacion estacion, List lines) {
      OccupancyUtils.showAforoPanels(metroActivity, fragmentContainer, getChildFragmentManager(), lines, false);
      fragmentContainer.setVisibility(View.VISIBLE);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Other results and request codes go to super. A missing "estacion" extra reads as -1.
      if (requestCode == 1039 && resultCode == Activity.RESULT_OK) {
         // Builds the favourite from the picked station id, line and direction, with a flag that
         // AlertasHelper.tieneAlertas computes for that line.
         Favorito favorito = new Favorito(ServiceLocator.getInstance().getNetwork().getEstacion(data.getIntExtra("estacion", -1)), data.getStringExtra("linea"), data.getStringExtra("sentido"), AlertasHelper.tieneAlertas(getContext(), ServiceLocator.getInstance().getNetwork().getLinea(data.getStringExtra("linea"))));

         new FavoritosService(metroActivity).anadirFavorito(favorito);
         List alertasListaLinea = AlertasHelper.getAlertasLinea(getContext(), ServiceLocator.getInstance().getNetwork().getLinea(favorito.getLinea_id()));

         // Read without the negations, the alerts prompt appears only when hayPocasAlertas is
         // true, the line has no alerts (null or empty list) and the line is not discarded.
         if (!(!AlertasHelper.hayPocasAlertas(metroActivity) || (alertasListaLinea != null && alertasListaLinea.size() != 0) || StationFilters.isLineaDiscarded(favorito.getLinea_id()))) {
            new AlertDialog.Builder(metroActivity).setTitle(R.string.avisar_incidencias).setMessage(String.format(getString(R.string.avisar_incidencias_favoritos_texto), favorito.getLinea_id())).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int id) {
                  dialog.dismiss();
               }
            }).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int id) {
                  // The yes button hands the favourite's line to the activity under the
                  // notification click action.
                  metroActivity.onIndexedItem(R.string.notification_bar_click_action, ServiceLocator.getInstance().getNetwork().getLinea(favorito.getLinea_id()));
               }
            }).show();
            return;
         }
         return;
      }
      super.onActivityResult(requestCode, resultCode, data);
   }
}

/*
 * Shows every metro station as a map marker, waits for the device's first location fix, then
 * redraws the markers with walking distance and time from the user. setupMap shows a progress
 * dialog and, once the map is ready, startLocationUpdates places plain markers, listens for
 * location changes and arms a timeout that closes the activity if no fix arrives. Tapping a marker
 * after the fix zooms toward it, loads its arrival times through StationArrivalsTask, whose result
 * comes back through onStationRoutes, and draws a walking route. Both info window adapters share
 * one lazily inflated view, and tapping a window returns the selected station's id to the caller.
 */
package es.eltara.metroandroid;

import adapters.ConnectionsAdapter;
import app.analytics.MetroTracker;
import app.analytics.TrackerHelper;
import app.arrivals.StationArrivalsTask;
import app.callbacks.StationRoutesCallback;
import app.media.LocationFinder;
import app.media.TaskRunner;
import app.media.ViewUtils;
import app.routes.DirectionsFetcher;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.snackbar.Snackbar;

import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.modelo.tiempoEspera.InfoTeleindicador;
import es.eltara.metroandroid.modelo.tiempoEspera.TiempoEsperaTeleindicador;
import es.eltara.metroandroid.servicios.RouteBuilder;
import es.eltara.metroandroid.servicios.ServiceLocator;
import es.eltara.metroandroid.servicios.StationFilters;
import es.eltara.metroandroid.utils.ConnectionUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NearStationsActivity extends BaseMapActivity implements
		GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowClickListener,
		StationRoutesCallback {
	protected GoogleMap map = null;
	/**
	 * Camera target used by the zoom clamp while userLocation is still null.
	 */
	private static final LatLng cercaniasMadrid = new LatLng(40.416897, -3.703370);
	/**
	 * Last reported position; null until the first fix, and marker clicks do nothing of their own
	 * while it is null.
	 */
	LatLng userLocation;
	Marker selectedMarker;
	LocationFinder loadTask;
	Boolean cameraMoved;
	/**
	 * True until the first location fix is handled; the timeout closes the activity only while it
	 * is still true.
	 */
	Boolean waitingForFirstFix;
	private DirectionsFetcher routeManager;
	MetroTracker analyticsTracker;
	private Timer timer;
	private StationArrivalsTask stationTimesTask;
	private ProgressDialog progressDialog;
	private Context context;
	private Estacion selectedStation;
	/**
	 * Maps a marker's LatLng position to its Estacion; null until the first fix, then filled by
	 * addStationMarkersWithDistance. Stations at identical coordinates share one key, and the
	 * later one wins.
	 */
	private Map markerStations;
	/**
	 * Inflated once by whichever adapter renders first, then reused with the four child views
	 * below by both adapters.
	 */
	private View infoView;
	private TextView titleView;
	private TextView snippetView;
	private TextView messageView;
	private ListView stationList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		analyticsTracker = MetroTracker.create(this);
		context = this;

		cameraMoved = false;
		waitingForFirstFix = true;
		markerStations = null;

		// Created before setupMap, which shows it straight away; cancelling only dismisses the
		// dialog and leaves the location wait and the timeout running.
		progressDialog = ViewUtils.createProgressDialog(this,
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				}, R.string.waiting_location);

		setContentView(R.layout.activity_nearstations);

		setupMap();

		routeManager = new DirectionsFetcher();

		hideSearchBox();

		ViewUtils.setupActivity(this);

	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops a pending timeout from finishing the activity after it is
		// destroyed.
		if (timer != null)
			timer.cancel();

		if (loadTask != null)
			loadTask.stopLocationUpdates(true);

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		TrackerHelper.reportScreen(analyticsTracker, getLocalClassName(), "Estaciones_Cercanas_En_Mapa");
	}

	/**
	 * Recomputes the snippet from the current userLocation so an info window shows a fresh
	 * distance; does nothing before the first fix. Location.distanceTo returns metres, which
	 * formatDistanceAndTime expects.
	 */
	private void updateMarkerDistance(Marker marker) {
		if (userLocation != null) {
			Location l1 = new Location("");
			l1.setLatitude(marker.getPosition().latitude);
			l1.setLongitude(marker.getPosition().longitude);

			Location l2 = new Location("");
			l2.setLatitude(userLocation.latitude);
			l2.setLongitude(userLocation.longitude);

			float distance = l2.distanceTo(l1);

			marker.setSnippet(formatDistanceAndTime(distance));
		}
	}

	/**
	 * Used for stations whose only line is discarded by StationFilters: the window shows title,
	 * distance and a hint instead of arrival times. Hiding and then reshowing the info window
	 * makes the map render it again with the new adapter.
	 */
	private void showSingleStationInfo() {
		selectedMarker.hideInfoWindow();

		map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {
				// Built only on the first render; later calls reuse the same views.
				if (infoView == null) {
					infoView = getLayoutInflater().inflate(R.layout.infowindow_layout, null);
					snippetView = (TextView) infoView.findViewById(R.id.snippet);
					titleView = (TextView) infoView.findViewById(R.id.title);
					messageView = (TextView) infoView.findViewById(R.id.message);
					stationList = (ListView) infoView.findViewById(R.id.stationList);
				}

				titleView.setText(marker.getTitle());
				updateMarkerDistance(marker);
				snippetView.setText(marker.getSnippet());

				messageView.setVisibility(View.VISIBLE);
				messageView.setText(R.string.click_infowindow_for_info);
				stationList.setVisibility(View.GONE);

				return infoView;
			}

			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}
		});
		selectedMarker.showInfoWindow();
	}

	/**
	 * Installs an adapter that lists arrival times per connection, then reshows the window so the
	 * map redraws it. A null list means the times are not known yet: fetchStationInfo passes null
	 * before starting the task, while onStationRoutes always passes a list, empty when no routes
	 * came back.
	 */
	private void showStationTimes(final List tiempoEspera) {
		selectedMarker.hideInfoWindow();

		map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {
				if (infoView == null) {
					infoView = getLayoutInflater().inflate(R.layout.infowindow_layout, null);
					snippetView = (TextView) infoView.findViewById(R.id.snippet);
					titleView = (TextView) infoView.findViewById(R.id.title);
					messageView = (TextView) infoView.findViewById(R.id.message);
					stationList = (ListView) infoView.findViewById(R.id.stationList);
				}

				titleView.setText(marker.getTitle());
				updateMarkerDistance(marker);
				snippetView.setText(marker.getSnippet());

				// An empty but non-null list still takes this branch and shows the list view
				// rather than the message.
				if (tiempoEspera != null) {
					messageView.setVisibility(View.GONE);
					stationList.setVisibility(View.VISIBLE);					
					stationList.setAdapter(new ConnectionsAdapter(selectedStation.getConexiones(), 
							tiempoEspera, 
							NearStationsActivity.this, 
							ConnectionsAdapter.ConnectionsListMode.ESTACION_MAPA));
				}
				else {
					messageView.setText(R.string.no_more_trains);
					// The message is hidden when no network is available.
					messageView.setVisibility(ConnectionUtils.isNetworkAvailable(context) ? View.VISIBLE : View.GONE);
					stationList.setVisibility(View.GONE);
				}

				return infoView;
			}

			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}
		});

		selectedMarker.showInfoWindow();
	}

	/**
	 * Plain markers go up first so stations are visible while waiting for a fix. Either fine or
	 * coarse location permission is enough; with neither, the activity exits.
	 */
	private void startLocationUpdates() {

		addStationMarkers();

		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			exitActivity();
		} else {
			map.setMyLocationEnabled(true);
			map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

				@Override
				public void onMyLocationChange(Location location) {
					// Every change updates userLocation, but only the first one rebuilds the
					// markers and moves the camera; later distances are refreshed whenever an info
					// window renders.
					userLocation = new LatLng(location.getLatitude(), location
							.getLongitude());

					if (waitingForFirstFix) {
						progressDialog.dismiss();
						// Clearing removes the snippet-less markers from addStationMarkers before
						// they are replaced by markers carrying distances.
						map.clear();
						addStationMarkersWithDistance(location);
						map.animateCamera(CameraUpdateFactory.newLatLngZoom(
								userLocation, 13.5f));
						waitingForFirstFix = false;
						final Snackbar snackbar = Snackbar
								.make(findViewById(R.id.layout_root),
										R.string.click_stations_for_info,
										Snackbar.LENGTH_LONG);
						snackbar.show();
					}
				}

			});

			// Armed only when permission was granted, so the timeout covers only the wait for a
			// fix.
			scheduleLocationTimeout();
		}
	}

	private void addStationMarkers() {
		// Add a marker for every station while the user's location is not
		// yet known
		List<Estacion> stations = ServiceLocator.getInstance().getNetwork()
				.getEstaciones();

		for (Estacion station : stations) {
			map.addMarker(new MarkerOptions()
					.position(
							new LatLng(station.getLatitud(), station
									.getLongitud()))
					.title(station.getDescripcion())
					.snippet("")
					.icon(BitmapDescriptorFactory
							.fromResource(getLineIconRes(station))));
		}
	}

	private void addStationMarkersWithDistance(Location l) {
		// Add a marker for every station when we know the user's location
		List<Estacion> stations = ServiceLocator.getInstance().getNetwork()
				.getEstaciones();
		// Rebuilt from scratch on each call; the keys are marker positions, which onMarkerClick
		// uses to find the station.
		markerStations = new HashMap();
		for (Estacion station : stations) {

			Location l1 = new Location("");
			l1.setLatitude(station.getLatitud());
			l1.setLongitude(station.getLongitud());

			float distance = l.distanceTo(l1);
			Marker m = map.addMarker(new MarkerOptions()
					.position(
							new LatLng(station.getLatitud(), station
									.getLongitud()))
					.title(station.getDescripcion())
					.snippet(formatDistanceAndTime(distance))
					.icon(BitmapDescriptorFactory
							.fromResource(getLineIconRes(station))));
			markerStations.put(m.getPosition(), station);
		}

	}

	/**
	 * A station with a single discarded line gets only the static info window; any other station
	 * first shows the window without times and then starts a task whose result arrives in
	 * onStationRoutes.
	 */
	private void fetchStationInfo() {
		if (selectedStation == null)
			return;

		if ((selectedStation.getConexiones().size() == 1)
				&& (StationFilters.isLineaDiscarded(selectedStation
						.getConexiones().get(0)))) {
			showSingleStationInfo();
		} else {
			showStationTimes(null);
			startStationTimesTask();
		}
	}

	/**
	 * Any earlier task is cancelled so the new one runs for the current selectedStation.
	 */
	private void startStationTimesTask() {
		if (stationTimesTask != null)
			stationTimesTask.cancel(true);

		stationTimesTask = new StationArrivalsTask(this, selectedStation, this, false);
		TaskRunner.execute(stationTimesTask);
		TrackerHelper.reportEvent(analyticsTracker, "Tiempos_Estacion_Cercana", "Estaciones Cercanas", selectedStation.getDescripcion());
	}

	private void hideSearchBox() {
		((EditText) findViewById(R.id.searchpane)).setVisibility(View.GONE);
	}

	/**
	 * Removes the drawn polylines from the map and empties routeManager's list, so the next route
	 * starts from an empty list.
	 */
	private void clearRoute() {
		if (routeManager.getPolylines().size() > 0) {
			for (Polyline plyn : routeManager.getPolylines())
				plyn.remove();

			routeManager.getPolylines().clear();
		}
	}

	/**
	 * The first run comes after 14000 ms and cancels the timer, so the task runs once even though
	 * it is scheduled at a fixed rate. If no fix has arrived by then, the activity exits.
	 */
	private void scheduleLocationTimeout() {
		timer = new Timer();
		// schedule a single event
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				// The flag is read on the main thread, where the fix handler also runs.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (waitingForFirstFix)
							exitActivity();
					}

				});
				// Runs on the timer thread right after posting the check, ending the repetition.
				NearStationsActivity.this.timer.cancel();
			}

		}, 14000, 14000);
	}

	/**
	 * May be called from any thread because the work is posted to the UI thread: it shows
	 * LocationFinder's location message, dismisses the progress dialog and finishes.
	 */
	private void exitActivity() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LocationFinder.showLocationMessage(NearStationsActivity.this);
				progressDialog.dismiss();
				finish();
			}

		});
	}

	/**
	 * A station with exactly one connection gets the icon for ML1, ML2 or ML3. A station with
	 * several connections, or with one other line, gets the multicolour marker.
	 */
	private int getLineIconRes(Estacion station) {
		if (station.getConexiones().size() == 1) {
			if (station.getConexiones().contains("ML1")) {
				return R.drawable.circ_red;
			} else if (station.getConexiones().contains("ML2")) {
				return R.drawable.circ_blue;
			} else if (station.getConexiones().contains("ML3")) {
				return R.drawable.circ_green;
			}
		}
		return R.drawable.metro_marker_multicolor;
	}

	/**
	 * Distances above 1000 m are shown in kilometres with up to two decimals rounded up, otherwise
	 * in whole metres, followed by the walking minutes. For example, 1234.5 gives 1.24 (in the
	 * locale's decimal format) plus the km string, and 850.4 gives 850 plus the metres string;
	 * exactly 1000.0 stays in metres.
	 */
	private String formatDistanceAndTime(float distance) {
		Integer walkTime = RouteBuilder.walkingMinutes(Math.round(distance)); // Walking time in minutes at 0.9 s per metre.
		StringBuilder builder = new StringBuilder();

		if (distance > 1000.0f) {
			DecimalFormat df = new DecimalFormat("#.##");
			df.setRoundingMode(RoundingMode.CEILING);
			builder.append(df.format(distance / 1000));
			builder.append(" ");
			builder.append(context.getResources().getString(R.string.km));
		} else {
			builder.append(Math.round(distance));
			builder.append(" ");
			builder.append(context.getResources().getString(
					R.string.message_distance_metres));
		}

		builder.append(" - ");
		builder.append(walkTime);
		builder.append(" ");
		builder.append(context.getString(R.string.minutes));

		return builder.toString();
	}

	/**
	 * The map is obtained asynchronously. The progress dialog is shown at once, even if no map
	 * fragment is found, and startLocationUpdates runs only after the map is ready.
	 */
	private void setupMap() {
		Fragment mapFragment = getSupportFragmentManager().findFragmentById(
				R.id.map);
		if (mapFragment != null) {
			((SupportMapFragment) mapFragment)
					.getMapAsync(new OnMapReadyCallback() {

						@Override
						public void onMapReady(GoogleMap googleMap) {
							map = googleMap;

							// The activity handles the map's click events
							map.setOnMapClickListener(NearStationsActivity.this);
							map.setOnMarkerClickListener(NearStationsActivity.this);
							map.setOnInfoWindowClickListener(NearStationsActivity.this);
							map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

							map.getUiSettings().setMapToolbarEnabled(false);

							map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

								@Override
								public void onCameraChange(
										CameraPosition position) {
									// Keeps the zoom at 9 or closer, recentring on the user, or on
									// cercaniasMadrid before any fix, when the user zooms out
									// further.
									if (position.zoom < 9) {
										map.moveCamera(CameraUpdateFactory
												.newCameraPosition(new CameraPosition.Builder()
														.target((userLocation == null) ? cercaniasMadrid
																: userLocation)
														.zoom(9.0f)
														.build()));
									}
								}
							});

							startLocationUpdates();
						}
					});
		}
		progressDialog.show();
	}

	/**
	 * Requests a walking route from userLocation to the marker after removing any earlier route;
	 * the "es" argument and the flags are passed to DirectionsFetcher as they stand.
	 */
	private void drawWalkingRoute(Marker selectedMarker) {
		ArrayList<LatLng> waypoints = new ArrayList<LatLng>();

		waypoints.add(userLocation);
		waypoints.add(selectedMarker.getPosition());

		clearRoute();

		routeManager.fetchRoute(map, this, waypoints, "walking",
				false, "es", true);
	}

	@Override
	public void onInfoWindowClick(final Marker marker) {
		// With a selected station, the caller gets result code 2 and the station id under
		// "EstacionMasInfo"; the activity finishes either way.
		if (selectedStation != null) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("EstacionMasInfo", selectedStation.getId());
			setResult(2, resultIntent);
		}

		finish();
	}

	@Override
	public void onMapClick(LatLng latLng) {
		cameraMoved = false;
	}

	/**
	 * Before the first fix the method returns false, so the map's default marker handling applies.
	 * After it, returning true replaces that handling with the zoom, info window and route below.
	 */
	@Override
	public boolean onMarkerClick(final Marker marker) {
		if (userLocation != null) {
			selectedMarker = marker;
			// Looks the station up by the marker's position; selectedStation is null when the
			// position has no entry.
			selectedStation = markerStations.get(marker.getPosition()) != null ? (Estacion) markerStations.get(marker.getPosition()) : null;
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include(userLocation);
			builder.include(marker.getPosition());
			LatLngBounds bounds = builder.build();

			// The camera is briefly fitted to the bounds of user and marker only to read the zoom
			// that fit produces, then restored to cp; the animation then centres on the marker at
			// that zoom.
			CameraPosition cp = map.getCameraPosition();
			final CameraUpdate center = CameraUpdateFactory.newLatLngBounds(
					bounds, 40);
			map.moveCamera(center);
			final CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(
					marker.getPosition(), map.getCameraPosition().zoom);
			map.moveCamera(CameraUpdateFactory.newCameraPosition(cp));

			map.animateCamera(zoom, 400, new GoogleMap.CancelableCallback() {

				@Override
				public void onCancel() {
				}

				@Override
				public void onFinish() {
					// Runs only when the 400 ms animation finishes; a cancelled animation loads no
					// info and draws no route.
					fetchStationInfo();
					selectedMarker.showInfoWindow();
					drawWalkingRoute(selectedMarker);
					cameraMoved = true;
				}
			});

			return true;
		}

		return false;
	}

	@Override
	public void onStationRoutes(Estacion station, List routes) {
		// Converts each InfoTeleindicador into a TiempoEsperaTeleindicador. A null routes list
		// becomes an empty list, so showStationTimes shows an empty station list rather than its
		// message.
		List<TiempoEsperaTeleindicador> times = null;

		if (routes != null) {
			times = new ArrayList<TiempoEsperaTeleindicador>();
			for (InfoTeleindicador r : (List<InfoTeleindicador>) routes) {
				times.add(new TiempoEsperaTeleindicador(r));
			}
		}

		showStationTimes(times != null ? times : new ArrayList<TiempoEsperaTeleindicador>());
	}
}

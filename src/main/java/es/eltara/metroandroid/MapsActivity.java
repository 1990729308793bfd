/*
 * Map screen run in one of two modes read from the launch extras. In address search mode, typed
 * text is geocoded with the results delivered to onStepsLoaded, and long presses or marker taps
 * are reverse geocoded into a station that is returned to the caller as the activity result. In
 * route mode, the map shows the user's moving position plus origin and destination markers and
 * requests a walking route between them. Location search results arrive in StationLookupListener.
 * The shared fields marker, targetLocation and progressDialog link these callbacks, and a non-null
 * progressDialog stops later results from moving the camera.
 */
package es.eltara.metroandroid;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.Marker;

import app.analytics.MetroTracker;
import app.analytics.TrackerHelper;
import app.callbacks.StationListCallback;
import app.callbacks.StepsCallback;
import app.media.LocationFinder;
import app.media.TaskRunner;
import app.media.ViewUtils;
import app.routes.DirectionsFetcher;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;

import es.eltara.metroandroid.modelo.red.estaciones.Estacion2;
import es.eltara.metroandroid.utils.ConnectionUtils;
import es.eltara.metroandroid.views.MetroBar;

import java.util.ArrayList;
import java.util.List;

public class MapsActivity extends BaseMapActivity implements GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerClickListener, StepsCallback, GoogleMap.OnMapClickListener {

    /**
     * Fallback target used when the location search yields no station; it is stored in
     * targetLocation, but the camera is not moved to it.
     */
    private static final LatLng defaultLocation = new LatLng(40.416897, -3.70337);

    /**
     * Assigned by every geocode or reverse geocode request and never set back to null after
     * dismissal, so once assigned it stays non-null for the rest of the activity.
     */
    protected ProgressDialog progressDialog;
    protected GoogleMap map = null;
    /**
     * Screen names reported to the tracker from onResume, one per mode, with screenShowMap used
     * for any other mode value.
     */
    protected String screenSearchAddress = "Trayectos_Buscar_Direccion_En_Mapa";
    protected String screenRouteStation = "Trayectos_Ruta_Estacion";
    protected String screenShowMap = "Mostrar_Mapa";
    /**
     * The single marker the activity tracks: the user's position in route mode, or the latest
     * target or last tapped marker in search mode.
     */
    Marker marker;
    String errorMessage;
    MetroTracker tracker;
    /**
     * Point the camera should go to; set by the geocoding and location callbacks and read by
     * moveCameraToTarget.
     */
    LatLng targetLocation;
    Boolean pendingSearch;
    Boolean initialized;
    public LocationFinder taskManager;
    private boolean locationFound = false;
    /**
     * Holds a SearchMode code read from the TIPO extra; values other than 0 and 1 get neither
     * mode's setup in onCreate.
     */
    private int mode;
    private String destination;
    private LatLng originLocation;
    private LatLng destinationLocation;

    /**
     * The codes are what the TIPO launch extra carries: 0 for address search, 1 for route mode.
     */
    public enum SearchMode {
        BUSCAR_CALLE(0),
        TRAYECTO_RECOMENDADO(1);

        private final int code;

        SearchMode(int val) {
            this.code = val;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Trazado: fetchRoute con los puntos origen y destino.
     */
    private void drawRouteBounds() {
        // Adds fixed markers for both ends; the position marker from location updates is separate
        // and is kept in marker.
        map.addMarker(new MarkerOptions().position(originLocation));
        map.addMarker(new MarkerOptions().position(destinationLocation));
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        boundsBuilder.include(originLocation);
        boundsBuilder.include(destinationLocation);
        // The bounds padding is 100 pixels on each side, and the update is applied only once the
        // map has loaded, since a bounds-based camera move needs the map laid out.
        final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 100);

        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {
                map.animateCamera(cu);


                ArrayList<LatLng> array = new ArrayList<>();
                array.add(originLocation);
                array.add(destinationLocation);

                DirectionsFetcher taskManager = new DirectionsFetcher();
                // Passes the map and the two-point list, origin first, along with the walking mode
                // string.
                taskManager.fetchRoute(map, MapsActivity.this, array, "walking", false, "es", true);
            }
        });
    }

    private void hideSearchField() {
        ((EditText) findViewById(R.id.field_loc)).setVisibility(View.GONE);
    }

    /**
     * Stores the added marker so that later location changes move it instead of adding more
     * markers.
     */
    private void placeMarker(final LatLng address) {
        MarkerOptions options;
        options = new MarkerOptions().position(address);
        marker = map.addMarker(options);
    }

    private void setupSearchField(String destino) {
        final EditText mEdit = (EditText) findViewById(R.id.field_loc);
        // Any destination other than the exact string origen, including the empty default, gets
        // the destination hint.
        if (destino.equals("origen"))
            mEdit.setHint(R.string.search_address_origin_map);
        else
            mEdit.setHint(R.string.search_address_destination_map);

        // Clears the hint on both focus gain and focus loss, so the hint does not come back when
        // the field loses focus while empty.
        mEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ((EditText) v).setHint("");
            }
        });

        mEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is handled; with no network the event is not consumed
                // and no search starts.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (ConnectionUtils.isNetworkAvailable(MapsActivity.this)) {
                        EditText text = (EditText) v;
                        // An empty field is left to the default key handling, and no search
                        // starts.
                        if (text.getText().toString().compareTo("") == 0) return false;
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
                        // GeocodeTask is an inner class of LocationFinder, so it needs that
                        // instance; it is given this activity, which implements StepsCallback.
                        LocationFinder.GeocodeTask geocodeTask =
                                taskManager.new GeocodeTask(MapsActivity.this);
                        // Cancelling the dialog also cancels the geocode task.
                        progressDialog = ViewUtils.showProgressDialog(MapsActivity.this, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                geocodeTask.cancel(true);
                            }
                        }, R.string.searching_loc_short);
                        TaskRunner.execute(geocodeTask, new String[]{text.getText().toString()});
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void setupMap() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment mapFragment = fm.findFragmentById(R.id.mapFragment);
        if (mapFragment != null) {
            SupportMapFragment mSupportMapFragment = (SupportMapFragment) mapFragment;
            mSupportMapFragment.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap loadedMap) {
                    map = loadedMap;

                    // Map interaction listeners are wired only outside route mode, so the route
                    // screen ignores taps and long presses.
                    if (mode != SearchMode.TRAYECTO_RECOMENDADO.getCode()) {
                        map.setOnMapLongClickListener(MapsActivity.this);
                        map.setOnMapClickListener(MapsActivity.this);
                        map.setOnMarkerClickListener(MapsActivity.this);
                    }

                    // normal map type
                    map.setMapType(1);
                    map.getUiSettings().setMapToolbarEnabled(false);
                    if (mode == SearchMode.TRAYECTO_RECOMENDADO.getCode()) {

                        // Without location permission, the SecurityException is swallowed and the
                        // route is still drawn, only without the my-location layer.
                        try {
                            map.setMyLocationEnabled(true);
                        } catch (SecurityException e) {
                            // location permission not granted
                        }

                        map.setOnMyLocationChangeListener(
                                new GoogleMap.OnMyLocationChangeListener() {


                                    @Override
                                    public void onMyLocationChange(Location location) {
                                        LatLng coordenadas = new LatLng(location.getLatitude(), location.getLongitude());
                                        // The first location change adds the marker and later ones
                                        // move it, keeping one position marker on the map.
                                        if (marker == null) {
                                            placeMarker(coordenadas);
                                        } else {
                                            moveMarker(coordenadas);
                                        }
                                    }
                                });

                        drawRouteBounds();
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = MetroTracker.create(this);
        pendingSearch = Boolean.FALSE;
        initialized = Boolean.TRUE;
        errorMessage = getResources().getString(R.string.error_in_search_short);
        setContentView(R.layout.mapsview);
        MetroBar bar = (MetroBar) findViewById(R.id.toolbar);
        taskManager = new LocationFinder(this, new StationLookupListener());
        Bundle b = getIntent().getExtras();
        // getExtras must be non-null here; if the launch intent carries no extras, this line
        // throws.
        mode = b.getInt("TIPO");
        if (b.getString("DESTINO") != null) {
            destination = b.getString("DESTINO");
        } else destination = "";
        setupMap();
        // Started in both modes; results arrive in StationLookupListener, which stops the updates
        // after the first station in route mode.
        taskManager.startLocationSearch();
        if (mode == SearchMode.BUSCAR_CALLE.getCode()) {
            setupSearchField(destination);
            bar.setTitleResource(R.string.menu_planear_buscarMapa);
        } else if (mode == SearchMode.TRAYECTO_RECOMENDADO.getCode()) {
            bar.setTitleResource(R.string.route_station);
            // Missing coordinates default to 0, so the route would then use latitude and longitude
            // 0.
            originLocation = new LatLng(b.getDouble("LOCALIZACION_LATITUD", 0), b.getDouble("LOCALIZACION_LONGITUD", 0));
            destinationLocation = new LatLng(b.getDouble("PARADA_LATITUD", 0), b.getDouble("PARADA_LONGITUD", 0));
            hideSearchField();
        }
        ViewUtils.registerActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Stops location updates so that results do not keep arriving after the activity is
        // destroyed.
        if (taskManager != null) taskManager.stopLocationUpdates(true);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        ViewUtils.unregisterActivity(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mode == SearchMode.BUSCAR_CALLE.getCode()) {
            TrackerHelper.reportScreen(tracker, getLocalClassName(), screenSearchAddress);
        } else if (mode == SearchMode.TRAYECTO_RECOMENDADO.getCode()) {
            TrackerHelper.reportScreen(tracker, getLocalClassName(), screenRouteStation);
        } else TrackerHelper.reportScreen(tracker, getLocalClassName(), screenShowMap);
    }

    /**
     * Acts only in search mode. The old marker is removed on the calling thread, while the marker
     * add and camera move are posted with runOnUiThread, so they run on the UI thread whichever
     * thread calls this. With zoom 13, for example, the camera animates to level 13 centred on
     * targetLocation.
     */
    private void moveCameraToTarget(final int zoom) {
        if (mode == SearchMode.BUSCAR_CALLE.getCode()) {
            if (marker != null) marker.remove();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (map != null) {
                        // A null map means the map is not ready yet; a null target, as after an
                        // empty geocode, leaves the map unchanged.
                        if (targetLocation != null) {
                            marker = map.addMarker(new MarkerOptions().position(targetLocation).visible(true).title("usuario"));
                            map.animateCamera((CameraUpdateFactory.newLatLngZoom(targetLocation, zoom)));
                        }
                    }
                }
            });
        }
    }

    private void notifyLookupFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LocationFinder.showLocationMessage(MapsActivity.this);
            }
        });
    }

    @Override
    public void onMapLongClick(LatLng l) {
        if (mode == SearchMode.BUSCAR_CALLE.getCode()) {
            // Clearing removes every marker, including the one still held in the marker field.
            map.clear();
            LocationFinder.ReverseGeocodeTask reverseTask = taskManager.new ReverseGeocodeTask(new StationSelectListener());
            Double[] params = new Double[2];
            params[0] = l.latitude;
            params[1] = l.longitude;
            progressDialog = ViewUtils.showProgressDialog(MapsActivity.this, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    reverseTask.cancel(true);
                }
            }, R.string.searching_loc_short);
            TaskRunner.execute(reverseTask, params);
        }
    }

    @Override
    public void onMapClick(LatLng l) {
        pendingSearch = false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker != null) {
            // Hides the info window of the previously tracked marker before the tapped one becomes
            // current.
            if (this.marker != null) this.marker.hideInfoWindow();
            this.marker = marker;
            if (mode == SearchMode.BUSCAR_CALLE.getCode()) {
                double lat = marker.getPosition().latitude;
                double lng = marker.getPosition().longitude;
                LocationFinder.ReverseGeocodeTask reverseTask = taskManager.new ReverseGeocodeTask(new StationPickListener());
                Double[] params = new Double[2];
                params[0] = lat;
                params[1] = lng;
                progressDialog = ViewUtils.showProgressDialog(MapsActivity.this, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        reverseTask.cancel(true);
                    }
                }, R.string.loadingToast);
                TaskRunner.execute(reverseTask, params);
            }
            // Returning true consumes the tap, so the map does not run its default behaviour of
            // centring on the marker and opening its info window.
            return true;
        }
        return false;
    }


    @Override
    public void onStepsLoaded(List addresses) {
        // Reset first so that a failed or multi-result search never moves the camera to an older
        // target.
        targetLocation = null;
        if (addresses == null || addresses.size() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.address_not_found));
            builder.setPositiveButton(getResources().getString(R.string.ok), null);
            builder.show();
        } else {
            // One result becomes the camera target. Several results are instead shown as markers
            // with their address lines as snippets, and the camera fits them with 40 pixels of
            // padding.
            if (addresses.size() == 1) {
                targetLocation = new LatLng(((Address) addresses.get(0)).getLatitude(), ((Address) addresses.get(0)).getLongitude());
            } else {
                map.clear();
                LatLngBounds.Builder builder = LatLngBounds.builder();
                MarkerOptions options;
                for (Object obj : addresses) {
                    Address address = (Address) obj;
                    String direction = "";
                    // getMaxAddressLineIndex() is the index of the last line
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        // Every line, including the last, ends in "\n". When
                        // getMaxAddressLineIndex is -1 the snippet stays empty.
                        direction += address.getAddressLine(i) + "\n";
                    }
                    LatLng coordenadas = new LatLng(address.getLatitude(), address.getLongitude());
                    options = new MarkerOptions().position(coordenadas).snippet(direction);
                    map.addMarker(options);
                    builder.include(coordenadas);
                }
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 40));
            }
        }

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        // A single result, for example, moves the camera to it at zoom 13 in search mode.
        if (targetLocation != null)
            moveCameraToTarget(13);
    }

    private void moveMarker(LatLng position) {
        // Only called once marker is non-null, after placeMarker has stored it.
        marker.setPosition(position);
    }

    /**
     * Receives the outcome of the location search started in onCreate.
     */
    private class StationLookupListener implements StationListCallback {


        public StationLookupListener() {

        }

        @Override
        public void onStationListLoaded(Estacion2 estacion) {

            if (estacion != null) {
                // locationFound limits the confirmation message and the route-mode stop to the
                // first non-null result.
                if (!locationFound && mode == SearchMode.BUSCAR_CALLE.getCode()) {
                    Snackbar
                            .make(findViewById(R.id.toolbar), R.string.msg_gps_correcto, Snackbar.LENGTH_LONG)
                            .show();
                }

                if (!locationFound && mode == SearchMode.TRAYECTO_RECOMENDADO.getCode()) {
                    {
                        if (taskManager != null) taskManager.stopLocationUpdates(true);
                    }
                }

                locationFound = true;

                // The progress dialog is set once the user looks up a point by long press,
                // address search or marker tap, and later fixes then leave that point in place.
                if (progressDialog != null) return;
                // In route mode moveCameraToTarget does nothing, so this moves the camera only in
                // search mode, at zoom 15.
                targetLocation = new LatLng(estacion.getLatitud(), estacion.getLongitud());
                moveCameraToTarget(15);
            } else {
                // The default point is stored but not shown; only the failure message is posted.
                targetLocation = defaultLocation;
                notifyLookupFailed();
            }

        }

        @Override
        public void onStationListEmpty() {
            targetLocation = defaultLocation;
            notifyLookupFailed();
        }
    }

    /**
     * Handles the reverse geocode started by a long press: the user sees the point and confirms it
     * through the snackbar before it is returned.
     */
    private class StationSelectListener implements StationListCallback {

        @Override
        public void onStationListLoaded(Estacion2 estacion) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (estacion != null) {
                targetLocation = new LatLng(estacion.getLatitud(), estacion.getLongitud());
                moveCameraToTarget(13);
                // The snackbar stays until it is dismissed or confirmed; OK returns the station
                // under the text of R.string.station as the key and closes the screen.
                Snackbar
                        .make(findViewById(R.id.toolbar), estacion.getDescripcion(), Snackbar.LENGTH_INDEFINITE)
                        .setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intencion = new Intent();
                                intencion.putExtra(getResources().getString(R.string.station), estacion);
                                setResult(RESULT_OK, intencion);
                                finish();
                            }
                        })
                        .setActionTextColor(Color.WHITE)
                        .show();
            } else {
                // A null result shows the error text loaded in onCreate.
                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onStationListEmpty() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LocationFinder.showLocationMessage(MapsActivity.this);
                }
            });
        }
    }

    /**
     * Handles the reverse geocode started by a marker tap; unlike the long-press path, a found
     * station is returned at once, without confirmation.
     */
    private class StationPickListener implements StationListCallback {

        @Override
        public void onStationListLoaded(Estacion2 estacion) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (estacion != null) {
                Intent intencion = new Intent();
                intencion.putExtra(getResources().getString(R.string.station), estacion);
                setResult(RESULT_OK, intencion);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onStationListEmpty() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LocationFinder.showLocationMessage(MapsActivity.this);
                }
            });
        }
    }

}

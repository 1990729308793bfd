/*
 * Finds the device's position and reports it, reverse geocoded into an Estacion2 with an address
 * description, to a StationListCallback; it also offers static distance helpers and a forward
 * geocoding task. startLocationSearch shows a progress dialog, registers the listener on each
 * enabled provider and arms a 14-second timer. A fix, or the timer's last-known-location fallback,
 * starts ReverseGeocodeTask, whose result comes back to this object's onStationListLoaded. That
 * forwards it to the wrapped callback and calls stopLocationUpdates, which cancels the timer,
 * removes the listener and dismisses the dialog. A non-null timer marks a search in progress.
 */
package app.media;

import app.callbacks.StationListCallback;
import app.callbacks.StepsCallback;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.red.estaciones.DistanciaEstacion;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion2;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class LocationFinder implements StationListCallback, DialogInterface.OnCancelListener {
    /**
     * Both values are passed to requestLocationUpdates; the constructor sets them to 0, asking for
     * updates with no minimum interval or distance.
     */
    protected long minTime;
    protected float minDistance;
    /**
     * Non-null only while a search runs: startLocationSearch will not start another while it is
     * set, and LocationTimeoutTask does nothing once stopLocationUpdates has cleared it.
     */
    protected Timer timer;
    protected StationListCallback callback;
    protected LocationManager locationManager;
    protected ProgressDialog progressDialog;
    Context context;
    /**
     * Each non-null fix starts its own reverse geocoding task with this object as callback, so
     * several fixes that arrive before the first result stops the updates can each deliver a
     * result.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                TaskRunner.execute(new ReverseGeocodeTask(LocationFinder.this), new Double[]{location.getLatitude(), location.getLongitude()});
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }

    };

    public LocationFinder(Context context, StationListCallback callback) {
        this.minTime = 0;
        this.minDistance = 0;
        this.context = context;
        this.callback = callback;
        this.timer = null;
    }

    /**
     * Straight-line distance in meters between two points, or -1 when either is null; the Location
     * objects carry no provider name because distanceTo uses only their coordinates.
     */
    public static float distanceBetween(LatLng position1, LatLng position2) {
        float distance = -1;
        if ((position1 != null) && (position2 != null)) {
            Location l1 = new Location((String) null);
            l1.setLatitude(position1.latitude);
            l1.setLongitude(position1.longitude);

            Location l2 = new Location((String) null);
            l2.setLatitude(position2.latitude);
            l2.setLongitude(position2.longitude);

            distance = l2.distanceTo(l1);
        }

        return distance;
    }

    /**
     * Returns null when either side is null; otherwise pairs the distance in meters from the
     * location to the station with the station's id.
     */
    public static DistanciaEstacion buildStationDistance(Context context, Estacion station, Estacion2 location) {
        DistanciaEstacion result = null;


        Location location1 = LocationFinder.toLocation(context, location);
        Location location2 = LocationFinder.toLocation(context, station);
        if ((location1 != null) && (location2 != null)) {
            float distance = location1.distanceTo(location2);
            result = new DistanciaEstacion(distance, station.getId());
        }

        return result;
    }

    public static LatLng toLatLng(Context context, Estacion2 location) {
        LatLng result = null;
        if (location != null) {
            result = new LatLng(location.getLatitud(), location.getLongitud());
        }

        return result;
    }

    /**
     * The provider name read from secure settings only labels the Location; it does not affect the
     * distances computed from it.
     */
    private static Location toLocation(Context context, Estacion2 location) {
        Location result = null;
        if (location != null) {
            String provider = getLocationProviders(context);
            result = new Location(provider);
            result.setLatitude(location.getLatitud());
            result.setLongitude(location.getLongitud());
        }

        return result;
    }

    private static String getLocationProviders(Context context) {
        return android.provider.Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
    }

    public static void showLocationMessage(Context context) {
        Toast.makeText(context, R.string.metro_alert_searching_messages, Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the location source settings screen and, when no activity handles that action, the
     * general settings screen instead.
     */
    public static void openLocationSettings(Context context) {
        Intent roomIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        try {
            context.startActivity(roomIntent);
        } catch (ActivityNotFoundException anfe) {
            roomIntent.setAction(Settings.ACTION_SETTINGS);
            context.startActivity(roomIntent);
        }
    }

    /**
     * Every step is guarded by a null or isShowing check, so this can run repeatedly, for example
     * after both a result and a dialog cancel. Clearing the timer is what tells a pending
     * LocationTimeoutTask that the search is over; destroy also drops the LocationManager, which
     * startLocationSearch fetches again.
     */
    public void stopLocationUpdates(boolean destroy) {
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = null;
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(locationListener);
        }

        if (destroy) {
            this.locationManager = null;
        }

        if ((this.progressDialog != null) && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    public Geocoder createGeocoder() {
        return new Geocoder(context, Locale.getDefault());
    }

    public LocationManager getLocationManager() {
        return (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Linear scan that keeps the station with the smallest distance; the strict comparison keeps
     * the earliest of equally distant stations. A null list or location, or an empty list, gives
     * null, and an exception during the scan is printed and ends it with the best station found so
     * far.
     */
    public Estacion findNearestStation(Estacion2 myLocation, List allStations) {
        Estacion result = null;
        if ((allStations != null) && (myLocation != null)) {
            try {
                float minimumDistance = Float.MAX_VALUE;

                for (Object s1 : allStations) {
                    Estacion s = (Estacion) s1;
                    Location l1 = toLocation(this.context, myLocation);
                    Location l2 = toLocation(this.context, s);
                    if ((l1 != null) && (l2 != null)) {
                        float d = l1.distanceTo(l2);
                        if (d < minimumDistance) {
                            minimumDistance = d;
                            result = s;
                        }
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns false only when both the GPS and network providers are disabled, after sending the
     * user to location settings; it returns true when a search is already running or an exception
     * was caught. The dialog gets this object as its cancel listener, so cancelling it ends the
     * search.
     */
    public boolean startLocationSearch() {
        boolean result = true;
        if (this.timer == null) {
            try {
                this.progressDialog = ViewUtils.showProgressDialog(this.context, this, R.string.label_searching_locations);
                this.locationManager = getLocationManager();
                boolean gps_enabled = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean network_enabled = this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if ((!gps_enabled) && (!network_enabled)) {
                    openLocationSettings(this.context);
                    result = false;
                } else {
                    // Without either permission no updates are requested, but the timer is still
                    // armed, so the timeout task reports an empty result after the delay.
                    if ((ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)) {
                        if (gps_enabled) {
                            this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, this.minTime, this.minDistance, this.locationListener);
                        }
                        if (network_enabled) {
                            this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, this.minTime, this.minDistance, this.locationListener);
                        }
                    }

                    // Fall back to the last known location if no update arrives in time
                    this.timer = new Timer();
                    // (10 + 4) * 1000 = 14000 ms before the fallback runs.
                    this.timer.schedule(
                            new LocationTimeoutTask(),
                            (10 + 4) * 1000);
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Called by ReverseGeocodeTask with its result, which is null when no address was found or
     * geocoding failed; the wrapped callback receives it before the search is stopped.
     */
    @Override
    public void onStationListLoaded(Estacion2 station) {
        this.callback.onStationListLoaded(station);
        stopLocationUpdates(false);
    }

    /**
     * Cancelling the progress dialog ends the search without notifying the wrapped callback.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        stopLocationUpdates(false);
    }

    @Override
    public void onStationListEmpty() {
        this.callback.onStationListEmpty();
        stopLocationUpdates(false);
    }

    /**
     * Forward geocoding of a free-text address off the main thread; the address list, or null
     * after an IOException, goes to the StepsCallback in onPostExecute.
     */
    public class GeocodeTask extends AsyncTask {
        private StepsCallback callback;

        public GeocodeTask(StepsCallback callback) {
            this.callback = callback;
        }

        protected List geocode(String... params) {
            List result = null;

            // Only the first parameter is used, and the region suffix is appended unless the
            // lowercased text already contains "madrid".
            String address = params[0];
            String addressToSearch = address;
            if (!addressToSearch.toLowerCase().contains("madrid")) {
                addressToSearch += " ,Comunidad de Madrid";
            }

            try {
                Geocoder geocoder = createGeocoder();
                // Limit the search to the area around Madrid
                LatLngBounds rectangulo = LatLngBounds.builder()
                        .include(new LatLng(41.046216814520626, -4.38079833984375))
                        .include(new LatLng(40.06125658140479, -5.05096435546875))
                        .include(new LatLng(39.46588451142047, -3.69415283203125))
                        .include(new LatLng(40.153686857794035, -2.50213623046875))
                        .include(new LatLng(40.97160353279924, -2.7960205078125))
                        .include(new LatLng(41.61544232468112, -3.4991455078125))
                        .include(new LatLng(41.046216814520626, -4.38079833984375))
                        .build();
                // The bounds span all the included points, and their southwest and northeast
                // corners become the lower-left and upper-right limits of the search, which
                // returns at most 10 results.
                result = geocoder.getFromLocationName(addressToSearch, 10, rectangulo.southwest.latitude, rectangulo.southwest.longitude, rectangulo.northeast.latitude, rectangulo.northeast.longitude);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void deliverAddresses(List addresses) {
            this.callback.onStepsLoaded(addresses);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return geocode((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverAddresses((List) result);
        }

    }

    /**
     * Turns coordinates into an Estacion2 whose description is the address text; doInBackground
     * does the lookup and onPostExecute hands the result, possibly null, to the callback.
     */
    public class ReverseGeocodeTask extends AsyncTask {
        StationListCallback callback;

        public ReverseGeocodeTask(StationListCallback callback) {
            this.callback = callback;
        }

        protected Estacion2 reverseGeocode(Double... params) {
            Estacion2 result = null;

            // Expects latitude at index 0 and longitude at index 1; missing values, no address, or
            // an IOException all give null.
            if ((params != null) && (params[0] != null) && (params[1] != null)) {
                double latitude = params[0];
                double longitude = params[1];

                try {
                    List addresses = createGeocoder().getFromLocation(latitude, longitude, 10);
                    String address = "";
                    if ((addresses != null) && (addresses.size() > 0)) {
                        // Joins every address line of the first match, each followed by a newline,
                        // with the index bound inclusive; an address with no lines leaves the
                        // description empty.
                        for (int counter = 0; counter <= ((Address) addresses.get(0)).getMaxAddressLineIndex(); counter++) {
                            address += ((Address) addresses.get(0)).getAddressLine(counter) + "\n";
                        }

                        result = new Estacion2();
                        result.setLatitud(latitude);
                        result.setLongitud(longitude);
                        result.setDescripcion(address);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        protected void deliverResult(Estacion2 station) {
            this.callback.onStationListLoaded(station);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return reverseGeocode((Double[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverResult((Estacion2) result);
        }

    }

    /**
     * Fired on the Timer thread if no update ended the search first, it hands itself to the main
     * thread, where the updates and the callback run. It falls back to the last known fix of the
     * best enabled coarse provider, or "gps" when none matches.
     */
    private class LocationTimeoutTask extends TimerTask {
        @Override
        public void run() {
            // Posting this same task to the main looper runs it again there, so the timer check
            // and everything after it run on the main thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(this);
                return;
            }
            // A result or a cancel that ended the search before this turn leaves nothing to do.
            if (LocationFinder.this.timer == null) {
                return;
            }
            Criteria c = new Criteria();
            c.setAccuracy(Criteria.ACCURACY_COARSE);
            // Asks for the best enabled provider that meets coarse accuracy; when none qualifies,
            // the fixed provider name below is used as is.
            String provider = LocationFinder.this.locationManager.getBestProvider(c, true);
            if (provider == null) {
                provider = "gps";
            }
            if ((ContextCompat.checkSelfPermission(LocationFinder.this.context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(LocationFinder.this.context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)) {
                Location lastLocation = LocationFinder.this.locationManager.getLastKnownLocation(provider);
                if (lastLocation != null) {
                    TaskRunner.execute(new ReverseGeocodeTask(LocationFinder.this), new Double[]{lastLocation.getLatitude(), lastLocation.getLongitude()});
                } else {
                    // No stored fix: onStationListEmpty notifies the wrapped callback and stops
                    // the search, which also dismisses the dialog.
                    LocationFinder.this.onStationListEmpty();
                }
            } else {
                LocationFinder.this.onStationListEmpty();
            }

            // On the reverse geocoding path the search is still running, so the dialog is
            // dismissed here rather than when the result arrives; the timer field stays set until
            // that result stops the search.
            Dialog dialog = LocationFinder.this.progressDialog;
            if ((dialog != null) && (dialog.isShowing())) {
                dialog.dismiss();
            }
        }
    }
}

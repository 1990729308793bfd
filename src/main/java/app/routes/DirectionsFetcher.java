/*
 * Requests a route from the Google Directions web service for two or more LatLng points and draws
 * it on a GoogleMap. fetchRoute stores the map, context and language, cancels any running request,
 * builds a single or waypoint URL and starts a DirectionsTask. That task fetches the JSON off the
 * main thread and passes it to drawRoute in onPostExecute. drawRoute decodes the first route's
 * overview polyline with handleResult into one blue segment per pair of adjacent points, and can
 * add a marker for each step of the first leg.
 */
package app.routes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.google.android.gms.maps.GoogleMap;
import app.media.TaskRunner;
import app.media.ViewUtils;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Polyline;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import es.eltara.metroandroid.utils.ConnectionUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class DirectionsFetcher {
    /**
     * Context, language and map are set by each fetchRoute call and read later by the task and
     * drawRoute, so they reflect the most recent call.
     */
    Context context;
    String language;
    /**
     * The request in flight, if any; it is replaced on each fetchRoute so that a newer request can
     * cancel the older one.
     */
    private DirectionsTask task;
    ArrayList<Polyline> polylines = new ArrayList<>();
    GoogleMap map;

    // Decodes an encoded polyline string into a list of coordinates.
    private List handleResult(String result) {
        // Both coordinates are running totals: each decoded value is the difference from the
        // previous point, in units of 1e-5 degrees.
        List points = new ArrayList();
        int length = result.length();
        int startIndex = 0;
        int latitude = 0;
        int longitude = 0;

        while (startIndex < length) {
            int chunkMask = 0;
            int shift = 0;
            // b is the index just past the character being read.
            int b;
            int byteValue;
            do {
                b = startIndex + 1;
                // Characters are offset by 63: '?' gives 0, '@' gives 1 and '_' gives 32, which is
                // a continuation chunk with no data bits.
                byteValue = result.charAt(startIndex) - 63;
                chunkMask |= (byteValue & 0x1F) << shift;
                shift += 5;
                // startIndex moves only on a continuation chunk, which keeps the loop going. On
                // the last chunk it stays put, the loop ends, and the assignment after the loop
                // steps past that character.
                startIndex = (byteValue < 32) ? startIndex : b;
                // Each character carries 5 bits; a value below 32 marks the last chunk.
                // The lowest bit of the result tells whether the value is negative.
            } while (startIndex == b);

            // Even values v become v/2 and odd ones ~(v/2). So chunk 2 gives +1 and chunk 1 gives
            // ~0 = -1, while '_' followed by '@' gives 0 | 1<<5 = 32, which is +16.
            latitude += (chunkMask & 1) != 0 ? ~(chunkMask >> 1) : (chunkMask >> 1);
            startIndex = b;

            chunkMask = 0;
            shift = 0;

            // Same decoding for the longitude, using the usual loop condition. A string that ends
            // inside a value makes charAt throw StringIndexOutOfBoundsException, which drawRoute
            // does not catch.
            do {
                b = startIndex + 1;
                byteValue = result.charAt(startIndex) - 63;
                chunkMask |= (byteValue & 0x1F) << shift;
                startIndex = b;
                shift += 5;

            } while (byteValue >= 32);

            longitude += (chunkMask & 1) != 0 ? ~(chunkMask >> 1) : (chunkMask >> 1);

            // Example: the input "?A" gives latitude 0 and longitude 1, so the single point is
            // (0.0, 0.00001).
            points.add(new LatLng((double) latitude / 1e5, (double) longitude / 1e5));
        }

        return points;
    }

    private void drawRoute(String json, boolean isDrawMarker) {
        try {
            JSONArray jRoutes = new JSONObject(json)
                    .getJSONArray("routes");
            // Only the first route is used, even though buildSingleUrl asks for alternatives; an
            // empty routes array throws JSONException, which is logged.
            JSONObject route = jRoutes.getJSONObject(0);

            // And render the route on the map
            String polyline = route.getJSONObject("overview_polyline").getString("points");

            List<LatLng> points = handleResult(polyline);
            // Only this list is reset, so getPolylines afterwards returns just the new route's
            // segments.
            polylines.clear();
            // N points give N-1 separate two-point polylines; with fewer than two points nothing
            // is drawn.
            for (int i = 0; i < points.size() - 1; i++) {
                LatLng src = points.get(i);
                LatLng dest = points.get(i + 1);

                PolylineOptions po = new PolylineOptions();
                po.width(10f);
                po.color(Color.BLUE);
                po.geodesic(true);
                po.add(new LatLng(
                                src.latitude,
                                src.longitude),
                        new LatLng(
                                dest.latitude,
                                dest.longitude));
                Polyline line_option = map.addPolyline(po);
                polylines.add(line_option);
            }

            if (isDrawMarker) {
                // Draw the markers on the control points
                JSONArray legs = route.getJSONArray("legs")
                        .getJSONObject(0)
                        .getJSONArray("steps");
                for (int i = 0; i < legs.length(); i++) {
                    RouteStep routeStep = new RouteStep(legs.getJSONObject(i));
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(routeStep.location);
                    markerOptions.title(routeStep.distance);
                    markerOptions.snippet(routeStep.instruction);
                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(210));
                    this.map.addMarker(markerOptions);
                }
            }
        } catch (JSONException e) {
            // A missing key stops drawing at that point, so segments already added stay on the map
            // while markers may be absent.
            Log.e(context.getPackageName(), "Error en drawPath: " + e.getMessage());
        }
    }

    /**
     * Raw AsyncTask: doInBackground and onPostExecute take and return Object and forward to the
     * typed helpers.
     */
    private class DirectionsTask extends AsyncTask {
        String url;
        boolean drawMarkers;

        DirectionsTask(String url, boolean drawMarkers) {
            this.url = url;
            this.drawMarkers=drawMarkers;
        }

        protected String doRequest(Void... params) {
            try {
                // Runs on the background thread; an IOException yields null, which handleResult
                // treats as nothing to draw.
                return ConnectionUtils.sendRequest(url, null, context, "UTF-8", false, ConnectionUtils.ConnectionType.CALCULO_TRAYECTO_MULTIMODAL);
            } catch (java.io.IOException e) {
                return null;
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doRequest((Void[]) params);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            // A task cancelled by a newer fetchRoute does not draw its stale result.
            if (result!=null && !isCancelled()) {
                drawRoute(result, drawMarkers);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }
    }

    /**
     * Decodes a fixed Base64 constant as UTF-8 for the key parameter; the result is null if that
     * conversion throws.
     */
    public static String getApiKey() {
        byte[] key_byte = Base64.decode("QUl6YVN5QWVuT1JmdU1SUlZoX0NDNnNaZ3NVbFRWZHR1SFUxT3hF", Base64.DEFAULT);
        String key = null;
        try {
            key = new String(key_byte, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return key;
    }

    private String buildSingleUrl(double srcLato, double srcLngo, double destLato, double destLngo, String travel_mode) {
        StringBuilder urlString = new StringBuilder();
        // A null mode defaults to driving. Doubles are appended as Double.toString, so (40.4,
        // -3.7) becomes origin=40.4,-3.7, and a null language is appended as the text null.
        if (travel_mode == null) {
            travel_mode = "driving";
        }
        urlString.append("https://maps.googleapis.com/maps/api/directions/json");
        urlString.append("?key=");
        urlString.append(getApiKey());
        urlString.append("&origin=");// from
        urlString.append(srcLato);
        urlString.append(',');
        urlString.append(srcLngo);
        urlString.append("&destination=");// to
        urlString.append(destLato);
        urlString.append(',');
        urlString.append(destLngo);
        urlString.append("&sensor=false&mode=");
        urlString.append(travel_mode);
        urlString.append("&alternatives=true");
        urlString.append("&language=");
        urlString.append(this.language);

        return urlString.toString();
    }


    /**
     * Needs at least three LatLng entries: the first is the origin, the last is the destination,
     * and indices 1 to size-2 become pipe-separated waypoints. With four points this gives
     * waypoints=lat1,lng1|lat2,lng2. No language or alternatives parameter is added.
     */
    private String buildWaypointUrl(ArrayList waypoints, String travel_mode, boolean optimizeRoute) {

        StringBuilder urlString = new StringBuilder();
        if (travel_mode == null) {
            travel_mode = "driving";
        }
        urlString.append("https://maps.googleapis.com/maps/api/directions/json");
        urlString.append("?key=");
        urlString.append(getApiKey());
        urlString.append("&origin=");// from
        urlString.append(((LatLng) waypoints.get(0)).latitude);
        urlString.append(',');
        urlString.append(((LatLng) waypoints.get(0)).longitude);
        urlString.append("&destination=");// destination
        urlString.append(((LatLng) waypoints.get(waypoints.size() - 1)).latitude);
        urlString.append(',');
        urlString.append(((LatLng) waypoints.get(waypoints.size() - 1)).longitude);
        urlString.append("&waypoints=");

        if(optimizeRoute) {
            // The optimize flag has to lead the waypoints value, ahead of the first coordinate.
            urlString.append("optimize:true|");
        }
        urlString.append(((LatLng) waypoints.get(1)).latitude);
        urlString.append(',');
        urlString.append(((LatLng) waypoints.get(1)).longitude);
        for (int i = 2; i < waypoints.size() - 1; i++) {
            urlString.append('|');
            urlString.append(((LatLng) waypoints.get(i)).latitude);
            urlString.append(',');
            urlString.append(((LatLng) waypoints.get(i)).longitude);
        }

        urlString.append("&sensor=true&mode=");
        urlString.append(travel_mode);

        return urlString.toString();
    }


    /**
     * Returns true once a request has started, not once the route is drawn. Fewer than two
     * waypoints return false with no request, after the previous task has already been cancelled.
     */
    public boolean fetchRoute(GoogleMap map, Context context, ArrayList waypoints, String travel_mode, boolean isDrawMarker, String language, boolean shouldOptimizeRoute) {

        this.map = map;
        this.context = context;
        this.language = language;

        // Cancels the previous task if it is in execution
        if (task != null) {
            task.cancel(true);
        }

        // Every element must be a LatLng, since the elements are cast while the URL is built.
        if (waypoints.size() == 2) {
            String url = buildSingleUrl(((LatLng) waypoints.get(0)).latitude,
                    ((LatLng) waypoints.get(0)).longitude,
                    ((LatLng) waypoints.get(1)).latitude,
                    ((LatLng) waypoints.get(1)).longitude, travel_mode);
            this.task = new DirectionsTask(url, isDrawMarker);
            TaskRunner.execute(task);
            return true;
        } else if (waypoints.size() > 2) {
            String url = buildWaypointUrl(waypoints, travel_mode, shouldOptimizeRoute);
            this.task = new DirectionsTask(url, isDrawMarker);
            TaskRunner.execute(task);
            return true;
        } else
            return false;
    }

    /**
     * Returns the live list, not a copy; each drawRoute clears and refills it.
     */
    public ArrayList<Polyline> getPolylines() {
        return this.polylines;
    }

    private class RouteStep {
        public LatLng location;
        public String distance;
        public String instruction;

        RouteStep(JSONObject jStep) {

            // If a JSONException occurs, fields set before it keep their values and later ones
            // stay null, because the exception is only printed.
            try {
                this.distance = jStep
                        .getJSONObject("distance")
                        .getString("text");

                JSONObject jLocation = jStep
                        .getJSONObject("start_location");
                this.location = new LatLng(jLocation
                        .getDouble("lat"), jLocation
                        .getDouble("lng"));

                // The HTML instruction passes through ViewUtils.fromHtml and toString so that the
                // marker snippet gets a String.
                this.instruction = ViewUtils.fromHtml(jStep.getString("html_instructions")).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

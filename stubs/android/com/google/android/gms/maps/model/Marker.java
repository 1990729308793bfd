/*
 * Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps): a marker the
 * GoogleMap stand-in keeps. Showing its info window asks the map's InfoWindowAdapter for the view,
 * as the real map does before drawing it.
 */
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private LatLng position;
    private final String title;
    private String snippet;
    private View infoWindow;

    /** Made by the GoogleMap stand-in's addMarker. */
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void showInfoWindow() {
        infoWindow = null;
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        if (adapter != null) {
            infoWindow = adapter.getInfoWindow(this);
            if (infoWindow == null) {
                infoWindow = adapter.getInfoContents(this);
            }
        }
    }

    public void hideInfoWindow() {
    }

    /** The view the adapter gave the last time the info window was shown (null: the default window). */
    public View getInfoWindow() {
        return infoWindow;
    }

    public void remove() {
        map.remove(this);
    }
}

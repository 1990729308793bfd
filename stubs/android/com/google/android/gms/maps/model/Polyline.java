/*
 * Stand-in for com.google.android.gms.maps.model.Polyline (play-services-maps): the points of a
 * line the GoogleMap stand-in keeps.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final GoogleMap map;
    private final List<LatLng> points;

    /** Made by the GoogleMap stand-in's addPolyline. */
    public Polyline(GoogleMap map, List<LatLng> points) {
        this.map = map;
        this.points = new ArrayList<>(points);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        map.remove(this);
    }
}

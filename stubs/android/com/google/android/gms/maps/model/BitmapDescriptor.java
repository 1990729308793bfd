/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps): names the
 * image of a marker (a drawable resource, or the default marker).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource, 0 for the default marker. */
    public int getResourceId() {
        return resourceId;
    }
}

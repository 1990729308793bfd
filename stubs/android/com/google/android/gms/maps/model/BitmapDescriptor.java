/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps): the image of
 * a marker. The stand-in draws no markers, so it keeps no image.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}

/*
 * Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps): the stand-in
 * map has no toolbar, so the setting changes nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    public void setMapToolbarEnabled(boolean enabled) {
    }
}

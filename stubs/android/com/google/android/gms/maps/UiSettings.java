/*
 * Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps): keeps the settings.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mapToolbarEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}

/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment (play-services-maps). The real map
 * is drawn by Google Play services on the device, which is not there under Robolectric, so the
 * real fragment never calls getMapAsync back. This one does, with a GoogleMap stand-in.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/** A fragment holding one map; the map is handed to every getMapAsync caller, on the main thread. */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (map == null) {
                    map = new GoogleMap(requireContext());
                }
                callback.onMapReady(map);
            }
        });
    }
}

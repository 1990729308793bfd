package maps.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;

import x1.b_2;

/**
 * Remote side of a map view. Each lifecycle method forwards the host callback of the same name
 * across a binder.
 */
public interface MapViewDelegate extends IInterface {
    b_2 onCreateView(b_2 layoutInflater, b_2 viewGroup, Bundle bundle) throws RemoteException;

    void onDestroy() throws RemoteException;

    void onDestroyView() throws RemoteException;

    void onInflate(b_2 activity, GoogleMapOptions googleMapOptions, Bundle bundle) throws RemoteException;

    void onLowMemory() throws RemoteException;

    void onPause() throws RemoteException;

    void onResume() throws RemoteException;

    void onSaveInstanceState(Bundle outState) throws RemoteException;

    void onStart() throws RemoteException;

    void onStop() throws RemoteException;

    void getMapAsync(OnMapReadyCallback onMapReadyCallback) throws RemoteException;

    void onCreate(Bundle savedInstanceState) throws RemoteException;
}

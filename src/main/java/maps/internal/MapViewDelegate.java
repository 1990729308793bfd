/*
 * Binder interface whose methods are named after Android view lifecycle callbacks. onCreateView
 * takes and returns IObjectWrapper handles plus a Bundle. getMapAsync delivers a MapDelegate later
 * through OnMapReadyCallback.onMapReady.
 */
package maps.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface MapViewDelegate extends IInterface {
    /**
     * Both view-related inputs and the created view travel as IObjectWrapper handles rather than
     * as Android objects.
     */
    IObjectWrapper onCreateView(IObjectWrapper layoutInflater, IObjectWrapper viewGroup, Bundle bundle) throws RemoteException;

    void onDestroy() throws RemoteException;

    void onDestroyView() throws RemoteException;

    void onInflate(IObjectWrapper activity, GoogleMapOptions googleMapOptions, Bundle bundle) throws RemoteException;

    void onLowMemory() throws RemoteException;

    void onPause() throws RemoteException;

    void onResume() throws RemoteException;

    void onSaveInstanceState(Bundle outState) throws RemoteException;

    void onStart() throws RemoteException;

    void onStop() throws RemoteException;

    void getMapAsync(OnMapReadyCallback onMapReadyCallback) throws RemoteException;

    void onCreate(Bundle savedInstanceState) throws RemoteException;
}

package maps.internal;

import E1.d_2;
import E1.g_2;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import x1.b_2;

/**
 * Remote map interface. Every method is a binder call that throws RemoteException if the remote
 * process fails.
 */
public interface MapDelegate extends IInterface {
    d_2 addMarker(MarkerOptions markerOptions) throws RemoteException;

    g_2 addPolyline(PolylineOptions polylineOptions) throws RemoteException;

    void animateCamera(b_2 bitmapDescriptor) throws RemoteException;

    /**
     * Like animateCamera, but it also passes a duration in milliseconds and a callback.
     */
    void animateCameraWithCallback(b_2 bitmapDescriptor, int durationMillis, CancelableCallback callback) throws RemoteException;

    void clear() throws RemoteException;

    void moveCamera(b_2 bitmapDescriptor) throws RemoteException;

    CameraPosition getCameraPosition() throws RemoteException;

    SetEnabledDelegate getUiSettings() throws RemoteException;

    void setMapType(int i) throws RemoteException;

    /**
     * Each setter registers one listener object, which the remote side calls back through a binder
     * stub.
     */
    void setOnCameraChangeListener(OnCameraChangeListener onCameraChangeListener) throws RemoteException;

    void setOnInfoWindowClickListener(OnInfoWindowClickListener onInfoWindowClickListener) throws RemoteException;

    void setOnMapClickListener(MapClickListener onMapClickListener) throws RemoteException;

    /**
     * This takes the OnMapClickListener interface, while setOnMapClickListener takes
     * MapClickListener.
     */
    void setOnMapClickListenerWrapper(OnMapClickListener onMapClickListener) throws RemoteException;

    void setOnMapLoadedCallback(OnMapLoadedCallback onMapLoadedCallback) throws RemoteException;

    void setOnMapLongClickListener(OnMapLongClickListener onMapLongClickListener) throws RemoteException;

    void setOnMarkerClickListener(OnMarkerClickListener onMarkerClickListener) throws RemoteException;

    void setOnMyLocationChangeListener(OnMyLocationChangeListener onMyLocationChangeListener) throws RemoteException;

    void setTrafficEnabled(boolean z) throws RemoteException;
}

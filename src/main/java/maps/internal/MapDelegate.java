/*
 * Binder interface for driving a map. It adds markers and polylines, moves or animates the camera
 * with updates passed as IObjectWrapper handles, and reads the camera position and UI settings.
 * Listeners and callbacks are registered through the setters. Most of those setters take
 * interfaces from this package, and each of those interfaces has a matching Stub class here that
 * turns incoming transactions into calls on it.
 */
package maps.internal;

import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.internal.maps.zzap;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.internal.zzan;
import com.google.android.gms.maps.internal.zzd;
import com.google.android.gms.maps.internal.zzn;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface MapDelegate extends IInterface {
    zzah addMarker(MarkerOptions markerOptions) throws RemoteException;

    zzap addPolyline(PolylineOptions polylineOptions) throws RemoteException;

    void animateCamera(IObjectWrapper bitmapDescriptor) throws RemoteException;

    /**
     * Like animateCamera, but it also takes an int and a zzd callback alongside the wrapped
     * update.
     */
    void animateCameraWithCallback(IObjectWrapper bitmapDescriptor, int durationMillis, zzd callback) throws RemoteException;

    void clear() throws RemoteException;

    void moveCamera(IObjectWrapper bitmapDescriptor) throws RemoteException;

    /**
     * Returns the position as a plain CameraPosition value rather than as a wrapped handle.
     */
    CameraPosition getCameraPosition() throws RemoteException;

    /**
     * The returned SetEnabledDelegate exposes only setEnabled(boolean).
     */
    SetEnabledDelegate getUiSettings() throws RemoteException;

    void setMapType(int i) throws RemoteException;

    /**
     * This setter and setOnMapClickListener take library types (zzn and zzan); the other listener
     * setters take interfaces declared in this package.
     */
    void setOnCameraChangeListener(zzn onCameraChangeListener) throws RemoteException;

    void setOnInfoWindowClickListener(OnInfoWindowClickListener onInfoWindowClickListener) throws RemoteException;

    void setOnMapClickListener(zzan onMapClickListener) throws RemoteException;

    /**
     * This takes the OnMapClickListener interface, while setOnMapClickListener takes
     * the library's IOnMapClickListener (zzan).
     */
    void setOnMapClickListenerWrapper(OnMapClickListener onMapClickListener) throws RemoteException;

    void setOnMapLoadedCallback(OnMapLoadedCallback onMapLoadedCallback) throws RemoteException;

    void setOnMapLongClickListener(OnMapLongClickListener onMapLongClickListener) throws RemoteException;

    void setOnMarkerClickListener(OnMarkerClickListener onMarkerClickListener) throws RemoteException;

    void setOnMyLocationChangeListener(OnMyLocationChangeListener onMyLocationChangeListener) throws RemoteException;

    void setTrafficEnabled(boolean z) throws RemoteException;
}

package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import x1.b_2;

/**
 * Factory for camera updates on the remote side. Every call crosses a binder and can throw
 * RemoteException.
 */
public interface CameraUpdateFactoryDelegate extends IInterface {
    b_2 newCameraPosition(CameraPosition cameraPosition) throws RemoteException;

    b_2 newLatLngBounds(LatLngBounds latLngBounds, int i) throws RemoteException;

    b_2 newLatLngZoom(LatLng latLng, float f) throws RemoteException;
}

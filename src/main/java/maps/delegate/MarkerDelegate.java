/*
 * Declares the remote operations on a single map marker: removal, identity queries, position and
 * title get and set, and showing or hiding its info window; every call can throw RemoteException.
 */
package maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

public interface MarkerDelegate extends IInterface {
    public void remove() throws RemoteException;

    public int getHashCode() throws RemoteException;

    public String getId() throws RemoteException;

    /**
     * Takes another delegate, which the proxy sends across the binder, so the remote side decides
     * sameness.
     */
    public boolean isSameMarker(MarkerDelegate marker) throws RemoteException;

    public void setPosition(LatLng location) throws RemoteException;

    public void showInfoWindow() throws RemoteException;

    public void hideInfoWindow() throws RemoteException;

    public void setTitle(String title) throws RemoteException;

    public LatLng getPosition() throws RemoteException;

    public String getTitle() throws RemoteException;
}

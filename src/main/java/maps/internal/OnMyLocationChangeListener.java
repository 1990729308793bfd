/*
 * Callback that receives an IObjectWrapper each time the reported location changes.
 */
package maps.internal;

import android.os.IInterface;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface OnMyLocationChangeListener extends IInterface {
    void onMyLocationChanged(IObjectWrapper bitmapDescriptor);
}

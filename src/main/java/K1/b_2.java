package K1;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

final class b_2 extends AsyncTask {

    final Context a;
    final ProviderInstaller.ProviderInstallListener b;

    b_2(Context context, ProviderInstaller.ProviderInstallListener listener) {
        this.a = context;
        this.b = listener;
    }

    /**
     * Returns 0 when installIfNeeded completes, otherwise the code carried by the exception.
     */
    @Override protected final Object doInBackground(Object[] params) {
        Integer resultCode;
        try {
            ProviderInstaller.installIfNeeded(this.a);
            resultCode = 0;
        } catch (GooglePlayServicesRepairableException e) {
            resultCode = Integer.valueOf(e.getConnectionStatusCode());
        } catch (GooglePlayServicesNotAvailableException e2) {
            resultCode = Integer.valueOf(e2.errorCode);
        }
        return resultCode;
    }

    @Override protected final void onPostExecute(Object object) {
        Integer result = (Integer) object;
        // A code of 0 means success; any other code is passed to the listener together with
        // the error resolution intent for that code.
        if (result.intValue() == 0) {
            this.b.onProviderInstalled();
        } else {
            this.b.onProviderInstallFailed(result, GoogleApiAvailabilityLight.getInstance().getErrorResolutionIntent(this.a, result, "pi"));
        }
    }
}

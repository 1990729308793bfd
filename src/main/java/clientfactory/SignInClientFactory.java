/*
 * Builds a SignInClient for one Api, handing it the Google sign-in options together with the
 * context, looper, settings and connection callbacks it receives.
 */
package clientfactory;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import api.Api;
import api.ApiClient;
import settings.ClientSettings;
import signin.SignInClient;

final class SignInClientFactory extends Api.ClientBuilder {
    @Override
    public final Api.Client createClient(Context context, Looper looper, ClientSettings clientSettings, Object apiOptions, ApiClient.ConnectionCallbacks callbacks, ApiClient.ConnectionFailedListener onFailedListener) {
        // A null passes this cast unchanged; options of any other type throw ClassCastException.
        GoogleSignInOptions options = (GoogleSignInOptions) apiOptions;
        return new SignInClient(context, looper, clientSettings, options, callbacks, onFailedListener);
    }
}

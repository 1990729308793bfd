/*
 * Builds a TLS SSLContext whose key managers come from a BKS keystore and whose trust managers
 * come from a BKS truststore, both read from raw resources. createSslContext loads the keystore
 * first, then the truststore, and initializes the context with both, passing null so the default
 * SecureRandom is used. getX509TrustManager pulls the single X509 manager out of a trust manager
 * factory.
 */
package tls;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public abstract class SslContextFactory {
    private static KeyManagerFactory createKeyManagerFactory(Context context) throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        // The password is Base64 text decoded as ISO-8859-1, and the same string both opens the
        // store and unlocks its keys in the factory.
        byte[] bytes = Base64.decode("Tm1rM1p3PQ==", 0);
        String password = new String(bytes, "ISO-8859-1");
        KeyStore keystore = loadKeyStore(context, 2131820570, password);
        KeyManagerFactory factory = KeyManagerFactory.getInstance("X509");
        factory.init(keystore, password.toCharArray());
        return factory;
    }

    public static TrustManagerFactory createTrustManagerFactory(Context context) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        // The truststore opens with the fixed password "android" and no key password is needed.
        KeyStore truststore = loadKeyStore(context, 2131820573, "android");
        TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");
        factory.init(truststore);
        return factory;
    }

    public static SSLContext createSslContext(Context context) {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            KeyManagerFactory keyManagerFactory = createKeyManagerFactory(context);
            TrustManagerFactory trustManagerFactory = createTrustManagerFactory(context);
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sslContext;
    }

    /**
     * @return the single X509TrustManager of the factory; throws IllegalStateException otherwise.
     */
    public static X509TrustManager getX509TrustManager(TrustManagerFactory trustManagerFactory) {
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        if (trustManagers.length == 1
                && trustManagers[0] instanceof X509TrustManager) {
            return (X509TrustManager) trustManagers[0];
        }
        throw new IllegalStateException(
                "Unexpected default trust managers:" + Arrays.toString(trustManagers));
    }

    private static KeyStore loadKeyStore(Context context, int keyStoreId, String password) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        InputStream in = context.getResources().openRawResource(keyStoreId);
        // The resource must hold a Bouncy Castle BKS store that matches the password, or load
        // throws.
        KeyStore ks = KeyStore.getInstance("BKS");
        ks.load(in, password.toCharArray());
        in.close();
        return ks;
    }
}

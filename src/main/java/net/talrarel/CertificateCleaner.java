/*
 * Wraps the current platform's certificate chain cleaner behind a small abstract type that turns a
 * raw chain into a cleaned one for a hostname. The single FACTORY's createFor looks up the
 * platform once and returns an anonymous subclass delegating every cleanChain call to that
 * cleaner.
 */
package net.talrarel;

import okhttp3.internal.platform.Platform;
import okhttp3.internal.tls.CertificateChainCleaner;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

public abstract class CertificateCleaner {
  public static final Factory FACTORY = new Factory();

  public abstract List cleanChain(List chain, String hostname) throws SSLPeerUnverifiedException;

  public static final class Factory {

    private Factory() {}

    /** Obtains the cleaner for {@code trustManager} from the platform. */
    public final CertificateCleaner createFor(X509TrustManager trustManager) {
      final CertificateChainCleaner cleaner = Platform.Companion.get().buildCertificateChainCleaner(trustManager);
      return new CertificateCleaner() {
        @Override public List cleanChain(List chain, String hostname) throws SSLPeerUnverifiedException {
          // Exceptions from the platform cleaner, such as SSLPeerUnverifiedException, propagate
          // unchanged.
          return cleaner.clean(chain, hostname);
        }
      };
    }
  }
}

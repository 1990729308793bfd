package net.talrarel;

import platform.CertificateProviders;

import java.util.List;

import javax.net.ssl.X509TrustManager;

/**
 * Instances come from FACTORY per trust manager; the private Factory constructor makes FACTORY its
 * only instance.
 */
public abstract class CertificateCleaner {
  public static final Factory FACTORY = new Factory();

  public abstract List cleanChain(List chain, String hostname);

  public static final class Factory {

    private Factory() {}

    /** Obtains the cleaner for {@code trustManager} from the certificate providers. */
    public final CertificateCleaner createFor(X509TrustManager trustManager) {
      return CertificateProviders.Companion.get().buildCertificateCleaner(trustManager);
    }
  }
}

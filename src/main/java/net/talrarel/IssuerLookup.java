package net.talrarel;

import java.security.cert.X509Certificate;

/** Finds the CA certificate that issued and signed a certificate (see TrustRootIndex). */
public interface IssuerLookup {
  /** The issuer of {@code cert}, or null when none is known. */
  X509Certificate findIssuer(X509Certificate cert);
}

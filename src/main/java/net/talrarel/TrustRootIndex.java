package net.talrarel;

import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/** Indexes CA certificates by subject so the issuer of a certificate can be looked up. */
public final class TrustRootIndex implements IssuerLookup {
  /**
   * Several CA certificates may share a subject, so each principal maps to a set; insertion order
   * fixes the order findIssuer tries them in.
   */
  private final Map<X500Principal, Set<X509Certificate>> certsByPrincipal;

  public TrustRootIndex(X509Certificate... caCerts) {

    Map<X500Principal, Set<X509Certificate>> index = new LinkedHashMap<>();
    for (X509Certificate caCert : caCerts) {
      X500Principal subjectX500Principal = caCert.getSubjectX500Principal();
      Set<X509Certificate> certs = index.get(subjectX500Principal);
      if (certs == null) {
        certs = new LinkedHashSet<>();
        index.put(subjectX500Principal, certs);
      }
      certs.add(caCert);
    }
    this.certsByPrincipal = index;
  }

  /**
   * Null when no certificate has the issuer's subject or none of their keys verifies the
   * signature.
   */
  @Override public X509Certificate findIssuer(X509Certificate cert) {

    X500Principal issuerX500Principal = cert.getIssuerX500Principal();
    Set<X509Certificate> issuers = certsByPrincipal.get(issuerX500Principal);
    if (issuers == null) return null;
    // The first candidate whose key verifies the certificate's signature is its issuer
    for (X509Certificate issuer : issuers) {
      try {
        cert.verify(issuer.getPublicKey());
        return issuer;
      } catch (Exception e) {
        // not signed by this candidate, try the next one
      }
    }
    return null;
  }

  /**
   * Equal when both index the same certificates under the same subjects.
   */
  @Override public boolean equals(Object other) {
    return other == this
        || other instanceof TrustRootIndex
        && Objects.equals(((TrustRootIndex) other).certsByPrincipal, this.certsByPrincipal);
  }

  @Override public int hashCode() {
    return this.certsByPrincipal.hashCode();
  }
}

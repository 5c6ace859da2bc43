/*
 * Parses a PEM text as an X.509 certificate and returns its subject, issuer and validity period as
 * one text, turning each parse failure into a message instead of an exception.
 */
package com.dordeno.yhzh.oaid.utils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/** Describes the X.509 certificate in a PEM text, for the log. */
public class CertUtil {
  public static String getCertInfo(String pem) {
    // pem must not be null; an empty text is answered here before it reaches the factory.
    if (pem.isEmpty()) {
      return "No certificate: the PEM text is empty";
    }
    try {
      // generateCertificate reads only the first certificate in the text; any further ones are
      // ignored.
      X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
          .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.UTF_8)));
      return "Subject: " + cert.getSubjectX500Principal().getName()
          + "\nIssuer: " + cert.getIssuerX500Principal().getName()
          + "\nValid: " + cert.getNotBefore() + " - " + cert.getNotAfter();
    } catch (CertificateException e) {
      return "No certificate in the PEM text: " + e.getMessage();
    }
  }
}

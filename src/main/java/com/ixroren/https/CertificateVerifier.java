/*
 * Contract for deciding whether a peer's X.509 chain is acceptable for an authentication type,
 * rejecting it by throwing CertificateException.
 */
package com.ixroren.https;

public interface CertificateVerifier
{
      public boolean verify(boolean clientTrusted, java.security.cert.X509Certificate[] chain, String authType) 
                                                               throws java.security.cert.CertificateException;
}

/*
 * Accepts a server chain only if the leaf's CN matches a trusted publisher suffix, every
 * certificate is within its validity dates, each certificate is signed by the next one, and every
 * certificate after the leaf equals one the key store yields for the ONLINE_ prefix. Any failed
 * check ends in a thrown exception.
 */
package com.ixroren.https;

import com.obmevel.security.cert.CertUtils;

/**
 * Accepts a chain whose subject belongs to a trusted publisher and whose
 * remaining certificates are all present in the key store.
 */
public class PublisherCertificateVerifier implements CertificateVerifier
{
      public PublisherCertificateVerifier()
      {
      }
      public boolean verify(boolean clientTrusted, java.security.cert.X509Certificate[] chain, String authType) 
      throws java.security.cert.CertificateException
      {
            try
            {
            // The key store comes from the connector registered under the default id, whichever
            // connector created this verifier; clientTrusted and authType are not used.
            KeyStoreManager sslConfig = ((HttpsConnector)HttpsConnector.getProtocol(HttpsConnector.DEFAULT_ID)).getSslConfig();
                    if (chain==null || chain.length<1)
                    {
                          throw new java.security.cert.CertificateException("Invalid Certification chain (empty)");
                    }
                    // A lone certificate has no issuer in the chain to check it against, so it is
                    // rejected outright.
                    if (chain.length==1)
                    {
                          throw new java.security.cert.CertificateException("Self-Signed certificates not allowed");
                    }
                      String publisher = CertUtils.getDnAttribute(chain[0].getSubjectDN().getName(), "CN");
                      boolean trusted = false;
                      java.util.Vector list = sslConfig.getTrustedPublishers();
                      int i = 0;
                      for(i=0; i<list.size(); i++)
                      {
                            String suffix = (String)list.elementAt(i);
                            // The suffix is a DNS suffix: the name itself or a name ending in "." plus it
                            if (publisher.equals(suffix) || publisher.endsWith(suffix.startsWith(".") ? suffix : "." + suffix))
                            {
                                  trusted = true;
                                  break;
                            }
                      }
                      if (!trusted)
                      {
                          throw new TrustValidationException("'"+publisher+"' is not a trusted publisher", publisher);
                      }
                      // Certificates are matched by equals against these entries, and the leaf
                      // itself need not be among them.
                      java.util.Vector onlineCertificates = CertUtils.getCertificates(sslConfig.getKeyStore(), "ONLINE_");
                      chain[0].checkValidity();
                      // For a three-certificate chain: the leaf must be signed by [1], [1] by [2],
                      // and both [1] and [2] must be in the ONLINE_ set; the last certificate's
                      // own signature is never checked.
                      for(i=1; i<chain.length; i++)
                      {
                            boolean found = false;
                            java.security.cert.X509Certificate certificate = chain[i];
                            certificate.checkValidity();
                            try
                            {
                                  chain[i-1].verify(certificate.getPublicKey());
                            }
                            catch(java.security.GeneralSecurityException gse)
                            {
                                  throw new TrustValidationException("Invalid signature in the path:"+chain[i-1], publisher);
                            }
                            int j = 0;
                            for(j=0; j<onlineCertificates.size(); j++)
                            {
                                  java.security.cert.X509Certificate onlineCertificate = (java.security.cert.X509Certificate)onlineCertificates.elementAt(j);
                                  if (onlineCertificate.equals(certificate))
                                  {
                                        found = true;
                                  }
                            }
                            if (!found)
                            {
                                  throw new TrustValidationException("Invalid Certificate in the path:"+certificate, publisher);
                            }
                      }
                      // Reached only when every check passed; rejection is always by exception,
                      // never by returning false.
                      return true;
            }
            catch(java.security.cert.CertificateException ce)
            {
                // The same exception object is rethrown after printing, so its exact type reaches
                // the caller.
                ce.printStackTrace();
                throw ce;
            }
      }

}

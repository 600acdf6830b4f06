package com.ixroren.https;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A customized implementation of X509TrustManager.
 *
 * This custom trust manager performs following function:
 *
 * <ul>
 *   <li>Enables trust verification to be overridden by a {@link CertificateVerifier}.</li>
 * </ul>
 */

public class CustomTrustManager
implements X509TrustManager
{

   /**
    * Built once in the constructor; every check that the verifier does not accept is delegated to
    * it.
    */
   private X509TrustManager defaultTrustManager = null;
   private CertificateVerifier trustChecker = null;

   private static final Log LOG = LogFactory.getLog(CustomTrustManager.class);

   /** Constructor for CustomTrustManager */
   public CustomTrustManager(KeyStore keyStore, CertificateVerifier trustChecker)
      throws NoSuchAlgorithmException, KeyStoreException
   {
      this.trustChecker = trustChecker;

      // create default trust manager
      TrustManagerFactory tmFactory = TrustManagerFactory.getInstance("SunX509" );
 
      // Trust anchors for the default check come from the given key store.
      tmFactory.init(keyStore);
      TrustManager tms [] = tmFactory.getTrustManagers();
      // An empty result is reported as a missing algorithm, so callers handle it like a failed
      // factory lookup.
      if (tms.length == 0) {
         throw new NoSuchAlgorithmException("SunX509 trust manager not supported");
      }

      // Only the first manager is kept; the cast fails with ClassCastException if it is not an
      // X509TrustManager.
      defaultTrustManager = (X509TrustManager)tms[0];
   }

   /**
    * Checks whether a client is trusted or not.
    * If the trust checker is set and accepts the chain, no further check is made;
    * otherwise the default check is performed.
    *
    * @param chain  The peer certificate chain.
    * @param authType  The authentication type based on the client certificate
    */
   @Override
   public void checkClientTrusted(X509Certificate[] chain, String authType)
      throws CertificateException
   {
      // A true result from the verifier skips the default check entirely. A false result falls
      // through to it, which throws CertificateException for an untrusted chain. The first
      // argument is true for client chains.
      if ((trustChecker == null) || (! trustChecker.verify(true, chain, authType))) {
         defaultTrustManager.checkClientTrusted(chain, authType);
      }
   }

   /**
    * Checks whether a server is trusted or not.
    * If the trust checker is set and accepts the chain, no further check is made;
    * otherwise the default check is performed.
    *
    * @param chain  The peer certificate chain.
    * @param authType  The key exchange algorithm used.
    */
   @Override
   public void checkServerTrusted(X509Certificate[] chain, String authType)
      throws CertificateException
   {
      // Same rule as for clients, with false marking a server chain.
      if ((trustChecker == null) || (! trustChecker.verify(false, chain, authType))) {
         defaultTrustManager.checkServerTrusted(chain, authType);
      }
   }

   /**
    * Returns an empty X509Certificate array if a trust checker is set,
    * otherwise the issuers accepted by the default trust manager.
    */
   @Override
   public X509Certificate[] getAcceptedIssuers() {
      // With a verifier set, no issuers are offered to the peer, even though the default manager
      // has some.
      if (trustChecker != null) {
         return new X509Certificate[0];
      } else {
         return defaultTrustManager.getAcceptedIssuers();
      }
   }
}

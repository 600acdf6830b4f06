package com.ixroren.wallcooler.bridge2;

import com.obmevel.util.log.ActivityLogger;
import com.ixroren.https.CertificateValidationException;
import com.ixroren.https.CertificateVerifier;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Verifies the certificate of a bridge.
 */
public class BridgeCertificateVerifier implements CertificateVerifier {

	/**
	 * Logger class.
	 */
	private ActivityLogger log = new ActivityLogger(this);
	
	private BridgeController bridge = null;
	
	/**
	 * @param bridge
	 */
	public BridgeCertificateVerifier(BridgeController bridge) {
		setBridge(bridge);
	}

	/**
	 * @param bridge The bridge to set.
	 */
	public void setBridge(BridgeController bridge) {
		this.bridge = bridge;
	}

	/**
	 * @return Returns the bridge.
	 */
	public BridgeController getBridge() {
		return bridge;
	}

	/**
	 * Check if the certificate is the same as the expected one. No
	 * certificate is expected, so every bridge is accepted.
	 * 
	 * @param client
	 * 		Is the verification at the client side.
	 * @param chain
	 * 		The certificate chain provided from the remote side.
	 * @param authType
	 * 		The authentication type, e.g. RSA.
	 * @return
	 * 		True, if the certificate check was successful.
	 * @throws CertificateException
	 * 		When the certificate is not accepted.
	 */
	@Override
	public boolean verify(
			boolean client, 
			X509Certificate[] chain,
			String authType) throws CertificateException {

		X509Certificate cert = null;
		boolean prevCert = cert != null;
		
		if(!prevCert) { /* accept all Bridges */
			log.trace("Certificate", "OK");
			return true;
		}
		
		boolean accept = false;
		if(chain != null && chain.length > 0) {
			for (int i = 0; i < chain.length; i++) {
				X509Certificate check = chain[i];

				accept = check.equals(cert);
				if(accept)
					break;
			}
		}
		if (!accept) {
			throw new CertificateValidationException(
				"Invalid Certificate for Bridge"
					+ ", only certificate with serial '"
					+ cert.getSerialNumber().toString(16).toUpperCase()
					+ "' is trusted.");
		}

		return true;
	}

}

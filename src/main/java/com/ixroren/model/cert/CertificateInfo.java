/*
 * Holds a certificate's display fields in the inherited key/value store under three-letter keys,
 * with a string or long accessor pair for each field. loadCertificate reads an X509Certificate and
 * derives seven values: the serial as upper-case hex, the key as algorithm plus bit length, and
 * issuer and subject reduced to their CN attribute by CertUtils. It also takes the validity bounds
 * as epoch milliseconds, then writes all seven values through the setters. With a null certificate
 * nothing is written, so any earlier values stay in place.
 */
package com.ixroren.model.cert;

import com.obmevel.security.cert.CertUtils;
import com.ixroren.transport.data.AccountProfile;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

public class CertificateInfo extends AccountProfile
{

	/**
	 * Short store keys; setters, getters and other readers of the same record must agree on these
	 * exact strings.
	 */
	public static final String ALIAS_KEY = "ALS";
	public static final String SERIAL_KEY = "SRL";
	public static final String PUBLIC_KEY_KEY = "PBK";
	public static final String ISSUER_KEY = "IBY";
	public static final String SUBJECT_KEY = "ITO";
	public static final String VALID_FROM_KEY = "VFM";
	public static final String VALID_TO_KEY = "VTO";

	/**
	 * @param str
	 */
	public void setAlias(String str)
	{
		putString(ALIAS_KEY, str);
	}

	/**
	 * @return String
	 */
	public String getAlias()
	{
		return getString(ALIAS_KEY);
	}

	/**
	 * @param str
	 */
	public void setSerial(String str)
	{
		putString(SERIAL_KEY, str);
	}

	/**
	 * @return String
	 */
	public String getSerial()
	{
		return getString(SERIAL_KEY);
	}

	/**
	 * @param str
	 */
	public void setPublicKey(String str)
	{
		putString(PUBLIC_KEY_KEY, str);
	}

	/**
	 * @return String
	 */
	public String getPublicKey()
	{
		return getString(PUBLIC_KEY_KEY);
	}

	/**
	 * @param str
	 */
	public void setIssuer(String str)
	{
		putString(ISSUER_KEY, str);
	}

	/**
	 * @return String
	 */
	public String getIssuer()
	{
		return getString(ISSUER_KEY);
	}

	/**
	 * @param str
	 */
	public void setSubject(String str)
	{
		putString(SUBJECT_KEY, str);
	}

	/**
	 * @return String
	 */
	public String getSubject()
	{
		return getString(SUBJECT_KEY);
	}

	/**
	 * @param num
	 */
	public void setValidFrom(long num)
	{
		putLong(VALID_FROM_KEY, num);
	}

	/**
	 * @return long
	 */
	public long getValidFrom()
	{
		return getLong(VALID_FROM_KEY, 0L);
	}

	/**
	 * @param num
	 */
	public void setValidTo(long num)
	{
		putLong(VALID_TO_KEY, num);
	}

	/**
	 * @return long
	 */
	public long getValidTo()
	{
		return getLong(VALID_TO_KEY, 0L);
	}

	public void loadCertificate(String alias, X509Certificate cert)
	{
		String serial = null;
		// Starts as an empty string, so a certificate without a public key stores "" under PBK
		// rather than leaving the key unset.
		String pubKey = "";
		String issuerDesc;
		String subjectDesc;
		long validFromTs;
		long validToTs;

		if (cert != null)
		{
			// Upper-case hex of the whole serial, e.g. serial 255 becomes "FF".
			serial = cert.getSerialNumber().toString(16)
					.toUpperCase();
			PublicKey pub_key = cert.getPublicKey();
			if (pub_key != null)
			{
				// Builds text such as "RSA (2048 Bits)" from the key's algorithm name and the
				// length reported by CertUtils.
				pubKey = pub_key.getAlgorithm() + " ("
						+ CertUtils.getKeyLength(pub_key) + " Bits)";
			}
			// Only the CN attribute of the issuer and subject distinguished names is kept, not the
			// full DN string.
			issuerDesc = CertUtils.getDnAttribute(cert.getIssuerDN().getName(),
					"CN");
			subjectDesc = CertUtils.getDnAttribute(cert.getSubjectDN()
					.getName(), "CN");
			// Date.getTime gives milliseconds since the epoch, matching the long values that the
			// validity getters return.
			validFromTs = cert.getNotBefore().getTime();
			validToTs = cert.getNotAfter().getTime();
			// Every setter runs after all values have been read, so an exception while reading the
			// certificate leaves the stored fields unchanged.
			setAlias(alias);
			setSerial(serial);
			setPublicKey(pubKey);
			setIssuer(issuerDesc);
			setSubject(subjectDesc);
			setValidFrom(validFromTs);
			setValidTo(validToTs);
		}
	}
}

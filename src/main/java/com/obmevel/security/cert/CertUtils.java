package com.obmevel.security.cert;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;
import java.util.Vector;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * X.509 certificate and key store helpers.
 */
public class CertUtils
{
	/**
	 * The value of attr (e.g. "CN") in the distinguished name, or null when absent.
	 */
	public static String getDnAttribute(String dn, String attr)
	{
		if (dn == null) return null;
		try
		{
			LdapName name = new LdapName(dn);
			for (Rdn rdn : name.getRdns())
			{
				if (rdn.getType().equalsIgnoreCase(attr)) return String.valueOf(rdn.getValue());
			}
		}
		catch (InvalidNameException e)
		{
			return null;
		}
		return null;
	}

	/**
	 * The key size in bits, 0 when unknown.
	 */
	public static int getKeyLength(PublicKey key)
	{
		if (key instanceof RSAPublicKey) return ((RSAPublicKey) key).getModulus().bitLength();
		if (key instanceof DSAPublicKey) return ((DSAPublicKey) key).getParams().getP().bitLength();
		if (key instanceof ECPublicKey) return ((ECPublicKey) key).getParams().getOrder().bitLength();
		return 0;
	}

	/**
	 * The aliases that start with prefix, ignoring case; null for a null store.
	 */
	public static Vector<String> listAliases(KeyStore ks, String prefix)
	{
		if (ks == null) return null;
		Vector<String> result = new Vector<String>();
		try
		{
			Enumeration<String> aliases = ks.aliases();
			while (aliases.hasMoreElements())
			{
				String alias = aliases.nextElement();
				if (alias.toUpperCase().startsWith(prefix.toUpperCase())) result.addElement(alias);
			}
		}
		catch (KeyStoreException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * null when the store is null or holds no X.509 certificate under alias.
	 */
	public static X509Certificate getCertificate(KeyStore ks, String alias)
	{
		if (ks == null) return null;
		try
		{
			Certificate c = ks.getCertificate(alias);
			return (c instanceof X509Certificate) ? (X509Certificate) c : null;
		}
		catch (KeyStoreException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The certificates whose aliases start with prefix; empty for a null store.
	 */
	public static Vector<Certificate> getCertificates(KeyStore ks, String prefix)
	{
		Vector<Certificate> result = new Vector<Certificate>();
		Vector<String> aliases = listAliases(ks, prefix);
		if (aliases == null) return result;
		for (String alias : aliases)
		{
			try
			{
				Certificate c = ks.getCertificate(alias);
				if (c != null) result.addElement(c);
			}
			catch (KeyStoreException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}
}

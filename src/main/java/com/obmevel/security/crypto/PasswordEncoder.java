package com.obmevel.security.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;

/**
 * One-way encoding of a password: Base64 of the SHA-1 of its UTF-8 bytes. The same password
 * always gives the same text.
 */
public class PasswordEncoder
{
	/**
	 * null for null.
	 */
	public static String encode(String password)
	{
		if (password == null) return null;
		try
		{
			byte[] d = MessageDigest.getInstance("SHA-1").digest(password.getBytes(StandardCharsets.UTF_8));
			return new String(Base64.encodeBase64(d), StandardCharsets.US_ASCII);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}

package com.obmevel.client.web;

import java.nio.charset.StandardCharsets;

/**
 * Encodes text as lower-case hex of its UTF-8 bytes, safe in file names.
 */
public class StringEncoder
{
	/**
	 * null for null.
	 */
	public static String encode(String text)
	{
		if (text == null) return null;
		StringBuilder sb = new StringBuilder();
		for (byte b : text.getBytes(StandardCharsets.UTF_8))
		{
			sb.append(Character.forDigit((b >> 4) & 0xF, 16));
			sb.append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}
}

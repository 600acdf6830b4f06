package com.obmevel.util;

/**
 * Big-endian conversions between numbers and bytes; bytes are read unsigned.
 */
public class ByteUtil
{
	/**
	 * The low n bytes of v, most significant first.
	 */
	public static byte[] toBytes(long v, int n)
	{
		byte[] b = new byte[n];
		putLong(b, v, 0, n);
		return b;
	}

	public static long toLong(byte[] b, int off, int len)
	{
		long v = 0L;
		for (int i = 0; i < len; i++)
		{
			v = (v << 8) | (b[off + i] & 0xFFL);
		}
		return v;
	}

	/**
	 * Writes the low len bytes of v into buf at off.
	 */
	public static void putLong(byte[] buf, long v, int off, int len)
	{
		for (int i = len - 1; i >= 0; i--)
		{
			buf[off + i] = (byte) (v & 0xFF);
			v >>>= 8;
		}
	}

	public static void encodeNumber(byte[] buf, int v, int off, int len)
	{
		putLong(buf, v, off, len);
	}

	/**
	 * The unsigned value of len bytes (up to 4).
	 */
	public static int decodeNumber(byte[] buf, int off, int len)
	{
		return (int) toLong(buf, off, len);
	}
}

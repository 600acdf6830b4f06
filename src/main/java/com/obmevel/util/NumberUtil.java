package com.obmevel.util;

import java.text.NumberFormat;

/**
 * Number formatting and parsing helpers.
 */
public class NumberUtil
{
	/**
	 * The decimal value right-aligned with spaces to width; never truncates.
	 */
	public static String pad(long v, int width)
	{
		return StringPadder.pad(Long.toString(v), width, true);
	}

	/**
	 * The decimal value, with grouping separators when grouping is set.
	 */
	public static String format(long v, boolean grouping)
	{
		NumberFormat nf = NumberFormat.getIntegerInstance();
		nf.setGroupingUsed(grouping);
		return nf.format(v);
	}

	/**
	 * Zero-padded to width: decimal, or hex digits when decimal is false.
	 */
	public static String formatPadded(int v, int width, boolean decimal)
	{
		String s = decimal ? Integer.toString(v) : Integer.toHexString(v).toUpperCase();
		StringBuilder sb = new StringBuilder();
		for (int i = s.length(); i < width; i++)
		{
			sb.append('0');
		}
		return sb.append(s).toString();
	}

	/**
	 * Hex digits of v, with "0x" in front when prefix is set.
	 */
	public static String toHex(int v, boolean prefix)
	{
		String s = Integer.toHexString(v).toUpperCase();
		return prefix ? "0x" + s : s;
	}

	/**
	 * Hex digits of v zero-padded to digits.
	 */
	public static String toHex(int v, int digits, boolean prefix)
	{
		String s = formatPadded(v, digits, false);
		return prefix ? "0x" + s : s;
	}

	/**
	 * def for null, "null" or bad input.
	 */
	public static int parseInt(String s, int radix, int def)
	{
		if (s == null) return def;
		try
		{
			return Integer.parseInt(s.trim(), radix);
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	/**
	 * value with the mask bits set when flag is set, cleared otherwise.
	 */
	public static int packHeader(int value, boolean flag, int mask)
	{
		return flag ? (value | mask) : (value & ~mask);
	}
}

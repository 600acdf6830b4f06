package com.obmevel.util;

/**
 * Null-safe string helpers.
 */
public class StringPadder
{
	/**
	 * Fills s with spaces up to width, on the left when padLeft is set; never truncates. null is
	 * taken as "".
	 */
	public static String pad(String s, int width, boolean padLeft)
	{
		String str = (s != null) ? s : "";
		StringBuilder sb = new StringBuilder(Math.max(width, str.length()));
		if (!padLeft) sb.append(str);
		for (int i = str.length(); i < width; i++)
		{
			sb.append(' ');
		}
		if (padLeft) sb.append(str);
		return sb.toString();
	}

	public static String pad(String s, int width)
	{
		return pad(s, width, false);
	}

	/**
	 * null for null or blank, else the trimmed string.
	 */
	public static String trimToNull(String s)
	{
		if (s == null) return null;
		String t = s.trim();
		return (t.length() == 0) ? null : t;
	}

	/**
	 * null for "", else s unchanged.
	 */
	public static String emptyToNull(String s)
	{
		return (s != null && s.length() == 0) ? null : s;
	}

	public static boolean isEqual(String a, String b)
	{
		return (a == null) ? (b == null) : a.equals(b);
	}

	public static boolean equalsIgnoreCase(String a, String b)
	{
		return (a == null) ? (b == null) : a.equalsIgnoreCase(b);
	}

	public static String asString(Object o)
	{
		return (o != null) ? o.toString() : null;
	}

	/**
	 * "" for null.
	 */
	public static String toDisplayString(String s)
	{
		return (s != null) ? s : "";
	}

	/**
	 * "" for null, else trimmed.
	 */
	public static String formatUsername(String s)
	{
		return (s != null) ? s.trim() : "";
	}
}

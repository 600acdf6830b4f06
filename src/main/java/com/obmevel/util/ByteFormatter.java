package com.obmevel.util;

import java.util.Locale;

/**
 * Formats byte counts ("123 B", "1.5 KB", "2.3 MB", 1024 base) and fractions as percent.
 */
public class ByteFormatter
{
	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

	public String format(long bytes)
	{
		if (bytes < 1024 && bytes > -1024) return bytes + " B";
		double v = bytes;
		int unit = 0;
		while ((v >= 1024 || v <= -1024) && unit < UNITS.length - 1)
		{
			v /= 1024;
			unit++;
		}
		return String.format(Locale.ROOT, "%.1f %s", v, UNITS[unit]);
	}

	/**
	 * A fraction (0..1) as percent, e.g. 0.6 → "60.0 %".
	 */
	public String format(double fraction)
	{
		return String.format(Locale.ROOT, "%.1f %%", fraction * 100.0);
	}
}

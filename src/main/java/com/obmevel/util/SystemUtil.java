package com.obmevel.util;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Host, OS and user queries.
 */
public class SystemUtil
{
	/**
	 * The local host name, "" when unknown; never null.
	 */
	public static String getHostName()
	{
		try
		{
			String name = InetAddress.getLocalHost().getHostName();
			return (name != null) ? name : "";
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * The COMPUTERNAME variable, else the host name.
	 */
	public static String getComputerName()
	{
		String name = StringPadder.trimToNull(System.getenv("COMPUTERNAME"));
		return (name != null) ? name : getHostName();
	}

	public static String getLanguage()
	{
		return Locale.getDefault().getLanguage();
	}

	public static String getOsName()
	{
		return System.getProperty("os.name");
	}

	public static String getOsVersion()
	{
		return System.getProperty("os.version");
	}

	/**
	 * Lower-case hex SHA-1 of the UTF-8 text; stable across runs.
	 */
	public static String digest(String text)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] d = md.digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
			{
				sb.append(NumberUtil.formatPadded(b & 0xFF, 2, false).toLowerCase());
			}
			return sb.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A writable per-user directory for the application (~/.wallcooler), or null when it cannot
	 * be made.
	 */
	public static String getUserDirPath()
	{
		String home = System.getProperty("user.home");
		if (home == null) return null;
		File dir = new File(home, ".wallcooler");
		if (!dir.isDirectory() && !dir.mkdirs()) return null;
		return dir.canWrite() ? dir.getPath() : null;
	}
}

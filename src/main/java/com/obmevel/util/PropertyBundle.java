package com.obmevel.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * The product's version properties (Version-Title, -Max, -Min, -Build, -Date, -Copyright,
 * -AppId), read with defaults.
 */
public class PropertyBundle
{
	private final Properties properties = new Properties();

	public void load(InputStream in) throws IOException
	{
		properties.load(in);
	}

	public String getProperty(String key, String def)
	{
		return properties.getProperty(key, def);
	}

	/**
	 * "Max.Min.Build".
	 */
	public String getVersion()
	{
		return getProperty("Version-Max", "0") + "." + getProperty("Version-Min", "0") + "."
				+ getProperty("Version-Build", "0");
	}

	public String getAppId()
	{
		return getProperty("Version-AppId", null);
	}

	/**
	 * The "Language" property, else the default locale's language.
	 */
	public String getLanguage()
	{
		return getProperty("Language", Locale.getDefault().getLanguage());
	}
}

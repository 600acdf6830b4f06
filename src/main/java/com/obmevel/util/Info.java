package com.obmevel.util;

/**
 * Describes a web-service port: the class it was made for.
 */
public class Info
{
	private Class sourceClass = null;

	public Info()
	{
	}

	public void setSourceClass(Class sourceClass)
	{
		this.sourceClass = sourceClass;
	}
}

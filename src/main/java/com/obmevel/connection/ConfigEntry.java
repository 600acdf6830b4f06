package com.obmevel.connection;

/**
 * A configured entry with an id and a name.
 */
public interface ConfigEntry
{
	int getId();

	String getName();
}

/*
 * An IOException subtype whose only constructor takes a message string.
 */
package com.ixroren.transport;

import java.io.IOException;

/**
 * JxSocket specific Exception
 */
public class ChannelException extends IOException
{
	/** Constructor */
	public ChannelException(String sMessage)
	{
		// The message is stored by IOException and returned by getMessage.
		super(sMessage);
	}
}

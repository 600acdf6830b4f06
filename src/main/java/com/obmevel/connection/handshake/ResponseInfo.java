package com.obmevel.connection.handshake;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The relay's answer to a RequestInfo: one int result, 0 when accepted.
 */
public class ResponseInfo
{
	private int result = -1;

	public int getResult()
	{
		return result;
	}

	/**
	 * Sets the result to send (the relay's side).
	 */
	public void setResult(int result)
	{
		this.result = result;
	}

	public void readFrom(InputStream in) throws IOException
	{
		result = new DataInputStream(in).readInt();
	}

	/**
	 * Writes the result (the relay's side).
	 */
	public void writeTo(OutputStream out) throws IOException
	{
		DataOutputStream dos = new DataOutputStream(out);
		dos.writeInt(result);
		dos.flush();
	}
}

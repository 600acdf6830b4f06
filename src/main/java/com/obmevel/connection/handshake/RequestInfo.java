package com.obmevel.connection.handshake;

import com.ixroren.transport.data.AccountProfile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The request a channel sends to the relay after the TLS handshake: host, port, channel state and
 * reconnect flag. On the wire: an int length, then the profile's binary form.
 */
public class RequestInfo extends AccountProfile
{
	private static final long serialVersionUID = 1L;

	public static final String HOST_KEY = "HOST";
	public static final String PORT_KEY = "PORT";
	public static final String STATE_KEY = "STATE";
	public static final String RECONNECT_KEY = "RECONNECT";

	public String getHost()
	{
		return getString(HOST_KEY);
	}

	public void setHost(String host)
	{
		putString(HOST_KEY, host);
	}

	public int getPort()
	{
		return getInt(PORT_KEY, 0);
	}

	public void setPort(int port)
	{
		putInt(PORT_KEY, port);
	}

	public void setState(int state)
	{
		putInt(STATE_KEY, state);
	}

	public void setReconnect(boolean reconnect)
	{
		putBoolean(RECONNECT_KEY, reconnect);
	}

	public void writeTo(OutputStream out) throws IOException
	{
		byte[] bytes = toBytes();
		DataOutputStream dos = new DataOutputStream(out);
		dos.writeInt(bytes.length);
		dos.write(bytes);
		dos.flush();
	}

	/**
	 * Reads a request written by writeTo (the relay's side).
	 */
	public void readFrom(InputStream in) throws IOException
	{
		DataInputStream dis = new DataInputStream(in);
		int len = dis.readInt();
		if (len < 0 || len > 65536) throw new IOException("Invalid request size: " + len);
		byte[] bytes = new byte[len];
		dis.readFully(bytes);
		reset();
		decode(bytes, 0, len);
	}
}

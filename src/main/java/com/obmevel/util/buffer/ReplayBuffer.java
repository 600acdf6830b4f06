package com.obmevel.util.buffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Keeps the last capacity bytes appended, addressed by their absolute position (bytes appended
 * since the last reset), so that a range can be written again.
 */
public class ReplayBuffer
{
	private final byte[] ring;
	private long position = 0L;

	public ReplayBuffer(int capacity)
	{
		ring = new byte[capacity];
	}

	public synchronized void append(byte[] data, int off, int len)
	{
		int done = 0;
		while (done < len)
		{
			int at = (int) ((position + done) % ring.length);
			int n = Math.min(len - done, ring.length - at);
			System.arraycopy(data, off + done, ring, at, n);
			done += n;
		}
		position += len;
	}

	/**
	 * Writes bytes [start, start+len). Throws when part of that range is no longer held or not
	 * yet appended.
	 */
	public synchronized void writeTo(OutputStream out, long start, int len) throws IOException
	{
		if (len < 0 || start < 0 || start + len > position || start < position - ring.length)
		{
			throw new IOException("Range not held: " + start + "+" + len + " (position " + position + ", capacity "
					+ ring.length + ")");
		}
		int from = (int) (start % ring.length);
		int first = Math.min(len, ring.length - from);
		out.write(ring, from, first);
		if (len > first) out.write(ring, 0, len - first);
	}

	public synchronized void reset()
	{
		position = 0L;
	}
}

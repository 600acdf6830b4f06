package com.obmevel.util.buffer;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

public class ReplayBufferTest
{
	private static void assertNotHeld(ReplayBuffer buffer, long start, int len)
	{
		try
		{
			buffer.writeTo(new ByteArrayOutputStream(), start, len);
			fail("range " + start + "+" + len);
		}
		catch (IOException expected)
		{
		}
	}

	@Test
	public void resendsAcrossWrapAndRejectsLostRanges() throws IOException
	{
		ReplayBuffer buffer = new ReplayBuffer(8);
		byte[] data = new byte[11];
		for (int i = 0; i < data.length; i++)
		{
			data[i] = (byte) i;
		}
		buffer.append(data, 0, 5);
		buffer.append(data, 5, 6);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		buffer.writeTo(out, 3, 8);
		assertArrayEquals(new byte[] { 3, 4, 5, 6, 7, 8, 9, 10 }, out.toByteArray());

		assertNotHeld(buffer, 2, 2);
		assertNotHeld(buffer, 10, 2);
		buffer.reset();
		assertNotHeld(buffer, 0, 1);
	}
}

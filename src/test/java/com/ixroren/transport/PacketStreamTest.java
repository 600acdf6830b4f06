package com.ixroren.transport;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class PacketStreamTest
{
	private static byte[] text(int size)
	{
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++)
		{
			data[i] = (byte) ("bridge packet ".charAt(i % 14));
		}
		return data;
	}

	/** Frames written by one stream are read back by another: data, sizes, type and compression flag. */
	@Test
	public void framesRoundTripWithCompressionFlag() throws IOException
	{
		byte[] random = new byte[PacketStream.MAX_PACKET_SIZE];
		new Random(7).nextBytes(random);
		byte[][] payloads = { text(PacketStream.MAX_PACKET_SIZE), text(PacketStream.MIN_COMPRESS_SIZE), random, new byte[0] };
		boolean[] compressed = { true, false, false, false };

		PacketStream sender = new PacketStream();
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		int[] wired = new int[payloads.length];
		for (int i = 0; i < payloads.length; i++)
		{
			PacketHeader header = new PacketHeader();
			header.setDataType(PacketHeader.TYPE_BINARY);
			sender.writePacket(null, null, wire, payloads[i], 0, payloads[i].length, true, header);
			assertEquals("packet " + i, compressed[i], header.isCompressed());
			assertEquals(payloads[i].length, header.getOrigSize());
			wired[i] = header.getWiredSize();
		}
		assertTrue(wired[0] < PacketStream.MAX_PACKET_SIZE / 10);
		assertEquals(wire.size(), sender.getBytesSent());

		PacketStream receiver = new PacketStream();
		ByteArrayInputStream in = new ByteArrayInputStream(wire.toByteArray());
		byte[] buffer = new byte[PacketStream.MAX_PACKET_SIZE];
		for (int i = 0; i < payloads.length; i++)
		{
			PacketHeader header = new PacketHeader();
			receiver.readPacket(in, buffer, 0, buffer.length, header);
			assertEquals("packet " + i, compressed[i], header.isCompressed());
			assertEquals(payloads[i].length, header.getSize());
			assertEquals(wired[i], header.getWiredSize());
			assertEquals(PacketHeader.TYPE_BINARY, header.getDataType());
			assertArrayEquals(payloads[i], Arrays.copyOf(buffer, header.getSize()));
		}
		assertEquals(0, in.available());
		assertEquals(sender.getBytesSent(), receiver.getBytesReceived());
	}

	/** Too large a packet is refused; lost bytes are sent again from the history, within its size. */
	@Test
	public void replaysLostBytesAndRefusesOversizePackets() throws IOException
	{
		PacketStream stream = new PacketStream();
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		try
		{
			stream.writePacket(null, null, wire, new byte[PacketStream.MAX_PACKET_SIZE + 1], 0, PacketStream.MAX_PACKET_SIZE + 1, false, new PacketHeader());
			fail("oversize packet written");
		}
		catch (IOException expected)
		{
		}
		assertEquals(0, wire.size());

		for (int i = 0; i < 10; i++)
		{
			byte[] data = text(PacketStream.MAX_PACKET_SIZE - i);
			stream.writePacket(null, null, wire, data, 0, data.length, false, new PacketHeader());
		}
		byte[] sent = wire.toByteArray();
		ByteArrayOutputStream replay = new ByteArrayOutputStream();
		stream.recoverData(replay, 200000);
		assertArrayEquals(Arrays.copyOfRange(sent, sent.length - 200000, sent.length), replay.toByteArray());
		try
		{
			stream.recoverData(new ByteArrayOutputStream(), 256000);
			fail("replay beyond the history");
		}
		catch (IOException expected)
		{
		}

		stream.reset();
		stream.writePacket(null, null, wire, sent, 0, 10, false, new PacketHeader());
		replay.reset();
		stream.recoverData(replay, 13);
		assertEquals(13, replay.size());
		assertEquals(13, stream.getBytesSent());
	}
}

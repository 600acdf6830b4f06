package com.obmevel.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class NumberUtilTest
{
	/** The packet header word: size in the low 15 bits, compressed flag in 0x8000, big-endian on the wire. */
	@Test
	public void packetHeaderWord()
	{
		byte[] header = new byte[2];
		ByteUtil.encodeNumber(header, NumberUtil.packHeader(291, true, 0x8000), 0, 2);
		assertArrayEquals(new byte[] { (byte) 0x81, 0x23 }, header);
		int word = ByteUtil.decodeNumber(header, 0, 2);
		assertEquals(291, word & 0x7FFF);
		assertEquals(0x8000, word & 0x8000);
		assertEquals(0x7FFF, NumberUtil.packHeader(0xFFFF, false, 0x8000));
	}

	@Test
	public void bytesAreBigEndianAndUnsigned()
	{
		assertEquals(4294967295L, ByteUtil.toLong(ByteUtil.toBytes(4294967295L, 4), 0, 4));
		assertEquals(-2L, ByteUtil.toLong(ByteUtil.toBytes(-2L, 8), 0, 8));
		assertArrayEquals(new byte[] { 0x01, 0x02 }, ByteUtil.toBytes(0x0102, 2));
	}
}

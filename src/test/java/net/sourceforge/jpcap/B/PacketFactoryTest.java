package net.sourceforge.jpcap.B;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class PacketFactoryTest
{
	static byte[] hex(String s)
	{
		s = s.replace(" ", "");
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	/** Like NetworkAdapterHook: the frame lands at the start of a reused 65536-byte buffer holding older bytes. */
	static L capture(String frame)
	{
		byte[] buf = new byte[65536];
		Arrays.fill(buf, (byte) 0x5A);
		byte[] f = hex(frame);
		System.arraycopy(f, 0, buf, 0, f.length);
		return C.A(0, buf);
	}

	static final String ETH_IP = "020000000002 020000000001 0800 ";

	@Test
	public void tcpFrameIsParsedAndTrimmedToItsIpLength()
	{
		L p = capture(ETH_IP + "4500002d 1234 4000 4006 0000 0a000001 0a000002"
				+ "9c40 0050 01020304 0a0b0c0d 5012 7210 0000 0000 68656c6c6f");
		assertTrue(p instanceof U);
		U tcp = (U) p;
		assertEquals(14 + 45, tcp.L().length);
		assertEquals(0x020000000002L, tcp.H());
		assertEquals(0x020000000001L, tcp.I());
		assertEquals(0x0800, tcp.E());
		assertEquals(0x0A000001L, tcp.Z());
		assertEquals(0x0A000002L, tcp.T());
		assertEquals(0x1234, tcp.N());
		assertEquals(40000, tcp.q());
		assertEquals(80, tcp.v());
		assertEquals(0x01020304L, tcp.u());
		assertEquals(0x0A0B0C0DL, tcp.ª());
		assertEquals(0x7210, tcp.µ());
		assertTrue(tcp.À() && tcp.w());
		assertFalse(tcp.¤() || tcp.¢() || tcp.z() || tcp.Á());
		assertEquals(5, tcp.y());
		assertEquals("hello", new String(tcp.D()));

		// the packet is a live view: a setter writes into L()
		tcp.C(0xC0A80001L);
		assertEquals((byte) 0xC0, tcp.L()[30]);
	}

	@Test
	public void factoryPicksTheClassByEthertypeAndProtocol()
	{
		String ip = "45000020 0001 0000 40%s 0000 0a000001 0a000002 0800f7ff 00000000 0000 0000";
		Y icmp = (Y) capture(ETH_IP + String.format(ip, "01"));
		assertEquals(2048, icmp.Ä());
		T udp = (T) capture(ETH_IP + String.format(ip, "11").replace("0800f7ff 00000000", "0044 0043 000c 0000"));
		assertEquals(68, udp.l());
		assertEquals(67, udp.j());
		assertEquals(4, udp.m().length);
		assertEquals(G.class, capture(ETH_IP + String.format(ip, "2f")).getClass());
		assertEquals(d.class, capture("333300000001 020000000001 86dd 6000000000003a01").getClass());
	}

	@Test
	public void arpReplyIsParsed()
	{
		P arp = (P) capture("020000000001 020000000002 0806 0001 0800 06 04 0002"
				+ "020000000002 0acd0502 020000000001 0acd0501");
		assertEquals(42, arp.L().length);
		assertEquals(2, arp.Õ());
		assertArrayEquals(hex("020000000002"), arp.Í());
		assertArrayEquals(hex("0acd0502"), arp.Ê());
		assertArrayEquals(hex("0acd0501"), arp.Ë());
		assertEquals("10.205.5.2", arp.Ð());
	}
}

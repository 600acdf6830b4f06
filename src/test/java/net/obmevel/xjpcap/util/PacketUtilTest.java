package net.obmevel.xjpcap.util;

import static org.junit.Assert.*;

import org.junit.Test;

import net.sourceforge.jpcap.B.G;
import net.sourceforge.jpcap.B.T;

public class PacketUtilTest
{
	static byte[] hex(String s)
	{
		s = s.replace(" ", "");
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	/** A UDP frame built in place in DhcpClient's order (int and long overloads mixed), then checksummed. */
	@Test
	public void udpFrameBuiltInPlaceCarriesValidChecksums()
	{
		byte[] data = new byte[42 + 4];
		System.arraycopy("DHCP".getBytes(), 0, data, 42, 4);
		T udp = new T(14, data);
		udp.A(0x0800);
		udp.B(0x020000000501L);
		udp.A(0xFFFFFFFFFFFFL);
		udp.C(4);
		udp.H(20);
		udp.E(1);
		udp.K(20 + 8 + 4);
		udp.J(0);
		udp.I(0);
		udp.B(0);
		udp.D(128);
		udp.F(17);
		udp.D(0x0ACD0501L);
		udp.C(0xFFFFFFFFL);
		udp.L(68);
		udp.N(67);
		udp.O(8 + 4);
		PacketUtil.updateIpChecksum((G) udp);
		PacketUtil.updateUdpChecksum(udp);
		assertArrayEquals(hex("ffffffffffff 020000000501 0800 4501 0020 0000 0000 8011 2aff 0acd0501 ffffffff"
				+ "0044 0043 000c 67e9 44484350"), udp.L());
	}

	@Test
	public void ipChecksumOfAReferenceHeader()
	{
		byte[] frame = new byte[14 + 20];
		System.arraycopy(hex("450000730000400040110000c0a80001c0a800c7"), 0, frame, 14, 20);
		frame[24] = 0x12; // stale checksum is overwritten
		PacketUtil.updateIpChecksum(new G(14, frame));
		assertEquals((byte) 0xB8, frame[24]);
		assertEquals((byte) 0x61, frame[25]);
	}
}

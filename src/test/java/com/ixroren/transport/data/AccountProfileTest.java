package com.ixroren.transport.data;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

public class AccountProfileTest
{
	/** A profile with typed values, text that XML and the nested encoding must escape, and a nested list. */
	private static AccountProfile sample()
	{
		AccountProfile item = new AccountProfile();
		item.putString("NAME", "a&b=c,d%");
		Vector<AccountProfile> list = new Vector<AccountProfile>();
		list.add(item);
		list.add(new AccountProfile());
		AccountProfile nested = new AccountProfile();
		nested.putList("LIST", list);
		AccountProfile p = new AccountProfile();
		p.putString("TEXT", "line1\nline2 <&\"> é€");
		p.putInt("PORT", 8080);
		p.putLong("TIME", 1234567890123L);
		p.putBoolean("ON", true);
		p.putIpAddress("ADDRESS", 0xC0A80001L);
		p.putProfile("INFO", nested);
		return p;
	}

	private static void assertSample(AccountProfile p)
	{
		assertEquals("line1\nline2 <&\"> é€", p.getString("TEXT"));
		assertEquals(8080, p.getInt("PORT", 0));
		assertEquals(1234567890123L, p.getLong("TIME", 0L));
		assertTrue(p.getBoolean("ON", false));
		assertEquals(0xC0A80001L, p.getIpAddress("ADDRESS"));
		Vector<AccountProfile> list = p.getProfile("INFO").getList("LIST");
		assertEquals(2, list.size());
		assertEquals("a&b=c,d%", list.get(0).getString("NAME"));
		assertTrue(list.get(1).getParameters().isEmpty());
	}

	@Test
	public void bodyRoundTrip() throws IOException
	{
		AccountProfile read = new AccountProfile();
		read.read(new ByteArrayInputStream(sample().getBody()));
		assertSample(read);
	}

	@Test
	public void elementRoundTrip() throws Exception
	{
		Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("Vpn");
		AccountProfile.writeElement(element, sample());
		AccountProfile read = new AccountProfile();
		AccountProfile.readElement(element, read);
		assertSample(read);
	}

	@Test
	public void binaryRoundTripAndErrors() throws IOException
	{
		byte[] buf = new byte[1000];
		int len = sample().encode(buf, 7);
		AccountProfile read = new AccountProfile();
		read.decode(buf, 7, len);
		assertSample(read);
		try
		{
			sample().encode(new byte[len], 1);
			fail("buffer too small");
		}
		catch (IOException expected)
		{
		}
		try
		{
			new AccountProfile().decode(buf, 7, len - 1);
			fail("truncated frame");
		}
		catch (IOException expected)
		{
		}
	}

	@Test
	public void defaultsAndRemoval()
	{
		AccountProfile p = new AccountProfile();
		p.putString("N", "x");
		assertEquals(5, p.getInt("N", 5));
		assertEquals(0L, p.getIpAddress("NONE"));
		assertNull(p.getProfile("NONE"));
		assertNull(p.getList("NONE"));
		AccountProfile target = new AccountProfile();
		target.putString("KEEP", "1");
		assertFalse(p.readInto("NONE", target));
		assertEquals("1", target.getString("KEEP"));
		p.putString("N", null);
		p.putProfile("P", null);
		assertTrue(p.getParameters().isEmpty());
	}
}

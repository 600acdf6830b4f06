package com.obmevel.util.status;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class OperationStatusTest
{
	@Test
	public void lastFailureWinsAndTravelsAsProfile() throws IOException
	{
		OperationStatus s = new OperationStatus();
		s.setResult(-2);
		assertTrue(s.isOk());
		assertNull(s.getMessage());

		s.setStatus("UNKNOWN_STATUS", 0, new IOException("refused"));
		s.setStatus("CONNECTION_STATUS_UNTRUSTED_SERVER", -1, null);
		s.putString("HOST", "example.test");
		s.putInt("PORT", 443);
		assertFalse(s.isOk());
		assertTrue(s.hasStatus("CONNECTION_STATUS_UNTRUSTED_SERVER"));
		assertFalse(s.hasStatus("UNKNOWN_STATUS"));
		assertNull(s.getString(OperationStatus.CAUSE_KEY));

		OperationStatus copy = new OperationStatus();
		copy.read(new ByteArrayInputStream(s.getBody()));
		assertEquals("CONNECTION_STATUS_UNTRUSTED_SERVER", copy.getCode());
		assertEquals(-1, copy.getInt(OperationStatus.RESULT_KEY, 0));
		assertEquals("CONNECTION_STATUS_UNTRUSTED_SERVER", copy.getMessage());
		assertEquals("example.test", copy.getString("HOST"));
		assertEquals(443, copy.getInt("PORT", 0));
	}

	@Test
	public void messageOrder()
	{
		OperationStatus s = new OperationStatus("RPCSERVICE_NOT_REACHEABLE", 0, new IOException("no route"));
		assertEquals("no route", s.getMessage());
		s.setLabel("Label");
		assertEquals("Label", s.getMessage());
		s.setDescription(" ");
		assertEquals("Label", s.getMessage());
		s.setDescription("Description");
		assertEquals("Description", s.getMessage());
		assertEquals("RPCSERVICE_NOT_REACHEABLE", new OperationStatus("RPCSERVICE_NOT_REACHEABLE", 0).getMessage());
	}
}

package com.obmevel.util.date;

import static org.junit.Assert.*;

import org.junit.Test;

public class DateFormatterTest
{
	@Test
	public void durations()
	{
		DateFormatter f = new DateFormatter();
		assertEquals("1d 01:01:01", f.formatDuration(90061001L));
		assertEquals("00:00:59.999", f.formatDuration(59999L, true));
		assertEquals("00:00:00", f.formatDuration(-5L));
	}
}

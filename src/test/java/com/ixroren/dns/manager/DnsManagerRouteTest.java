package com.ixroren.dns.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixroren.arp.IpRouter;
import com.ixroren.arp.PeerHost;
import com.ixroren.cache.AddressChecker;
import com.ixroren.cache.CacheEntry;
import com.ixroren.cache.CacheListener;
import com.ixroren.cache.TtlCache;
import com.ixroren.cache.ValueListener;
import com.ixroren.wallcooler.core.WallCoolerSettings;
import com.obmevel.util.net.IpAddress;

import java.net.InetAddress;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * DnsManager on the router's route (see PeerHost): a lookup this computer makes is recorded, its
 * answer expires the entry, and the check that follows allows the name.
 */
public class DnsManagerRouteTest
{
	@Test
	public void recordsAnswerSeenOnRouteAndExpiresIt() throws Exception
	{
		if (PeerHost.runInside(getClass(), "recordsAnswerSeenOnRouteAndExpiresIt"))
			return;

		WallCoolerSettings.getInstance().init();
		IpRouter router = WallCoolerSettings.getInstance().getRouter();
		TtlCache cache = router.getDnsManager().getCache();
		final List<String> expired = new Vector<String>();
		cache.addListener(new CacheListener()
		{
			public void onEntryAdded(TtlCache list, CacheEntry entry)
			{
			}

			public void onEntryExpired(TtlCache list, CacheEntry entry)
			{
				expired.add(entry.getName());
			}

			public void onEntryRemoved(TtlCache list, CacheEntry entry)
			{
			}

			public void onEntryUpdated(TtlCache list, CacheEntry entry, int oldState, int newState)
			{
			}
		});
		router.start();
		try
		{
			// The lookup goes to the peer's dnsmasq over the route
			assertEquals(PeerHost.DNS_ADDRESS, InetAddress.getByName(PeerHost.DNS_NAME).getHostAddress());
			CacheEntry entry = null;
			for (int i = 0; i < 50 && (entry == null || entry.getState() != CacheEntry.STATE_ALLOWED); i++)
			{
				Thread.sleep(100);
				entry = cache.findByName(PeerHost.DNS_NAME);
			}
			assertNotNull(entry);
			assertEquals(CacheEntry.STATE_ALLOWED, entry.getState());
			assertTrue(expired.contains(PeerHost.DNS_NAME));
			assertEquals(IpAddress.ipToLong(PeerHost.DNS_ADDRESS), entry.getAddress());
			assertEquals(1, router.getScheduler().getCount("DNS", "YES"));

			// The first label is recorded as a query of its own; no answer comes, so it never expires
			CacheEntry label = cache.findByName("wc");
			assertNotNull(label);
			assertFalse(label.hasExpiry());
			assertFalse(expired.contains("wc"));
		}
		finally
		{
			router.stop();
		}
	}

	/** More address checks than the queue holds, queued while the listener is busy: all are done */
	@Test
	public void addressChecksDrainAFullQueue() throws Exception
	{
		final AddressChecker checker = new AddressChecker();
		final AtomicInteger results = new AtomicInteger();
		checker.addCheckListener(new ValueListener()
		{
			public void onValueSet(Object owner, String name, long address)
			{
			}

			public void onValueChanged(Object owner, long address, boolean canConnect)
			{
				try
				{
					Thread.sleep(50);
				}
				catch (InterruptedException e)
				{
				}
				results.incrementAndGet();
			}
		});
		checker.start();
		// loopback addresses, pinged on lo
		Thread producer = new Thread(() -> {
			for (int i = 1; i <= 60; i++)
				checker.queueAddress(null, IpAddress.ipToLong("127.0.0." + i));
		});
		producer.setDaemon(true);
		producer.start();
		producer.join(30000);
		assertFalse("queueing blocked", producer.isAlive());
		try
		{
			for (int i = 0; i < 300 && results.get() < 60; i++)
				Thread.sleep(100);
			assertEquals(60, results.get());
		}
		finally
		{
			checker.stop();
		}
	}
}

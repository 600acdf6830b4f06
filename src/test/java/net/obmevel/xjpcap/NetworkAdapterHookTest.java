package net.obmevel.xjpcap;

import static org.junit.Assert.*;
import static org.junit.Assume.*;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import net.sourceforge.jpcap.B.L;
import net.sourceforge.jpcap.B.P;
import net.sourceforge.jpcap.B.T;
import net.sourceforge.jpcap.CaptureDeviceOpenException;
import net.sourceforge.jpcap.CapturePacketException;
import net.sourceforge.jpcap.InvalidFilterException;

/** Runs on lo, and on a veth pair whose peer lives in a namespace the test makes; needs root and libxjpcap. */
public class NetworkAdapterHookTest
{
	@BeforeClass
	public static void nativeLibrary()
	{
		boolean found = false;
		for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator))
			found |= new File(dir, System.mapLibraryName("xjpcap")).isFile();
		assumeTrue("libxjpcap not built", found);
	}

	static void assumeRoot()
	{
		Object uid = null;
		try { uid = Files.getAttribute(Paths.get("/proc/self"), "unix:uid"); } catch (Exception ex) { }
		assumeTrue("capture needs root", Integer.valueOf(0).equals(uid));
	}

	static L next(NetworkAdapterHook hook, long ms) throws CapturePacketException
	{
		long end = System.currentTimeMillis() + ms;
		L p;
		while ((p = hook.capturePacket()) == null && System.currentTimeMillis() < end);
		return p;
	}

	static int ip(String cmd) throws Exception
	{
		Process p = new ProcessBuilder(("ip " + cmd).split(" ")).redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		assertTrue(p.waitFor(10, TimeUnit.SECONDS));
		return p.exitValue();
	}

	@Test
	public void capturesFilteredUdpOnLoopbackUntilClosed() throws Exception
	{
		assumeRoot();
		InetAddress lo = InetAddress.getLoopbackAddress();
		NetworkAdapterHook hook = new NetworkAdapterHook();
		try (DatagramSocket rx = new DatagramSocket(0, lo); DatagramSocket tx = new DatagramSocket(0, lo))
		{
			int port = rx.getLocalPort();
			byte[] msg = "capture me".getBytes();
			hook.open("lo");
			hook.setFilter("udp and dst port " + port, true);
			tx.send(new DatagramPacket(msg, msg.length, lo, port));
			T udp = (T) next(hook, 3000);
			assertEquals(port, udp.j());
			assertEquals(0x7F000001L, udp.Z());
			assertArrayEquals(msg, udp.m());
			assertEquals(14 + 20 + 8 + msg.length, udp.L().length);

			hook.setFilter("arp", true);
			tx.send(new DatagramPacket(msg, msg.length, lo, port));
			assertNull(next(hook, 300));
		}
		finally
		{
			hook.close();
		}
		assertFalse(hook.isOpen());
		try { hook.capturePacket(); fail(); } catch (CapturePacketException expected) { }
	}

	@Test
	public void failedOpensReturnTheirRouteAndBadFiltersAreRefused() throws Exception
	{
		assumeRoot();
		NetworkAdapterHook hook = new NetworkAdapterHook();
		for (int i = 0; i < 56; i++)
			try { hook.open("t5nosuchdev"); fail(); } catch (CaptureDeviceOpenException expected) { }
		hook.open("lo");
		try { hook.setFilter("udp and (", true); fail(); }
		catch (InvalidFilterException expected) { }
		finally { hook.close(); }
	}

	/** An ARP request built as ArpManager builds it, sent on a veth; the peer's kernel answers. */
	@Test
	public void sendsArpRequestOnVethAndCapturesTheReply() throws Exception
	{
		assumeRoot();
		try { ip("-V"); } catch (IOException ex) { assumeNoException(ex); }
		long pid = ProcessHandle.current().pid();
		String ns = "t5hk" + pid, host = "t5h" + pid, peer = "t5p" + pid;
		NetworkAdapterHook hook = new NetworkAdapterHook();
		assertEquals(0, ip("netns add " + ns));
		try
		{
			assertEquals(0, ip("link add " + host + " type veth peer name " + peer + " netns " + ns));
			assertEquals(0, ip("-n " + ns + " addr add 10.205.5.2/24 dev " + peer));
			assertEquals(0, ip("-n " + ns + " link set " + peer + " up"));
			assertEquals(0, ip("link set " + host + " up"));
			hook.open(host);
			hook.setFilter("arp", true);

			P request = new P();
			request.A(2054);
			request.B(0x020000000501L);
			request.A(0xFFFFFFFFFFFFL);
			request.b(1);
			request.___2(6);
			request.Y(2048);
			request.a(4);
			request.Z(1);
			request.F(new byte[] { 2, 0, 0, 0, 5, 1 });
			request.D(new byte[] { 10, (byte) 205, 5, 1 });
			request.C(new byte[6]);
			request.E(new byte[] { 10, (byte) 205, 5, 2 });
			P reply = null;
			for (int i = 0; i < 10 && reply == null; i++)
			{
				hook.sendPacket(request);
				for (L p; reply == null && (p = hook.capturePacket()) != null; )
					if (((P) p).Õ() == 2) reply = (P) p;
			}
			assertNotNull("no ARP reply", reply);
			assertEquals(0x020000000501L, reply.H());
			assertArrayEquals(new byte[] { 10, (byte) 205, 5, 2 }, reply.Ê());
			assertArrayEquals(new byte[] { 10, (byte) 205, 5, 1 }, reply.Ë());
		}
		finally
		{
			hook.close();
			ip("netns del " + ns);
			ip("link del " + host);
		}
	}
}

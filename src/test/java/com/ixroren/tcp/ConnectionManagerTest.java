package com.ixroren.tcp;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import com.obmevel.util.net.IpAddress;
import com.obmevel.util.status.OperationStatus;
import com.ixroren.arp.IpRouter;
import com.ixroren.arp.JxRoute;
import com.ixroren.transport.Subnet;
import com.ixroren.wallcooler.core.WallCoolerSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.sourceforge.jpcap.B.U;

import org.junit.After;
import org.junit.Test;

/**
 * The user-space stack against kernel sockets. Two network namespaces made here, joined by a veth
 * pair: the stack's JVM runs in one (its router takes the veth end, the only adapter there), the
 * kernel sockets' JVM in the other. Needs root and iproute2.
 */
public class ConnectionManagerTest
{
	static final String KERNEL = "10.77.0.1", ADAPTER = "10.77.0.2", STACK = "10.77.0.5";
	static final int ECHO_PORT = 7007, LISTEN_PORT = 8008, CLOSED_PORT = 9009, SIZE = 200000;
	static final long LIMIT = 20000;

	private final String ns = "t6b" + ProcessHandle.current().pid();
	private final List<Process> processes = new Vector<Process>();
	private boolean made = false;

	private static int run(String... command) throws IOException, InterruptedException
	{
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		return p.waitFor();
	}

	private static boolean canMakeNamespaces()
	{
		try
		{
			return "root".equals(System.getProperty("user.name")) && run("ip", "-V") == 0;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	private Process start(String namespace, Class<?> main, StringBuffer output, CountDownLatch ready) throws IOException
	{
		Process p = new ProcessBuilder("ip", "netns", "exec", namespace,
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Djava.library.path=" + System.getProperty("java.library.path"), main.getName())
				.redirectErrorStream(true).start();
		processes.add(p);
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream())))
			{
				for (String line; (line = in.readLine()) != null;)
				{
					output.append(line).append('\n');
					if (line.equals("READY"))
						ready.countDown();
				}
			}
			catch (IOException e)
			{
			}
		});
		reader.setDaemon(true);
		reader.start();
		return p;
	}

	private static void assertExit(String name, Process p, StringBuffer output) throws InterruptedException
	{
		boolean done = p.waitFor(60, TimeUnit.SECONDS);
		String text = output.toString();
		assertTrue(name + " exit " + (done ? p.exitValue() : "timeout") + ":\n" + text.substring(Math.max(0, text.length() - 6000)),
				done && p.exitValue() == 0);
	}

	@Test(timeout = 150000)
	public void opensCarriesDataBothWaysAndClosesAgainstKernelSockets() throws Exception
	{
		assumeTrue("needs root and iproute2", canMakeNamespaces());
		String[][] setup = {
			{ "ip", "netns", "add", ns + "s" }, { "ip", "netns", "add", ns + "k" },
			{ "ip", "-n", ns + "s", "link", "add", "vs", "type", "veth", "peer", "name", "vk", "netns", ns + "k" },
			{ "ip", "-n", ns + "s", "addr", "add", ADAPTER + "/24", "dev", "vs" },
			{ "ip", "-n", ns + "k", "addr", "add", KERNEL + "/24", "dev", "vk" },
			{ "ip", "-n", ns + "s", "link", "set", "vs", "up" }, { "ip", "-n", ns + "k", "link", "set", "vk", "up" } };
		made = true;
		for (String[] command : setup)
			assertEquals(String.join(" ", command), 0, run(command));

		StringBuffer kernelOutput = new StringBuffer(), stackOutput = new StringBuffer();
		CountDownLatch listening = new CountDownLatch(1);
		Process kernel = start(ns + "k", Kernel.class, kernelOutput, listening);
		assertTrue("kernel echo server:\n" + kernelOutput, listening.await(30, TimeUnit.SECONDS));
		Process stack = start(ns + "s", Stack.class, stackOutput, new CountDownLatch(1));
		assertExit("stack", stack, stackOutput);
		assertExit("kernel", kernel, kernelOutput);
	}

	@After
	public void cleanUp() throws Exception
	{
		for (Process p : processes)
			p.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
		if (made)
		{
			run("ip", "netns", "del", ns + "s");
			run("ip", "netns", "del", ns + "k");
		}
	}

	static byte[] pattern(int size)
	{
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++)
			data[i] = (byte) (i * 7 + i / 251);
		return data;
	}

	/** Reads size bytes from a connection of the stack; null if its stream ends first */
	static byte[] read(TcpConnection conn, int size) throws InterruptedException
	{
		byte[] data = new byte[size];
		long limit = System.currentTimeMillis() + LIMIT;
		for (int got = 0; got < size;)
		{
			int n = conn.read(data, got, size - got);
			if (n < 0)
				return null;
			got += n;
			if (n == 0)
			{
				assertTrue("read timed out at " + got, System.currentTimeMillis() < limit);
				Thread.sleep(1);
			}
		}
		return data;
	}

	/** The kernel end: an echo server for the stack's open, then a client of the stack */
	public static class Kernel
	{
		public static void main(String[] args)
		{
			try
			{
				try (ServerSocket server = new ServerSocket(ECHO_PORT, 1, InetAddress.getByName(KERNEL)))
				{
					System.out.println("READY");
					try (Socket s = server.accept())
					{
						s.setSoTimeout((int) LIMIT);
						s.getInputStream().transferTo(s.getOutputStream());
					}
				}
				InetAddress stack = InetAddress.getByName(STACK);
				try
				{
					new Socket(stack, CLOSED_PORT).close();
					fail("the stack's listener refused no connection");
				}
				catch (ConnectException expected)
				{
				}
				byte[] data = pattern(SIZE);
				try (Socket s = new Socket(stack, LISTEN_PORT))
				{
					s.setSoTimeout((int) LIMIT);
					Thread writer = new Thread(() -> {
						try
						{
							s.getOutputStream().write(data);
							s.shutdownOutput();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					});
					writer.start();
					InputStream in = s.getInputStream();
					assertArrayEquals(data, in.readNBytes(SIZE));
					assertEquals("end of stream", -1, in.read());
					writer.join();
				}
				System.out.println("KERNEL OK");
				System.exit(0);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
				System.exit(1);
			}
		}
	}

	/** The stack end: the router on the namespace's adapter, the stack on a route of it */
	public static class Stack implements PacketListener
	{
		final LinkedBlockingQueue<TcpConnection> accepted = new LinkedBlockingQueue<TcpConnection>();
		final List<String> events = new Vector<String>();

		public boolean canHandle(ConnectionManager manager, TcpConnection conn)
		{
			return conn.getRemotePort() == LISTEN_PORT && accepted.add(conn);
		}

		public void handleEvent(ConnectionManager manager, TcpConnection conn, int type)
		{
			events.add(conn.getRemotePort() + ":" + type);
		}

		public void handleNotify(ConnectionManager manager, TcpConnection conn)
		{
		}

		public static void main(String[] args)
		{
			try
			{
				new Stack().run();
				System.out.println("STACK OK");
				System.exit(0);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
				System.exit(1);
			}
		}

		void run() throws Exception
		{
			WallCoolerSettings.getInstance().init();
			IpRouter router = WallCoolerSettings.getInstance().getRouter();
			router.startAndReport(new OperationStatus());
			assertEquals(IpRouter.STATUS_STARTED, router.getStatus());
			assertEquals(IpAddress.ipToLong(ADAPTER), router.getAdapter().getIPAddress());
			long self = IpAddress.ipToLong(STACK);
			assertTrue(router.getArpManager().addAddress(new Subnet(self, 0xFFFFFFFFL)));

			ConnectionManager manager = new ConnectionManager();
			manager.setListener(this);
			JxRoute route = new JxRoute();
			route.setRouter(router);
			route.setFilter("tcp");
			route.addPacketListener((sender, packet) -> packet instanceof U && manager.acceptSyn((U) packet));
			OperationStatus status = new OperationStatus();
			route.open(status);
			route.startCapture(status);
			assertTrue(status.isOk());
			manager.openConnection(route, self);

			long kernel = IpAddress.ipToLong(KERNEL);
			try
			{
				manager.openConnection(kernel, CLOSED_PORT);
				fail("open to a closed port");
			}
			catch (IOException expected)
			{
			}

			// Active open: data to the kernel's echo server and back, then a close from this side
			byte[] data = pattern(SIZE);
			TcpConnection out = manager.openConnection(kernel, ECHO_PORT);
			out.setActive(true);
			assertEquals(1, manager.getConnectionCount());
			out.write(data, 0, SIZE);
			assertArrayEquals(data, read(out, SIZE));
			out.close(false);
			assertNull(read(out, 1));

			// Passive open by the kernel's client: its data echoed back, closed after its end of stream
			TcpConnection in = accepted.poll(LIMIT, TimeUnit.MILLISECONDS);
			assertNotNull("no connection from the kernel", in);
			in.setActive(true);
			byte[] received = read(in, SIZE);
			assertArrayEquals(data, received);
			in.write(received, 0, SIZE);
			assertNull(read(in, 1));
			in.close(false);

			// A refused connection reports its close too; each connection's end of stream comes before its close
			List<String> expected = Arrays.asList(ECHO_PORT + ":1", ECHO_PORT + ":3", LISTEN_PORT + ":1", LISTEN_PORT + ":3", CLOSED_PORT + ":3");
			long limit = System.currentTimeMillis() + LIMIT;
			while (events.size() < expected.size() && System.currentTimeMillis() < limit)
				Thread.sleep(10);
			List<String> sorted = new ArrayList<String>(events);
			Collections.sort(sorted);
			assertEquals(expected, sorted);
			assertTrue(events.toString(), events.indexOf(ECHO_PORT + ":1") < events.indexOf(ECHO_PORT + ":3")
					&& events.indexOf(LISTEN_PORT + ":1") < events.indexOf(LISTEN_PORT + ":3"));
			manager.closeAll(false);
			route.close();
			router.stopAndNotify(false);
		}
	}
}

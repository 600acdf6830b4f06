package com.ixroren.arp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The test hosts on a veth pair. The service side is namespace CLIENT_NS, which holds only lo and
 * the veth, so the router can find no other adapter. The peer is namespace SERVER_NS, where dnsmasq
 * serves DHCP and DNS. A test that calls runInside() first is run again, in a JVM inside
 * CLIENT_NS, and passes or fails with that run. Everything is removed afterwards.
 */
public final class PeerHost
{
	private static final String TAG_PROPERTY = "wc.test.netns";

	/** Set only inside the namespace, so the child and the test JVM name the same things */
	private static final String TAG = System.getProperty(TAG_PROPERTY, "wc" + ProcessHandle.current().pid() % 100000);

	public static final String CLIENT_NS = TAG + "c", SERVER_NS = TAG + "s";
	public static final String CLIENT_IF = TAG + "a", SERVER_IF = TAG + "b";
	public static final String CLIENT_IP = "10.66.0.2", SERVER_IP = "10.66.0.1";
	public static final String DNS_NAME = "wc.test", DNS_ADDRESS = "10.66.0.77";

	private PeerHost()
	{
	}

	/**
	 * In the test JVM: runs the test method inside CLIENT_NS and returns true. Inside: returns
	 * false, and the caller runs its body. Skips when not root or when ip or dnsmasq is missing.
	 */
	public static boolean runInside(Class<?> test, String method) throws Exception
	{
		if (System.getProperty(TAG_PROPERTY) != null)
			return false;
		assumeTrue("needs root", "root".equals(System.getProperty("user.name")));
		assumeTrue("needs ip (iproute2) and dnsmasq", onPath("ip") && onPath("dnsmasq"));

		File dir = Files.createTempDirectory(TAG).toFile();
		File resolv = new File("/etc/netns/" + CLIENT_NS + "/resolv.conf");
		Process dnsmasq = null;
		try
		{
			assumeTrue("cannot make network namespaces", exec("ip", "netns", "add", CLIENT_NS) == 0);
			exec("ip", "netns", "add", SERVER_NS);
			exec("ip", "link", "add", CLIENT_IF, "netns", CLIENT_NS, "type", "veth", "peer", "name", SERVER_IF, "netns", SERVER_NS);
			exec("ip", "-n", CLIENT_NS, "addr", "add", CLIENT_IP + "/24", "dev", CLIENT_IF);
			exec("ip", "-n", CLIENT_NS, "link", "set", CLIENT_IF, "up");
			exec("ip", "-n", CLIENT_NS, "link", "set", "lo", "up");
			exec("ip", "-n", SERVER_NS, "addr", "add", SERVER_IP + "/24", "dev", SERVER_IF);
			exec("ip", "-n", SERVER_NS, "link", "set", SERVER_IF, "up");
			// ip netns exec gives the namespace this resolver: the lookups go to the peer
			resolv.getParentFile().mkdirs();
			Files.write(resolv.toPath(), ("nameserver " + SERVER_IP + "\n").getBytes(StandardCharsets.US_ASCII));

			File dnsLog = new File(dir, "dnsmasq.log");
			dnsmasq = new ProcessBuilder("ip", "netns", "exec", SERVER_NS, "dnsmasq", "--no-daemon", "--conf-file=/dev/null",
					"--interface=" + SERVER_IF, "--bind-interfaces", "--dhcp-range=10.66.0.100,10.66.0.120,2m", "--no-ping",
					"--no-resolv", "--no-hosts", "--address=/" + DNS_NAME + "/" + DNS_ADDRESS, "--pid-file=",
					"--dhcp-leasefile=" + new File(dir, "leases")).redirectErrorStream(true).redirectOutput(dnsLog).start();
			for (int i = 0; i < 50 && !read(dnsLog).contains("DHCP, IP range"); i++)
				Thread.sleep(100);

			File out = new File(dir, "child.log");
			Process child = new ProcessBuilder("ip", "netns", "exec", CLIENT_NS,
					System.getProperty("java.home") + "/bin/java", "-D" + TAG_PROPERTY + "=" + TAG,
					"-Djava.library.path=" + System.getProperty("java.library.path"),
					"-cp", System.getProperty("java.class.path"), PeerHost.class.getName(), test.getName(), method)
					.redirectErrorStream(true).redirectOutput(out).start();
			boolean done = child.waitFor(120, TimeUnit.SECONDS);
			if (!done)
				child.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
			String log = read(out);
			log = log.substring(Math.max(0, log.length() - 12000)) + "\n--- dnsmasq:\n" + read(dnsLog);
			assertTrue("timed out in " + CLIENT_NS + ":\n" + log, done);
			assertEquals("failed in " + CLIENT_NS + ":\n" + log, 0, child.exitValue());
		}
		finally
		{
			if (dnsmasq != null)
				dnsmasq.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
			exec("ip", "netns", "del", CLIENT_NS);
			exec("ip", "netns", "del", SERVER_NS);
			resolv.delete();
			resolv.getParentFile().delete();
			for (File f : dir.listFiles())
				f.delete();
			dir.delete();
		}
		return true;
	}

	/** Inside: runs one test method, exit 0 only when it ran and passed */
	public static void main(String[] args) throws Exception
	{
		Result result = new JUnitCore().run(Request.method(Class.forName(args[0]), args[1]));
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		boolean ok = result.wasSuccessful() && result.getRunCount() == 1 && result.getAssumptionFailureCount() == 0;
		System.out.println(ok ? "PASSED" : "FAILED (skipped " + result.getAssumptionFailureCount() + ")");
		System.exit(ok ? 0 : 1);
	}

	/** Inside: runs a shell command on the peer host and returns its output */
	public static String peer(String command) throws Exception
	{
		Process p = new ProcessBuilder("ip", "netns", "exec", SERVER_NS, "bash", "-c", command).redirectErrorStream(true).start();
		assertTrue(command, p.waitFor(10, TimeUnit.SECONDS));
		return new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static int exec(String... command) throws Exception
	{
		Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (!p.waitFor(10, TimeUnit.SECONDS))
		{
			p.destroyForcibly();
			return -1;
		}
		return p.exitValue();
	}

	private static boolean onPath(String name)
	{
		for (String dir : (System.getenv("PATH") + ":/usr/sbin:/sbin").split(":"))
			if (new File(dir, name).canExecute())
				return true;
		return false;
	}

	private static String read(File file) throws Exception
	{
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}
}

package com.ixroren.wallcooler.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import com.ixroren.https.HttpsConnector;
import com.ixroren.https.KeyStoreManager;
import com.ixroren.https.PublisherCertificateVerifier;
import com.ixroren.https.TrustValidationException;
import com.ixroren.stub.webservice.WebServiceStub;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sign-in, the VPN list and a bridge between two services, against the web-service stand-in. The
 * services start the router on their best adapter, so each runs in a network namespace made here,
 * joined by a veth pair to a hub namespace where the stand-in runs: the service's side is X.2, the
 * hub's X.1; the stand-in listens on the hub side of service A. Nothing of the test is in this
 * machine's own namespace. Needs root; skipped otherwise.
 */
public class AccountManagerTest
{
	private static final long PID = ProcessHandle.current().pid();

	private static final String TAG = "wct" + (PID % 100000);

	/** Networks 10.232.N.0/24 of A and B */
	private static final int NET = (int) (PID % 120) * 2;

	private static File work;

	private static AgentProcess a;

	private static AgentProcess b;

	private static Process standIn;

	private static boolean made;

	@BeforeClass
	public static void start() throws Exception
	{
		try
		{
			made = run("ip", "netns", "add", TAG + "hub");
		}
		catch (IOException e)
		{
			// no iproute2
		}
		assumeTrue("needs root and iproute2 to make network namespaces", made);
		work = Files.createTempDirectory("wct").toFile();
		String host = "10.232." + NET + ".1";
		File settingsA = settings("a", host, 8443);
		File settingsB = settings("b", host, 8443);

		ProcessBuilder keys = new ProcessBuilder("sh", "stubs/webservice/make-keys.sh", settingsA.getPath(),
				settingsB.getPath()).redirectErrorStream(true).redirectOutput(new File(work, "keys.log"));
		keys.environment().put("KEYS_DIR", new File(work, "keys").getPath());
		keys.environment().put("PATH", System.getProperty("java.home") + "/bin:" + System.getenv("PATH"));
		assertEquals(0, keys.start().waitFor());

		assumeTrue("cannot make veth pairs", run("ip", "-n", TAG + "hub", "link", "set", "lo", "up")
				&& namespace("a", NET) && namespace("b", NET + 1));
		final File log = new File(work, "stand-in.log");
		standIn = new ProcessBuilder("ip", "netns", "exec", TAG + "hub", System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), WebServiceStub.class.getName(), "address=" + host,
				"port=8443", "relayAddress=" + host, "relayPort=8444", "keystore=" + new File(work, "keys/server.p12"),
				"data=stubs/webservice/data/accounts.xml").redirectErrorStream(true).redirectOutput(log).start();
		assertTrue(waitFor(() -> Files.readString(log.toPath()).contains("Web service stand-in on")));
		a = new AgentProcess(TAG + "a", settingsA.getParentFile());
		b = new AgentProcess(TAG + "b", settingsB.getParentFile());
	}

	@AfterClass
	public static void stop() throws Exception
	{
		if (a != null)
			a.close();
		if (b != null)
			b.close();
		if (standIn != null)
			standIn.destroyForcibly().waitFor();
		// the namespaces and their veth pairs go when their processes are gone
		for (String name : made ? new String[] { "hub", "a", "b" } : new String[0])
			run("ip", "netns", "del", TAG + name);
		if (work != null)
			run("rm", "-rf", work.getPath());
	}

	@Test
	public void signInIsRefusedForAWrongPasswordOrAnEndedPlan() throws Exception
	{
		a.call("signout");
		assertTrue(a.call("signin", "alice", "wrong").startsWith("CONNECTION_STATUS_AUTH_FAILED 0"));
		// the stand-in answers the ended plan with a message; the sign-in fails with it
		assertEquals("UNKNOWN_STATUS 0 Plan expired", a.call("signin", "carol", "carol-secret"));
		assertTrue(a.call("signin", "alice", "alice-secret").startsWith("OK 2"));
		assertTrue(waitFor(() -> a.call("status").equals("4")));
	}

	/** A trusted publisher is a DNS suffix: the stand-in's stub.wallcooler.test is not a publisher of cooler.test */
	@Test
	public void aPublisherSuffixMatchesWholeLabelsOnly() throws Exception
	{
		KeyStore server = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(new File(work, "keys/server.p12")))
		{
			server.load(in, "stubpassword".toCharArray());
		}
		Certificate[] chain = server.getCertificateChain("server");
		KeyStoreManager ssl = ((HttpsConnector) HttpsConnector.getProtocol(HttpsConnector.DEFAULT_ID)).getSslConfig();
		ssl.setTrustedPublishers(new String[] { "cooler.test" });
		try
		{
			new PublisherCertificateVerifier().verify(false, Arrays.copyOf(chain, chain.length, X509Certificate[].class), "RSA");
			fail("stub.wallcooler.test taken for a publisher of cooler.test");
		}
		catch (TrustValidationException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("is not a trusted publisher"));
		}
		finally
		{
			ssl.setTrustedPublishers(null);
		}
	}

	@Test
	public void aNetworkIsListedForTheLoginsItIsPublishedFor() throws Exception
	{
		String cuid = publishedNetworkOfA();
		assertEquals("true", a.call("publish", "office", "office-pass", "alice"));
		assertTrue(waitFor(() -> !b.call("vpns").contains(cuid)));
	}

	@Test
	public void aBridgeConnectsAndDisconnects() throws Exception
	{
		String cuid = publishedNetworkOfA();
		assertEquals("CONNECTION_STATUS_AUTH_FAILED", b.call("connect", cuid, "wrong-pass"));
		assertEquals("", b.call("bridges"));

		assertEquals("OK", b.call("connect", cuid, "office-pass"));
		assertTrue(waitFor(() -> a.call("bridges").matches("\\d+,3,\\d+")));
		String[] bridge = b.call("bridges").split(",");
		assertEquals("3", bridge[1]);
		// datagrams from the hub to A cross the bridge: the frames B received go up
		assertTrue(waitFor(() -> {
			run("ip", "netns", "exec", TAG + "hub", "bash", "-c", "echo bridge > /dev/udp/10.232." + NET + ".2/9999");
			return Integer.parseInt(b.call("bridges").split(",")[2]) > Integer.parseInt(bridge[2]);
		}));

		b.call("disconnect", bridge[0]);
		assertTrue(waitFor(() -> b.call("bridges").isEmpty() && a.call("bridges").isEmpty()));
	}

	/** Both signed in, A's network published for bob and listed on B; its CUID */
	private static String publishedNetworkOfA() throws Exception
	{
		assertTrue(a.call("signin", "alice", "alice-secret").startsWith("OK"));
		assertTrue(b.call("signin", "bob", "bob-secret").startsWith("OK"));
		assertTrue(waitFor(() -> a.call("status").equals("4") && b.call("status").equals("4")));
		assertEquals("true", a.call("publish", "office", "office-pass", "alice", "bob"));
		String[] listed = new String[1];
		assertTrue(waitFor(() -> (listed[0] = b.call("vpns")).startsWith("office/")));
		assertFalse(listed[0].contains(" "));
		return listed[0].substring("office/".length());
	}

	private interface Check
	{
		boolean ok() throws Exception;
	}

	/** Checks every half second for up to 60 s */
	private static boolean waitFor(Check check) throws Exception
	{
		for (int i = 0; i < 120; i++)
		{
			if (check.ok())
				return true;
			Thread.sleep(500);
		}
		return false;
	}

	/** The working directory of a service, its settings pointing at the stand-in; the settings dir */
	private static File settings(String name, String host, int port) throws IOException
	{
		File dir = new File(work, name + "/settings");
		dir.mkdirs();
		try (FileWriter w = new FileWriter(new File(dir, "wallcooler.xml")))
		{
			w.write("<WallCooler><Protocol Id=\"0\" OnlineHost=\"" + host + "\" OnlinePort=\"" + port
					+ "\" UseProxy=\"false\" UseAuth=\"false\"><SSLManager><TrustedPublisher"
					+ " DNSSuffix=\"wallcooler.test\"/></SSLManager></Protocol></WallCooler>");
		}
		return dir;
	}

	/** The namespace TAG+name with its veth pair to the hub on network 10.232.net.0/24 */
	private static boolean namespace(String name, int net) throws Exception
	{
		String ns = TAG + name;
		String hub = TAG + "hub";
		String prefix = "10.232." + net + ".";
		return run("ip", "netns", "add", ns)
				&& run("ip", "-n", hub, "link", "add", ns, "type", "veth", "peer", "name", "wc0", "netns", ns)
				&& run("ip", "-n", hub, "addr", "add", prefix + "1/24", "dev", ns) && run("ip", "-n", hub, "link", "set", ns, "up")
				&& run("ip", "-n", ns, "addr", "add", prefix + "2/24", "dev", "wc0")
				&& run("ip", "-n", ns, "link", "set", "wc0", "up") && run("ip", "-n", ns, "link", "set", "lo", "up")
				&& run("ip", "-n", ns, "route", "add", "default", "via", prefix + "1");
	}

	private static boolean run(String... command) throws Exception
	{
		return new ProcessBuilder(command).inheritIO().start().waitFor() == 0;
	}
}

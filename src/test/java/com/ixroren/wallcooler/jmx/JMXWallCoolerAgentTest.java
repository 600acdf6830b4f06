package com.ixroren.wallcooler.jmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixroren.wallcooler.WallCoolerService;
import com.ixroren.wallcooler.core.ServiceCoreScenario;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The service and its client use ./service.status and ./settings, so everything that starts the
 * agent runs in a child JVM whose working directory is a temp dir: the service main as a user
 * starts it, and the in-process scenarios (agent and JmxAgentClient in one JVM) under JUnitCore.
 */
public class JMXWallCoolerAgentTest
{
	private static final long TIMEOUT_MS = 60000;

	private File dir;

	private final List<Process> processes = new ArrayList<Process>();

	@Before
	public void makeDir() throws IOException
	{
		dir = Files.createTempDirectory("wallcooler-agent").toFile();
	}

	@After
	public void cleanUp() throws Exception
	{
		for (Process p : processes)
		{
			p.destroy();
			if (!p.waitFor(10, TimeUnit.SECONDS))
				p.destroyForcibly();
		}
		delete(dir);
	}

	@Test
	public void jmxModelScenario() throws Exception
	{
		runScenario(JmxModelScenario.class.getName());
	}

	@Test
	public void serviceCoreScenario() throws Exception
	{
		runScenario(ServiceCoreScenario.class.getName());
	}

	/**
	 * Two services started from one directory take the two ports of service.properties; a third
	 * finds none free and exits 1.
	 */
	@Test
	public void secondStartTakesNextPortAndNoFreePortExits1() throws Exception
	{
		int first = freePort();
		int second = freePort();
		new File(dir, "settings").mkdirs();
		Properties ports = new Properties();
		ports.put("Port1", "" + first);
		ports.put("Port2", "" + second);
		FileOutputStream out = new FileOutputStream(new File(dir, "settings/service.properties"));
		ports.store(out, null);
		out.close();

		start(classPath(), "one");
		String taken = awaitStatusPort();
		new File(dir, "service.status").delete();
		start(classPath(), "two");
		String next = awaitStatusPort();
		// service.properties values come in no fixed order
		assertEquals(new HashSet<String>(Arrays.asList("" + first, "" + second)),
				new HashSet<String>(Arrays.asList(taken, next)));
		assertTrue(new File(dir, "settings/wallcooler.xml").isFile());

		Process third = start(classPath(), "three");
		assertTrue(third.waitFor(TIMEOUT_MS, TimeUnit.MILLISECONDS));
		assertEquals(log("three"), 1, third.exitValue());
		assertFalse(new File(dir, "service.status").exists());
	}

	@Test
	public void noJmxmpProviderExits1() throws Exception
	{
		StringBuilder cp = new StringBuilder();
		for (String entry : classPath().split(File.pathSeparator))
		{
			if (!entry.contains("jmxremote_optional"))
				cp.append(entry).append(File.pathSeparator);
		}
		Process p = start(cp.toString(), "nojmxmp");
		assertTrue(p.waitFor(TIMEOUT_MS, TimeUnit.MILLISECONDS));
		assertEquals(log("nojmxmp"), 1, p.exitValue());
		assertTrue(log("nojmxmp").contains("Init => JMX Init Failed"));
	}

	private void runScenario(String testClass) throws Exception
	{
		Process p = launch(classPath(), "scenario", "org.junit.runner.JUnitCore", testClass);
		boolean ended = p.waitFor(TIMEOUT_MS, TimeUnit.MILLISECONDS);
		assertTrue("scenario did not end: " + log("scenario"), ended);
		assertEquals(log("scenario"), 0, p.exitValue());
	}

	private Process start(String cp, String name) throws IOException
	{
		return launch(cp, name, WallCoolerService.class.getName());
	}

	private Process launch(String cp, String name, String... mainAndArgs) throws IOException
	{
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.library.path=" + System.getProperty("java.library.path"), "-cp", cp));
		command.addAll(Arrays.asList(mainAndArgs));
		ProcessBuilder builder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, name + ".log"));
		Process p = builder.start();
		processes.add(p);
		return p;
	}

	private String awaitStatusPort() throws Exception
	{
		File status = new File(dir, "service.status");
		for (long end = System.currentTimeMillis() + TIMEOUT_MS; System.currentTimeMillis() < end; Thread.sleep(100))
		{
			Properties p = new Properties();
			if (status.isFile())
			{
				FileInputStream in = new FileInputStream(status);
				p.load(in);
				in.close();
			}
			if ("OK".equals(p.getProperty("STATUS")))
				return p.getProperty("PORT");
		}
		throw new AssertionError("no service.status with STATUS=OK in " + dir);
	}

	private String log(String name) throws IOException
	{
		return new String(Files.readAllBytes(new File(dir, name + ".log").toPath()), StandardCharsets.UTF_8);
	}

	private static String classPath()
	{
		return System.getProperty("java.class.path");
	}

	/**
	 * A port that is free now and lies in the range the agent accepts from service.properties.
	 */
	public static int freePort() throws IOException
	{
		while (true)
		{
			ServerSocket socket = new ServerSocket(0);
			int port = socket.getLocalPort();
			socket.close();
			if (port < 49151)
				return port;
		}
	}

	private static void delete(File file)
	{
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		file.delete();
	}
}

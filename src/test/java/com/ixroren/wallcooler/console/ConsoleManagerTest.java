package com.ixroren.wallcooler.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the console scenarios in child JVMs, each with its own working directory and user.home,
 * on an Xvfb display of their own (skipped when there is no Xvfb and no DISPLAY).
 */
public class ConsoleManagerTest
{
	private static Process xvfb;

	private static String display;

	@BeforeClass
	public static void startXvfb() throws Exception
	{
		try
		{
			// Xvfb picks a free display and writes its number once it accepts clients
			xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-nolisten", "tcp", "-screen", "0", "1280x1024x24")
					.redirectError(ProcessBuilder.Redirect.DISCARD).start();
			String number = new BufferedReader(new InputStreamReader(xvfb.getInputStream())).readLine();
			display = number != null ? ":" + number.trim() : null;
		}
		catch (java.io.IOException e)
		{
			display = System.getenv("DISPLAY");
		}
		Assume.assumeTrue("no Xvfb and no DISPLAY", display != null);
	}

	@AfterClass
	public static void stopXvfb() throws Exception
	{
		if (xvfb != null)
		{
			xvfb.destroy();
			xvfb.waitFor(10, TimeUnit.SECONDS);
		}
	}

	@Test
	public void startsAgainstAgentAndTrayFollowsState() throws Exception
	{
		run(ConsoleManagerScenario.Connected.class);
	}

	@Test
	public void withoutAgentShowsConnectFailureUntilConnect() throws Exception
	{
		run(ConsoleManagerScenario.NoAgent.class);
	}

	/** A refresh or an Apply task that throws leaves the panel usable: refreshes go on, it is not left busy */
	@Test
	public void panelRecoversFromAFailedRefreshOrTask() throws Exception
	{
		final int[] loads = new int[1];
		final JPanel content = new JPanel();
		OverlayPanel panel = new OverlayPanel()
		{
			protected JComponent createPanelContent()
			{
				return content;
			}

			protected void loadData()
			{
				if (++loads[0] == 1)
					throw new IllegalStateException("first load fails");
			}

			public void updateView()
			{
			}

			public void runDefaultTask()
			{
				throw new IllegalStateException("apply fails");
			}
		};
		try
		{
			panel.refresh();
			fail("the failed load was not reported");
		}
		catch (IllegalStateException expected)
		{
		}
		panel.refresh();
		assertEquals(2, loads[0]);

		panel.getPanel();
		panel.execute(null, null);
		for (int i = 0; i < 100 && (panel.isBusy() || loads[0] < 3); i++)
			Thread.sleep(100);
		assertFalse(panel.isBusy());
		assertEquals(3, loads[0]);
	}

	private static void run(Class<?> scenario) throws Exception
	{
		File dir = Files.createTempDirectory("wallcooler-console").toFile();
		File log = new File(dir, "scenario.log");
		ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.home=" + new File(dir, "home"), "-Djava.library.path=" + System.getProperty("java.library.path"),
				"-cp", System.getProperty("java.class.path"), "org.junit.runner.JUnitCore", scenario.getName())
				.directory(dir).redirectErrorStream(true).redirectOutput(log);
		builder.environment().put("DISPLAY", display);
		Process p = builder.start();
		try
		{
			assertTrue("scenario did not end", p.waitFor(90, TimeUnit.SECONDS));
			assertEquals(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8), 0, p.exitValue());
		}
		finally
		{
			p.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
			delete(dir);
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

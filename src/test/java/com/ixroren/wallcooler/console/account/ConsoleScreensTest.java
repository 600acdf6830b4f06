package com.ixroren.wallcooler.console.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Runs the console screen scenarios (ConsoleRig) in one child JVM. Signing in starts the service's
 * router on the best adapter, so the child runs in a network namespace made here with only lo, and
 * so does its Xvfb. Needs root, iproute2 and Xvfb; skipped otherwise.
 */
public class ConsoleScreensTest
{
	private static final String[] SCENARIOS = { "account.MyStatusScenario", "network.MyNetworkScenario",
			"manage.users.UsersScenario", "dialogs.SettingsScenario", "history.HistoryScenario",
			"lock.UnlockScenario", "permissions.RemoteLauncherScenario", "performance.PerformancesScenario" };

	@Test
	public void screensWorkAgainstTheService() throws Exception
	{
		String ns = "wcscreens" + ProcessHandle.current().pid() % 100000;
		assumeTrue("needs root, iproute2 and Xvfb", new File("/usr/bin/Xvfb").canExecute() && run("ip", "netns", "add", ns));
		File dir = Files.createTempDirectory("wallcooler-screens").toFile();
		Process xvfb = null;
		Process child = null;
		try
		{
			run("ip", "-n", ns, "link", "set", "lo", "up");
			ProcessBuilder keys = new ProcessBuilder("sh", "stubs/webservice/make-keys.sh", dir + "/settings")
					.redirectErrorStream(true).redirectOutput(new File(dir, "keys.log"));
			keys.environment().put("KEYS_DIR", dir + "/keys");
			keys.environment().put("PATH", System.getProperty("java.home") + "/bin:" + System.getenv("PATH"));
			assertEquals(0, keys.start().waitFor());

			xvfb = new ProcessBuilder("ip", "netns", "exec", ns, "Xvfb", "-displayfd", "1", "-nolisten", "tcp",
					"-screen", "0", "1280x1024x24").redirectError(ProcessBuilder.Redirect.DISCARD).start();
			String display = new BufferedReader(new InputStreamReader(xvfb.getInputStream())).readLine();

			List<String> command = new ArrayList<String>(Arrays.asList("ip", "netns", "exec", ns,
					System.getProperty("java.home") + "/bin/java", "-Duser.home=" + dir + "/home",
					"-Drig.root=" + new File("").getAbsolutePath(), "-Djava.library.path=" + System.getProperty("java.library.path"),
					"-cp", System.getProperty("java.class.path"), "org.junit.runner.JUnitCore"));
			for (String scenario : SCENARIOS)
				command.add("com.ixroren.wallcooler.console." + scenario);
			File log = new File(dir, "scenarios.log");
			ProcessBuilder builder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(log);
			builder.environment().put("DISPLAY", ":" + display.trim());
			// the stand-ins of the Windows programs that the Tools panel starts
			builder.environment().put("PATH", new File("stubs/windows").getAbsolutePath() + ":" + System.getenv("PATH"));
			child = builder.start();
			boolean ended = child.waitFor(150, TimeUnit.SECONDS);
			String output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
			assertEquals(output, "0", ended ? "" + child.exitValue() : "not ended within 150 s");
		}
		finally
		{
			if (child != null)
				child.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
			if (xvfb != null)
				xvfb.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
			run("ip", "netns", "del", ns);
			run("rm", "-rf", dir.getPath());
		}
	}

	private static boolean run(String... command)
	{
		try
		{
			return new ProcessBuilder(command).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor() == 0;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}

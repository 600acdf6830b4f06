package com.ixroren.wallcooler.console.permissions;

import static com.ixroren.wallcooler.console.account.ConsoleRig.await;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

/**
 * The Tools panel's launcher, with the stand-ins of mstsc.exe and explorer.exe on PATH; they log
 * what they were asked into ./windows-stand-ins.log (run by ConsoleScreensTest).
 */
public class RemoteLauncherScenario
{
	private static boolean logged(String line) throws Exception
	{
		File log = new File("windows-stand-ins.log");
		return log.exists() && new String(Files.readAllBytes(log.toPath())).contains(line);
	}

	@Test
	public void remoteDesktopWritesTheRdpFileFromTheTemplateAndFileSharingOpensTheShare() throws Exception
	{
		Files.copy(Paths.get(System.getProperty("rig.root"), "stubs/windows/template.rdp"), Paths.get("template.rdp"),
				StandardCopyOption.REPLACE_EXISTING);
		assertTrue(new RemoteLauncher().launch("10.9.8.7", RemoteLauncher.COMPUTER_RDP));
		File rdp = new File(System.getProperty("user.home"), ".wallcooler/10.9.8.7.rdp");
		assertTrue(new String(Files.readAllBytes(rdp.toPath())).contains("full address:s:10.9.8.7"));
		await("mstsc.exe started", () -> logged("Remote Desktop session to 10.9.8.7 from " + rdp.getAbsolutePath()));

		assertNull(RemoteLauncher.openFileShare("\\\\FILESRV\\Docs"));
		assertTrue(logged("shared folders of \\\\FILESRV\\Docs"));
	}
}

package com.ixroren.wallcooler.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.ixroren.wallcooler.console.account.ConsoleRig.await;
import static com.ixroren.wallcooler.console.account.ConsoleRig.edt;

import com.ixroren.wallcooler.WallCoolerService;
import com.ixroren.wallcooler.bridge2.AdminConnection;
import com.ixroren.wallcooler.core.WallCoolerSettings;
import com.ixroren.wallcooler.jmx.JMXWallCoolerAgentTest;
import com.ixroren.wallcooler.session.AccountManager;
import com.obmevel.client.web.message.ServerSettings;
import com.obmevel.stats.HeartbeatStats;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Runs in a child JVM with a temp working directory, user.home and an X display (ConsoleManagerTest
 * starts it): the console and, in the same JVM, the service's JMX agent as WallCoolerService starts it.
 */
public class ConsoleManagerScenario
{
	public static class Connected
	{
		@Test
		public void startsAgainstAgentThenTrayFollowsAccountAndBandwidth() throws Exception
		{
			startAgent();
			WallCoolerConsoleManager manager = WallCoolerConsoleManager.getInstance();
			manager.start();
			final ConsoleFrame frame = manager.getMainWindow();
			awaitConnected(frame);
			assertTrue(edt(() -> findButton(frame, "Sign In") != null));
			Properties version = new Properties();
			InputStream in = ConsoleFrame.class.getResourceAsStream("/version.properties");
			version.load(in);
			in.close();
			assertEquals(version.getProperty("Version-Title") + " " + version.getProperty("Version-Max") + "."
					+ version.getProperty("Version-Min"), frame.getTitle());

			AccountManager account = manager.getRpcClient().getAccount();
			account.putInt(AccountManager.STATUS_PROPERTY, 0);
			assertTray("tray_signedout");
			account.putInt(AccountManager.STATUS_PROPERTY, 2);
			assertTray("tray_signedin_error");
			account.putInt(AccountManager.STATUS_PROPERTY, 3);
			assertTray("tray_signedin");
			account.putInt(AccountManager.STATUS_PROPERTY, 4);
			assertTray("tray_signedin");

			// a bridge on the service reaches the console's registry through its ListChange notification
			HeartbeatStats traffic = WallCoolerSettings.getInstance().getBridgeManager()
					.createBridge(new AdminConnection()).getBridge().getStatus();
			await("bridge listed", () -> TrayIcons.getItemCount() == 1);
			assertTray("tray_run_0");
			// no plan maximum: the scale is 1 MB; 600 KB is a little over 3.5 sixths of it
			traffic.setBandwidth(HeartbeatStats.DIRECTION_IN, 600 * 1024 / 8);
			WallCoolerConsoleManager.getSessionModel().refreshStatistics();
			assertTray("tray_run_4");
			// the plan's maximum is the scale: the same traffic is now 6 sixths of it
			WallCoolerSettings.getInstance().getAccountManager().getAccountInfo()
					.putInt(ServerSettings.WC_MX_BANDWIDTH_KEY, 600 * 1024 / 8);
			account.loadFromBean();
			account.putInt(AccountManager.STATUS_PROPERTY, 4);
			assertTray("tray_run_6");
			traffic.setBandwidth(HeartbeatStats.DIRECTION_OUT, 600 * 1024 / 8);
			WallCoolerConsoleManager.getSessionModel().refreshStatistics();
			assertTray("tray_run_7");
		}
	}

	public static class NoAgent
	{
		@Test
		public void showsConnectFailureThenConnectButtonConnectsAndLayoutStaysOpen() throws Exception
		{
			WallCoolerConsoleManager manager = WallCoolerConsoleManager.getInstance();
			manager.start();
			final ConsoleFrame frame = manager.getMainWindow();
			await("connect-failure card", () -> frame.isShowing() && frame.hasPanel(ConsoleFrame.RPC_CONNECT_KEY)
					&& !frame.getControlFrame().isShowing() && findButton(frame, "Connect") != null);
			assertTray("tray_jmxout");

			startAgent();
			SwingUtilities.invokeAndWait(() -> findButton(frame, "Connect").doClick());
			awaitConnected(frame);

			// the frames come back open, and the layout saved then is not a collapsed one
			SwingUtilities.invokeAndWait(() -> frame.saveLayout());
			Properties layout = new Properties();
			FileInputStream in = new FileInputStream(new File(manager.getSettingsDirPath(), "wallcooler.layout"));
			layout.load(in);
			in.close();
			assertTrue(layout.toString(), Integer.parseInt(layout.getProperty("westDivider")) >= 100);
		}
	}

	/**
	 * Settings and ports in the working directory, then the agent's start as WallCoolerService.main
	 * runs it; the agent writes ./service.status, which the console reads.
	 */
	static void startAgent() throws Exception
	{
		new File("settings").mkdirs();
		Properties ports = new Properties();
		ports.put("JmxPort", "" + JMXWallCoolerAgentTest.freePort());
		FileOutputStream out = new FileOutputStream("settings/service.properties");
		ports.store(out, null);
		out.close();
		WallCoolerSettings.getInstance().init();
		WallCoolerSettings.getInstance().load();
		WallCoolerService service = new WallCoolerService();
		assertTrue(service.initJmx());
		service.startManager();
	}

	/**
	 * Connected: no failure card, the account card in the workspace, Control west and History
	 * below it, both open.
	 */
	static void awaitConnected(final ConsoleFrame frame) throws Exception
	{
		await("connected window", () -> frame.isShowing() && !frame.hasPanel(ConsoleFrame.RPC_CONNECT_KEY)
				&& findButton(frame, "Sign In") != null
				&& frame.getControlFrame().isShowing() && frame.getControlFrame().getWidth() >= 100
				&& frame.getHistoryFrame().isShowing() && frame.getHistoryFrame().getHeight() >= 50);
	}

	static void assertTray(String name) throws Exception
	{
		String description = edt(() -> TrayIcons.getTrayIcon().getDescription());
		assertTrue(description, description.endsWith("/icons/wallcooler/" + name + "_small.png"));
	}

	static AbstractButton findButton(Container container, String text)
	{
		for (Component c : container.getComponents())
		{
			if (c instanceof AbstractButton && c.isShowing() && text.equals(((AbstractButton)c).getText()))
				return (AbstractButton)c;
			AbstractButton found = c instanceof Container ? findButton((Container)c, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}

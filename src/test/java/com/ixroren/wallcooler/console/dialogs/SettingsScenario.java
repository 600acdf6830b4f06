package com.ixroren.wallcooler.console.dialogs;

import static com.ixroren.wallcooler.console.account.ConsoleRig.*;
import static org.junit.Assert.assertFalse;

import com.ixroren.https.HttpsConnector;
import com.ixroren.transport.ProtocolConfig;
import com.ixroren.wallcooler.core.WallCoolerSettings;
import com.ixroren.wallcooler.jmx.JMXWallCoolerAgentTest;
import com.ixroren.wallcooler.task.TaskFactory;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.Test;

/** Settings... against the service and the stand-in (run by ConsoleScreensTest) */
public class SettingsScenario
{
	/** The field beside a label of the form */
	private static JTextField field(String label)
	{
		Component l = find(dialog("Settings"), JLabel.class, c -> label.equals(c.getText()));
		return (JTextField) l.getParent().getComponent(Arrays.asList(l.getParent().getComponents()).indexOf(l) + 1);
	}

	private static void inDialog(String tab, Runnable edit) throws Exception
	{
		edt(() -> {
			JTabbedPane tabs = find(dialog("Settings"), JTabbedPane.class, c -> true);
			tabs.setSelectedIndex(tabs.indexOfTab(tab));
			edit.run();
			return null;
		});
	}

	/** Test, then the message it shows, which is closed */
	private static void test(String expected) throws Exception
	{
		click(edt(() -> button("Test")));
		await("test result " + expected, () -> dialog("Test") != null && label(expected) != null);
		edt(() -> {
			dialog("Test").dispose();
			return null;
		});
	}

	@Test
	public void testReachesTheOnlineServiceOrNotThroughAProxyAndOkSavesWithoutTurningOnDhcp() throws Exception
	{
		start();
		open("Settings...");
		await("settings dialog", () -> dialog("Settings") != null);
		inDialog("Connectivity", () -> {});
		await("settings loaded", () -> "127.0.0.1".equals(field("Online service host:").getText()));
		test("The online service was reached.");

		// a proxy on a closed port of this machine
		String closed = "" + JMXWallCoolerAgentTest.freePort();
		inDialog("Connectivity", () -> {
			find(dialog("Settings"), JCheckBox.class, c -> c.getText().equals("Use a proxy server")).doClick();
			field("Proxy host:").setText("127.0.0.1");
			field("Proxy port:").setText(closed);
		});
		test("Connection refused");

		inDialog("Connectivity", () -> find(dialog("Settings"), JCheckBox.class, c -> c.getText().equals("Use a proxy server")).doClick());
		inDialog("History", () -> {
			find(dialog("Settings"), JSpinner.class, c -> true).setValue(40);
			find(dialog("Settings"), JButton.class, c -> "OK".equals(c.getText())).doClick();
		});
		await("settings saved", () -> dialog("Settings") == null && TaskFactory.getInstance().getMaxTasks() == 40);
		assertFalse(((HttpsConnector) ProtocolConfig.getProtocol(ProtocolConfig.DEFAULT_ID)).isUseProxy());
		// neither DHCP nor a static range was chosen, and saving keeps it so
		assertFalse(WallCoolerSettings.getInstance().getRouter().getDhcpClient().isUseDhcp());
	}
}

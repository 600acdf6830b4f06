package com.ixroren.wallcooler.console.network;

import static com.ixroren.wallcooler.console.account.ConsoleRig.*;

import com.ixroren.wallcooler.core.WallCoolerSettings;
import com.ixroren.wallcooler.core.vpn.VpnSettings;
import com.jidesoft.swing.JideTabbedPane;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

/** My Network against the service (run by ConsoleScreensTest) */
public class MyNetworkScenario
{
	@Test
	public void settingsTabLoadsTheNetworkAndApplySavesItThroughTheService() throws Exception
	{
		// the screen loads the network at sign-in
		signOut();
		VpnSettings network = WallCoolerSettings.getInstance().getNetworkSettings();
		network.setVpnName("Home");
		network.setVpnDesc("Upstairs");
		network.setVpnType(0);
		network.setAllowNrca(false);
		signIn();
		open("My Network");
		await("settings loaded", () -> find(JTextField.class, c -> "Home".equals(c.getText())) != null
				&& find(JTextArea.class, c -> "Upstairs".equals(c.getText())) != null);

		edt(() -> {
			find(JTextField.class, c -> "Home".equals(c.getText())).setText("Office net");
			find(JTextArea.class, c -> true).setText("Second floor");
			find(JComboBox.class, c -> true).setSelectedIndex(1);
			find(JCheckBox.class, c -> c.getText().startsWith("Allow Local Network")).setSelected(true);
			return null;
		});
		click(edt(() -> button("Apply")));
		await("network saved", () -> "Office net".equals(network.getVpnName()) && "Second floor".equals(network.getVpnDesc())
				&& network.getVpnType() == 1 && network.isAllowNrca());

		edt(() -> {
			find(JideTabbedPane.class, c -> c.getTabCount() > 1 && c.getTitleAt(1).equals("Status")).setSelectedIndex(1);
			return null;
		});
		await("status tab", () -> label("Network (") != null && label("Computer Name") != null);
	}
}

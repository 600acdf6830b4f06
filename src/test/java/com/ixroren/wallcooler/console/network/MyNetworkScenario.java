package com.ixroren.wallcooler.console.network;

import static com.ixroren.wallcooler.console.account.ConsoleRig.*;

import com.ixroren.wallcooler.core.WallCoolerSettings;
import com.ixroren.wallcooler.core.vpn.VpnSettings;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JButton;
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
		network.setVpnHash("h4sh");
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
		// Change Password, then Cancel, keeps the password (the Access box shows with two networks or more)
		click(edt(() -> anyButton("Change Password...")));
		await("password dialog", () -> dialog("Modify My Network Password") != null);
		click(edt(() -> find(dialog("Modify My Network Password"), JButton.class, c -> "Cancel".equals(c.getText()))));
		await("password dialog closed", () -> dialog("Modify My Network Password") == null);
		click(edt(() -> button("Apply")));
		await("network saved", () -> "Office net".equals(network.getVpnName()) && "Second floor".equals(network.getVpnDesc())
				&& network.getVpnType() == 1 && network.isAllowNrca() && "h4sh".equals(network.getVpnHash()));

		edt(() -> {
			find(JideTabbedPane.class, c -> c.getTabCount() > 1 && c.getTitleAt(1).equals("Status")).setSelectedIndex(1);
			return null;
		});
		await("status tab", () -> label("Network (") != null && label("Computer Name") != null);
	}

	/** A button with this text in a window, shown or not */
	private static AbstractButton anyButton(String text)
	{
		AbstractButton found = null;
		for (Window w : Window.getWindows())
			found = found == null ? anyButton(w, text) : found;
		return found;
	}

	private static AbstractButton anyButton(Container in, String text)
	{
		AbstractButton found = null;
		for (Component c : in.getComponents())
		{
			if (found == null && c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
				found = (AbstractButton) c;
			if (found == null && c instanceof Container)
				found = anyButton((Container) c, text);
		}
		return found;
	}
}

package com.ixroren.wallcooler.console.manage.users;

import static com.ixroren.wallcooler.console.account.ConsoleRig.*;

import com.ixroren.wallcooler.core.WallCoolerSettings;

import java.awt.Dialog;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

/** My Users against the service and the stand-in (run by ConsoleScreensTest) */
public class UsersScenario
{
	private static void add(String login) throws Exception
	{
		click(edt(() -> button("Add...")));
		await("Add User dialog", () -> dialog("Add User") != null);
		edt(() -> {
			Dialog d = dialog("Add User");
			find(d, JTextField.class, c -> true).setText(login);
			find(d, javax.swing.JButton.class, c -> "OK".equals(c.getText())).doClick();
			return null;
		});
	}

	@Test
	public void addChecksTheLoginWithTheServiceAndApplySavesTheUsers() throws Exception
	{
		signIn();
		open("My Users");
		// bob is a user the stand-in knows for alice's account, zed is not
		add("bob");
		await("bob listed", () -> find(JTable.class, t -> t.getRowCount() == 2 && "bob".equals(t.getValueAt(1, 0))) != null);
		add("zed");
		await("zed refused", () -> label("User 'zed' cannot be added") != null);

		click(edt(() -> button("Apply")));
		await("users saved", () -> WallCoolerSettings.getInstance().getNetworkSettings().hasUser("bob")
				&& !WallCoolerSettings.getInstance().getNetworkSettings().hasUser("zed"));
	}
}

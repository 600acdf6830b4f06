package com.ixroren.wallcooler.console.account;

import static com.ixroren.wallcooler.console.account.ConsoleRig.*;
import static org.junit.Assert.assertEquals;

import com.ixroren.wallcooler.console.WallCoolerConsoleManager;
import com.ixroren.wallcooler.core.WallCoolerSettings;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** My Status against the service and the stand-in (run by ConsoleScreensTest) */
public class MyStatusScenario
{
	@BeforeClass
	public static void startSignedOut() throws Exception
	{
		signOut();
	}

	private static JButton signInButton()
	{
		// the form's button, not the control panel's "Sign In" item
		return find(JButton.class, c -> c.getClass() == JButton.class && "Sign In".equals(c.getText()));
	}

	private static void signIn(String user, String password) throws Exception
	{
		// after a result the panel's worker and the status notification reload the fields
		await("sign-in form", () -> signInButton() != null && signInButton().isEnabled());
		Thread.sleep(2000);
		edt(() -> {
			find(JTextField.class, c -> !(c instanceof JPasswordField)).setText(user);
			find(JPasswordField.class, c -> true).setText(password);
			return null;
		});
		click(edt(() -> signInButton()));
	}

	@Test
	public void signInShowsAccountCardAndPlanSkinThenSignOutShowsSignInCard() throws Exception
	{
		signIn("alice", "alice-secret");
		await("account card", () -> button("Sign Out") != null && label("Office") != null
				&& label("No Expiry") != null && label("FileSharing") != null);
		assertEquals("alice", edt(() -> label("alice").getText()));
		// alice's plan has skin 2
		await("Gray skin", () -> WallCoolerConsoleManager.getInstance().getMainWindow().getIndex() == SkinManager.SKIN_GRAY);

		click(edt(() -> button("Sign Out")));
		await("sign-in card", () -> button("Sign In") != null);
		assertEquals(0, WallCoolerSettings.getInstance().getAccountManager().getStatus());
	}

	@Test
	public void refusedSignInsShowTheirMessage() throws Exception
	{
		// an empty user name is refused by the panel itself
		signIn("  ", "x");
		await("warning", () -> dialog("Missing User Name or Password") != null);
		edt(() -> {
			dialog("Missing User Name or Password").dispose();
			return null;
		});
		signIn("alice", "wrong");
		await("refusal", () -> label("Sign-in failed") != null && label("AUTH_FAILED") != null);
		// carol's plan ended: the stand-in's message is shown
		signIn("carol", "carol-secret");
		await("expiry", () -> label("carol ran from") != null);
		assertEquals(0, WallCoolerSettings.getInstance().getAccountManager().getStatus());
	}
}

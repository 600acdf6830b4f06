package com.ixroren.wallcooler.console.lock;

import static com.ixroren.wallcooler.console.account.ConsoleRig.*;
import static org.junit.Assert.assertEquals;

import com.ixroren.wallcooler.console.WallCoolerConsoleManager;
import com.jidesoft.dialog.JideOptionPane;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The Unlock dialog of a console reopened while signed in (run by ConsoleScreensTest) */
public class UnlockScenario
{
	private static void unlockWith(String password) throws Exception
	{
		edt(() -> {
			find(dialog("Unlock WallCooler Console"), JPasswordField.class, c -> true).setText(password);
			return null;
		});
		click(edt(() -> button("OK")));
	}

	@Test
	public void wrongPasswordIsRefusedAndTheSignInPasswordUnlocks() throws Exception
	{
		signIn();
		final AtomicInteger result = new AtomicInteger(Integer.MIN_VALUE);
		SwingUtilities.invokeLater(() -> {
			UnlockDialog dialog = new UnlockDialog(WallCoolerConsoleManager.getInstance().getMainWindow());
			dialog.setLockedBy(WallCoolerConsoleManager.getServiceState().getLogin());
			result.set(dialog.showDialog());
		});
		await("unlock dialog", () -> dialog("Unlock WallCooler Console") != null && label("Console Locked by alice") != null);
		unlockWith("wrong");
		await("refusal", () -> label("ACCOUNT_INVALID_PASSWORD") != null);
		unlockWith("alice-secret");
		await("unlocked", () -> dialog("Unlock WallCooler Console") == null);
		assertEquals(JideOptionPane.OK_OPTION, result.get());
	}
}

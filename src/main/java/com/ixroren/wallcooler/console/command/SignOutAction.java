package com.ixroren.wallcooler.console.command;

import com.ixroren.wallcooler.console.WallCoolerConsoleManager;
import com.ixroren.wallcooler.session.AccountManager;
import com.ixroren.wallcooler.session.NullAccountListener;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

/**
 * Signs the account out on a worker thread; the panels follow the Status notification that the
 * sign-out causes, and so does the action's own enabled state.
 */
public class SignOutAction extends AbstractAction {
	public SignOutAction() {
		super("Sign Out");
		WallCoolerConsoleManager.getServiceState().addListener(new NullAccountListener() {
			@Override
			public void onStatusChanged(AccountManager account) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						updateState();
					}
				});
			}
		});
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		setEnabled(false);
		new Thread("Sign Out") {
			@Override
			public void run() {
				WallCoolerConsoleManager.getServiceState().signOut();
			}
		}.start();
	}

	/**
	 * Enabled while the service is reachable and the account is not signed out.
	 */
	public void updateState() {
		AccountManager account = WallCoolerConsoleManager.getServiceState();
		setEnabled(account.isAgentConnected() && account.getStatus() != 0);
	}
}

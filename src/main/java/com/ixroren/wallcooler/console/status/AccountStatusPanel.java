package com.ixroren.wallcooler.console.status;

import com.obmevel.util.status.OperationStatus;
import com.ixroren.wallcooler.console.Icons;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the result of a sign-in: nothing when it succeeded, the error icon and the message when
 * it failed.
 */
public class AccountStatusPanel extends JPanel {
	private JLabel statusLabel = new JLabel();

	public AccountStatusPanel() {
		super(new BorderLayout());
		setOpaque(false);
		statusLabel.setIcon(Icons.getIcon("icons/task/task_status_error", "normal"));
		add(statusLabel, BorderLayout.CENTER);
	}

	public void setResult(OperationStatus result) {
		if (result == null || result.isOk()) {
			statusLabel.setText(null);
			statusLabel.setIcon(null);
		} else {
			statusLabel.setText("<html><b>Sign-in failed</b><br>" + result.getMessage() + "</html>");
			statusLabel.setIcon(Icons.getIcon("icons/task/task_status_error", "normal"));
		}
	}
}

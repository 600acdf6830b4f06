/*
 * Modal dialog that asks for a computer or share name and opens it in Windows Explorer through
 * RemoteLauncher.openFileShare. showDialog builds it over the console main window, packs it and
 * shows it; when a host is passed in, setVisible queues a click on Connect so the share opens with
 * no user input. ConnectAction locks the host field and the Connect button and starts a
 * ConnectTask, whose result is handled back on the event thread: success closes the dialog as
 * affirmed, and failure unlocks the controls and shows the error. The hostField, connectButton and
 * statusLabel fields are shared by the builder methods, the actions and the task.
 */
package com.ixroren.wallcooler.console.permissions;

import com.obmevel.util.timer.ControlledThread;
import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.dialog.StandardDialog;
import com.ixroren.wallcooler.console.Icons;
import com.ixroren.wallcooler.console.WallCoolerConsoleManager;
import com.ixroren.wallcooler.console.actions.WindowUtils;
import com.ixroren.wallcooler.console.help.HelpUrls;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Remote File Sharing Dialog
 */
public class RemoteShareDialog extends StandardDialog {
	/**
	 * Created with the dialog so that setVisible, ConnectAction and ConnectTask can all reach
	 * them; createButtonPanel only gives the button its action and its place.
	 */
	private JTextField hostField = new JTextField();
	private JButton connectButton = new JButton(); 

	/**
	 * Set only when the constructor receives a non-null host, and read by setVisible to decide
	 * whether to click Connect.
	 */
	private boolean autoConnect = false;
	/**
	 * Starts as a single space rather than empty, so the label has a text line's height when the
	 * dialog is packed and the status message later fits.
	 */
	private JLabel statusLabel = new JLabel(" ");

	/**
	 * Show the Dialog
	 */
	public static void showDialog(String host) {
		RemoteShareDialog dialog = new RemoteShareDialog(
				WallCoolerConsoleManager.getInstance().getMainWindow(), host);

		dialog.setResizable(false);
		dialog.pack();
		WindowUtils.positionOver(dialog,
				WallCoolerConsoleManager.getInstance().getMainWindow());
		// The dialog is modal, so this call does not return until the dialog is hidden.
		dialog.setVisible(true);
	}

	/**
	 * Constructor
	 * 
	 * @param owner
	 *            parent frame
	 */
	public RemoteShareDialog(Frame owner, String autoHost) {
		super(owner, "Remote File Sharing", true);

		setIconImage(Icons.getIcon("icons/tools/netsharing-on", "small")
				.getImage());

		// A null host, as the network file-sharing launch and main pass, leaves the field empty
		// and auto-connect off.
		if (autoHost != null) {
			hostField.setText(autoHost);
			this.autoConnect = true;
		}
	}

	/**
	 * Fires auto-connect
	 */
	@Override
	public void setVisible(boolean visible) {
		// The click is queued before super.setVisible because the modal call blocks; the modal
		// dialog's event loop runs it once the dialog shows, so the task cannot close it earlier.
		if (visible && autoConnect) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Runs ConnectAction through the button just as a user click would, using the
					// host the constructor put in the field.
					connectButton.doClick();
				}
			});
		}

		super.setVisible(visible);
	}

	/**
	 * Sets up a banner panel with a background gradient
	 */
	public JComponent createBannerPanel() {
		BannerPanel bannerPanel = new BannerPanel();
		bannerPanel.setBorder(new EmptyBorder(5, 10, 5, 40));

		bannerPanel.setGradientPaint(new Color(173, 191, 255), new Color(41,
				71, 218), false); // Blue Gradient

		bannerPanel.setTitleFont(new Font("Tahoma", Font.PLAIN, 18));
		bannerPanel.setSubTitleFont(new Font("Tahoma", Font.BOLD, 24));

		// ----------------------------------------------------------------
		// Title
		// ----------------------------------------------------------------

		// Set the Title
		bannerPanel.setTitle("Remote File Sharing");
		bannerPanel.setTitleColor(Color.WHITE);

		// Set the description
		bannerPanel.setSubtitle("Connection");
		bannerPanel.setSubTitleIndent(0);
		bannerPanel.setSubTitleColor(Color.WHITE);

		// Set the Icon
		bannerPanel.setTitleIcon(Icons.getIcon("icons/tools/netsharing-on",
				"large"));
		bannerPanel.setTitleIconLocation(7);
		bannerPanel.lazyInitialize();

		return bannerPanel;
	}

	/**
	 * Builds a button panel
	 */
	public ButtonPanel createButtonPanel() {
		ButtonPanel buttonPanel = new ButtonPanel(SwingConstants.RIGHT, ButtonPanel.SAME_SIZE);
		buttonPanel.setBorder(new EmptyBorder(10, 10, 5, 10));

		JButton cancelButton = new JButton();
		JButton helpButton = new JButton();
		
		connectButton.setName("Connect");
		cancelButton.setName("CANCEL");
		helpButton.setName("HELP");

		buttonPanel.addButton(connectButton, ButtonPanel.AFFIRMATIVE_BUTTON);
		buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
		buttonPanel.addButton(helpButton, ButtonPanel.HELP_BUTTON);

		connectButton.setAction(new ConnectAction());
		cancelButton.setAction(new CancelAction());
		helpButton.setAction(new HelpAction());
		
		// Connect is both the dialog's default action and the root pane's default button, so Enter
		// in the host field fires ConnectAction; Cancel is registered as the dialog's cancel
		// action.
		setDefaultCancelAction(cancelButton.getAction());
		setDefaultAction(connectButton.getAction());
		getRootPane().setDefaultButton(connectButton);

		return buttonPanel;
	}

	/**
	 * Builds the main content component
	 */
	public JComponent createContentPanel() {
		JPanel contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		contentPanel.setLayout(new BorderLayout());

		JLabel introLabel = new JLabel();
		introLabel.setText("<html>"
				+ "Enter the name of a computer on the remote network (eg: MYCOMPUTER)."
				+ "<br/>" + "You can also enter a full mapping name"
				+ " (eg: \\\\MYCOMPUTER\\MyData)."
				+ "<br/><br/>" + "</html>");
		contentPanel.add(introLabel, BorderLayout.NORTH);

		JPanel panel1 = new JPanel();
		hostField.setColumns(30);
		panel1.setLayout(new FlowLayout(FlowLayout.LEFT));
		panel1.add(new JLabel("Computer:"));
		panel1.add(hostField);
		contentPanel.add(panel1, BorderLayout.CENTER);
		contentPanel.add(statusLabel, BorderLayout.SOUTH);

		setInitFocusedComponent(hostField);

		return contentPanel;
	}

	// ----------------------------------------------------------------
	// Main Method
	// ----------------------------------------------------------------

	public static void main(String[] args) {
		RemoteShareDialog.showDialog(null);
	}

	// ---------------------------------------------------------------------
	// ACTION CLASSES
	// ---------------------------------------------------------------------

	/**
	 * Help Action Inner Class
	 */
	class HelpAction extends AbstractAction {
		public HelpAction() {
			super("Help");
		}

		public void actionPerformed(ActionEvent event) {
			HelpUrls.openHelp(HelpUrls.HELP_TOOL_FILESHARING_KEY);
		}
	}

	/**
	 * Cancel Action Inner Class
	 */
	class CancelAction extends AbstractAction {
		public CancelAction() {
			super("Cancel");
		}

		public void actionPerformed(ActionEvent event) {
			// The result is set before hiding, so it is in place when the modal setVisible call
			// returns; dispose then releases the window.
			setDialogResult(RESULT_CANCELLED);
			setVisible(false);
			dispose();
		}
	}

	/**
	 * Launch in a separate thread so as to not freeze the UI.
	 */
	class ConnectTask extends ControlledThread {
		/**
		 * Host text as read when Connect was pressed.
		 */
		String host = null;

		public ConnectTask(String hostToConnectTo) {
			this.host = hostToConnectTo;
		}

		@Override
		public void execute() {
			// openFileShare returns null on success or the Throwable it caught; it waits for the
			// explorer.exe process to end, which is why this runs in the task and not in the
			// action.
			final Throwable error = RemoteLauncher.openFileShare(host);
			// The dialog is closed, or the error shown, on the event thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Success closes the dialog in the same order as CancelAction, with the result
					// marked affirmed.
					if (error == null) {
						setDialogResult(RESULT_AFFIRMED);
						setVisible(false);
						dispose();
					} else {
						// Failure unlocks the controls that ConnectAction locked and clears the
						// status, so another host can be tried.
						hostField.setEnabled(true);
						connectButton.setEnabled(true);
						statusLabel.setText("");
						// If the dialog was cancelled or closed while the task ran, no error box
						// is shown.
						if (isVisible()) {
							String message = error.getMessage();
							if (message != null) {
								message = message.replaceFirst("file:", "").replace(
										'/', '\\');
							}

							// Show the error message

							JideOptionPane.showMessageDialog(RemoteShareDialog.this,
									message, "Remote File Sharing Failed",
									JideOptionPane.ERROR_MESSAGE);
						}

					}
				}
			});
		}
	}

	/**
	 * Connect Action Inner Class
	 */
	class ConnectAction extends AbstractAction {
		public ConnectAction() {
			super("Connect");
		}

		public void actionPerformed(ActionEvent event) {
			String host = hostField.getText();

			// Both controls stay locked until ConnectTask reports back; only the failure path
			// unlocks them, since success closes the dialog.
			hostField.setEnabled(false);
			connectButton.setEnabled(false);

			statusLabel
					.setText("Attempting to connect to "
							+ hostField.getText() + "...");

			// Each press starts a new ConnectTask with the host read above.
			new ConnectTask(host).start();
		}
	}
}

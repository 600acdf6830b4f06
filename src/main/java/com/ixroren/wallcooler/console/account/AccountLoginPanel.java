package com.ixroren.wallcooler.console.account;

import com.obmevel.security.crypto.PasswordEncoder;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jidesoft.swing.NullJideButton;
import com.obmevel.util.status.OperationStatus;
import com.obmevel.util.StringPadder;
import com.ixroren.wallcooler.session.AccountManager;
import com.ixroren.wallcooler.console.OverlayPanel;
import com.ixroren.wallcooler.console.WallCoolerConsoleManager;
import com.ixroren.wallcooler.console.status.AccountStatusPanel;
import com.ixroren.wallcooler.console.actions.CommandActionListener;
import com.ixroren.wallcooler.console.dialogs.SettingsDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Sign-in form shown as an overlay. The Sign In button encodes the password and hands it to
 * execute; runAction then performs the sign-in and shows the status panel only when the result is
 * a failure.
 */
public class AccountLoginPanel extends OverlayPanel {
	private javax.swing.JPanel mainPanel;
	private JTextField usernameField;
	private JPasswordField passwordField;
	private com.jidesoft.swing.NullJideButton registerButton;
	private com.jidesoft.swing.NullJideButton forgotPasswordButton;
	private javax.swing.JButton signInButton;
	private javax.swing.JButton connectionSettingsButton;
	private javax.swing.JPanel statusContainer;
	private AccountStatusPanel statusPanel;
	private static final String SIGNOUT_COMMAND = "SIGNOUT";

	/**
	 * Creates the sign-in form and wires up its buttons.
	 */
	public AccountLoginPanel() {
		// buildUi must run first, because it creates every field that the following lines style
		// and wire; moving it later gives NullPointerExceptions.
		buildUi();
		this.statusPanel = new AccountStatusPanel();
		this.registerButton.setButtonStyle(NullJideButton.HYPERLINK_STYLE);
		this.registerButton.setForeground(Color.blue);
		this.registerButton.addActionListener(new CommandActionListener("ONLINE_REGISTER", true));
		this.forgotPasswordButton.setButtonStyle(NullJideButton.HYPERLINK_STYLE);
		this.forgotPasswordButton.setForeground(Color.blue);
		this.forgotPasswordButton.addActionListener(new CommandActionListener("ONLINE_FORGOT_PASSWORD", true));
		this.signInButton.addActionListener(new SignInListener());
		this.connectionSettingsButton.addActionListener(new ConnectionSettingsListener());
		// buildUi gives statusContainer no layout; BorderLayout here lets the status panel fill
		// the reserved area.
		this.statusContainer.setLayout(new BorderLayout());
		this.statusContainer.add(this.statusPanel, "Center");
		// Stays hidden until a login result needs showing.
		this.statusPanel.setVisible(false);
	}

	@Override
    protected void runAction(String command, Object parameter) {
		// The parameter is the encoded password from SignInListener. The username is read from the
		// field again at this point and is not trimmed.
		String password = (String)parameter;
		OperationStatus loginResult = WallCoolerConsoleManager.getInstance().performAccountSignIn(this.usernameField.getText(), password);
		// On success this method changes nothing on the panel.
		if (!loginResult.isOk()) {
			this.statusPanel.setResult(loginResult);
			this.statusPanel.setVisible(true);
        }
    }

	/**
	 * Maps the account state to the form. In state 0 it clears the password, shows the last login
	 * result if there is one, and clears busy. In state 1 it hides the status and sets busy only
	 * while the service signs in on its own. Any other state only clears the password. Only state 0 clears
	 * busy, so busy set in state 1 stays on through later states.
	 */
	private void updateState() {
		AccountManager account = WallCoolerConsoleManager.getInstance().getRpcClient().getAccount();
		int state = account.getStatus();
		boolean autoSigningIn = account.isAutoSigningIn();
		if (state == 0) {
	        this.passwordField.setText("");
	        OperationStatus loginResult = account.getLastStatus();
	        if (loginResult == null) {
		        this.statusPanel.setVisible(false);
	        } else {
		        this.statusPanel.setVisible(true);
		        this.statusPanel.setResult(loginResult);
	        }
			setBusy(false);
        } else if (state == 1) {
			this.statusPanel.setVisible(false);
	        if (autoSigningIn) {
				setBusy(true);
	        }
        } else {
	        this.passwordField.setText("");
        }
    }

	@Override
    protected JPanel createPanelContent() {
		return this.mainPanel;
    }

	@Override
    public void loadData() {
    }

	@Override
    public void updateView() {
		// The username comes from the connection state, while updateState reads the account from
		// the RPC client.
		AccountManager account = getConnectionState();
		this.usernameField.setText(StringPadder.formatUsername(account.getLogin()));
		updateState();
    }

	class SignInListener implements	 ActionListener {
		@Override
        public void actionPerformed(ActionEvent e) {
			// Both inputs are trimmed, so whitespace-only counts as missing and leading or
			// trailing spaces never reach the encoder.
			String username = StringPadder.trimToNull(AccountLoginPanel.this.usernameField.getText());
			String password = StringPadder.trimToNull(AccountLoginPanel.this.passwordField.getText());
			if ((password == null) || (username == null)) {
				JOptionPane.showMessageDialog(AccountLoginPanel.this.getPanel(), "You need to provide a User Name and a Password", "Missing User Name or Password", JOptionPane.WARNING_MESSAGE);
            } else {
				// Only the encoded form is passed on; runAction receives it as its parameter.
				String encodedPassword = PasswordEncoder.encode(password);
				AccountLoginPanel.this.execute(SIGNOUT_COMMAND, encodedPassword);
			}
        }
    }

	class ConnectionSettingsListener implements ActionListener {
		@Override
        public void actionPerformed(ActionEvent e) {
			SettingsDialog.showDialog(AccountLoginPanel.this.getPanel());
        }
    }

	/**
	 * The main grid is 4x3. Row 0 holds the status container across all three columns. Row 1 holds
	 * the form, centred between spacers in columns 0 and 2. Row 2 holds the buttons and row 3 is
	 * filler. The centre panel rows are: 0 title, 1 username, 2 register link, 3 gap, 4 password
	 * label, 5 password field, 6 forgot link, 7 gap, 8 filler.
	 */
	private void buildUi() {
		this.mainPanel = new JPanel();
		this.mainPanel.setLayout(new GridLayoutManager(4, 3, new Insets(10, 10, 20, 10),
		        -1, -1, false, false));
		this.mainPanel.setOpaque(false);
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new GridLayoutManager(9, 3, new Insets(0, 0, 0, 0),
		        2, 2, false, false));
		centerPanel.setOpaque(false);
		// GridConstraints arguments are row, column, row span, column span, anchor, fill,
		// horizontal and vertical size policy, then minimum, preferred and maximum size. The 350
		// minimum width keeps the form from shrinking.
		this.mainPanel.add(centerPanel,
		        new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(350, -1), null, null));
		JLabel label1 = new JLabel();
		label1.setText("<html><b>User Login</b></html>");
		centerPanel.add(label1,
		        new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		this.usernameField = new JTextField();
		centerPanel.add(this.usernameField,
		        new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(150, -1), new Dimension(200, -1), null));
		this.registerButton = new com.jidesoft.swing.NullJideButton();
		this.registerButton.setText("Set up your Quillon account (free)");
		this.registerButton.setFocusable(false);
		centerPanel.add(this.registerButton,
		        new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		this.forgotPasswordButton = new com.jidesoft.swing.NullJideButton();
		this.forgotPasswordButton.setText("I forgot my password");
		this.forgotPasswordButton.setFocusable(false);
		centerPanel.add(this.forgotPasswordButton,
		        new GridConstraints(6, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		JLabel label2 = new JLabel();
		label2.setText("<html><b>Password</b></html>");
		centerPanel.add(label2,
		        new GridConstraints(4, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		Spacer spacer1 = new Spacer();
		// The minimum and maximum heights are both 6, so this gap is fixed at 6 pixels.
		centerPanel.add(spacer1,
		        new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, new Dimension(-1, 6), null, new Dimension(-1, 6)));
		Spacer spacer2 = new Spacer();
		centerPanel.add(spacer2,
		        new GridConstraints(7, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, new Dimension(-1, 6), null, new Dimension(-1, 6)));
		this.passwordField = new JPasswordField();
		centerPanel.add(this.passwordField,
		        new GridConstraints(5, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(100, -1), new Dimension(200, -1), null));
		Spacer spacer3 = new Spacer();
		centerPanel.add(spacer3,
		        new GridConstraints(8, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
		Spacer spacer4 = new Spacer();
		centerPanel.add(spacer4,
		        new GridConstraints(5, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
		Spacer spacer5 = new Spacer();
		this.mainPanel.add(spacer5,
		        new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new GridLayoutManager(2, 3, new Insets(0, 0, 0, 0),
		        2, 2, false, false));
		bottomPanel.setOpaque(false);
		this.mainPanel.add(bottomPanel,
		        new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(350, -1), null, new Dimension(350, -1)));
		Spacer spacer6 = new Spacer();
		bottomPanel.add(spacer6,
		        new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
		this.connectionSettingsButton = new JButton();
		this.connectionSettingsButton.setVisible(true);
		this.connectionSettingsButton.setText("Connection Settings...");
		this.connectionSettingsButton.setEnabled(true);
		bottomPanel.add(this.connectionSettingsButton,
		        new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		this.signInButton = new JButton();
		this.signInButton.setSelected(false);
		this.signInButton.setText("Sign In");
		bottomPanel.add(this.signInButton,
		        new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		Spacer spacer7 = new Spacer();
		this.mainPanel.add(spacer7,
		        new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
		Spacer spacer8 = new Spacer();
		this.mainPanel.add(spacer8,
		        new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
		this.statusContainer = new JPanel();
		this.statusContainer.setOpaque(false);
		// Reserves at least 400x110 for the status area.
		this.mainPanel.add(this.statusContainer,
		        new GridConstraints(0, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(400, 110), null, null));
	}

}

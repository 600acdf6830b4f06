package com.ixroren.wallcooler.console.account;

import com.obmevel.security.crypto.PasswordEncoder;
import com.obmevel.util.StringPadder;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.ixroren.model.DeviceInfo;
import com.ixroren.wallcooler.console.actions.CommandActionListener;
import com.ixroren.wallcooler.console.location.NetworkLocations;
import com.ixroren.wallcooler.console.models.BannerDialog;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class PasswordDialog extends BannerDialog {
	
	public PasswordDialog(Frame parent) {
		super(parent, "Connect to protected Network");
		buildUi();
		setBannerTitle("Enter the Remote Network password");
		setBannerSubtitle("This network is password protected, so you need to provide the correct password to connect.");
	}
	
	@Override
	public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel =super.createButtonPanel();

		JButton okButton= new JButton();
		okButton.setName("OK");
		buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
 		okButton.setAction(new OkAction());
		setDefaultAction(okButton.getAction());
        getRootPane().setDefaultButton(okButton);
		
 		JButton cancelButton=new JButton();
 		cancelButton.setName("CANCEL");
 		buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
 		cancelButton.setAction(new CancelAction());
        setDefaultCancelAction(cancelButton.getAction());
		
 		JButton helpButton=new JButton();
        helpButton.setName("HELP");
        helpButton.setText("Help");
        buttonPanel.addButton(helpButton, ButtonPanel.HELP_BUTTON);
        helpButton.addActionListener(
        		new CommandActionListener("CONTEXT_BRIDGE_PASSWORD", true));
        
        return buttonPanel;
     }

	@Override
	public JComponent createContentPanel() {
		contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		contentPanel.setPreferredSize(new Dimension(360, 100));
		
		return contentPanel;
	}
	
	public void showNetwork(DeviceInfo info) {
		setBannerIcon(NetworkLocations.getLocationIconWithLock(info.getType(), true, "normal"));
		networkNameLabel.setText(StringPadder.toDisplayString(info.getName()));
		computerNameLabel.setText(info.getPcName());
		passwordField.setText("");
		passwordField.requestFocus();
	}

	public String getPassword() {
		return PasswordEncoder.encode(StringPadder.trimToNull(passwordField.getText()));
	}
	
	class OkAction extends AbstractAction {
        public OkAction() {
            super(UIDefaultsLookup.getString("OptionPane.okButtonText"));
        }
        @Override
        public void actionPerformed(ActionEvent e) {
        	if (StringPadder.trimToNull(passwordField.getText()) == null) {
        		JideOptionPane.showMessageDialog(contentPanel, "Please enter a password", 
					"Invalid Password", JideOptionPane.WARNING_MESSAGE);
        	} else {
        		PasswordDialog.this.setDialogResult(JideOptionPane.OK_OPTION);
        		PasswordDialog.this.setVisible(false);
        	}
        }	
	}
	
	class CancelAction extends AbstractAction {
        public CancelAction() {
            super(UIDefaultsLookup.getString("OptionPane.cancelButtonText"));
        }
        @Override
        public void actionPerformed(ActionEvent e) {
    		PasswordDialog.this.setDialogResult(RESULT_CANCELLED);
       		PasswordDialog.this.setVisible(false);
        }	
	}
	
	
	private JPanel contentPanel;
	private JLabel hintLabel;
	private JLabel networkNameLabel;
	private JLabel computerNameLabel;
	private JPasswordField passwordField;

	private void buildUi() {
		JPanel panel = new JPanel();
		contentPanel = panel;
		panel.setLayout(new GridLayoutManager(4, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
		final JLabel label2 = new JLabel();
		label2.setText("Network Name: ");
		panel.add(label2,
				new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
						GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final JLabel label3 = new JLabel();
		label3.setText("Computer Name:");
		panel.add(label3,
				new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
						GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final JLabel label4 = new JLabel();
		networkNameLabel = label4;
		label4.setText("<NetworkNameValue>");
		panel.add(label4,
				new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
						GridConstraints.SIZEPOLICY_CAN_GROW,
						GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final JLabel label5 = new JLabel();
		computerNameLabel = label5;
		label5.setText("<ComputerNameValue>");
		panel.add(label5,
				new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
						GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final JLabel label6 = new JLabel();
		label6.setText("Password:");
		panel.add(label6,
				new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
						GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final Spacer spacer1 = new Spacer();
		panel.add(spacer1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
				GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK,
				GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
		final JPasswordField passwordField1 = new JPasswordField();
		passwordField = passwordField1;
		panel.add(passwordField1,
				new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
						GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
						GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
	}

	
}

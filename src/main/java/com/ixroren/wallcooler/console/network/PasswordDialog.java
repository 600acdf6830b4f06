/*
 * Banner dialog that asks for a new password twice. OK checks that the first field is non-empty
 * and that both fields match, then records OK_OPTION and hides the dialog; Cancel records
 * RESULT_CANCELLED and hides it. getPassword returns the encoded text of the first field, or null
 * when it is empty, and NetworkSettingsPanel keeps that as the hash. Field text stays between
 * showings until clearFields is called.
 */
package com.ixroren.wallcooler.console.network;

import com.obmevel.security.crypto.PasswordEncoder;
import com.obmevel.util.StringPadder;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.ixroren.wallcooler.console.Icons;
import com.ixroren.wallcooler.console.actions.CommandActionListener;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class PasswordDialog extends BannerDialog {
    private JPanel panel;
    private JPasswordField passwordField;
    private JPasswordField confirmField;

    public PasswordDialog(final Frame parentFrame) {
        super(parentFrame, "Modify My Network Password");
        // Creates panel and both password fields, which createContentPanel and getPassword use.
        buildComponents();

        setBannerTitle("Enter new password");
        setBannerSubtitle("When a password is set on your network," +
                          " all authorized users will have to use this password to connect to your network.");
        setBannerIcon(Icons.getIcon("icons/vpn/password", "normal"));
    }

    @Override
    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = super.createButtonPanel();

        JButton okButton = new JButton();
        okButton.setName("OK");
        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        // setAction takes the button text from the action, so the label comes from the OptionPane
        // UI defaults.
        okButton.setAction(new OkAction());
        setDefaultAction(okButton.getAction());
        // Enter presses OK through the root pane's default button.
        getRootPane().setDefaultButton(okButton);

        JButton cancelButton = new JButton();
        cancelButton.setName("CANCEL");
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
        cancelButton.setAction(new CancelAction());
        // Registers Cancel as the dialog's cancel action, with its label taken from the UI
        // defaults like OK's.
        setDefaultCancelAction(cancelButton.getAction());

        JButton helpButton = new JButton();
        helpButton.setName("HELP");
        helpButton.setText("Help");
        buttonPanel.addButton(helpButton, ButtonPanel.HELP_BUTTON);
        // The help button uses a plain listener instead of an action, so it sets its text itself.
        helpButton.addActionListener(new CommandActionListener("CONTEXT_MY_NETWORK_SET_PASSWORD", true));

        return buttonPanel;
    }

    @Override
    public JComponent createContentPanel() {
       panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Fixes the preferred content size at 320 by 180 pixels.
        panel.setPreferredSize(new Dimension(320, 180));
        return panel;
    }

    public void clearFields() {
        // Both fields are cleared together so the stale confirmation text cannot match a new
        // entry.
        passwordField.setText("");
        confirmField.setText("");
    }

    public String getPassword() {
        String password = null;

        // Only the first field is read; matching with the confirmation is checked in OkAction.
        String passwordText = passwordField.getText();
        // An empty field gives null; any other text is passed to PasswordEncoder and returned
        // encoded.
        if(StringPadder.emptyToNull(passwordText) != null)
            password = PasswordEncoder.encode(passwordText);

        return password;
    }

    class OkAction extends AbstractAction {
        public OkAction() {
            super(UIDefaultsLookup.getString("OptionPane.okButtonText"));
        }

        @Override
        public void actionPerformed(final ActionEvent actionEvent) {
            // Fires when the first field is empty, since getPassword then returns null, whatever
            // the confirmation holds.
            if(StringPadder.emptyToNull(getPassword()) == null)
                JideOptionPane.showMessageDialog(PasswordDialog.this.panel,
                                                 "You need to enter a Password",
                                                 "Invalid Password",
                                                 JOptionPane.WARNING_MESSAGE);

            else if(!StringPadder.isEqual(passwordField.getText(), confirmField.getText())) {
                // Compared on the raw text; on a mismatch both fields are wiped and the dialog
                // stays open.
                JideOptionPane.showMessageDialog(PasswordDialog.this.panel,
                                                 "The passwords you typed do not match. Please retype the new password in both boxes.",
                                                 "Invalid Password",
                                                 JOptionPane.WARNING_MESSAGE);
                PasswordDialog.this.clearFields();

            } else {
                // The result is set before hiding, so the caller's OK_OPTION check sees it once
                // showDialog returns.
                PasswordDialog.this.setDialogResult(JOptionPane.OK_OPTION);
                PasswordDialog.this.setVisible(false);
            }
        }
    }

    class CancelAction extends AbstractAction {
        public CancelAction() {
            super(UIDefaultsLookup.getString("OptionPane.cancelButtonText"));
        }

        @Override
        public void actionPerformed(final ActionEvent actionEvent) {
            // Any result but OK_OPTION leaves the caller's password unchanged.
            PasswordDialog.this.setDialogResult(RESULT_CANCELLED);
            PasswordDialog.this.setVisible(false);
        }
    }

    /**
     * A single column of five rows: prompt, password field, confirm prompt, confirm field and a
     * spacer.
     */
    private void buildComponents() {
        panel = new JPanel();
        panel.setLayout(new GridLayoutManager(5, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JLabel label1 = new JLabel();
        label1.setText("Type the new password: ");
        panel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        passwordField = new JPasswordField();
        panel.add(passwordField, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label2 = new JLabel();
        label2.setText("Type the new password again to confirm: ");
        panel.add(label2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        confirmField = new JPasswordField();
        panel.add(confirmField, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        // The spacer takes the spare height so the fields stay at the top.
        panel.add(spacer1, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    }
}

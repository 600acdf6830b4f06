package com.ixroren.wallcooler.console.lock;

import com.obmevel.security.crypto.PasswordEncoder;
import com.obmevel.util.StringPadder;
import com.obmevel.util.status.OperationStatus;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.ixroren.wallcooler.console.actions.CommandActionListener;
import com.ixroren.wallcooler.console.Icons;
import com.ixroren.wallcooler.console.models.BannerDialog;
import com.ixroren.wallcooler.console.WallCoolerConsoleManager;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class UnlockDialog extends BannerDialog
{
  private JPanel contentPanel;
  private JLabel statusLabel;
  private JLabel lockedByLabel;
  private JPasswordField passwordField;

  public UnlockDialog(JFrame parent)
  {
    super(parent, "Unlock WallCooler Console");

    buildUi();

    String login = WallCoolerConsoleManager.getServiceState().getLogin();
    setBannerTitle("Console Locked by " + login);
    setBannerSubtitle("To unlock the console, please enter your sign-in password.");
    setBannerIcon(Icons.getIcon("icons/vpn/password", "normal"));
  }

  public ButtonPanel createButtonPanel()
  {
    final ButtonPanel buttonPanel = super.createButtonPanel();

    JButton okButton = new JButton();
    okButton.setName("OK");
    buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
    okButton.setAction(new OkAction());

    setDefaultAction(okButton.getAction());
    getRootPane().setDefaultButton(okButton);

    JButton cancelButton = new JButton();
    cancelButton.setName("CANCEL");
    buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
    cancelButton.setAction(new CancelAction());

    setDefaultCancelAction(cancelButton.getAction());

    JButton helpButton = new JButton();
    helpButton.setName("HELP");
    helpButton.setText("Help");
    buttonPanel.addButton(helpButton, ButtonPanel.HELP_BUTTON);
    helpButton.addActionListener(new CommandActionListener("CONTEXT_UNLOCK_CONSOLE", true));

    return buttonPanel;
  }

  public JComponent createContentPanel()
  {
    contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    contentPanel.setPreferredSize(new Dimension(360, 100));

    setInitFocusedComponent(passwordField);
    return contentPanel;
  }

  public void setLockedBy(String lockedBy)
  {
    statusLabel.setText("");
    statusLabel.setIcon(null);
    lockedByLabel.setText(lockedBy);

    passwordField.setText("");
  }

  private void buildUi()
  {
    JPanel panel1 = new JPanel();
    contentPanel = panel1;
    panel1.setLayout(new GridLayoutManager(4, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
    JLabel label1 = new JLabel();
    label1.setText("Password: ");
    panel1.add(label1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    JLabel label2 = new JLabel();
    label2.setText("Locked By : ");
    panel1.add(label2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    JLabel label3 = new JLabel();
    lockedByLabel = label3;
    label3.setText("<UserValue>");
    panel1.add(label3, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    JPasswordField passwordField1 = new JPasswordField();
    passwordField = passwordField1;
    panel1.add(passwordField1, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
    Spacer spacer1 = new Spacer();
    panel1.add(spacer1, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    JLabel label4 = new JLabel();
    statusLabel = label4;
    label4.setText("<Status>");
    panel1.add(label4, new GridConstraints(3, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    Spacer spacer2 = new Spacer();
    panel1.add(spacer2, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
  }

  class CancelAction extends AbstractAction
  {
    public CancelAction()
    {
      super(UIDefaultsLookup.getString("OptionPane.cancelButtonText"));
    }

    public void actionPerformed(ActionEvent actionEvent)
    {
      UnlockDialog.this.setDialogResult(RESULT_CANCELLED);
      UnlockDialog.this.setVisible(false);
    }
  }

  class OkAction extends AbstractAction
  {
    public OkAction()
    {
      super(UIDefaultsLookup.getString("OptionPane.okButtonText"));
    }

    public void actionPerformed(ActionEvent actionEvent)
    {
      String pass = StringPadder.emptyToNull(passwordField.getText());
      if (pass == null)
      {
        JideOptionPane.showMessageDialog(contentPanel, "Please enter a password", "Invalid Password", JideOptionPane.WARNING_MESSAGE);
      } else
      {
        String encoded = PasswordEncoder.encode(pass);
        OperationStatus result = WallCoolerConsoleManager.getServiceState().allowOc(encoded);
        if (result.isOk())
        {
          setDialogResult(JideOptionPane.OK_OPTION);
          setVisible(false);
        } else if (result.hasStatus("RPCSERVICE_NOT_REACHEABLE"))
        {
          // the console can't connect to the server, therefore unlock it
          setDialogResult(JideOptionPane.OK_OPTION);
          setVisible(false);
        } else
        {
          statusLabel.setText(result.getMessage());
          statusLabel.setIcon(Icons.getIcon("icons/task/task_status_error", "small"));
          passwordField.setText("");
          passwordField.requestFocus();
        }

      }
    }
  }
}

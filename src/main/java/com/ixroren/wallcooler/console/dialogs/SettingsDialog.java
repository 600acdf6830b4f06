package com.ixroren.wallcooler.console.dialogs;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.JideSwingUtilities;
import com.obmevel.util.StringPadder;
import com.obmevel.util.net.IpAddress;
import com.obmevel.util.status.OperationStatus;
import com.ixroren.model.cert.CertificateInfo;
import com.ixroren.wallcooler.console.Icons;
import com.ixroren.wallcooler.console.WallCoolerConsoleManager;
import com.ixroren.wallcooler.console.actions.ComponentUtils;
import com.ixroren.wallcooler.console.models.BannerDialog;
import com.ixroren.wallcooler.general.GeneralSettings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
 * Edits the service's general settings. The fields are copied into the settings model only on OK
 * (then saved to the service) and on Test; Cancel reloads the model from the service. Every JMX
 * call runs on a worker thread.
 */
public class SettingsDialog extends BannerDialog {
	private GeneralSettings settings = WallCoolerConsoleManager.getInstance().getRpcClient().getGeneralSettings();

	private JTabbedPane tabbedPane = new JTabbedPane();

	// General
	private JCheckBox autoSignInBox = new JCheckBox("Sign in automatically when the service starts");
	// Connectivity
	private JCheckBox proxyUsedBox = new JCheckBox("Use a proxy server");
	private JTextField proxyHostField = new JTextField(20);
	private JTextField proxyPortField = new JTextField(6);
	private JCheckBox proxyAuthBox = new JCheckBox("The proxy server requires a password");
	private JTextField proxyUserField = new JTextField(20);
	private JPasswordField proxyPassField = new JPasswordField(20);
	private JTextField onlineHostField = new JTextField(20);
	private JTextField onlinePortField = new JTextField(6);
	private JButton testButton = new JButton("Test");
	// Security
	private DefaultListModel trustedHostsModel = new DefaultListModel();
	private JList trustedHostsList = new JList(trustedHostsModel);
	private JLabel privateKeyLabel = new JLabel("-");
	private DefaultListModel certificatesModel = new DefaultListModel();
	private JList certificatesList = new JList(certificatesModel);
	private CertificateInfo[] certificates = null;
	// History
	private JSpinner maxTasksSpinner = new JSpinner(new SpinnerNumberModel(100, 0, 10000, 10));
	// IP range
	private JRadioButton dhcpButton = new JRadioButton("Obtain the addresses by DHCP");
	private JRadioButton staticButton = new JRadioButton("Use this range of addresses");
	private JTextField rangeStartField = new JTextField(15);
	private JTextField rangeEndField = new JTextField(15);

	private JLabel statusLabel = new JLabel(" ");

	/**
	 * A modal dialog on the frame of parent; the settings are reloaded from the service first.
	 */
	public static void showDialog(Component parent) {
		SettingsDialog dialog = new SettingsDialog(JideSwingUtilities.getFrame(parent));
		dialog.reload();
		dialog.showDialog();
	}

	public SettingsDialog(Frame owner) {
		super(owner, "Settings");
		setBannerTitle("WallCooler Settings");
		setBannerSubtitle("These settings apply to the WallCooler Service on this computer.");
		setBannerIcon(Icons.getIcon("icons/settings", "normal"));

		tabbedPane.addTab("General", buildTab(buildGeneralPanel(), "CONTEXT_SETTINGS_GENERAL"));
		tabbedPane.addTab("Connectivity", buildTab(buildConnectivityPanel(), "CONTEXT_SETTINGS_CONNECTIVITY"));
		tabbedPane.addTab("Security", buildTab(buildSecurityPanel(), "CONTEXT_SETTINGS_SECURITY"));
		tabbedPane.addTab("History", buildTab(buildHistoryPanel(), "CONTEXT_SETTINGS_HISTORY"));
		tabbedPane.addTab("IP Range", buildTab(buildRangePanel(), "CONTEXT_SETTINGS_SET_IP_RANGE"));
	}

	@Override
	public JComponent createContentPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		panel.add(tabbedPane, BorderLayout.CENTER);
		panel.add(statusLabel, BorderLayout.SOUTH);
		panel.setPreferredSize(new Dimension(480, 330));
		return panel;
	}

	@Override
	public ButtonPanel createButtonPanel() {
		ButtonPanel buttonPanel = super.createButtonPanel();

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

		return buttonPanel;
	}

	/**
	 * Loads the settings from the service, then fills the fields.
	 */
	private void reload() {
		setStatus("Loading...");
		runInBackground(new Runnable() {
			public void run() {
				settings.loadFromBean();
			}
		}, new Runnable() {
			public void run() {
				updateFields();
				setStatus(" ");
			}
		});
	}

	private void updateFields() {
		autoSignInBox.setSelected(settings.isAccAutoSignIn());

		proxyUsedBox.setSelected(settings.isProxyUsed());
		proxyHostField.setText(settings.getProxyHost());
		proxyPortField.setText(settings.getProxyPort() != 0 ? "" + settings.getProxyPort() : "");
		proxyAuthBox.setSelected(settings.isProxyAuthUsed());
		proxyUserField.setText(settings.getProxyAuthUser());
		proxyPassField.setText(settings.getProxyAuthPass());
		onlineHostField.setText(settings.getOnlineServiceHost());
		onlinePortField.setText("" + settings.getOnlineServicePort());

		trustedHostsModel.clear();
		for (String host : settings.getTrustedHosts()) {
			trustedHostsModel.addElement(host);
		}
		updateCertificates();

		maxTasksSpinner.setValue(Integer.valueOf(settings.getHistMaxTasks()));

		// Neither selected (the service's default) keeps the bridge's own address.
		dhcpButton.setSelected(settings.isVpnUseDhcp());
		staticButton.setSelected(settings.isVpnUseStatic());
		long start = settings.getStaticRange().getStart();
		long end = settings.getStaticRange().getEnd();
		rangeStartField.setText(start != 0 ? IpAddress.longToIp(start) : "");
		rangeEndField.setText(end != 0 ? IpAddress.longToIp(end) : "");
		updateEnabledStates();
	}

	private void updateCertificates() {
		CertificateInfo privateKey = settings.getPrivateKeyCertificate();
		privateKeyLabel.setText(privateKey != null ? privateKey.getSubject() : "(None)");
		certificates = settings.getCertificates();
		certificatesModel.clear();
		if (certificates != null) {
			for (CertificateInfo certificate : certificates) {
				certificatesModel.addElement(certificate.getAlias() + " - " + certificate.getSubject());
			}
		}
	}

	/**
	 * Copies the fields into the settings model; nothing is sent to the service here.
	 */
	private void applyFields() {
		settings.setAccAutoSignIn(autoSignInBox.isSelected());

		settings.setProxyUsed(proxyUsedBox.isSelected());
		settings.setProxyHost(StringPadder.trimToNull(proxyHostField.getText()));
		settings.setProxyPort(parsePort(proxyPortField.getText(), 0));
		settings.setProxyAuthUsed(proxyAuthBox.isSelected());
		settings.setProxyAuthUser(StringPadder.trimToNull(proxyUserField.getText()));
		settings.setProxyAuthPass(StringPadder.emptyToNull(new String(proxyPassField.getPassword())));
		settings.setOnlineServiceHost(StringPadder.trimToNull(onlineHostField.getText()));
		settings.setOnlineServicePort(parsePort(onlinePortField.getText(), 443));

		// The model's list is made equal to the one shown.
		for (String host : new Vector<String>(settings.getTrustedHosts())) {
			if (!trustedHostsModel.contains(host)) {
				settings.removeTrustedHost(host);
			}
		}
		for (int i = 0; i < trustedHostsModel.size(); i++) {
			settings.addTrustedHost((String) trustedHostsModel.get(i));
		}

		settings.setHistMaxTasks(((Number) maxTasksSpinner.getValue()).intValue());

		settings.setVpnUseDhcp(dhcpButton.isSelected());
		settings.setVpnUseStatic(staticButton.isSelected());
		settings.getStaticRange().setStart(parseAddress(rangeStartField.getText()));
		settings.getStaticRange().setEnd(parseAddress(rangeEndField.getText()));
	}

	private static int parsePort(String text, int def) {
		int port = def;
		try {
			port = Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			// keeps the default
		}
		return port;
	}

	private static long parseAddress(String text) {
		String address = StringPadder.trimToNull(text);
		return address != null ? IpAddress.ipToLong(address) : 0;
	}

	private void updateEnabledStates() {
		boolean proxy = proxyUsedBox.isSelected();
		proxyHostField.setEnabled(proxy);
		proxyPortField.setEnabled(proxy);
		proxyAuthBox.setEnabled(proxy);
		proxyUserField.setEnabled(proxy && proxyAuthBox.isSelected());
		proxyPassField.setEnabled(proxy && proxyAuthBox.isSelected());
		rangeStartField.setEnabled(staticButton.isSelected());
		rangeEndField.setEnabled(staticButton.isSelected());
	}

	private void setStatus(String text) {
		statusLabel.setText(text);
	}

	/**
	 * Runs work on a worker thread, then done on the EDT.
	 */
	private void runInBackground(final Runnable work, final Runnable done) {
		new Thread("Settings") {
			@Override
			public void run() {
				work.run();
				SwingUtilities.invokeLater(done);
			}
		}.start();
	}

	private void showError(String title, String message) {
		JideOptionPane.showMessageDialog(this, message, title, JideOptionPane.ERROR_MESSAGE);
	}

	private JComponent buildTab(JPanel form, String helpKey) {
		JPanel tab = new JPanel(new BorderLayout());
		tab.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		tab.add(form, BorderLayout.NORTH);
		JPanel helpPanel = new JPanel(new BorderLayout());
		helpPanel.add(ComponentUtils.createLinkButton(Icons.getIcon("icons/help", "small"), "Help", helpKey, true), BorderLayout.EAST);
		tab.add(helpPanel, BorderLayout.SOUTH);
		return tab;
	}

	/**
	 * Adds a label and a field as one row of a GridBagLayout form; a null label lets the field
	 * take the whole row.
	 */
	private static void addRow(JPanel form, int row, String label, JComponent field) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		if (label != null) {
			c.gridx = 0;
			form.add(new JLabel(label), c);
			c.gridx = 1;
		} else {
			c.gridx = 0;
			c.gridwidth = 2;
		}
		c.weightx = 1.0;
		form.add(field, c);
	}

	private JPanel buildGeneralPanel() {
		JPanel form = new JPanel(new GridBagLayout());
		addRow(form, 0, null, autoSignInBox);
		return form;
	}

	private JPanel buildConnectivityPanel() {
		JPanel form = new JPanel(new GridBagLayout());
		ActionListener enabler = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabledStates();
			}
		};
		proxyUsedBox.addActionListener(enabler);
		proxyAuthBox.addActionListener(enabler);
		addRow(form, 0, null, proxyUsedBox);
		addRow(form, 1, "Proxy host:", proxyHostField);
		addRow(form, 2, "Proxy port:", proxyPortField);
		addRow(form, 3, null, proxyAuthBox);
		addRow(form, 4, "User:", proxyUserField);
		addRow(form, 5, "Password:", proxyPassField);
		addRow(form, 6, "Online service host:", onlineHostField);
		addRow(form, 7, "Online service port:", onlinePortField);
		testButton.addActionListener(new TestListener());
		addRow(form, 8, null, testButton);
		return form;
	}

	private JPanel buildSecurityPanel() {
		JPanel form = new JPanel(new GridBagLayout());
		trustedHostsList.setVisibleRowCount(3);
		certificatesList.setVisibleRowCount(3);

		JButton addHostButton = new JButton("Add...");
		addHostButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String host = StringPadder.trimToNull(JOptionPane.showInputDialog(SettingsDialog.this, "Trusted host:", "Add Trusted Host", JOptionPane.QUESTION_MESSAGE));
				if (host != null && !trustedHostsModel.contains(host)) {
					trustedHostsModel.addElement(host);
				}
			}
		});
		JButton removeHostButton = new JButton("Remove");
		removeHostButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int index = trustedHostsList.getSelectedIndex();
				if (index >= 0) {
					trustedHostsModel.remove(index);
				}
			}
		});
		JButton importButton = new JButton("Import...");
		importButton.addActionListener(new ImportListener());
		JButton deleteButton = new JButton("Delete");
		deleteButton.addActionListener(new DeleteListener());

		addRow(form, 0, "Trusted hosts:", new JScrollPane(trustedHostsList));
		addRow(form, 1, null, buttonRow(addHostButton, removeHostButton));
		addRow(form, 2, "My certificate:", privateKeyLabel);
		addRow(form, 3, "Certificates:", new JScrollPane(certificatesList));
		addRow(form, 4, null, buttonRow(importButton, deleteButton));
		return form;
	}

	private static JPanel buttonRow(JButton first, JButton second) {
		JPanel row = new JPanel();
		row.add(first);
		row.add(second);
		return row;
	}

	private JPanel buildHistoryPanel() {
		JPanel form = new JPanel(new GridBagLayout());
		addRow(form, 0, "Tasks kept in the history:", maxTasksSpinner);
		return form;
	}

	private JPanel buildRangePanel() {
		JPanel form = new JPanel(new GridBagLayout());
		ButtonGroup group = new ButtonGroup();
		group.add(dhcpButton);
		group.add(staticButton);
		ActionListener enabler = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabledStates();
			}
		};
		dhcpButton.addActionListener(enabler);
		staticButton.addActionListener(enabler);
		addRow(form, 0, null, dhcpButton);
		addRow(form, 1, null, staticButton);
		addRow(form, 2, "First address:", rangeStartField);
		addRow(form, 3, "Last address:", rangeEndField);
		return form;
	}

	class OkAction extends AbstractAction {
		public OkAction() {
			super(UIDefaultsLookup.getString("OptionPane.okButtonText"));
		}

		public void actionPerformed(ActionEvent e) {
			applyFields();
			setEnabled(false);
			setStatus("Saving...");
			final boolean[] saved = new boolean[1];
			runInBackground(new Runnable() {
				public void run() {
					saved[0] = settings.saveToBean();
				}
			}, new Runnable() {
				public void run() {
					setEnabled(true);
					setStatus(" ");
					if (saved[0]) {
						setDialogResult(RESULT_AFFIRMED);
						setVisible(false);
					} else {
						showError("Settings", "The settings could not be saved to the WallCooler Service.");
					}
				}
			});
		}
	}

	class CancelAction extends AbstractAction {
		public CancelAction() {
			super(UIDefaultsLookup.getString("OptionPane.cancelButtonText"));
		}

		public void actionPerformed(ActionEvent e) {
			setDialogResult(RESULT_CANCELLED);
			setVisible(false);
			// Drops the edits that Test copied into the model.
			runInBackground(new Runnable() {
				public void run() {
					settings.loadFromBean();
				}
			}, new Runnable() {
				public void run() {
				}
			});
		}
	}

	/**
	 * Checks the connection to the online service with the settings as they are shown.
	 */
	class TestListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			applyFields();
			testButton.setEnabled(false);
			setStatus("Testing the connection...");
			final OperationStatus[] result = new OperationStatus[1];
			runInBackground(new Runnable() {
				public void run() {
					result[0] = settings.checkConnection();
				}
			}, new Runnable() {
				public void run() {
					testButton.setEnabled(true);
					setStatus(" ");
					if (result[0] != null && result[0].isOk()) {
						JideOptionPane.showMessageDialog(SettingsDialog.this, "The online service was reached.", "Test", JideOptionPane.INFORMATION_MESSAGE);
					} else {
						showError("Test", result[0] != null ? result[0].getMessage() : "The WallCooler Service cannot be reached.");
					}
				}
			});
		}
	}

	/**
	 * Imports a certificate file into the service's key store; the service, on the same
	 * machine, reads the file itself.
	 */
	class ImportListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			JFileChooser chooser = new JFileChooser();
			if (chooser.showOpenDialog(SettingsDialog.this) != JFileChooser.APPROVE_OPTION) {
				return;
			}
			final String path = chooser.getSelectedFile().getAbsolutePath();
			runCertificateTask("Import Certificate", new CertificateTask() {
				public String run() {
					return settings.importCertificate(path);
				}
			});
		}
	}

	class DeleteListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			int index = certificatesList.getSelectedIndex();
			if (certificates == null || index < 0 || index >= certificates.length) {
				return;
			}
			final String alias = certificates[index].getAlias();
			runCertificateTask("Delete Certificate", new CertificateTask() {
				public String run() {
					return settings.deleteCertificate(alias);
				}
			});
		}
	}

	interface CertificateTask {
		/**
		 * Returns the error text, or null on success.
		 */
		String run();
	}

	/**
	 * Runs the operation, then reloads the settings (which brings the new certificate list) and
	 * shows the certificates again.
	 */
	private void runCertificateTask(final String title, final CertificateTask task) {
		setStatus("Updating the certificates...");
		final String[] error = new String[1];
		runInBackground(new Runnable() {
			public void run() {
				error[0] = task.run();
				settings.loadFromBean();
			}
		}, new Runnable() {
			public void run() {
				setStatus(" ");
				updateCertificates();
				if (error[0] != null) {
					showError(title, error[0]);
				}
			}
		});
	}
}

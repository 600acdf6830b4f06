package com.ixroren.wallcooler.console.manage.users;

import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.pane.CollapsiblePanes;
import com.obmevel.util.StringPadder;
import com.obmevel.util.status.OperationStatus;
import com.ixroren.wallcooler.console.WallCoolerConsoleManager;
import com.ixroren.wallcooler.console.control.ConsoleItem;
import com.ixroren.wallcooler.console.models.SortedHierarchicalTable;
import com.ixroren.wallcooler.console.panes.CollapsiblePaneFactory;
import com.ixroren.wallcooler.policy.AccessModePolicy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * "My Users": the users allowed on my network and what each may reach. Adding a user checks the
 * login with the online service; the list is sent to the service with Apply.
 */
public class UsersAction extends ConsoleItem {
	private static final String ADD_COMMAND = "ADD";
	/**
	 * Indexed by AccessModePolicy mode: 0 all, 1 LAN only, 2 client.
	 */
	private static final String[] MODE_NAMES = {"Computer and Network", "Network only", "Computer only"};

	private AccessModePolicy[] users = null;
	private String status = null;

	private DefaultTableModel tableModel = new DefaultTableModel(new String[] {"User", "Access"}, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private SortedHierarchicalTable table = new SortedHierarchicalTable();
	private JComboBox modeCombo = new JComboBox(MODE_NAMES);
	private JButton addButton = new JButton("Add...");
	private JButton removeButton = new JButton("Remove");
	private JLabel statusLabel = new JLabel(" ");
	private JComponent content = null;
	private boolean updating = false;

	public UsersAction() {
		setApplyButtonShownFlag(true);

		table.setModel(tableModel);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				updateControls();
			}
		});
		addButton.addActionListener(new AddListener());
		removeButton.addActionListener(new RemoveListener());
		modeCombo.addActionListener(new ModeListener());
	}

	@Override
	protected JComponent createPanelContent() {
		if (content == null) {
			CollapsiblePanes panes = CollapsiblePaneFactory.createPaneGroup();
			CollapsiblePane pane = CollapsiblePaneFactory.createPane("icons/users/manage", "normal", "My Users", "CONTEXT_MY_USERS_GENERAL");

			JPanel panel = new JPanel(new BorderLayout(4, 4));
			panel.setOpaque(false);
			JScrollPane scrollPane = new JScrollPane(table);
			scrollPane.setPreferredSize(new Dimension(300, 150));
			panel.add(scrollPane, BorderLayout.CENTER);

			JPanel controls = new JPanel();
			controls.setOpaque(false);
			controls.add(addButton);
			controls.add(removeButton);
			controls.add(new JLabel("Access:"));
			controls.add(modeCombo);
			panel.add(controls, BorderLayout.NORTH);
			panel.add(statusLabel, BorderLayout.SOUTH);

			pane.getContentPane().add(panel, BorderLayout.CENTER);
			panes.add(pane);
			panes.addExpansion();
			content = new JScrollPane(panes);
		}
		return content;
	}

	@Override
	protected void loadData() {
		users = WallCoolerConsoleManager.getSettingsStore().getUsers();
		status = null;
	}

	@Override
	public void updateView() {
		updating = true;
		int selected = table.getSelectedRow();
		tableModel.setRowCount(0);
		if (users != null) {
			for (AccessModePolicy user : users) {
				tableModel.addRow(new Object[] {user.getGroup(), modeName(user.getMode())});
			}
		}
		if (selected >= 0 && selected < table.getRowCount()) {
			table.setRowSelectionInterval(selected, selected);
		}
		statusLabel.setText(status != null ? status : " ");
		statusLabel.setForeground(Color.red);
		updating = false;
		updateControls();
	}

	@Override
	public void activate() {
		if (table.getRowCount() > 0) {
			table.setRowSelectionInterval(0, 0);
		}
	}

	/**
	 * The Apply button: sends the whole list to the service.
	 */
	@Override
	public void runDefaultTask() {
		try {
			WallCoolerConsoleManager.getSettingsStore().setUsers(users);
			status = null;
		} catch (Throwable t) {
			status = "The users could not be saved: " + t.getMessage();
		}
	}

	/**
	 * ADD: checks the login with the service and adds it with full access when it is known.
	 */
	@Override
	protected void runAction(String command, Object data) {
		if (StringPadder.isEqual(command, ADD_COMMAND)) {
			String name = (String) data;
			OperationStatus result = null;
			try {
				result = WallCoolerConsoleManager.getSettingsStore().checkUser(name);
			} catch (Throwable t) {
				result = new OperationStatus("RPCSERVICE_NOT_REACHEABLE", 0, t);
			}
			if (result != null && result.isOk()) {
				AccessModePolicy user = new AccessModePolicy();
				user.setGroup(name);
				user.setMode(AccessModePolicy.MODE_ALLOW_ALL);
				int count = users != null ? users.length : 0;
				AccessModePolicy[] list = new AccessModePolicy[count + 1];
				if (users != null) {
					System.arraycopy(users, 0, list, 0, count);
				}
				list[count] = user;
				users = list;
				status = null;
			} else {
				status = "User '" + name + "' cannot be added" + (result != null ? ": " + result.getMessage() : ".");
			}
		}
	}

	private static String modeName(int mode) {
		return (mode >= 0 && mode < MODE_NAMES.length) ? MODE_NAMES[mode] : "-";
	}

	/**
	 * The selected user, found through the table's sorting.
	 */
	private AccessModePolicy getSelectedUser() {
		int row = table.getSelectedRow();
		if (users == null || row < 0) {
			return null;
		}
		int index = table.convertRowIndexToModel(row);
		return index < users.length ? users[index] : null;
	}

	private void updateControls() {
		AccessModePolicy user = getSelectedUser();
		removeButton.setEnabled(user != null);
		modeCombo.setEnabled(user != null);
		if (user != null && user.getMode() >= 0 && user.getMode() < MODE_NAMES.length) {
			updating = true;
			modeCombo.setSelectedIndex(user.getMode());
			updating = false;
		}
	}

	class AddListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			String name = StringPadder.trimToNull(JOptionPane.showInputDialog(getPanel(), "Login of the user to add:", "Add User", JOptionPane.QUESTION_MESSAGE));
			if (name != null) {
				execute(ADD_COMMAND, name);
			}
		}
	}

	class RemoveListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			AccessModePolicy user = getSelectedUser();
			if (user != null) {
				AccessModePolicy[] list = new AccessModePolicy[users.length - 1];
				int j = 0;
				for (AccessModePolicy u : users) {
					if (u != user) {
						list[j++] = u;
					}
				}
				users = list;
				updateView();
			}
		}
	}

	class ModeListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			AccessModePolicy user = getSelectedUser();
			if (!updating && user != null) {
				user.setMode(modeCombo.getSelectedIndex());
				updateView();
			}
		}
	}
}

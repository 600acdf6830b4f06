package com.ixroren.wallcooler.console.history;

import com.jidesoft.docking.DockableFrame;
import com.obmevel.util.date.DateFormatter;
import com.obmevel.util.task.Task;
import com.ixroren.transport.data.AccountProfile;
import com.ixroren.wallcooler.console.Icons;
import com.ixroren.wallcooler.console.WallCoolerConsoleManager;
import com.ixroren.wallcooler.console.models.SortedHierarchicalTable;
import com.ixroren.wallcooler.session.history.HistoryManager;

import java.awt.BorderLayout;
import java.util.Date;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Dockable frame listing the service's task history, oldest task first. It follows the history
 * model's TaskCreated and TaskUpdated notifications.
 */
public class HistoryFrame extends DockableFrame {
	private DefaultTableModel tableModel = new DefaultTableModel(
			new String[] {"Time", "Type", "Action", "User", "Result", "Details"}, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private SortedHierarchicalTable table = new SortedHierarchicalTable();
	private DateFormatter dateFormatter = new DateFormatter();
	private boolean listening = false;

	public HistoryFrame() {
		super();
		setKey("History");
		setTitle("History");
		setFrameIcon(Icons.getIcon("icons/history", "small"));

		table.setModel(tableModel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
	}

	/**
	 * Reloads the table from the history model; an unbound model gives an empty table.
	 */
	public void refresh() {
		HistoryManager history = WallCoolerConsoleManager.getInstance().getRpcClient().getHistoryManager();
		if (!listening) {
			history.addListener(new NotificationListener() {
				public void handleNotification(Notification notification, Object handback) {
					// Notifications arrive on JMX threads.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							refresh();
						}
					});
				}
			});
			listening = true;
		}

		tableModel.setRowCount(0);
		for (AccountProfile task : history.getTasks()) {
			long start = task.getLong(Task.START_KEY, 0);
			String address = task.getString("ADDRESS");
			String port = task.getString("PORTNAME");
			String details = address != null ? (port != null ? address + " (" + port + ")" : address) : (port != null ? port : "");
			tableModel.addRow(new Object[] {
					start != 0 ? dateFormatter.format(new Date(start)) : "-",
					task.getString(Task.TYPE_KEY),
					task.getString(Task.ACTION_KEY),
					task.getString(Task.USER_KEY),
					task.getString(Task.STATUS_KEY),
					details});
		}
	}
}

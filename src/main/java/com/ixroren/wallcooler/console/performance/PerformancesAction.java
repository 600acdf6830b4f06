package com.ixroren.wallcooler.console.performance;

import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.pane.CollapsiblePanes;
import com.obmevel.stats.HeartbeatStats;
import com.obmevel.util.ByteFormatter;
import com.ixroren.wallcooler.console.TrayIcons;
import com.ixroren.wallcooler.console.WallCoolerConsoleManager;
import com.ixroren.wallcooler.console.actions.GridFormUtils;
import com.ixroren.wallcooler.console.control.ConsoleItem;
import com.ixroren.wallcooler.console.panes.CollapsiblePaneFactory;
import com.ixroren.wallcooler.session.AccountManager;
import com.ixroren.wallcooler.session.JmxAgentClient;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.ThreadMXBean;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * "Performances": the service's memory and threads, the bridges' bandwidth and the admin socket's
 * heartbeat counters. The figures are read again on every refresh.
 */
public class PerformancesAction extends ConsoleItem {
	private JPanel servicePanel = new JPanel();
	private JPanel trafficPanel = new JPanel();
	private JComponent content = null;
	private ByteFormatter sizeFormatter = new ByteFormatter();

	public PerformancesAction() {
		GridFormUtils.clearForm(servicePanel);
		servicePanel.setOpaque(false);
		servicePanel.setBorder(BorderFactory.createTitledBorder("WallCooler Service"));
		GridFormUtils.clearForm(trafficPanel);
		trafficPanel.setOpaque(false);
		trafficPanel.setBorder(BorderFactory.createTitledBorder("Traffic"));
	}

	@Override
	protected JComponent createPanelContent() {
		if (content == null) {
			CollapsiblePanes panes = CollapsiblePaneFactory.createPaneGroup();
			CollapsiblePane pane = CollapsiblePaneFactory.createPane("icons/statistics2", "normal", "Performances", null);
			JPanel grid = new JPanel(new GridLayout(1, 2, 4, 0));
			grid.setOpaque(false);
			grid.add(servicePanel);
			grid.add(trafficPanel);
			pane.getContentPane().add(grid, BorderLayout.CENTER);
			panes.add(pane);
			panes.addExpansion();
			content = new JScrollPane(panes);
		}
		return content;
	}

	@Override
	protected void loadData() {
	}

	@Override
	public void activate() {
	}

	@Override
	public void updateView() {
		updateFigures();
	}

	@Override
	public void onRefreshFinished() {
		updateFigures();
	}

	private void updateFigures() {
		JmxAgentClient rpc = WallCoolerConsoleManager.getInstance().getRpcClient();
		String heapUsed = "-";
		String heapCommitted = "-";
		String heapMax = "-";
		String threads = "-";
		String peakThreads = "-";
		String daemonThreads = "-";
		// The MXBean proxies exist only once the client has connected.
		MemoryMXBean memoryBean = rpc.getMemoryBean();
		ThreadMXBean threadBean = rpc.getThreadBean();
		if (rpc.isConnected() && memoryBean != null && threadBean != null) {
			try {
				MemoryUsage heap = memoryBean.getHeapMemoryUsage();
				heapUsed = sizeFormatter.format(heap.getUsed());
				heapCommitted = sizeFormatter.format(heap.getCommitted());
				heapMax = heap.getMax() >= 0 ? sizeFormatter.format(heap.getMax()) : "-";
				threads = "" + threadBean.getThreadCount();
				peakThreads = "" + threadBean.getPeakThreadCount();
				daemonThreads = "" + threadBean.getDaemonThreadCount();
			} catch (Throwable t) {
				// The service went away; the figures stay "-".
			}
		}
		GridFormUtils.setRow(servicePanel, 0, "Heap Used", heapUsed, null, null);
		GridFormUtils.setRow(servicePanel, 1, "Heap Committed", heapCommitted, null, null);
		GridFormUtils.setRow(servicePanel, 2, "Heap Max", heapMax, null, null);
		GridFormUtils.setRow(servicePanel, 3, "Threads", threads, null, null);
		GridFormUtils.setRow(servicePanel, 4, "Peak Threads", peakThreads, null, null);
		GridFormUtils.setRow(servicePanel, 5, "Daemon Threads", daemonThreads, null, null);

		GridFormUtils.setRow(trafficPanel, 0, "Connections", "" + TrayIcons.getItemCount(), null, null);
		GridFormUtils.setRow(trafficPanel, 1, "Bandwidth", TrayIcons.computeBandwidth() + " bit/s", null, null);

		// The socket statistics are pulled by the console's refresh timer.
		AccountManager account = WallCoolerConsoleManager.getServiceState();
		HeartbeatStats socket = account.isSignedIn() ? account.getSocketStatistics() : null;
		GridFormUtils.setRow(trafficPanel, 2, "Heartbeats Sent", socket != null ? "" + socket.getCount(1) : "-", null, null);
		GridFormUtils.setRow(trafficPanel, 3, "Heartbeats Received", socket != null ? "" + socket.getCount(0) : "-", null, null);
		GridFormUtils.setRow(trafficPanel, 4, "Reconnections", socket != null ? "" + socket.getReconnectionCount() : "-", null, null);
	}
}

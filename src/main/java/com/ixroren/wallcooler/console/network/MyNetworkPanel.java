/*
 * A console item with two tabs: Settings holds a NetworkSettingsPanel, and Status holds a
 * DeviceDetailPanel inside one collapsible pane whose icon and title follow the router state. The
 * constructor builds both tabs eagerly. loadData refreshes both child panels and then registers a
 * listener on the router monitor; updateView forwards the update to both children and retitles the
 * status pane. Router notifications are passed to the EDT with invokeLater, and each one runs a
 * full updateView.
 */
package com.ixroren.wallcooler.console.network;

import com.obmevel.util.Diagnostics;
import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.pane.CollapsiblePanes;
import com.jidesoft.swing.JideTabbedPane;
import com.ixroren.wallcooler.router.RouterMonitor;
import com.ixroren.wallcooler.router.RouterListener;
import com.ixroren.wallcooler.console.WallCoolerConsoleManager;
import com.ixroren.wallcooler.console.panes.CollapsiblePaneFactory;
import com.ixroren.wallcooler.console.control.ConsoleItem;
import com.ixroren.wallcooler.console.format.ConnectionText;
import com.ixroren.wallcooler.console.panels.DeviceDetailPanel;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * This panel is used to display and manage your network. The Settings tab provides controls
 * for changing the network name and description and other network settings.
 * The Status tab shows information about your network connections.
 */
public class MyNetworkPanel extends ConsoleItem {
    /**
     * Set at the end of the constructor and handed out by createPanelContent.
     */
    private JideTabbedPane tabbedPane = null;
    private NetworkSettingsPanel settingsPanel = new NetworkSettingsPanel();
    private DeviceDetailPanel statusPanel = new DeviceDetailPanel();
    /**
     * Made with no icon and an empty title; updateView fills both in from the router state.
     */
    private CollapsiblePane statusPane = CollapsiblePaneFactory.createPane(null, "", null);
    /**
     * One listener instance, added to the router monitor on each loadData call.
     */
    private StatusRefreshListener refreshListener = new StatusRefreshListener();

    public MyNetworkPanel() {
        super();

        // Built in a local and stored in the field only once both tabs are added.
        JideTabbedPane tabPane = new JideTabbedPane();
        tabPane.setTabPlacement(JideTabbedPane.TOP);
        // Adding Settings first makes it index 0, the tab that activate selects.
        tabPane.addTab("Settings", buildSettingsTab());
        tabPane.addTab("Status", buildStatusTab());
        tabPane.setOpaque(false);
        tabPane.setFocusable(false);

        tabbedPane = tabPane;
    }

    private JComponent buildSettingsTab() {
        // Create configuration collapsible pane group
        CollapsiblePanes settingsPanes = CollapsiblePaneFactory.createPaneGroup();

        CollapsiblePane generalPane = CollapsiblePaneFactory.createPane("icons/vpn/my_vpn", "normal",
                "My Network Configuration", "CONTEXT_MY_NETWORK_GENERAL");
        settingsPanes.add(generalPane);
        generalPane.getContentPane().add(settingsPanel.getPanel(), BorderLayout.CENTER);

        // Adds JIDE's trailing expansion filler so the pane group stays packed at the top.
        settingsPanes.addExpansion();
        // Wrapped in a scroll pane so a tall settings panel can scroll.
        return new JScrollPane(settingsPanes);
    }

    private JComponent buildStatusTab() {
        // Create status collapsible pane group
        CollapsiblePanes statusPanes = CollapsiblePaneFactory.createPaneGroup();

        // statusPane is the field, so updateView can later change this pane's title and icon.
        statusPanes.add(statusPane);
        statusPane.getContentPane().add(statusPanel.getPanel(), BorderLayout.CENTER);

        statusPanes.addExpansion();
        return new JScrollPane(statusPanes);
    }

    @Override
    protected JComponent createPanelContent() {
        return tabbedPane;
    }

    @Override
    public void activate() {
        // Each activation returns to the Settings tab, whatever tab was showing before.
        tabbedPane.setSelectedIndex(0);
    }

    @Override
    protected void loadData() {
        // The same start time goes to logStart and logEnd so the two log lines can be paired.
        long start = System.currentTimeMillis();
        Diagnostics.logStart("MyNetworkDisplayPanel.initializePanel()", start);

        settingsPanel.refresh();
        statusPanel.refresh();
        // Registered after both refreshes, so updates from the listener follow the first load.
        WallCoolerConsoleManager.getRouterState().addListener(refreshListener);

        Diagnostics.logEnd("MyNetworkDisplayPanel.initializePanel()", start);
    }

    @Override
    public void updateView() {
        long start = System.currentTimeMillis();
        Diagnostics.logStart("MyNetworkDisplayPanel.updateDisplay()", start);

        settingsPanel.updateView();
        statusPanel.updateView();

        // Derive and update the Status collapsible pane icon and title
        RouterMonitor cache = WallCoolerConsoleManager.getRouterState();
        // Icon and text are both taken from the same monitor instance read above.
        Icon connectIcon = ConnectionText.getRouterIcon(cache, "large");
        String statusText = ConnectionText.getRouterStatus(cache);

        statusPane.setTitleIcon(connectIcon);
        // With status text X the pane title reads "Network (X)".
        statusPane.setTitle("Network (" + statusText + ")");

        Diagnostics.logEnd("MyNetworkDisplayPanel.updateDisplay()", start);
    }

    @Override
    public void onRefreshFinished() {
        // Only the status panel receives the refresh-finished notice.
        statusPanel.onRefreshFinished();
    }

    /**
     * An inner, non-static class so it can call the enclosing panel's updateView.
     */
    class StatusRefreshListener implements RouterListener {
        @Override
        public void onStatusChanged(final RouterMonitor cache,
                                   final int connectionState,
                                   final int deviceState) {
            // The connection and device states are ignored. The whole view is redrawn on the EDT
            // (the notification arrives on a JMX thread), and that includes reloading the settings
            // fields from the settings store.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    updateView();
                }
            });
        }
    }
}

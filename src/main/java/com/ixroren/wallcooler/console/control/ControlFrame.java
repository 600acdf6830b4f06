/*
 * Dockable side panel of the console that sorts navigation buttons into collapsible Activity,
 * Manage, Connected and Help panes. Each button carries a ConsoleItemAction, so pressing it shows
 * that item's panel in the ConsoleFrame, and the toggle buttons share one ButtonGroup so that only
 * one stays selected. initializePanel must be called after construction: it subscribes the
 * account-status and connection listeners, rebuilds the Connected pane from the session's
 * connections and selects My Status. Later events reach the inner listeners, which move their work
 * onto the Swing event thread, where the Connected pane's buttons are kept in a map keyed by
 * connection id.
 */
package com.ixroren.wallcooler.console.control;

import com.obmevel.util.Diagnostics;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.pane.CollapsiblePanes;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideToggleButton;
import com.ixroren.wallcooler.console.ConsoleFrame;
import com.ixroren.wallcooler.console.Icons;
import com.ixroren.wallcooler.console.WallCoolerConsoleManager;
import com.ixroren.wallcooler.console.account.AccountDisplay;
import com.ixroren.wallcooler.console.account.MyAccountPanel;
import com.ixroren.wallcooler.console.actions.CommandActionListener;
import com.ixroren.wallcooler.console.dialogs.SettingsDialog;
import com.ixroren.wallcooler.console.format.BridgeDisplayPanel;
import com.ixroren.wallcooler.console.network.MyNetworkPanel;
import com.ixroren.wallcooler.console.manage.users.UsersAction;
import com.ixroren.wallcooler.console.performance.PerformancesAction;
import com.ixroren.wallcooler.session.AccountManager;
import com.ixroren.wallcooler.session.NullAccountListener;
import com.ixroren.wallcooler.core.connection.Connection;
import com.ixroren.wallcooler.core.connection.ConnectionListener;
import com.ixroren.wallcooler.core.connection.ConnectionRegistry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ControlFrame extends DockableFrame {
    /**
     * Size name passed to Icons for every item and connection button icon.
     */
    private static final String ICON_SIZE = "medium";

    // Activity pane.
    private CollapsiblePane activityPane = null;
    private JideButton myStatusButton = null;
    private JideButton performancesButton = null;

    // Manage pane.
    private CollapsiblePane managePane = null;
    private JideButton networkButton = null;
    private JideButton usersButton = null;

    // Connected pane.
    private CollapsiblePane connectedPane = null;

    // Operation.
    private ButtonGroup buttonGroup = new ButtonGroup();
    /**
     * Console whose background panels the items register with and switch between.
     */
    private ConsoleFrame consoleFrame = null;

    /**
     * A single item shared by every connection button; each button sets its own Connection as the
     * item's model before showing it.
     */
    private BridgeDisplayPanel activityMonitor = new BridgeDisplayPanel();
    private StatusListener statusListener = new StatusListener();
    private NetworkListener networkListener = new NetworkListener();

    /**
     * True only while initializePanel runs; callers can read it through isInitializing.
     */
    private boolean initializing = false;
    /**
     * Connection buttons keyed by Connection id; adding an id that is already present is ignored,
     * and the map's size drives the Connected pane's title and visibility.
     */
    private final Hashtable<Integer, ConnectionButton> connectionButtons = new Hashtable<Integer, ConnectionButton>();

    public ControlFrame(ConsoleFrame consoleFrame) {
        super();

        this.consoleFrame = consoleFrame;

        setKey("Control");
        setFrameIcon(Icons.getIcon("icons/control_window", "small"));

        getContentPane().setLayout(new BorderLayout());

        // The panes appear in the order they are added, with Help last.
        CollapsiblePanes panes = new CollapsiblePanes();
        activityPane = createActivityPane();
        panes.add(activityPane);
        managePane = createManagePane();
        panes.add(managePane);
        connectedPane = createConnectedPane();
        panes.add(connectedPane);
        panes.add(createHelpPane());
        panes.addExpansion();

        // Scrolling keeps every pane reachable when the expanded panes are taller than the frame.
        JScrollPane scrollPane = new JScrollPane(panes);
        getContentPane().add(scrollPane, BorderLayout.CENTER);
    }

    public ConsoleFrame getConsoleFrame() {
        return consoleFrame;
    }

    /**
     * The content grid starts with zero rows, which lets GridLayout take any number of rows;
     * addButton and removeButton then keep an explicit row count that matches the number of
     * buttons.
     */
    private CollapsiblePane createPane(String title, String iconName) {
        CollapsiblePane pane = new CollapsiblePane(title);
        pane.setTitleIcon(Icons.getIcon(iconName, "normal"));
        JPanel contentPane = new JPanel();
        contentPane.setOpaque(false);
        contentPane.setLayout(new GridLayout(0, 1, 1, 1));
        contentPane.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));
        pane.setContentPane(contentPane);
        pane.setSteps(1);
        pane.setFocusPainted(false);

        return pane;
    }

    /**
     * GridLayout works out its columns from the row count when rows is nonzero, so the rows must
     * grow with each button or the buttons would wrap into extra columns (e.g. three buttons with
     * rows 2 give two columns); insert puts the button at the top.
     */
    private synchronized void addButton(CollapsiblePane pane, JideButton button, boolean insert) {
        if (insert) {
            pane.getContentPane().add(button, 0);
        }
        else {
            pane.getContentPane().add(button);
        }
        GridLayout layout = (GridLayout)pane.getContentPane().getLayout();
        layout.setRows(layout.getRows() + 1);
    }

    private synchronized void removeButton(CollapsiblePane pane, JideButton button) {
        // The selection is read before removal, because once a selected toggle is removed nothing
        // visible is selected, and My Status is then selected instead.
        boolean isSelected = buttonGroup.isSelected(button.getModel());
        pane.getContentPane().remove(button);
        GridLayout layout = (GridLayout)pane.getContentPane().getLayout();
        layout.setRows(layout.getRows() - 1);

        if (isSelected) {
            selectStatusButton();
        }
    }

    private synchronized void updateButton(CollapsiblePane pane, JideButton button, boolean visible, boolean insert) {
        // A non-null parent means the button is already in a pane, so the pane changes only when
        // the wanted state differs and repeated calls never miscount rows.
        boolean isAdded = button.getParent() != null;
        if (isAdded != visible) {
            if (visible) {
                addButton(pane, button, insert);
            }
            else {
                removeButton(pane, button);
            }
        }
    }

    private CollapsiblePane createActivityPane() {
        CollapsiblePane pane = createPane("Activity", "icons/control/activity");

        // My Status and Performances are group toggles, each showing its own item's panel.
        myStatusButton = createItemButton(true, "My Status", Icons.getIcon("icons/my_account", ICON_SIZE), new MyAccountPanel());
        addButton(pane, myStatusButton, false);
        performancesButton = createItemButton(true, "Performances", Icons.getIcon("icons/statistics2", ICON_SIZE), new PerformancesAction());
        addButton(pane, performancesButton, false);

        return pane;
    }

    private CollapsiblePane createManagePane() {
        CollapsiblePane pane = createPane("Manage", "icons/control/manage");

        networkButton = createItemButton(true, "My Network", Icons.getIcon("icons/vpn/my_vpn", ICON_SIZE), new MyNetworkPanel());
        addButton(pane, networkButton, false);
        usersButton = createItemButton(true, "My Users", Icons.getIcon("icons/users/manage", ICON_SIZE), new UsersAction());
        addButton(pane, usersButton, false);

        // Settings is not a view: it has a null item, so its ConsoleItemAction does nothing, and
        // the separate SettingsListener opens the dialog.
        JideButton config = createItemButton(false, "Settings...", Icons.getIcon("icons/settings", ICON_SIZE), null);
        config.addActionListener(new SettingsListener());
        addButton(pane, config, false);

        return pane;
    }

    /**
     * Starts empty; connection buttons are added later by addConnectionButtons and the network
     * listener.
     */
    private CollapsiblePane createConnectedPane() {
        CollapsiblePane pane = createPane("Connected", "icons/bridges");

        return pane;
    }

    private CollapsiblePane createHelpPane() {
        CollapsiblePane pane = createPane("Help", "icons/help");

        JideButton onlineAccount = createItemButton(false, "Go to My Online Account...", null, null);
        onlineAccount.setForeground(Color.blue);
        onlineAccount.setPreferredSize(new Dimension(0, 20));
        // Each Help link hands a command name to a CommandActionListener and has no console item.
        onlineAccount.addActionListener(new CommandActionListener("ONLINE_MYACCOUNT",  true));
        addButton(pane, onlineAccount, false);

        JideButton changePassword = createItemButton(false, "Change password...", null, null);
        changePassword.setForeground(Color.blue);
        changePassword.setPreferredSize(new Dimension(0, 20));
        changePassword.addActionListener(new CommandActionListener("ONLINE_CHANGE_PASSWORD", true));
        addButton(pane, changePassword, false);

        return pane;
    }

    private JideButton createItemButton(boolean isToggle, String text, Icon icon, ConsoleItem item) {
        return createConnectionButton(isToggle, text, icon, item, null);
    }

    private JideButton createConnectionButton(boolean isToggle, String text, Icon icon, ConsoleItem item, Connection connection) {
        // Every button is a JideToggleButton; isToggle false only switches it to hyperlink style
        // and keeps it out of the ButtonGroup.
        JideButton button = new JideToggleButton(text, icon);
        if (!isToggle) {
            button.setButtonStyle(JideButton.HYPERLINK_STYLE);
        }
        // Setting the action after construction makes the button take its text and icon from the
        // action, which carries the same values.
        button.setAction(new ConsoleItemAction(this, text, icon, item, connection));
        button.setOpaque(false);
        // A preferred width of 0 leaves the width to the grid cell; only the 30-pixel height
        // matters.
        button.setPreferredSize(new Dimension(0, 30));
        button.setHorizontalAlignment(SwingConstants.LEADING);
        button.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        button.setRequestFocusEnabled(true);
        button.setFocusable(true);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        if (isToggle) {
            buttonGroup.add(button);
        }

        return button;
    }

    /**
     * Must run after construction and may be run again, e.g. after the account's sign-in state
     * changes. The two branches differ in how much they reload.
     */
    public void initializePanel() {
        // Initialize.
        initializing = true;
        long start = System.currentTimeMillis();
        Diagnostics.logStart("ControlFrame.initializePanel", start);

        WallCoolerConsoleManager.getSessionModel().addListener(networkListener);
        WallCoolerConsoleManager.getServiceState().addListener(statusListener);

        // Update.
        // Signed out: only the status and performance items are shown, so only they are reloaded.
        if (!WallCoolerConsoleManager.getServiceState().isSignedIn()) {
            // Not signed in, so updateConnectedPane hides the Connected pane whatever buttons are
            // left.
            updateConnectedPane();
            updateStatusButton();
            selectStatusButton();

            // Refresh items.
            ((ConsoleItemAction)(myStatusButton.getAction())).getItem().refresh();
            ((ConsoleItemAction)(performancesButton.getAction())).getItem().refresh();

        }
        else {
            // Clearing first rebuilds the Connected pane from scratch, so buttons for connections
            // that are gone do not survive a repeated call.
            clearConnectionButtons();

            // Refresh items.
            ((ConsoleItemAction)(myStatusButton.getAction())).getItem().refresh();
            ((ConsoleItemAction)(performancesButton.getAction())).getItem().refresh();
            ((ConsoleItemAction)(usersButton.getAction())).getItem().refresh();
            ((ConsoleItemAction)(networkButton.getAction())).getItem().refresh();

            // Items are refreshed before the buttons are rebuilt and My Status is selected, so the
            // status view is shown last.
            addConnectionButtons();
            updateConnectedPane();
            updateStatusButton();
            selectStatusButton();
        }

        // Initialization complete.
        Diagnostics.logEnd("ControlFrame.initializePanel", start);
        initializing = false;
    }

    public boolean isInitializing() {
        return initializing;
    }

    /**
     * Runs on the event thread through StatusListener; it updates the panes and asks each item to
     * update its view.
     */
    private void refresh() {
        // Setup.
        updateConnectedPane();
        updateStatusButton();
        setActivityMonitoring(true);

        // Refresh items.
        ((ConsoleItemAction)(myStatusButton.getAction())).getItem().updateView();
        ((ConsoleItemAction)(performancesButton.getAction())).getItem().updateView();

        ((ConsoleItemAction)(usersButton.getAction())).getItem().updateView();
        ((ConsoleItemAction)(networkButton.getAction())).getItem().updateView();
    }

    /**
     * Called from outside this class after a refresh; it resumes activity monitoring when signed
     * in and notifies all four items.
     */
    public void updateActionStates() {
        // Setup.
        if (WallCoolerConsoleManager.getServiceState().isSignedIn()) {
            setActivityMonitoring(true);
        }

        // Tell the items that they have been refreshed.
        ((ConsoleItemAction)(myStatusButton.getAction())).getItem().onRefreshFinished();
        ((ConsoleItemAction)(performancesButton.getAction())).getItem().onRefreshFinished();
        ((ConsoleItemAction)(usersButton.getAction())).getItem().onRefreshFinished();
        ((ConsoleItemAction)(networkButton.getAction())).getItem().onRefreshFinished();
    }

    private void updateStatusButton() {
        // Prepare.
        AccountManager account = WallCoolerConsoleManager.getServiceState();
        // The button's icon and text follow the account's current status.
        Icon icon = AccountDisplay.getAccountIcon(account, ICON_SIZE);

        myStatusButton.setIcon(icon);
        myStatusButton.setText(AccountDisplay.getSignInLabel(account.getStatus()));

        // Update menus.
        boolean signedIn = account.isSignedIn();
        // My Users appears only for a signed-in account with more than one user (a user count of 1
        // hides it, 2 shows it), while My Network appears whenever the account is signed in.
        boolean manageUsers = account.getDetailInfo().getUserCount() > 1;
        boolean showNetwork = account.getDetailInfo().getMaxBridgeConnections() > 1;

        // Both buttons are inserted at the top of Manage; re-adding users and then network leaves
        // network above users and Settings last.
        updateButton(managePane, usersButton, signedIn && manageUsers, true);
        updateButton(managePane, networkButton, signedIn, true);
    }

    /**
     * setSelected does not fire the action, so the action is run directly with a null event, which
     * it ignores. Any exception is printed and swallowed so callers keep going.
     */
    private void selectStatusButton() {
        try {
            // Select the status button.
            myStatusButton.setSelected(true);
            ((ConsoleItemAction)(myStatusButton.getAction())).actionPerformed(null);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * true forwards to the monitor's onRefreshFinished and false to its updateView; every call in
     * this class passes true.
     */
    private void setActivityMonitoring(boolean start) {
        // Start or stop monitoring depending upon the start flag.
        if (start) {
            activityMonitor.onRefreshFinished();
        }
        else {
            activityMonitor.updateView();
        }
    }

    private void addConnectionButtons() {
        synchronized (connectionButtons) {
            // Recreate items for each bridge.
            for (int i = 0, count = WallCoolerConsoleManager.getSessionModel().getConnectionCount(); i < count; i++) {
                Connection connection = WallCoolerConsoleManager.getSessionModel().getConnection(i);
                if (connection != null) {
                    addConnectionButton(connection);
                }
            }

            // If none added, then begin hidden.
            if (connectionButtons.size() == 0) {
                connectedPane.setVisible(false);
            }
        }
    }

    private void addConnectionButton(Connection connection) {
        synchronized (connectionButtons) {
            ConnectionButton item = findConnectionButton(connection);
            if (item == null) {
                // Each button shows the shared activity monitor with its own connection; clearing
                // the preferred size lets the button take its natural size for the longer caption.
                JideButton button = createConnectionButton(true, "", null, activityMonitor, connection);
                button.setPreferredSize(null);
                ConnectionButton connectionButton = new ConnectionButton(connection, button);

                addButton(connectedPane, button, false);
                // Stored under the connection id so that removal and updates can find the button
                // again.
                connectionButtons.put(connection.getId(), connectionButton);
            }
        }
        // Runs after the lock is released and recomputes visibility and the count in the title.
        updateConnectedPane();
    }

    private void removeConnectionButton(Connection connection) {
        synchronized (connectionButtons) {
            ConnectionButton button = findConnectionButton(connection);
            if (button != null) {
                // removeButton also reselects My Status if this connection's button was the
                // selected one.
                removeButton(connectedPane, button.getButton());
                connectionButtons.remove(connection.getId());
            }
        }
        updateConnectedPane();
    }

    private void clearConnectionButtons() {
        synchronized (connectionButtons) {
            // Remove the button items.
            connectionButtons.clear();
            // All buttons are removed and the row count goes back to 0, the state createPane left
            // it in.
            connectedPane.getContentPane().removeAll();
            GridLayout layout = (GridLayout)connectedPane.getContentPane().getLayout();
            layout.setRows(0);
        }
    }

    private ConnectionButton findConnectionButton(Connection connection) {
        // The lookup is by id, so a different Connection object with the same id finds the same
        // button.
        return connectionButtons.get(connection.getId());
    }

    private void updateConnectedPane() {
        // A pane is not shown if only supports a single connection.
        boolean showOnView = false;

        AccountManager account = WallCoolerConsoleManager.getServiceState();
        // The pane is shown only when the account allows more than one bridge connection, is
        // signed in and has at least one button, e.g. a limit of 1 hides it even with buttons
        // present.
        showOnView = account.getDetailInfo().getMaxBridgeConnections() > 1 && account.isSignedIn() && connectionButtons.size() > 0;
        if (connectedPane.isVisible() != showOnView) {
            connectedPane.setVisible(showOnView);
        }

        // The title is updated even while the pane is hidden, e.g. "Connected (3)" for three
        // buttons.
        connectedPane.setTitle("Connected (" + connectionButtons.size() + ")");
    }

    /**
     * While the console manager reports a sign-in in progress, status changes are ignored;
     * otherwise status 0 with a login present, or status 2, 3 or 4, schedules a refresh.
     */
    class StatusListener extends NullAccountListener {
        @Override
        public void onStatusChanged(AccountManager session) {
            // Get the status.
            int status = session.getStatus();
            if (!WallCoolerConsoleManager.getInstance().isSigningIn()) {
                if (status == 0 && session.getLogin() != null) {
                    refreshLater();
                }
                if (status == 2 || status == 4 || status == 3) {
                    refreshLater();
                }
            }
        }

        // Status notifications arrive on JMX threads; the panes are changed on the EDT.
        private void refreshLater() {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ControlFrame.this.refresh();
                }
            });
        }
    }

    /**
     * Every callback posts its work to the Swing event thread, and the connection parameters are
     * final so the Runnables can capture them.
     */
    class NetworkListener implements ConnectionListener {
        @Override
        public void onConnectionAdded(ConnectionRegistry connectionRegistry, final Connection connection) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    addConnectionButton(connection);
                }
            });
        }

        @Override
        public void onConnectionRemoved(ConnectionRegistry connectionRegistry, final Connection connection) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    removeConnectionButton(connection);
                }
            });
        }

        @Override
        public void onConnectionUpdated(ConnectionRegistry connectionRegistry, final Connection connection, int oldState, int newState) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Updates for connections that have no button are ignored.
                    ConnectionButton item = findConnectionButton(connection);
                    if (item != null) {
                        item.refreshText();
                    }
                }
            });
        }
    }

    class SettingsListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Opens the settings dialog with this frame as parent.
            SettingsDialog.showDialog(ControlFrame.this);
        }
    }
}

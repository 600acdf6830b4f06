/*
 * Shows one bridge connection in two tabs: a General tab with a status pane, and a Statistics tab
 * with bridge and network panes. Each pane wraps one of three child panels. The connection passed
 * to setModel reaches the children in loadData, which also registers a state listener on it;
 * setModel removes that listener again before it switches models. updateView and onRefreshFinished
 * fan out to the three children in the same order, and updateView first puts the connection's icon
 * and label on the General and Bridge pane titles. State changes from the connection re-run
 * updateView on the Swing event thread.
 */
package com.ixroren.wallcooler.console.format;

import com.obmevel.util.Diagnostics;
import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.pane.CollapsiblePanes;
import com.jidesoft.swing.JideTabbedPane;
import com.ixroren.wallcooler.core.connection.Connection;
import com.ixroren.wallcooler.core.connection.ConnectionListener2;
import com.ixroren.wallcooler.console.panes.CollapsiblePaneFactory;
import com.ixroren.wallcooler.console.panels.network.IpInfoPanel;
import com.ixroren.wallcooler.console.control.ConsoleItem;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class BridgeDisplayPanel extends ConsoleItem {
  private JideTabbedPane tabbedPane;
  private ConnectionDetailPanel generalStatus = new ConnectionDetailPanel();
  private ConnectionStatusPanel bridgeStatus = new ConnectionStatusPanel();
  private IpInfoPanel networkStats = new IpInfoPanel();
  private CollapsiblePane generalPane = CollapsiblePaneFactory.createPane(null, "Status", "CONTEXT_BRIDGE_GENERAL_STATUS");
  private CollapsiblePane bridgePane = CollapsiblePaneFactory.createPane(null, "Bridge", "CONTEXT_BRIDGE_ADV_STATUS");
  private CollapsiblePane networkPane = CollapsiblePaneFactory.createPane("icons/iprouter", "normal",
          "Network", "CONTEXT_BRIDGE_ADV_STATUS_NETWORK");
  /**
   * A single handler instance is kept, so removeListener in setModel receives the same object that
   * loadData added.
   */
  private BridgeDisplayPanel.StateChangeHandler stateListener = new StateChangeHandler();

  public BridgeDisplayPanel() {
    super();
    // The tabs are built into a local and stored in the field only at the end; createPanelContent
    // returns that field, which holds null until this constructor finishes.
    JideTabbedPane tabbedPane = new JideTabbedPane();
    tabbedPane.setTabPlacement(JideTabbedPane.TOP);
    tabbedPane.addTab("General", buildGeneralTab());
    tabbedPane.addTab("Statistics", buildStatisticsTab());
    tabbedPane.setOpaque(false);
    tabbedPane.setFocusable(false);
    this.tabbedPane = tabbedPane;
  }

  private JComponent buildGeneralTab() {
    CollapsiblePanes panes = CollapsiblePaneFactory.createPaneGroup();
    // The pane joins the group before its content is filled in, and the group is then wrapped in a
    // scroll pane so tall content scrolls inside the tab.
    panes.add(generalPane);
    generalPane.getContentPane().add(generalStatus.getPanel(), BorderLayout.CENTER);
    panes.addExpansion();
    return new JScrollPane(panes);
  }

  private JComponent buildStatisticsTab() {
    CollapsiblePanes panes = CollapsiblePaneFactory.createPaneGroup();
    panes.add(bridgePane);
    bridgePane.getContentPane().add(bridgeStatus.getPanel(), BorderLayout.CENTER);
    panes.add(networkPane);
    networkPane.getContentPane().add(networkStats.getPanel(), BorderLayout.CENTER);
    panes.addExpansion();
    return new JScrollPane(panes);
  }

  private void updateTitles(Connection connection) {
    // One icon and label serve both titled panes; the Network pane keeps the fixed title it was
    // given at creation.
    Icon stateIcon = ConnectionText.getBridgeStateIcon(connection, "large");
    String label = ConnectionText.getLabel(connection);
    bridgePane.setTitleIcon(stateIcon);
    bridgePane.setTitle(label);
    generalPane.setTitleIcon(stateIcon);
    generalPane.setTitle(label);
  }

  /**
   * The panel stops listening to the connection it showed before.
   */
  @Override
  public void setModel(Connection model) {
    if (getModel() != null) {
      getModel().removeListener(stateListener);
    }
    super.setModel(model);
  }

  @Override
  protected JComponent createPanelContent() {
    return tabbedPane;
  }

  @Override
  protected void loadData() {
    long timeStart = System.currentTimeMillis();
    Diagnostics.logStart("BridgeDisplayPanel.initializePanel()", timeStart);
    Connection connection = getModel();
    // The listener is added each time data loads, and setModel removes it again when another model
    // replaces this one.
    connection.addListener(stateListener);
    generalStatus.setModel(connection);
    bridgeStatus.setModel(connection);
    networkStats.setModel(connection);
    Diagnostics.logEnd("BridgeDisplayPanel.initializePanel()", timeStart);
  }

  @Override
  public void activate() {
    // Each activation returns the view to the General tab at index 0.
    tabbedPane.setSelectedIndex(0);
  }

  @Override
  public void updateView() {
    long timeStart = System.currentTimeMillis();
    Diagnostics.logStart("BridgeDisplayPanel.updateDisplay()", timeStart);

    // Titles come first, from the current model; then each child redraws from the model it
    // received in loadData.
    updateTitles(getModel());

    generalStatus.updateView();
    bridgeStatus.updateView();
    networkStats.updateView();

    Diagnostics.logEnd("BridgeDisplayPanel.updateDisplay()", timeStart);
  }

  @Override
  public void onRefreshFinished() {
    generalStatus.onRefreshFinished();
    bridgeStatus.onRefreshFinished();
    networkStats.onRefreshFinished();
  }

  class StateChangeHandler implements ConnectionListener2 {
    @Override
    public void onStateChanged(final Connection connection, int prevState, int currState) {
      // The event arrives on a JMX thread, so the view is changed on the EDT. updateView already
      // refreshes the titles from getModel(). The second call then applies the titles for the
      // connection that fired the event.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          updateView();
          updateTitles(connection);
        }
      });
    }
  }
}

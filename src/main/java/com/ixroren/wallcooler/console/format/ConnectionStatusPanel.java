/*
 * Lays out a form of connection facts and fills it in two passes from the connection model.
 * updateView sets the start time, the compression state, whether the heartbeat section is enabled,
 * and the permission check rows. onRefreshFinished sets the running duration, the reconnect count
 * and the heartbeat counters and times. Both passes read the start time through ConnectionText and
 * show '-' or empty text when the connection is not registered or connected. The constructor
 * builds the layout before anything else, since every label and panel field is created there.
 */
package com.ixroren.wallcooler.console.format;

import com.obmevel.stats.HeartbeatStats;
import com.obmevel.util.date.DateFormatter;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.ixroren.wallcooler.policy.AccessModePolicy;
import com.ixroren.wallcooler.core.connection.Connection;
import com.ixroren.wallcooler.console.Icons;
import com.ixroren.wallcooler.console.OverlayPanel;
import com.ixroren.wallcooler.console.WallCoolerConsoleManager;
import com.ixroren.wallcooler.console.actions.ComponentUtils;
import com.ixroren.wallcooler.console.actions.GridFormUtils;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ConnectionStatusPanel extends OverlayPanel {
  private JPanel rootPanel;
  private JLabel startedLabel;
  private JLabel durationLabel;
  private JLabel reconnectLabel;
  private JLabel compressionLabel;
  private JPanel heartBeatPanel;
  private JLabel lastSentLabel;
  private JLabel totalSentLabel;
  private JLabel totalRecvLabel;
  private JLabel lastRecvLabel;
  private JPanel localPermissionsPanel;
  private JPanel remotePermissionsPanel;
  /**
   * Formats the start date, the duration and the heartbeat times; it is created once per panel.
   */
  private DateFormatter timeFormatter;

  public ConnectionStatusPanel() {
    // buildLayout creates every label and sub-panel, so it must run before the permission panels
    // are cleared below; if it ran later, clearForm would receive null.
    buildLayout();
    timeFormatter = new DateFormatter();
    // Both permission panels start empty, and updateView adds their rows.
    GridFormUtils.clearForm(localPermissionsPanel);
    GridFormUtils.clearForm(remotePermissionsPanel);
  }

  @Override
  protected JPanel createPanelContent() {
    return rootPanel;
  }

  @Override
  protected void loadData() {
  }

  @Override
  public void updateView() {
    boolean isConnected;
    // The model is dereferenced at once, so this pass needs a model to be set; onRefreshFinished,
    // by contrast, checks for null.
    Connection connection = getModel();

    // handle connection status
    isConnected = connection.isConnected();
    // The start time depends on isRegistered, and the compression text depends on isConnected. The
    // two flags are checked separately, so a connection can show one without the other.
    boolean isConnectionActive = connection.isRegistered();
    if (isConnectionActive) {
      // The same start time feeds the duration in onRefreshFinished.
      long connectionCreated = ConnectionText.getStartTime(connection);
      startedLabel.setText(timeFormatter.format(new Date(connectionCreated)));
    } else {
      startedLabel.setText("");
    }

    if (isConnected) {
      compressionLabel.setText(connection.isCompressed() ? "on" : "off");
    } else {
      compressionLabel.setText("-");
    }

    // The heartbeat section is enabled only while the connection reports connected, whatever its
    // registered state.
    ComponentUtils.setEnabledInputs(heartBeatPanel, isConnected, true);

    // Each policy supplies one boolean per row, and that row's icon is check-ok when it is true
    // and check-nok when it is false.
    AccessModePolicy localPermissions = connection.getLocalPermissions();
    AccessModePolicy remotePermissions = connection.getRemotePermissions();

    // The isLocal flag picks the target panel, not the policy: these remote-policy rows pass true,
    // so they land in the panel titled Local Computers Permissions, at rows 0 to 2.
    addPermission(true, 0, "Access Remote Computer", remotePermissions.isAllowLanConnect());
    addPermission(true, 1, "Access Remote Network", remotePermissions.isAllowLanAccess());
    // the LAN permission is shown as granted only if LAN access is enabled globally
    addPermissionRow(true, 2, "Access Remote Computer (from LAN)",
            remotePermissions.isRestrictNonClient()
                    && WallCoolerConsoleManager.getSettingsStore().isAllowNrca(), true);

    // The local-policy rows pass false and go to the panel titled Remote Computers Permissions, at
    // rows 0 and 1. In each panel only the last row is passed stretched=true.
    addPermission(false, 0, "Access My Computer", localPermissions.isAllowLanConnect());
    addPermissionRow(false, 1, "Access My Network", localPermissions.isAllowLanAccess(), true);
  }

  /**
   * Shorthand for a row that is not stretched.
   */
  private void addPermission(boolean isLocal, int rowIdx, String labelText, boolean isAllowed) {
    addPermissionRow(isLocal, rowIdx, labelText, isAllowed, false);
  }

  private void addPermissionRow(boolean isLocal, int rowIdx, String labelText, boolean isAllowed, boolean stretched) {
    // Writes the label, an empty value text and a small check-ok or check-nok icon into row rowIdx
    // of the chosen panel; the null argument and the stretched flag are passed to GridFormUtils
    // unchanged.
    GridFormUtils.setRowStretched(isLocal ? localPermissionsPanel : remotePermissionsPanel, rowIdx,
            labelText, "", Icons.getIcon(isAllowed ? "icons/misc/check-ok" : "icons/misc/check-nok", "small"),
            null, stretched);
  }

  @Override
  public void onRefreshFinished() {
    Connection connection = getModel();
    // now is read once, so the duration is measured against a single instant.
    long now = System.currentTimeMillis();
    // Unlike updateView, this pass tolerates a missing model: a null connection counts as
    // inactive.
    boolean isConnectionActive = connection != null && connection.isRegistered();
    long connectionCreated = ConnectionText.getStartTime(connection);

    if (isConnectionActive) {
      // Reconnect count and duration are shown only while the connection is registered; otherwise
      // the duration reads '-' and the count is blank.
      HeartbeatStats h = connection.getStats();
      // Example: a start time of 1,000,000 ms and a now of 1,090,000 ms pass 90,000 ms, ninety
      // seconds, to formatDuration.
      durationLabel.setText(timeFormatter.formatDuration(now - connectionCreated, false));
      reconnectLabel.setText("" + h.getReconnectionCount());
    } else {
      durationLabel.setText("-");
      reconnectLabel.setText("");
    }
    // The stats are fetched again here with a null check, and the counters below need both a
    // registered connection and non-null stats.
    HeartbeatStats h = connection != null ? connection.getStats() : null;
    if (isConnectionActive && h != null) {
      // Index 1 feeds the Sent labels and index 0 the Recv labels. A last time of 0 shows '-'
      // instead of being formatted as the epoch instant.
      long lastSentTime = h.getLastTime(1);
      lastSentLabel.setText(lastSentTime == 0 ? "-" : timeFormatter.formatTime(new Date(lastSentTime), false));
      totalSentLabel.setText("" + h.getCount(1));
      long lastRecvTime = h.getLastTime(0);
      lastRecvLabel.setText(lastRecvTime == 0 ? "-" : timeFormatter.formatTime(new Date(lastRecvTime), false));
      totalRecvLabel.setText("" + h.getCount(0));
    } else {
      // When the connection is inactive or has no stats, all four heartbeat values read '-'.
      lastSentLabel.setText("-");
      totalSentLabel.setText("-");
      lastRecvLabel.setText("-");
      totalRecvLabel.setText("-");
    }
  }

  /**
   * Builds the form: general and heartbeat sections on top, permission sections below.
   */
  private void buildLayout() {
    rootPanel = new JPanel();
    // The grid has 3 rows by 2 columns with 2 px gaps; the true argument makes both columns the
    // same width, so General and HeartBeat, and then the two permission panels, sit in equal
    // halves.
    rootPanel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), 2, 2, true, false));
    rootPanel.setEnabled(true);
    rootPanel.setOpaque(false);
    // HeartBeat is a 5 by 2 grid: four label/value rows and a spacer row.
    heartBeatPanel = new JPanel();
    heartBeatPanel.setLayout(new GridLayoutManager(5, 2, new Insets(0, 0, 0, 0), 2, 2, false, false));
    heartBeatPanel.setOpaque(false);
    // HeartBeat takes the top-right cell (row 0, column 1); unlike the General panel, it may grow
    // and shrink vertically.
    rootPanel.add(heartBeatPanel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
    heartBeatPanel.setBorder(BorderFactory.createTitledBorder("HeartBeat"));
    // Grid position comes from each GridConstraints row and column, not from add order: Total Sent
    // is row 0, Total Recv row 1, Last Sent row 2 and Last Recv row 3.
    final JLabel label1 = new JLabel();
    label1.setText("Total Recv:");
    heartBeatPanel.add(label1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    final JLabel label2 = new JLabel();
    label2.setText("Total Sent:");
    heartBeatPanel.add(label2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    final JLabel label3 = new JLabel();
    label3.setText("Last Sent:");
    heartBeatPanel.add(label3, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    totalSentLabel = new JLabel();
    totalSentLabel.setText("Label");
    // The "Label" text is only a placeholder until the first update.
    totalSentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    // The preferred size is 100 by -1, so HeartBeat's value column asks for 100 px of width, and
    // -1 leaves the height unset.
    heartBeatPanel.add(totalSentLabel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(100, -1), null, 0, false));
    totalRecvLabel = new JLabel();
    totalRecvLabel.setText("Label");
    totalRecvLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    heartBeatPanel.add(totalRecvLabel, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    lastSentLabel = new JLabel();
    lastSentLabel.setText("Label");
    lastSentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    heartBeatPanel.add(lastSentLabel, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    lastRecvLabel = new JLabel();
    lastRecvLabel.setText("Label");
    lastRecvLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    heartBeatPanel.add(lastRecvLabel, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    final JLabel label4 = new JLabel();
    label4.setText("Last Recv:");
    heartBeatPanel.add(label4, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    final Spacer spacer1 = new Spacer();
    // The row-4 spacer wants to grow vertically and takes the spare height, so the four rows keep
    // their size at the top.
    heartBeatPanel.add(spacer1, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
    // panel1 is the General section in the top-left cell, built in the same 5 by 2 shape: Started,
    // Duration, Reconnect and Compression, then a spacer row; its height is fixed.
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new GridLayoutManager(5, 2, new Insets(0, 0, 0, 0), 2, 2, false, false));
    panel1.setOpaque(false);
    rootPanel.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    panel1.setBorder(BorderFactory.createTitledBorder("General"));
    final Spacer spacer2 = new Spacer();
    panel1.add(spacer2, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
    final JLabel label5 = new JLabel();
    label5.setText("Duration:");
    panel1.add(label5, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    durationLabel = new JLabel();
    durationLabel.setText("Label");
    durationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    panel1.add(durationLabel, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    final JLabel label6 = new JLabel();
    label6.setText("Started:");
    panel1.add(label6, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    startedLabel = new JLabel();
    startedLabel.setText("Label");
    startedLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    panel1.add(startedLabel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    final JLabel label7 = new JLabel();
    label7.setText("Reconnect: ");
    panel1.add(label7, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    reconnectLabel = new JLabel();
    reconnectLabel.setText("Label");
    reconnectLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    // The Reconnect and Compression values use a fixed horizontal policy, while Started and
    // Duration may grow.
    panel1.add(reconnectLabel, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    final JLabel label8 = new JLabel();
    label8.setText("Compression: ");
    panel1.add(label8, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    compressionLabel = new JLabel();
    compressionLabel.setText("Label");
    compressionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    panel1.add(compressionLabel, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    // The permission panels get no layout or rows here; they fill the second grid row, local on
    // the left and remote on the right.
    localPermissionsPanel = new JPanel();
    localPermissionsPanel.setOpaque(false);
    rootPanel.add(localPermissionsPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
    localPermissionsPanel.setBorder(BorderFactory.createTitledBorder("Local Computers Permissions"));
    remotePermissionsPanel = new JPanel();
    remotePermissionsPanel.setOpaque(false);
    rootPanel.add(remotePermissionsPanel, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
    remotePermissionsPanel.setBorder(BorderFactory.createTitledBorder("Remote Computers Permissions"));
  }
}

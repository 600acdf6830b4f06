/*
 * Builds a Swing overlay that shows the router adapter's identity, per-protocol packet counters,
 * connection-counter tallies and heartbeat socket statistics, each in its own titled section of
 * one grid. The constructor runs buildUi first, because it creates every label field, and then
 * replaces the initial "<Icon>" text with images. updateView refreshes the identity section and
 * then the packet and assignment sections. onRefreshFinished refreshes packet, assignment and
 * heartbeat but not identity. Every refresh reads live state from the static
 * WallCoolerConsoleManager accessors at call time and writes "<None>" or "-" when the data is
 * absent, invalid or inactive. loadData only decides whether the heartbeat section is visible.
 */
package com.ixroren.wallcooler.console.panels;

import com.obmevel.stats.HeartbeatStats;
import com.obmevel.util.Diagnostics;
import com.obmevel.util.net.IpAddress;
import com.obmevel.util.net.MacAddress;
import com.obmevel.util.date.DateFormatter;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jidesoft.swing.JideSwingUtilities;
import com.ixroren.transport.model.stats.NetworkAdapterInfo;
import com.ixroren.transport.model.stats.BridgeStatisticsInfo;
import com.ixroren.wallcooler.session.AccountManager;
import com.ixroren.wallcooler.counter.ConnectionCounters;
import com.ixroren.wallcooler.router.RouterMonitor;
import com.ixroren.wallcooler.console.Icons;
import com.ixroren.wallcooler.console.OverlayPanel;
import com.ixroren.wallcooler.console.WallCoolerConsoleManager;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Supplies OverlayPanel with rootPanel as its content and overrides loadData, updateView and
 * onRefreshFinished. Every component field below is null until buildUi has run in the constructor,
 * so no update method may be called before construction completes.
 */
public class DeviceDetailPanel extends OverlayPanel {
  /**
   * Root of the component tree, laid out in buildUi as a 4x2 grid: General across row 0, packet
   * activity at (1,0), assignment at (1,1), heartbeat at (2,0) and a vertical spacer in row 3.
   */
  private JPanel rootPanel;

  /**
   * Adapter identity values, which show "<Unknown>" from buildUi until the first updateDeviceInfo
   * call and afterwards either live values or "<None>".
   */
  private JLabel deviceValueLabel;
  private JLabel nameValueLabel;
  private JLabel macValueLabel;
  private JLabel ipValueLabel;
  private JLabel subnetValueLabel;
  private JLabel gatewayValueLabel;
  private JLabel computerNameValueLabel;

  /**
   * Decorative labels in the packet activity header; the constructor clears their text so that
   * only the icon renders.
   */
  private JLabel packetPublishedIcon;
  private JLabel packetCapturedIcon;
  private JLabel packetLeftSeparator;
  private JLabel packetRightSeparator;

  /**
   * Its enabled state is switched as a whole, together with all children, whenever the router
   * monitor's busy flag changes between refreshes.
   */
  private JPanel packetActivityPanel;
  /**
   * Each protocol row is an out/in pair, filled by setPairCounts or setSummedCounts while the
   * monitor is busy and set to "-" otherwise.
   */
  private JLabel dhcpInLabel;
  private JLabel dhcpOutLabel;
  private JLabel dnsInLabel;
  private JLabel dnsOutLabel;
  private JLabel arpInLabel;
  private JLabel arpOutLabel;
  private JLabel refusedInLabel;
  private JLabel refusedOutLabel;
  private JLabel totalInLabel;
  private JLabel totalOutLabel;

  /**
   * Heartbeat values, written by updateHeartbeat only; they keep their initial "Label" text until
   * the first onRefreshFinished.
   */
  private JLabel reconnectionsLabel;
  private JLabel totalSentLabel;
  private JLabel totalRecvLabel;
  private JLabel lastSentLabel;
  private JLabel lastRecvLabel;
  private JLabel startedLabel;
  /**
   * Shown only when Diagnostics.isEnabled() was true at the last loadData; updateHeartbeat still
   * writes its labels while it is hidden.
   */
  private JPanel heartbeatPanel;

  /**
   * Enabled and disabled recursively in step with the monitor's busy flag, like
   * packetActivityPanel.
   */
  private JPanel assignmentPanel;
  private JLabel receivedDnsLabel;
  private JLabel processedDnsLabel;
  private JLabel accessibleDnsLabel;
  private JLabel notAccessibleDnsLabel;
  private JLabel receivedIpLabel;
  private JLabel processedIpLabel;
  private JLabel accessibleIpLabel;
  private JLabel notAccessibleIpLabel;
  private JLabel assignedIpLabel;
  private JLabel assignedDnsLabel;

  /**
   * Created after buildUi and used only by updateHeartbeat to render the last-event times and the
   * start date.
   */
  private DateFormatter dateFormatter;

  /**
   * buildUi must come first: the icon setup below dereferences labels that only exist once buildUi
   * has assigned them.
   */
  public DeviceDetailPanel() {
    buildUi();
    this.dateFormatter = new DateFormatter();

    packetPublishedIcon.setText("");
    // Only this icon is requested with a size argument; the three separators pass null.
    packetPublishedIcon.setIcon(Icons.getIcon("icons/iprouter", "medium"));

    packetCapturedIcon.setText("");
    packetCapturedIcon.setIcon(Icons.getIcon("icons/misc/vrt_separator", null));

    packetLeftSeparator.setIcon(Icons.getIcon("icons/misc/hrz_separator", null));
    packetLeftSeparator.setText("");

    packetRightSeparator.setIcon(Icons.getIcon("icons/misc/hrz_separator", null));
    packetRightSeparator.setText("");
  }

  /**
   * Reads the adapter once per call. A null adapter and an adapter whose isValid() is false both
   * produce "<None>" in all seven fields. Otherwise, the numeric MAC and the IP, subnet and
   * gateway values are turned into text by MacAddress.longToMac and IpAddress.longToIp. It then
   * also refreshes the packet and assignment sections, so updateView covers three sections.
   */
  private void updateDeviceInfo() {
    NetworkAdapterInfo device = WallCoolerConsoleManager.getRouterState().getRouterStatistics();
    // The null test comes first so that isValid() is never called on a missing adapter.
    if (device != null && device.isValid()) {
      deviceValueLabel.setText(device.getDescription());
      nameValueLabel.setText(device.getName());
      macValueLabel.setText(MacAddress.longToMac(device.getMacAddress()));
      ipValueLabel.setText(IpAddress.longToIp(device.getIpAddress()));
      subnetValueLabel.setText(IpAddress.longToIp(device.getSubnetMask()));
      gatewayValueLabel.setText(IpAddress.longToIp(device.getGatewayAddress()));
      computerNameValueLabel.setText(device.getComputerName());

    } else {
      deviceValueLabel.setText("<None>");
      nameValueLabel.setText("<None>");
      macValueLabel.setText("<None>");
      ipValueLabel.setText("<None>");
      subnetValueLabel.setText("<None>");
      gatewayValueLabel.setText("<None>");
      computerNameValueLabel.setText("<None>");
    }
    // Chained here so that a view update brings the counter sections in line with the adapter
    // shown above them.
    updatePacketActivity();
    updateAssignmentActivity();
  }

  /**
   * Fetches the full statistics array and the entries at indexes 0, 1 and 2 before checking
   * isBusy, and maps them to the DHCP, DNS and ARP rows. When the monitor is not busy the fetched
   * values are ignored and every count shows "-".
   */
  private void updatePacketActivity() {
    RouterMonitor state = WallCoolerConsoleManager.getRouterState();
    BridgeStatisticsInfo[] allCounts = state.getAllPacketStatistics();
    BridgeStatisticsInfo dhcpPair = state.getPacketStatistics(0);
    BridgeStatisticsInfo dnsPair = state.getPacketStatistics(1);
    BridgeStatisticsInfo arpPair = state.getPacketStatistics(2);
    // The enable call runs only when the panel is currently disabled, so the recursive walk over
    // the children happens once per idle-to-busy change and not on every refresh.
    if (state.isBusy()) {
      if (!packetActivityPanel.isEnabled()) {
        // Re-enabling the whole tree also enables every count label. The setPairCounts calls that
        // follow then disable again any protocol row whose out and in counts are both zero,
        // because they compare against the label's current enabled state.
        JideSwingUtilities.setEnabledRecursively(packetActivityPanel, true);
      }
      // The label order is out first, then in, matching setPairCounts reading count 0 as out and
      // count 1 as in.
      setPairCounts(dhcpPair, dhcpOutLabel, dhcpInLabel);
      setPairCounts(dnsPair, dnsOutLabel, dnsInLabel);
      setPairCounts(arpPair, arpOutLabel, arpInLabel);

      // Both rows sum the same array; only the refusedOnly flag decides which pair of counter
      // slots is added up.
      setSummedCounts(allCounts, true, refusedOutLabel, refusedInLabel);
      setSummedCounts(allCounts, false, totalOutLabel, totalInLabel);

    } else {
      // Disabling recursively greys out the whole section, including the header icons and
      // captions, while the dashes are shown.
      if (packetActivityPanel.isEnabled()) {
        JideSwingUtilities.setEnabledRecursively(packetActivityPanel, false);
      }
      dhcpInLabel.setText("-");
      dhcpOutLabel.setText("-");
      dnsInLabel.setText("-");
      dnsOutLabel.setText("-");
      arpInLabel.setText("-");
      arpOutLabel.setText("-");
      refusedInLabel.setText("-");
      refusedOutLabel.setText("-");
      totalInLabel.setText("-");
      totalOutLabel.setText("-");
    }
  }

  /**
   * Reads the connection counters before checking isBusy but uses them only on the busy path. Each
   * value is looked up by a category string, "DNS" or "IP", and a key string, "RCV", "PRC", "YES",
   * "NO" or "ASS". Concatenating with "" turns each returned count into label text, so a count of
   * 42 shows as "42".
   */
  private void updateAssignmentActivity() {
    RouterMonitor state = WallCoolerConsoleManager.getRouterState();
    ConnectionCounters counters = state.getConnectionCounters();
    if (state.isBusy()) {
      // As in updatePacketActivity, the recursive enable is done only on the transition, to avoid
      // walking the child tree every refresh.
      if (!assignmentPanel.isEnabled()) {
        JideSwingUtilities.setEnabledRecursively(assignmentPanel, true);
      }
      receivedDnsLabel.setText("" + counters.getCount("DNS", "RCV"));
      processedDnsLabel.setText("" + counters.getCount("DNS", "PRC"));
      accessibleDnsLabel.setText("" + counters.getCount("DNS", "YES"));
      notAccessibleDnsLabel.setText("" + counters.getCount("DNS", "NO"));
      assignedDnsLabel.setText("" + counters.getCount("DNS", "ASS"));

      // The "IP" category feeds the column headed "Address" in buildUi, and the "DNS" category
      // feeds the "DNS" column.
      receivedIpLabel.setText("" + counters.getCount("IP", "RCV"));
      processedIpLabel.setText("" + counters.getCount("IP", "PRC"));
      accessibleIpLabel.setText("" + counters.getCount("IP", "YES"));
      notAccessibleIpLabel.setText("" + counters.getCount("IP", "NO"));
      assignedIpLabel.setText("" + counters.getCount("IP", "ASS"));
    } else {
      // Unlike the packet section, no label here changes its enabled state on its own, so the
      // recursive disable and enable are the only toggles.
      if (assignmentPanel.isEnabled()) {
        JideSwingUtilities.setEnabledRecursively(assignmentPanel, false);
      }
      receivedDnsLabel.setText("-");
      processedDnsLabel.setText("-");
      accessibleDnsLabel.setText("-");
      notAccessibleDnsLabel.setText("-");
      assignedDnsLabel.setText("-");
      receivedIpLabel.setText("-");
      processedIpLabel.setText("-");
      accessibleIpLabel.setText("-");
      notAccessibleIpLabel.setText("-");
      assignedIpLabel.setText("-");
    }

  }

  /**
   * Socket statistics are fetched only while isVpnConnected() is true. A connected session with
   * null statistics falls through to the dash branch just like a disconnected one. Counter and
   * timestamp index 1 feed the "Sent" labels and index 0 the "Recv" labels. Timestamps are passed
   * to new Date(long), so they are taken as milliseconds since the epoch.
   */
  private void updateHeartbeat() {
    AccountManager session = WallCoolerConsoleManager.getServiceState();
    boolean connected = session.isVpnConnected();
    HeartbeatStats heartbeat = connected ? session.getSocketStatistics() : null;
    if (connected && heartbeat != null) {
      // Sent

      long ts = heartbeat.getLastTime(1);
      // A last time of 0 is treated as "no event yet" and shown as "-" instead of formatting the
      // epoch; any other value, for example 1000, goes through formatTime with false as its second
      // argument.
      lastSentLabel.setText(ts == 0 ? "-" : dateFormatter.formatTime(new Date(ts), false));
      totalSentLabel.setText("" + heartbeat.getCount(1));

      // Recv
      ts = heartbeat.getLastTime(0);
      // The same local ts is reused for the receive side after the sent label has already consumed
      // its value.
      lastRecvLabel.setText(ts == 0 ? "-" : dateFormatter.formatTime(new Date(ts), false));
      totalRecvLabel.setText("" + heartbeat.getCount(0));

      reconnectionsLabel.setText("" + heartbeat.getReconnectionCount());
      // The start time uses dateFormatter.format rather than formatTime, and is formatted whatever
      // its value.
      startedLabel.setText(dateFormatter.format(new Date(heartbeat.getStartTime())));

    } else {
      // Reached when disconnected or when no statistics object exists; all six heartbeat fields
      // reset to "-".
      lastSentLabel.setText("-");
      totalSentLabel.setText("-");
      lastRecvLabel.setText("-");
      totalRecvLabel.setText("-");
      reconnectionsLabel.setText("-");
      startedLabel.setText("-");
    }
  }


  /**
   * A null pair returns without touching either label, so the previous text and enabled state
   * remain. Count 0 is shown as out and count 1 as in. The pair is enabled when either count is
   * non-zero: out=0, in=3 gives enabled, while out=0, in=0 greys both labels.
   */
  private void setPairCounts(BridgeStatisticsInfo pair, JLabel outLabel, JLabel inLabel) {
    if (pair != null) {
      int out = pair.getCount(0);
      int in = pair.getCount(1);
      boolean enabled = (out != 0 || in != 0);
      // Only the out label's state is compared. Both labels are always toggled together here and
      // by the recursive panel calls, so the in label is assumed to hold the same state.
      if (outLabel.isEnabled() != enabled) {
        outLabel.setEnabled(enabled);
        inLabel.setEnabled(enabled);
      }
      outLabel.setText("" + out);
      inLabel.setText("" + in);
    }
  }

  // Counter slots 2 and 3 hold the refused packets, slots 0 and 1 all packets.
  private void setSummedCounts(BridgeStatisticsInfo[] allCounts, boolean refusedOnly, JLabel outLabel, JLabel inLabel) {
    // A null array leaves both labels unchanged. An empty array shows "0" for both. Every entry is
    // added, so two entries with slot-2 counts of 3 and 4 show 7 as the out value. The running
    // totals are ints and wrap silently past Integer.MAX_VALUE.
    if (allCounts != null) {
      int totalOut = 0;
      int totalIn = 0;
      for (BridgeStatisticsInfo pair : allCounts) {
        totalOut += pair.getCount(refusedOnly ? 2 : 0);
        totalIn += pair.getCount(refusedOnly ? 3 : 1);
      }
      outLabel.setText("" + totalOut);
      inLabel.setText("" + totalIn);
    }
  }

  @Override
  protected JPanel createPanelContent() {
    // Returns the single rootPanel built in the constructor, so every call yields the same
    // component tree.
    return rootPanel;
  }

  @Override
  protected void loadData() {
    // Evaluated on each loadData call, so the heartbeat section can appear or disappear between
    // loads. The labels themselves are not filled here.
    this.heartbeatPanel.setVisible(Diagnostics.isEnabled());
  }


  @Override
  public void updateView() {
    // The adapter identity is refreshed only through this path; updateDeviceInfo in turn refreshes
    // the packet and assignment sections.
    updateDeviceInfo();
  }

  @Override
  public void onRefreshFinished() {
    // Refreshes every section except adapter identity, and is the only caller of updateHeartbeat.
    updatePacketActivity();
    updateAssignmentActivity();
    updateHeartbeat();
  }

  /**
   * Builds the component tree and assigns the label fields.
   */
  private void buildUi() {
    rootPanel = new JPanel();
    // The trailing true makes the two root columns equal in width, so the packet and assignment
    // sections in row 1 split the width evenly.
    rootPanel.setLayout(new GridLayoutManager(4, 2, new Insets(0, 0, 0, 0), 2, 2, true, false));
    rootPanel.setOpaque(false);
    final JPanel panel1 = new JPanel();
    // Seven rows, one per identity field, with captions in column 0 and values in column 1. The
    // row index in each GridConstraints, not the order of the add calls, decides the on-screen
    // order.
    panel1.setLayout(new GridLayoutManager(7, 2, new Insets(0, 0, 0, 0), 6, 2, false, false));
    panel1.setOpaque(false);
    // Column span 2 stretches the General section across both root columns, with a minimum width
    // of 140 and a preferred width of 160.
    rootPanel.add(panel1, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(140, -1), new Dimension(160, -1), null));
    panel1.setBorder(BorderFactory.createTitledBorder("General"));
    final JLabel label1 = new JLabel();
    label1.setText("Device:");
    panel1.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label2 = new JLabel();
    label2.setText("MAC Address:");
    panel1.add(label2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    macValueLabel = new JLabel();
    macValueLabel.setText("<Unknown> ");
    // The MAC value is the only identity value allowed to grow horizontally; the other values use
    // fixed size policies.
    panel1.add(macValueLabel, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label3 = new JLabel();
    label3.setText("Subnet Mask:");
    panel1.add(label3, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label4 = new JLabel();
    label4.setText("IP Address:");
    panel1.add(label4, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    ipValueLabel = new JLabel();
    ipValueLabel.setText("<Unknown> ");
    panel1.add(ipValueLabel, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    subnetValueLabel = new JLabel();
    subnetValueLabel.setText("<Unknown> ");
    panel1.add(subnetValueLabel, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label5 = new JLabel();
    label5.setText("Name:");
    panel1.add(label5, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    nameValueLabel = new JLabel();
    nameValueLabel.setText("<Unknown>");
    panel1.add(nameValueLabel, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label6 = new JLabel();
    label6.setText("Gateway:");
    panel1.add(label6, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    gatewayValueLabel = new JLabel();
    gatewayValueLabel.setText("<Unknown> ");
    panel1.add(gatewayValueLabel, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    deviceValueLabel = new JLabel();
    deviceValueLabel.setText("<Unknown>");
    panel1.add(deviceValueLabel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label7 = new JLabel();
    label7.setText("Computer Name: ");
    panel1.add(label7, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    computerNameValueLabel = new JLabel();
    computerNameValueLabel.setText("<Unknown> ");
    panel1.add(computerNameValueLabel, new GridConstraints(6, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer1 = new Spacer();
    // Row 3 of the root grid wants to grow vertically, which pushes the three sections up against
    // the top edge.
    rootPanel.add(spacer1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    packetActivityPanel = new JPanel();
    // Column 0 holds the row names, 1 the out counts, 2 and 4 the separators, 3 the icons, 5 the
    // in counts and 6 the spacer. Rows run: header, DNS, DHCP, ARP, a fixed gap, refused, total
    // and a trailing spacer.
    packetActivityPanel.setLayout(new GridLayoutManager(8, 7, new Insets(0, 0, 0, 0), 8, -1, false, false));
    packetActivityPanel.setOpaque(false);
    rootPanel.add(packetActivityPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    packetActivityPanel.setBorder(BorderFactory.createTitledBorder("Packet Activity"));
    packetPublishedIcon = new JLabel();
    packetPublishedIcon.setText("<Icon>");
    packetPublishedIcon.setVerticalAlignment(SwingConstants.TOP);
    packetPublishedIcon.setHorizontalAlignment(SwingConstants.CENTER);
    // Sits in the header row between the two horizontal separators, above the captured icon.
    packetActivityPanel.add(packetPublishedIcon, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label8 = new JLabel();
    label8.setHorizontalTextPosition(SwingConstants.LEFT);
    label8.setText("Published");
    label8.setHorizontalAlignment(SwingConstants.RIGHT);
    packetActivityPanel.add(label8, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label9 = new JLabel();
    label9.setText("Captured");
    packetActivityPanel.add(label9, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    packetCapturedIcon = new JLabel();
    packetCapturedIcon.setText("<Icon>");
    packetCapturedIcon.setVerticalAlignment(SwingConstants.TOP);
    packetCapturedIcon.setHorizontalAlignment(SwingConstants.CENTER);
    // Row span 3 lets this icon cover the DNS, DHCP and ARP rows between the out and in columns.
    packetActivityPanel.add(packetCapturedIcon, new GridConstraints(1, 3, 3, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    dnsOutLabel = new JLabel();
    dnsOutLabel.setText("<OUT>");
    dnsOutLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    // Out counts are right-aligned and fill their cell horizontally, so numbers of different
    // lengths line up on their last digit.
    packetActivityPanel.add(dnsOutLabel, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label10 = new JLabel();
    label10.setText("DNS:");
    packetActivityPanel.add(label10, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    dnsInLabel = new JLabel();
    dnsInLabel.setText("<IN>");
    dnsInLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    packetActivityPanel.add(dnsInLabel, new GridConstraints(1, 5, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    dhcpOutLabel = new JLabel();
    dhcpOutLabel.setText("<OUT>");
    dhcpOutLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    packetActivityPanel.add(dhcpOutLabel, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label11 = new JLabel();
    label11.setText("DHCP:");
    packetActivityPanel.add(label11, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    dhcpInLabel = new JLabel();
    dhcpInLabel.setText("<IN>");
    dhcpInLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    packetActivityPanel.add(dhcpInLabel, new GridConstraints(2, 5, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    arpOutLabel = new JLabel();
    arpOutLabel.setText("<OUT>");
    arpOutLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    packetActivityPanel.add(arpOutLabel, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label12 = new JLabel();
    label12.setText("ARP:");
    packetActivityPanel.add(label12, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    arpInLabel = new JLabel();
    arpInLabel.setText("<IN>");
    arpInLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    packetActivityPanel.add(arpInLabel, new GridConstraints(3, 5, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    refusedOutLabel = new JLabel();
    refusedOutLabel.setText("<OUT>");
    refusedOutLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    packetActivityPanel.add(refusedOutLabel, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label13 = new JLabel();
    label13.setText("Refused:");
    packetActivityPanel.add(label13, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    refusedInLabel = new JLabel();
    refusedInLabel.setText("<IN>");
    refusedInLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    packetActivityPanel.add(refusedInLabel, new GridConstraints(5, 5, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    totalOutLabel = new JLabel();
    totalOutLabel.setText("<OUT>");
    totalOutLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    packetActivityPanel.add(totalOutLabel, new GridConstraints(6, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label14 = new JLabel();
    label14.setText("Total:");
    packetActivityPanel.add(label14, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    totalInLabel = new JLabel();
    totalInLabel.setText("<IN>");
    totalInLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    packetActivityPanel.add(totalInLabel, new GridConstraints(6, 5, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer2 = new Spacer();
    packetActivityPanel.add(spacer2, new GridConstraints(7, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final Spacer spacer3 = new Spacer();
    // Column 6 takes the spare width.
    packetActivityPanel.add(spacer3, new GridConstraints(0, 6, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    final Spacer spacer4 = new Spacer();
    // Row 4 is held at exactly 10 pixels (minimum, preferred and maximum), separating the
    // per-protocol rows from the refused and total rows.
    packetActivityPanel.add(spacer4, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 10), new Dimension(-1, 10), new Dimension(-1, 10)));
    packetLeftSeparator = new JLabel();
    packetLeftSeparator.setText("<Icon>");
    // The left and right separators flank the published icon in columns 2 and 4 of the header row.
    packetActivityPanel.add(packetLeftSeparator, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    packetRightSeparator = new JLabel();
    packetRightSeparator.setText("<Icon>");
    packetActivityPanel.add(packetRightSeparator, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    assignmentPanel = new JPanel();
    // IP values sit in column 1 under "Address" and DNS values in column 3. Rows run: header,
    // received, processed, accessible, not accessible, a 10-pixel gap, assigned and a trailing
    // spacer.
    assignmentPanel.setLayout(new GridLayoutManager(8, 5, new Insets(0, 0, 0, 0), 2, 2, false, false));
    assignmentPanel.setOpaque(false);
    rootPanel.add(assignmentPanel, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    assignmentPanel.setBorder(BorderFactory.createTitledBorder("Assignement Activity"));
    final JLabel label15 = new JLabel();
    label15.setText("Received: ");
    assignmentPanel.add(label15, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label16 = new JLabel();
    label16.setText("Processed: ");
    assignmentPanel.add(label16, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label17 = new JLabel();
    label17.setText("Not Accessible: ");
    assignmentPanel.add(label17, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    receivedDnsLabel = new JLabel();
    receivedDnsLabel.setText("<Value>");
    // Value labels in this section are anchored east without filling, so each number sits at the
    // right edge of its column.
    assignmentPanel.add(receivedDnsLabel, new GridConstraints(1, 3, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    processedDnsLabel = new JLabel();
    processedDnsLabel.setText("<Value>");
    assignmentPanel.add(processedDnsLabel, new GridConstraints(2, 3, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    notAccessibleDnsLabel = new JLabel();
    notAccessibleDnsLabel.setText("<Value>");
    assignmentPanel.add(notAccessibleDnsLabel, new GridConstraints(4, 3, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    receivedIpLabel = new JLabel();
    receivedIpLabel.setText("<Value>");
    assignmentPanel.add(receivedIpLabel, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    processedIpLabel = new JLabel();
    processedIpLabel.setText("<Value>");
    assignmentPanel.add(processedIpLabel, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    notAccessibleIpLabel = new JLabel();
    notAccessibleIpLabel.setText("<Value>");
    assignmentPanel.add(notAccessibleIpLabel, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label18 = new JLabel();
    label18.setText("Address");
    label18.setHorizontalAlignment(SwingConstants.RIGHT);
    // A preferred width of 70 on both header labels keeps the two value columns from collapsing to
    // the width of their numbers.
    assignmentPanel.add(label18, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(70, -1), null));
    final JLabel label19 = new JLabel();
    label19.setText("DNS");
    label19.setHorizontalAlignment(SwingConstants.RIGHT);
    assignmentPanel.add(label19, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(70, -1), null));
    final Spacer spacer5 = new Spacer();
    // Spacer in column 4 absorbs the spare width, keeping the value columns near the captions.
    assignmentPanel.add(spacer5, new GridConstraints(2, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    final Spacer spacer6 = new Spacer();
    assignmentPanel.add(spacer6, new GridConstraints(7, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final JLabel label20 = new JLabel();
    label20.setText("Accessible: ");
    assignmentPanel.add(label20, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    accessibleIpLabel = new JLabel();
    accessibleIpLabel.setText("<Value>");
    assignmentPanel.add(accessibleIpLabel, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    accessibleDnsLabel = new JLabel();
    accessibleDnsLabel.setText("<Value>");
    assignmentPanel.add(accessibleDnsLabel, new GridConstraints(3, 3, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer7 = new Spacer();
    // Fixed 10-pixel row that sets the assigned counts apart from the four counts above.
    assignmentPanel.add(spacer7, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 10), new Dimension(-1, 10), new Dimension(-1, 10)));
    final JLabel label21 = new JLabel();
    label21.setText("Assigned: ");
    assignmentPanel.add(label21, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    assignedIpLabel = new JLabel();
    assignedIpLabel.setText("<Value>");
    assignmentPanel.add(assignedIpLabel, new GridConstraints(6, 1, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    assignedDnsLabel = new JLabel();
    assignedDnsLabel.setText("<Value>");
    assignmentPanel.add(assignedDnsLabel, new GridConstraints(6, 3, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    heartbeatPanel = new JPanel();
    // Rows run started, total sent, total received, last sent, last received, reconnections and a
    // trailing spacer in row 6.
    heartbeatPanel.setLayout(new GridLayoutManager(7, 2, new Insets(0, 0, 0, 0), 2, 2, false, false));
    heartbeatPanel.setOpaque(false);
    rootPanel.add(heartbeatPanel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    heartbeatPanel.setBorder(BorderFactory.createTitledBorder("HeartBeat"));
    final JLabel label22 = new JLabel();
    label22.setText("Total Recv:");
    heartbeatPanel.add(label22, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label23 = new JLabel();
    label23.setText("Total Sent:");
    heartbeatPanel.add(label23, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label24 = new JLabel();
    label24.setText("Last Sent:");
    heartbeatPanel.add(label24, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    totalSentLabel = new JLabel();
    totalSentLabel.setText("Label");
    totalSentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    // Heartbeat values are right-aligned and fill their cell, so they line up on the right edge of
    // the value column.
    heartbeatPanel.add(totalSentLabel, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    totalRecvLabel = new JLabel();
    totalRecvLabel.setText("Label");
    totalRecvLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    heartbeatPanel.add(totalRecvLabel, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    lastSentLabel = new JLabel();
    lastSentLabel.setText("Label");
    lastSentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    heartbeatPanel.add(lastSentLabel, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    lastRecvLabel = new JLabel();
    lastRecvLabel.setText("Label");
    lastRecvLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    // This label and the reconnections label also carry WANT_GROW, which makes column 1 take the
    // section's spare width.
    heartbeatPanel.add(lastRecvLabel, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label25 = new JLabel();
    label25.setText("Last Recv:");
    heartbeatPanel.add(label25, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer8 = new Spacer();
    // The spacer in row 6 takes the vertical slack, keeping the heartbeat rows packed at the top
    // of the section.
    heartbeatPanel.add(spacer8, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final JLabel label26 = new JLabel();
    label26.setText("Reconnections:");
    heartbeatPanel.add(label26, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    reconnectionsLabel = new JLabel();
    reconnectionsLabel.setText("Label");
    reconnectionsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    heartbeatPanel.add(reconnectionsLabel, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label27 = new JLabel();
    label27.setText("Started:");
    heartbeatPanel.add(label27, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    // Row 0 places the start date above the counters, although updateHeartbeat writes it last.
    startedLabel = new JLabel();
    startedLabel.setText("Label");
    startedLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    heartbeatPanel.add(startedLabel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
  }
}

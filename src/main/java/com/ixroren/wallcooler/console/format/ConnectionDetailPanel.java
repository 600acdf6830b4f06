package com.ixroren.wallcooler.console.format;

import com.obmevel.stats.HeartbeatStats;
import com.obmevel.util.date.DateFormatter;
import com.obmevel.util.ByteFormatter;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.ixroren.transport.model.stats.BridgeStatisticsInfo;
import com.ixroren.wallcooler.core.connection.Connection;
import com.ixroren.wallcooler.console.Icons;
import com.ixroren.wallcooler.console.OverlayPanel;
import com.ixroren.wallcooler.console.account.ToolsPanel;
import com.ixroren.wallcooler.console.actions.ComponentUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Detail view for one Connection: a "Connection" box on the left and an "Activity" box on the
 * right, with a footer ToolsPanel under both. Texts are refreshed in two passes: updateView for
 * connection facts and onRefreshFinished for the duration and traffic figures.
 */
public class ConnectionDetailPanel extends OverlayPanel {
    private JPanel rootPanel;
    private JLabel activityIcon;
    private JLabel statusValue;
    private JLabel verticalSeparator;
    private JLabel sentLabel;
    private JLabel bytesInValue;
    private JLabel bytesOutValue;
    private JPanel activityPanel;
    private JPanel connectionPanel;
    private JLabel remoteComputerValue;
    private JLabel versionValue;
    private JLabel durationValue;
    private JLabel startDateValue;
    private JLabel bandwidthInValue;
    private JButton disconnectButton;
    private JLabel bandwidthOutValue;
    private JLabel networkNameValue;
    private JLabel remoteUserValue;
    private JLabel receivedLabel;
    private JLabel packetsInValue;
    private JLabel packetsOutValue;
    private JLabel compressedBytesInValue;
    private JLabel compressedBytesOutValue;
    private JLabel compressionInValue;
    private JLabel compressionOutValue;
    private JLabel remoteUserLabel;
    private JLabel securityLabel;
    private JLabel securityValue;
    private JLabel packetsLabel;
    private JLabel compressedBytesLabel;
    private JLabel compressionLabel;
    private JLabel tcpSocketsInValue;
    private JLabel tcpSocketsOutValue;

    private DateFormatter timeFormatter;
    private ByteFormatter sizeFormatter;
    private ToolsPanel footerPanel;
    /**
     * Built with the default locale pattern, so large counts get grouping separators, for example
     * 12345 may show as "12,345".
     */
    private DecimalFormat countFormat;
    /**
     * Stays null until getPanel first builds the wrapper, and is reused after that.
     */
    private JPanel wrapperPanel;

    /**
     * initComponents must run first because every label used below is created there.
     */
    public ConnectionDetailPanel() {
        // panels setup
        initComponents();
        // These formatters and the footer exist before any model is set, because setModel and the
        // refresh methods use them.
        timeFormatter = new DateFormatter();
        sizeFormatter = new ByteFormatter();
        footerPanel = new ToolsPanel();
        countFormat = new DecimalFormat();
        wrapperPanel = null;

        // initial values
        activityIcon.setText("");

        // decoration
        verticalSeparator.setText("");
        // The separator labels show only their icon. The "<Icon>" placeholder text set in
        // initComponents is cleared just above.
        verticalSeparator.setIcon(Icons.getIcon("icons/misc/vrt_separator", null));
        sentLabel.setIcon(Icons.getIcon("icons/misc/hrz_separator", null));
        receivedLabel.setIcon(Icons.getIcon("icons/misc/hrz_separator", null));


        // component listeners
        disconnectButton.addActionListener(new DisconnectListener());

    }

    /**
     * Shows or hides the packet, compressed-bytes, compression, security and remote-user rows
     * together. The bytes, bandwidth and TCP socket rows are always shown.
     */
    public void setStatsVisible(boolean value) {
        packetsLabel.setVisible(value);
        packetsInValue.setVisible(value);
        packetsOutValue.setVisible(value);
        compressedBytesLabel.setVisible(value);
        compressedBytesInValue.setVisible(value);
        compressedBytesOutValue.setVisible(value);
        compressionLabel.setVisible(value);
        compressionInValue.setVisible(value);
        compressionOutValue.setVisible(value);

        securityValue.setVisible(value);
        remoteUserLabel.setVisible(value);
        remoteUserValue.setVisible(value);
        securityLabel.setVisible(value);

    }

    /**
     * The footer's current tool follows the model, so switching connections also retargets the
     * footer actions.
     */
    @Override
    public void setModel(Connection model) {
        super.setModel(model);
        footerPanel.setConnection(model);
    }

    /**
     * Fills the Activity box from the model's heartbeat and packet stats. Index 0 feeds the "In"
     * labels and index 1 feeds the "Out" labels. All totals start at 0, so without heartbeat stats
     * the box shows zeros rather than dashes.
     */
    private void updateTrafficStats() {
        Connection connection = getModel();
        long[] bytes = new long[]{0, 0};
        int[] bandwidth = new int[]{0, 0};
        long[] bytesCompressed = new long[]{0, 0};
        boolean hasGatewayConnection = connection.hasGatewayConnection();

        HeartbeatStats heartbeatStats = connection.getStats();
        if (heartbeatStats != null) {
            bytes[0] += heartbeatStats.getBytes(2, 0);
            bytes[1] += heartbeatStats.getBytes(2, 1);
            bandwidth[0] += heartbeatStats.getBandwidth(0);
            bandwidth[1] += heartbeatStats.getBandwidth(1);
            bytesCompressed[0] += heartbeatStats.getCompressedBytes(2, 0);
            bytesCompressed[1] += heartbeatStats.getCompressedBytes(2, 1);
        }

        // The icon falls back to activity_none and changes only when a bandwidth value is above
        // zero. For example, in = 5 and out = 0 selects activity_in.
        ImageIcon activityIconLarge = Icons.getIcon("icons/activity_none", "large");
        boolean up = bandwidth[0] > 0;
        boolean down = bandwidth[1] > 0;
        if (up && down) activityIconLarge = Icons.getIcon("icons/activity_both", "large");
        else if (up) activityIconLarge = Icons.getIcon("icons/activity_in", "large");
        else if (down) activityIconLarge = Icons.getIcon("icons/activity_out", "large");
        activityIcon.setIcon(activityIconLarge);

        bytesInValue.setText(sizeFormatter.format(bytes[0]));
        bytesOutValue.setText(sizeFormatter.format(bytes[1]));
        bandwidthInValue.setText(sizeFormatter.format(bandwidth[0]));
        bandwidthOutValue.setText(sizeFormatter.format(bandwidth[1]));

        BridgeStatisticsInfo packetStats = connection.getPacketStats();
        // getPacketStats is read only in this branch. Without a gateway connection the packet and
        // socket cells show "-".
        if (hasGatewayConnection) {
            // The inbound count adds counters 1 and 3, and the outbound count adds counters 0 and
            // 2. For example, 10 + 5 shows 15.
            int packetsIn = packetStats.getCount(1) + packetStats.getCount(3);
            packetsInValue.setText(countFormat.format(packetsIn));
            int packetsOut = packetStats.getCount(0) + packetStats.getCount(2);
            packetsOutValue.setText(countFormat.format(packetsOut));
            tcpSocketsInValue.setText("" + packetStats.getIncomingSocketCount());
            tcpSocketsOutValue.setText("" + packetStats.getOutgoingSocketCount());
        } else {
            packetsInValue.setText("-");
            packetsOutValue.setText("-");
            tcpSocketsInValue.setText("-");
            tcpSocketsOutValue.setText("-");
        }


        compressedBytesInValue.setText(sizeFormatter.format(bytesCompressed[0]));
        compressedBytesOutValue.setText(sizeFormatter.format(bytesCompressed[1]));
        // Reduction is the fraction of bytes saved by compression. For example, 1000 raw and 400
        // compressed gives 1 - 0.4 = 0.6. Zero raw bytes gives 0 to avoid dividing by zero.
        double reductionIn = bytes[0] != 0 ? (1 - (double) bytesCompressed[0] / (double) bytes[0]) : 0;
        compressionInValue.setText(sizeFormatter.format(reductionIn));
        double reductionOut = bytes[1] != 0 ? (1 - (double) bytesCompressed[1] / (double) bytes[1]) : 0;
        compressionOutValue.setText(sizeFormatter.format(reductionOut));
    }

    @Override
    protected JPanel createPanelContent() {
        return rootPanel;
    }

    /**
     * Built once, lazily. Later calls return the same wrapper, so footerPanel is added to a parent
     * only once. A Swing component can have only one parent, so adding it again would move it.
     */
    @Override
    public JPanel getPanel() {
        if (wrapperPanel ==  null) {
            JComponent infoPanel = super.getPanel();
            JPanel infoWrapper = new JPanel();
            infoWrapper.setOpaque(false);
            infoWrapper.setLayout(new BorderLayout());
            // The content panel goes in the centre and the footer is pinned to the bottom edge.
            // The wrapper is transparent so the background behind it shows through.
            infoWrapper.add(infoPanel, BorderLayout.CENTER);
            infoWrapper.add(footerPanel, BorderLayout.SOUTH);
            wrapperPanel = infoWrapper;
        }
        return wrapperPanel;
    }

    @Override
    protected void loadData() {
    }

    /**
     * Returns at once when no model is set. Updates the Connection box, and enables the Activity
     * inputs only with a gateway connection and the Connection inputs only when registered.
     */
    @Override
    public void updateView() {
        Connection connection = getModel();
        if (connection == null) return;

        HeartbeatStats heartbeatStats = connection.getStats();
        boolean registered = connection.isRegistered();
        boolean hasGatewayConnection = connection.hasGatewayConnection();
        // With no heartbeat stats the start time falls back to 0.
        long startTime = heartbeatStats != null ? heartbeatStats.getStartTime() : 0;

        // connection
        footerPanel.refreshVisibility();
        if (connection.isRegistered()) {
            startDateValue.setText(timeFormatter.formatDate(new Date(startTime)));
        } else {
            startDateValue.setText("");
        }
        securityValue.setIcon(ConnectionText.getSslIcon(connection, "small"));
        securityValue.setText(ConnectionText.getSslName(connection));
        // This must run before activityIcon.setEnabled below, so that the icon ends up enabled
        // even when the rest of the Activity box is disabled.
        ComponentUtils.setEnabledInputs(activityPanel, hasGatewayConnection, true);
        activityIcon.setEnabled(true); // always enabled
        ComponentUtils.setEnabledInputs(connectionPanel, registered, true);
        remoteComputerValue.setText(ConnectionText.getAddressDetail(connection));
        remoteUserValue.setText(connection.getRemoteUser());
        // The HTML wrapper makes the status text bold inside the JLabel.
        statusValue.setText("<html><b>" + ConnectionText.getConnectionStatus(connection) + "</b></html>");

        String buildVersion = connection.getRemoteInfo().getCvs();
        // A null build version is shown as "Unknown" instead of an empty label.
        versionValue.setText(buildVersion != null ? buildVersion : "Unknown");
        if (connection.isSameNetwork()) {
            networkNameValue.setText("(Same Network)");
        } else {
            networkNameValue.setText(connection.getRemoteInfo().getName());
        }
    }

    /**
     * Called after each refresh. A null model is allowed here: every flag becomes false, so the
     * duration shows "-" and all activity cells are reset.
     */
    @Override
    public void onRefreshFinished() {
        Connection connection = getModel();
        HeartbeatStats heartbeatStats = connection != null ? connection.getStats() : null;
        boolean registered = connection != null && connection.isRegistered();
        boolean hasGatewayConnection = connection != null && connection.hasGatewayConnection();
        long startTime = heartbeatStats != null ? heartbeatStats.getStartTime() : 0;
        long currentTime = System.currentTimeMillis();

        // connection
        if (registered) {
            // Elapsed time since the heartbeat start. For example, start 1000 ms and now 61000 ms
            // passes 60000 ms to formatDuration.
            durationValue.setText(timeFormatter.formatDuration(currentTime - startTime));
        } else {
            durationValue.setText("-");
        }


        // load realtime stats
        if (hasGatewayConnection) {
            // Traffic figures are computed only with a gateway connection. Otherwise each cell
            // shows "-" and the icon is reset to activity_none.
            updateTrafficStats();
        } else {
            bytesInValue.setText("-");
            bytesOutValue.setText("-");
            bandwidthInValue.setText("-");
            bandwidthOutValue.setText("-");
            packetsInValue.setText("-");
            packetsOutValue.setText("-");
            compressedBytesInValue.setText("-");
            compressedBytesOutValue.setText("-");
            compressionInValue.setText("-");
            compressionOutValue.setText("-");
            activityIcon.setIcon(Icons.getIcon("icons/activity_none", "large"));
        }
    }

    /**
     * Builds the form layout with the connection and activity panels.
     */
    private void initComponents() {
        rootPanel = new JPanel();
        // One row and two columns with 2-pixel gaps. The first true makes both columns the same
        // width, so the Connection and Activity boxes split the width equally.
        rootPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), 2, 2, true, false));
        rootPanel.setOpaque(false);
        connectionPanel = new JPanel();
        // Ten rows. Rows 0 to 8 hold the status, version, user, network, start, duration, remote
        // computer, security and Disconnect rows in that order. Row 9 holds the spacers.
        connectionPanel.setLayout(new GridLayoutManager(10, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        connectionPanel.setOpaque(false);
        rootPanel.add(connectionPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        connectionPanel.setBorder(BorderFactory.createTitledBorder("Connection"));
        final JLabel label1 = new JLabel();
        label1.setText("Duration:");
        connectionPanel.add(label1, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        durationValue = new JLabel();
        durationValue.setText("<Duration Value>");
        durationValue.setHorizontalAlignment(SwingConstants.RIGHT);
        connectionPanel.add(durationValue, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label2 = new JLabel();
        label2.setText("Remote Computer:");
        connectionPanel.add(label2, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        securityLabel = new JLabel();
        securityLabel.setText("Security:");
        connectionPanel.add(securityLabel, new GridConstraints(7, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        securityValue = new JLabel();
        securityValue.setText("<Security Value>");
        securityValue.setHorizontalAlignment(SwingConstants.RIGHT);
        connectionPanel.add(securityValue, new GridConstraints(7, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        // This spacer absorbs spare height, which keeps the rows packed at the top.
        connectionPanel.add(spacer1, new GridConstraints(9, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        remoteComputerValue = new JLabel();
        remoteComputerValue.setText("<Remote Computer Value>");
        remoteComputerValue.setHorizontalAlignment(SwingConstants.RIGHT);
        connectionPanel.add(remoteComputerValue, new GridConstraints(6, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer2 = new Spacer();
        // This spacer absorbs spare width in the same way for column 1.
        connectionPanel.add(spacer2, new GridConstraints(9, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JLabel label3 = new JLabel();
        label3.setText("Started:");
        connectionPanel.add(label3, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        startDateValue = new JLabel();
        startDateValue.setText("<Start Date>");
        startDateValue.setHorizontalAlignment(SwingConstants.RIGHT);
        connectionPanel.add(startDateValue, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label4 = new JLabel();
        label4.setText("Status: ");
        connectionPanel.add(label4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        remoteUserLabel = new JLabel();
        remoteUserLabel.setText("Remote User:");
        connectionPanel.add(remoteUserLabel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        remoteUserValue = new JLabel();
        remoteUserValue.setText("<UserValue>");
        connectionPanel.add(remoteUserValue, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label5 = new JLabel();
        label5.setText("Network Name: ");
        connectionPanel.add(label5, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        networkNameValue = new JLabel();
        networkNameValue.setText("<NetworkNameValue>");
        connectionPanel.add(networkNameValue, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        disconnectButton = new JButton();
        disconnectButton.setText("Disconnect");
        connectionPanel.add(disconnectButton, new GridConstraints(8, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        statusValue = new JLabel();
        statusValue.setText("<StatusValue>");
        connectionPanel.add(statusValue, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label6 = new JLabel();
        label6.setText("Version:");
        connectionPanel.add(label6, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        versionValue = new JLabel();
        versionValue.setText("<VersionValue>");
        connectionPanel.add(versionValue, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        activityPanel = new JPanel();
        // Columns are: 0 row names, 1 "Sent"/Out values, 2 the activity icon and the separator, 3
        // "Received"/In values, 4 a stretching spacer. Row 7 is a vertical spacer.
        activityPanel.setLayout(new GridLayoutManager(8, 5, new Insets(0, 0, 0, 0), 8, -1, false, false));
        activityPanel.setOpaque(false);
        rootPanel.add(activityPanel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        activityPanel.setBorder(BorderFactory.createTitledBorder("Activity"));
        activityIcon = new JLabel();
        activityIcon.setText("<Icon>");
        activityIcon.setHorizontalAlignment(SwingConstants.CENTER);
        activityIcon.setVerticalAlignment(SwingConstants.TOP);
        activityPanel.add(activityIcon, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        sentLabel = new JLabel();
        sentLabel.setText("Sent");
        sentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        // "Sent" is drawn to the left of its separator icon.
        sentLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        // The minimum width of 55 keeps the Sent and Received columns from collapsing to the width
        // of their values.
        activityPanel.add(sentLabel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(55, -1), null, null));
        receivedLabel = new JLabel();
        receivedLabel.setText("Received");
        activityPanel.add(receivedLabel, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(55, -1), null, null));
        verticalSeparator = new JLabel();
        verticalSeparator.setText("<Icon>");
        verticalSeparator.setHorizontalAlignment(SwingConstants.CENTER);
        verticalSeparator.setVerticalAlignment(SwingConstants.TOP);
        // Spans rows 1 to 4 so the separator runs alongside the Bytes, Bandwidth, TCP Sockets and
        // Packets rows.
        activityPanel.add(verticalSeparator, new GridConstraints(1, 2, 4, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        bytesOutValue = new JLabel();
        bytesOutValue.setText("<OUT>");
        bytesOutValue.setHorizontalAlignment(SwingConstants.RIGHT);
        activityPanel.add(bytesOutValue, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label7 = new JLabel();
        label7.setText("Bytes:");
        activityPanel.add(label7, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        bytesInValue = new JLabel();
        bytesInValue.setText("<IN>");
        bytesInValue.setHorizontalAlignment(SwingConstants.RIGHT);
        activityPanel.add(bytesInValue, new GridConstraints(1, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        bandwidthOutValue = new JLabel();
        bandwidthOutValue.setText("<OUT>");
        bandwidthOutValue.setHorizontalAlignment(SwingConstants.RIGHT);
        activityPanel.add(bandwidthOutValue, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label8 = new JLabel();
        label8.setText("Bandwidth:");
        activityPanel.add(label8, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        bandwidthInValue = new JLabel();
        bandwidthInValue.setText("<IN>");
        bandwidthInValue.setHorizontalAlignment(SwingConstants.RIGHT);
        activityPanel.add(bandwidthInValue, new GridConstraints(2, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        packetsOutValue = new JLabel();
        packetsOutValue.setText("<OUT>");
        packetsOutValue.setHorizontalAlignment(SwingConstants.RIGHT);
        activityPanel.add(packetsOutValue, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        packetsLabel = new JLabel();
        packetsLabel.setText("Packets:");
        activityPanel.add(packetsLabel, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        packetsInValue = new JLabel();
        packetsInValue.setText("<IN>");
        packetsInValue.setHorizontalAlignment(SwingConstants.RIGHT);
        activityPanel.add(packetsInValue, new GridConstraints(4, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        compressedBytesOutValue = new JLabel();
        compressedBytesOutValue.setText("<OUT>");
        compressedBytesOutValue.setHorizontalAlignment(SwingConstants.RIGHT);
        activityPanel.add(compressedBytesOutValue, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        compressedBytesLabel = new JLabel();
        compressedBytesLabel.setText("Bytes (comp.):");
        activityPanel.add(compressedBytesLabel, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        compressedBytesInValue = new JLabel();
        compressedBytesInValue.setText("<IN>");
        compressedBytesInValue.setHorizontalAlignment(SwingConstants.RIGHT);
        activityPanel.add(compressedBytesInValue, new GridConstraints(5, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        compressionOutValue = new JLabel();
        compressionOutValue.setText("<OUT>");
        compressionOutValue.setHorizontalAlignment(SwingConstants.RIGHT);
        activityPanel.add(compressionOutValue, new GridConstraints(6, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        compressionLabel = new JLabel();
        compressionLabel.setText("Compression:");
        activityPanel.add(compressionLabel, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        compressionInValue = new JLabel();
        compressionInValue.setText("<IN>");
        compressionInValue.setHorizontalAlignment(SwingConstants.RIGHT);
        activityPanel.add(compressionInValue, new GridConstraints(6, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer3 = new Spacer();
        activityPanel.add(spacer3, new GridConstraints(7, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final Spacer spacer4 = new Spacer();
        activityPanel.add(spacer4, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JLabel label9 = new JLabel();
        label9.setText("TCP Sockets:");
        activityPanel.add(label9, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        tcpSocketsOutValue = new JLabel();
        tcpSocketsOutValue.setText("<OUT>");
        tcpSocketsOutValue.setHorizontalAlignment(SwingConstants.RIGHT);
        activityPanel.add(tcpSocketsOutValue, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        tcpSocketsInValue = new JLabel();
        tcpSocketsInValue.setText("<IN>");
        tcpSocketsInValue.setHorizontalAlignment(SwingConstants.RIGHT);
        activityPanel.add(tcpSocketsInValue, new GridConstraints(3, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * Reads the model when the button is clicked, so it always acts on the connection shown at
     * that moment. It does nothing when no model is set.
     */
    class DisconnectListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            Connection connection = getModel();
            if (connection != null) {
                connection.getTargetConsole().disconnect(connection.getId());
            }
        }
    }
}

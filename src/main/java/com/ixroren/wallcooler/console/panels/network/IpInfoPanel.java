/*
 * Shows a connection's local address assignment and its remote network adapter as two side-by-side
 * titled panels of read-only values. The constructor builds the Swing form through initComponents,
 * and createPanelContent hands its root panel to the OverlayPanel base class. Each updateView call
 * runs refreshView. refreshView reads the Connection from getModel and passes the connection state
 * to ComponentUtils.setEnabled for both panels. It then rewrites every value label from the
 * AddressInfo, DhcpLease and DeviceInfo it finds there. Values that are missing, unavailable while
 * disconnected, or zero where zero means unset are shown as "-".
 */
package com.ixroren.wallcooler.console.panels.network;

import com.obmevel.util.date.DateFormatter;
import com.obmevel.util.net.MacAddress;
import com.obmevel.util.net.IpAddress;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.ixroren.network.address.AddressInfo;
import com.ixroren.transport.dhcp.DhcpLease;
import com.ixroren.model.DeviceInfo;
import com.ixroren.wallcooler.console.OverlayPanel;
import com.ixroren.wallcooler.console.actions.ComponentUtils;
import com.ixroren.wallcooler.console.format.ConnectionText;
import com.ixroren.wallcooler.core.connection.Connection;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class IpInfoPanel extends OverlayPanel {
    /**
     * Root of the form, and the only component createPanelContent exposes; it holds the remote
     * adapter panel and the local address panel in one row.
     */
    private JPanel rootPanel;
    /**
     * A read-only text field rather than a label holds the remote name; the constructor strips its
     * border.
     */
    private JTextField nameField;
    private JLabel nicLabel;
    private JLabel ipLabel;
    private JLabel subnetLabel;
    private JLabel gatewayLabel;
    private JPanel remoteAdapterPanel;
    private JLabel ipAddressLabel;
    /**
     * Display only: initComponents and every connected refresh both disable it, and refreshView
     * sets its selection to whether the config type is DHCP.
     */
    private JCheckBox dhcpCheckBox;
    private JLabel methodLabel;
    private JLabel dhcpCaption;
    private JLabel leaseLabel;
    private JLabel subnetMaskLabel;
    private JLabel leaseCaption;
    private JLabel subnetMaskCaption;
    private JLabel renewedCaption;
    private JLabel renewedLabel;
    private JPanel localAddressPanel;

    /**
     * Formats the DHCP lease end time for leaseLabel; it is created once and reused on every
     * refresh.
     */
    private DateFormatter dateFormatter;

    /**
     * Order matters here: initComponents creates nameField and every other component, so the
     * border change must follow it or it would act on a null field.
     */
    public IpInfoPanel() {
        initComponents();
        dateFormatter = new DateFormatter();
        // Dropping the text field's border lets the name sit flush like the JLabel values around
        // it.
        nameField.setBorder(null);
    }

    /**
     * Reads the whole view state afresh from the model on each call. The caption and value enabled
     * flags set in the connected branch are not reset in the disconnected branch.
     */
    private void refreshView() {
        Connection model = getModel();

        boolean connected = model.isConnected();

        // Both panels follow the connection flag, so the remote adapter panel is toggled here even
        // though its labels are filled further down.
        ComponentUtils.setEnabled(localAddressPanel, connected);
        ComponentUtils.setEnabled(remoteAdapterPanel, connected);

        if (connected) {
            AddressInfo addressInfo = model.getAddressInfo();

            long ipAddress = addressInfo.getIpAddress();
            int configType = addressInfo.getConfigType();

            DhcpLease leaseInfo = addressInfo.getLeaseInfo();

            // An address of 0 is treated as not yet assigned and shown as "-" instead of being
            // converted to dotted form.
            ipAddressLabel.setText(ipAddress != 0 ? IpAddress.longToIp(ipAddress) : "-");
            methodLabel.setText(ConnectionText.getConfigType(configType));

            // Only CONFIG_DHCP counts as DHCP. Any other config type disables the renew, lease and
            // subnet mask rows, but their text is still filled from the lease.
            boolean dhcp = configType == AddressInfo.CONFIG_DHCP;
            dhcpCaption.setEnabled(dhcp);
            dhcpCheckBox.setSelected(dhcp);
            dhcpCheckBox.setEnabled(false);
            // The lease end is milliseconds since the epoch. Lease text is filled whenever lease
            // info exists; only the enabled state depends on DHCP.
            leaseLabel.setText(leaseInfo != null ? dateFormatter.format(new Date(leaseInfo.getLeaseEnd())) : "-");
            // The mask comes from the lease, not from AddressInfo, so it reads "-" whenever there
            // is no lease, even if an address is assigned.
            subnetMaskLabel.setText(leaseInfo != null ? IpAddress.longToIp(leaseInfo.getSubnetMask()) : "-");

            leaseLabel.setEnabled(dhcp);
            subnetMaskLabel.setEnabled(dhcp);
            leaseCaption.setEnabled(dhcp);
            subnetMaskCaption.setEnabled(dhcp);

            // Three outcomes: no lease gives "-", a renew count of 3 gives "3 time(s)", and a
            // count of 0 or below gives "(Never)".
            renewedLabel.setText(leaseInfo != null ? (leaseInfo.getRenewCount() > 0 ? leaseInfo.getRenewCount() + " time(s)" : "(Never)") : "-");
            renewedLabel.setEnabled(dhcp);
            renewedCaption.setEnabled(dhcp);
        } else {
            // When disconnected, the address, method, lease, mask and renew values fall back to "-".
            ipAddressLabel.setText("-");
            methodLabel.setText("-");
            // Only the texts and the checkbox selection are reset here; the captions keep the
            // enabled state the last connected refresh gave them.
            dhcpCheckBox.setSelected(false);
            leaseLabel.setText("-");
            subnetMaskLabel.setText("-");
            renewedLabel.setText("-");
        }

        // Remote info is fetched in both states, but each label below needs a live connection and
        // a non-null DeviceInfo, so a null result shows "-" throughout.
        DeviceInfo networkInfo = model.getRemoteInfo();

        nameField.setText(connected && networkInfo != null ? networkInfo.getName() : "-");
        nicLabel.setText(connected && networkInfo != null ? MacAddress.longToMac(networkInfo.getMac()) : "-");
        ipLabel.setText(connected && networkInfo != null ? IpAddress.longToIp(networkInfo.getAddress()) : "-");
        subnetLabel.setText(connected && networkInfo != null ? IpAddress.longToIp(networkInfo.getSubnet()) : "-");
        // Unlike the address and subnet, which are converted whatever their value, a gateway of 0
        // is treated as absent and shown as "-".
        gatewayLabel.setText(connected && networkInfo != null && networkInfo.getGateway() != 0 ? IpAddress.longToIp(networkInfo.getGateway()) : "-");
    }

    @Override
    protected JPanel createPanelContent() {
        // Returns the panel built by initComponents; the field is set in the constructor, so it
        // holds the form only once construction has finished.
        return rootPanel;
    }

    /**
     * Empty because nothing is fetched up front: every value is read from the model when
     * updateView runs.
     */
    @Override
    protected void loadData() {
    }

    @Override
    public void updateView() {
         // Each call rebuilds every displayed value from the current model.
         refreshView();
    }

    /**
     * Builds the form: the remote network adapter panel and the assigned local address panel.
     */
    private void initComponents() {
        rootPanel = new JPanel();
        // One row and two columns with 2-pixel gaps; the true flag gives both columns the same
        // width, so the two titled panels share the width equally.
        rootPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), 2, 2, true, false));
        rootPanel.setOpaque(false);
        localAddressPanel = new JPanel();
        // Seven rows by three columns. Rows 0 to 5 hold IP Address, Method Used, the DHCP
        // checkbox, Renewed, Lease and Subnet Mask, with values in column 2, and row 6 holds a
        // vertical spacer.
        localAddressPanel.setLayout(new GridLayoutManager(7, 3, new Insets(0, 0, 0, 0), 6, 2, false, false));
        localAddressPanel.setOpaque(false);
        // Placed in column 1, right of the remote panel, with a 140-pixel minimum and a 160-pixel
        // preferred width; -1 leaves the height to the layout.
        rootPanel.add(localAddressPanel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(140, -1), new Dimension(160, -1), null));
        localAddressPanel.setBorder(BorderFactory.createTitledBorder("Assigned Local Address"));
        leaseLabel = new JLabel();
        leaseLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        // Each value label starts as "-", the same placeholder refreshView writes, so the form
        // reads alike before the first update.
        leaseLabel.setText("-");
        localAddressPanel.add(leaseLabel, new GridConstraints(4, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        ipAddressLabel = new JLabel();
        ipAddressLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        ipAddressLabel.setText("-");
        localAddressPanel.add(ipAddressLabel, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label1 = new JLabel();
        label1.setText("IP Address");
        // The top two captions span columns 0 and 1. The DHCP-related captions below sit in column
        // 1 only, which indents them under the checkbox in column 0.
        localAddressPanel.add(label1, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        leaseCaption = new JLabel();
        leaseCaption.setText("Lease");
        localAddressPanel.add(leaseCaption, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        subnetMaskCaption = new JLabel();
        subnetMaskCaption.setText("Subnet Mask");
        localAddressPanel.add(subnetMaskCaption, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        dhcpCheckBox = new JCheckBox();
        dhcpCheckBox.setOpaque(false);
        dhcpCheckBox.setIconTextGap(4);
        dhcpCheckBox.setText("");
        dhcpCheckBox.setEnabled(false);
        dhcpCheckBox.setSelected(false);
        dhcpCheckBox.setMargin(new Insets(0, 0, 0, 0));
        localAddressPanel.add(dhcpCheckBox, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        dhcpCaption = new JLabel();
        dhcpCaption.setText("Use DHCP");
        localAddressPanel.add(dhcpCaption, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        subnetMaskLabel = new JLabel();
        subnetMaskLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        subnetMaskLabel.setText("-");
        localAddressPanel.add(subnetMaskLabel, new GridConstraints(5, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        // The spacer in the last row wants to grow vertically, which pushes the rows above it to
        // the top of the titled panel.
        localAddressPanel.add(spacer1, new GridConstraints(6, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JLabel label2 = new JLabel();
        label2.setText("Method Used");
        localAddressPanel.add(label2, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        methodLabel = new JLabel();
        methodLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        methodLabel.setText("-");
        localAddressPanel.add(methodLabel, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        renewedCaption = new JLabel();
        renewedCaption.setText("Renewed");
        localAddressPanel.add(renewedCaption, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        renewedLabel = new JLabel();
        renewedLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        renewedLabel.setText("-");
        localAddressPanel.add(renewedLabel, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        remoteAdapterPanel = new JPanel();
        // Six rows by two columns: Name, NIC, IP, Subnet and Gateway captions in column 0, their
        // values in column 1, and a spacer in row 5.
        remoteAdapterPanel.setLayout(new GridLayoutManager(6, 2, new Insets(0, 0, 0, 0), 6, 2, false, false));
        remoteAdapterPanel.setOpaque(false);
        rootPanel.add(remoteAdapterPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(140, -1), new Dimension(160, -1), null));
        remoteAdapterPanel.setBorder(BorderFactory.createTitledBorder("Remote Network Adapter"));
        final JLabel label3 = new JLabel();
        label3.setText("IP:");
        remoteAdapterPanel.add(label3, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label4 = new JLabel();
        label4.setText("Name:");
        remoteAdapterPanel.add(label4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        ipLabel = new JLabel();
        ipLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        ipLabel.setText("-");
        remoteAdapterPanel.add(ipLabel, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        nicLabel = new JLabel();
        nicLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        nicLabel.setText("-");
        remoteAdapterPanel.add(nicLabel, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label5 = new JLabel();
        label5.setText("NIC:");
        remoteAdapterPanel.add(label5, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label6 = new JLabel();
        label6.setText("Subnet:");
        remoteAdapterPanel.add(label6, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label7 = new JLabel();
        label7.setText("Gateway:");
        remoteAdapterPanel.add(label7, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        subnetLabel = new JLabel();
        subnetLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        subnetLabel.setText("-");
        remoteAdapterPanel.add(subnetLabel, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        gatewayLabel = new JLabel();
        gatewayLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        gatewayLabel.setText("-");
        remoteAdapterPanel.add(gatewayLabel, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer2 = new Spacer();
        remoteAdapterPanel.add(spacer2, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        nameField = new JTextField();
        // Not focusable and not editable, so the field only shows the name that refreshView sets.
        nameField.setFocusable(false);
        nameField.setEditable(false);
        nameField.setHorizontalAlignment(SwingConstants.RIGHT);
        nameField.setOpaque(false);
        nameField.setVisible(true);
        nameField.setEnabled(true);
        // The field can grow horizontally beyond its 150-pixel preferred width.
        remoteAdapterPanel.add(nameField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
    }
}

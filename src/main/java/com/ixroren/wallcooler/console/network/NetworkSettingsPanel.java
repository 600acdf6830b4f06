/*
 * Edits the network settings held in the shared VpnSettings store: name, description, password
 * hash, location type and the allow-local flag. updateView copies the store into the form, and
 * runDefaultTask copies the form back and saves it; nothing reaches the store before then.
 * loadData reloads the store from its bean and shows the Access section only when more than one
 * VPN is available. The password is kept in a private field, not a text field: the Change and
 * Clear buttons modify it, and its label shows either a mask or "(Not Set)".
 */
package com.ixroren.wallcooler.console.network;

import com.obmevel.util.StringPadder;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jidesoft.swing.JideSwingUtilities;
import com.ixroren.wallcooler.vpn2.VpnSettings;
import com.ixroren.wallcooler.console.OverlayPanel;
import com.ixroren.wallcooler.console.WallCoolerConsoleManager;
import com.ixroren.wallcooler.console.location.NetworkLocations;
import com.ixroren.wallcooler.console.remote.list.ListPanel;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * This class implements the "My Network Configuration" panel.
 *
 */
public class NetworkSettingsPanel extends OverlayPanel {
    /**
     * Every widget field below is created by buildComponents.
     */
    private JPanel mainPanel;
    private JComboBox typeComboBox;
    private JTextField nameField;
    private JLabel passwordLabel;
    private JTextArea descriptionArea;
    private JButton changePasswordButton;
    private JButton clearPasswordButton;
    private JPanel accessPanel;
    private JCheckBox allowLocalCheckBox;

    /**
     * Either the hash read from the store or the encoded value from the dialog; null means no
     * password.
     */
    private String password;
    /**
     * Wraps typeComboBox so entries can be selected by key and read back by value.
     */
    private ListPanel locationCombo = null;

    public NetworkSettingsPanel() {
        super();
        // Must run first: the lines below dereference mainPanel, typeComboBox and both buttons.
        buildComponents();
        password = null;
        locationCombo = null;

        mainPanel.setOpaque(false);
        // Create types list
        locationCombo = new ListPanel(typeComboBox);
        // Entries are added in code order, so the list reads Home, Office, Laptop.
        locationCombo.addEntry(NetworkLocations.createLocationItem(NetworkLocations.HOME));
        locationCombo.addEntry(NetworkLocations.createLocationItem(NetworkLocations.OFFICE));
        locationCombo.addEntry(NetworkLocations.createLocationItem(NetworkLocations.LAPTOP));

        changePasswordButton.addActionListener(new ChangePasswordListener());
        clearPasswordButton.addActionListener(new ClearPasswordListener());

        // Clears opacity on the whole widget tree so the parent's background shows through.
        JideSwingUtilities.setOpaqueRecursively(mainPanel, false);

        setApplyButtonShownFlag(true);
    }

    /**
     * Disable/enable the Clear Password button based on whether the password is currently set.
     */
    private void updateClearButton() {
        // Enabled only while a password is held, so Clear has nothing to do when none is set.
        clearPasswordButton.setEnabled(getPassword() != null);
    }

    /**
     * This method changes the password setting and updates the password label.
     * Empty values are stored as null.
     *
     * @param password The password to set or null if there should be no password.
     */
    private void setPassword(final String password) {
        // An empty string is stored as null, so "" and null both mean no password.
        this.password = StringPadder.emptyToNull(password);

        // Any non-empty value shows the same mask, so the label never reveals the length or the
        // content.
        String label = (StringPadder.emptyToNull(password) == null ? "(Not Set)" : "##########");
        passwordLabel.setText(label);
    }

    /**
     * This method returns the currently configured password.
     *
     * @return Current password or null if no password is configured.
     */
    private String getPassword() {
        return password;
    }

    @Override
    protected JPanel createPanelContent() {
        return mainPanel;
    }

    @Override
    protected void loadData() {
        // Reloads the store before the view reads it; this method touches no form fields.
        WallCoolerConsoleManager.getSettingsStore().loadFromBean();

        // A null VPN list or one with a single entry hides the Access section; two or more entries
        // show it.
        boolean hasMultipleDevices = WallCoolerConsoleManager.getServiceState().getAvailableVpns() != null && WallCoolerConsoleManager.getServiceState().getAvailableVpns().length > 1;
        accessPanel.setVisible(hasMultipleDevices);
    }

    @Override
    public void runDefaultTask() {
        VpnSettings networkSettings = WallCoolerConsoleManager.getSettingsStore();

        // All fields are written to the store before saveToBean, so the save sees every change at
        // once.
        networkSettings.setName(nameField.getText());
        networkSettings.setDescription(descriptionArea.getText());
        // Writes the held value, so the store's hash is left null when the password was cleared.
        networkSettings.setHash(getPassword());

        // Assumes an entry is selected and that its value is the Integer set by
        // NetworkLocations.createLocationItem.
        int locationCode = ((Integer)locationCombo.getSelectedEntry().getValue()).intValue();
        networkSettings.setType(locationCode);
        networkSettings.setAllowNrca(allowLocalCheckBox.isSelected());

        networkSettings.saveToBean();
    }

    @Override
    public void updateView() {
        VpnSettings settings = WallCoolerConsoleManager.getSettingsStore();
        nameField.setText(settings.getName());
        descriptionArea.setText(settings.getDescription());
        setPassword(settings.getHash());
        // Matches the "" + code keys of the entries, so a stored type of 2 selects Laptop.
        locationCombo.setSelectedKey("" + settings.getType());
        allowLocalCheckBox.setSelected(settings.isAllowNrca());
        // Runs after setPassword so the button matches the hash just loaded.
        updateClearButton();
    }

    /**
     * Handler for the Change Password button . Here we create a PasswordDialog lazily, then use it to
     * collect the new password from the user.
     */
    class ChangePasswordListener implements ActionListener {
        /**
         * Created on the first click and reused; clearFields wipes the old text before each
         * showing.
         */
        private PasswordDialog dialog = null;

        @Override
        public synchronized void actionPerformed(final ActionEvent actionEvent) {
            if(dialog == null)
                dialog = new PasswordDialog(JideSwingUtilities.getFrame(mainPanel));

            // Clears text left from the last showing, since hiding the dialog does not clear it.
            dialog.clearFields();
            // Cancel keeps the password as it was.
            if(dialog.showDialog() == JOptionPane.OK_OPTION)
                setPassword(dialog.getPassword());

            // Runs after every showing so the Clear button always matches the password state.
            updateClearButton();
        }
    }

    /**
     * Handler for the Clear Password button. Just wipes out any existing password.
     */
    class ClearPasswordListener implements ActionListener {
        @Override
        public void actionPerformed(final ActionEvent actionEvent) {
            // Only the held value and its label change; the store keeps its hash until the
            // settings are applied.
            setPassword(null);
            updateClearButton();
        }
    }

    /**
     * mainPanel is a three-row, two-column grid: Details spans row 0, Security sits at row 1
     * column 0, and Access at row 1 column 1.
     */
    private void buildComponents() {
        mainPanel = new JPanel();
        // The true flag gives both columns the same width, so Security and Access are equal in
        // width.
        mainPanel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), 2, 2, true, false));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(4, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(panel1, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        panel1.setBorder(BorderFactory.createTitledBorder("Details"));
        final JLabel label1 = new JLabel();
        label1.setText("Name ");
        panel1.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        nameField = new JTextField();
        // Preferred width is 250; -1 keeps the default height.
        panel1.add(nameField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(250, -1), null));
        final JLabel label2 = new JLabel();
        label2.setText("Description :");
        // The description label spans columns 0 and 1 of row 2, above the text area.
        panel1.add(label2, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label3 = new JLabel();
        label3.setText("Type");
        panel1.add(label3, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JComboBox comboBox1 = new JComboBox();
        typeComboBox = comboBox1;
        panel1.add(comboBox1, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JScrollPane scrollPane1 = new JScrollPane();
        // Row 3 spans all three columns and wants to grow both ways, so the description takes all
        // spare space, with a preferred height of 80.
        panel1.add(scrollPane1, new GridConstraints(3, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(-1, 80), null));
        final JTextArea textArea1 = new JTextArea();
        descriptionArea = textArea1;
        scrollPane1.setViewportView(textArea1);
        final Spacer spacer1 = new Spacer();
        // A growing spacer in column 2 of row 0 takes the extra width, so the name and type fields
        // keep their sizes.
        panel1.add(spacer1, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JPanel panel2 = new JPanel();
        // This is the section that loadData shows or hides by VPN count.
        accessPanel = panel2;
        panel2.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), 2, 2, false, false));
        mainPanel.add(panel2, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        panel2.setBorder(BorderFactory.createTitledBorder("Access"));
        final JLabel label4 = new JLabel();
        label4.setText("Password : ");
        panel2.add(label4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(65, -1), null));
        final JLabel label5 = new JLabel();
        passwordLabel = label5;
        // Placeholder text only; setPassword replaces it on the first updateView.
        label5.setText("############");
        panel2.add(label5, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final Spacer spacer2 = new Spacer();
        // Fills row 2 vertically, pushing the password row and buttons to the top.
        panel2.add(spacer2, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        // The button row spans both columns of the Access grid.
        panel2.add(panel3, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JButton button1 = new JButton();
        changePasswordButton = button1;
        button1.setText("Change Password...");
        panel3.add(button1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JButton button2 = new JButton();
        clearPasswordButton = button2;
        button2.setText("Clear Password");
        panel3.add(button2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer3 = new Spacer();
        // Takes the rest of the row so the two buttons stay left-aligned.
        panel3.add(spacer3, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(panel4, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        panel4.setBorder(BorderFactory.createTitledBorder("Security"));
        final JCheckBox checkBox1 = new JCheckBox();
        // Its state is read and written as the store's allowNrca flag.
        allowLocalCheckBox = checkBox1;
        checkBox1.setText("Allow Local Network to access remote computers");
        panel4.add(checkBox1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer4 = new Spacer();
        // Takes the remaining height so the checkbox stays at the top of Security.
        panel4.add(spacer4, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    }
}

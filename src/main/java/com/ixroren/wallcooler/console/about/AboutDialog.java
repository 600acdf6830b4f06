/*
 * Builds an about box on top of BannerDialog and fills it with product details. setupUI creates
 * every panel and label first, and the constructor then styles the website link, replaces the
 * logo's placeholder text with an icon and copies values from the console manager's version
 * PropertyBundle into the detail labels. The three create overrides supply no banner, the
 * contentPanel built here, and a button panel holding a single OK button. That button's
 * CloseAction hides the dialog. Call order matters: the constructor must run setupUI before
 * touching any label, because every label field stays null until then.
 */
package com.ixroren.wallcooler.console.about;

import com.obmevel.util.PropertyBundle;
import com.intellij.uiDesigner.core.Spacer;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.swing.NullJideButton;
import com.ixroren.wallcooler.console.Icons;
import com.ixroren.wallcooler.console.WallCoolerConsoleManager;
import com.ixroren.wallcooler.console.actions.CommandActionListener;
import com.ixroren.wallcooler.console.models.BannerDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * An about dialog whose whole layout is built in code by setupUI and whose values come from the
 * running console's version information.
 */
public class AboutDialog extends BannerDialog {
    private JPanel contentPanel;
    private JLabel logoLabel;
    private JLabel productLabel;
    private JLabel versionLabel;
    private JLabel buildLabel;
    private JLabel builtOnLabel;
    private JLabel copyrightLabel;
    private JLabel licenseLabel;
    private JLabel extraLabel;
    /**
     * Flat button styled as a hyperlink under the logo.
     */
    private NullJideButton websiteButton;

    /**
     * The owner frame and title go to the base dialog before any component exists.
     */
    public AboutDialog(final JFrame owner) {
        super(owner, "About WallCooler");

        // Must come first, since it creates contentPanel and every label that the following lines
        // dereference.
        setupUI();

        // Setup the website button.
        websiteButton.setButtonStyle(NullJideButton.HYPERLINK_STYLE);
        // Hyperlink style plus blue foreground makes the button read as a web link rather than a
        // push button.
        websiteButton.setForeground(Color.blue);
        // Clicking the link hands the site address to a CommandActionListener.
        websiteButton.addActionListener(new CommandActionListener("http://www.vendor.example", false));

        // The icon replaces the placeholder text that setupUI puts on the logo, and clearing the
        // text leaves only the image.
        logoLabel.setIcon(Icons.getIcon("icons/ixroren/logo_shade", "large"));
        logoLabel.setText("");

        // Set the main content panel.
        getContentPane().setLayout(new BorderLayout());
        // The content panel fills the centre of a fresh BorderLayout, so it takes all the space
        // the dialog gives.
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        // Every lookup below passes a fallback, so a missing key shows the fallback instead of
        // leaving the placeholder text setupUI set.
        PropertyBundle versionInfo = WallCoolerConsoleManager.getInstance().getVersionInfo();
        productLabel.setText(versionInfo.getProperty("Version-Title", "Ukn"));
        // The version is joined from two keys, e.g. Version-Max "3" and Version-Min "2" give
        // "3.2", and with Version-Min missing the result is "3.0".
        versionLabel.setText(versionInfo.getProperty("Version-Max", "0") + "." + versionInfo.getProperty("Version-Min", "0"));
        buildLabel.setText(versionInfo.getProperty("Version-Build", "0"));
        builtOnLabel.setText(versionInfo.getProperty("Version-Date", "-"));
        copyrightLabel.setText(versionInfo.getProperty("Version-Copyright", "-"));
        licenseLabel.setText(versionInfo.getProperty("Version-Title", "-"));
    }

    /**
     * Returning null leaves the dialog without a banner component.
     */
    @Override
    public JComponent createBannerPanel() {
        return null;
    }

    @Override
    public ButtonPanel createButtonPanel() {
        // Starts from whatever button panel the base class builds and adds the OK button to it.
        ButtonPanel buttonPanel = super.createButtonPanel();

        JButton okButton = new JButton();
        // The name identifies the component only; the visible caption comes from the action set
        // below.
        okButton.setName("OK");

        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        // setAction replaces the button's text with the action name, which is the look-and-feel's
        // localized OK caption from UIManager.
        okButton.setAction(new CloseAction(UIManager.getString("OptionPane.okButtonText")));

        // The same CloseAction becomes the dialog's default action, and the OK button becomes the
        // root pane's default button, so pressing Enter closes the dialog as OK would.
        setDefaultAction(okButton.getAction());
        getRootPane().setDefaultButton(okButton);

        return buttonPanel;
    }

    /**
     * Returns the panel setupUI built; the field stays null until setupUI has run.
     */
    @Override
    public JComponent createContentPanel() {
        return contentPanel;
    }


    /**
     * Custom action used to close the dialog box.
     */
    class CloseAction extends AbstractAction {
        /**
         * The name becomes the caption of any button the action is set on.
         */
        public CloseAction(String name) {
            super(name);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Only hides the dialog and does not dispose it, so the same instance can be shown
            // again with its labels unchanged.
            AboutDialog.this.setVisible(false);
        }
    }

    /**
     * Builds the dialog's components and layout.
     */
    private void setupUI() {
        // The four rows have zero gaps and a 10-pixel inset on every side, and the row contents
        // are placed by the GridConstraints row index, not by the order in which they are added.
        contentPanel = new JPanel();
        contentPanel.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(4, 1, new Insets(10, 10, 10, 10), 0, 0, false, false));
        contentPanel.setOpaque(false);
        // Sub-grid of two rows: the logo in row 0 and the website link in row 1.
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), 0, 0, false, false));
        panel1.setOpaque(false);
        contentPanel.add(panel1, new com.intellij.uiDesigner.core.GridConstraints(0, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_BOTH, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        logoLabel = new JLabel();
        logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        logoLabel.setText("Icon1");
        panel1.add(logoLabel, new com.intellij.uiDesigner.core.GridConstraints(0, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_HORIZONTAL, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        websiteButton = new NullJideButton();
        websiteButton.setText("www.vendor.example");
        panel1.add(websiteButton, new com.intellij.uiDesigner.core.GridConstraints(1, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        // Details grid of six rows and three columns: column 0 holds captions, column 1 holds a
        // fixed spacer and column 2 holds the values; -1 gaps use the layout's default spacing.
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(6, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel2.setOpaque(false);
        // The Dimension(450, -1) preferred size fixes only the width of the details box at 450 and
        // leaves its height unset.
        contentPanel.add(panel2, new com.intellij.uiDesigner.core.GridConstraints(1, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_BOTH, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(450, -1), null));
        panel2.setBorder(BorderFactory.createTitledBorder("Details"));
        final JLabel label1 = new JLabel();
        label1.setText("Version");
        panel2.add(label1, new com.intellij.uiDesigner.core.GridConstraints(1, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        productLabel = new JLabel();
        productLabel.setText("Product Type");
        // The product title sits alone in row 0 and spans all three columns, above the caption and
        // value pairs.
        panel2.add(productLabel, new com.intellij.uiDesigner.core.GridConstraints(0, 0, 1, 3, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label2 = new JLabel();
        label2.setText("Build");
        panel2.add(label2, new com.intellij.uiDesigner.core.GridConstraints(2, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label3 = new JLabel();
        label3.setText("Built on");
        panel2.add(label3, new com.intellij.uiDesigner.core.GridConstraints(3, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        versionLabel = new JLabel();
        // "Label" is placeholder text; the constructor overwrites it from the version information,
        // as it does for the build and date labels below.
        versionLabel.setText("Label");
        panel2.add(versionLabel, new com.intellij.uiDesigner.core.GridConstraints(1, 2, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        buildLabel = new JLabel();
        buildLabel.setText("Label");
        panel2.add(buildLabel, new com.intellij.uiDesigner.core.GridConstraints(2, 2, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        builtOnLabel = new JLabel();
        builtOnLabel.setText("Label");
        panel2.add(builtOnLabel, new com.intellij.uiDesigner.core.GridConstraints(3, 2, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label4 = new JLabel();
        label4.setText("License");
        panel2.add(label4, new com.intellij.uiDesigner.core.GridConstraints(4, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        licenseLabel = new JLabel();
        // The constructor overwrites this placeholder as well.
        licenseLabel.setText("Free License");
        panel2.add(licenseLabel, new com.intellij.uiDesigner.core.GridConstraints(4, 2, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        // Row 5 is a fixed caption and value pair that the constructor never changes.
        final JLabel label5 = new JLabel();
        label5.setText("WinpCap");
        panel2.add(label5, new com.intellij.uiDesigner.core.GridConstraints(5, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label6 = new JLabel();
        label6.setText("version 4.0.1");
        panel2.add(label6, new com.intellij.uiDesigner.core.GridConstraints(5, 2, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        // A spacer fixed at 10 pixels wide in column 1 (minimum, preferred and maximum) keeps a
        // constant gap between captions and values on row 1, and because it sets the column width,
        // the same gap holds on every row.
        panel2.add(new Spacer(), new com.intellij.uiDesigner.core.GridConstraints(1, 1, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_HORIZONTAL, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK, new Dimension(10, -1), new Dimension(10, -1), new Dimension(10, -1)));
        copyrightLabel = new JLabel();
        copyrightLabel.setHorizontalAlignment(SwingConstants.CENTER);
        copyrightLabel.setText("Copyright");
        contentPanel.add(copyrightLabel, new com.intellij.uiDesigner.core.GridConstraints(3, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_HORIZONTAL, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        contentPanel.add(new Spacer(), new com.intellij.uiDesigner.core.GridConstraints(2, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_VERTICAL, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_WANT_GROW, new Dimension(-1, 10), null, null));
    }
}

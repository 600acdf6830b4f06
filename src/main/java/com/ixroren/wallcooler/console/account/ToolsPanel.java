package com.ixroren.wallcooler.console.account;

import com.obmevel.util.StringPadder;
import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.plaf.basic.ThemePainter;
import com.jidesoft.swing.NullJideButton;
import com.jidesoft.swing.PartialGradientLineBorder;
import com.ixroren.wallcooler.policy.AccessModePolicy;
import com.ixroren.wallcooler.core.connection.Connection;
import com.ixroren.wallcooler.console.Icons;
import com.ixroren.wallcooler.console.actions.CommandActionListener;
import com.ixroren.wallcooler.console.actions.ComponentUtils;
import com.ixroren.wallcooler.console.format.ConnectionText;
import com.ixroren.wallcooler.console.permissions.RemoteLauncher;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Shows up to three tool boxes read from the bundle. Each tool uses TOOL.<n>.TITLE, DESC and
 * ERROR. Its links use TOOL.<n>.<i>.LINK_ID, LINK_LABEL, LINK_TTIP and LINK_ICON, and its help
 * entries use TOOL.<n>.<i>.HELP_LABEL and HELP_ID.
 */
public class ToolsPanel extends JPanel {
	private static final String TOOL_KEY = "TOOL";
	private static final String TITLE_KEY = "TITLE";
	private static final String DESC_KEY = "DESC";
	private static final String ERROR_KEY = "ERROR";
	private static final String LINK_ID_KEY = "LINK_ID";
	private static final String LINK_LABEL_KEY = "LINK_LABEL";
	private static final String LINK_ICON_KEY = "LINK_ICON";
	private static final String LINK_TTIP_KEY = "LINK_TTIP";
	private static final String HELP_LABEL_KEY = "HELP_LABEL";
	private static final String HELP_ID_KEY = "HELP_ID";
	private String bundleName = "";
	private JPanel[] toolPanels = null;
	private Connection connection = null;
	private RemoteLauncher permissionChecker = new RemoteLauncher();

	/**
	 * Tools panel constructor.
	 */
	public ToolsPanel() {
		setOpaque(false);
		setBorder(new EmptyBorder(0, 10, 0, 10));
		setBundleName("res.locale.tools.tools");
		// Writes into the UIManager defaults on every construction, so the change affects every
		// option pane in the application.
		installOptionPaneDefaults();
    }

	public void setBundleName(String bundleName) {
		this.bundleName = bundleName;
    }

	public String getBundleName() {
		return this.bundleName;
    }

	public void setConnection(Connection connection) {
		this.connection = connection;
		refreshVisibility();
    }

	public Connection getConnection() {
		return this.connection;
    }

	/**
	 * With no connection, or a connection that is not registered, the panel is hidden and not rebuilt.
	 * Otherwise it is rebuilt from scratch each time.
	 */
	public void refreshVisibility() {
		Connection connection = getConnection();
		boolean isVisible = (connection != null) && connection.isRegistered();
		if (isVisible) {
			buildToolPanels();
        }
		setVisible(isVisible);
    }

	public void buildToolPanels() {
		removeAll();
		int numberOfPanels = 0;
		// Counts consecutive tools and stops at the first missing index, capped at 3. With TOOL.0
		// and TOOL.2 but no TOOL.1, only one tool is built. With none, GridLayout(1, 0) is still
		// valid.
		while ((numberOfPanels < 3) && (hasResource(TOOL_KEY + "." + numberOfPanels + "." + TITLE_KEY))) {
			numberOfPanels++;
        }
		setLayout(new GridLayout(1, numberOfPanels));
		this.toolPanels = new JPanel[numberOfPanels];
		for (int i = 0; i < this.toolPanels.length; i++) {
			this.toolPanels[i] = new JPanel();
			this.toolPanels[i].setOpaque(false);
			add(this.toolPanels[i]);
        }
		// All panels are added to the grid before any is filled.
		for (int i = 0; i < this.toolPanels.length; i++) {
			buildToolPanel(i);
        }
    }

	private void buildToolPanel(int toolid) {
		JPanel toolPanel = this.toolPanels[toolid];
		toolPanel.setOpaque(false);
		// The description, links and help entries stack vertically.
		toolPanel.setLayout(new BoxLayout(toolPanel, BoxLayout.Y_AXIS));
		String toolkey = TOOL_KEY + "." + toolid + ".";
		String title = getResource(toolkey + TITLE_KEY);
		String description = getResource(toolkey + DESC_KEY);
		String error = getResource(toolkey + ERROR_KEY);
		ComponentUtils.applyTitledBorder(toolPanel, title, Color.gray);
		JTextPane tp = new JTextPane();
		tp.setEditable(false);
		tp.setContentType("text/plain");
		tp.setOpaque(false);
		tp.setText(description);
		toolPanel.add(tp);
		// The address replaces {0} in each link label through MessageFormat, so apostrophes in
		// labels follow MessageFormat quoting.
		String machine = ConnectionText.getAddress(getConnection());
		// Up to 10 links per tool, stopping at the first missing LINK_ID. Other missing link keys
		// come back as null.
		for (int i = 0; (i < 10) && hasResource(toolkey + i + "." + LINK_ID_KEY); i++) {
			String linkid = getResource(toolkey + i + "." + LINK_ID_KEY);
			String linklabel = getResource(toolkey + i + "." + LINK_LABEL_KEY);
			String tooltip = getResource(toolkey + i + "." + LINK_TTIP_KEY);
			String icon = getResource(toolkey + i + "." + LINK_ICON_KEY);
			Component lc = null;
			// Without permission, the link is drawn as a grey, non-clickable label with a disabled
			// overlay icon.
			if (canAccess(linkid)) {
				NullJideButton lb = new NullJideButton();
				lc = lb;
				lb.setButtonStyle(NullJideButton.HYPERLINK_STYLE);
				lb.setHorizontalAlignment(SwingConstants.LEFT);
				lb.setForeground(Color.blue);
				lb.addActionListener(new LinkActionListener(linkid, title, error));
				lb.setToolTipText(tooltip);
				lb.setText(MessageFormat.format(linklabel, new Object[]{machine}));
				lb.setIcon(Icons.getIcon(icon, "normal"));
            } else {
				JLabel lb = new JLabel();
				lc = lb;
				lb.setToolTipText("You have not been given permission to access this resource");
				String text = MessageFormat.format(linklabel, new Object[]{machine});
				lb.setText(text + " (disabled)");
				lb.setForeground(Color.gray);
				lb.setIcon(Icons.getOverlayIcon(Icons.getIcon(icon, "normal", true), Icons.getIcon("icons/disabled", "small"), SwingConstants.SOUTH_EAST));
			}
			toolPanel.add(lc);
        }
		for (int i = 0;
		        (i < 10) && (hasResource(toolkey + i + "." + HELP_LABEL_KEY)); i++) {
			String helplabel = getResource(toolkey + i + "." + HELP_LABEL_KEY);
			String helpid = getResource(toolkey + i + "." + HELP_ID_KEY);
			// hasResource accepts blank values but getResource turns them into null, so a blank
			// label or id ends the help list here.
			if ((helplabel == null) || (helpid == null)) {
				break;
            }
			NullJideButton hc = new NullJideButton();
			hc.setMargin(new Insets(0, 0, 0, 0));
			hc.setButtonStyle(NullJideButton.HYPERLINK_STYLE);
			hc.setHorizontalAlignment(SwingConstants.LEFT);
			hc.setForeground(Color.blue);
			hc.setText(helplabel);
			hc.addActionListener(new CommandActionListener(helpid, true));
			toolPanel.add(hc);
        }
    }

	class LinkActionListener implements ActionListener {
		private String linkId = null;
		private String errorText = null;
		private String title = null;

		/**
		 * ActionListener used to invoke the various link actions.
		 * 
		 * @param linkId
		 *            link ID.
		 * @param title
		 *            title of the tool.
		 * @param errorText
		 *            error information.
		 */
		public LinkActionListener(String linkId, String title, String errorText) {
			this.linkId = linkId;
			this.title = title;
			this.errorText = errorText;
        }

		@Override
        public void actionPerformed(ActionEvent e) {
			// Only the two RDP link types show a dialog on launch failure, with the error text and
			// two install-help links. Other failures are silent.
			String type = this.linkId;
			Connection connection = ToolsPanel.this.getConnection();
			if (connection != null &&	 type != null) {
				String address = ConnectionText.getAddress(connection);
				boolean success = ToolsPanel.this.permissionChecker.launch(address, this.linkId);
				if (!success) {
					if (type.equalsIgnoreCase("RemoteComputerRDP") || type.equalsIgnoreCase("RemoteNetworkRDP")) {
						Object[] options = new Object[4];
						options[0] = this.errorText;
						options[1] = ComponentUtils.createLinkButton(null, ">> (XP) Install Remote Desktop Communications Client", "HELP_WEB_INSTALL_RDP_WINXP", true);
						options[2] = ComponentUtils.createLinkButton(null,
						        ">> (2000 & earlier) Get Remote Desktop Client from Microsoft WebSite", "HELP_WEB_INSTALL_RDP_WIN2K", true);
						String[] buttons = {"OK"};
						JideOptionPane.showOptionDialog(JideOptionPane.getFrameForComponent(ToolsPanel.this), options, this.title, JideOptionPane.DEFAULT_OPTION, JideOptionPane.WARNING_MESSAGE, null, buttons, buttons[0]);
					}
				}
			}
        }
    }

	/**
	 * True only when both the bundle and the key exist; the value may still be blank.
	 */
	public boolean hasResource(String id) {
		boolean hasResource = false;
		try {
			ResourceBundle bundle = ResourceBundle.getBundle(this.bundleName);
			if (bundle != null) {
				String value = bundle.getString(id);
				hasResource = value != null;
			}
        } catch (MissingResourceException mre) {
		}
		return hasResource;
    }

	/**
	 * Logs a missing bundle or key to stderr. Returns null for missing or blank values.
	 */
	public String getResource(String id) {
		String text = null;
		ResourceBundle bundle = null;
		try {
			bundle = ResourceBundle.getBundle(this.bundleName);
        } catch (MissingResourceException e) {
			System.err.println("Missing resource: " + id);
        }
		if ((bundle != null) && (id != null)) {
			try {
				text = bundle.getString(id);
            } catch (MissingResourceException e) {
				System.err.println("Missing resource: " + id);
			}
		}
		text = StringPadder.trimToNull(text);
		return text;
    }

	/**
	 * RemoteComputerRDP and RemoteComputerFileSharing, compared case-insensitively, need computer
	 * access. Every other id, including null, is checked against network access. With no tool the
	 * answer is false.
	 */
	private boolean canAccess(String linkId) {
		boolean canAccess = false;
		Connection connection = getConnection();
		if (connection != null) {
			AccessModePolicy permissions = connection.getRemotePermissions();
			if (StringPadder.equalsIgnoreCase(linkId, "RemoteComputerRDP") ||		 StringPadder.equalsIgnoreCase(linkId, "RemoteComputerFileSharing")) {
				canAccess = permissions.isAllowLanConnect();
            } else {
				canAccess = permissions.isAllowLanAccess();
			}
		}
		return canAccess;
    }

	private static void installOptionPaneDefaults() {
		LookAndFeelFactory.UIDefaultsCustomizer c = new LookAndFeelFactory.UIDefaultsCustomizer() {
			@Override
            public void customize(UIDefaults defaults) {
				// JIDE keeps the painter per class loader, so it is read through UIDefaultsLookup.
				ThemePainter painter = (ThemePainter) UIDefaultsLookup.get("Theme.painter");
				defaults.put("OptionPaneUI", "com.jidesoft.plaf.basic.BasicJideOptionPaneUI");
				defaults.put("OptionPane.showBanner", Boolean.TRUE);
				defaults.put("OptionPane.bannerIcon", Icons.getIcon("icons/logo", "large"));
				defaults.put("OptionPane.bannerFontSize", Integer.valueOf(13));
				defaults.put("OptionPane.bannerFontStyle", Integer.valueOf(Font.BOLD));
				defaults.put("OptionPane.bannerMaxCharsPerLine", Integer.valueOf(60));
				// Without a theme painter the banner foreground is set to null.
				defaults.put("OptionPane.bannerForeground", painter != null ? painter.getOptionPaneBannerForeground() : null);
				defaults.put("OptionPane.bannerBorder", BorderFactory.createCompoundBorder(
				        new PartialGradientLineBorder(new Color[]{new Color(1, 117, 162), UIDefaultsLookup.getColor("control")}, 2, 2),
				        BorderFactory.createEmptyBorder(4, 4, 4, 4)));
				defaults.put("OptionPane.bannerBackgroundDk", new Color(255, 255, 255));
				defaults.put("OptionPane.bannerBackgroundLt", new Color(198, 211, 247));
				defaults.put("OptionPane.bannerBackgroundDirection", Boolean.FALSE);
				defaults.put("OptionPane.bannerBackgroundPaint", null);
				defaults.put("OptionPane.buttonAreaBorder", BorderFactory.createEmptyBorder(6, 6, 6, 6));
				defaults.put("OptionPane.buttonOrientation", Integer.valueOf(SwingConstants.RIGHT));
            }
        };
		c.customize(UIManager.getDefaults());
    }
}

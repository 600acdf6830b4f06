/*
 * Builds a row of titled link columns from a resource bundle named by setBundleName. buildSections
 * counts the topics in the bundle and makes one column per topic, and buildSection fills each
 * column with hyperlink-style buttons whose clicks go to a CommandActionListener carrying the
 * link's help ID. hasResource and getResource look keys up in the bundle named in bundleName, so
 * the constructor shows nothing until setBundleName is called.
 */
package com.ixroren.wallcooler.console.help;

import com.obmevel.util.StringPadder;
import com.jidesoft.swing.JideTitledBorder;
import com.jidesoft.swing.NullJideButton;
import com.jidesoft.swing.PartialGradientLineBorder;
import com.jidesoft.swing.PartialSide;
import com.ixroren.wallcooler.console.actions.CommandActionListener;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class TopicPanel extends JPanel {
	private static final String TITLE_KEY = "TITLE";
	private static final String TOPIC_KEY = "TOPIC";
	private static final String LABEL_KEY = "LABEL";
	private static final String HELP_ID_KEY = "HELP_ID";

	private String bundleName = "";
	/**
	 * Column panels from the last build, indexed by topic number; null until buildSections first
	 * runs.
	 */
	private JPanel[] sections = null;

	public TopicPanel() {
		setOpaque(false);
		setBorder(new EmptyBorder(10, 10, 10, 10));
	}

	public void setBundleName(String bundleName) {
		this.bundleName = bundleName;
		buildSections();
	}

	public String getBundleName() {
		return bundleName;
	}

	public void buildSections() {
		int maxSections = 0;
		// Topics are read in order from TOPIC.0.TITLE, at most three, stopping at the first
		// missing title: with TOPIC.0 and TOPIC.1 titled but not TOPIC.2 the count is 2, and a gap
		// at TOPIC.0 gives no columns even if later topics exist.
		for (int i = 0; i < 3; i++) {
			if (!(hasResource(TOPIC_KEY + "." + i + "." + TITLE_KEY))) {
				break;
			}
			maxSections++;
		}
		// One row, with one column per topic found; the columns of an earlier bundle go.
		removeAll();
		setLayout(new GridLayout(1, maxSections));
		sections = new JPanel[maxSections];
		for (int i = 0; i < sections.length; i++) {
			sections[i] = new JPanel();
			sections[i].setOpaque(false);
			add(sections[i]);
		}
		for (int i = 0; i < sections.length; i++) {
			buildSection(i);
		}
	}

	/**
	 * Expects sections to hold a panel at topicNumber, which buildSections guarantees by filling
	 * the array before calling this.
	 */
	private void buildSection(int topicNumber) {
		JPanel sectionPanel = sections[topicNumber];
		GridBagLayout sectionLayout = new GridBagLayout();
		GridBagConstraints sectionConstraints = new GridBagConstraints();
		sectionConstraints.fill = GridBagConstraints.HORIZONTAL;
		sectionConstraints.weightx = 1.0;
		sectionConstraints.weighty = 0.0;
		sectionConstraints.gridwidth = GridBagConstraints.REMAINDER;
		sectionConstraints.gridheight = 1;
		sectionConstraints.insets = new Insets(0, 0, 1, 0);
		sectionConstraints.anchor = GridBagConstraints.NORTH;

		sectionPanel.setLayout(sectionLayout);

		String sectionPrefix = TOPIC_KEY + "." + topicNumber + ".";
		String topicTitle = getResource(sectionPrefix + TITLE_KEY);

		sectionPanel.setBorder(new JideTitledBorder(
				new PartialGradientLineBorder(new Color[] { new Color(0, 0, 128),
						UIManager.getColor("control") }, 2, PartialSide.NORTH),
				topicTitle,
				TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, new Font(getFont().getName(), Font.BOLD, getFont().getSize())));

		// Reads links TOPIC.n.0 through TOPIC.n.9, each needing a LABEL and a HELP_ID; it stops at
		// the first missing label or at a pair where either value comes back null from
		// getResource.
		for (int x = 0; x < 10; x++) {
			if (!(hasResource(sectionPrefix + x + "." + LABEL_KEY)))
				break;
			String labelTxt = getResource(sectionPrefix + x + "." + LABEL_KEY);
			String helpID = getResource(sectionPrefix + x + "." + HELP_ID_KEY);
			if ((labelTxt == null) || (helpID == null)) {
				break;
			}
			NullJideButton b = new NullJideButton();
			b.setButtonStyle(NullJideButton.HYPERLINK_STYLE);
			b.setHorizontalAlignment(JButton.LEFT);
			b.setForeground(Color.blue);
			b.setText(labelTxt);

			b.addActionListener(new CommandActionListener(helpID, true));
			// One constraints object serves every add, which works because GridBagLayout keeps its
			// own copy per component; only the link with no next label gets the larger height and
			// weight. If the next label exists but its HELP_ID is missing, the loop ends with no
			// link weighted this way.
			boolean lastLine = !(hasResource(sectionPrefix + (x + 1) + "." + LABEL_KEY));
			if (lastLine) {
				// let the last link take up the remaining vertical space
				sectionConstraints.gridheight = 10;
				sectionConstraints.weighty = 10.0;
			}
			sectionPanel.add(b, sectionConstraints);
		}

	}

	/**
	 * Loads the bundle by name on each call and returns true only when the key maps to a value; a
	 * missing bundle or key gives false without printing anything, unlike getResource.
	 */
	public boolean hasResource(String key) {
		boolean exists = false;
		try {
			ResourceBundle b = ResourceBundle.getBundle(bundleName);
			if (b != null) {
				exists = b.getString(key) != null;
			}
		} catch (MissingResourceException e) {
			// missing bundle or key: reported as not present
		}
		return exists;
	}

	/**
	 * A missing bundle or key is logged to standard error. The null result is then passed through
	 * StringPadder.trimToNull like any other value.
	 */
	public String getResource(String key) {
		String result = null;
		ResourceBundle b = null;
		try {
			b = ResourceBundle.getBundle(bundleName);
		} catch (MissingResourceException e) {
			System.err.println("Missing resource: " + key);
		}
		if (b != null && key != null) {
			try {
				result = b.getString(key);
			} catch (MissingResourceException e) {
				System.err.println("Missing resource: " + key);
			}
		}
		return StringPadder.trimToNull(result);
	}
}

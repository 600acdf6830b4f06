/*
 * Draws ListEntry items for ListPanel's list and combo box by setting up this one label for each
 * cell and returning it. Compact mode, which ListPanel uses for the combo box, only narrows the
 * border from 3 to 2 pixels.
 */
package com.ixroren.wallcooler.console.remote.list;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

/**
 * Entry renderer for ListPanel
 */
public class EntryRenderer extends JLabel implements ListCellRenderer {
	private boolean compact = false;

	/**
	 * Constructor
	 */
	public EntryRenderer(boolean compact) {
		this.compact = compact;
		if (!compact) {
			setBorder(new EmptyBorder(3, 3, 3, 3));
		} else {
			setBorder(new EmptyBorder(2, 2, 2, 2));
		}
	}

	/**
	 * Returns true if compact mode
	 * 
	 */
	private boolean isCompact() {
		return compact;
	}

	/*
	 * Generates a component for the list or combo box
	 */
	public Component getListCellRendererComponent(JList list, Object object,
			int index, boolean isSelected, boolean cellHasFocus) {
		ListEntry item = (ListEntry) object;

		ImageIcon icon = null;
		String text = "";

		// A null item, such as a combo box with no selection passes, leaves no icon and empty
		// text.
		if (item != null) {
			icon = item.getIcon();
			String title = item.getTitle();
			String description = item.getDescription();

			// With a description, the title Server and description Office give
			// <html><b>Server</b><br/>Office</html>.
			if (description != null) {
				String tmpText = "<html>";
				tmpText += "<b>" + title + "</b>";
				tmpText += "<br/>" + description;
				tmpText += "</html>";
				text = tmpText;
			} else {
				text = title;
			}
		}

		// Fill in values
		setIcon(icon);
		setText(text);
		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}
		setEnabled(list.isEnabled());
		setFont(list.getFont());
		// A JLabel is transparent by default, so without this the selection background would not
		// be painted.
		setOpaque(true); // Make opaque

		return this;
	}
}

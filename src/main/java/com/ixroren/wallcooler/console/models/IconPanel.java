/*
 * A JIDE content container that paints an optional icon in its top-right corner; the first
 * instance created is also kept as a static shared instance.
 */
package com.ixroren.wallcooler.console.models;

import com.jidesoft.swing.ContentContainer;

import java.awt.Graphics;

import javax.swing.Icon;

public class IconPanel extends ContentContainer {
	private Icon icon = null;
	private static IconPanel instance = null;

	public IconPanel() {
		if(instance == null) {
			instance = this;	
		}
	}
	
	public static IconPanel getInstance() {
		return instance;
	}
	
	public void setIcon(Icon icon) {
		this.icon = icon;
		this.repaint();
	}

	public Icon getIcon() {
		return icon;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		Icon i = getIcon();
		if (i != null) {
			// The icon sits 4 pixels in from the right and top: a 200-pixel-wide panel with a
			// 32-pixel icon draws it at x 164.
			i.paintIcon(this, g, (getWidth() - i.getIconWidth()) - 4, 4);
		}
	}
}

package com.ixroren.wallcooler.console;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

/**
 * Loads the console's icons from the classpath: "icons/help" at size "small" is the resource
 * /icons/help_small.png; a null size loads /icons/help.png. Icons are cached by path and size.
 */
public class Icons {
	private static final Hashtable<String, ImageIcon> cache = new Hashtable<String, ImageIcon>();

	/**
	 * Never null: a missing resource gives an image of the requested size with the icon name
	 * written in it.
	 */
	public static ImageIcon getIcon(String path, String size) {
		String key = path + "_" + size;
		ImageIcon icon = cache.get(key);
		if (icon == null) {
			String resource = "/" + path + (size != null ? "_" + size : "") + ".png";
			URL url = Icons.class.getResource(resource);
			if (url != null) {
				icon = new ImageIcon(url);
			} else {
				icon = createMissingIcon(path, getPixels(size));
			}
			cache.put(key, icon);
		}
		return icon;
	}

	/**
	 * With disabled set, the grey version of the icon.
	 */
	public static ImageIcon getIcon(String path, String size, boolean disabled) {
		if (!disabled) {
			return getIcon(path, size);
		}
		String key = path + "_" + size + "_disabled";
		ImageIcon icon = cache.get(key);
		if (icon == null) {
			icon = new ImageIcon(GrayFilter.createDisabledImage(getIcon(path, size).getImage()));
			cache.put(key, icon);
		}
		return icon;
	}

	/**
	 * Paints overlay onto a copy of base, at a SwingConstants compass position (for example
	 * SOUTH_EAST puts it in the bottom right corner).
	 */
	public static ImageIcon getOverlayIcon(Icon base, Icon overlay, int position) {
		int width = base.getIconWidth();
		int height = base.getIconHeight();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		base.paintIcon(null, g, 0, 0);

		int x = (width - overlay.getIconWidth()) / 2;
		int y = (height - overlay.getIconHeight()) / 2;
		if (position == SwingConstants.NORTH_WEST || position == SwingConstants.WEST || position == SwingConstants.SOUTH_WEST) {
			x = 0;
		} else if (position == SwingConstants.NORTH_EAST || position == SwingConstants.EAST || position == SwingConstants.SOUTH_EAST) {
			x = width - overlay.getIconWidth();
		}
		if (position == SwingConstants.NORTH_WEST || position == SwingConstants.NORTH || position == SwingConstants.NORTH_EAST) {
			y = 0;
		} else if (position == SwingConstants.SOUTH_WEST || position == SwingConstants.SOUTH || position == SwingConstants.SOUTH_EAST) {
			y = height - overlay.getIconHeight();
		}
		overlay.paintIcon(null, g, x, y);
		g.dispose();
		return new ImageIcon(image);
	}

	/**
	 * "small" 16, "medium" 24, "normal" 32, "large" 48 pixels; anything else 16.
	 */
	private static int getPixels(String size) {
		int pixels = 16;
		if ("medium".equals(size)) {
			pixels = 24;
		} else if ("normal".equals(size)) {
			pixels = 32;
		} else if ("large".equals(size)) {
			pixels = 48;
		}
		return pixels;
	}

	private static ImageIcon createMissingIcon(String path, int pixels) {
		BufferedImage image = new BufferedImage(pixels, pixels, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.lightGray);
		g.drawRect(0, 0, pixels - 1, pixels - 1);
		String name = String.valueOf(path);
		name = name.substring(name.lastIndexOf('/') + 1);
		g.setColor(Color.darkGray);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(6, pixels / 4)));
		g.drawString(name, 1, pixels / 2 + pixels / 8);
		g.dispose();
		return new ImageIcon(image);
	}
}

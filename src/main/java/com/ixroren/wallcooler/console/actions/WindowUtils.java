package com.ixroren.wallcooler.console.actions;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

public class WindowUtils {
	/**
	 * Centres the window over owner (over the screen when owner is null), then moves it back
	 * inside the usable screen area.
	 */
	public static void positionOver(Window w, Component owner) {
		w.setLocationRelativeTo(owner);
		Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		int x = Math.max(bounds.x, Math.min(w.getX(), bounds.x + bounds.width - w.getWidth()));
		int y = Math.max(bounds.y, Math.min(w.getY(), bounds.y + bounds.height - w.getHeight()));
		w.setLocation(x, y);
	}
}

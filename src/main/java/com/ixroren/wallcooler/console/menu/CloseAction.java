package com.ixroren.wallcooler.console.menu;

import com.ixroren.wallcooler.console.WallCoolerConsoleManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * File > Close: sends the console to the tray, as closing the window does.
 */
public class CloseAction extends AbstractAction {
	public CloseAction() {
		super("Close");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		WallCoolerConsoleManager.getInstance().minimizeToTray();
	}
}

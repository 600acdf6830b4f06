package com.ixroren.wallcooler.console.menu;

import com.ixroren.wallcooler.console.WallCoolerConsoleManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Help > About: shows the about dialog of the main window.
 */
public class AboutAction extends AbstractAction {
	@Override
	public void actionPerformed(ActionEvent e) {
		WallCoolerConsoleManager.getInstance().getMainWindow().showAboutDialog();
	}
}

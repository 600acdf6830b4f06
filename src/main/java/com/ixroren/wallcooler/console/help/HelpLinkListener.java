/*
 * Opens the help page for the key given at construction each time the action fires, through
 * HelpUrls.openHelp.
 */
package com.ixroren.wallcooler.console.help;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class HelpLinkListener implements ActionListener {
	private String key = "";
	
	public HelpLinkListener(String key) {
		this.key = key;
	}
	
	public void actionPerformed(ActionEvent e) {
		HelpUrls.openHelp(key);
	}

}

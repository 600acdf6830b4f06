package com.ixroren.wallcooler.console.actions;

import com.ixroren.wallcooler.console.help.HelpUrls;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CommandActionListener implements ActionListener {
	private String command=		"";
	private boolean openHelp= false;
	
	public CommandActionListener(String command, boolean openHelp) {
		this.command= command;
		this.openHelp= openHelp;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (openHelp) {
			HelpUrls.openHelp(command);
		} else {
			HelpUrls.browse(command);
		}
	}
	
	public void setCommand(String action) {
		this.command= action;
	}
}

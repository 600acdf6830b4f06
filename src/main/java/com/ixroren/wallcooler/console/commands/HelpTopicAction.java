package com.ixroren.wallcooler.console.commands;

import com.ixroren.wallcooler.console.Icons;
import com.ixroren.wallcooler.console.help.HelpUrls;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The help link of a pane title: an icon with no text that opens the pane's help topic.
 */
public class HelpTopicAction extends AbstractAction {
	private String helpTopic = null;

	public HelpTopicAction(String helpTopic) {
		this.helpTopic = helpTopic;
		putValue(SMALL_ICON, Icons.getIcon("icons/help", "small"));
		putValue(SHORT_DESCRIPTION, "Help");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		HelpUrls.openHelp(helpTopic);
	}
}

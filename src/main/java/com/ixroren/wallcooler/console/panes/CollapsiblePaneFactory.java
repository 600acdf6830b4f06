package com.ixroren.wallcooler.console.panes;

import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.pane.CollapsiblePanes;
import com.jidesoft.swing.NullJideButton;
import com.ixroren.wallcooler.console.Icons;
import com.ixroren.wallcooler.console.commands.HelpTopicAction;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

/**
 * <p><b>Title</b>: CollapsiblePaneFactory</p>
 * <p><b>Description</b>: Factory class to construct CollapsiblePane components.</p>
 */
public class CollapsiblePaneFactory {
	public static CollapsiblePane createPane(String iconPrefix, String iconSuffix, String paneHeader, String helpTopic) {
		return createPane(Icons.getIcon(iconPrefix, iconSuffix), paneHeader, helpTopic);
	}
	
	public static CollapsiblePane createPane(Icon icon, String paneHeader, String helpTopic) {
		CollapsiblePane pane= new CollapsiblePane();
		pane.setTitle(paneHeader); 
		pane.setTitleIcon(icon);
		pane.getContentPane().setLayout(new BorderLayout());
		pane.setSteps(1);
		pane.setFocusPainted(false);
		pane.setCollapsible(true);
		pane.getContentPane().setBorder(new EmptyBorder(4, 4, 4, 4));
		if (helpTopic != null) {
			NullJideButton linkButton= new NullJideButton();
			linkButton.setText(null);
			linkButton.setButtonStyle(NullJideButton.HYPERLINK_STYLE);
			linkButton.setBorder(new EmptyBorder(0, 0, 0, 0));
			linkButton.setMargin(new Insets(0, 0, 0, 0));
			linkButton.setAction(new HelpTopicAction(helpTopic));
			pane.setTitleComponent(linkButton);
		}
		return pane;
	}
	
	
	public static CollapsiblePanes createPaneGroup() {
		CollapsiblePanes panes= new CollapsiblePanes();
		panes.setBorder(new EmptyBorder(0, 10, 10, 10));
		return panes;
	}
}

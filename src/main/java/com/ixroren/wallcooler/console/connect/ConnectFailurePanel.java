package com.ixroren.wallcooler.console.connect;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.pane.CollapsiblePanes;
import com.ixroren.wallcooler.console.Icons;
import com.ixroren.wallcooler.console.WallCoolerConsoleManager;
import com.ixroren.wallcooler.console.help.TopicPanel;
import com.ixroren.wallcooler.console.panes.CollapsiblePaneFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * <p><b>Title</b>: ConnectFailurePanel</p>
 * <p><b>Description</b>: Shown when the console cannot reach the WallCooler
 * Service; offers a button to retry the connection.</p>
 */
public class ConnectFailurePanel extends JPanel {
	public static final String MESSAGE=		
		"<html><b>Unable to connect to WallCooler Service</b><br/>" + 
		"Your WallCooler Service is not running or you have been denied access to it.<br/>" +
		"Once the service is started, click on <b>Connect</b> to refresh the console.</html>";

	public ConnectFailurePanel() {
		this.setLayout(new BorderLayout());
		this.add(buildContent(), BorderLayout.CENTER);
    }
	
    private JComponent buildContent() {
    	CollapsiblePanes panes= new CollapsiblePanes();
    	
    	{
    		CollapsiblePane pane= CollapsiblePaneFactory.createPane(null, "Connect to WallCooler Service", null);
    		pane.setBorder(new EmptyBorder(0, 50, 0, 50));
    		panes.add(pane);
    		
			JPanel filler= new JPanel();
			filler.setOpaque(false);
			filler.setBorder(new EmptyBorder(10, 10, 10, 10));
			filler.setLayout(new BorderLayout());
			
			pane.getContentPane().add(filler, BorderLayout.CENTER);

			JLabel label= new JLabel();
			label.setText(MESSAGE);
			filler.add(label, BorderLayout.CENTER);
			
			JButton retryButton= new JButton("Connect");
			retryButton.addActionListener(new RetryListener()); 
			retryButton.setOpaque(false);
			
			ButtonPanel retryBar= new ButtonPanel(SwingConstants.CENTER);
			retryBar.setBorder(new EmptyBorder(10, 10, 0, 10));
			retryBar.setOpaque(false);
			retryBar.addButton(retryButton);

			filler.add(retryBar, BorderLayout.SOUTH);
			
			pane.setTitleIcon(Icons.getIcon("icons/my_account", "normal"));
			pane.setEmphasized(true);
			pane.setCollapsible(false);
    	}
		
		{
			CollapsiblePane topicsPane= CollapsiblePaneFactory.createPane(Icons.getIcon("icons/help", "normal"), "Related Topics", null);
	    	topicsPane.setBorder(new EmptyBorder(0, 50, 0, 50));
			
	    	TopicPanel topicPanel= new TopicPanel();
	    	topicPanel.setBundleName("res.locale.helptopics.console_connect");
	    	topicsPane.getContentPane().add(topicPanel, BorderLayout.CENTER);
			
			panes.add(topicsPane);
		}
		
		panes.addExpansion();
		return new JScrollPane(panes);
    }

	class RetryListener implements ActionListener{
		@Override
		public void actionPerformed(ActionEvent e) {
			// disconnect and retry
			WallCoolerConsoleManager.getInstance().getRpcClient().disconnect();
			WallCoolerConsoleManager.getInstance().activate();
		}
	}
}

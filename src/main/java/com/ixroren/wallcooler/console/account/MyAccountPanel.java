package com.ixroren.wallcooler.console.account;

import com.obmevel.util.Diagnostics;
import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.pane.CollapsiblePanes;
import com.jidesoft.swing.JideTabbedPane;
import com.ixroren.wallcooler.core.connection.Connection;
import com.ixroren.wallcooler.core.connection.ConnectionListener;
import com.ixroren.wallcooler.core.connection.ConnectionRegistry;
import com.ixroren.wallcooler.console.WallCoolerConsoleManager;
import com.ixroren.wallcooler.console.control.ConsoleItem;
import com.ixroren.wallcooler.console.format.ConnectionDetailPanel;
import com.ixroren.wallcooler.console.format.ConnectionText;
import com.ixroren.wallcooler.console.help.TopicPanel;
import com.ixroren.wallcooler.console.panes.CollapsiblePaneFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class MyAccountPanel extends ConsoleItem {
	private static final String MY_ACCOUNT_CARD= "MyAccount";
	private static final String SIGN_IN_CARD= "SignIn";
	
	private JPanel cardPanel;
	
	private AccountLoginPanel accountLoginPanel=				new AccountLoginPanel();		// controller
	private AccountPanel accountPanel=							new AccountPanel();				// controller
	private RemoteNetworkPanel remoteNetworkPanel=				new RemoteNetworkPanel();		// controller
	private ConnectionDetailPanel connectionDetailPanel=		new ConnectionDetailPanel();	// controller
	
	
	private CollapsiblePane signInPane=				CollapsiblePaneFactory.createPane("icons/my_account", "normal", "Sign in to WallCooler", 				"CONTEXT_ACCOUNT_SIGNIN");
	private CollapsiblePane myAccountPane=			CollapsiblePaneFactory.createPane("icons/my_account_in", "normal", "My Account", 						"CONTEXT_ACCOUNT_GENERAL");
	private CollapsiblePane myConnectionPane=		CollapsiblePaneFactory.createPane("icons/my_account_in", "normal", "My Connection", 					"CONTEXT_ACCOUNT_BRIDGE");
	private CollapsiblePane connectPane=			CollapsiblePaneFactory.createPane("icons/vpn/connect", "normal", "Connect to Remote Network", 	"CONTEXT_ACCOUNT_CONNECT");
	
	private AccountStateListener listener=	new AccountStateListener();
	

	public MyAccountPanel() {
		{
	        JPanel panel= new JPanel();
	        panel.setLayout(new CardLayout());
	        panel.setOpaque(false);

			{
				JideTabbedPane tabb=new JideTabbedPane();
				tabb.setTabPlacement(JideTabbedPane.TOP);
				tabb.addTab("General", buildMyAccountTab());
				tabb.setOpaque(false);
				tabb.setFocusable(false);
			
		        panel.add(tabb, MY_ACCOUNT_CARD);
			}
    		
			panel.add(buildSignInTab(), SIGN_IN_CARD);
	        cardPanel= panel;
			
		}
		
		connectionDetailPanel.setStatsVisible(false); 	// hide connection stats
	}
	
	private JComponent buildMyAccountTab() {
		CollapsiblePanes panes= CollapsiblePaneFactory.createPaneGroup();
		
		{
			CollapsiblePane pane= myAccountPane;
			panes.add(pane);
			pane.getContentPane().add(accountPanel.getPanel(), BorderLayout.CENTER);
		}
		
		{
			CollapsiblePane pane= connectPane;
			panes.add(pane);
			pane.getContentPane().add(remoteNetworkPanel.getPanel(), BorderLayout.CENTER);
		}
		
		{
			CollapsiblePane pane= myConnectionPane;
			panes.add(pane);
			pane.getContentPane().add(connectionDetailPanel.getPanel(), BorderLayout.CENTER);
			
			pane.setVisible(false);
		}
		
		{
			CollapsiblePane pane= CollapsiblePaneFactory.createPane("icons/help", "normal", "Related Topics", null);
			
			TopicPanel topicPanel= new TopicPanel();
			topicPanel.setBundleName("res.locale.helptopics.myaccount");
	    	pane.getContentPane().add(topicPanel, BorderLayout.CENTER);
			
			panes.add(pane);
		}
		
		panes.addExpansion();
		return new JScrollPane(panes);
	}
	
	
	private JComponent buildSignInTab() {
		CollapsiblePanes panes= CollapsiblePaneFactory.createPaneGroup();
		
		{
			CollapsiblePane pane= signInPane;
			panes.add(pane);
			pane.getContentPane().add(accountLoginPanel.getPanel(), BorderLayout.CENTER);
			pane.setEmphasized(true);
			pane.setCollapsible(false);
			
			
		}
		
		{
			CollapsiblePane pane= CollapsiblePaneFactory.createPane("icons/help", "normal", "Related Topics", null);
	    	
	    	TopicPanel topicPanel= new TopicPanel();
	    	topicPanel.setBundleName("res.locale.helptopics.signin_topics");
	    	pane.getContentPane().add(topicPanel, BorderLayout.CENTER);
			
			panes.add(pane);
		}
		
		panes.addExpansion();
		return new JScrollPane(panes);
	}	
	
	private void refreshConnectionState() {
		Connection connection;
		boolean viewHost= (getConnectionState().getRole() == 1);
		if (viewHost) {
			connection= WallCoolerConsoleManager.getSessionModel().getConnection(0);
		} else {
			connection= WallCoolerConsoleManager.getSessionModel().getActiveConnection();
		}
		if (connection != null) {
			// hide connection info if disconnected
			if (!connection.isConnected()) {
				connection= null;		
			}
		}
		
		boolean signedIn= getConnectionState().isSignedIn();
		
		// The same connection also changes (opening -> open), so the card is refreshed either way.
		if (connectionDetailPanel.getModel() != connection) {
			connectionDetailPanel.setModel(connection);
		} else {
			connectionDetailPanel.updateView();
		}
		myConnectionPane.setTitleIcon(ConnectionText.getBridgeStateIcon(connection, "large"));
		myConnectionPane.setTitle(ConnectionText.getLabel(connection));
		
		boolean connectionVisible= (connection != null);
		if (connectionVisible != myConnectionPane.isVisible()) {
			myConnectionPane.setVisible(connectionVisible);
			if (connection == null) {
				remoteNetworkPanel.updateView();
			}
		}
		
		boolean connectVisible=  (connection == null) && signedIn;

		if (connectVisible != connectPane.isVisible()) {
			remoteNetworkPanel.refresh();
			connectPane.setVisible(connectVisible);
		}	
	}

	@Override
	protected JComponent createPanelContent() {
		return cardPanel;
	}

	
	@Override
 	protected void loadData() {
 		long timeModelInit= System.currentTimeMillis();
 		Diagnostics.logStart("MyAccountDisplayPanel.initializePanel", timeModelInit);

 		
		WallCoolerConsoleManager.getSessionModel().addListener(listener);
		
		accountPanel.refresh();
		accountLoginPanel.refresh();
		
		remoteNetworkPanel.refresh();
		connectionDetailPanel.refresh();
		
 		Diagnostics.logEnd("MyAccountDisplayPanel.initializePanel", timeModelInit);
	}

	@Override
	public void activate() {
		String cardName= getConnectionState().isSignedIn() ? MY_ACCOUNT_CARD : SIGN_IN_CARD;
		((CardLayout)cardPanel.getLayout()).show(cardPanel, cardName);
	}
	
	@Override
	public void updateView() {
		long time= System.currentTimeMillis();
		Diagnostics.logStart("MyAccountDisplayPanel.updateDisplay()", time);

		// The card follows the account, so signing out brings back the sign-in form.
		activate();
		accountPanel.updateView();
		accountLoginPanel.updateView();
		
		refreshConnectionState();
		
		if (connectPane.isVisible()) {
			remoteNetworkPanel.updateView();
		}
		
		if (myConnectionPane.isVisible()) {
			connectionDetailPanel.updateView();
		}
		
		myAccountPane.setTitleIcon(AccountDisplay.getAccountIcon(getConnectionState(), "normal"));
		signInPane.setTitleIcon(AccountDisplay.getAccountIcon(getConnectionState(), "normal"));
		
		Diagnostics.logEnd("MyAccountDisplayPanel.updateDisplay()", time);
	}
	
	@Override
	public void onRefreshFinished() {
		accountPanel.onRefreshFinished();
		accountLoginPanel.onRefreshFinished();
		if (connectPane.isVisible()) {
			remoteNetworkPanel.onRefreshFinished();
		}
		
		if (myConnectionPane.isVisible()) {
			connectionDetailPanel.onRefreshFinished();
		}
	}
	
	class AccountStateListener implements ConnectionListener {
		@Override
		public void onConnectionRemoved(ConnectionRegistry source, Connection c) {
			refreshConnectionStateLater();
		}
		
		@Override
		public void onConnectionAdded(ConnectionRegistry source, Connection c) {
		}
		
		@Override
		public void onConnectionUpdated(ConnectionRegistry source, Connection c, int oldState, int newState) {
			refreshConnectionStateLater();
		}
		
		// Registry events arrive on JMX threads; the panes are changed on the EDT.
		private void refreshConnectionStateLater() {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					refreshConnectionState();
				}
			});
		}
	}
}

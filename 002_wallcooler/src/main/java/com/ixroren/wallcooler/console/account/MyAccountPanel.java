package com.ixroren.wallcooler.console.account;

import com.obmevel.util.Timing;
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
		boolean viewHost= (getAccount().getConfiguration().getRole() == 1);
		if (viewHost) {
			connection= WallCoolerConsoleManager.getConnections().getConnection(0);
		} else {
			connection= WallCoolerConsoleManager.getConnections().getActiveConnection();
		}
		if (connection != null) {
			// hide connection info if disconnected
			if (!connection.isConnected()) {
				connection= null;		
			}
		}
		
		boolean canSignIn= getAccount().canSignIn();
		
		if (remoteNetworkPanel.getConnection() != connection) {
			connectionDetailPanel.setModel(connection);
			myConnectionPane.setTitleIcon(ConnectionText.getBridgeStateIcon(connection, "large"));
			myConnectionPane.setTitle(ConnectionText.getLabel(connection));
		}
		
		boolean connectionVisible= (connection != null);
		if (connectionVisible != myConnectionPane.isVisible()) {
			myConnectionPane.setVisible(connectionVisible);
			if (connection == null) {
				remoteNetworkPanel.updateView();
			}
		}
		
		boolean connectVisible=  (connection == null) && canSignIn;

		if (connectVisible != connectPane.isVisible()) {
			remoteNetworkPanel.refresh();
			connectPane.setVisible(connectVisible);
		}	
	}

	@Override
	protected JComponent getContentComponent() {
		return cardPanel;
	}

	
	@Override
 	protected void initializePanel() {
 		long timeModelInit= System.currentTimeMillis();
 		Timing.begin("MyAccountDisplayPanel.initializePanel", timeModelInit);

 		
		WallCoolerConsoleManager.getConnections().addConnectionListener(listener);
		
		accountPanel.refresh();
		accountLoginPanel.refresh();
		
		remoteNetworkPanel.refresh();
		connectionDetailPanel.refresh();
		
 		Timing.end("MyAccountDisplayPanel.initializePanel", timeModelInit);
	}

	@Override
	public void activate() {
		String cardName= getAccount().isSignedIn() ? MY_ACCOUNT_CARD : SIGN_IN_CARD;
		((CardLayout)cardPanel.getLayout()).show(cardPanel, cardName);
	}
	
	@Override
	public void updateView() {
		long time= System.currentTimeMillis();
		Timing.begin("MyAccountDisplayPanel.updateDisplay()", time);

		accountPanel.updateView();
		accountLoginPanel.updateView();
		
		refreshConnectionState();
		
		if (connectPane.isVisible()) {
			remoteNetworkPanel.updateView();
		}
		
		if (myConnectionPane.isVisible()) {
			connectionDetailPanel.updateView();
		}
		
		myAccountPane.setTitleIcon(AccountDisplay.getAccountIcon(getAccount(), "normal"));
		signInPane.setTitleIcon(AccountDisplay.getAccountIcon(getAccount(), "normal"));
		
		Timing.end("MyAccountDisplayPanel.updateDisplay()", time);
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
		public void connectionRemoved(ConnectionRegistry source, Connection c) {
			refreshConnectionState();
		}
		
		@Override
		public void connectionAdded(ConnectionRegistry source, Connection c) {
		}
		
		@Override
		public void connectionStateChanged(ConnectionRegistry source, Connection c, int oldState, int newState) {
			refreshConnectionState();
		}
	}
}

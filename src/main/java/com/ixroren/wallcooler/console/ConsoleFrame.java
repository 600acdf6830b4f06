/*
 * Builds and drives the console's main window: a docking holder whose workspace swaps background
 * panels through a card layout, with docked control and history frames, a command menu bar and a
 * status bar. The constructor only sets the title, the icon and the close listener; restoreLayout
 * has to run afterwards to build the menu, status bar, workspace and frames and to load the saved
 * layouts. onConnectionChanged then switches frame availability and the background card, and
 * restoreWindow shows the deferred frames on its first call. currentPanelKey, shared by hasPanel,
 * addBackgroundPanel and showBackgroundPanel, records the card key last shown.
 */
package com.ixroren.wallcooler.console;

import com.jidesoft.action.CommandBarFactory;
import com.jidesoft.action.CommandMenuBar;
import com.jidesoft.action.DefaultDockableBarDockableHolder;
import com.jidesoft.swing.ContentContainer;
import com.jidesoft.swing.JideMenu;
import com.jidesoft.swing.JideSwingUtilities;
import com.ixroren.wallcooler.session.AccountManager;
import com.ixroren.wallcooler.session.JmxAgentClient;
import com.ixroren.wallcooler.console.connect.ConnectFailurePanel;
import com.ixroren.wallcooler.console.history.HistoryFrame;
import com.ixroren.wallcooler.console.menu.AboutAction;
import com.ixroren.wallcooler.console.menu.CloseAction;
import com.ixroren.wallcooler.console.command.SignOutAction;
import com.ixroren.wallcooler.console.account.AccountDisplay;
import com.ixroren.wallcooler.console.account.SkinManager;
import com.ixroren.wallcooler.console.about.AboutDialog;
import com.ixroren.wallcooler.console.actions.CommandActionListener;
import com.ixroren.wallcooler.console.actions.DialogHelper;
import com.ixroren.wallcooler.console.control.ControlFrame;
import com.ixroren.wallcooler.console.help.HelpLinkListener;
import com.ixroren.wallcooler.console.models.IconPanel;
import com.obmevel.util.PropertyBundle;
import com.obmevel.util.Diagnostics;
import com.obmevel.util.StringPadder;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * Represents the main console visible to the user
 */
public class ConsoleFrame extends DefaultDockableBarDockableHolder {
	
	/**
	 * The initial layout is read from the initial-layout directory, while the user's layout is
	 * both read from and saved to the settings directory under LAYOUT_FILE.
	 */
	private static final String INITIAL_LAYOUT_FILE = "wallcooler.ilayout";
	private static final String LAYOUT_FILE = "wallcooler.layout";
	/**
	 * Keys passed to the docking manager to look up, show, enable and disable the two docked
	 * frames; getFrame and showFrame only find a frame registered under the same key.
	 */
	private static final String CONTROL_FRAME_ID = "Control";
	private static final String HISTORY_FRAME_ID = "History";	
	/**
	 * Card names in the workspace card layout; onConnectionChanged switches between these two
	 * cards.
	 */
	public static final String EMPTY_PANEL_KEY = "BACKPANEL_EMPTY";
	public static final String RPC_CONNECT_KEY = "BCP_RPC_CONNECT";	
	
	private StatusBarPanel statusBar = new StatusBarPanel();
	private int index = -1;	

	private CardLayout cardLayout = new CardLayout();
	/**
	 * Key of the background card last passed to showBackgroundPanel, or null before any card was
	 * shown; hasPanel compares against it.
	 */
	private String currentPanelKey = null;

	private AboutDialog dialog = null;
	/**
	 * Set by the first restoreWindow call, so the docking manager's showInitial runs only once.
	 */
	private boolean shownOnce = false;
	
	public ConsoleFrame() throws HeadlessException {
	    super("");
	
	    // Set the title of the form
	    PropertyBundle versionInfo = WallCoolerConsoleManager.getInstance().getVersionInfo();
	    // Missing properties fall back to defaults, so an empty bundle gives the title "Ukn 0.0";
	    // with title X, max 3 and min 1 the title reads "X 3.1".
	    String title = versionInfo.getProperty("Version-Title", "Ukn");
	    setTitle(title + ' ' + versionInfo.getProperty("Version-Max", "0") +
	             '.' + versionInfo.getProperty("Version-Min", "0"));
	    
	    // Set the frame icon
	    setIconImage(Icons.getIcon("icons/logo", "normal").getImage());    
	    // Listener to handle console window interactions
	    this.addWindowListener(new ClosingListener());
	}
	
	public void setIndex(int index) {
	    this.index = index;
	}
	
	public int getIndex() {
	    return this.index;
	}
	
	/**
	 * Must run before the window is shown: it registers the frames that getControlFrame,
	 * getHistoryFrame and restoreWindow rely on.
	 */
	public void restoreLayout() {
	    // Initialize the quick skin manager
        int skinId = SkinManager.SKIN_DEFAULT;
        // The default skin is used whenever the user is not signed in.
        if (WallCoolerConsoleManager.getServiceState().isSignedIn()) {
            // A signed-in user gets the skin stored in their account details; everyone else keeps
            // the default.
            skinId = WallCoolerConsoleManager.getServiceState().getDetailInfo().getSkin();
        }
        SkinManager.setSkin(skinId);

        // Closing is handled by the window listener
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        // Set up the DockingManager
        this.getDockingManager().getDockedFrameContainer().setOpaque(false);
        // This BorderLayout is replaced by the card layout when setupWorkspace runs below.
        this.getDockingManager().getWorkspace().setLayout(new BorderLayout());
        this.getDockingManager().setHeavyweightComponentEnabled(false);
        this.getDockingManager().getWorkspace().setOpaque(false);

        // Set up our toolbar / menubar
        this.getDockableBarManager().addDockableBar(this.createMenuBar());

        // Set up our status bar
        this.getContentPane().add(
            this.statusBar.createStatusBar(),
            BorderLayout.PAGE_END);

        // Set up the workspace: Initialize panels.
        this.getDockingManager().beginLoadLayoutData();
        
        // Background cards and both docked frames are added between beginLoadLayoutData and
        // loadLayoutData, so they exist before any layout data is applied.
        this.setupWorkspace();      

        this.getDockingManager().addFrame(
            new ControlFrame(this));
        
        this.getDockingManager().addFrame(
            new HistoryFrame());

        // Frames are shown later through showInitial()
        this.getDockingManager().setShowInitial(false);

        // Layouts are applied in two steps: the initial layout first, then the user's file, which
        // is read by both the layout persistence and the docking manager.
        this.getLayoutPersistence().loadLayoutData();
        
        // A failed initial layout does not skip the user's saved layout. An exception is only
        // printed, and the window is still centered and usable.
        WallCoolerConsoleManager manager = WallCoolerConsoleManager.getInstance();          
        try {
            this.getDockingManager().setShowInitial(false);          
            this.getLayoutPersistence().loadInitialLayout(
                manager.getInitialLayoutDirPath() + ConsoleFrame.INITIAL_LAYOUT_FILE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try {
            this.getLayoutPersistence().loadLayoutDataFromFile(
                manager.getSettingsDirPath() + ConsoleFrame.LAYOUT_FILE);
            this.getDockingManager().loadLayoutDataFromFile(
                manager.getSettingsDirPath() + ConsoleFrame.LAYOUT_FILE);
        }
        catch (Exception e) 
        { 
            e.printStackTrace();
        }      
        
        // Centering runs last, whether or not either layout load succeeded.
        JideSwingUtilities.centerWindow(this);    
	}
	
	public ControlFrame getControlFrame() {
	    // refreshPanels treats a null result from this lookup as no control frame.
	    return (ControlFrame)this.getDockingManager().getFrame(ConsoleFrame.CONTROL_FRAME_ID);
	}
	
	public HistoryFrame getHistoryFrame() {
	    return (HistoryFrame)this.getDockingManager().getFrame(ConsoleFrame.HISTORY_FRAME_ID);
	}
	
	/**
     * Called when the connection with the server changes
     */
    public void onConnectionChanged(JmxAgentClient state) {
        // On connect both frames become available and load their content; the empty card replaces
        // the connect-failure card only when that card is the one showing, so any other card that
        // was showing stays.
        if (state.isConnected()) {            
            this.getDockingManager().setFrameAvailable(ConsoleFrame.CONTROL_FRAME_ID);
            this.getDockingManager().setFrameAvailable(ConsoleFrame.HISTORY_FRAME_ID);                    
            this.getControlFrame().initializePanel();
            this.getHistoryFrame().refresh();
            if (this.hasPanel(ConsoleFrame.RPC_CONNECT_KEY)) {
                this.showBackgroundPanel(ConsoleFrame.EMPTY_PANEL_KEY);
            }
        }
        else {
            // On disconnect both frames are disabled and the connect-failure card is shown.
            this.getDockingManager().setFrameUnavailable(ConsoleFrame.CONTROL_FRAME_ID);
            this.getDockingManager().setFrameUnavailable(ConsoleFrame.HISTORY_FRAME_ID);
            this.showBackgroundPanel(ConsoleFrame.RPC_CONNECT_KEY);         
        }        

        // Runs in both branches, since the tray icon depends on the agent connection.
        this.updateTrayIcon();
    }

    public void updateTrayIcon() {
        IconPanel iconPanel = IconPanel.getInstance();
        // Without an IconPanel instance there is nothing to update.
        if (iconPanel != null) {
            AccountManager serviceState = WallCoolerConsoleManager.getServiceState();
            // The icon is cleared unless the agent is connected and the user is signed in.
            if (!serviceState.isAgentConnected() || !serviceState.isSignedIn()) {
                iconPanel.setIcon(null);
            }
            else {
                iconPanel.setIcon(AccountDisplay.getSkinIcon(serviceState, "normal"));
            }               
        }
    }
	
	/**
	 * Writes the docking manager's layout to the same settings file that restoreLayout reads back.
	 */
	public void saveLayout() {       
	    this.getDockingManager().saveLayoutDataToFile(
	        WallCoolerConsoleManager.getInstance().getSettingsDirPath()
	        + ConsoleFrame.LAYOUT_FILE);           
	}

     
	/**
     * Refreshes the currently opened panels
     */
    public void refreshPanels() {
        // The control frame may be absent, so its action states are updated only when it exists;
        // the status text is refreshed in either case.
        ControlFrame controlFrame = this.getControlFrame();      
        if (controlFrame != null) {
            controlFrame.updateActionStates();
        }
        
        this.statusBar.refreshStatus();
    }
    
    protected ContentContainer createContentContainer() {
        // Makes the holder's content container an IconPanel.
        return new IconPanel();
    }
    
    /**
     * Initializes the background panels for this frame.
     */
    private void setupWorkspace() {
        // Workspace uses a card layout to swap one background panel for another
        this.getDockingManager().getWorkspace().setLayout(this.cardLayout);
        
        JPanel emptyPanel = new JPanel();
        emptyPanel.setOpaque(false);
        // The empty card is transparent so the workspace background shows through; being added
        // first, it is the card the layout shows until another is chosen.
        this.addBackgroundPanel(emptyPanel, ConsoleFrame.EMPTY_PANEL_KEY);
        this.addBackgroundPanel(new ConnectFailurePanel(), ConsoleFrame.RPC_CONNECT_KEY);
    }
    
    /**
     * Adds a panel to the background of the display.
     * 
     * @param c component to add to background.
     * @param key unique key to identify this background panel
     */
    public void addBackgroundPanel(JComponent c, String key) {
        // The check compares against the card currently shown, so a panel is added unless its key
        // is the current one.
        if (!this.hasPanel(key)) {
            this.getDockingManager().getWorkspace().add(c, key);
        }
    }
    
    /**
     * Checks if specified panel is already shown
     * 
     * @param key key string to use.
     */
    public boolean hasPanel(String key) {
        // True when the key equals the card last shown by showBackgroundPanel; before any card is
        // shown the current key is null.
        return StringPadder.isEqual(key, this.currentPanelKey);
    }

    /**
     * Shows specified background panel (by key)
     * 
     * @param key key string to use to retrieve panel.
     */
    public void showBackgroundPanel(String key) {
        long time = System.currentTimeMillis();
        Diagnostics.logStart("setBackgroundPanel()",time);
        // The key becomes current even if the card layout holds no card under that name, in which
        // case the display does not change.
        this.cardLayout.show(this.getDockingManager().getWorkspace(), key);  
        this.currentPanelKey = key;
        Diagnostics.logEnd("setBackgroundPanel()",time);
    }
    
    /**
     * Shows the about dialog
     */
    public void showAboutDialog() {
        // The dialog is built, packed and positioned once and reused on later calls; because it is
        // modal, setVisible blocks until the dialog is closed.
        if (this.dialog == null) {
            this.dialog = new AboutDialog(this);
            this.dialog.setModal(true);
            this.dialog.setResizable(false);
            this.dialog.pack(); 
            this.dialog.setLocationRelativeTo(this);

            DialogHelper.install(this.dialog,this);
        }
        this.dialog.setVisible(true);
    }
    
    /**
     * Shows the main console window
     */
    public void restoreWindow() {
        // The first call shows the frames deferred by setShowInitial(false) in restoreLayout;
        // later calls only bring the window back.
        if (!shownOnce) {
            // Initial trigger of docking frame
            shownOnce = true;
            getDockingManager().showInitial();
            // Clearing only the ICONIFIED bit keeps the rest of the state: ICONIFIED combined with
            // MAXIMIZED_BOTH becomes MAXIMIZED_BOTH.
            this.setExtendedState(this.getExtendedState() & ~java.awt.Frame.ICONIFIED);
        }
        else {
            this.setExtendedState(this.getExtendedState() & ~java.awt.Frame.ICONIFIED);
            this.setVisible(true);
            this.toFront();                
        }
    }
    
    public CommandMenuBar createMenuBar() {
		CommandMenuBar commandMenuBar = new CommandMenuBar();
		JMenu menu;
		commandMenuBar.setStretch(true);
		commandMenuBar.setPaintBackground(false);
		commandMenuBar.setFloatable(false);
		// The key names this bar for the dockable bar manager.
		commandMenuBar.setKey("MenuBar");
		
		commandMenuBar.add(this.createFileMenu());
		commandMenuBar.add(this.createViewMenu());				
		commandMenuBar.add(createHelpMenu());
	
		// The look-and-feel menu appears only when diagnostics are enabled.
		if (Diagnostics.isEnabled()) {
			menu = CommandBarFactory.createLookAndFeelMenu(this);
			commandMenuBar.add(menu);
		}
		
		return commandMenuBar;
	}
	
    private JMenu createFileMenu() {
        JideMenu menu = new JideMenu("File");
        menu.setMnemonic('F');
                        
        menu.add(this.createAccountMenu());        
        menu.addSeparator();
        
        JMenuItem item = new JMenuItem("Sign Out");
        // The action set here drives the item, and its properties may replace the text passed to
        // the constructor.
        item.setAction(new SignOutAction());
        menu.add(item);
        menu.addSeparator();
        
        item = new JMenuItem("Close");
        item.setAction(new CloseAction());
        menu.add(item);      
        return menu;     
    }
    
    private JMenu createAccountMenu() {
        JideMenu menu = new JideMenu("My Account");
        menu.setMnemonic('M');
        menu.setIcon(Icons.getIcon("icons/web_fill", "small"));
        
        JMenuItem item = new JMenuItem("Change password...");
        // Each account item sends its command key through CommandActionListener.
        item.addActionListener(new CommandActionListener(
            "ONLINE_CHANGE_PASSWORD", true));        
        menu.add(item);
      
        item = new JMenuItem("Go to My Online Account");
        item.addActionListener(new CommandActionListener(
            "ONLINE_MYACCOUNT", true));        
        menu.add(item); 
      
        return menu;
    }
	
	private JMenu createViewMenu() {
		JideMenu menu = new JideMenu("View");
		menu.setMnemonic('V');
		
		JMenuItem monitorPanel = new JMenuItem("Control Panel", null);
		monitorPanel.setMnemonic('P');
		// Ctrl+Alt+P shows the control frame by its key; the history item below uses Ctrl+Shift+C.
		monitorPanel.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
		monitorPanel.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getDockingManager().showFrame(CONTROL_FRAME_ID);
			}
		});

		menu.add(monitorPanel);
		
		JMenuItem historyPanel = new JMenuItem("History Panel", null);
		historyPanel.setMnemonic('A');
		historyPanel.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK));
		historyPanel.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getDockingManager().showFrame(HISTORY_FRAME_ID);
			}
		});
		menu.add(historyPanel);
		return menu;
	}
	
	/**
     * Gets the help menu
     * 
     * @return Help menu
     */
    private static JMenu createHelpMenu() {
        JideMenu menu = new JideMenu("Help");
        menu.setMnemonic('H');

        JMenuItem item = new JMenuItem("Online Documentation");
        item.setMnemonic('A');
        item.addActionListener(new HelpLinkListener("HELP_MAIN"));
        item.setIcon(Icons.getIcon("icons/help", "small"));
        menu.add(item);

        item = new JMenuItem("Online Forum");
        item.setMnemonic('A');
        item.addActionListener(new HelpLinkListener("HELP_FORUMS"));
        menu.add(item);
        
        item = new JMenuItem("FAQ");
        item.setMnemonic('A');
        item.addActionListener(new HelpLinkListener("HELP_FAQ"));
        menu.add(item);        
        
        item = new JMenuItem("Getting Started");
        item.setMnemonic('A');
        item.addActionListener(new HelpLinkListener("HELP_GETTING_STARTED"));
        menu.add(item);
        
        menu.addSeparator();
                        
        item = new JMenuItem("Check for Update");
        item.setMnemonic('A');
        item.addActionListener(new HelpLinkListener("HELP_CHECK_UPDATE"));
        menu.add(item);
      
        item = new JMenuItem("Report a Problem");
        item.setMnemonic('A');
        item.addActionListener(new HelpLinkListener("HELP_REPORT_PROBLEM"));
        menu.add(item);
        
        menu.addSeparator();
                
        item = new JMenuItem("About WallCooler");
        item.setMnemonic('A');
        item.setIcon(Icons.getIcon("icons/logo", "small"));
        item.addActionListener(new AboutAction());           
        menu.add(item);
        
        return menu;
    }
    
    /**
     * With DO_NOTHING_ON_CLOSE set in restoreLayout, closing the window only calls minimizeToTray
     * and does not dispose the frame.
     */
    class ClosingListener extends WindowAdapter {
		@Override public void windowClosing(WindowEvent e) {
		    // Closing the console minimizes it to the tray
		    WallCoolerConsoleManager.getInstance().minimizeToTray();
		}        
	}
} // End of ConsoleFrame

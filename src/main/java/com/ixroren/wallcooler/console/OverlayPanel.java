package com.ixroren.wallcooler.console;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.InfiniteProgressPanel;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.Overlayable;
import com.jidesoft.swing.OverlayableUtils;
import com.obmevel.util.Diagnostics;
import com.ixroren.wallcooler.session.AccountManager;
import com.ixroren.wallcooler.core.connection.Connection;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Base class for all overlay panels.
 * 
 */
public abstract class OverlayPanel {

	private Connection model = null;
	private boolean applyButtonShown = false;
	private JComponent panel = null;
	private InfiniteProgressPanel progressPanel = null;
	private ButtonPanel buttonPanel = null;
	private boolean running = false;
	private boolean busy = false;
	
	public OverlayPanel() {
		
	}
	
	/**
	 * Assigning a model triggers an immediate refresh.
	 */
	public void setModel(Connection model) {
		this.model = model;
		this.refresh();
	}

	/**
	 * Returns <code>true</code> while a refresh is in progress.
	 * 
	 * @return Is a refresh running?
	 */
	protected boolean isRunning() {
		return this.running;
	}
	
	/**
	 * Steps run in order: loadData, updateView, then onRefreshFinished. The running flag turns a
	 * nested call during these steps into a no-op; it is cleared even when a step throws.
	 */
	public void refresh() {
		// Protect against recursive refresh
		if (this.isRunning()) {
			return;
		}
		this.running = true;					  
	       
		try {
			this.loadData();
			this.updateView();
			this.onRefreshFinished();
		} finally {
			this.running = false;
		}
	}
	
	/**
	 * Sets the apply button shown (shows a button panel on the panel with an apply button)
	 */
	public void setApplyButtonShownFlag(boolean enabled) {
		this.applyButtonShown = enabled;
	}
	
	public boolean isApplyButtonShown() {
		return this.applyButtonShown;
	}
	
	public AccountManager getConnectionState() {
	    return WallCoolerConsoleManager.getServiceState();
	}

	/**
	 * Gets the model currently associated with this panel.
	 */
	public Connection getModel() {
		return this.model;
	}

	/**
	 * Retrieves container for this panel
	 * 
	 */
	public Container getContainer() {
		// Precondition: the panel is attached at least three levels below the container to show or
		// hide.
		return this.getPanel().getParent().getParent().getParent();
	}
	
	public void setContainerVisible(boolean visible) {
		Container c = this.getContainer();
		if (c != null) {
			c.setVisible(visible);
		}
	}

	/**
	 * Creates the panel's content; returns it.
	 * 
	 * @return Panel's content
	 */
	abstract protected JComponent createPanelContent();

	/**
	 * Loads the data to be displayed on the panel.
	 */
	abstract protected void loadData();

	/**
	 * Updates the view
	 */
	abstract public void updateView();
	
	/**
	 * Handle a successful refresh
	 */
	public void onRefreshFinished() {
		
	}
	
	/**
	 * Executes the default task; called from the apply button
	 */
	public void runDefaultTask() {
		
	}
	
	/**
	 * Runs a one-shot action e.g. from a panel menu
	 * 
	 * @param command Command to run
	 * @param data Any sort of data
	 */
	protected void runAction(String command, Object data) {
		
	}
	
	/**
	 * Gets the panel 
	 */
	public JComponent getPanel() {
		// Built once. setApplyButtonShownFlag has an effect only if it is called before the first
		// getPanel call.
		if (this.panel == null) {    
		    JComponent returnPanel = null;
			if (this.isApplyButtonShown()) {
			    // Apply button shared
				this.buttonPanel = new ButtonPanel();
				this.buttonPanel.setOpaque(false);
				JButton button = new JButton();
				button.setName("APPLY");
				buttonPanel.addButton(button,  ButtonPanel.AFFIRMATIVE_BUTTON);
				button.setAction(new ApplyAction("Apply"));
				 // We put a button panel with an apply button at the bottom.
				this.buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		    	returnPanel = new JPanel();
		    	returnPanel.setOpaque(false);
		    	returnPanel.setLayout(new BorderLayout());
		    	DefaultOverlayable overlayable = new DefaultOverlayable(this.createPanelContent());
		    	overlayable.setOpaque(false);
		    	this.progressPanel = new InfiniteProgressPanel();
		    	this.progressPanel.setPreferredSize(new Dimension(20, 20));
		    	overlayable.addOverlayComponent(progressPanel);
		    	// Spinner stays stopped and the overlay hidden until setBusy(true).
		    	this.progressPanel.stop();
		    	overlayable.setOverlayVisible(false);
		    	
		    	returnPanel.add(overlayable, BorderLayout.CENTER);
		    	returnPanel.add(this.buttonPanel,BorderLayout.SOUTH);
			}
			else {
			    // Allow panel do its own thing with buttons
				returnPanel = new JPanel();
				returnPanel.setOpaque(false);
		    	returnPanel.setLayout(new BorderLayout());
		    	DefaultOverlayable overlayable = new DefaultOverlayable(this.createPanelContent());
		    	overlayable.setOpaque(false);
		    	this.progressPanel = new InfiniteProgressPanel();
		    	this.progressPanel.setPreferredSize(new Dimension(20, 20));
		    	overlayable.addOverlayComponent(progressPanel);
		    	this.progressPanel.stop();
		    	overlayable.setOverlayVisible(false);
		    	
		    	returnPanel.add(overlayable, BorderLayout.CENTER);	  
		    	
			}
			this.panel = returnPanel;
		}
		
		return this.panel;		
	}

	/**
	 * Executes a task in the background
	 * 
	 * @param command Command to run
	 * @param data Any sort of data
	 */
	protected void execute(String command, Object data) {
		// Busy is set before the thread starts, so the panel is disabled for the whole task.
		this.setBusy(true);				
		BackgroundTask task = new BackgroundTask(command, data);
		task.start();

	}

	/**
	 * Is the form busy?
	 */
	protected boolean isBusy() {
		return this.busy;
	}
	
	/**
	 * Simple progress indicator to show that applying the changes in progress.
	 * 
	 * @param disabled set <code>true</code> to disable window while it's being run
	 */
	protected synchronized void setBusy(boolean disabled) {
		// Repeated calls with the same state do nothing.
		if (this.busy == disabled) {
			return;
		}
		this.busy = disabled;	
		JComponent panelContent = this.createPanelContent();
        Overlayable overlayable = OverlayableUtils.getOverlayable(panelContent);
        if (overlayable != null) {
        	overlayable.setOverlayVisible(disabled);
        	if (disabled) {
            	this.progressPanel.start();
        	}
        	else {
            	this.progressPanel.stop();
        	}
        }
		// Enabled state is changed recursively only when it differs from the wanted one.
		if (panelContent.isEnabled() != !disabled) {
            JideSwingUtilities.setEnabledRecursively(panelContent, !disabled);
        }
		
		if (this.buttonPanel != null && this.buttonPanel.isEnabled() != !disabled) {
		    JideSwingUtilities.setEnabledRecursively(this.buttonPanel, !disabled);
		}
	}	

	/**
	 * Returns true if busy
	 * 
	 * @return If dialog is busy
	 */
	protected boolean isTaskBusy() {
		return this.busy;
	}


	/**
	 * Applies the changes made to the current view
	 *
	 */
	class ApplyAction extends AbstractAction {
	    
		public ApplyAction(String text) {
			super(text);			
		}
		
		public synchronized void actionPerformed(ActionEvent event) {		
			// A null command makes the background task run runDefaultTask.
			execute(null, null);
		}
	}	
	
	class BackgroundTask extends Thread {
		private String taskName = null;
		private Object taskData = null;

		/**
		 * Creates a new background worker
		 * 
		 * @param taskName Task name to run
		 * @param taskData Task data
		 */
		public BackgroundTask(String taskName, Object taskData) {
			this.taskName = taskName;
			this.taskData = taskData;		
		}
		
		/**
		 * Flow: run the task, clear busy, then refresh. A default task reloads data through
		 * refresh; a named action only updates the view. Busy is cleared even when the task
		 * throws, and the view is brought back on the event thread, where the other refreshes run.
		 */
		public void run() {
			panel.setIgnoreRepaint(true);
			Diagnostics.sleep(500);
			try {
				if (this.taskName == null) {
					runDefaultTask();
				}
				else {
					runAction(this.taskName, this.taskData);
				}
			} finally {
				Diagnostics.sleep(500);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						setBusy(false);
						
						if (taskName == null) {
						    refresh();
						}
						else {
						    updateView();
						}
						
						panel.setIgnoreRepaint(false);
					}
				});
			}
		}	
	}
	
}

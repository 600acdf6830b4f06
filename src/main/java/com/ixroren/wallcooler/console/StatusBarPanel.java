package com.ixroren.wallcooler.console;

import com.obmevel.util.StringPadder;
import com.jidesoft.status.LabelStatusBarItem;
import com.jidesoft.status.MemoryStatusBarItem;
import com.jidesoft.status.StatusBar;
import com.jidesoft.status.TimeStatusBarItem;

import java.awt.Dimension;

import javax.swing.JLabel;

/**
 * Contains information on the current status bar.
 *
 */
public class StatusBarPanel {

	/**
	 * Single label reused by createStatusBar and refreshStatus.
	 */
	private LabelStatusBarItem statusLabel = new LabelStatusBarItem();
	
	public StatusBarPanel() {
		
	}

	/**
	 * Creates a status bar panel
	 * 
	 * @return Status bar panel
	 */
	public StatusBar createStatusBar() {
		StatusBar status = new StatusBar();
		this.statusLabel.setAlignment(JLabel.LEFT);

		// "flexible" lets the status text take the width left over by the fixed time and memory
		// items.
		status.add(this.statusLabel, "flexible");
		status.add(new TimeStatusBarItem(), "fix");
	
		MemoryStatusBarItem memoryItem = new MemoryStatusBarItem();
		// Keeps the memory gauge at least 200 pixels wide.
		memoryItem.setMinimumSize(new Dimension(200, 0));
		status.add(memoryItem, "fix");
	
		return status;
	}
	
	public void refreshStatus() {
	    String status = TrayIcons.getStatusText();
	    // Only if different from last status, do we update
	    if (!StringPadder.isEqual(status, this.statusLabel.getText())) {
	        // Set only on a change, so repeated refreshes with the same text leave the label
	        // untouched.
	        this.statusLabel.setText(status);
	    }
	}	
}

package com.ixroren.wallcooler.console.remote.list;

import javax.swing.DefaultListModel;

/**
 * Entry List Model
 */
public class EntryListModel extends DefaultListModel {

	/**
	 * Notifies listeners of a change
	 */
	void notifyChanged() {
		// Fire list model changed
		fireContentsChanged(this, 0, getSize());
	}
}

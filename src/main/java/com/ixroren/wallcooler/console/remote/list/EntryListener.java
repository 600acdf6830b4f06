package com.ixroren.wallcooler.console.remote.list;

/*
 * Entry Selection events
 */
public interface EntryListener {

	/**
	 * Fires when a selection changes
	 */
	public void onSelectionChanged(ListEntry orgEntry,
			ListEntry newEntry);

	/**
	 * Fires when adding an item is requested
	 */
	public void onAddRequested();

	/**
	 * Fires when a item is activated 
	 */
	public void onEntryActivated(ListEntry entry);
}

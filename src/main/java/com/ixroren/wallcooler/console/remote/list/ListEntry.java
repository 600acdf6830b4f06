/*
 * Holds one row's data for ListPanel: the key by which ListPanel finds, selects and removes the
 * row, the icon, title and description that EntryRenderer draws, a value collected by
 * ListPanel.getValues, and an enabled flag that decides whether Remove may act on the row.
 */
package com.ixroren.wallcooler.console.remote.list;

import javax.swing.ImageIcon;

public class ListEntry {
	private String key = null;
	private String title = null;
	private String description = null;
	private ImageIcon icon = null;
	private Object value = null;
	/**
	 * Rows start removable; false keeps the Remove button disabled and stops RemoveAction for this
	 * row.
	 */
	private boolean enabled = true;

	public ListEntry(String key) {
		this(key, null, null, null, null);
	}

	/**
	 * Constructor
	 */
	public ListEntry(String itemKey, ImageIcon itemIcon, String itemTitle,
			String itemDescription, Object itemValue) {
		this.key = itemKey;
		this.icon = itemIcon;
		this.title = itemTitle;
		this.description = itemDescription;
		this.value = itemValue;
	}

	public String getKey() {
		return key;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public void setIcon(ImageIcon icon) {
		this.icon = icon;
	}

	public ImageIcon getIcon() {
		return icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

}

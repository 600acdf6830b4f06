package com.ixroren.wallcooler.console.remote.list;

import com.jidesoft.dialog.ButtonPanel;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Wraps either a caller's JComboBox or its own JList behind one entry API. A null list marks combo
 * mode, so exactly one of list and comboBox is set.
 */
public class ListPanel {
	private JComponent container = null;
	private JList list = null;
	private JComboBox comboBox = null;
	private JButton addButton = new JButton();
	private JButton removeButton = new JButton();

	private final Vector<EntryListener> listeners = new Vector<EntryListener>();

	/**
	 * Build this ListBox as a ComboBox
	 * 
	 * @param seed
	 *            combobox
	 */
	public ListPanel(JComboBox seed) {
		// list stays null here, which sends every method down the combo branch.
		this.comboBox = seed;
		buildUi(false);
	}

	/**
	 * Constructor
	 */
	public ListPanel() {
		this(true);
	}

	/**
	 * Constructor
	 */
	public ListPanel(boolean showButtons) {
		this.list = new JList();
		buildUi(showButtons);
	}

	/**
	 * Set the desired number of rows visible
	 * 
	 */
	public void setVisibleRows(int count) {
		if (isComboMode()) {
			comboBox.setMaximumRowCount(count);
		} else {
			list.setVisibleRowCount(count);
		}
	}

	/**
	 * Assembles the elements of the UI
	 */
	private void buildUi(boolean showButtons) {
		if (isComboMode()) {
			// Configure the combo box
			comboBox.setRenderer(new EntryRenderer(true));
			// Replaces the seed combo's model, so any items it already held are dropped.
			comboBox.setModel(new DefaultComboBoxModel());
			comboBox.setOpaque(true);
			// Combo mode gets no Add or Remove buttons and no double-click handling; only
			// selection changes are forwarded.
			comboBox.addActionListener(new ComboSelectionListener());

		} else { // Configure the list box
			list.setCellRenderer(new EntryRenderer(false));
			list.setModel(new EntryListModel());
			list.setBorder(new EmptyBorder(4, 4, 4, 4));
			// Single selection keeps getSelectedEntry and the Remove action on one entry.
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			list.setOpaque(true);
			list.setVisibleRowCount(5);
			list.addListSelectionListener(new SelectionListener());
			list.addMouseListener(new DoubleClickListener());

			// Add, Remove Buttons
			if (showButtons) {
				container = new JPanel();
				container.setLayout(new BorderLayout(4, 4));
				container.add(new JScrollPane(list), BorderLayout.CENTER);
				container.setOpaque(false);

				ButtonPanel buttonPanel = new ButtonPanel(SwingConstants.RIGHT, ButtonPanel.SAME_SIZE);

				addButton.setAction(new AddAction());
				buttonPanel.addButton(addButton);

				removeButton.setAction(new RemoveAction());
				buttonPanel.addButton(removeButton);

				buttonPanel.setOpaque(false);
				container.add(buttonPanel, BorderLayout.SOUTH);
			}

			// Just use a scroll pane
			else {
				// getComponent returns this scroll pane or panel, not the list itself.
				container = new JScrollPane(list);
			}
		}
	}

	/**
	 * Refresh the Model of the list
	 */
	synchronized public void refreshModel() {
		if (!isComboMode()) {
			// The combo model has no such call. Use this after changing an entry's fields so list
			// rows repaint.
			getListModel().notifyChanged();
		}
	}

	/**
	 * Returns true if editing in a combo box, otherwise false
	 * 
	 */
	private boolean isComboMode() {
		return (this.list == null);
	}

	/**
	 * Add an Entry to the list
	 */
	synchronized public void addEntry(ListEntry entry) {
		if (isComboMode()) {
			getComboModel().addElement(entry);
		} else {
			getListModel().addElement(entry);
		}
	}

	/**
	 * Find an Entry With the given key
	 */
	public ListEntry findEntry(String key) {
		// The size is read once, so the model must not change during the scan.
		int length = getActiveModel().getSize();
		// The first match wins when keys repeat. Any failure during the scan, such as an entry
		// with a null key or an element that is not a ListEntry, ends the search with null.
		try {
			for (int i = 0; i < length; i++) {
				ListEntry entry = (ListEntry) getActiveModel()
						.getElementAt(i);
				if (entry.getKey().equals(key)) {
					return entry;
				}
			}
		} catch (Throwable ex) {
			// ignore to prevent crashing
		}
		return null;
	}

	/**
	 * Get the count of entries in the list
	 * 
	 */
	public int getEntryCount() {
		return this.getActiveModel().getSize();
	}

	/**
	 * Return the current set of entry values
	 */
	synchronized public Object[] getValues(Object[] array) {
		// Entries without a value and elements that are not ListEntry are skipped.
		Vector tempArray = new Vector();
		int count = getActiveModel().getSize();
		for (int i = 0; i < count; i++) {
			Object obj = getActiveModel().getElementAt(i);
			if (obj instanceof ListEntry) {
				ListEntry entry = (ListEntry) obj;
				Object value = entry.getValue();
				if (value != null) {
					tempArray.addElement(value);
				}
			}
		}

		// Returns null rather than an empty array when no entry has a value. Otherwise toArray
		// fills the given array if it is large enough, or allocates one of its runtime type.
		if (tempArray.size() > 0) {
			return tempArray.toArray(array);
		}

		return null;
	}

	/**
	 * Removes the Entry with the given key
	 */
	synchronized public void removeEntry(String key) {
		ListEntry entry = findEntry(key);
		if (entry != null) {
			// Only removing the selected entry moves the selection, to the row before it.
			boolean selected = (entry == getSelectedEntry());
			int index = (this.getSelectedIndex() - 1);
			if (isComboMode()) {
				getComboModel().removeElement(entry);
			} else {
				getListModel().removeElement(entry);
			}
			
			if ((index - 1) < 0) {
				index = 0;
			}
			
			if (selected && getEntryCount() > 0) {
				setSelectedIndex(index); 
			}

		}
	}

	/**
	 * Returns the active model
	 * 
	 */
	private AbstractListModel getActiveModel() {
		// Same test as isComboMode.
		return this.list != null ? getListModel() : getComboModel();
	}

	/**
	 * Get the list model
	 * 
	 */
	private EntryListModel getListModel() {
		return (EntryListModel) this.list.getModel();
	}

	/**
	 * Get the combo model
	 * 
	 */
	private DefaultComboBoxModel getComboModel() {
		return (DefaultComboBoxModel) this.comboBox
				.getModel();
	}

	/**
	 * Clears all the entries in the model
	 * 
	 */
	synchronized public void clearEntries() {
		if (isComboMode()) {
			getComboModel().removeAllElements();
		} else {
			getListModel().clear();
		}
	}

	/**
	 * Get the selected entry
	 */
	public ListEntry getSelectedEntry() {
		ListEntry item = null;
		if (isComboMode()) {
			item = (ListEntry) this.comboBox.getSelectedItem();
		} else {
			item = (ListEntry) this.list.getSelectedValue();
		}
		return item;
	}

	/**
	 * Return the active selected key
	 */
	public String getSelectedKey() {
		ListEntry entry = getSelectedEntry();
		return entry != null ? entry.getKey() : null;
	}

	/**
	 * Select the item with the given key
	 * 
	 */
	public void setSelectedKey(String key) {
		ListEntry entry = findEntry(key);
		if (isComboMode()) {
			// setSelectedItem fires an action event even for the current item, so skipping it
			// avoids a selection callback with equal old and new entries. A key that is not found
			// selects null.
			if (this.comboBox.getSelectedItem() != entry) {
				this.comboBox.setSelectedItem(entry);
			}
		} else {
			if (entry == null) {
				this.list.clearSelection();
			} else {
				// true scrolls the row into view.
				this.list.setSelectedValue(entry, true);
			}
		}
	}

	/**
	 * Returns the selected index
	 * 
	 */
	public int getSelectedIndex() {
		// Stays -1 when nothing is selected.
		int row = -1;

		if (isComboMode()) {
			row = this.comboBox.getSelectedIndex();
		} else {
			row = this.list.getSelectedIndex();
		}

		return row;
	}

	/**
	 * Select the row with the given index
	 * 
	 */
	public void setSelectedIndex(int row) {
		// JComboBox throws IllegalArgumentException for a row below -1 or past the end, while
		// JList ignores a row past the end.
		if (isComboMode()) {
			this.comboBox.setSelectedIndex(row);
		} else {
			this.list.setSelectedIndex(row);
		}
	}

	/**
	 * Return the UI Component
	 * 
	 */
	public JComponent getComponent() {
		// In combo mode the seed combo itself is returned.
		if (isComboMode()) {
			return this.comboBox;
		} else {
			return container;
		}
	}

	/**
	 * Refreshes the state of the buttons
	 * 
	 */
	public void refreshButtons() {
		updateRemoveButton();
	}

	/**
	 * Updates the state of the Remove item
	 * 
	 */
	private void updateRemoveButton() {
		// Disabled entries cannot be removed, which matches the check in RemoveAction.
		ListEntry item = getSelectedEntry();
		if (item != null) {
			removeButton.setEnabled(item.isEnabled());
		} else {
			removeButton.setEnabled(false);
		}
	}

	/**
	 * Adds the listener to the set of listeners
	 * 
	 */
	public void addListener(EntryListener listener) {
		// Duplicate registrations are ignored, so each listener is called once per event.
		if (!listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	/**
	 * Removes the listener
	 * 
	 */
	public void removeListener(EntryListener listener) {
		listeners.removeElement(listener);
	}

	/**
	 * Notifies the listeners
	 * 
	 */
	private void fireSelectionChanged(ListEntry orgEntry, ListEntry newEntry) {
		// Listeners are called in registration order on the calling thread.
		for (Enumeration<EntryListener> enumeration = listeners.elements(); enumeration
				.hasMoreElements();) {
			EntryListener listener = enumeration.nextElement();
			listener.onSelectionChanged(orgEntry, newEntry);
		}
	}

	/**
	 * Fires on activate
	 */
	private void fireEntryActivated(ListEntry entry) {
		for (Enumeration<EntryListener> enumeration = listeners.elements(); enumeration
				.hasMoreElements();) {
			EntryListener listener = enumeration.nextElement();
			listener.onEntryActivated(entry);
		}
	}

	/**
	 * Fires on add requested
	 */
	private void fireAddRequested() {
		for (Enumeration<EntryListener> enumeration = listeners.elements(); enumeration
				.hasMoreElements();) {
			EntryListener listener = enumeration.nextElement();
			listener.onAddRequested();
		}
	}

	// ----------------------------------------------------------------
	// Action Classes
	// ----------------------------------------------------------------

	class RemoveAction extends AbstractAction {

		public RemoveAction() {
			super("Remove");
		}

		public void actionPerformed(ActionEvent event) {
			ListEntry entry = getSelectedEntry();
			// Rechecks enabled because the entry may have changed since the button was last
			// refreshed.
			if (entry != null && entry.isEnabled()) {
				removeEntry(entry.getKey());
			}
		}
	}

	/**
	 * Action Inner Class
	 * 
	 */
	class AddAction extends AbstractAction {

		public AddAction() {
			super("Add...");
		}

		public void actionPerformed(ActionEvent event) {
			fireAddRequested();
		}
	}

	// ----------------------------------------------------------------
	// Listener Classes
	// ----------------------------------------------------------------

	class SelectionListener implements ListSelectionListener {
		/**
		 * Holds the last selection so listeners get both the previous and the new entry; it starts
		 * as null.
		 */
		private ListEntry orgItem = null;

		/**
		 * Runs for every event, including adjusting ones, so listeners can receive the same entry
		 * as both old and new.
		 */
		public void valueChanged(ListSelectionEvent event) {
			ListEntry prevItem = this.orgItem;
			ListEntry newItem = getSelectedEntry();

			this.orgItem = newItem;
			fireSelectionChanged(prevItem, newItem);

			updateRemoveButton();
		}
	}

	class ComboSelectionListener implements ActionListener {
		/**
		 * Tracks the previous combo selection the same way SelectionListener does for the list.
		 */
		private ListEntry orgItem = null;

		synchronized public void actionPerformed(ActionEvent e) {
			ListEntry prevItem = this.orgItem;
			ListEntry newItem = getSelectedEntry();

			this.orgItem = newItem;
			fireSelectionChanged(prevItem, newItem);
		}
	}

	/**
	 * DoubleClickListener
	 */
	class DoubleClickListener extends MouseAdapter {
		public void mouseClicked(MouseEvent event) {
			// Only the second click of a double click, on an enabled panel, counts.
			if ((event.getClickCount() == 2)
					&& getComponent().isEnabled()) {
				int index = list.locationToIndex(event.getPoint());
				if (index >= 0) {
					// locationToIndex returns the nearest row even for clicks in blank space below
					// the last row. Checking the cell bounds keeps those clicks from activating an
					// entry.
					Rectangle cellBounds = list.getCellBounds(index, index);
					if ((cellBounds != null)
							&& cellBounds.contains(event.getPoint())) {
						ListEntry entry = (ListEntry) list.getModel()
								.getElementAt(index);
						if (entry != null) {
							fireEntryActivated(entry);
						}
					}
				}
			}
		}
	}
}

/*
 * A JIDE hierarchical table whose sortable model is a StripedTableModel, giving alternating row
 * backgrounds, and which exposes that model publicly.
 */
package com.ixroren.wallcooler.console.models;

import com.jidesoft.grid.HierarchicalTable;
import com.jidesoft.grid.ISortableTableModel;

import javax.swing.table.TableModel;

public class SortedHierarchicalTable extends HierarchicalTable {

    public SortedHierarchicalTable() {
		super();
	}

	protected ISortableTableModel createSortableTableModel(TableModel tableModel) { // zebra striping 
        return new StripedTableModel(tableModel);
    }

	/**
	 * Public access to the protected sortable model getter.
	 */
	public ISortableTableModel getSortedTableModel() { 
        return this.getSortableTableModel();
    }
}

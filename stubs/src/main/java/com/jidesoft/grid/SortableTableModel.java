/*
 * Plain Swing stand-in for the commercial JIDE class com.jidesoft.grid.SortableTableModel (not in jide-oss).
 * Written from the console's use: a read-only model over another (read-only) table model that passes
 * every read to it and passes on its events as its own. The rows are sorted by the row sorter of the
 * HierarchicalTable.
 */
package com.jidesoft.grid;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class SortableTableModel extends AbstractTableModel implements ISortableTableModel {

    private static final long serialVersionUID = 1L;

    private final TableModel model;

    public SortableTableModel(TableModel model) {
        this.model = model;
        model.addTableModelListener(e -> fireTableChanged(
            new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType())));
    }

    @Override
    public int getRowCount() {
        return model.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return model.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        return model.getValueAt(row, column);
    }
}

/*
 * Plain Swing stand-in for the commercial JIDE class com.jidesoft.grid.HierarchicalTable (not in jide-oss).
 * Written from the console's use: a JTable whose model is always wrapped in a sortable model (made by
 * createSortableTableModel), sorted by a click on a column header, and whose cells take the background of
 * that model's cell style when it is a StyleModel.
 */
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class HierarchicalTable extends JTable {

    private static final long serialVersionUID = 1L;

    // No initializer: JTable's constructor calls setModel, which sets it before this class's initializers run.
    private ISortableTableModel sortableModel;

    public HierarchicalTable() {
        super();
        setAutoCreateRowSorter(true);
    }

    protected ISortableTableModel createSortableTableModel(TableModel model) {
        return new SortableTableModel(model);
    }

    protected ISortableTableModel getSortableTableModel() {
        return sortableModel;
    }

    /**
     * A model that is not already sortable is wrapped in one from createSortableTableModel.
     */
    @Override
    public void setModel(TableModel model) {
        sortableModel = model instanceof ISortableTableModel ? (ISortableTableModel)model : createSortableTableModel(model);
        super.setModel(sortableModel);
    }

    /**
     * The style is asked for by the row as shown (so stripes stay alternate after sorting) and the model
     * column. Selected cells keep the selection colour.
     */
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        if (sortableModel instanceof StyleModel && !isCellSelected(row, column)) {
            StyleModel styles = (StyleModel)sortableModel;
            if (styles.isCellStyleOn()) {
                CellStyle style = styles.getCellStyleAt(row, convertColumnIndexToModel(column));
                if (style != null && style.getBackground() != null) {
                    c.setBackground(style.getBackground());
                }
            }
        }
        return c;
    }
}

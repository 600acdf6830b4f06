/*
 * Plain Swing stand-in for the commercial JIDE interface com.jidesoft.grid.ISortableTableModel (not in
 * jide-oss): the kind of model a HierarchicalTable shows, a table model over another one.
 */
package com.jidesoft.grid;

import javax.swing.table.TableModel;

public interface ISortableTableModel extends TableModel {
}

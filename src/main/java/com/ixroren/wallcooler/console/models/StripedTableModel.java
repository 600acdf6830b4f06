/*
 * Wraps a table model for sorting and colors rows alternately white and gray through the
 * StyleModel interface, starting from any style the wrapped model supplies.
 */
package com.ixroren.wallcooler.console.models;

import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.grid.StyleModel;

import java.awt.Color;

import javax.swing.table.TableModel;

public class StripedTableModel extends SortableTableModel implements StyleModel {

	// alternating colors for zebra striping
	protected final Color evenColor = Color.white;
	protected final Color oddColor = new Color(221, 221, 221);

	private StyleModel wrappedStyleModel = null;
	CellStyle defaultStyle = new CellStyle();

	public StripedTableModel(TableModel model) {
		super(model);
		if(model instanceof StyleModel)
			wrappedStyleModel = (StyleModel)model;
	}

	/**
	 * Starts from the wrapped model's style when there is one, else from defaultStyle, and
	 * overwrites only its background: row 0 white, row 1 RGB 221,221,221, row 2 white again.
	 * Without a wrapped model, the same defaultStyle object is changed and returned on each call.
	 */
	public CellStyle getCellStyleAt(int row, int col) {
		CellStyle c = defaultStyle;
		if(wrappedStyleModel != null)
			c = wrappedStyleModel.getCellStyleAt(row, col);
		if (row % 2 == 0)
			c.setBackground(evenColor);
		else
			c.setBackground(oddColor);
		return c;
	}

	public boolean isCellStyleOn() {
		return true;
	}
}

/*
 * Plain Swing stand-in for the commercial JIDE interface com.jidesoft.grid.StyleModel (not in jide-oss).
 * Written from the console's use: a table model that gives each cell a style.
 */
package com.jidesoft.grid;

public interface StyleModel {

    CellStyle getCellStyleAt(int row, int column);

    boolean isCellStyleOn();
}

/*
 * Plain Swing stand-in for the commercial JIDE class com.jidesoft.grid.CellStyle (not in jide-oss).
 * Written from the console's use: the background a cell is painted with (null: the renderer's own).
 */
package com.jidesoft.grid;

import java.awt.Color;

public class CellStyle {

    private Color background;

    public CellStyle() {
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    public Color getBackground() {
        return background;
    }
}

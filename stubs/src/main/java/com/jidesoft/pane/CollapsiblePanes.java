/*
 * Plain Swing stand-in for the commercial JIDE class com.jidesoft.pane.CollapsiblePanes (not in jide-oss).
 * Written from the console's calls: panes stacked top to bottom with 8 pixels between them, as wide as the
 * scroll pane that holds them; addExpansion takes up the room left below the last pane.
 */
package com.jidesoft.pane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class CollapsiblePanes extends JPanel implements Scrollable {

    private static final long serialVersionUID = 1L;

    private static final int GAP = 8;

    public CollapsiblePanes() {
        super();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }

    /**
     * A component appended after others gets an 8 pixel strut above it.
     */
    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        if (index == -1 && getComponentCount() > 0 && comp instanceof CollapsiblePane) {
            super.addImpl(Box.createVerticalStrut(GAP), null, -1);
        }
        super.addImpl(comp, constraints, index);
    }

    public void addExpansion() {
        add(Box.createVerticalGlue());
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 16;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    /**
     * Fills a viewport taller than the panes, and scrolls once the panes are taller.
     */
    @Override
    public boolean getScrollableTracksViewportHeight() {
        Container parent = getParent();
        return parent instanceof JViewport && parent.getHeight() > getPreferredSize().height;
    }
}

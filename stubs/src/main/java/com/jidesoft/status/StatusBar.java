/*
 * Plain Swing stand-in for the commercial JIDE class com.jidesoft.status.StatusBar (not in jide-oss).
 * Written from the console's calls: items in one row, left to right; an item added as "flexible" takes the
 * width left over, one added as "fix" keeps its preferred width. Each item gets an etched border.
 */
package com.jidesoft.status;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class StatusBar extends JPanel {

    private static final long serialVersionUID = 1L;

    public StatusBar() {
        super(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }

    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = getComponentCount();
        c.gridy = 0;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = "flexible".equals(constraints) ? 1.0 : 0.0;
        c.weighty = 1.0;
        c.insets = new Insets(0, c.gridx == 0 ? 0 : 2, 0, 0);
        if (comp instanceof JComponent) {
            ((JComponent)comp).setBorder(BorderFactory.createEtchedBorder());
        }
        super.addImpl(comp, c, index);
    }
}

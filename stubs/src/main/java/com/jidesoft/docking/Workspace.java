/*
 * Plain Swing stand-in for the commercial JIDE class com.jidesoft.docking.Workspace (not in jide-oss).
 * Written from the console's calls: the panel in the middle of the docking area; the console gives it a
 * CardLayout of background panels.
 */
package com.jidesoft.docking;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class Workspace extends JPanel {

    private static final long serialVersionUID = 1L;

    public Workspace() {
        super(new BorderLayout());
    }
}

/*
 * Plain Swing stand-in for the commercial JIDE class com.jidesoft.action.DockableBarManager (not in jide-oss).
 * Written from the console's calls: the menu bar becomes the frame's JMenuBar, and a look and feel change is
 * pushed to every component of the frame.
 */
package com.jidesoft.action;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class DockableBarManager {

    private final JFrame holder;

    public DockableBarManager(JFrame holder) {
        this.holder = holder;
    }

    public void addDockableBar(CommandMenuBar bar) {
        holder.setJMenuBar(bar);
        holder.getRootPane().revalidate();
    }

    public void updateComponentTreeUI() {
        SwingUtilities.updateComponentTreeUI(holder);
    }
}

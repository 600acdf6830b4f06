/*
 * Plain Swing stand-in for the commercial JIDE class com.jidesoft.status.StatusBarItem (not in jide-oss):
 * the base of the status bar items the console uses, a panel that holds the item's component.
 */
package com.jidesoft.status;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public abstract class StatusBarItem extends JPanel {

    private static final long serialVersionUID = 1L;

    protected StatusBarItem() {
        super(new BorderLayout());
    }
}

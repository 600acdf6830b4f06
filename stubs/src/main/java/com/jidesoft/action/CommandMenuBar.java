/*
 * Plain Swing stand-in for the commercial JIDE class com.jidesoft.action.CommandMenuBar (not in jide-oss).
 * Written from the console's calls: a JMenuBar; it never floats and is the frame's only bar, so the stretch,
 * background, floating and key settings change nothing.
 */
package com.jidesoft.action;

import javax.swing.JMenuBar;

public class CommandMenuBar extends JMenuBar {

    private static final long serialVersionUID = 1L;

    public CommandMenuBar() {
        super();
    }

    public void setStretch(boolean stretch) {
    }

    public void setPaintBackground(boolean paintBackground) {
    }

    public void setFloatable(boolean floatable) {
    }

    public void setKey(String key) {
    }
}

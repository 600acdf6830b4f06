/*
 * Plain Swing stand-in for the commercial JIDE class com.jidesoft.status.MemoryStatusBarItem (not in
 * jide-oss). Written from the console's calls: a bar showing the heap used out of the heap the JVM holds,
 * in MB, updated each second while it is on screen. It is never narrower than its minimum width.
 */
package com.jidesoft.status;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JProgressBar;
import javax.swing.Timer;

public class MemoryStatusBarItem extends StatusBarItem {

    private static final long serialVersionUID = 1L;

    private final JProgressBar bar = new JProgressBar();
    private final Timer timer = new Timer(1000, e -> updateMemory());

    public MemoryStatusBarItem() {
        super();
        bar.setStringPainted(true);
        add(bar, BorderLayout.CENTER);
        updateMemory();
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        return new Dimension(Math.max(d.width, getMinimumSize().width), d.height);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        timer.start();
    }

    @Override
    public void removeNotify() {
        timer.stop();
        super.removeNotify();
    }

    private void updateMemory() {
        Runtime rt = Runtime.getRuntime();
        long total = rt.totalMemory() / (1024 * 1024);
        long used = (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024);
        bar.setMaximum((int)total);
        bar.setValue((int)used);
        bar.setString(used + "/" + total + " MB");
    }
}

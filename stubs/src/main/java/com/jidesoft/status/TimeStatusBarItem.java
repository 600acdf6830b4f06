/*
 * Plain Swing stand-in for the commercial JIDE class com.jidesoft.status.TimeStatusBarItem (not in jide-oss).
 * Written from the console's calls: a status bar item showing the time of day, updated each second while it
 * is on screen.
 */
package com.jidesoft.status;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class TimeStatusBarItem extends StatusBarItem {

    private static final long serialVersionUID = 1L;

    private final JLabel label = new JLabel();
    private final DateFormat format = DateFormat.getTimeInstance(DateFormat.MEDIUM);
    private final Timer timer = new Timer(1000, e -> updateTime());

    public TimeStatusBarItem() {
        super();
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
        add(label, BorderLayout.CENTER);
        updateTime();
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

    private void updateTime() {
        label.setText(format.format(new Date()));
    }
}

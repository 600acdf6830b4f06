/*
 * Plain Swing stand-in for the commercial JIDE class com.jidesoft.status.LabelStatusBarItem (not in
 * jide-oss). Written from the console's calls: a status bar item showing a text.
 */
package com.jidesoft.status;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class LabelStatusBarItem extends StatusBarItem {

    private static final long serialVersionUID = 1L;

    private final JLabel label = new JLabel(" ");

    public LabelStatusBarItem() {
        super();
        label.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
        add(label, BorderLayout.CENTER);
    }

    /**
     * @param alignment a SwingConstants horizontal alignment (LEFT, CENTER, RIGHT, LEADING, TRAILING)
     */
    public void setAlignment(int alignment) {
        label.setHorizontalAlignment(alignment);
    }

    public String getText() {
        return label.getText();
    }

    public void setText(String text) {
        label.setText(text);
    }
}

/*
 * Plain Swing stand-in for the commercial JIDE class com.jidesoft.docking.DockableFrame (not in jide-oss).
 * Written from the console's calls: a panel with a key, a title, an icon and a content pane, placed by the
 * DockingManager. The title bar shows while the frame is docked alone; in a tab the tab shows them.
 */
package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class DockableFrame extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JLabel titleBar = new JLabel();
    private final JPanel contentPane = new JPanel(new BorderLayout());
    private String key;
    private String title;
    private Icon frameIcon;

    public DockableFrame() {
        super(new BorderLayout());
        titleBar.setFont(titleBar.getFont().deriveFont(Font.BOLD));
        titleBar.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("controlShadow")),
            BorderFactory.createEmptyBorder(3, 4, 3, 4)));
        add(titleBar, BorderLayout.NORTH);
        add(contentPane, BorderLayout.CENTER);
    }

    public Container getContentPane() {
        return contentPane;
    }

    public void setKey(String key) {
        this.key = key;
        titleBar.setText(getTitle());
    }

    public String getKey() {
        return key;
    }

    public void setTitle(String title) {
        this.title = title;
        titleBar.setText(getTitle());
    }

    /**
     * The title, or the key when no title was set.
     */
    public String getTitle() {
        return title != null ? title : key;
    }

    public void setFrameIcon(Icon frameIcon) {
        this.frameIcon = frameIcon;
        titleBar.setIcon(frameIcon);
    }

    public Icon getFrameIcon() {
        return frameIcon;
    }

    void setTitleBarVisible(boolean visible) {
        titleBar.setVisible(visible);
    }
}

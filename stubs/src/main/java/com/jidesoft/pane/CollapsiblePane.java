/*
 * Plain Swing stand-in for the commercial JIDE class com.jidesoft.pane.CollapsiblePane (not in jide-oss).
 * Written from the console's calls: a title bar (icon, bold title, an optional component at its end) over a
 * content pane; when collapsible, a click on the title bar hides or shows the content.
 */
package com.jidesoft.pane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class CollapsiblePane extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JPanel titleBar = new JPanel(new BorderLayout());
    private final JLabel titleLabel = new JLabel();
    private final JPanel body = new JPanel(new BorderLayout());
    private JComponent contentPane = new JPanel();
    private boolean collapsible = true;

    public CollapsiblePane() {
        this(null);
    }

    public CollapsiblePane(String title) {
        super(new BorderLayout());
        setOpaque(false);

        titleLabel.setText(title);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        titleBar.setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 6));
        titleBar.add(titleLabel, BorderLayout.CENTER);
        titleBar.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (collapsible) {
                    body.setVisible(!body.isVisible());
                    revalidate();
                    repaint();
                }
            }
        });
        add(titleBar, BorderLayout.NORTH);

        body.setOpaque(false);
        body.add(contentPane, BorderLayout.CENTER);
        add(body, BorderLayout.CENTER);

        setCollapsible(true);
        setEmphasized(false);
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    public void setTitleIcon(Icon icon) {
        titleLabel.setIcon(icon);
    }

    public JComponent getContentPane() {
        return contentPane;
    }

    public void setContentPane(JComponent contentPane) {
        body.remove(this.contentPane);
        this.contentPane = contentPane;
        body.add(contentPane, BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    /**
     * A pane that stops being collapsible shows its content again.
     */
    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
        titleBar.setCursor(collapsible ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : Cursor.getDefaultCursor());
        if (!collapsible && !body.isVisible()) {
            body.setVisible(true);
            revalidate();
        }
    }

    /**
     * An emphasized pane has a strong title bar in the selection colours.
     */
    public void setEmphasized(boolean emphasized) {
        titleBar.setBackground(titleBackground(emphasized));
        Color fg = emphasized ? UIManager.getColor("textHighlightText") : UIManager.getColor("textText");
        titleLabel.setForeground(fg != null ? fg : (emphasized ? Color.white : Color.black));
        body.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, titleBackground(emphasized)));
    }

    public void setTitleComponent(JComponent component) {
        component.setOpaque(false);
        titleBar.add(component, BorderLayout.EAST);
        titleBar.revalidate();
    }

    /**
     * The content opens and closes at once, so the number of animation steps changes nothing.
     */
    public void setSteps(int steps) {
    }

    /**
     * The title bar takes no focus, so there is no focus rectangle to paint.
     */
    public void setFocusPainted(boolean focusPainted) {
    }

    /**
     * As wide as offered, never taller than needed, so stacked panes keep their height.
     */
    @Override
    public Dimension getMaximumSize() {
        return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
    }

    private static Color titleBackground(boolean emphasized) {
        Color c = UIManager.getColor(emphasized ? "textHighlight" : "controlShadow");
        if (c == null) {
            c = emphasized ? new Color(49, 106, 197) : Color.lightGray;
        }
        return c;
    }
}

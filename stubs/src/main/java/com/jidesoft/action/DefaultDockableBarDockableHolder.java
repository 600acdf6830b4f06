/*
 * Plain Swing stand-in for the commercial JIDE class com.jidesoft.action.DefaultDockableBarDockableHolder (not in
 * jide-oss). Written from the console's calls: a JFrame whose content container holds the docking manager's
 * frames and workspace, with one docking manager, dockable bar manager and layout persistence per frame.
 */
package com.jidesoft.action;

import com.jidesoft.docking.DockingManager;
import com.jidesoft.docking.LayoutPersistence;
import com.jidesoft.swing.ContentContainer;

import java.awt.BorderLayout;

import javax.swing.JFrame;

public class DefaultDockableBarDockableHolder extends JFrame {

    private static final long serialVersionUID = 1L;

    private final DockingManager dockingManager;
    private final DockableBarManager dockableBarManager;
    private final LayoutPersistence layoutPersistence;

    public DefaultDockableBarDockableHolder(String title) {
        super(title);
        // Subclasses may return their own container; it is called before their fields are set.
        ContentContainer container = createContentContainer();
        container.setLayout(new BorderLayout());
        setContentPane(container);

        dockingManager = new DockingManager(this);
        container.add(dockingManager.getDockedFrameContainer(), BorderLayout.CENTER);
        dockableBarManager = new DockableBarManager(this);
        layoutPersistence = new LayoutPersistence(dockingManager);
        setSize(900, 650);
    }

    protected ContentContainer createContentContainer() {
        return new ContentContainer();
    }

    public DockingManager getDockingManager() {
        return dockingManager;
    }

    public DockableBarManager getDockableBarManager() {
        return dockableBarManager;
    }

    public LayoutPersistence getLayoutPersistence() {
        return layoutPersistence;
    }
}

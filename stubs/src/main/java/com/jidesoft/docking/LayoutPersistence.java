/*
 * Plain Swing stand-in for the commercial JIDE class com.jidesoft.docking.LayoutPersistence (not in jide-oss).
 * Written from the console's calls: the layout files are read by the docking manager; a missing or unreadable
 * file gives false.
 */
package com.jidesoft.docking;

public class LayoutPersistence {

    private final DockingManager dockingManager;

    public LayoutPersistence(DockingManager dockingManager) {
        this.dockingManager = dockingManager;
    }

    /**
     * Ends the batch begun by DockingManager.beginLoadLayoutData. Frames are placed as they are added,
     * so there is nothing left to lay out.
     */
    public void loadLayoutData() {
    }

    public boolean loadInitialLayout(String path) {
        return dockingManager.loadLayoutDataFromFile(path);
    }

    public boolean loadLayoutDataFromFile(String path) {
        return dockingManager.loadLayoutDataFromFile(path);
    }
}

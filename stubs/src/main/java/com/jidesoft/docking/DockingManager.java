/*
 * Plain Swing stand-in for the commercial JIDE class com.jidesoft.docking.DockingManager (not in jide-oss).
 * Written from the console's calls. The first frame added is docked west of the workspace, the others share
 * a tab pane below it; a frame made unavailable leaves the window until it is made available again. Both
 * dividers collapse with one touch, and showFrame opens a collapsed one again. The layout (window bounds and
 * state, divider locations, the selected tab) is kept in a properties file; a side that is hidden or collapsed
 * keeps its last open divider location, which is what comes back and what is saved.
 */
package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class DockingManager {

    /** A divider closer than this to its edge counts as collapsed. */
    private static final int COLLAPSED = 20;
    private static final int DEFAULT_WEST_WIDTH = 230;
    private static final double DEFAULT_SOUTH_SPLIT = 0.72;

    private final JFrame holder;
    private final Workspace workspace = new Workspace();
    private final JPanel westPanel = new JPanel(new BorderLayout());
    private final JTabbedPane southTabs = new JTabbedPane();
    private final JSplitPane workspaceSplit;
    private final JSplitPane mainSplit;
    private final JPanel mainContainer = new JPanel(new BorderLayout());
    private final Map<String, DockableFrame> frames = new LinkedHashMap<String, DockableFrame>();
    private final Set<String> unavailable = new HashSet<String>();

    private boolean shown = false;
    private Rectangle layoutBounds = null;
    private int layoutState = Frame.NORMAL;
    private int westDivider = -1;
    private int southDivider = -1;
    private String selectedKey = null;

    public DockingManager(JFrame holder) {
        this.holder = holder;
        westPanel.setOpaque(false);
        workspaceSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, workspace, southTabs);
        workspaceSplit.setResizeWeight(1.0);
        workspaceSplit.setOneTouchExpandable(true);
        workspaceSplit.setBorder(null);
        workspaceSplit.setOpaque(false);
        mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, westPanel, workspaceSplit);
        mainSplit.setOneTouchExpandable(true);
        mainSplit.setBorder(null);
        mainSplit.setOpaque(false);
        mainContainer.add(mainSplit, BorderLayout.CENTER);
        placeFrames();
    }

    /**
     * The component the holder shows in its content container.
     */
    public JComponent getDockedFrameContainer() {
        return mainContainer;
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    /**
     * Every frame here is a lightweight Swing panel, so there is nothing to switch.
     */
    public void setHeavyweightComponentEnabled(boolean enabled) {
    }

    /**
     * Frames are placed as they are added, so a load batch needs no preparation.
     */
    public void beginLoadLayoutData() {
    }

    public void addFrame(DockableFrame frame) {
        frames.put(frame.getKey(), frame);
        placeFrames();
    }

    public DockableFrame getFrame(String key) {
        return frames.get(key);
    }

    /**
     * A frame back in the window gets the divider positions it had before it left.
     */
    public void setFrameAvailable(String key) {
        if (unavailable.remove(key)) {
            placeFrames();
            if (shown) {
                holder.validate();
                applyDividers();
            }
        }
    }

    public void setFrameUnavailable(String key) {
        if (frames.containsKey(key)) {
            rememberDividers();
            if (unavailable.add(key)) {
                placeFrames();
            }
        }
    }

    /**
     * Brings an available frame into view: a collapsed divider is opened again and its tab selected.
     */
    public void showFrame(String key) {
        DockableFrame frame = frames.get(key);
        if (frame == null || unavailable.contains(key)) {
            return;
        }
        if (frame.getParent() == westPanel) {
            if (mainSplit.getDividerLocation() < COLLAPSED) {
                int last = mainSplit.getLastDividerLocation();
                mainSplit.setDividerLocation(last >= COLLAPSED ? last : DEFAULT_WEST_WIDTH);
            }
        }
        else {
            southTabs.setSelectedComponent(frame);
            int room = workspaceSplit.getHeight() - workspaceSplit.getDividerSize() - workspaceSplit.getDividerLocation();
            if (room < COLLAPSED) {
                int last = workspaceSplit.getLastDividerLocation();
                if (last > COLLAPSED && workspaceSplit.getHeight() - workspaceSplit.getDividerSize() - last >= COLLAPSED) {
                    workspaceSplit.setDividerLocation(last);
                }
                else {
                    workspaceSplit.setDividerLocation(DEFAULT_SOUTH_SPLIT);
                }
            }
        }
        frame.requestFocusInWindow();
    }

    /**
     * Loading a layout never shows the window; showInitial does.
     */
    public void setShowInitial(boolean showInitial) {
    }

    /**
     * Applies the loaded window bounds and state, shows the window, then sets the dividers.
     */
    public void showInitial() {
        if (layoutBounds != null) {
            holder.setBounds(layoutBounds);
        }
        holder.setExtendedState(layoutState);
        holder.setVisible(true);
        holder.validate();
        shown = true;
        applyDividers();
    }

    /**
     * Reads a layout written by saveLayoutDataToFile, for showInitial to apply. A missing, unreadable or
     * malformed file gives false and changes nothing.
     */
    public boolean loadLayoutDataFromFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return false;
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        }
        catch (IOException e) {
            return false;
        }
        try {
            Rectangle bounds = null;
            String b = p.getProperty("bounds");
            if (b != null) {
                String[] parts = b.split(",");
                bounds = new Rectangle(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                                       Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()));
            }
            int state = Integer.parseInt(p.getProperty("extendedState", String.valueOf(Frame.NORMAL)));
            int west = Integer.parseInt(p.getProperty("westDivider", "-1"));
            int south = Integer.parseInt(p.getProperty("southDivider", "-1"));
            if (bounds != null && bounds.width > 0 && bounds.height > 0) {
                layoutBounds = bounds;
            }
            layoutState = state & ~Frame.ICONIFIED;
            westDivider = west;
            southDivider = south;
            selectedKey = p.getProperty("selectedFrame");
        }
        catch (RuntimeException e) {
            return false;
        }
        return true;
    }

    public void saveLayoutDataToFile(String path) {
        Properties p = new Properties();
        Rectangle b = holder.getBounds();
        p.setProperty("bounds", b.x + "," + b.y + "," + b.width + "," + b.height);
        p.setProperty("extendedState", String.valueOf(holder.getExtendedState() & ~Frame.ICONIFIED));
        rememberDividers();
        p.setProperty("westDivider", String.valueOf(westDivider));
        p.setProperty("southDivider", String.valueOf(southDivider));
        if (southTabs.getSelectedComponent() instanceof DockableFrame) {
            p.setProperty("selectedFrame", ((DockableFrame)southTabs.getSelectedComponent()).getKey());
        }
        File file = new File(path).getAbsoluteFile();
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            p.store(out, "docking layout");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the divider positions of the shown sides; a hidden side or a collapsed divider keeps the
     * last open position, so a collapsed layout is never restored or saved.
     */
    private void rememberDividers() {
        if (!shown) {
            return;
        }
        int west = mainSplit.getDividerLocation();
        if (westPanel.isVisible() && west >= COLLAPSED) {
            westDivider = west;
        }
        int south = workspaceSplit.getDividerLocation();
        if (southTabs.isVisible() && southOpen(south)) {
            southDivider = south;
        }
    }

    /**
     * True when a south divider at this location leaves both the workspace and the tabs some room.
     */
    private boolean southOpen(int location) {
        return location >= COLLAPSED
               && workspaceSplit.getHeight() - workspaceSplit.getDividerSize() - location >= COLLAPSED;
    }

    private void applyDividers() {
        mainSplit.setDividerLocation(westDivider >= COLLAPSED ? westDivider : DEFAULT_WEST_WIDTH);
        if (southOpen(southDivider)) {
            workspaceSplit.setDividerLocation(southDivider);
        }
        else {
            workspaceSplit.setDividerLocation(DEFAULT_SOUTH_SPLIT);
        }
        DockableFrame selected = selectedKey != null ? frames.get(selectedKey) : null;
        if (selected != null && selected.getParent() == southTabs) {
            southTabs.setSelectedComponent(selected);
        }
    }

    /**
     * Puts every available frame in its place: the first one west, the others in tabs, in the order
     * they were added. An empty side is hidden so the workspace takes its room.
     */
    private void placeFrames() {
        Object selected = southTabs.getSelectedComponent();
        westPanel.removeAll();
        southTabs.removeAll();
        boolean first = true;
        for (DockableFrame frame : frames.values()) {
            boolean available = !unavailable.contains(frame.getKey());
            if (first) {
                first = false;
                if (available) {
                    frame.setTitleBarVisible(true);
                    westPanel.add(frame, BorderLayout.CENTER);
                }
            }
            else if (available) {
                frame.setTitleBarVisible(false);
                southTabs.addTab(frame.getTitle(), frame.getFrameIcon(), frame);
            }
        }
        if (selected instanceof DockableFrame && ((DockableFrame)selected).getParent() == southTabs) {
            southTabs.setSelectedComponent((DockableFrame)selected);
        }
        westPanel.setVisible(westPanel.getComponentCount() > 0);
        southTabs.setVisible(southTabs.getTabCount() > 0);
        mainContainer.revalidate();
        mainContainer.repaint();
    }
}

/*
 * Swing action that connects a control button to a ConsoleItem view. On construction it registers
 * the item's panel with the ConsoleFrame under a key made from the item's simple class name and
 * hash code. Each time the action runs, it optionally gives the item its Connection as model,
 * activates the item and switches the console to that panel. itemKey computes the key in both
 * places, so the lookup only matches while the same item instance is used.
 */
package com.ixroren.wallcooler.console.control;

import com.ixroren.wallcooler.console.ConsoleFrame;
import com.ixroren.wallcooler.core.connection.Connection;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class ConsoleItemAction extends AbstractAction {
    private ControlFrame frame = null;
    private ConsoleItem item = null;
    private Connection connection = null;

    public ConsoleItemAction(ControlFrame frame, String text, Icon icon, ConsoleItem item) {
        this(frame, text, icon, item, null);
    }

    /**
     * The connection may be null, in which case the item's model is left alone when the action
     * fires.
     */
    public ConsoleItemAction(ControlFrame frame, String text, Icon icon, ConsoleItem item, Connection connection) {
        super(text, icon);

        // Assign the action's properties.
        this.connection = connection;
        this.frame = frame;
        setItem(item);

        // Add the item to the console.
        if (item != null) {
            // Registration happens only when both an item and a ConsoleFrame exist at construction
            // time.
            ConsoleFrame console = getFrame().getConsoleFrame();
            if (console != null) {
                console.addBackgroundPanel(item.getPanel(), itemKey(item));
            }
        }
    }

    public String itemKey(ConsoleItem item) {
        // Example: an item of class a.b.MyAccountPanel with hash code 4711 gets the key
        // "MyAccountPanel_4711"; a class with no package keeps its whole name, because lastIndexOf
        // returns -1.
        return item.getClass().getName().substring(item.getClass().getName().lastIndexOf('.') + 1) + "_" + item.hashCode();
    }

    public void setItem(ConsoleItem item) {
        this.item = item;
    }

    public ConsoleItem getItem() {
        return item;
    }

    ControlFrame getFrame() {
        return frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ConsoleItem item = getItem();

        ConsoleFrame console = getFrame().getConsoleFrame();
        // A null item, as on the Settings and Help buttons, makes the action do nothing.
        if (item != null && console != null) {
            // Assign the connection to the item.
            if (connection != null) {
                // The model is set before activate, so the item activates with the connection that
                // belongs to this button.
                item.setModel(connection);
            }

            // Activate the item.
            item.activate();

            // Show the item in the console.
            console.showBackgroundPanel(itemKey(item));
        }
    }
}

/*
 * Links one Connection to the JideButton that represents it and keeps the button's caption and
 * bridge-state icon in step with it. The constructor calls refreshText once, and the owner calls
 * it again whenever the connection changes.
 */
package com.ixroren.wallcooler.console.control;

import com.jidesoft.swing.JideButton;
import com.ixroren.wallcooler.console.format.ConnectionText;
import com.ixroren.wallcooler.core.connection.Connection;

public class ConnectionButton {
    private Connection connection = null;
    private JideButton button = null;

    public ConnectionButton(Connection connection, JideButton button) {
        // The connection must not be null, because refreshText dereferences it straight away.
        this.connection = connection;
        this.button = button;
        refreshText();
    }

    public Connection getConnection() {
        return connection;
    }

    public JideButton getButton() {
        return button;
    }

    public void refreshText() {
        Connection connection = getConnection();
        JideButton button = this.button;

        String text = null;
        // A named connection shows "name (description)", with the ConnectionText address taking
        // the place of the name whenever the address is not null, e.g. address "gw1" and
        // description "Office" give "gw1 (Office)"; an unnamed connection shows only its status
        // text.
        if (connection.isNamed()) {
            String name = ConnectionText.getName(connection);
            String addr = ConnectionText.getAddress(connection);
            if (addr != null) {
                name = addr;
            }
            String caption = connection.getDescription();
            text = name + " (" + caption + ")";
        } else {
            text = ConnectionText.getConnectionStatus(connection);
        }

        button.setText(text);
        button.setIcon(ConnectionText.getBridgeStateIcon(connection, "medium"));
    }
}

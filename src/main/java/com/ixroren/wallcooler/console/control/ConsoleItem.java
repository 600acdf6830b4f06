/*
 * Base for console views: an OverlayPanel that can be activated just before it is shown.
 */
package com.ixroren.wallcooler.console.control;

import com.ixroren.wallcooler.console.OverlayPanel;

public abstract class ConsoleItem extends OverlayPanel {
    public abstract void activate();
}

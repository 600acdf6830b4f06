package com.ixroren.wallcooler.console.account;

import com.obmevel.util.Diagnostics;
import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.plaf.office2003.Office2003Painter;
import com.ixroren.wallcooler.console.ConsoleFrame;
import com.ixroren.wallcooler.console.WallCoolerConsoleManager;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Applies the look and feel once and then switches the Office 2003 color scheme of the main
 * window.
 */
public class SkinManager {
    public static final int SKIN_NORMAL = 0;
    public static final int SKIN_METALLIC = 1;
    public static final int SKIN_GRAY = 2;
    public static final int SKIN_DEFAULT = 0;
    /**
     * setSkin maps any index other than 1 or 2, including -1, to "NormalColor".
     */
    public static final int NO_SKIN =-1;
    private static boolean initialized;

    static
    {
        initialized=false;
    }

    /**
     * The first call installs the system look and feel, window decorations and the JIDE extension;
     * later calls only recolor. A look and feel failure is printed and setup continues.
     */
    public synchronized static void setSkin(int skinIndex)
    {
        if(!initialized)
        {
            initialized=true;
            try
            {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            } catch (InstantiationException e)
            {
                e.printStackTrace();
            } catch (IllegalAccessException e)
            {
                e.printStackTrace();
            } catch (UnsupportedLookAndFeelException e)
            {
                e.printStackTrace();
            }
            // Decoration applies only to frames and dialogs created after this call.
            JFrame.setDefaultLookAndFeelDecorated(true);
            JDialog.setDefaultLookAndFeelDecorated(true);
            LookAndFeelFactory.installJideExtension(LookAndFeelFactory.OFFICE2003_STYLE);
        }

        ConsoleFrame mainFrame= WallCoolerConsoleManager.getInstance().getMainWindow();
        int currentIndex=mainFrame.getIndex();
        // Returns early when the skin is unchanged. On the first call this happens after the
        // one-time setup above.
        if(currentIndex==skinIndex)
        {
            return;
        }

        mainFrame.setIndex(skinIndex);
        // The root pane is hidden and repaint suspended during the recolor, then restored in the
        // same order at the end.
        mainFrame.getRootPane().setVisible(false);
        mainFrame.setIgnoreRepaint(true);

        String colorName="NormalColor";
        if (skinIndex == SKIN_NORMAL) colorName="NormalColor";
        else if (skinIndex == SKIN_METALLIC) colorName="Metallic";
        else if (skinIndex == SKIN_GRAY) colorName="Gray";

        long start=System.currentTimeMillis();
        Diagnostics.logStart("UpdateSkin: "+skinIndex,start);
        mainFrame.getContentPane().setIgnoreRepaint(true);

        ((Office2003Painter) Office2003Painter.getInstance()).setColorName(colorName);

        mainFrame.updateTrayIcon();

        // Pushes the new painter colors to every component under the dockable bar manager.
        mainFrame.getDockableBarManager().updateComponentTreeUI();

        mainFrame.setIgnoreRepaint(false);
        mainFrame.getRootPane().setVisible(true);
        Diagnostics.logEnd("UpdateSkin: "+skinIndex,start);
    }
}

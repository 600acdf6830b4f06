/*
 * Plain Swing stand-in for the commercial JIDE class com.jidesoft.action.CommandBarFactory (not in jide-oss).
 * Written from the console's call: a menu with one radio item per installed look and feel.
 */
package com.jidesoft.action;

import com.jidesoft.plaf.LookAndFeelFactory;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class CommandBarFactory {

    public static JMenu createLookAndFeelMenu(final Window window) {
        JMenu menu = new JMenu("Look and Feel");
        ButtonGroup group = new ButtonGroup();
        String current = UIManager.getLookAndFeel() != null ? UIManager.getLookAndFeel().getClass().getName() : null;
        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
            final String className = info.getClassName();
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(info.getName());
            item.setSelected(className.equals(current));
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        UIManager.setLookAndFeel(className);
                        LookAndFeelFactory.installJideExtension();
                        SwingUtilities.updateComponentTreeUI(window);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            group.add(item);
            menu.add(item);
        }
        return menu;
    }
}

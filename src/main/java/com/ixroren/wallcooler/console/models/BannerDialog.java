/*
 * A non-resizable JIDE StandardDialog with a gradient banner on top and an etched button bar
 * below. The banner and button panels are created along with the dialog, so their title, subtitle,
 * icon and buttons can be set before or after StandardDialog asks for them through the create
 * methods. showDialog sizes, centres and shows the dialog, then returns its result.
 */
package com.ixroren.wallcooler.console.models;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.PartialEtchedBorder;
import com.jidesoft.swing.PartialGradientLineBorder;
import com.jidesoft.swing.PartialSide;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class BannerDialog extends StandardDialog
{
   private BannerPanel bannerPanel = new BannerPanel();
   private ButtonPanel buttonPanel = new ButtonPanel();

   public void setBannerTitle(String title) {
	   bannerPanel.setTitle(title);
   }
   
   public void setBannerSubtitle(String subtitle) {
	   bannerPanel.setSubtitle(subtitle);
   }
   
   public void setBannerIcon(ImageIcon icon) {
	   bannerPanel.setTitleIcon(icon);
   }	
   
   public BannerDialog(Frame owner, String title)
   {
      super(owner, title);
      setResizable(false);
      addWindowListener(new WindowOpenListener());
   }

   /**
    * The first pack gives the dialog a size so setLocationRelativeTo can centre it on the owner;
    * the result is read once setVisible(true) returns.
    */
   public int showDialog()
   {
      pack();
      setLocationRelativeTo(getOwner());
      pack();
      setVisible(true);

      return getDialogResult();
   }

   /**
    * Returns the same banner panel on each call, restyled with a 2-pixel line on its south edge
    * that blends from the RGB 1,117,162 color into the look-and-feel control color.
    */
   public JComponent createBannerPanel()
   {
		PartialGradientLineBorder g = 
			new PartialGradientLineBorder(new Color[] { 
					new Color(1, 117, 162),
					UIDefaultsLookup.getColor("control") }, 2, PartialSide.SOUTH);
		
		bannerPanel.setBorder(BorderFactory.createCompoundBorder(g,
				BorderFactory.createEmptyBorder(4, 4, 4, 4)));
		bannerPanel.setGradientPaint(new Color(255,255,255), new Color(198,211,247), false);
		bannerPanel.setBackground(Color.WHITE);
      return bannerPanel;
   }

   public ButtonPanel getButtonPanel() {
       return buttonPanel;
   }
   
   public ButtonPanel createButtonPanel()
   {
      PartialEtchedBorder b = new PartialEtchedBorder(PartialSide.NORTH);
      buttonPanel.setBorder(BorderFactory.createCompoundBorder(b,
          BorderFactory.createEmptyBorder(6, 6, 6, 6)));
      return buttonPanel;
   }

   /**
    * Supplies no content area of its own.
    */
   public JComponent createContentPanel()
   {
      return null;
   }

   /**
    * Brings the dialog to the front when its window first opens.
    */
   class WindowOpenListener extends WindowAdapter
   {
      public void windowOpened(WindowEvent e)
      {
         toFront();
      }
   }
}

package com.ixroren.wallcooler.console.actions;

import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideTitledBorder;
import com.jidesoft.swing.NullJideButton;
import com.jidesoft.swing.PartialGradientLineBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

public class ComponentUtils {
	public static void setEnabled(JComponent source, boolean e) {
		setEnabledInputs(source, e, false);
	}
	
	public static void setTitle(JPanel panel, String title) {
		Border b = panel.getBorder();
		if (b instanceof TitledBorder) {
			((TitledBorder)b).setTitle(title);
			panel.repaint();
		}
	}
	
	public static void applyTitledBorder( 
			JPanel panel, String title, Color fontColor) 
	{
		if (title == null) {
			Border b = panel.getBorder();
			if (b instanceof TitledBorder) {
				title= ((TitledBorder)b).getTitle();
			}
		}
		
        panel.setBorder( 
    		new JideTitledBorder( 
				new PartialGradientLineBorder(
					new Color[] { new Color(0, 0, 128), UIManager.getColor("control")}, 2, 1), 
				title, 
				JideTitledBorder.LEFT, JideTitledBorder.DEFAULT_POSITION,
                new Font(panel.getFont().getName(), Font.BOLD, panel.getFont().getSize()), 
                fontColor) ); 
	}
	
	public static void setEnabledInputs(JComponent source, boolean e, boolean setIconLabels) {
		setEnabledForTypes(source, new Class[] {
			JTextComponent.class, JComboBox.class, AbstractButton.class, 
			JList.class, JTable.class, JLabel.class}, e, setIconLabels);
	}
	public static void clearTextFields(JPanel panel) {
		Component[] fields= panel.getComponents();
		for (int ix=0; ix < fields.length; ix++) {
			Component c= fields[ix];
			if (c instanceof JTextComponent) {
				((JTextComponent)c).setText("");
			}
		}
	}
	public static void setEnabledForTypes(JComponent source, Class[] allowedTypes, boolean e, boolean setIconLabels) {
		Component[] children= source.getComponents();
		for (int ixComponent=0; ixComponent < children.length; ixComponent++) {
			Component comp= children[ixComponent];
			if (comp instanceof JScrollPane) {
				comp= ((JScrollPane)comp).getViewport().getView();
			}
			if (comp instanceof JPanel) {
				ComponentUtils.setEnabled((JPanel)comp, e);
				continue;
			}
			boolean inputType= false;
			for (int ixType=0; ixType < allowedTypes.length; ixType++) {
				if (allowedTypes[ixType].isInstance(comp)) {
					inputType= true;
					break;
				}
			}
			if (inputType)  {
				if ((comp instanceof JLabel) && (((JLabel)comp).getIcon() != null) ) {
					inputType= setIconLabels;
				}
				if (inputType) {
					comp.setEnabled(e);
				}
			}
		}
	}
	
	public static NullJideButton createLinkButton(Icon icon, String linkText, String actionTarget, boolean help) {
		NullJideButton linkButton= new NullJideButton();
		linkButton.setText(linkText);
		linkButton.setIcon(icon);
		linkButton.setButtonStyle(JideButton.HYPERLINK_STYLE);
		linkButton.setForeground(Color.blue);
		linkButton.addActionListener(new CommandActionListener(actionTarget, help));
		linkButton.setHorizontalAlignment(SwingConstants.LEFT);
		return linkButton;
	}
}

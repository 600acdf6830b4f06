package com.ixroren.wallcooler.console.actions;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class GridFormUtils {
	public static void clearForm(JComponent c) {
		c.removeAll();
		c.setLayout(new GridBagLayout());
	}
	
	public static void setRow(JComponent c, int row, String label, String value, Icon icon, String labelToolTip) {
		setRowStretched(c, row, label, value, icon, labelToolTip, false);
	}
	
	public static void setRowStretched(JComponent c, int row, String label, String value, Icon icon, String labelToolTip, boolean stretch) {
		GridBagLayout layout= (GridBagLayout)c.getLayout();
		
		if (c.getComponentCount() < (row+1)*2) {
			GridBagConstraints constraints= new GridBagConstraints();
			constraints.fill= GridBagConstraints.BOTH;
			constraints.gridwidth= 1;
			constraints.gridheight= 1;
			constraints.weightx= 0.0;
			
			JLabel labelLabel= new JLabel();
			layout.setConstraints(labelLabel, constraints);
			c.add(labelLabel);
			
			constraints.gridwidth= GridBagConstraints.REMAINDER;
			constraints.gridheight= 1;
			constraints.weightx= 1.0;

			JLabel valueLabel= new JLabel();
			valueLabel.setHorizontalAlignment(JLabel.LEFT);
			layout.setConstraints(valueLabel, constraints);
			c.add(valueLabel);
		}
		
		JLabel labelLabel= (JLabel)c.getComponent(row*2);
		labelLabel.setText(label + ": ");
		if (labelToolTip != null) {
			labelLabel.setToolTipText(labelToolTip);
		}
		
		JLabel valueLabel= (JLabel)c.getComponent(row*2+1);
		valueLabel.setText(value);
		valueLabel.setIcon(icon);
		
		
		if (stretch) {
			GridBagConstraints constraints= new GridBagConstraints();
			constraints.fill= GridBagConstraints.BOTH;
			constraints.gridwidth= 1;
			constraints.gridheight= 1;
			constraints.weightx= 1.0;
			constraints.weighty= 1.0;
			constraints.gridwidth= GridBagConstraints.REMAINDER;
			constraints.gridheight= GridBagConstraints.REMAINDER;
			
			JLabel spacer= new JLabel();
			layout.setConstraints(spacer, constraints);
			c.add(spacer);
		}
	}
}

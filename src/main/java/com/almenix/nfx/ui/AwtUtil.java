package com.almenix.nfx.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Helpers for AWT layouts.
 */
public class AwtUtil {

	/**
	 * Sets the cell and the weights on the constraints and adds the component to the container.
	 */
	public static void addComponent(Container container, Component component,
			GridBagLayout layout, GridBagConstraints constraints,
			int gridx, int gridy, int gridwidth, int gridheight,
			double weightx, double weighty) {
		constraints.gridx = gridx;
		constraints.gridy = gridy;
		constraints.gridwidth = gridwidth;
		constraints.gridheight = gridheight;
		constraints.weightx = weightx;
		constraints.weighty = weighty;
		layout.setConstraints(component, constraints);
		container.add(component);
	}
}

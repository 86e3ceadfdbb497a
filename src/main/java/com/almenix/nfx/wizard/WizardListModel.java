/*
 * Builds a property string from the list elements, joined in enumeration order with ", ". For
 * example, a, b, c gives "a, b, c", and an empty list gives an empty string.
 */
package com.almenix.nfx.wizard;

import com.almenix.nfx.ui.OrderedListModel;

import java.util.Enumeration;

import javax.swing.DefaultListModel;

public class WizardListModel extends OrderedListModel{
	static final long serialVersionUID = -7066220952176564578L;

	public WizardListModel(){
		super();
	}

	public WizardListModel(DefaultListModel aModel){
		super(aModel);
	}

	public String toProperty(){
		String lsTemp = "";
		Enumeration enumElements = elements();
		int lnIndex = 0;
		while(enumElements.hasMoreElements()){
			if(lnIndex > 0){
				lsTemp += ", ";
			}
			// Each element must be a String, or the cast throws ClassCastException.
			lsTemp += (String)enumElements.nextElement();
			lnIndex++;
		}
		return lsTemp;
	}

}

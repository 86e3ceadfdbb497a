/*
 * Combo box model that keeps one selected value next to the list elements it inherits, and fires a
 * contents-changed event with indices -1, -1 whenever the selection is set. toProperty returns the
 * selection when it is a String, and otherwise the joined list text.
 */
package com.almenix.nfx.wizard;

import java.io.Serializable;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListModel;

public class WizardComboBoxModel extends WizardListModel implements Serializable, ComboBoxModel {
	static final long serialVersionUID = 7100881164815253313L;

	private Object dmCurrentValue;

	public WizardComboBoxModel(){
		super();
	}

	public WizardComboBoxModel(DefaultListModel aModel) {
		super(aModel);
		// The selection is carried over only when the source model is itself a combo model.
		if(aModel instanceof WizardComboBoxModel){
			setSelectedItem(((WizardComboBoxModel)aModel).getSelectedItem());
		}
	}

	public void setSelectedItem(Object aValue) {
		dmCurrentValue = aValue;
		fireContentsChanged(this, -1, -1);
	}

	public Object getSelectedItem() {
		return dmCurrentValue;
	}

	public String toProperty(){
		String lsTemp = "";
		if(dmCurrentValue != null && dmCurrentValue instanceof String){
			lsTemp = (String)dmCurrentValue;
		}
		else{
			lsTemp = super.toProperty();
		}
		return lsTemp;
	}

}

/*
 * Edits one object in a JDialogEx. doEdit stores the element, builds the dialog once through init
 * and loads values with doDataUpdate(false). It then shows the dialog and returns the OK or cancel
 * code that the button handlers leave in returnCode. Modality is applied only when the
 * three-argument constructor asked for it.
 */
package com.almenix.nfx.ui;

import com.almenix.nfx.util.ComponentExceptionHandler;

import java.util.ResourceBundle;

import javax.swing.JComponent;

public abstract class EditorJDialog extends JDialogEx {
	private Object editedElement;
	private boolean isModal=false;

public EditorJDialog(String dialogName , ResourceBundle resources) {
	super(dialogName,resources);

}
public EditorJDialog(String dialogName , ResourceBundle resources,boolean isModal) {
	super(dialogName,resources);
	this.isModal = isModal;
}

protected JComponent getDialogContentPane() {
	return null;
}
/**
 * set the object that will be edited.
 */
public void setEditedElement(Object element){
	editedElement = element;
}
/**
 * get the edited element
 */
public Object getEditedElement(){
	return editedElement;
}
/**
 * invoke with the object to be edited
 */
public int doEdit(Object element){
	setEditedElement(element);
	try {
   		init();
   		doDataUpdate(false);
	}catch (Exception ex){
	     new ComponentExceptionHandler(null).handleException(ex);
	}
	if (isModal)
		this.setModal(true);
	setVisible(true);
	return returnCode;
	}
}

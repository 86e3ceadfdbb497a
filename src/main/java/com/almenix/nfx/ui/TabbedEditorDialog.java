package com.almenix.nfx.ui;

import com.almenix.nfx.util.ComponentExceptionHandler;

import java.util.ResourceBundle;

/**
 * Base for tabbed dialog
 */
public class TabbedEditorDialog extends TabbedDialog {
	private Object editedElement;

public TabbedEditorDialog(String title,ResourceBundle resources) {
	super(title,resources);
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
	// activate does not block, so doEdit returns at once and always yields 1, whatever the user
	// later chooses.
	activate();	
	return 1;
}
protected void init() throws Exception {
	super.init();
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
}

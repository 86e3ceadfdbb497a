/*
 * One page of a TabbedDialog. The dialog calls doDataUpdate, onOK and onCancel on each page and
 * sends it TabChangeEvents when the selection moves, while the page keeps the edited element and a
 * back-reference to its dialog. Text lookup tries the page's own bundle, then a shared bundle
 * named global in the subclass's package. Pages can notify registered TabCompletionListeners of
 * completion changes.
 */
package com.almenix.nfx.ui;

import com.almenix.nfx.ui.event.TabChangeEvent;
import com.almenix.nfx.ui.event.TabCompletionEvent;
import com.almenix.nfx.ui.event.TabCompletionListener;

import java.awt.Container;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JPanel;

public abstract class TabEditorJPanel extends JPanel {
	private Object editedElement;
	private TabbedDialog tabbedDialog;
	private String resourceFileName;
	private String globalResourceFileName = "global";
	private ResourceBundle settings = null;
	private ResourceBundle globalSettings = null;
	private Vector completionListeners = new Vector();

public TabEditorJPanel(ResourceBundle settingsResource) {
	super();
	settings = settingsResource;
}
public TabEditorJPanel(ResourceBundle settingsResource,Object editedElement) {
	super();
	settings = settingsResource;
	this.editedElement = editedElement;
}
/**
 * set the object to be edited
 */
public void setEditedElement(Object value){
	editedElement = value;
	}
	public void setTabbedDialog(TabbedDialog dialog){
		tabbedDialog = dialog;
	}
	public TabbedDialog getTabbedDialog(){
		return tabbedDialog;
	}
/**
 * get the edited element
 */
public Object getEditedElement(){
	return editedElement;
	}
public void doDataUpdate(boolean save) {
	}
public boolean onOK() {
	return true;
	}
public boolean onCancel() {
	return true;
	}
protected ResourceBundle getResources() {
	return settings;
	}

protected ResourceBundle getGlobalResources() {
	// Loaded on first use and cached; the name comes from the runtime class, so a subclass in
	// package a.b loads the bundle a.b.global.
	if (globalSettings == null)
		globalSettings = ResourceBundle.getBundle(this.getClass().getPackage().getName() +"."+ globalResourceFileName);
	return globalSettings;
}
/**
 * get the localized message for the key
 */
protected String getLocalizedMessage(String key) {
	String msg;
	if (getResources()!= null){
		// A key missing from the page bundle is looked up in the global bundle; if that also lacks
		// it, getString throws MissingResourceException to the caller.
		try{
			msg = getResources().getString(key);
		}catch (MissingResourceException mre){
			// check global section
			msg = getGlobalResources().getString(key);
		}
	}else{
		msg = key;
	}
	return msg;
	}
public void focusParent() {
	Container container = this.getParent();
	// Climbs the parent chain to the nearest enclosing NFXJDialog and brings it to the front
	// through activate.
	while (container != null){
		if (container instanceof NFXJDialog) break;
		container = container.getParent();
	}
	((NFXJDialog)container).activate();
}
public void stateChanged(TabChangeEvent e) {
}

public boolean isCompleted() {
	return false;
}
public void addTabCompletionListener(TabCompletionListener listener) {
	// Null is dropped; the same listener added twice is stored and notified twice.
	if (listener != null)
		completionListeners.add(listener);
}
public void removeTabCompletionListener(TabCompletionListener listener) {
	completionListeners.remove(listener);
}

public void notifyTabCompletionListeners(TabCompletionEvent e) {
	Enumeration elements = completionListeners.elements();
	while (elements.hasMoreElements()){
		((TabCompletionListener)elements.nextElement()).stateChanged(e);
	}
}
}

/*
 * A dialog whose content is a JTabbedPane of TabEditorJPanel pages. Load, OK and cancel are fanned
 * out to the pages in tab order, and the superclass's OK or cancel step runs only after every page
 * agrees. Selection changes on the pane become a DESELECTED event for the previous page and a
 * SELECTED event for the new one. A shared Hashtable lets pages exchange values through the
 * dialog.
 */
package com.almenix.nfx.ui;

import com.almenix.nfx.ui.event.TabChangeEvent;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog that serves as a tab editor 
 */
public abstract class TabbedDialog extends NFXJDialogEx implements ChangeListener {
 
 	private JPanel outerPanel = null;
	private JTabbedPane mainTabbedPane = null;
	private TabEditorJPanel prevSelection = null;
	private Hashtable sharedProperties = new Hashtable();

public TabbedDialog(String title,ResourceBundle resources) {
	super(title,resources);
}

protected JComponent getDialogContentPane() {
	if (outerPanel == null){
	    // BorderLayout with the tabbed pane between two small struts
	    outerPanel = new JPanel();
	    outerPanel.setLayout(new BorderLayout());
		outerPanel.add(Box.createHorizontalStrut(5),BorderLayout.WEST);
		outerPanel.add(getTabbedPane(),BorderLayout.CENTER);
		outerPanel.add(Box.createHorizontalStrut(5),BorderLayout.EAST);
	}
	return outerPanel;
}
protected JTabbedPane getTabbedPane() {
	if (mainTabbedPane == null){
		mainTabbedPane = new JTabbedPane();
		// The dialog registers itself on its own pane once, at creation; this drives the page
		// selection events in stateChanged.
		mainTabbedPane.addChangeListener(this);
	}
	return mainTabbedPane;
}
public void addTab(TabEditorJPanel subPanel,String title) {
	// Sets the back-reference first, so the page can reach getProperty and setProperty through
	// getTabbedDialog.
	subPanel.setTabbedDialog(this);
	getTabbedPane().add(subPanel,title);
}

public void enableTab(int idx,boolean value) {
	getTabbedPane().setEnabledAt(idx,value);
}
public void setSelectedPanel(TabEditorJPanel panel) {
	getTabbedPane().setSelectedComponent(panel);
}
public void addTabChangeListener(ChangeListener listener) {
	getTabbedPane().addChangeListener(listener);
}
protected void doDataUpdate(boolean save) {
	JTabbedPane tab = getTabbedPane();
	for (int i=0;i<tab.getTabCount();i++){
		// The cast requires every tab to be a TabEditorJPanel; any other component added to the
		// pane throws ClassCastException here and in onOK and onCancel.
		TabEditorJPanel panel = (TabEditorJPanel) tab.getComponentAt(i);
		panel.doDataUpdate(save);
	}
}
protected boolean onOK() {
	JTabbedPane tab = getTabbedPane();
	boolean retVal = true;
	// Stops at the first page returning false: with three tabs where tab 1 refuses, tab 2 is not
	// asked and the dialog stays open.
	for (int i=0;retVal && i<tab.getTabCount();i++){
		TabEditorJPanel panel = (TabEditorJPanel) tab.getComponentAt(i);
		retVal = panel.onOK();
	}
	if (!retVal) return retVal; // got error
	return super.onOK();// go bye bye
	}
protected boolean onCancel() {
	JTabbedPane tab = getTabbedPane();
	boolean retVal = true;
	for (int i=0;retVal && i<tab.getTabCount();i++){
		TabEditorJPanel panel = (TabEditorJPanel) tab.getComponentAt(i);
		retVal = panel.onCancel();
	}
	if (!retVal) return retVal;
	return super.onCancel(); // go bye bye
	}
protected void init() throws Exception {
	
	super.init();
	
	// Records the page already selected, so the next selection change deselects it.
	if (mainTabbedPane != null)
		prevSelection = (TabEditorJPanel) mainTabbedPane.getSelectedComponent();
	}

public void stateChanged(ChangeEvent e) {
	if (e.getSource() instanceof JTabbedPane){
		TabEditorJPanel panel = (TabEditorJPanel)((JTabbedPane)e.getSource()).getSelectedComponent();
		// 0 deactivates the previous tab, 1 activates the new one
		if (prevSelection != null)
			prevSelection.stateChanged(new TabChangeEvent(e.getSource(),TabChangeEvent.DESELECTED));
		if (panel != null)
			panel.stateChanged(new TabChangeEvent(e.getSource(),TabChangeEvent.SELECTED));
		prevSelection = panel;
	}
}
/**
 * 
 * 
 * Dialogs may want to have values shared between tabbed panes. Use this
 * methods to do so. No type is enforced.
 * 
 * @param key must obey hashtable key format
 * 
 */
public Object getProperty(Object key){
	return sharedProperties.get(key);
}
public void setProperty(Object key,Object value)
{
	// Hashtable rejects null keys and values with NullPointerException.
	sharedProperties.put(key,value);
}
}

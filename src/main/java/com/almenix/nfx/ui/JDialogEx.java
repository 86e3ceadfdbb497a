/*
 * Base dialog that places a subclass's content panel above a right-aligned OK/Cancel row, taking
 * button size, dialog size, labels and title from a resource bundle. init builds the layout once.
 * The buttons route clicks through actionPerformed to onOK or onCancel, which save (on OK only),
 * dispose and leave a code in returnCode for the caller.
 */
package com.almenix.nfx.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Basic functionality for a dialog box. Computes acceptable size,
 * ok and cancel button.
 *  
 */
public abstract class JDialogEx extends JDialog implements ActionListener {
	protected String dialogName;
	protected boolean initialized = false;
	/**
	 * Starts as JOptionPane.CANCEL_OPTION, so a dialog closed without either button reports
	 * cancel.
	 */
	protected int returnCode;

	int rightMargin = 10;
	int bottomMargin = 10;
	int hSpace = 8;

	private ResourceBundle resources;

	private JButton okBtn;
	private JButton cancelBtn;

	public JDialogEx(String dialogName, ResourceBundle resources) {
		this.dialogName = dialogName;
		this.resources = resources;
		returnCode = JOptionPane.CANCEL_OPTION;
	}

	/**
	 * A click on a disabled button is ignored, so a subclass can block OK or Cancel by disabling
	 * the button.
	 */
	public void actionPerformed(ActionEvent e) {
		// the OK and Cancel are only strategized for button
		// clicks. Other controls should have separate handlers.

		if (e.getSource() == this.getOKButton() && getOKButton().isEnabled())
			onOK();
		else if (e.getSource() == this.getCancelButton() && getCancelButton().isEnabled())
			onCancel();
	}

	protected JButton getOKButton() {
		// Created on first call and reused, so the listener is registered only once; equal
		// preferred, minimum and maximum sizes fix the button at the bundle's button.width by
		// button.height.
		if (okBtn == null) {
			okBtn = new JButton();

			okBtn.setText(getLocalizedMessage("label.ok"));
			int cx = Integer.parseInt(getLocalizedMessage("button.width"));
			int cy = Integer.parseInt(getLocalizedMessage("button.height"));

			okBtn.setPreferredSize(new java.awt.Dimension(cx, cy));
			okBtn.setMaximumSize(new java.awt.Dimension(cx, cy));
			okBtn.setMinimumSize(new java.awt.Dimension(cx, cy));
			okBtn.addActionListener(this);
		}
		return okBtn;
	}

	protected JButton getCancelButton() {
		if (cancelBtn == null) {
			cancelBtn = new JButton();			

			int cx = Integer.parseInt(getLocalizedMessage("button.width"));
			int cy = Integer.parseInt(getLocalizedMessage("button.height"));

			cancelBtn.setText(getLocalizedMessage("label.cancel"));

			cancelBtn.setPreferredSize(new java.awt.Dimension(cx, cy));
			cancelBtn.setMaximumSize(new java.awt.Dimension(cx, cy));
			cancelBtn.setMinimumSize(new java.awt.Dimension(cx, cy));

			cancelBtn.addActionListener(this);
		}

		return cancelBtn;
	}

	protected void init() throws Exception {
		// The guard keeps repeated doEdit calls from adding the panels a second time.
		if (initialized)
			return;

		// Parsed up front so a missing or non-numeric size entry fails before any component is
		// added; with a null bundle the key itself comes back and parseInt throws.
		Integer.parseInt(getLocalizedMessage("button.width"));
		Integer.parseInt(getLocalizedMessage("button.height"));
		Integer.parseInt(getLocalizedMessage("dialog.width"));

		JPanel buttonPanel = new JPanel();
		FlowLayout layout = new FlowLayout();
		layout.setAlignment(FlowLayout.RIGHT);
		buttonPanel.setLayout(layout);

		buttonPanel.add(getOKButton());
		buttonPanel.add(getCancelButton());

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// The subclass supplies the centre panel, which sits above the button row placed in SOUTH.
		getContentPane().add(getDialogContentPane(), BorderLayout.CENTER);
		setSize(
			Integer.parseInt(getLocalizedMessage("dialog.width")),
			Integer.parseInt(getLocalizedMessage("dialog.height")));
		setResizable(false);
		setTitle(getLocalizedMessage("dialog.title"));
		initialized = true;
	}

	protected boolean onOK() {
		// Saves the edited values before the dialog is disposed.
		doDataUpdate(true);
		dispose();
		returnCode = JOptionPane.OK_OPTION;
		return true;
	}

	protected boolean onCancel() {
		dispose();
		returnCode = UIConstants.DIALOG_CANCEL;
		return true;
	}

	protected abstract JComponent getDialogContentPane();
	// Override on load
	protected void doDataUpdate(boolean save) {
	}
	protected ResourceBundle getResources() {
		return resources;
	}
	/**
	 * get the localized message for the key
	 */
	protected String getLocalizedMessage(String key) {
		String msg;
		if (resources != null) {
			msg = resources.getString(key);
		} else {
			msg = key;
		}
		return msg;
	}
}

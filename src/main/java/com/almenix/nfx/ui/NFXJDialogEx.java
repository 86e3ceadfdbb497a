package com.almenix.nfx.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * NFXJDialogEx provides some common functionality for all dialogs that are built using
 * this package. Automatically includes OK and Cancel buttons. Automatically internationalizes 
 * dialog properties including itself and its buttons.
 */
public abstract class NFXJDialogEx extends NFXJDialog implements ActionListener {
	protected String dialogName;

	/**
	 * Superclass initialized flag.
	 */
	protected boolean initialized;

	/**
	 * This is the table of resources for internationalizing the dialog.
	 */
	private ResourceBundle resources;

	// 
	// standard buttons
	//
	private JButton okBtn;
	private JButton cancelBtn;

	//
	// Return code 
	//
	protected int returnCode;

	/**
	 * NFXJDialogEx constructor.
	 */
	public NFXJDialogEx(String dialogName, ResourceBundle resources) {
		// The dialog is modeless, made by the NFXJDialog default constructor with its hidden owner
		// frame.
		super();
		initialized = false;
		this.resources = null;

		this.dialogName = dialogName;
		this.resources = resources;

		//
		// default is neither OK (0) nor cancel (1)
		//
		returnCode = UIConstants.DIALOG_CLOSE;
	}

	/**
	 * Manage the OK and Cancel buttons.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == getOKButton() && getOKButton().isEnabled()) {
			onOK();
		} else if (e.getSource() == getCancelButton() && getCancelButton().isEnabled()) {
			onCancel();
		}
	}

	/**
	 * Create the OK Button
	 */
	protected JButton getOKButton() {

		if (okBtn == null) {

			okBtn = new JButton(getLocalizedMessage("label.ok"));
			okBtn.addActionListener(this);

		}

		return okBtn;

	}

	/**
	 * Create the CANCEL Button
	 */
	protected JButton getCancelButton() {

		if (cancelBtn == null) {

			cancelBtn = new JButton(getLocalizedMessage("label.cancel"));
			cancelBtn.addActionListener(this);

		}

		return cancelBtn;
	}

	/**
	 * Initialize the fields and buttons in this dialog
	 */
	protected void init() throws Exception {

		// This init does not override the private init of NFXJDialog, so no constructor runs it.
		// Callers must call it before showing the dialog, and later calls return at once.
		if (initialized) {

			return;

		}

		int buttonWidth = Integer.parseInt(getLocalizedMessage("button.width"));
		int buttonHeight = Integer.parseInt(getLocalizedMessage("button.height"));
		int dialogWidth = Integer.parseInt(getLocalizedMessage("dialog.width"));
		// Both keys must be integer strings. Unlike JDialogEx, the margin and spacing here come
		// from the bundle.
		int rightMargin = Integer.parseInt(getLocalizedMessage("dialog.rightMargin"));
		int horizontalSpace = Integer.parseInt(getLocalizedMessage("horizontal.space"));

		getOKButton().setPreferredSize(new Dimension(buttonWidth, buttonHeight));
		getOKButton().setMaximumSize(new Dimension(buttonWidth, buttonHeight));
		getOKButton().setMinimumSize(new Dimension(buttonWidth, buttonHeight));
		getCancelButton().setPreferredSize(new Dimension(buttonWidth, buttonHeight));
		getCancelButton().setMaximumSize(new Dimension(buttonWidth, buttonHeight));
		getCancelButton().setMinimumSize(new Dimension(buttonWidth, buttonHeight));

		JPanel bottom = new JPanel();
		// With a null layout the buttons keep the bounds set below. The panel is buttonHeight + 10
		// tall, and the buttons sit 6 pixels down.
		bottom.setLayout(null);
		bottom.setPreferredSize(new Dimension(dialogWidth, buttonHeight + 10));
		bottom.setMinimumSize(new Dimension(dialogWidth, buttonHeight + 10));
		// Buttons are right-aligned by arithmetic. Width 400, buttons 80, margin 10 and space 8
		// put OK at x 222 and Cancel at x 310, with an 8-pixel gap and 10 pixels to the edge.
		getOKButton().setBounds(dialogWidth - 2 * buttonWidth - rightMargin - horizontalSpace, 6, buttonWidth, buttonHeight);
		bottom.add(getOKButton(), null);
		getCancelButton().setBounds(dialogWidth - buttonWidth - rightMargin, 6, buttonWidth, buttonHeight);
		bottom.add(getCancelButton(), null);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(bottom, BorderLayout.SOUTH);
		getContentPane().add(getDialogContentPane(), BorderLayout.CENTER);

		setSize(dialogWidth, Integer.parseInt(getLocalizedMessage("dialog.height")));
		setResizable(false);
		setTitle(getLocalizedMessage("dialog.title"));

		initialized = true;

	}

	/**
	 * User pressed Okay; get values
	 */
	protected boolean onOK() {

		// Fields are read back first, while the components still exist.
		doDataUpdate(true);

		// returnCode is set before dispose sets isDone, so it is already in place when
		// doMessagesLoop ends.
		returnCode = UIConstants.DIALOG_OK;

		dispose();

		return true;

	}

	/**
	 * User pressed Cancel.  Don't need to undo anything.  Just set return code
	 * & dispose.
	 */
	protected boolean onCancel() {

		returnCode = UIConstants.DIALOG_CANCEL;

		dispose();

		return true;

	}

	protected abstract JComponent getDialogContentPane();

	/**
	 * Return resource bundle
	 * @return java.util.ResourceBundle
	 */
	protected ResourceBundle getResources() {
		return resources;
	}

	/**
	 * Get the localized string for the specified key.
	 */
	protected String getLocalizedMessage(String key) {

		if (resources != null) {

			return resources.getString(key);

		}

		return key;

	}

	/**
	 * Method to transfer values between the dialog and the edited model.
	 */
	protected void doDataUpdate(boolean save) {
	}
}

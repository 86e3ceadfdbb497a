package com.almenix.nfx.ui;

import com.almenix.nfc.api.NFXPort;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
	* This class extends the JDialog class to add some special handling for the NFX Framework.  If you want your application to support the capabilities provided by the NFX Framework, use this class instead of the base JDialog class for all of your dialogs. In order to use this dialog in the NFX Framework, the dialog must be set up as modeless; when you are showing the dialog, you must do it in one of two ways, either using the activate() method instead of setVisible(), or using setVisible() followed by doMessagesLoop().
	*/
public class NFXJDialog extends JDialog {
	public volatile boolean isDone;
	private Frame dmHiddenOwner;

	/**
	 * Constructs a new NFXJDialog complete with the NFX enhancements. It uses a generic Frame object as its owner for the dialog, and the dialog is set to modeless.
	 */
	public NFXJDialog() {
		// The owner is a new Frame that is never shown; dispose releases it.
		super(new Frame(), /*modal*/ false);
		dmHiddenOwner = (Frame)getOwner();
		init();
	}

	/**
	 * Constructs a new NFXJDialog complete with the NFX enhancements. It uses the given frame as its owner. The dialog is set to Modeless.
	 * @param	parent Frame			The parent Frame of this Dialog.
	 */
	public NFXJDialog(Frame parent) {
		super(parent, /*modal*/ false);
		init();
	}

	/**
	 * Constructs a new NFXJDialog complete with the NFX enhancements. It uses the given frame as its owner and the given string as the dialog title. The dialog is set to Modeless.
	 * @param	parent Frame			The parent Frame of this Dialog.
	 * @param	title	String			The tile of this Dialog.
	 */
	public NFXJDialog(Frame parent, String title)
	{
		super(parent, title);
		init();
	}

	private void init() {
		isDone = false;
		// Needed so processWindowEvent receives window events even when no WindowListener is
		// registered.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	}

	/**
	 * If you override the dispose method in a subclass of NFXJDialog, you must always call the super's dispose method; otherwise isDone is never set and the message loop never ends.
	 */
	public void dispose()
	{
		super.dispose();
		// isDone is set after super.dispose so the message loop ends even in subclasses that
		// override dispose but call super.
		isDone=true;
		// Released once, as disposing the owner calls dispose on this dialog again.
		Frame lOwner = dmHiddenOwner;
		dmHiddenOwner = null;
		if (lOwner != null)
			lOwner.dispose();
	}

	private void handleException(Throwable t)
	{
		t.printStackTrace(System.out);
	}

	protected void processWindowEvent(WindowEvent e)
	{
		// handle any special NFX processing at this level
		if(e.getID() == WindowEvent.WINDOW_OPENED)
		{
			// Code 0 is reported when the window opens and code 1 when it closes.
			NFXPort.NFXEvent(0, null);
		}

		// The dialog is now closed.
		else if(e.getID() == WindowEvent.WINDOW_CLOSED)
		{
			NFXPort.NFXEvent(1, null);

			// this ensures the message loop ends even if dispose() was not reached.
			isDone = true;
		}

		else if(e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			this.dispose();
		}

		super.processWindowEvent(e);
	}

	/**
	 * Shows the dialog centered on the screen and brings it to the front. Used when a modal loop is not desired.
	 */
	public void activate()
	{
		setLocationRelativeTo(null);
		setVisible(true);
		requestFocusInWindow();
		toFront();
	}

	/**
	 * Run the dialog. Pumps NFX messages until the dialog is done. The dialog must already be shown before invoking this method (see setVisible() ). This method blocks the calling thread until the dialog is disposed or closed.
	 */
	public void doMessagesLoop()
	{
		// cueApiCalls stays true only while this loop pumps. It is cleared once isDone is set by
		// dispose or WINDOW_CLOSED.
		NFXPort.cueApiCalls = true;

		do
		{
			NFXPort.pumpNFX();
		}
		while(isDone == false);

		NFXPort.cueApiCalls = false;
	}
}

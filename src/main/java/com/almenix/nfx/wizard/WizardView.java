package com.almenix.nfx.wizard;

import com.almenix.nfx.ui.NFXJDialog;
import com.almenix.nfx.ui.EtchedTopBorder;
import com.almenix.nfx.util.ExceptionHandler;
import com.almenix.nfx.util.ExternalError;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Class use to construct the view for the containing Wizard
 */
public class WizardView extends NFXJDialog implements java.awt.event.ActionListener {
	static final long serialVersionUID = 2012397526647751068L;

	private Wizard dmWizard;
	/**
	 * 470 x 318 is also the width that WizardPageView assumes when it sizes its text canvas.
	 */
	private int dmWidth = 470;
	private int dmHeight = 318;

	private WizardButton dmBtnBack = null;
	private WizardButton dmBtnNext = null;
	private WizardButton dmBtnFinish = null;
	private WizardButton dmBtnCancel = null;

	private JPanel dmMainPanel = null;
	private JPanel dmButtonPanel = null;

	private JPanel dmPagePanel;
	private CardLayout dmPagePanelCardLayout;

	/**
	 * Main constructor - creates the window with the attached Wizard instance.
	 *
	 * @param aWizard Wizard
	 * @param anOwner java.awt.Frame
	 * @param asTitle String
	 */
	public WizardView(Wizard aWizard, java.awt.Frame anOwner, String asTitle) {
		super(anOwner, asTitle);
		dmWizard = aWizard;
		dmWidth = 470;
		dmHeight = 318;
		createControls();
	}
	
	/**
	 * Main constructor - creates the window with the attached Wizard instance.
	 *
	 * @param aWizard Wizard
	 * @param anOwner java.awt.Frame
	 * @param asTitle String
	 */
	public WizardView(Wizard aWizard, java.awt.Frame anOwner, String asTitle, int anWidth, int anHeight) {
		super(anOwner, asTitle);
		dmWizard = aWizard;
		dmWidth = anWidth;
		dmHeight = anHeight;
		createControls();
	}
	
	private void createControls() {
		
		// set some basics for this window
		setResizable(true);
		setModal(false);
		setSize(dmWidth, dmHeight);
		setFont(new Font("Helvetica", Font.PLAIN, 12));
		
		// create the main panel used as the parent for all components and which contains the layout
		// for this control itself
		dmMainPanel = new JPanel();
		dmMainPanel.setLayout(new BorderLayout());
		dmMainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getContentPane().add(dmMainPanel);	
	
		// add the window listener which closes the wizard when this window is closed
		addWindowListener(new WindowListener());

		// center this view on the screen
		java.awt.Dimension dimScreen  = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		// Centering uses the view's own size. At 470 x 318 on a 1024 x 768 screen the top-left
		// corner is (277, 225).
		setLocation((dimScreen.width / 2) - (dmWidth / 2), (dimScreen.height / 2) - (dmHeight / 2));
	
		// create the main page panel which is used to contain each individual page layer; this
		// control contains a CardLayout in order to manage the various target page views contained
		// as its cards
		dmPagePanel = new JPanel();
		dmPagePanelCardLayout = new CardLayout();
		dmPagePanel.setLayout(dmPagePanelCardLayout);
		dmPagePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		dmMainPanel.add(dmPagePanel, BorderLayout.CENTER);

		// create the button panel used to layout the various navigation buttons for this wizard
		dmButtonPanel = new JPanel();
		dmButtonPanel.setLayout(new BoxLayout(dmButtonPanel, BoxLayout.X_AXIS));
		dmButtonPanel.setBorder(new EtchedTopBorder(EtchedTopBorder.LOWERED));
		// Insets may still be zero here, because the dialog has not been displayed yet.
		java.awt.Insets theInsets = getInsets();
		// The leading strut pushes the buttons right: 320 covers the four 80-pixel buttons and 16
		// the two 8-pixel gaps. A width of 470 with zero insets gives 104.
		int lnPanelWidth = dmWidth - (theInsets.left + theInsets.right)- 30 - 16 - 320;
		Component lStrutComponent = Box.createRigidArea(new Dimension(lnPanelWidth, 23));
		dmButtonPanel.add(lStrutComponent);
		dmBtnCancel = new WizardButton("Cancel");
		dmBtnCancel.setMnemonic(dmBtnCancel.getText().charAt(0));
		dmBtnCancel.setEnabled(true);
		dmBtnCancel.addActionListener(this);
		dmButtonPanel.add(dmBtnCancel);
		lStrutComponent = Box.createRigidArea(new Dimension(8, 23));
		dmButtonPanel.add(lStrutComponent);
		dmBtnBack = new WizardButton("< Back");
		// "< Back" starts with '<', so its mnemonic is set explicitly; the other buttons use their
		// first letter.
		dmBtnBack.setMnemonic('B');
		// Back, Next and Finish start disabled until the wizard enables them through the enable
		// methods.
		dmBtnBack.setEnabled(false);
		dmBtnBack.addActionListener(this);
		dmButtonPanel.add(dmBtnBack);
		dmBtnNext = new WizardButton("Next >");
		dmBtnNext.setMnemonic(dmBtnNext.getText().charAt(0));
		dmBtnNext.setEnabled(false);
		dmBtnNext.addActionListener(this);
		dmButtonPanel.add(dmBtnNext);
		lStrutComponent = Box.createRigidArea(new Dimension(8, 23));
		dmButtonPanel.add(lStrutComponent);
		dmBtnFinish = new WizardButton("Finish");
		dmBtnFinish.setMnemonic(dmBtnFinish.getText().charAt(0));
		dmBtnFinish.setEnabled(false);
		dmBtnFinish.addActionListener(this);
		dmButtonPanel.add(dmBtnFinish);
		dmMainPanel.add(BorderLayout.SOUTH, dmButtonPanel);
	}
	
	/**
	 * A fixed 80 x 23 for preferred, minimum and maximum size keeps BoxLayout from stretching the
	 * buttons and matches the 320 used in the strut width.
	 */
	class WizardButton extends javax.swing.JButton {

		WizardButton(String asText) {
			super(asText);
		}
		
        /**
         * Return the default size of these buttons
         * @return Dimension width & height
         */
		public Dimension getPreferredSize(){
			return new Dimension(80,23);
		}
		
        /**
         * Return the minimum size of these buttons
         * @return Dimension width & height
         */
		public Dimension getMinimumSize(){
			return new Dimension(80,23);
		}
		
        /**
         * Return the maximum size of these buttons
         * @return Dimension width & height
         */
		public Dimension getMaximumSize(){
			return new Dimension(80,23);
		}
	}	
	
	public ExceptionHandler getExceptionHandler() {
		return dmWizard.getExceptionHandler();
	}
	
	public CardLayout getCardLayout() {
		return dmPagePanelCardLayout;
	}

	public JButton getBackButton() {
		return dmBtnBack;
	}

	public JButton getNextButton() {
		return dmBtnNext;
	}

	public JButton getFinishButton() {
		return dmBtnFinish;
	}

	public JButton getCancelButton() {
		return dmBtnCancel;
	}

	/**
	 * Initialize this control
	 *
	 * @throws InternalError
	 * @throws ExternalError
	 */
	public void initialize() throws com.almenix.nfx.util.InternalError, ExternalError {

		// turn over the first page view for this wizard
		dmPagePanelCardLayout.first(dmPagePanel);
	}

	/**
	 * Add the passed page view, with the specified name, in the card layout managing the target page panel
	 *
	 * @param asName String name of the page
	 * @param aPageView WizardPageView instance
	 */
	public void addPageView(String asName, WizardPageView aPageView) {
		// asName is the key that showPageView later uses for this card.
		dmPagePanel.add(asName, aPageView);
	}
	
	/**
	 * Remove the passed page view from the card layout managing this target page panel
	 *
	 * @param aPageView WizardPageView instance
	 */
	public void removePageView(WizardPageView aPageView) {
		// Removing the child also drops its CardLayout name mapping.
		dmPagePanel.remove(aPageView);
	}
	
	/**
	 * Show the page view having the passed name in this target page panel
	 *
	 * @param asName String name of the page view to be shown
	 */
	public void showPageView(String asName) {
		dmPagePanelCardLayout.show(dmPagePanel, asName);
	}

	/**
	 * Enable (or not) the 'next' button in the Wizard navigation button panel
	 *
	 * @param abEnabled boolean true to enable this button, else false
	 */
	public void enableNext(boolean abEnabled) {
		dmBtnNext.setEnabled(abEnabled);
	}

	/**
	 * Enable (or not) the 'back' button in the Wizard navigation button panel
	 *
	 * @param abEnabled boolean true to enable this button, else false
	 */
	public void enablePrevious(boolean abEnabled) {
		dmBtnBack.setEnabled(abEnabled);
	}

	/**
	 * Enable (or not) the 'finish' button in the Wizard navigation button panel
	 *
	 * @param abEnabled boolean true to enable this button, else false
	 */
	public void enableFinish(boolean abEnabled) {
		dmBtnFinish.setEnabled(abEnabled);
	}

	// window listener which closes the wizard when this view's window is closed
	class WindowListener extends java.awt.event.WindowAdapter {
		public void windowClosing(java.awt.event.WindowEvent anEvent) {
			// Acts only on events from this dialog itself.
			if (anEvent.getSource() == WizardView.this) {
				WizardView.this.windowClosing(anEvent);
			}
		}
	}
	/**
	 * Cancel the wizard and dispose of this view
	 *
	 * @param anEvent WindowEvent
	 */
	public void windowClosing(java.awt.event.WindowEvent anEvent) {
		// Closing the window has the same effect as Cancel.
		dmWizard.setOk(false);
		dmWizard.destroy();
		dispose();
	}
    /**
     * Handle the events of the different controls contained herein
     * @param e ActionEvent
     */
	public void actionPerformed(java.awt.event.ActionEvent e) {
		try {
			Object theEventSource = e.getSource();
			if (theEventSource == dmBtnBack) {
				dmWizard.previousPage();
			}
			else if (theEventSource == dmBtnNext){
				dmWizard.nextPage();
			}
			else if(theEventSource == dmBtnFinish){
				// finish runs first; if it throws, the catch below handles it and the dialog stays
				// open, because setOk, destroy and dispose are skipped.
				dmWizard.finish();
				dmWizard.setOk(true);
				dmWizard.destroy();
				dispose();
			}
			else if(theEventSource == dmBtnCancel){
				dmWizard.setOk(false);
				dmWizard.destroy();
				dispose();
			}
		}
		catch (Throwable t) {
			if (dmWizard.getExceptionHandler() != null) {
				dmWizard.getExceptionHandler().handleException(t);
			}
			else {
				t.printStackTrace();
			}
		}
	}

}

package com.almenix.nfx.wizard;

import com.almenix.nfx.util.ComponentExceptionHandler;
import com.almenix.nfx.util.ExceptionHandler;
import com.almenix.nfx.util.ExternalError;

import java.util.Vector;

/**
 * Model of a wizard: an ordered list of WizardPage objects shown one at a time in a WizardView.
 * Subclasses do their work in finish().
 */
public class Wizard {

	private WizardView dmView;
	private Vector dmPages = new Vector();
	private int dmCurrentPage = -1;
	private boolean dmOk = false;
	private ExceptionHandler dmExceptionHandler;

	/**
	 * Creates the wizard and its view.
	 *
	 * @param anOwner java.awt.Frame
	 * @param asTitle String
	 */
	public Wizard(java.awt.Frame anOwner, String asTitle) {
		dmExceptionHandler = new ComponentExceptionHandler(anOwner);
		dmView = new WizardView(this, anOwner, asTitle);
	}

	public WizardView getView() {
		return dmView;
	}

	public ExceptionHandler getExceptionHandler() {
		return dmExceptionHandler;
	}

	public boolean isOk() {
		return dmOk;
	}

	public void setOk(boolean abOk) {
		dmOk = abOk;
	}

	/**
	 * Appends a page; its view is built once the page knows this wizard.
	 *
	 * @param aPage WizardPage
	 */
	public void addPage(WizardPage aPage) {
		aPage.setWizard(this);
		dmPages.addElement(aPage);
		dmView.addPageView(String.valueOf(dmPages.size() - 1), aPage.getView());
	}

	public WizardPage getCurrentPage() {
		return (dmCurrentPage < 0) ? null : (WizardPage)dmPages.elementAt(dmCurrentPage);
	}

	/**
	 * Shows the page at the given index and enables the navigation buttons to match.
	 */
	protected void showPage(int anIndex) {
		dmCurrentPage = anIndex;
		dmView.showPageView(String.valueOf(anIndex));
		dmView.enablePrevious(anIndex > 0);
		dmView.enableNext(anIndex < dmPages.size() - 1);
		dmView.enableFinish(anIndex == dmPages.size() - 1);
	}

	public void nextPage() throws com.almenix.nfx.util.InternalError, ExternalError {
		if (dmCurrentPage < dmPages.size() - 1)
			showPage(dmCurrentPage + 1);
	}

	public void previousPage() throws com.almenix.nfx.util.InternalError, ExternalError {
		if (dmCurrentPage > 0)
			showPage(dmCurrentPage - 1);
	}

	/**
	 * Called when the user presses Finish, before the view closes; subclasses do their work here.
	 */
	public void finish() throws com.almenix.nfx.util.InternalError, ExternalError {
	}

	/**
	 * Called when the wizard ends, by Finish, Cancel or closing its window.
	 */
	public void destroy() {
		dmCurrentPage = -1;
	}

	/**
	 * Shows the wizard on its first page and waits until it ends. Must not be called on the event
	 * dispatch thread.
	 *
	 * @return boolean true if the wizard ended with Finish
	 */
	public boolean run() throws com.almenix.nfx.util.InternalError, ExternalError {
		dmOk = false;
		dmView.initialize();
		if (dmPages.size() > 0)
			showPage(0);
		dmView.activate();
		dmView.doMessagesLoop();
		return dmOk;
	}
}

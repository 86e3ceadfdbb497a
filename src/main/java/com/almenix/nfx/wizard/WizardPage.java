package com.almenix.nfx.wizard;

import com.almenix.nfx.util.ExceptionHandler;

import javax.swing.Icon;

/**
 * Model of one page of a Wizard: its icon, bullet text and info text. Subclasses return their
 * own WizardPageView from createView to put controls on the page.
 */
public class WizardPage {

	private Wizard dmWizard;
	private WizardPageView dmView;
	private Icon dmIcon;
	private String dmBulletText;
	private String dmInfoText;
	private boolean dmDirty = false;

	/**
	 * @param anIcon Icon, or null
	 * @param asBulletText String, or null
	 * @param asInfoText String, or null
	 */
	public WizardPage(Icon anIcon, String asBulletText, String asInfoText) {
		dmIcon = anIcon;
		dmBulletText = asBulletText;
		dmInfoText = asInfoText;
	}

	public Icon getIcon() {
		return dmIcon;
	}

	public String getBulletText() {
		return dmBulletText;
	}

	public String getInfoText() {
		return dmInfoText;
	}

	public Wizard getWizard() {
		return dmWizard;
	}

	void setWizard(Wizard aWizard) {
		dmWizard = aWizard;
	}

	public ExceptionHandler getExceptionHandler() {
		return dmWizard.getExceptionHandler();
	}

	public boolean isDirty() {
		return dmDirty;
	}

	public void setDirty(boolean abDirty) {
		dmDirty = abDirty;
	}

	/**
	 * The view of this page, built on first use.
	 */
	public WizardPageView getView() {
		if (dmView == null)
			dmView = createView();
		return dmView;
	}

	protected WizardPageView createView() {
		return new WizardPageView(this);
	}
}

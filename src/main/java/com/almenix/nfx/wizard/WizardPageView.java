package com.almenix.nfx.wizard;

import com.almenix.nfx.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * Base class used to construct the page view for each WizardPage object.
 */
public class WizardPageView extends JPanel {
	public static final long serialVersionUID = 3940761407543192668L;

	private WizardPage dmWizardPage;
	private JPanel dmImagePanel;
	private JPanel dmPagePanel;
	private JPanel dmTextPanel;
	private JPanel dmContentPanel;
	private ImageCanvas dmTextCanvas;
	private int dmPagePanelLeftInset = 0; // changed to 10 if icon present

	public WizardPageView() {
		super();
		createControls();
	}

	public WizardPageView(WizardPage aWizardPage) {
		super();
		dmWizardPage = aWizardPage;
		createControls();
	}
	
	/**
	 * Order matters: createImagePanel runs before dmPagePanel exists and sets
	 * dmPagePanelLeftInset, which the page border and the text canvas width then read. Without a
	 * page, both helpers return at once and setModel builds them later.
	 */
	private void createControls() {
		
		setLayout(new java.awt.BorderLayout());
		
		// create the image panel which contains the image icon
		createImagePanel();
		
		// create the page panel used as the parent for this view.
		dmPagePanel = new JPanel();
		dmPagePanel.setLayout(new BorderLayout());
		dmPagePanel.setBorder(BorderFactory.createEmptyBorder(0, dmPagePanelLeftInset, 0, 0));
		add(BorderLayout.CENTER, dmPagePanel);

		// create the text panel which contains the page text
		createTextCanvas();
		
		// create the content panel to service as the parent panel for all subsequent controls
		dmContentPanel = new JPanel();
		dmContentPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		dmPagePanel.add(BorderLayout.CENTER, dmContentPanel);

	}
	
	// This method creates the image panel which is used to contain the image icon for this page; if
	// an icon is not present, this method removes the image panel from the view as well
	private void createImagePanel() {

		// nothing to do without a page
		WizardPage lWizardPage;
		if((lWizardPage = getModel()) == null)
			return;
			
		if(lWizardPage.getIcon() != null) {
			// create the image panel which contains the image icon
			dmImagePanel = new JPanel();
			dmImagePanel.setLayout(new BorderLayout());
			dmImagePanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.gray));
			dmImagePanel.add(new JLabel(lWizardPage.getIcon()));
			dmPagePanelLeftInset = 10;
			// Null while the constructor runs; on later setModel calls the existing page panel
			// border is updated here.
			if(dmPagePanel != null) {
				dmPagePanel.setBorder(BorderFactory.createEmptyBorder(0, dmPagePanelLeftInset, 0, 0));
			}			
			add(BorderLayout.WEST, dmImagePanel);
		}
		else if(dmImagePanel != null) {
			remove(dmImagePanel);
			dmImagePanel = null;
			dmPagePanelLeftInset = 0;
			dmPagePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		
		}
		
	}
	
	// This method creates the canvas to be used to render the bullet and text information contained
	// in this page; note that this method always deletes any canvas that may exist and then creates
	// a new one to reflect the latest state; this method assumes that the canvas needs to be layed 
	// out, based on the presence or lack thereof, of an icon
	private void createTextCanvas() {

		// nothing to do without a page
		WizardPage lWizardPage;
		if((lWizardPage = getModel()) == null)
			return;
			
		// if we need to remove an existing text canvas before preceding
		if(dmTextCanvas != null) {
			// A new canvas is always built, because ImageCanvas draws its text only once.
			dmPagePanel.remove(dmTextCanvas);
		}

		// do not go any further if there is neither bullet text nor info text
		if( (lWizardPage.getBulletText() == null) && (lWizardPage.getInfoText() == null))
			return;

		// calculate the canvas width
		int lnWidth = 470 - (lWizardPage.getWizard().getView().getInsets().left * 2) - 20 - dmPagePanelLeftInset;
		if(lWizardPage.getIcon() != null)
			lnWidth -= 70;
		// Fixed height 66; at 12 pixels per line this holds five baselines.
		dmTextCanvas = new ImageCanvas(lnWidth, 66);
		dmTextCanvas.repaint();
		dmPagePanel.add(BorderLayout.NORTH, dmTextCanvas);

	}

	public WizardPage getWizardPage() {
		return dmWizardPage;
	}

	public WizardPage getModel() {
		return dmWizardPage;
	}

	/**
	 * Rebuilds the icon panel and text canvas for the new page; the content panel and its controls
	 * are kept.
	 */
	public void setModel(WizardPage newModel) {
		dmWizardPage = newModel;
		createImagePanel();
		createTextCanvas();
	}

	public Wizard getWizard() {
		return (dmWizardPage != null) ? dmWizardPage.getWizard() : null;
	}

	/**
	 * Requires a page; unlike getWizard there is no null check here or in setDirty.
	 */
	public ExceptionHandler getExceptionHandler() {
		return dmWizardPage.getExceptionHandler();
	}

	public void setDirty(boolean abDirty) {
		dmWizardPage.setDirty(abDirty);
	}

	protected JPanel getContentPanel() {
		return dmContentPanel;
	}

	// Splits the text into at most anLines lines that fit the given width; a null text has none
	private java.util.Vector toLines(
		String asText,
		int anWidth,
		int anLines,
		FontMetrics aFontMetrics) {
		java.util.Vector lvLines = new java.util.Vector();
		int lnStart = 0;
		int lnLine = 1;
		int lnClipIndex = 0;
		while (asText != null && lnStart < asText.length() && (lnClipIndex = clipIndexOf(asText, lnStart, anWidth, aFontMetrics)) != -1) {
			lvLines.addElement(asText.substring(lnStart, lnStart + lnClipIndex));
			lnStart = lnStart + lnClipIndex + 1;
			if (lnLine == anLines) {
				break;
			}
			else {
				lnLine++;
			}
		}
		return lvLines;
	}

	// Returns the index, relative to anStart, at which the text has to be clipped to fit anMaxWidth
	private int clipIndexOf(
		String asText,
		int anStart,
		int anMaxWidth,
		FontMetrics aFontMetrics) {
		int lnIndex = 0;
		int lnStart = 0;
		int lnEnd = 0;
		int lnWidth = 0;
		String lsSubString = asText;
		if (anStart > 0)
			lsSubString = asText.substring(anStart);
		{
			lnWidth = aFontMetrics.charsWidth(lsSubString.toCharArray(), 0, lsSubString.length());
			if (lnWidth > anMaxWidth) {
				lnStart = 0;
				lnWidth = 0;
				// Widths are summed word by word, each including its trailing space; text after
				// the last space is never measured here.
				while (((lnIndex = lsSubString.indexOf(" ", lnStart)) != -1)) {
					String lsWord = lsSubString.substring(lnStart, lnIndex + 1);
					lnWidth += aFontMetrics.charsWidth(lsWord.toCharArray(), 0, lsWord.length());
					if (lnWidth > anMaxWidth) {
						break;
					}
					else {
						lnStart = lnIndex + 1;
					}
				}
				lnEnd = lnStart - 1;
			}
			else
				lnEnd = lsSubString.length();
		}
		return lnEnd;
	}
	/**
	 * Draws the text once into an offscreen image, then copies that image on every paint.
	 */
	class ImageCanvas extends Canvas implements ImageObserver {
		private int dmTextYInc = 12;
		private int dmWidth;
		private int dmHeight;
		private Image dmImage;
		private boolean dmPainted = false;

		public ImageCanvas(int anWidth, int anHeight) {
			super();
			dmWidth = anWidth;
			dmHeight = anHeight;
		}

		public Dimension getMinimumSize() {
			return new Dimension(dmWidth, dmHeight);
		}

		public Dimension getMaximumSize() {
			return new Dimension(dmWidth, dmHeight);
		}

		public Dimension getPreferredSize() {
			return new Dimension(dmWidth, dmHeight);
		}

		/**
		 * Returning true keeps asking for further image updates, as the ImageObserver contract
		 * defines.
		 */
		public boolean imageUpdate(
			Image img,
			int infoflags,
			int x,
			int y,
			int width,
			int height) {
			return true;
		}

		// Renders the bullet text in bold, followed by the info text
		private void drawText(Graphics aGraphics) {
			// The buffer is cleared to the canvas background before the text is drawn.
			aGraphics.setColor(super.getBackground());
			aGraphics.fillRect(0, 0,dmWidth,dmHeight);
			
			int lnStartHeight = 0;
			getSize();
			aGraphics.setColor(Color.black);
			Font lFontNormal = new Font("Helvetica", Font.PLAIN, 12);
			Font lFontBold = new Font("Helvetica", Font.BOLD, 14);
			FontMetrics fmFontNormal = Toolkit.getDefaultToolkit().getFontMetrics(lFontNormal);
			FontMetrics fmFontBold = Toolkit.getDefaultToolkit().getFontMetrics(lFontBold);
			aGraphics.setFont(lFontBold);
			String lsBullet = getModel().getBulletText();
			int lnWidth = getMinimumSize().width;
			// 999 puts no practical limit on the bullet lines.
			java.util.Vector lvLines = toLines(lsBullet, lnWidth, 999, fmFontBold);
			Enumeration enumLines = lvLines.elements();
			while (enumLines.hasMoreElements()) {
				// Baselines advance 12 pixels before each line, so the first line sits at y = 12.
				lnStartHeight += (dmTextYInc);
				aGraphics.drawString((String) enumLines.nextElement(), 0, lnStartHeight);
			}
			// Without a bullet line the info text starts on the first line.
			String lsLastLine = lvLines.isEmpty() ? "" : (String) lvLines.lastElement();
			int lnLastLineWidth = fmFontBold.charsWidth(lsLastLine.toCharArray(), 0, lsLastLine.length());
			// When room is left on the last bullet line, the info text continues there in the
			// normal font after " - ". For example, 362 wide with a 200-pixel last line leaves 162
			// pixels.
			if (!lvLines.isEmpty() && lnLastLineWidth < lnWidth && getModel().getInfoText() != null) {
				aGraphics.setFont(lFontNormal);
				String lsSubTitle = " - " + getModel().getInfoText();
				java.util.Vector lvSubLines = toLines(lsSubTitle, lnWidth - lnLastLineWidth, 1, fmFontNormal);
				String lsSubTitleLine = (String) lvSubLines.lastElement();
				aGraphics.drawString(lsSubTitleLine, lnLastLineWidth, lnStartHeight);
				// Skips the drawn part plus the space it broke at; what remains wraps below at
				// full width.
				lsBullet = lsSubTitle.substring(Math.min(lsSubTitleLine.length() + 1, lsSubTitle.length()));
			}
			else
				lsBullet = getModel().getInfoText();
			aGraphics.setFont(lFontNormal);
 			Enumeration enumNextLines = toLines(lsBullet, lnWidth, 999, fmFontNormal).elements();
				while (enumNextLines.hasMoreElements()) {
					lnStartHeight += (dmTextYInc);
					aGraphics.drawString((String) enumNextLines.nextElement(), 0, lnStartHeight);
				}
		}

		public void paint(Graphics g) {
			// createImage returns null while the canvas is not yet displayable, so creation is
			// retried on a later paint.
			if (dmImage == null) {
				dmImage = createImage(dmWidth, dmHeight);
			}
			if (dmImage != null) {
				Graphics lGraphicsBuffer = dmImage.getGraphics();
				if (!dmPainted) {
					if (getModel() != null) {
						drawText(lGraphicsBuffer);
						dmPainted = true;
					}
				}
				g.drawImage(dmImage, 0, 0, this);
			}
		}
	}
}

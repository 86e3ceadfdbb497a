/*
 * Runs four nfx components one after another from main, and each step waits for its dialog to end
 * before printing what it left behind. The wizard's first page moves names from the pages model
 * into published, and its second page reports the SiteBrowser selection; both are read after run
 * returns. One Properties object, page, is edited first by two TabEditorJPanel tabs and then by an
 * anonymous EditorJDialog, so the second edit starts from the values the first one saved. The
 * ComponentExceptionHandler made first serves the SiteBrowser and also shows the closing error.
 */
package com.almenix.nfx.example;

import com.almenix.nfx.sitebrowser.SiteBrowser;
import com.almenix.nfx.ui.EditorJDialog;
import com.almenix.nfx.ui.OrderedListModel;
import com.almenix.nfx.ui.TabEditorJPanel;
import com.almenix.nfx.ui.TabbedEditorDialog;
import com.almenix.nfx.ui.TwoListPanel;
import com.almenix.nfx.ui.event.TabChangeEvent;
import com.almenix.nfx.util.ComponentExceptionHandler;
import com.almenix.nfx.util.DialogResourceBundle;
import com.almenix.nfx.util.ExternalError;
import com.almenix.nfx.wizard.Wizard;
import com.almenix.nfx.wizard.WizardPage;
import com.almenix.nfx.wizard.WizardPageView;

import java.awt.BorderLayout;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Plays the host program of the nfx library: shows in turn a wizard (a TwoListPanel page and a
 * SiteBrowser page over the folder named by nfc.site), a TabbedEditorDialog and an EditorJDialog
 * editing one page's properties, and an error through ComponentExceptionHandler; prints what each
 * gave back.
 */
public class NFXExample {
	static final String BUNDLE = "com.almenix.nfx.example.NFXExample";

	public static void main(String[] args) throws Exception {
		// Built with no owner frame; the SiteBrowser and the last step both report through this
		// one handler.
		ComponentExceptionHandler handler = new ComponentExceptionHandler(null);
		OrderedListModel pages = new OrderedListModel(), published = new OrderedListModel();
		pages.setOrdered(true);
		published.setOrdered(true);
		for (String s : new String[] {"index.html", "contact.html", "about.html", "news.html"})
			pages.addElement(s);
		SiteBrowser browser = new SiteBrowser("site", "", handler);
		JLabel selected = new JLabel(" ");
		// Rewrites the label on every selection change, reading the browser's current item each
		// time.
		browser.addTreeSelectionListener(e -> selected.setText("Selected: " + browser.getSelectedItem()));
		JPanel site = new JPanel(new BorderLayout());
		site.add(browser);
		site.add(selected, BorderLayout.SOUTH);

		Wizard wizard = new Wizard(null, "Publish (Wizard)");
		wizard.addPage(page("Welcome", "choose the pages to publish: select them on the left and press >.",
			new TwoListPanel(pages, "Pages", published, "Publish")));
		wizard.addPage(page("Target", "choose the folder of the site to publish to.", site));
		// run blocks this thread until Finish, Cancel or the window closes, and is true only for
		// Finish; the line below prints published and the selection either way.
		boolean ok = wizard.run();
		System.out.println("Wizard " + (ok ? "finished" : "cancelled") + ": publish " + published + " to " + browser.getSelectedItem());

		Properties page = new Properties();
		page.setProperty("name", "index.html");
		page.setProperty("title", "Home");
		// Each tab built by field edits one key of the same page object, and doEdit is given that
		// page too.
		TabbedEditorDialog tabbed = new TabbedEditorDialog("tabbed", bundle("tabbed"));
		tabbed.addTab(field(page, "name"), "Name");
		tabbed.addTab(field(page, "title"), "Title");
		tabbed.doEdit(page);
		tabbed.doMessagesLoop();
		System.out.println("TabbedEditorDialog: " + page);

		// Declared outside the anonymous dialog so that getDialogContentPane can place it and
		// doDataUpdate can read and fill it.
		JTextField title = new JTextField(20);
		EditorJDialog editor = new EditorJDialog("editor", bundle("editor"), true) {
			protected void init() throws Exception {
				// super.init runs first; the centring call then places the built dialog in the
				// middle of the screen.
				super.init();
				setLocationRelativeTo(null);
			}
			protected JComponent getDialogContentPane() {
				JPanel p = new JPanel();
				p.add(new JLabel("Title:"));
				p.add(title);
				return p;
			}
			// With save true the field is copied into the title property; with false the property,
			// here the value the tabbed dialog saved, is loaded into the field.
			protected void doDataUpdate(boolean save) {
				if (save)
					page.setProperty("title", title.getText());
				else
					title.setText(page.getProperty("title"));
			}
		};
		// One-element array: the lambda below cannot assign a local variable but can store into an
		// array slot.
		int[] code = new int[1];
		// invokeAndWait runs doEdit on the event dispatch thread and holds main until the code is
		// returned.
		SwingUtilities.invokeAndWait(() -> code[0] = editor.doEdit(page));
		System.out.println("EditorJDialog returned " + code[0] + ": " + page);

		handler.handleException(new ExternalError("Publish", "Nothing was published: this is the example's error box (ComponentExceptionHandler)."));
		// Ends the JVM outright instead of waiting for the AWT threads to stop.
		System.exit(0);
	}

	/**
	 * Makes a DialogResourceBundle for the named dialog and loads the BUNDLE base name through it.
	 */
	static ResourceBundle bundle(String dialogName) {
		return new DialogResourceBundle(dialogName).GetBundle(BUNDLE);
	}

	/** A wizard page with the information icon and the given control in its content panel. */
	static WizardPage page(String bullet, String info, JComponent control) {
		return new WizardPage(UIManager.getIcon("OptionPane.informationIcon"), bullet, info) {
			protected WizardPageView createView() {
				// Double-brace initializer: it runs after the WizardPageView constructor, so the
				// content panel already exists, and BorderLayout makes control fill it. createView
				// is reached lazily through getView, which Wizard.addPage calls.
				return new WizardPageView(this) {{
					getContentPanel().setLayout(new BorderLayout());
					getContentPanel().add(control);
				}};
			}
		};
	}

	/** A tab that edits one property of the page in a text field. */
	static TabEditorJPanel field(Properties page, String key) {
		JTextField text = new JTextField(24);
		TabEditorJPanel tab = new TabEditorJPanel(null, page) {
			// Loads the key's value into the field when save is false, and writes the field back
			// under key when it is true.
			public void doDataUpdate(boolean save) {
				if (save)
					page.setProperty(key, text.getText());
				else
					text.setText(page.getProperty(key));
			}
			// Moves keyboard focus into the field whenever this tab becomes the selected one.
			public void stateChanged(TabChangeEvent e) {
				if (e.getState() == TabChangeEvent.SELECTED)
					text.requestFocusInWindow();
			}
		};
		tab.add(new JLabel(key + ":"));
		tab.add(text);
		return tab;
	}
}

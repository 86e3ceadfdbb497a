/*
 * Exercises the NFX dialog classes: NFXJDialog's centring and blocking message loop,
 * EditorJDialog's OK and Cancel paths, and a TabbedEditorDialog whose tabs write data back only on
 * OK. Dialogs that block run on a pooled thread through CompletableFuture, while assertions and
 * clicks go through the Swing event thread. Loop state is seen by polling the shared static fields
 * of NFXPort. Titles come from the NFXExample bundle, looked up through DialogResourceBundle.
 */
package com.almenix.nfx.ui;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import com.almenix.nfc.api.NFXPort;
import com.almenix.nfx.ui.event.TabChangeEvent;
import com.almenix.nfx.util.DialogResourceBundle;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class DialogsTest {
	static final String BUNDLE = "com.almenix.nfx.example.NFXExample";

	/**
	 * Polls every 20 ms and fails after 500 tries, about ten seconds.
	 */
	static void await(BooleanSupplier c) throws InterruptedException {
		for (int i = 0; !c.getAsBoolean(); i++) {
			assertTrue("timed out", i < 500);
			Thread.sleep(20);
		}
	}

	/**
	 * A fresh property set per run, so the OK and Cancel iterations each start from name
	 * index.html and title Home.
	 */
	static Properties page() {
		Properties p = new Properties();
		p.setProperty("name", "index.html");
		p.setProperty("title", "Home");
		return p;
	}

	@Test
	public void activateCentresAndTheMessagesLoopRunsUntilDisposed() throws Exception {
		// Resets the shared static so the wait below sees the loop's own event code, not one left
		// by an earlier test.
		NFXPort.lastEventCode = -1;
		NFXJDialog d = new NFXJDialog();
		d.setSize(200, 100);
		// activate and doMessagesLoop block, so they run off the test thread. The test waits until
		// NFXPort reports event code 0 with cueApiCalls set.
		CompletableFuture<Void> loop = CompletableFuture.runAsync(() -> {
			d.activate();
			d.doMessagesLoop();
		});
		await(() -> NFXPort.lastEventCode == 0 && NFXPort.cueApiCalls);
		Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
		// The dialog is centred: on a 1920 by 1080 screen its corner lands at (1920-200)/2 = 860
		// and (1080-100)/2 = 490.
		assertEquals(new Point((s.width - 200) / 2, (s.height - 100) / 2), d.getLocation());
		assertFalse(loop.isDone());
		// Disposing on the event thread ends the loop, which leaves cueApiCalls cleared and is
		// followed by event code 1.
		SwingUtilities.invokeAndWait(d::dispose);
		loop.get(10, SECONDS);
		assertFalse(NFXPort.cueApiCalls);
		await(() -> NFXPort.lastEventCode == 1);
	}

	@Test
	public void editorOkWritesTheViewBackAndCancelDoesNot() throws Exception {
		for (boolean ok : new boolean[] {true, false}) {
			Properties p = page();
			JTextField f = new JTextField();
			// The anonymous subclass supplies the content pane. It maps doDataUpdate(false) to
			// loading the title into the field and doDataUpdate(true) to saving the field back.
			EditorJDialog d = new EditorJDialog("editor", new DialogResourceBundle("editor").GetBundle(BUNDLE)) {
				protected JComponent getDialogContentPane() {
					return f;
				}

				protected void doDataUpdate(boolean save) {
					if (save)
						p.setProperty("title", f.getText());
					else
						f.setText(p.getProperty("title"));
				}
			};
			// doEdit loads the view from the properties before the test types. OK saves and sets
			// returnCode 0; Cancel leaves the properties alone and sets 1. Both hide the dialog.
			SwingUtilities.invokeAndWait(() -> {
				d.doEdit(p);
				assertEquals("Home", f.getText());
				assertEquals("Page title (EditorJDialog)", d.getTitle());
				assertEquals(new Dimension(400, 120), d.getSize());
				f.setText("Welcome");
				(ok ? d.getOKButton() : d.getCancelButton()).doClick();
			});
			assertEquals(ok ? "Welcome" : "Home", p.getProperty("title"));
			assertEquals(ok ? 0 : 1, d.returnCode);
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void aMouseClickOnOkOrCancelEndsTheEditorOnce() throws Exception {
		List<String> calls = new ArrayList<>();
		EditorJDialog d = new EditorJDialog("editor", new DialogResourceBundle("editor").GetBundle(BUNDLE)) {
			protected JComponent getDialogContentPane() {
				return new JTextField();
			}

			// The overrides record each call and then defer to the base handler, so the test sees
			// which handler ran and how often.
			protected boolean onOK() {
				calls.add("ok");
				return super.onOK();
			}

			protected boolean onCancel() {
				calls.add("cancel");
				return super.onCancel();
			}
		};
		SwingUtilities.invokeAndWait(() -> {
			d.doEdit(page());
			// A raw press and release pair on each button counts as one click. The record shows
			// exactly one ok and one cancel, so neither handler fires twice.
			for (JButton b : new JButton[] {d.getOKButton(), d.getCancelButton()})
				for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
					b.dispatchEvent(new MouseEvent(b, id, 0, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
		});
		assertEquals(List.of("ok", "cancel"), calls);
	}

	/**
	 * A tab bound to one property key: it loads or saves that key through doDataUpdate and records
	 * the state of every TabChangeEvent it hears.
	 */
	static class Tab extends TabEditorJPanel {
		final JTextField text = new JTextField();
		final List<Integer> states = new ArrayList<>();
		final String key;

		Tab(Properties p, String key) {
			super(null, p);
			this.key = key;
			add(text);
		}

		public void doDataUpdate(boolean save) {
			Properties p = (Properties) getEditedElement();
			if (save)
				p.setProperty(key, text.getText());
			else
				text.setText(p.getProperty(key));
		}

		public void stateChanged(TabChangeEvent e) {
			states.add(e.getState());
		}
	}

	@Test
	public void tabbedOkWritesEveryTabBackCancelNoneAndTabsHearTheirChanges() throws Exception {
		for (boolean ok : new boolean[] {true, false}) {
			Properties p = page();
			TabbedEditorDialog d = new TabbedEditorDialog("tabbed", new DialogResourceBundle("tabbed").GetBundle(BUNDLE));
			Tab name = new Tab(p, "name"), title = new Tab(p, "title");
			d.addTab(name, "Name");
			d.addTab(title, "Title");
			// The tabbed dialog blocks in its loop, so it runs off the test thread. Clicking OK or
			// Cancel ends the loop and completes the future.
			CompletableFuture<Void> loop = CompletableFuture.runAsync(() -> {
				d.doEdit(p);
				d.doMessagesLoop();
			});
			await(d::isShowing);
			SwingUtilities.invokeAndWait(() -> {
				assertEquals("Home", title.text.getText());
				// Selecting the title tab deselects name. That gives name SELECTED then
				// DESELECTED, and title a single SELECTED, as asserted afterwards.
				d.setSelectedPanel(title);
				name.text.setText("home.html");
				title.text.setText("Welcome");
				(ok ? d.getOKButton() : d.getCancelButton()).doClick();
			});
			loop.get(10, SECONDS);
			// OK writes both tabs back, even though only title was showing. Cancel writes neither.
			assertEquals(ok ? "home.html Welcome" : "index.html Home", p.getProperty("name") + " " + p.getProperty("title"));
			assertEquals(ok ? 0 : 1, d.returnCode);
			assertEquals("Page properties (TabbedEditorDialog)", d.getTitle());
			assertEquals(List.of(TabChangeEvent.SELECTED, TabChangeEvent.DESELECTED), name.states);
			assertEquals(List.of(TabChangeEvent.SELECTED), title.states);
		}
	}
}

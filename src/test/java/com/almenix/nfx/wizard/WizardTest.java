/*
 * Drives the wizard framework as a host would. Wizard.run blocks until the user finishes or
 * cancels, so it runs on a pooled thread while the test clicks buttons on the event thread and
 * polls visibility. Further tests cover word wrapping in the page canvas, removing a page view
 * from the cards, loading a JDBC result set into WizardTableModel, and the property strings of the
 * combo and list models.
 */
package com.almenix.nfx.wizard;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.BooleanSupplier;
import javax.swing.DebugGraphics;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class WizardTest {
	/**
	 * A page whose view holds one label, so the test can tell when that page's content is laid out
	 * and showing.
	 */
	static class Page extends WizardPage {
		final JLabel control = new JLabel("control");

		Page(String bullet) {
			// The info text is derived from the bullet, for example "about One".
			super(null, bullet, "about " + bullet);
		}

		protected WizardPageView createView() {
			WizardPageView v = new WizardPageView(this);
			v.getContentPanel().setLayout(new BorderLayout());
			v.getContentPanel().add(control);
			return v;
		}
	}

	static Wizard wizard(WizardPage... pages) {
		Wizard w = new Wizard(null, "test");
		for (WizardPage p : pages)
			w.addPage(p);
		return w;
	}

	/** Runs the wizard as the host does, off the event thread, and waits until it shows. */
	static CompletableFuture<Boolean> run(Wizard w) throws InterruptedException {
		// A checked exception from run is wrapped so that it surfaces from the future's get.
		CompletableFuture<Boolean> ok = CompletableFuture.supplyAsync(() -> {
			try {
				return w.run();
			} catch (Exception e) {
				throw new CompletionException(e);
			}
		});
		// Returning only once the view shows keeps the caller's clicks from racing the window's
		// appearance.
		await(w.getView()::isShowing);
		return ok;
	}

	static void await(BooleanSupplier c) throws InterruptedException {
		for (int i = 0; !c.getAsBoolean(); i++) {
			assertTrue("timed out", i < 500);
			Thread.sleep(20);
		}
	}

	@Test
	public void nextNextFinishShowsEachLaidOutPageAndEndsOk() throws Exception {
		Page[] pages = {new Page("One"), new Page("Two"), new Page("Three")};
		Wizard w = wizard(pages);
		WizardView v = w.getView();
		CompletableFuture<Boolean> ok = run(w);
		assertTrue("buttons below the etched line", v.getCancelButton().getY() >= 2);
		// Back is enabled from the second page on, and Finish only on the last. Next is clicked on
		// the first two pages and Finish on the third, which makes run return true and hides the
		// view.
		for (int i = 0; i < 3; i++) {
			Page p = pages[i];
			await(() -> p.control.isShowing());
			// Width is read on the event thread, proving the page was laid out and not just added.
			SwingUtilities.invokeAndWait(() -> assertTrue(p.control.getWidth() > 0));
			assertSame(p, w.getCurrentPage());
			assertEquals(i > 0, v.getBackButton().isEnabled());
			assertEquals(i == 2, v.getFinishButton().isEnabled());
			SwingUtilities.invokeAndWait((i < 2 ? v.getNextButton() : v.getFinishButton())::doClick);
		}
		assertTrue(ok.get(10, SECONDS));
		assertFalse(v.isShowing());
	}

	@Test
	public void closingTheWindowCancels() throws Exception {
		Wizard w = wizard(new Page("One"), new Page("Two"));
		WizardView v = w.getView();
		CompletableFuture<Boolean> ok = run(w);
		// Sending WINDOW_CLOSING as a window close would makes run return false. It also destroys
		// the pages, leaving no current page.
		SwingUtilities.invokeAndWait(() -> v.dispatchEvent(new WindowEvent(v, WindowEvent.WINDOW_CLOSING)));
		assertFalse(ok.get(10, SECONDS));
		assertNull("destroyed", w.getCurrentPage());
	}

	/** The strings the page's text canvas draws at the given width. */
	static List<String> drawn(WizardPage p, int width) throws Exception {
		List<String> out = new ArrayList<>();
		// Wraps an image's graphics so that each string passed to drawString is recorded in order
		// instead of painted.
		Graphics g = new DebugGraphics(new BufferedImage(width, 66, BufferedImage.TYPE_INT_RGB).getGraphics()) {
			public void drawString(String s, int x, int y) {
				out.add(s);
			}
		};
		// drawText is private to ImageCanvas and is reached by reflection. The canvas is created
		// as an inner instance of the page's own view.
		Method draw = WizardPageView.ImageCanvas.class.getDeclaredMethod("drawText", Graphics.class);
		draw.setAccessible(true);
		draw.invoke(p.getView().new ImageCanvas(width, 66), g);
		return out;
	}

	@Test
	public void pageTextKeepsWholeTextAndWrapsInfoAtWords() throws Exception {
		String info = "one two three four five six";
		WizardPage p = new WizardPage(null, "Welcome", info);
		wizard(p);
		// At 400 pixels the bullet and the whole info text, prefixed with a spaced dash, are drawn
		// as two unbroken strings.
		assertEquals(List.of("Welcome", " - " + info), drawn(p, 400));
		// the bullet fills the line exactly: the info text follows below it, wrapped
		int width = Toolkit.getDefaultToolkit().getFontMetrics(new Font("Helvetica", Font.BOLD, 14)).stringWidth("Welcome");
		List<String> lines = drawn(p, width);
		assertEquals("Welcome", lines.get(0));
		assertTrue(lines.size() > 2);
		assertEquals(info, String.join(" ", lines.subList(1, lines.size())));
		// a page with only one of the two texts draws just that text
		WizardPage infoOnly = new WizardPage(null, null, "about"), bulletOnly = new WizardPage(null, "Welcome", null);
		wizard(infoOnly, bulletOnly);
		assertEquals(List.of("about"), drawn(infoOnly, 400));
		assertEquals(List.of("Welcome"), drawn(bulletOnly, 400));
	}

	@Test
	public void aRemovedPageViewIsNoLongerACard() throws Exception {
		Page one = new Page("One"), two = new Page("Two");
		Wizard w = wizard(one, two);
		// After one's view is removed and the view is reinitialised, two is the visible card.
		w.getView().removePageView(one.getView());
		w.getView().initialize();
		assertTrue(two.getView().isVisible());
	}

	@Test
	public void tableModelLoadsAResultSet() throws Exception {
		// An unnamed in-memory H2 database, private to this connection and gone when it closes.
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:"); Statement s = c.createStatement()) {
			s.execute("create table page(id int, name varchar(20), made date)");
			s.execute("insert into page values (1, 'index', date '2024-01-02'), (2, 'about', null)");
			// Column names come from the result set labels, so the alias shows as TITLE,
			// upper-case as the database reports it. Column classes follow the SQL types: int to
			// Integer, varchar to String, date to java.sql.Date. A SQL null stays null.
			WizardTableModel m = new WizardTableModel(s.executeQuery("select id, name as title, made from page order by id"));
			assertEquals(2, m.getRowCount());
			assertEquals(List.of("ID", "TITLE", "MADE"), List.of(m.getColumnName(0), m.getColumnName(1), m.getColumnName(2)));
			assertEquals(List.of(Integer.class, String.class, Date.class), List.of(m.getColumnClass(0), m.getColumnClass(1), m.getColumnClass(2)));
			assertEquals(List.of(1, "index", Date.valueOf("2024-01-02")), List.of(m.getValueAt(0, 0), m.getValueAt(0, 1), m.getValueAt(0, 2)));
			assertNull(m.getValueAt(1, 2));
			// Cells can be set through the model, and the new value is read back.
			m.setValueAt("home", 0, 1);
			assertEquals("home", m.getValueAt(0, 1));
		}
	}

	@Test
	public void comboPropertyIsTheStringSelectionElseTheJoinedList() {
		WizardComboBoxModel m = new WizardComboBoxModel();
		m.addElement("b");
		m.addElement("a");
		// With no String selected, the property is every element joined by comma and space in
		// insertion order. Selecting the Integer 1 changes nothing, while selecting the String a
		// makes the property just a. The copy constructor keeps that selection, and an empty list
		// model gives the empty string.
		assertEquals("b, a", m.toProperty());
		m.setSelectedItem(1);
		assertEquals("b, a", m.toProperty());
		m.setSelectedItem("a");
		assertEquals("a", new WizardComboBoxModel(m).toProperty());
		assertEquals("", new WizardListModel().toProperty());
	}
}

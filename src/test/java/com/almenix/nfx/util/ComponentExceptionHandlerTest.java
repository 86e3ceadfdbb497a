/*
 * Checks how ComponentExceptionHandler presents errors in a MsgBox, how DialogResourceBundle
 * resolves keys, and that Debug writes to a log file. The shown helper raises the handler on the
 * event thread, finds the box among open windows from the test thread, reads it, then clicks OK so
 * the handler returns.
 */
package com.almenix.nfx.util;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ComponentExceptionHandlerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Depth-first search of the component tree. A matching container is returned before its
	 * children are searched, and null means nothing matched.
	 */
	static Component find(Container c, Predicate<Component> p) {
		for (Component k : c.getComponents()) {
			Component f = p.test(k) ? k : k instanceof Container ? find((Container) k, p) : null;
			if (f != null)
				return f;
		}
		return null;
	}

	/** Title, text and resizability of the box the handler shows for t; closes it with OK. */
	static List<Object> shown(Throwable t) throws Exception {
		CompletableFuture<Void> handled = new CompletableFuture<>();
		// Queued with invokeLater so the test thread stays free to find and close the box. The
		// future completes once handleException returns.
		SwingUtilities.invokeLater(() -> {
			new ComponentExceptionHandler(null).handleException(t);
			handled.complete(null);
		});
		MsgBox box = null;
		// Polls the open windows every 20 ms, up to 500 tries, for a MsgBox that is showing.
		for (int i = 0; box == null; i++) {
			assertTrue("no box", i < 500);
			Thread.sleep(20);
			for (Window w : Window.getWindows())
				if (w instanceof MsgBox && w.isShowing())
					box = (MsgBox) w;
		}
		// Copied into a final local so the lambdas below can capture it.
		MsgBox b = box;
		List<Object> seen = List.of(b.getTitle(), ((JTextArea) find(b, JTextArea.class::isInstance)).getText(), b.isResizable());
		SwingUtilities.invokeAndWait(((JButton) find(b, k -> k instanceof JButton && "OK".equals(((JButton) k).getText())))::doClick);
		handled.get(10, SECONDS);
		return seen;
	}

	@Test
	public void externalErrorShowsTitleAndTextOtherErrorsTheirTrace() throws Exception {
		// An ExternalError shows its own title and message in a fixed-size box. Any other
		// Throwable gets the Internal Error title, its stack trace as the text, and a resizable
		// box.
		assertEquals(List.of("Publish", "Nothing was published.", false), shown(new ExternalError("Publish", "Nothing was published.")));
		List<Object> internal = shown(new IllegalStateException("boom"));
		assertEquals("Internal Error", internal.get(0));
		// The exception line follows some earlier text and is followed by a frame from a
		// com.almenix class.
		assertTrue((String) internal.get(1), ((String) internal.get(1)).contains("\njava.lang.IllegalStateException: boom\n\tat com.almenix."));
		assertEquals(true, internal.get(2));
	}

	@Test
	public void dialogBundleTriesDialogKeyThenPlainKeyThenParent() throws Exception {
		String base = "com.almenix.nfx.example.NFXExample";
		// GetBundle returns the very bundle it was called on.
		DialogResourceBundle b = new DialogResourceBundle("tabbed");
		assertSame(b, b.GetBundle(base));
		// For the tabbed dialog, its own dialog.title wins over the parent's, label.ok comes from
		// the base bundle, and only.parent falls through to the parent. A key found nowhere throws
		// MissingResourceException.
		b.setParentBundle(new PropertyResourceBundle(new StringReader("dialog.title=parent\nonly.parent=P")));
		assertEquals("Page properties (TabbedEditorDialog)", b.getString("dialog.title"));
		assertEquals("OK", b.getString("label.ok"));
		assertEquals("P", b.getString("only.parent"));
		assertThrows(MissingResourceException.class, () -> b.getString("none"));
		// With an empty dialog name, the plain dialog.title of the base bundle is used.
		assertEquals("NFX example", new DialogResourceBundle("").GetBundle(base).getString("dialog.title"));
	}

	@Test
	public void debugLogsToTheFileGiven() throws Exception {
		// setDebugToFile replaces System.err, so the test closes that stream to flush the file and
		// then restores the saved one.
		PrintStream err = System.err;
		File f = tmp.newFile();
		try {
			Debug.setDebugToFile(f.getPath());
			Debug.log("hello");
			Debug.log("pre", new IOException("bad"));
		} finally {
			System.err.close();
			System.setErr(err);
		}
		String s = Files.readString(f.toPath());
		// The two-argument log writes its prefix, then the exception's toString, then its message,
		// then the stack trace.
		assertTrue(s, s.startsWith("hello\npre\njava.io.IOException: bad\nbad\njava.io.IOException: bad\n\tat "));
	}
}

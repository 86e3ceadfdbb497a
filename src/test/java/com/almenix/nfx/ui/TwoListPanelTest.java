/*
 * Tests a two-list chooser and its sorted list model. The arrow buttons copy, remove or move the
 * selected items between two OrderedListModels, and the model keeps itself sorted only while
 * ordering is on.
 */
package com.almenix.nfx.ui;

import static org.junit.Assert.*;

import javax.swing.SwingUtilities;
import org.junit.Test;

public class TwoListPanelTest {
	/**
	 * Ordering is turned on before any item is added, so items are sorted as they arrive.
	 */
	static OrderedListModel ordered(String... items) {
		OrderedListModel m = new OrderedListModel();
		m.setOrdered(true);
		for (String s : items)
			m.addElement(s);
		return m;
	}

	@Test
	public void buttonsCopyRemoveAndMoveTheSelectedItemsInOrder() throws Exception {
		OrderedListModel left = ordered("c", "a", "b"), right = ordered();
		TwoListPanel p = new TwoListPanel(left, "Pages", right, "Publish");
		SwingUtilities.invokeAndWait(() -> {
			assertFalse(p.getToRightButton().isEnabled());
			// Indices 0 and 2 of the sorted [a, b, c] pick a and c. The right arrow copies them,
			// and the left list keeps all three.
			p.getLeftList().setSelectedIndices(new int[] {0, 2});
			p.getToRightButton().doClick();
			assertEquals("[a, b, c] [a, c]", left + " " + right);
			// Sending a back drops it from the right list and leaves the left list as it was.
			p.getRightList().setSelectedIndex(0);
			p.getToLeftButton().doClick();
			assertEquals("[a, b, c] [c]", left + " " + right);
			// With moving on, b leaves the left list and is placed in order ahead of c on the
			// right.
			p.setMoveSrcItems(true);
			p.getLeftList().setSelectedIndex(1);
			p.getToRightButton().doClick();
			assertEquals("[a, c] [b, c]", left + " " + right);
		});
	}

	@Test
	public void modelSortsOnlyWhenOrderingIsTurnedOnAndMergesByIdentity() {
		OrderedListModel m = new OrderedListModel();
		for (String s : "d b c".split(" "))
			m.addElement(s);
		m.setOrdered(false);
		assertEquals("[d, b, c]", m.toString());
		m.setOrdered(true);
		assertEquals("[b, c, d]", m.toString());
		m.addElement("e");
		m.addElement("a");
		// While ordered, insertElementAt and setElementAt with z leave the list unchanged. Only
		// addElement took effect, placing e and a in sorted position.
		m.insertElementAt("z", 0);
		m.setElementAt("z", 1);
		assertEquals("[a, b, c, d, e]", m.toString());
		OrderedListModel other = new OrderedListModel();
		other.addElement(m.getElementAt(1));
		// merge compares entries by identity. The shared b is not added again, while a distinct
		// String c is, giving two c entries, and merge returns the same model.
		other.addElement(new String("c"));
		assertSame(m, m.merge(other));
		assertEquals("[a, b, c, c, d, e]", m.toString());
		// Once ordering is off, addElement appends at the end.
		m.setOrdered(false);
		m.addElement("0");
		assertEquals("0", m.lastElement());
	}
}

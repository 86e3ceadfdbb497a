/*
 * Builds a site browser over a temporary folder named by the nfc.site system property. It checks
 * the tree's row order, the selection events forwarded to listeners, and that a listener's
 * exception goes to the error callback given to the constructor instead of propagating.
 */
package com.almenix.nfx.sitebrowser;

import static org.junit.Assert.*;

import com.almenix.nfc.api.DNode;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SiteBrowserTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Maps a visible row to the DNode name held as the user object of that row's tree node.
	 */
	static String name(JTree t, int row) {
		return ((DNode) ((DefaultMutableTreeNode) t.getPathForRow(row).getLastPathComponent()).getUserObject()).getNodeName();
	}

	@Test
	public void showsTheSiteFolderReportsSelectionsAndHandsErrorsOn() throws Exception {
		File site = tmp.newFolder("site");
		new File(site, "b").mkdir();
		new File(site, "a/x").mkdirs();
		new File(site, "c.txt").createNewFile();
		// The property points the browser at the folder and is set before the browser is
		// constructed.
		System.setProperty("nfc.site", site.getPath());
		List<Throwable> errors = new ArrayList<>();
		SiteBrowser b = new SiteBrowser("site", "", errors::add);
		List<String> heard = new ArrayList<>();
		b.addTreeSelectionListener(e -> heard.add(b.getSelectedItem()));
		JTree t = b.getTree();
		// Tree work runs on the event thread. Expanding row 1, which is a, reveals x between a and
		// b, so rows follow name order with children under their parent.
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("site", b.getSelectedNode().getNodeName());
			t.expandRow(1);
			List<String> rows = new ArrayList<>();
			for (int i = 0; i < t.getRowCount(); i++)
				rows.add(name(t, i));
			assertEquals(List.of("site", "a", "x", "b", "c.txt"), rows);
			// Row 2 is x, and selecting it reports x to the listener. Clearing afterwards adds no
			// report and leaves x as the selected node.
			t.setSelectionRow(2);
			t.clearSelection();
		});
		assertEquals(List.of("x"), heard);
		assertEquals("x", b.getSelectedNode().getNodeName());
		assertEquals(List.of(), errors);
		b.addTreeSelectionListener(e -> {
			throw new IllegalStateException("listener");
		});
		// The throwing listener was added second. The selection still moves to b, and the
		// exception lands in the errors list.
		SwingUtilities.invokeAndWait(() -> t.setSelectionRow(3));
		assertEquals("b", b.getSelectedItem());
		assertEquals("listener", errors.get(0).getMessage());
	}
}

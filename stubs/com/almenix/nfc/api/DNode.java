package com.almenix.nfc.api;

import com.almenix.nfx.util.InternalError;

import java.io.File;
import java.util.Arrays;

/**
 * Stand-in for the host program's API (the host is not part of this project): a node of the
 * host's site. The site is a folder on disk, named by the system property nfc.site (default the
 * working directory); a node's children are its entries in name order.
 */
public class DNode {
	private static DNode home;

	private File file;
	private DNode parent;
	private DNode[] children;
	private int index;

	public DNode() {
	}

	private DNode(File file, DNode parent, int index) {
		this.file = file;
		this.parent = parent;
		this.index = index;
	}

	public synchronized DNode getHomeNode() throws InternalError {
		File site = new File(System.getProperty("nfc.site", System.getProperty("user.dir"))).getAbsoluteFile();
		if (!site.isDirectory())
			throw new InternalError("No site folder " + site);
		if (home == null || !home.file.equals(site))
			home = new DNode(site, null, 0);
		return home;
	}

	private DNode[] children() throws InternalError {
		if (children == null) {
			File[] files = file.listFiles();
			if (files == null)
				files = new File[0];
			Arrays.sort(files);
			children = new DNode[files.length];
			for (int i = 0; i < files.length; i++)
				children[i] = new DNode(files[i], this, i);
		}
		return children;
	}

	public int getNumberOfChildren() throws InternalError {
		return children().length;
	}

	public DNode getFirstChildNode() throws InternalError {
		DNode[] c = children();
		if (c.length == 0)
			throw new InternalError(getNodeName() + " has no children");
		return c[0];
	}

	public DNode getNextSiblingNode() throws InternalError {
		if (parent == null || index + 1 >= parent.children().length)
			throw new InternalError(getNodeName() + " has no next sibling");
		return parent.children()[index + 1];
	}

	public String getNodeName() {
		return file.getName();
	}
}

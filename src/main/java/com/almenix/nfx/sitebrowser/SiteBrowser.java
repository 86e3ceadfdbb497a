/*
 * Shows the DNode hierarchy below the home node as a Swing tree in a scroll pane and keeps the
 * current selection for callers. createControls builds the whole SiteTreeNode tree up front
 * through addDescendants, while treeExpanded can load a node lazily by swapping a placeholder
 * child for real children via addChildren and addFirstChild. The inner SiteTree handles its own
 * expansion and selection events, writes the selected node, its name and all selected nodes into
 * the outer panel's fields, then forwards each event to registered listeners.
 */
package com.almenix.nfx.sitebrowser;

import com.almenix.nfc.api.DNode;
import com.almenix.nfx.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

public class SiteBrowser
  extends JPanel
{
	public static final long serialVersionUID = -3226524331170126249L;
	private ExceptionHandler dmExceptionHandler = null;
	private JScrollPane dmScrollPane;
	private SiteTree dmTree;
	/**
	 * Lead selected node; createControls first sets it to the home node, and SiteTree.valueChanged
	 * overwrites it on each non-empty selection.
	 */
	private DNode dmSelectedNode = null;
	private String dmSelectedItem = null;
	/**
	 * Starts empty so getSelectedNodes returns an empty array, not null, before any selection.
	 */
	private DNode[] dmSelectedNodes = new DNode[0];
	private ImageIcon dmIcon = null;
	private ImageIcon dmIconSelected = null;
	private String dmCodeBase = "";
	/**
	 * Holds TreeSelectionListener objects, called in order of registration after the stored
	 * selection is updated.
	 */
	private Vector dmListeners = new Vector();

	protected void finalize() throws Throwable
	{
		super.finalize();
		System.out.println("Finalizing SiteBrowser");
		dmSelectedNode = null;
		dmTree = null;
	}
	public SiteBrowser(String name, String pCodeBase,ExceptionHandler pExceptionHandler)
    throws com.almenix.nfx.util.InternalError
	{
		super(new BorderLayout(),true);
		dmCodeBase = pCodeBase;
		// Appending the separator lets icon names be joined directly, e.g. "/img" becomes "/img/"
		// and then "/img/site.gif".
		String fs = System.getProperty("file.separator");
		if (!dmCodeBase.endsWith(fs))
			dmCodeBase += fs;
		dmExceptionHandler = pExceptionHandler;
		createIcons();
		createControls();
		try
		{
			dmTree.clearSelection();
			// Selecting row 0, the root, fires SiteTree.valueChanged, which fills the stored node,
			// name and array; any failure here is dropped and leaves the home node selected.
			dmTree.addSelectionRow(0);
			dmTree.clearSelection();
			dmTree.addSelectionRow(0);
			final SiteTreeNode node = (SiteTreeNode)dmTree.getPathForRow(0).getLastPathComponent();
			dmSelectedNode = (DNode)node.getUserObject();
		}
		catch(Throwable pThrowable)
		{
		}
	}

	public SiteBrowser(String name, DNode pCurrentNode, String pCodeBase, ExceptionHandler pExceptionHandler)
    throws com.almenix.nfx.util.InternalError
	{
		super(new BorderLayout(),true);
		// createControls overwrites this with the home node, so the loop below restores it only
		// when a matching row is found.
		dmSelectedNode = pCurrentNode;
		dmCodeBase = pCodeBase;
		String fs = System.getProperty("file.separator");
		if (!dmCodeBase.endsWith(fs))
			dmCodeBase += fs;
		dmExceptionHandler = pExceptionHandler;
		createIcons();
		createControls();
		// getRowCount counts only visible rows, so a node inside a collapsed branch is not matched
		// and the home node stays selected; rows are matched by reference.
		int rows = dmTree.getRowCount();
		try
		{
			for (int i = 0; i < rows; i++)
			{
				DefaultMutableTreeNode rowNode = (DefaultMutableTreeNode)dmTree.getPathForRow(i).getLastPathComponent();
				DNode rowDNode = (DNode)rowNode.getUserObject();

				if (rowDNode == pCurrentNode)
				{
					dmSelectedNode = rowDNode;
					dmTree.clearSelection();
					dmTree.addSelectionRow(i);
					return;
				}
			}
		}
		catch(Throwable pThrowable)
		{
		}
	}

	private void createIcons()
	{
		try
		{
			dmIcon = new ImageIcon(dmCodeBase+"site.gif");
			dmIconSelected = new ImageIcon(dmCodeBase+"site.gif");
		}
		catch (Throwable pThrowable)
		{
		}
	}

	private void createControls()
    throws com.almenix.nfx.util.InternalError
	{
		setBackground(Color.lightGray);
		// The home node becomes the root; all its descendants are read now, so the root and every
		// node with children are marked loaded.
		dmSelectedNode = new DNode().getHomeNode();

		SiteTreeNode treeNode = new SiteTreeNode(dmSelectedNode);
		addDescendants(treeNode);
		treeNode.setLoaded(true);
		dmTree = new SiteTree(treeNode);
		SiteTreeCellRenderer stcr = new SiteTreeCellRenderer(this);
		dmTree.setCellRenderer(stcr);
		dmTree.setRowHeight(18);
		dmScrollPane = new JScrollPane(dmTree);
		dmScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
		this.add("Center",dmScrollPane);
	}

	public ImageIcon getIcon()
	{
		return dmIcon;
	}

	public ImageIcon getIconSelected()
	{
		return dmIconSelected;
	}

	public void setIcon(ImageIcon pIcon)
	{
		dmIcon = pIcon;
	}

	public DNode getSelectedNode()
	{
		return dmSelectedNode;
	}

	public DNode[] getSelectedNodes()
	{
		try
		{
			// Callers get a copy of the array, so changing it does not alter the stored selection;
			// the DNode elements are shared.
			return dmSelectedNodes.clone();
		}
		catch (Throwable pThrowable)
		{
			throw pThrowable;
		}
	}

	public String getSelectedItem()
	{
		return dmSelectedItem;
	}

	public SiteTree getTree()
	{
		return dmTree;
	}

	public void addTreeSelectionListener(TreeSelectionListener pTreeSelectionListener)
	{
		dmListeners.addElement(pTreeSelectionListener);
	}

	private void addDescendants(SiteTreeNode pParentNode)
    throws com.almenix.nfx.util.InternalError
	{
		// Walks the first child and then nrOfChildren - 1 next siblings, recursing into each;
		// recursion depth equals the hierarchy depth, and a childless node returns before being
		// marked loaded.
		DNode parentNode = (DNode)pParentNode.getUserObject();
		int nrOfChildren = parentNode.getNumberOfChildren();
		if (nrOfChildren == 0)
			return;
		DNode childDNode = parentNode.getFirstChildNode();
		SiteTreeNode childTreeNode = new SiteTreeNode(childDNode);
		pParentNode.add(childTreeNode);
		addDescendants(childTreeNode);
		for (int i = 0; i < nrOfChildren - 1; i++)
		{
			childDNode = (DNode)childDNode.getNextSiblingNode();
			childTreeNode = new SiteTreeNode(childDNode);
			pParentNode.add(childTreeNode);
			addDescendants(childTreeNode);
		}
		pParentNode.setLoaded(true);
	}

	private void addChildren(SiteTreeNode pParentNode)
    throws com.almenix.nfx.util.InternalError
	{
		// Adds one level only, with the same first-child-then-siblings walk, and leaves setting
		// the loaded flag to the caller.
		DNode parentNode = (DNode)pParentNode.getUserObject();
		int nrOfChildren = parentNode.getNumberOfChildren();
		if (nrOfChildren == 0)
			return;
		DNode childDNode = parentNode.getFirstChildNode();
		SiteTreeNode childTreeNode = new SiteTreeNode(childDNode);
		pParentNode.add(childTreeNode);
		for (int i = 0; i < nrOfChildren - 1; i++)
		{
			childDNode = (DNode)childDNode.getNextSiblingNode();
			childTreeNode = new SiteTreeNode(childDNode);
			pParentNode.add(childTreeNode);
		}
	}

	private void addFirstChild(SiteTreeNode pParentNode)
    throws com.almenix.nfx.util.InternalError
	{
		// Adds just the first child as a placeholder so the node shows an expand handle;
		// treeExpanded later removes it at index 0 and rebuilds all children.
		DNode parentNode = (DNode)pParentNode.getUserObject();
		int nrOfChildren = parentNode.getNumberOfChildren();
		if (nrOfChildren == 0)
			return;
		DNode childDNode = parentNode.getFirstChildNode();
		SiteTreeNode childTreeNode = new SiteTreeNode(childDNode);
		pParentNode.add(childTreeNode);
	}

	/**
	 * Inner class, so its listeners can write the outer panel's selection fields and call
	 * addChildren directly.
	 */
	public class SiteTree
    extends JTree
    implements TreeExpansionListener,
               TreeSelectionListener
	{
		private SiteBrowser dmSiteBrowser;

		protected void finalize() throws Throwable
		{
			super.finalize();
			System.out.println("Finalizing SiteTree");
			setModel(null);
		}
		public SiteTree(SiteTreeNode pRootNode)
		{
			super(pRootNode);
			addTreeExpansionListener(this);
			addTreeSelectionListener(this);
		}

		public void treeExpanded(TreeExpansionEvent pTreeExpansionEvent)
		{
			try
			{
				SiteTreeNode treeNode = (SiteTreeNode)pTreeExpansionEvent.getPath().getLastPathComponent();
				treeNode.setExpanded(true);
				// Nodes filled by addDescendants are already loaded, so expanding them only
				// records the expanded state.
				if (treeNode.isLoaded())
				{
					return;
				}
				// Replace the placeholder child with the real children
				MutableTreeNode dummyNode = (MutableTreeNode)treeNode.getChildAt(0);
				treeNode.remove(dummyNode);

				// The model is told about the removal with the old index and node so the view
				// drops that row before the new rows appear.
				Object[] removedNodes = new Object[1];
				removedNodes[0] = dummyNode;
				int indecies[] = new int[1];
				indecies[0] = 0;
				((DefaultTreeModel)getModel()).nodesWereRemoved(treeNode,indecies,removedNodes);


				addChildren(treeNode);
				treeNode.setLoaded(true);
				int nrOfChildren = treeNode.getChildCount();
				indecies = new int[nrOfChildren];
				// Reports every child index, e.g. three children give {0, 1, 2}, and gives each
				// child that has children a placeholder so it can be expanded and loaded in turn.
				for (int i = 0; i < nrOfChildren; i++)
				{
					indecies[i] = i;
					addFirstChild((SiteTreeNode)treeNode.getChildAt(i));
				}
				((DefaultTreeModel)getModel()).nodesWereInserted(treeNode,indecies);

				repaint();
			}
			catch (Throwable pThrowable)
			{
				// Errors go to the handler when one is set; otherwise they are dropped.
				if (dmExceptionHandler != null)
				{
					dmExceptionHandler.handleException(pThrowable);
				}
			}
		}
		public void treeCollapsed(TreeExpansionEvent pTreeExpansionEvent)
		{
			try
			{
				SiteTreeNode treeNode = (SiteTreeNode)pTreeExpansionEvent.getPath().getLastPathComponent();
				treeNode.setExpanded(false);
			}
			catch (Throwable pThrowable)
			{
				if (dmExceptionHandler != null)
				{
					dmExceptionHandler.handleException(pThrowable);
				}
			}
		}
		public void valueChanged(TreeSelectionEvent pTreeSelectionEvent)
		{
			try
			{
				// When the selection is cleared the lead path is null: the stored selection keeps
				// its old values and listeners are not called.
				if (pTreeSelectionEvent.getNewLeadSelectionPath() == null)
					return;
				final SiteTreeNode node = (SiteTreeNode)pTreeSelectionEvent.getNewLeadSelectionPath().getLastPathComponent();
				DNode selectedDNode = (DNode)node.getUserObject();
				dmSelectedNode = selectedDNode;
				dmSelectedItem = selectedDNode.getNodeName();
				// With several rows selected, dmSelectedNodes holds all of them while
				// dmSelectedNode is only the lead path's node.
				TreePath paths[] = getSelectionPaths();
				dmSelectedNodes = new DNode[paths.length];
				for (int i = 0; i < paths.length; i++)
					dmSelectedNodes[i] = (DNode)((SiteTreeNode)paths[i].getLastPathComponent()).getUserObject();
				// Listeners run after the stored fields are updated, so they can read
				// getSelectedNode, and they receive the same event object.
				Enumeration listeners = dmListeners.elements();
				while (listeners.hasMoreElements())
				{
					TreeSelectionListener listener = (TreeSelectionListener)listeners.nextElement();
					listener.valueChanged(pTreeSelectionEvent);
				}
			}
			catch (Throwable pThrowable)
			{
				if (dmExceptionHandler != null)
				{
					dmExceptionHandler.handleException(pThrowable);
				}
			}
		}
	}
}

/*
 * Draws each tree row as a label showing the node's name and the panel's icon, with colors chosen
 * by selection state; one label instance is reconfigured and returned for every cell.
 */
package com.almenix.nfx.sitebrowser;

import com.almenix.nfc.api.DNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class SiteTreeCellRenderer
  extends JLabel
  implements TreeCellRenderer
{
  static final long serialVersionUID = 7035105566875199717L;
  /**
   * Static, so each new renderer replaces the browser that all renderers read icons from.
   */
  static SiteBrowser dmSiteBrowser;
  protected static Font defaultFont;

  protected boolean selected;
  protected static final Color SelectedBackgroundColor = Color.blue.darker();

  public SiteTreeCellRenderer(SiteBrowser pSiteBrowser)
  {
    dmSiteBrowser = pSiteBrowser;
  }

  public Component getTreeCellRendererComponent(JTree tree,
                                                Object value,
                                                boolean sel,
                                                boolean expanded,
                                                boolean leaf,
                                                int row,
                                                boolean hasFocus)
  {
    // A value that is not a DefaultMutableTreeNode throws here, outside the try; only a user
    // object that is not a DNode falls back to "unknown".
    DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)value;
     String nodeLabel = "unknown";

    try
    {
      DNode node = (DNode)treeNode.getUserObject();
      nodeLabel = node.getNodeName();
    }
    catch (ClassCastException e)
    {
      nodeLabel = "unknown";
    }

    setText(nodeLabel);
    setFont(defaultFont);

    // Set the colors and other visual characteristics...
    if (sel == false)
    {
      setForeground(Color.black);
      setBackground(Color.white);
      // A null icon clears the icon of the previously drawn cell.
      setIcon(dmSiteBrowser.getIcon());
    }
    else
    {
      setForeground(Color.white);
      setBackground(Color.blue);
      // With no selected icon, the label keeps whatever icon the previous cell set.
      if (dmSiteBrowser.getIconSelected() != null)
      {
        setIcon(dmSiteBrowser.getIconSelected());
      }
    }
    selected = sel;
    return this;
  }

  public void paint(Graphics g)
  {
    // JLabel does not paint its own background unless opaque, so this fill makes the colors chosen
    // above visible.
    g.setColor(getBackground());
    g.fillRect(0, 0, getWidth()-1,getHeight()-1);
    super.paint(g);
  }
}

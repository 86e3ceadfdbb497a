/*
 * Tree node carrying a user object plus two flags: loaded, meaning its children are already built
 * so expansion skips rebuilding, and expanded, which SiteTree's expansion listener keeps current.
 */
package com.almenix.nfx.sitebrowser;

import javax.swing.tree.DefaultMutableTreeNode;

public class SiteTreeNode
  extends DefaultMutableTreeNode
{
  static final long serialVersionUID = -3376143810330797733L;

  /**
   * False until SiteBrowser marks the node loaded; SiteTree checks it on each expansion.
   */
  private boolean dmLoaded = false;
  private boolean dmExpanded = false;

  protected void finalize() throws Throwable
  {
    super.finalize();
    System.err.println("Finalizing tree node " + getUserObject());
    setUserObject(null);
  }

  public SiteTreeNode(Object pObject)
  {
    super(pObject);
  }
  public boolean isLoaded()
  {
    return dmLoaded;
  }
  public void setLoaded(boolean pLoaded)
  {
    dmLoaded = pLoaded;
  }
  public boolean isExpanded()
  {
    return dmExpanded;
  }
  public void setExpanded(boolean pExpanded)
  {
    dmExpanded = pExpanded;
  }
}

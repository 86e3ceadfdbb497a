/*
 * An event object carrying whether a tab became SELECTED or DESELECTED; the constructor stores the
 * given int without checking it.
 */
package com.almenix.nfx.ui.event;

import java.util.EventObject;

public class TabChangeEvent extends EventObject
{
  public static final int DESELECTED = 0;
  public static final int SELECTED = 1;
  private int state;

  public TabChangeEvent(Object source, int state)
  {
    super(source);
    this.state = state;
  }

  public int getState()
  {
    return state;
  }
}

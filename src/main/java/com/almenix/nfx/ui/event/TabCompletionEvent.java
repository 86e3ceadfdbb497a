/*
 * An event object reporting a tab's COMPLETE or INCOMPLETE state; the constructor stores the given
 * int without checking it.
 */
package com.almenix.nfx.ui.event;

import java.util.EventObject;

public class TabCompletionEvent extends EventObject
{
  public static final int COMPLETE = 0;
  public static final int INCOMPLETE = 1;
  private int state;

  public TabCompletionEvent(Object source, int state)
  {
    super(source);
    this.state = state;
  }

  public int getState()
  {
    return state;
  }
}

/*
 * A callback that receives a TabCompletionEvent describing a tab's completion state.
 */
package com.almenix.nfx.ui.event;

public interface TabCompletionListener
{
  public abstract void stateChanged(TabCompletionEvent e);
}

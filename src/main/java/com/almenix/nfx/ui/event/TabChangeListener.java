/*
 * A callback that receives a TabChangeEvent describing a tab's selection state.
 */
package com.almenix.nfx.ui.event;

public interface TabChangeListener
{
  public abstract void stateChanged(TabChangeEvent e);
}

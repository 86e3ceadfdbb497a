/*
 * Integer codes 0 to 2 naming how a dialog ended: OK, cancel or close.
 */
package com.almenix.nfx.ui;

public class UIConstants 
{
	public static final int DIALOG_OK = 0;
	public static final int DIALOG_CANCEL = 1;
	public static final int DIALOG_CLOSE = 2;
}

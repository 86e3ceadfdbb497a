package com.almenix.nfx.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A class which implements an etched border which is only painted at the top
 
 * <p>Warning: Direct assessment of member variables is discouraged.
 * Use get/set accessor methods instead.
 */
public class EtchedTopBorder extends AbstractBorder
{
  /**
   * Kept fixed so serialized borders stay readable after recompiling.
   */
  static final long serialVersionUID = -7180267258894390543L;
    /**
     * Raised etched type.
     */
    public static final int RAISED = 0;

    /**
     * Lowered etched type.
     */
    public static final int LOWERED = 1;

    /**
     * Only LOWERED is tested for, so any other value paints as raised.
     */
    protected int etchType;
    protected Color highlight;
    protected Color shadow;

    /**
     * Creates a lowered etched border.
     */
    public EtchedTopBorder()
    {
	this(LOWERED);
    }


    /**
     * Creates an etched border with the specified etch-type.
     * @param etchType the type of etch to be drawn by the border
     */
    public EtchedTopBorder(int etchType)
    {
	this(etchType, null, null);
    }


    /**
     * Creates a lowered etched border
     * with the specified highlight/shadow colors.
     * @param highlight the color to use for the etched highlight
     * @param shadow the color to use for the etched shadow
     */
    public EtchedTopBorder(Color highlight, Color shadow)
    {	
	this(LOWERED, highlight, shadow);
    }


    /**
     * Creates an etched border
     * with the specified etch-type, highlight and shadow colors.
     * @param etchType the type of etch to be drawn by the border
     * @param highlight the color to use for the etched highlight
     * @param shadow the color to use for the etched shadow
     */
    public EtchedTopBorder(int etchType, Color highlight, Color shadow)
    {
	this.etchType = etchType;
	this.highlight = highlight;
	this.shadow = shadow;
    }	    


    /**
     * Paints the border for the specified component
     * with the specified position and size.
     * @param c the component for which this border is being painted
     * @param g the paint graphics
     * @param x the x position of the painted border
     * @param y the y position of the painted border
     * @param width the width of the painted border
     * @param height the height of the painted border
     */
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
	int w = width;
	int h = height;

	// Shifts the origin so the lines can be drawn from 0,0. The shift is undone at the end so the
	// caller's Graphics is left as it came.
	g.translate(x, y);
	
	
	// For LOWERED the dark line is on top and the light line is one pixel below it; RAISED swaps
	// the two colors.
	g.setColor(etchType == LOWERED? getShadowColor(c) : getHighlightColor(c));
	// The second line is inset one pixel at each end, so for w=100 the rows span 0..98 and 1..97.
	g.drawLine(0, 0, w-2, 0);
	g.setColor(etchType == LOWERED? getHighlightColor(c) : getShadowColor(c));
	g.drawLine(1, 1, w-3, 1);
	
	g.translate(-x, -y);
    }


    /**
     * Returns the insets of this border.
     * @param c the component for which this border insets value applies
     */
    public Insets getBorderInsets(Component c)
    {
     return new Insets(2,0,0,0);
    }


    /**
     * Returns whether or not the border is opaque.  If the border
     * is opaque, it is responsible for filling in it's own 
     * background when painting.
     */
    public boolean isBorderOpaque() { return false; }
 
  
    /**
     * Returns the etching type of the etched border.
     * @return the border's etching type
     */
    public int getEtchType()
    {
	return etchType;
    }


    /**
     * Returns the highlight color of the etched border when rendered 
     * on the specified component.  If no highlight color was specified
     * when creating the border, the highlight color is derived from
     * the specified component's background color.
     * @param c the component for which the highlight may be derived
     */
    public Color getHighlightColor(Component c) 
    { 
	// The color is derived from the current background on every paint, so it follows later
	// background changes. With no color given, c must not be null.
	return highlight != null? highlight : c.getBackground().brighter();
    }


    /**
     * Returns the shadow color of the etched border when rendered 
     * on the specified component.  If no shadow color was specified
     * when creating the border, the shadow color is derived from
     * the specified component's background color.
     * @param c the component for which the shadow may be derived
     */
    public Color getShadowColor(Component c)
    { 
	 // Same rule as the highlight, but darker instead of brighter.
	 return shadow != null? shadow : c.getBackground().darker();
    }

}

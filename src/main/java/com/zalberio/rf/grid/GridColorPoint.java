package com.zalberio.rf.grid;

import java.awt.Color;

/**
 * One colour inflection of a continuous grid: a value and the colour it is drawn in.
 */
public class GridColorPoint
{
  private float value;
  private Color color;

  /**
   * GridColorPoint constructor
   * @param value float
   * @param color Color
   */
  public GridColorPoint( float value, Color color )
  {
    this.value = value;
    this.color = color;
  }

  public float getValue()
  {
    return value;
  }

  public Color getColor()
  {
    return color;
  }
}

package com.zalberio.rf.grid;

import java.awt.Color;

/**
 * One class of a classified grid: the cell value, its colour and its name.
 */
public class GridColorClassification
{
  private int value;
  private Color color;
  private String text;

  /**
   * GridColorClassification constructor
   * @param value int cell value of the class
   * @param color Color
   * @param text String class name
   */
  public GridColorClassification( int value, Color color, String text )
  {
    this.value = value;
    this.color = color;
    this.text = text;
  }

  public int getValue()
  {
    return value;
  }

  public Color getColor()
  {
    return color;
  }

  public String getText()
  {
    return text;
  }
}

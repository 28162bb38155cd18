package com.zalberio.dp.util.grid;

import java.awt.Color;

/**
 * A grid colour step: a cell value, its colour and, for a class, its name.
 */
public class Inflection
{
  private double value;
  private Color color;
  private String name;

  /**
   * Inflection constructor
   * @param value double
   * @param color Color
   * @param name String class name, or null for a continuous grid
   */
  public Inflection( double value, Color color, String name )
  {
    this.value = value;
    this.color = color;
    this.name = name;
  }

  public double getValue()
  {
    return value;
  }

  public Color getColor()
  {
    return color;
  }

  public String getName()
  {
    return name;
  }

  public int getRed()
  {
    return color.getRed();
  }

  public int getGreen()
  {
    return color.getGreen();
  }

  public int getBlue()
  {
    return color.getBlue();
  }
}

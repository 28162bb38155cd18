package com.zalberio.dp;

/**
 * A line or region geometry made of point lists (lines or rings).
 */
public interface VectorGeometry extends Geometry
{
  /**
   * Returns the number of point lists.
   */
  public int getPointListCount();

  /**
   * Returns the next point list, or null after the last one.
   */
  public PointList getNextPointList() throws Exception;
}

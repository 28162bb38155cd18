package com.zalberio.dp;

/**
 * A list of x,y points read in sequence.
 */
public interface PointList
{
  /**
   * Returns the number of points in the list.
   */
  public int getPointCount();

  /**
   * Copies the next count points, as interleaved x,y pairs, into pts starting at index offset,
   * and returns the number of points copied.
   */
  public int getNextPoints(double[] pts, int offset, int count) throws Exception;
}

package com.zalberio.dp;

import com.zalberio.util.DoublePoint;

/**
 * A point geometry.
 */
public interface PointGeometry extends Geometry
{
  /**
   * Returns the point, written into pt when pt is not null.
   */
  public DoublePoint getPoint(DoublePoint pt);
}

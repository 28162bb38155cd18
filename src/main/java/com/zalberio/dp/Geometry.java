package com.zalberio.dp;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.util.DoublePoint;
import com.zalberio.util.DoubleRect;

/**
 * The geometry of a feature: a point (type 1), a line (type 2) or a region (type 3).
 */
public interface Geometry
{
  /**
   * Returns 1 for a point, 2 for a line and 3 for a region.
   */
  public int getType();

  /**
   * Returns the coordinate system the coordinates are in, or null.
   */
  public CoordSys getCoordSys();

  /**
   * Returns the bounding rectangle of the geometry.
   */
  public DoubleRect getBounds();

  /**
   * Returns the label point, written into labelPoint when that is not null, or null when the
   * geometry has none.
   */
  public DoublePoint getLabelPoint(DoublePoint labelPoint);

  /**
   * Moves the point list cursor back to the first point list.
   */
  public void rewind();
}

package com.zalberio.dp.util;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.dp.Geometry;
import com.zalberio.util.DoublePoint;

/**
 * Base of the in-memory geometries: holds the coordinate system.
 */
public abstract class GeometryImpl implements Geometry
{
  protected CoordSys m_cs = null;

  public CoordSys getCoordSys()
  {
    return m_cs;
  }

  /**
   * Sets the coordinate system; the coordinates are not changed.
   */
  public void setCoordSys(CoordSys cs)
  {
    m_cs = cs;
  }

  /**
   * Returns null: no label point by default.
   */
  public DoublePoint getLabelPoint(DoublePoint labelPoint)
  {
    return null;
  }

  public void rewind()
  {
  }
}

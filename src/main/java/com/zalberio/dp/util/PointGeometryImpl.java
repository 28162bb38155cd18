package com.zalberio.dp.util;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.coordsys.CoordTransform;
import com.zalberio.dp.PointGeometry;
import com.zalberio.util.DoublePoint;
import com.zalberio.util.DoubleRect;

/**
 * An in-memory point geometry.
 */
public class PointGeometryImpl extends GeometryImpl implements PointGeometry
{
  protected DoublePoint m_pt = new DoublePoint();

  public PointGeometryImpl()
  {
  }

  public PointGeometryImpl(DoublePoint pt, CoordSys cs)
  {
    setPoint(pt.x, pt.y);
    setCoordSys(cs);
  }

  /**
   * Copies point; when cs is given and differs from the point's own system the point is
   * transformed into cs.
   */
  public PointGeometryImpl(PointGeometry point, CoordSys cs) throws Exception
  {
    DoublePoint pt = point.getPoint(null);
    CoordSys source = point.getCoordSys();
    setPoint(pt.x, pt.y);
    if (cs != null && source != null && !source.equals(cs))
    {
      new CoordTransform(source, cs).forward(m_pt, m_pt);
    }
    setCoordSys(cs != null ? cs : source);
  }

  public void setPoint(double x, double y)
  {
    m_pt.set(x, y);
  }

  public DoublePoint getPoint(DoublePoint pt)
  {
    if (pt == null)
    {
      return new DoublePoint(m_pt);
    }
    pt.set(m_pt.x, m_pt.y);
    return pt;
  }

  public int getType()
  {
    return 1;
  }

  public DoubleRect getBounds()
  {
    return new DoubleRect(m_pt.x, m_pt.y, m_pt.x, m_pt.y);
  }

  /**
   * The label point of a point is the point itself.
   */
  public DoublePoint getLabelPoint(DoublePoint labelPoint)
  {
    return getPoint(labelPoint);
  }
}

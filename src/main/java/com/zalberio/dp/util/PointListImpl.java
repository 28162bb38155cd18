package com.zalberio.dp.util;

import com.zalberio.coordsys.CoordTransform;
import com.zalberio.dp.PointList;

/**
 * A point list held as interleaved x,y values. With a CoordTransform set, the points are handed
 * out transformed forward.
 */
public class PointListImpl implements PointList
{
  protected double[] m_pts;
  protected CoordTransform m_ct = null;
  // index of the next point to hand out
  private int m_next = 0;

  public PointListImpl()
  {
  }

  public PointListImpl(double[] pts)
  {
    m_pts = pts;
  }

  public void setCoordTransform(CoordTransform ct)
  {
    m_ct = ct;
  }

  public int getPointCount()
  {
    return m_pts.length / 2;
  }

  public int getNextPoints(double[] pts, int offset, int count) throws Exception
  {
    int n = Math.min(count, getPointCount() - m_next);
    if (n <= 0)
    {
      return 0;
    }
    double[] buf = new double[2 * n];
    System.arraycopy(m_pts, 2 * m_next, buf, 0, 2 * n);
    if (m_ct != null)
    {
      m_ct.forward(buf, n);
    }
    System.arraycopy(buf, 0, pts, offset, 2 * n);
    m_next += n;
    return n;
  }
}

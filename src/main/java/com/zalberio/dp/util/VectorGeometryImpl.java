package com.zalberio.dp.util;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.coordsys.CoordTransform;
import com.zalberio.dp.PointList;
import com.zalberio.dp.VectorGeometry;
import com.zalberio.util.DoubleRect;
import com.zalberio.util.GeoUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * An in-memory line or region geometry: a list of point lists.
 */
public class VectorGeometryImpl extends GeometryImpl implements VectorGeometry
{
  protected int m_type;
  // one array of interleaved x,y values per point list
  protected List m_lists = new ArrayList();
  protected DoubleRect m_bounds = null;
  private int m_next = 0;

  /**
   * Creates a geometry of the given type (2 line, 3 region) from point lists given as
   * interleaved x,y arrays.
   */
  public VectorGeometryImpl(int type, double[][] pointLists, CoordSys cs)
  {
    m_type = type;
    for (int i = 0; i < pointLists.length; i++)
    {
      m_lists.add(pointLists[i]);
    }
    setCoordSys(cs);
    computeBounds();
  }

  /**
   * Copies geometry in its own coordinate system.
   */
  public VectorGeometryImpl(VectorGeometry geometry) throws Exception
  {
    this(geometry, null);
  }

  /**
   * Copies geometry; when cs is given and differs from the geometry's own system the points are
   * transformed into cs.
   */
  public VectorGeometryImpl(VectorGeometry geometry, CoordSys cs) throws Exception
  {
    m_type = geometry.getType();
    CoordSys source = geometry.getCoordSys();
    CoordTransform ct = null;
    if (cs != null && source != null && !source.equals(cs))
    {
      ct = new CoordTransform(source, cs);
    }
    double[][] lists = GeoUtilities.pointLists(geometry);
    for (int i = 0; i < lists.length; i++)
    {
      if (ct != null)
      {
        ct.forward(lists[i], lists[i].length / 2);
      }
      m_lists.add(lists[i]);
    }
    setCoordSys(cs != null ? cs : source);
    computeBounds();
  }

  private void computeBounds()
  {
    double xmin = Double.MAX_VALUE, ymin = Double.MAX_VALUE;
    double xmax = -Double.MAX_VALUE, ymax = -Double.MAX_VALUE;
    for (int i = 0; i < m_lists.size(); i++)
    {
      double[] pts = (double[])m_lists.get(i);
      for (int j = 0; j + 1 < pts.length; j += 2)
      {
        xmin = Math.min(xmin, pts[j]);
        xmax = Math.max(xmax, pts[j]);
        ymin = Math.min(ymin, pts[j + 1]);
        ymax = Math.max(ymax, pts[j + 1]);
      }
    }
    if (xmin <= xmax)
    {
      m_bounds = new DoubleRect(xmin, ymin, xmax, ymax);
    }
  }

  public int getType()
  {
    return m_type;
  }

  public DoubleRect getBounds()
  {
    return m_bounds;
  }

  public int getPointListCount()
  {
    return m_lists.size();
  }

  public PointList getNextPointList()
  {
    if (m_next >= m_lists.size())
    {
      return null;
    }
    return new PointListImpl((double[])m_lists.get(m_next++));
  }

  public void rewind()
  {
    m_next = 0;
  }
}

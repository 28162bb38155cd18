package com.zalberio.dp.util;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.coordsys.CoordTransform;
import com.zalberio.dp.DataProvider;
import com.zalberio.dp.Feature;
import com.zalberio.dp.FeatureSet;
import com.zalberio.dp.Geometry;
import com.zalberio.dp.QueryParams;
import com.zalberio.dp.TableDescHelper;
import com.zalberio.dp.TableInfo;
import com.zalberio.graphics.Rendition;
import com.zalberio.util.DoublePoint;
import com.zalberio.util.DoubleRect;
import com.zalberio.util.GeoUtilities;

/**
 * The features at a point. The provider's rectangle query is run on the point, and of the
 * features it returns those whose geometry touches the point are handed on (a feature without
 * geometry is handed on as returned).
 */
public class PointQueryFeatureSet implements FeatureSet
{
  private FeatureSet m_features;
  // the point, in the coordinate system of the returned geometries
  private DoubleRect m_point;

  public PointQueryFeatureSet(DataProvider provider, TableDescHelper tableDescHelper, String[] columns,
                              CoordSys psCoordSys, DoublePoint point, CoordSys pointCoordSys,
                              QueryParams qParams) throws Exception
  {
    CoordSys cs = psCoordSys;
    if (cs == null)
    {
      cs = provider.getTableInfo(tableDescHelper).getCoordSys();
    }
    DoublePoint pt = new DoublePoint(point);
    if (pointCoordSys != null && cs != null && !pointCoordSys.equals(cs))
    {
      new CoordTransform(pointCoordSys, cs).forward(point, pt);
    }
    m_point = new DoubleRect(pt.x, pt.y, pt.x, pt.y);
    m_features = provider.queryInRect(tableDescHelper, columns, psCoordSys, m_point, qParams);
  }

  public Feature getNextFeature() throws Exception
  {
    Feature feature;
    while ((feature = m_features.getNextFeature()) != null)
    {
      Geometry geometry = feature.getGeometry();
      if (geometry == null || GeoUtilities.isGeometryInRect(geometry, m_point, 3))
      {
        return feature;
      }
    }
    return null;
  }

  public void dispose() throws Exception
  {
    m_features.dispose();
  }

  public Rendition getRendition()
  {
    return m_features.getRendition();
  }

  public TableInfo getTableInfo()
  {
    return m_features.getTableInfo();
  }

  public boolean isRewindable()
  {
    return false;
  }

  public void rewind() throws Exception
  {
    throw new Exception("FeatureSet is not rewindable");
  }
}

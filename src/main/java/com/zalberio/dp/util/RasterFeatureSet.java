package com.zalberio.dp.util;

import com.zalberio.dp.Feature;
import com.zalberio.dp.FeatureSet;
import com.zalberio.dp.TableInfo;
import com.zalberio.graphics.Rendition;

/**
 * The result of a raster query: no feature, or one feature holding the raster or the value of
 * a cell.
 */
public class RasterFeatureSet implements FeatureSet
{
  private TableInfo m_tableInfo;
  private Rendition m_rendition;
  private Feature m_feature;
  private boolean m_bRead = false;

  /**
   * RasterFeatureSet constructor
   * @param tableInfo TableInfo
   * @param rendition Rendition
   * @param feature Feature, or null for an empty set
   */
  public RasterFeatureSet( TableInfo tableInfo, Rendition rendition, Feature feature )
  {
    m_tableInfo = tableInfo;
    m_rendition = rendition;
    m_feature = feature;
  }

  public Feature getNextFeature() throws Exception
  {
    if (m_bRead)
      return null;
    m_bRead = true;
    return m_feature;
  }

  public void dispose() throws Exception
  {
  }

  public Rendition getRendition()
  {
    return m_rendition;
  }

  public TableInfo getTableInfo()
  {
    return m_tableInfo;
  }

  public boolean isRewindable()
  {
    return true;
  }

  public void rewind() throws Exception
  {
    m_bRead = false;
  }
}

/*
 * Stores the primary key, geometry, attributes, renditions and an optional raster given to the
 * constructor, and returns them from the Feature getters. The five-argument constructor delegates
 * to the six-argument one with a null raster. Before returning a non-null geometry, getGeometry
 * rewinds it on each call.
 */
package com.zalberio.dp.util;

import com.zalberio.dp.Attribute;
import com.zalberio.dp.Feature;
import com.zalberio.dp.Geometry;
import com.zalberio.dp.MIRaster;
import com.zalberio.dp.PrimaryKey;
import com.zalberio.graphics.Rendition;

/**
 * A feature holding the values it is given.
 */
public class FeatureImpl implements Feature
{
  protected PrimaryKey m_primaryKey;
  protected Geometry m_geometry;
  protected Attribute[] m_attributes;
  protected Rendition m_rendition;
  protected Rendition m_labelRendition;
  protected MIRaster m_raster;

  public FeatureImpl(PrimaryKey primaryKey, Geometry geometry, Attribute[] attributes,
                     Rendition rendition, Rendition labelRendition)
  {
    this(primaryKey, geometry, attributes, rendition, labelRendition, null);
  }

  public FeatureImpl(PrimaryKey primaryKey, Geometry geometry, Attribute[] attributes,
                     Rendition rendition, Rendition labelRendition, MIRaster raster)
  {
    m_primaryKey = primaryKey;
    m_geometry = geometry;
    // The array is kept as given, not copied, so later changes to it show through getAttribute.
    m_attributes = attributes;
    m_rendition = rendition;
    m_labelRendition = labelRendition;
    m_raster = raster;
  }

  public Geometry getGeometry()
  {
    if (m_geometry != null)
    {
      m_geometry.rewind();
    }
    return m_geometry;
  }

  public PrimaryKey getPrimaryKey()
  {
    return m_primaryKey;
  }

  public Rendition getRendition()
  {
    return m_rendition;
  }

  public Rendition getLabelRendition()
  {
    return m_labelRendition;
  }

  public Attribute getAttribute(int index)
  {
    // There is no bounds check: an index outside the array, or any index when the array is null,
    // throws an exception.
    return m_attributes[index];
  }

  /**
   * A null attribute array counts as no attributes.
   */
  public int getAttributeCount()
  {
    return m_attributes != null ? m_attributes.length : 0;
  }

  public MIRaster getRaster()
  {
    return m_raster;
  }
}

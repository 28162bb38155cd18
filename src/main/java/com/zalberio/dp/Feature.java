package com.zalberio.dp;

import com.zalberio.graphics.Rendition;

/**
 * A feature: a row of attributes with an optional geometry, renditions and raster.
 */
public interface Feature
{
  public Geometry getGeometry() throws Exception;

  public PrimaryKey getPrimaryKey();

  public Rendition getRendition();

  public Rendition getLabelRendition();

  public Attribute getAttribute(int index);

  public int getAttributeCount();

  public MIRaster getRaster();
}

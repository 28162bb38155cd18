package com.zalberio.dp.util;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.graphics.Rendition;

/**
 * The catalog entry of a table: its coordinate system, rendition, spatial column and rendition
 * columns.
 */
public interface MapCatalog
{
  public CoordSys getCoordSys();

  public Rendition getRendition();

  public String getSpatialColumn();

  public String getRenditionColumn();

  public int getRenditionColumnType();

  public String getLabelRenditionColumn();

  public int getLabelRenditionColumnType();
}

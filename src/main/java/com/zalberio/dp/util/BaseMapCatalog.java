/*
 * Implements MapCatalog as plain protected fields that the getters return unchanged. Every field
 * starts as null or 0 and keeps that value until a subclass sets it, so a catalog entry read
 * without a rendition column reports null and type 0.
 */
package com.zalberio.dp.util;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.graphics.Rendition;

/**
 * Holds the catalog values; subclasses read them from their catalog.
 */
public class BaseMapCatalog implements MapCatalog
{
  protected CoordSys coordSys = null;
  protected String coordSysName = null;
  protected Rendition rendition = null;
  // 1 style clauses, 2 XML, 3 taken from the catalog
  protected int renditionType = 0;
  protected int labelRenditionType = 0;
  protected String renditionColumn = null;
  protected String labelRenditionColumn = null;
  protected String spatialColumnName = null;
  // the catalog's spatial type, e.g. "13.0"
  protected String m_version = null;

  public BaseMapCatalog()
  {
  }

  public CoordSys getCoordSys()
  {
    return coordSys;
  }

  public Rendition getRendition()
  {
    return rendition;
  }

  public String getSpatialColumn()
  {
    return spatialColumnName;
  }

  public String getRenditionColumn()
  {
    return renditionColumn;
  }

  /**
   * 0 means no type has been set, since none of the codes 1 to 3 is 0.
   */
  public int getRenditionColumnType()
  {
    return renditionType;
  }

  public String getLabelRenditionColumn()
  {
    return labelRenditionColumn;
  }

  public int getLabelRenditionColumnType()
  {
    return labelRenditionType;
  }
}

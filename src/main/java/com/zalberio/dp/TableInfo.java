package com.zalberio.dp;

import com.zalberio.coordsys.CoordSys;

/**
 * Describes a table: its name, coordinate system, attribute columns and primary key.
 */
public interface TableInfo
{
  public String getName();

  public CoordSys getCoordSys();

  /**
   * Returns the number of attribute columns.
   */
  public int getColumnCount();

  public String getColumnName(int index);

  /**
   * Returns the Attribute type code of a column.
   */
  public int getColumnType(int index);

  /**
   * Returns the index of the named column, ignoring case, or -1.
   */
  public int getColumnIndex(String name);

  /**
   * Returns the column indexes that make up the primary key, or null.
   */
  public int[] getPrimaryKeyInfo();

  /**
   * Whether the table holds a raster.
   */
  public boolean hasRaster();
}

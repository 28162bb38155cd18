package com.zalberio.dp.util.grid;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.util.DoubleRect;

import java.awt.Color;

/**
 * Description of a grid: extent, size, colour legend and coordinate systems. Subclasses fill the
 * fields from an open grid.
 */
public class dd
{
  /** when set, descriptions dump themselves */
  public static boolean a = false;
  public static int b = 0;
  public static int c = 0;
  public static float f = -2E37F;

  /** extent covered by the cells */
  protected DoubleRect i;
  /** coordinate system of the cells: grid columns and rows over k */
  protected CoordSys j;
  /** coordinate system of the grid's map */
  protected CoordSys k;
  /** number of rows */
  protected int l;
  /** number of columns */
  protected int m;

  public InflectionTable m_inflectionTable;

  public InflectionTable getInflectionTable()
  {
    return m_inflectionTable;
  }

  public int getNumberOfColumns()
  {
    return m;
  }

  public int getNumberOfRows()
  {
    return l;
  }

  /**
   * @return the coordinate system of the grid cells (column, row)
   */
  public CoordSys getCoordSys()
  {
    return j;
  }

  /**
   * @return the map coordinate system the grid lies in
   */
  public CoordSys getBasicCoordSys()
  {
    return k;
  }

  /**
   * @return null: no-data cells are transparent
   */
  public Color getNullColor()
  {
    return null;
  }

  /**
   * Prints the extent, size and colour legend.
   */
  public void dump()
  {
    System.out.println("extent is " + i);
    System.out.println("columns " + m + ", rows " + l);
    if (m_inflectionTable != null)
      for (int n = 0; n < m_inflectionTable.getNumberOfInflections(); n++)
      {
        Inflection ifp = m_inflectionTable.getAt(n);
        System.out.println("inflection " + ifp.getValue() + " " + ifp.getColor() + " " + ifp.getName());
      }
  }
}

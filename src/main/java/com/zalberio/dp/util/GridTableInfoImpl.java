package com.zalberio.dp.util;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.dp.util.grid.InflectionTable;
import com.zalberio.util.ParamList;

/**
 * Table info of a grid: its columns and coordinate system, and its colour legend.
 */
public class GridTableInfoImpl extends TableInfoImpl
{
  protected InflectionTable m_inflectionTable;

  /**
   * GridTableInfoImpl constructor
   * @param tableDesc ParamList
   * @param cs CoordSys
   * @param columnNames String[]
   * @param columnTypes int[]
   * @param nColumns int
   * @param primaryKeyColumns int[]
   * @param hasRaster boolean
   * @param inflectionTable InflectionTable the colour legend
   */
  public GridTableInfoImpl( ParamList tableDesc, CoordSys cs, String[] columnNames,
                            int[] columnTypes, int nColumns, int[] primaryKeyColumns,
                            boolean hasRaster, InflectionTable inflectionTable )
  {
    super(tableDesc, cs, columnNames, columnTypes, nColumns, primaryKeyColumns, hasRaster);
    m_inflectionTable = inflectionTable;
  }

  /**
   * @return the colour legend of the grid
   */
  public InflectionTable getInflectionTable()
  {
    return m_inflectionTable;
  }
}

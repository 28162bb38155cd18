package com.zalberio.dp.util;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.dp.TableInfo;
import com.zalberio.util.ParamList;

/**
 * Base implementation of TableInfo. Subclasses fill the fields from their table's metadata.
 */
public class TableInfoImpl implements TableInfo
{
  // the table description the info was built from
  protected ParamList m_tableDesc;
  protected CoordSys m_cs;
  protected boolean m_bHasRaster;
  protected String m_name;
  // indexes into m_columnNames of the primary key columns, or null
  protected int[] m_primaryKeyColumns;
  protected int m_nColumns;
  protected String[] m_columnNames;
  protected int[] m_columnTypes;

  public TableInfoImpl()
  {
  }

  /**
   * Creates the info of a table described by tableDesc, whose name is its "tablename".
   */
  public TableInfoImpl(ParamList tableDesc, CoordSys cs, String[] columnNames, int[] columnTypes,
                       int nColumns, int[] primaryKeyColumns, boolean hasRaster)
  {
    m_tableDesc = tableDesc;
    m_cs = cs;
    m_name = (tableDesc == null) ? null : tableDesc.getString("tablename", null);
    m_columnNames = columnNames;
    m_columnTypes = columnTypes;
    m_nColumns = nColumns;
    m_primaryKeyColumns = primaryKeyColumns;
    m_bHasRaster = hasRaster;
  }

  public ParamList getTableDesc()
  {
    return m_tableDesc;
  }

  public CoordSys getCoordSys()
  {
    return m_cs;
  }

  public boolean hasRaster()
  {
    return m_bHasRaster;
  }

  public String getName()
  {
    return m_name;
  }

  public int getColumnCount()
  {
    return m_nColumns;
  }

  public String getColumnName(int index)
  {
    return m_columnNames[index];
  }

  public String[] getColumnNames()
  {
    return m_columnNames;
  }

  public int getColumnType(int index)
  {
    return m_columnTypes[index];
  }

  /**
   * Returns the index of the named column, ignoring case, or -1.
   */
  public int getColumnIndex(String name)
  {
    for (int i = 0; i < m_nColumns; i++)
    {
      if (m_columnNames[i].equalsIgnoreCase(name))
      {
        return i;
      }
    }
    return -1;
  }

  public int[] getPrimaryKeyInfo()
  {
    return m_primaryKeyColumns;
  }
}

package com.zalberio.dp.util;

import com.zalberio.dp.TableDescHelper;
import com.zalberio.util.ParamList;

/**
 * A table description held in a ParamList: "tablename" or "query", and the further keys the
 * providers read ("ownername", "spatialcolumn", "coordsys", "idcolumns", "renditiontype", ...).
 */
public class TableDescHelperImpl implements TableDescHelper
{
  protected ParamList m_paramList;

  public TableDescHelperImpl()
  {
    this(new ParamList());
  }

  public TableDescHelperImpl(ParamList paramList)
  {
    m_paramList = paramList;
  }

  public ParamList getParamList()
  {
    return m_paramList;
  }

  public void setParamList(ParamList paramList)
  {
    m_paramList = paramList;
  }

  public String getTableName()
  {
    return m_paramList.getString("tablename", null);
  }
}

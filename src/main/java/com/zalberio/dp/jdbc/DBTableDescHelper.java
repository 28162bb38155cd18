package com.zalberio.dp.jdbc;

import com.zalberio.dp.util.TableDescHelperImpl;
import com.zalberio.util.ParamList;

/**
 * The description of a database table: besides the table keys, its owner ("ownername") and
 * whether queries pass through to the database as they are ("passthrough").
 */
public class DBTableDescHelper extends TableDescHelperImpl
{
  public DBTableDescHelper()
  {
    super();
  }

  public DBTableDescHelper(ParamList paramList)
  {
    super(paramList);
  }

  public String getOwner()
  {
    return m_paramList.getString("ownername", null);
  }

  public boolean getPassThrough()
  {
    return m_paramList.getBoolean("passthrough", false);
  }
}

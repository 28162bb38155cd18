package com.zalberio.dp.jdbc.oraso;

import com.zalberio.dp.jdbc.DBTableDescHelper;
import com.zalberio.util.ParamList;

/**
 * The description of an Oracle Spatial table.
 */
public class OraSoTableDescHelper extends DBTableDescHelper
{
  public OraSoTableDescHelper()
  {
    super();
  }

  public OraSoTableDescHelper(ParamList paramList)
  {
    super(paramList);
  }
}

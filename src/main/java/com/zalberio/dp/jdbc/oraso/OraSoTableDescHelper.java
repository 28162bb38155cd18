package com.zalberio.dp.jdbc.oraso;

import com.zalberio.dp.jdbc.DBTableDescHelper;

/**
 * The description of an Oracle Spatial table.
 */
public class OraSoTableDescHelper extends DBTableDescHelper
{
  public OraSoTableDescHelper()
  {
    super();
  }
}

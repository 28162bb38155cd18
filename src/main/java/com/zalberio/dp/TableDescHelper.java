package com.zalberio.dp;

/**
 * Describes the table (or query) a data provider is asked about.
 */
public interface TableDescHelper
{
  /**
   * Returns the table name, or null when the table is given by a query.
   */
  public String getTableName();
}

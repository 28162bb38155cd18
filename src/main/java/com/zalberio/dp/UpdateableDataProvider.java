/*
 * Adds table and feature writes to the DataProvider queries. A table is created from a TableInfo,
 * features are added, updated or deleted by PrimaryKey, and destroyTable removes the table.
 */
package com.zalberio.dp;

/**
 * A data provider whose tables can be changed.
 */
public interface UpdateableDataProvider extends DataProvider
{
  public void createTable(TableInfo tableDesc) throws Exception;

  public PrimaryKey addFeature(TableDescHelper tableDescHelper, Feature feature) throws Exception;

  /**
   * returnPrimaryKey says whether the new feature's key is asked for.
   */
  public PrimaryKey addFeature(TableDescHelper tableDescHelper, Feature feature, boolean returnPrimaryKey) throws Exception;

  public PrimaryKey updateFeature(TableDescHelper tableDescHelper, PrimaryKey pk, Feature feature) throws Exception;

  public void deleteFeature(TableDescHelper tableDescHelper, PrimaryKey pk) throws Exception;

  public void destroyTable(TableDescHelper tableDescHelper) throws Exception;
}

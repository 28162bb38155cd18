/*
 * Declares the read side of a feature source. Each query method selects features by a different
 * search (all, rectangle, radius, region, point, key, attribute) and returns a FeatureSet. The
 * caller reads that set with getNextFeature until it gives null, then disposes it.
 */
package com.zalberio.dp;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.unit.Unit;
import com.zalberio.util.DoublePoint;
import com.zalberio.util.DoubleRect;

/**
 * A source of features. Each query names the table through a TableDescHelper, the columns to
 * return, and the coordinate system the geometries are returned in.
 */
public interface DataProvider
{
  public FeatureSet queryAll(TableDescHelper tableDescHelper, String[] columns, CoordSys psCoordSys, QueryParams qParams) throws Exception;

  public FeatureSet queryInRect(TableDescHelper tableDescHelper, String[] columns, CoordSys psCoordSys, DoubleRect rect, QueryParams qParams) throws Exception;

  /**
   * The radius is given together with its own unit, apart from the coordinate system passed in.
   */
  public FeatureSet queryInRadius(TableDescHelper tableDescHelper, String[] columns, CoordSys psCoordSys, DoublePoint center, double radius, Unit unit, QueryParams qParams) throws Exception;

  public FeatureSet queryInRegion(TableDescHelper tableDescHelper, String[] columns, CoordSys psCoordSys, Geometry region, QueryParams qParams) throws Exception;

  /**
   * Unlike the other searches, the point carries its own coordinate system, pointCoordSys,
   * separate from psCoordSys.
   */
  public FeatureSet queryAtPoint(TableDescHelper tableDescHelper, String[] columns, CoordSys psCoordSys, DoublePoint point, CoordSys pointCoordSys, QueryParams qParams) throws Exception;

  public FeatureSet queryByPrimaryKey(TableDescHelper tableDescHelper, String[] columns, CoordSys psCoordSys, PrimaryKey[] primaryKeys, QueryParams qParams) throws Exception;

  /**
   * The attribute's type code gives the type of the value compared, and op names the comparison as
   * text.
   */
  public FeatureSet queryByAttribute(TableDescHelper tableDescHelper, String[] columns, CoordSys psCoordSys, Attribute attribute, String op, QueryParams qParams) throws Exception;

  /**
   * Takes no coordinate system, because the result holds only numbers.
   */
  public ColumnStatistics queryForColumnStatistics(TableDescHelper tableDescHelper, String column, QueryParams qParams) throws Exception;

  public TableInfo getTableInfo(TableDescHelper tableDescHelper) throws Exception;

  /**
   * Releases the provider itself; each FeatureSet it returned has a dispose of its own.
   */
  public void dispose() throws Exception;
}

package com.zalberio.spatialj.query;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.dp.Attribute;
import com.zalberio.dp.Geometry;
import com.zalberio.dp.PrimaryKey;
import com.zalberio.dp.jdbc.JdbcTableInfo;
import com.zalberio.unit.Unit;
import com.zalberio.util.DoublePoint;
import com.zalberio.util.DoubleRect;
import com.zalberio.util.ParamList;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *  An interface for spatial query operations.
 */
public interface SpatialQuery {
  /**
   *    Spatial query value for search method, when the actual geometry
   *    is not needed and only the MBR of the actual geometry needs to be compared
   *    against the search area.
   */
  public static final int SEARCH_MBR          = 1;
  /**
   *    Spatial query value for search method, when only the centroid of actual
   *    geometry needs to lie within the search area.
   */
  public static final int SEARCH_CENTROID     = 2;
  /**
   *    Spatial query value for search method, when part of the actual
   *    geometry needs to lie within (or overlap) the search area.
   */
  public static final int SEARCH_PARTIAL      = 3;
  /**
   *    Spatial query value for search method, when all of the actual
   *    geometry needs to lie within the search area.
   */
  public static final int SEARCH_ENTIRE       = 4;
  /**
   *     Spatial query value for search method, when only the actual
   *     geometry needs to contain the search point.
   */
  public static final int SEARCH_AT_POINT  = 5;

  /** Returns all the records from the JdbcTableInfo in the given projection that satisfy the query constraints.
   *  @param tableInfo JdbcTableInfo specifying table and other pertinent information.
   *  @param columns attributes to return
   *  @param projection coordinate projection to use when retrieving features
   *  @param queryParams parameters for query
   *  @return ResultSet table of records.
   */
  public ResultSet queryAll(JdbcTableInfo tableInfo, String[] columns, CoordSys projection, ParamList queryParams) throws SQLException, Exception;

  /** Returns all the records from the JdbcTableInfo in the given projection that fall within the given region.
   *  @param tableInfo JdbcTableInfo specifying table and other pertinent information.
   *  @param columns attributes to return
   *  @param projection coordinate projection to use when retrieving features
   *  @param region in the target projection
   *  @param queryParams parameters for query
   *  @return ResultSet table of records.
   */
  public ResultSet queryInRect(JdbcTableInfo tableInfo, String[] columns, CoordSys projection, DoubleRect region, ParamList queryParams) throws SQLException, Exception;

   /** Returns all the records from the JdbcTableInfo in the given projection that fall within the given circular region.
   *  @param tableInfo JdbcTableInfo specifying table and other pertinent information.
   *  @param columns attributes to return
   *  @param projection coordinate projection to use when retrieving features
   *  @param center of circular search area
   *  @param radius distance from center bounding region
   *  @param krUnit Units used to express radius distance
   *  @param queryParams parameters for query
   *  @return ResultSet table of records.
   */
  public ResultSet queryInRadius(JdbcTableInfo tableInfo, String[] columns, CoordSys projection, DoublePoint center, double radius, Unit krUnit, ParamList queryParams) throws SQLException, Exception;

  /** Returns all the records from the JdbcTableInfo in the given projection that fall within the given region.
   *  @param tableInfo JdbcTableInfo specifying table and other pertinent information.
   *  @param columns attributes to return
   *  @param projection coordinate projection to use when retrieving features
   *  @param region in the target projection
   *  @param queryParams parameters for query
   *  @return ResultSet table of records.
   */
  public ResultSet queryInRegion(JdbcTableInfo tableInfo, String[] columns, CoordSys projection, Geometry region, ParamList queryParams) throws SQLException, Exception;

  /** Returns the records from the JdbcTableInfo that match the set of primary keys.
   *  @param tableInfo JdbcTableInfo specifying table and other pertinent information.
   *  @param columns attributes to return
   *  @param projection coordinate projection to use when retrieving features
   *  @param keys array of keys to match
   *  @param queryParams parameters for query
   *  @return ResultSet table of records.
   */
  public ResultSet queryByPrimaryKey(JdbcTableInfo tableInfo, String[] columns, CoordSys projection, PrimaryKey keys[], ParamList queryParams) throws SQLException, Exception;

  /** Returns the records from the JdbcTableInfo that match the specified attribute name and value.
   *  @param tableInfo JdbcTableInfo specifying table and other pertinent information.
   *  @param columns attributes to return
   *  @param projection coordinate projection to use when retrieving features
   *  @param attributeName name of the column to match
   *  @param attributeValue value for given column
   *  @param queryParams parameters for query
   *  @return ResultSet table of records.
   */
  public ResultSet queryByAttribute(JdbcTableInfo tableInfo, String[] columns, CoordSys projection, Attribute attributeName, String attributeValue, ParamList queryParams) throws SQLException, Exception;
}

package com.zalberio.spatialj.query;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.dp.Attribute;
import com.zalberio.dp.Geometry;
import com.zalberio.dp.PrimaryKey;
import com.zalberio.dp.jdbc.JdbcTableInfo;
import com.zalberio.dp.jdbc.GeometryConverter;
import com.zalberio.dp.util.TableInfoImpl;
import com.zalberio.spatialj.jdbc.SpatialPreparedStatement;
import com.zalberio.spatialj.jdbc.SpatialStatement;
import com.zalberio.unit.Unit;
import com.zalberio.util.DoublePoint;
import com.zalberio.util.DoubleRect;
import com.zalberio.util.Logger;
import com.zalberio.util.ParamList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * SpatialQuery implementation that builds SQL queries and runs them
 * through the given JDBC connection, using MapInfo spatial statements
 * where available. Public methods allow for record retrieval by full
 * table, spatial intersection, primary keys or attribute values.
 *
 */
public abstract class AbstractSpatialQuery implements SpatialQuery {

  /**
   * Every query method runs on this connection. Statements created here stay open for the result
   * set that is returned.
   */
  protected Connection connection;

  /**
   * Constructs a query that runs against the given connection.
   */
  public AbstractSpatialQuery(Connection connection) throws Exception{
    this.connection = connection;
    
  }

  // creates the builder for the WHERE clauses of a query
  protected abstract QueryWhereBuilder createWhereBuilder();

  /** Returns all the records from the JdbcTableInfo in the given projection (specified queryParames) that satisfy the query constraints.
   *  @param tableInfo JdbcTableInfo specifying table and other pertinent information.
   *  @param columns attributes to return
   *  @param projection coordinate projection to use when retrieving features
   *  @param queryParams parameters for query
   *  @return ResultSet table of records.
   */
  public ResultSet queryAll(JdbcTableInfo tableInfo, String[] columns, CoordSys projection, ParamList queryParams) throws SQLException, Exception {
          // Each query gets a fresh builder, because runQuery reads the geometries this builder
          // bound while building the clause.
          QueryWhereBuilder whereBuilder = createWhereBuilder();
      // There is no spatial clause here, but combineWhere may still add conditions from
      // queryParams.
      return runQuery(tableInfo, columns, projection, queryParams, null, whereBuilder);
  }

  /** Returns all the records from the JdbcTableInfo in the given projection  (specified queryParames) that fall within the given region.
   *  @param tableInfo JdbcTableInfo specifying table and other pertinent information.
   *  @param columns attributes to return
   *  @param projection coordinate projection to use when retrieving features
   *  @param region in the target projection
   *  @param queryParams parameters for query
   *  @return ResultSet table of records.
   */
    public ResultSet queryInRect(JdbcTableInfo tableInfo, String[] columns, CoordSys projection, DoubleRect region, ParamList queryParams) throws SQLException, Exception {
    QueryWhereBuilder whereBuilder=createWhereBuilder();
    // Building the clause can register geometries on the builder, and runQuery binds them as
    // statement parameters in that order.
    String whereClause = whereBuilder.rectWhere(region, tableInfo, projection, queryParams);
    return runQuery(tableInfo, columns, projection, queryParams, whereClause, whereBuilder);
  }

   /** Returns all the records from the JdbcTableInfo in the given projection  (specified queryParames) that fall within the given circular region.
   *  @param tableInfo JdbcTableInfo specifying table and other pertinent information.
   *  @param columns attributes to return
   *  @param projection coordinate projection to use when retrieving features
   *  @param center of circular search area
   *  @param radius distance from center bounding region
   *  @param krUnit Units used to express radius distance
   *  @param queryParams parameters for query
   *  @return ResultSet table of records.
   */
  public ResultSet queryInRadius(JdbcTableInfo tableInfo, String[] columns, CoordSys projection, DoublePoint center, double radius, Unit krUnit, ParamList queryParams) throws SQLException, Exception {
    QueryWhereBuilder whereBuilder=createWhereBuilder();
    String whereClause = whereBuilder.radiusWhere(center, radius, krUnit, tableInfo, projection, queryParams);
    return runQuery(tableInfo, columns, projection, queryParams, whereClause, whereBuilder);
  }

  /** Returns all the records from the JdbcTableInfo in the given projection  (specified queryParames) that fall within the given region.
   *  @param tableInfo JdbcTableInfo specifying table and other pertinent information.
   *  @param columns attributes to return
   *  @param projection coordinate projection to use when retrieving features
   *  @param region in the target projection
   *  @param queryParams parameters for query
   *  @return ResultSet table of records.
   */
  public ResultSet queryInRegion(JdbcTableInfo tableInfo, String[] columns, CoordSys projection, Geometry region, ParamList queryParams) throws SQLException, Exception {
      ResultSet rv;
      int searchMethod=-1;

      // Without queryParams or a SearchMethod entry, the value stays -1. That matches no SEARCH_
      // constant, so the region path is taken.
      if (queryParams!=null){
          searchMethod=queryParams.getInt("SearchMethod", -1);
      }
      if (searchMethod==SEARCH_MBR){
          // an MBR search only needs the bounding rectangle of the region
          rv = queryInRect(tableInfo, columns, projection, region.getBounds(), queryParams);
      }else{
          QueryWhereBuilder whereBuilder=createWhereBuilder();
          String whereClause = whereBuilder.regionWhere(region, tableInfo, projection, queryParams);
          rv = runQuery(tableInfo, columns, projection, queryParams, whereClause, whereBuilder);
      }
      return rv;
  }

  /** Returns the records from the JdbcTableInfo (specified queryParames) that match the set of primary keys.
   *  @param tableInfo JdbcTableInfo specifying table and other pertinent information.
   *  @param columns attributes to return
   *  @param projection coordinate projection to use when retrieving features
   *  @param keys array of keys to match
   *  @param queryParams parameters for query
   *  @return ResultSet table of records.
   */
    public ResultSet queryByPrimaryKey(JdbcTableInfo tableInfo, String[] columns, CoordSys projection, PrimaryKey keys[], ParamList queryParams) throws SQLException, Exception {
      QueryWhereBuilder whereBuilder=createWhereBuilder();
      String whereClause = whereBuilder.keyWhere(tableInfo, keys, queryParams);
      return runQuery(tableInfo, columns, projection, queryParams, whereClause, whereBuilder);
    }

  /** Returns the records from the JdbcTableInfo that match the specified attribute name and value.
   *  @param tableInfo JdbcTableInfo specifying table and other pertinent information.
   *  @param columns attributes to return
   *  @param projection coordinate projection to use when retrieving features
   *  @param attributeName name of the column to match
   *  @param attributeValue value for given column
   *  @param queryParams parameters for query
   *  @return ResultSet table of records.
   */
    public ResultSet queryByAttribute(JdbcTableInfo tableInfo, String[] columns, CoordSys projection, Attribute attributeName, String attributeValue, ParamList queryParams) throws SQLException, Exception {
      QueryWhereBuilder whereBuilder=createWhereBuilder();
      String whereClause = whereBuilder.attrWhere(tableInfo, attributeName, attributeValue, queryParams);
      return runQuery(tableInfo, columns, projection, queryParams, whereClause, whereBuilder);
    }

  /**
   * For a given table name and where clause pieces, return a full FROM clause. 
   * This method allows subclasses to build the table reference differently.
   * @param schemaName The schema (or owner) for the table
   * @param tableName The table name to build the rest of the clause for
   * @param quoteChar The quote character used to quote the table name
   * @param rTreeKey The rtree key if there is one (may not be needed)
   * @param whereClause If there is one, the full where clause (without the where keyword)
   * @param whereBuilder A QueryWhereBuilder which may provide additional information (may not be used)
   * @return A fully formatted FROM clause. 
   */
  protected String buildFromClause(String schemaName, String tableName, String quoteChar, String rTreeKey, String whereClause, QueryWhereBuilder whereBuilder) {
    // With quoteChar ", schema GIS, table ROADS and where clause x=1 give "GIS"."ROADS" WHERE x=1.
    // A null schema drops the prefix, and a null or empty where clause drops WHERE.
    StringBuffer sb = new StringBuffer();
    
    if (schemaName != null) {
      sb.append(quoteChar);
      sb.append(schemaName);
      sb.append(quoteChar);
      sb.append(".");
    }
    
    sb.append(quoteChar);
    sb.append(tableName);      
    sb.append(quoteChar);
    
    if (whereClause != null && whereClause.length() > 0){
      sb.append(" WHERE ");
      sb.append(whereClause);        
    }
    
    return sb.toString();
  }

  protected String quoteName(String name, String quoteChar) {
    // Wraps the name with quoteChar on both sides, so ROADS with " becomes "ROADS".
    return quoteChar + name + quoteChar;
  }
  
  /**
   * Do an actual query against the underlying database.
   * @param tableInfo A JdbcTableInfo object for the table
   * @param columns Columns to request on the query (can be null)
   * @param projection The projection to request for geometries.
   * @param queryParams Any query parameters needed
   * @param whereClause Any where clause parameters for the query
   * @param whereBuilder The QueryWhereBuilder which built the clause. 
   * @return A JDBC ResultSet containing the requested query. 
   * @throws SQLException If a database error occurs.
   * @throws Exception If an error occurs.
   */
  protected ResultSet runQuery(JdbcTableInfo tableInfo, String[] columns, CoordSys projection, ParamList queryParams, String whereClause, QueryWhereBuilder whereBuilder)
      throws SQLException, Exception {
    
    // The caller owns the returned result set and the statement behind it. They are closed here
    // only when an exception is thrown.
    PreparedStatement preparedStatement = null;
    Statement statement = null;
    ResultSet resultSet = null;
    
    boolean getGeometry = true;
    boolean getPrivateRenditions = true;
    boolean getPublicRenditions = true;
    boolean getPrimaryKeyCols = true;
    
    StringBuffer sqlQuery = null;
    String fromClause = null;
    ResultSet result = null;
    String spatialColumn = null;
    String renditionColumn = null;
    String labelRenditionColumn = null;
    String rtreeKey = null;
    String tableName = null;
    String ownerName = null;
    String quoteChar = null;
    
    rtreeKey = tableInfo.getRTreeKey();
    renditionColumn = tableInfo.getRenditionCol();
    labelRenditionColumn = tableInfo.getLabelRenditionCol();
    spatialColumn = tableInfo.getSpatialCol();
    // tableInfo must be a TableInfoImpl; any other JdbcTableInfo fails this cast with a
    // ClassCastException.
    tableName = ((TableInfoImpl) tableInfo).getName();
    ownerName = tableInfo.getOwnerName();
    quoteChar = tableInfo.getQuoteChar();
    

    StringBuffer selectClause = new StringBuffer();
    ((TableInfoImpl) tableInfo).getTableDesc();

    
      // check query params, change components of SQL if needed
      if(queryParams!=null){
          // Each flag defaults to true, both when queryParams is null and when its key is absent.
          getGeometry=queryParams.getBoolean("GetGeometry", true);
          getPrimaryKeyCols=queryParams.getBoolean("GetPrimaryKey", true);
          getPrivateRenditions=queryParams.getBoolean("GetRendition", true);
          getPublicRenditions=queryParams.getBoolean("getlabelrendition", true);
      }
        
      // The clauses are combined before the FROM text is built, so parameter conditions reach both
      // the query-table form and the plain-table form.
      whereClause = combineWhere(whereClause, whereBuilder, queryParams);
        
      
      // A query table becomes a parenthesized subquery. For example, query SELECT * FROM t with
      // where clause x=1 gives  (SELECT * FROM t) WHERE x=1. The owner, quote character and R-tree
      // key are not used on this path.
      if (tableInfo.isQuery()) {
        // append the query string
        if (whereClause != null && whereClause.length()>0){
          // query built by query table url
          fromClause = new StringBuffer().append(" (")
              .append(tableInfo.getQuery())
              .append(") WHERE ")
              .append(whereClause).toString();
        }
        else {
          fromClause = new StringBuffer().append(" (").append(tableInfo.getQuery()).append(")").toString();
        }
  
        
      } else {

        fromClause = buildFromClause(ownerName, tableName, quoteChar, rtreeKey, whereClause, whereBuilder);
        
      } // query type table, not query
          
        // Each requested name must be a table column or the rendition, label rendition or spatial
        // column. Those three are skipped here and added later only through their flags. Any other
        // name throws before the SQL runs. Duplicate names are appended as often as they are
        // given.
        if ((columns != null) && (columns.length > 0)) {
          for (int i=0; i < columns.length; i++){
              if (tableInfo.isColInList(columns[i])) {
                  if (selectClause.length() > 0) {
                      selectClause.append(", ");
                  }
                  
                  selectClause.append(quoteChar);
                  selectClause.append(columns[i]);
                  selectClause.append(quoteChar);
                  
              }else if (tableInfo.hasRenditionColumn() && renditionColumn.equalsIgnoreCase(columns[i])){
                  // renditions are handled separately below
              }else if ( tableInfo.hasLabelRenditionColumn() && labelRenditionColumn.equalsIgnoreCase(columns[i]) ){
                  // label renditions are handled separately below
              }else if( tableInfo.hasSpatialColumn() && (spatialColumn.equalsIgnoreCase(columns[i])) ){
                  // geometry is handled separately below
              }else{
                  throw new Exception("Column: " + columns[i] + " requested, but it is not present in: " + fromClause);
              }
          } // for loop through columns
      } // if have some columns

          
        // Key columns are added unless the caller already listed them. Setting GetPrimaryKey to
        // false leaves out only the key columns that were not requested.
        int[] primaryKeyCols = ((TableInfoImpl) tableInfo).getPrimaryKeyInfo();
        if (primaryKeyCols != null && getPrimaryKeyCols ){
                for (int i=0; i < primaryKeyCols.length; i++) {
                    // Append each primary key column to the select clause
                    if (!JdbcTableInfo.isColInList(((TableInfoImpl) tableInfo).getColumnName(primaryKeyCols[i]), columns)){
                        if (selectClause.length() > 0) {
                            selectClause.append(", ");
                        }
                        selectClause.append(quoteChar);
                        selectClause.append(((TableInfoImpl) tableInfo).getColumnName(primaryKeyCols[i]));
                        selectClause.append(quoteChar);
                    }
                }
        }
      

      // The spatial column was skipped in the loop above, so it appears once, after the attribute
      // and key columns. With GetGeometry true and no spatial column, this throws.
      addGeometryColumn(getGeometry, tableInfo, spatialColumn, columns, quoteChar, selectClause);
      
      // The select order is attributes, keys, geometry, rendition, then label rendition.
      if (getPrivateRenditions && tableInfo.hasRenditionColumn()) {  
          if (selectClause.length() > 0) {
            selectClause.append(", ");
          }
          selectClause.append(quoteChar);
          selectClause.append(renditionColumn);
          selectClause.append(quoteChar);
      } // if have private rendition column

      if (getPublicRenditions && tableInfo.hasLabelRenditionColumn()) {
          
          if (selectClause.length() > 0) {
            selectClause.append(", ");
          }
          selectClause.append(quoteChar);
          selectClause.append(labelRenditionColumn);
          selectClause.append(quoteChar);
      } // if have public rendition column
      
      // When every part is excluded, the query selects all columns, including ones the caller did
      // not request.
      if (selectClause.length() == 0) {
        selectClause.append(" * ");
      }

      // build entire sql query
      StringBuffer sqlBuffer = new StringBuffer();
      sqlBuffer.append("SELECT ");
      sqlBuffer.append(selectClause);
      sqlBuffer.append(" FROM ");
      sqlBuffer.append(fromClause);
      String sql = sqlBuffer.toString();
      
      Logger.log("Executing query: " + sql, Logger.LOG_LEVEL_INFO);

      try {
      
        int nGObjs = 0;
        // Any bound geometry forces a prepared statement with parameters. Otherwise a plain
        // statement runs the SQL as built.
        Vector geoms = whereBuilder.getBoundObjects();
        
        if (geoms != null) { 
            nGObjs = geoms.size();
        }
        
        if ( nGObjs > 0 ){
            preparedStatement = connection.prepareStatement(sql);
            // Escape processing is turned off so that JDBC brace escape syntax in the SQL is
            // passed to the database unchanged.
            preparedStatement.setEscapeProcessing(false);
      
            if (preparedStatement instanceof SpatialPreparedStatement) {
              SpatialPreparedStatement spatialPreparedStatement = (SpatialPreparedStatement) preparedStatement;
              // The table's coordinate system is set before any geometry is bound. Parameters are
              // numbered from 1 in the order the builder bound them.
              spatialPreparedStatement.setCoordSys(((TableInfoImpl) tableInfo).getCoordSys());
              for (int i=0; i<nGObjs; ++i){
                  spatialPreparedStatement.setGeometry(i+1,
                          GeometryConverter.
                          toOGCGeometry((Geometry) geoms.elementAt(i)));
              }
              // Now execute the statement
            resultSet = preparedStatement.executeQuery();
            
            // Clear out the parameter list and the bound geometries
            preparedStatement.clearParameters();
            // The builder's list is emptied after execution, so the same geometries are not bound
            // again. The statement stays open for the result set.
            geoms.removeAllElements();
            
          }
          else {
              // A statement that cannot bind geometries is refused rather than run without its
              // parameters.
              throw new Exception("PreparedStatement is not a MapInfo SpatialPreparedStatement: " + preparedStatement.getClass().getName());
          }
        }
        else {
          // Do a "regular" JDBC query
      
          statement = connection.createStatement();
          // A non-spatial statement still runs the query; only the coordinate system is left
          // unset.
          if (statement instanceof SpatialStatement) {
            SpatialStatement spatialStatement = (SpatialStatement) statement;
            spatialStatement.setCoordSys(((TableInfoImpl) tableInfo).getCoordSys());
          }

            // Now execute the statement
          resultSet = statement.executeQuery( sql );

          }
        }
        catch (Exception e) {
          // Finish off by closing any statements which may have been opened
      
          try {
        // Closes the result set, the plain statement and the prepared statement, ignoring any
        // close failures, so the original exception is the one rethrown.
        if (resultSet != null) {
            resultSet.close();
        }
        
        if (statement != null) {
            statement.close();
        }
        
        if (preparedStatement != null) {
            preparedStatement.close();
        }
          }
        catch (Exception e1) {
            //ignore
        }
      
          // Now re-throw our exception
      
          throw (e);
        }
      
      // Now return the result set resultSet
      return resultSet;
    }

  protected void addGeometryColumn(boolean getGeometry, JdbcTableInfo tableInfo, String spatialColumn, String[] columns, String quoteChar, StringBuffer selectClause) throws Exception{
      if (getGeometry) {
          if (tableInfo.hasSpatialColumn()) {

            if (selectClause.length() > 0){
                selectClause.append(", ");
            }
            selectClause.append(quoteName(spatialColumn, quoteChar));
            
          } else {
            throw new Exception("QueryParams requested geometry, but it is not present in the query: " + tableInfo.getQuery());
          }
      } // if including geometries
  }

  /**
   * Combines the basic JDBC-type where clause with the where clause
   * elements built by the where builder to a complete where clause
   * @param baseWhereClause the basic where clause, may be null
   * @param whereBuilder builder of the parameter based where clause
   * @param queryParams parameters for query
   * @return the combined where clause, or null if there is none
   */
  protected String combineWhere(String baseWhereClause, QueryWhereBuilder whereBuilder, ParamList queryParams){
      // The builder's parameter clause is ANDed onto the base clause: a=1 and b=2 give a=1 AND
      // b=2. A null part is dropped, and if both parts are null the result is null.
      String where2=whereBuilder.paramWhere(queryParams);

      String whereClause=baseWhereClause;
      if(where2!=null){
          if (baseWhereClause==null){
              whereClause=where2;
          }else{
              whereClause=baseWhereClause+" AND "+where2;
          }
      }
      return whereClause;
  }

}

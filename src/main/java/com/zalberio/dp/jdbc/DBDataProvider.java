/*
 * Serves spatial and attribute queries and feature edits over JDBC. Each query method gets table
 * metadata from getTableInfo and borrows a physical connection from the shared DBConnection. It
 * then runs either the table's stored SQL or a subclass-built SpatialQuery, and hands the open
 * result set and connection to a JdbcFeatureSet. Table metadata combines a JdbcMapCatalog with
 * driver column metadata; for named tables it is kept in a static cache shared by all instances.
 * The DBConnection is created lazily by ensureConnection, so for a pool url
 * setConnectionPoolManager must be called before the first query.
 */
package com.zalberio.dp.jdbc;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.dp.Attribute;
import com.zalberio.dp.ColumnStatistics;
import com.zalberio.dp.DataProviderEx;
import com.zalberio.dp.Feature;
import com.zalberio.dp.FeatureSet;
import com.zalberio.dp.Geometry;
import com.zalberio.dp.PrimaryKey;
import com.zalberio.dp.QueryParams;
import com.zalberio.dp.TableDescHelper;
import com.zalberio.dp.TableInfo;
import com.zalberio.dp.UpdateableDataProvider;
import com.zalberio.dp.util.BruteForceColumnStatistics;
import com.zalberio.dp.util.MIConnectionPoolManager;
import com.zalberio.dp.util.TableDescHelperImpl;
import com.zalberio.dp.util.GeometryUtil;
import com.zalberio.dp.util.PointQueryFeatureSet;
import com.zalberio.spatialj.jdbc.SpatialConnection;
import com.zalberio.spatialj.jdbc.SpatialStatement;
import com.zalberio.spatialj.query.SpatialQuery;
import com.zalberio.unit.Unit;
import com.zalberio.util.DoublePoint;
import com.zalberio.util.DoubleRect;
import com.zalberio.util.ParamList;
import com.zalberio.util.ObjectCache;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Properties;

/**
 * DataProvider for JDBC Databases.
 */
abstract public class DBDataProvider implements UpdateableDataProvider, DataProviderEx
{
  // constant
  private static final String driverClassName = "com.zalberio.spatialj.jdbc.mi.SpatialDriver";
  /**
   * A url with this prefix names a resource registered with the pool manager instead of a driver
   * url; ensureConnection strips the prefix to get that name.
   */
  private static final String poolUrlPrefix = "jdbc:mipool:";
  // the cache for TableInfo objects.
  static protected ObjectCache cache = new ObjectCache(50);
  // properties passed into the DataProvider
  protected Properties properties = null;
  // configuration properties
  protected String serverName = null;
  /**
   * Read by ensureConnection to choose pool or driver, and mixed into the TableInfo cache key, so
   * it must be set before getTableInfo runs.
   */
  protected String url = null;
  /**
   * connection wrapper that hands out and takes back the physical connections
   */

  protected DBConnection connection;

  /**
   * Subclass entry point for configuration.
   */
  abstract public void init(ParamList configParams) throws Exception;

  /**
   * Builds column and geometry metadata from a result set's metadata. Every query method calls it
   * with usesPrimaryKey(qParams); getTableInfo calls it with true for query-backed tables.
   */
  abstract protected JdbcTableInfo createDBTableInfoForQuery(ParamList paramlist, JdbcMapCatalog catalog, ResultSetMetaData metaData, boolean includePrimaryKey) throws java.sql.SQLException, Exception;

  /**
   * Builds table metadata from a DatabaseMetaData.getColumns result for a named table; called only
   * from getTableInfo, with includePrimaryKey true and the still-open connection.
   */
  abstract protected JdbcTableInfo createDBTableInfoForTable(TableDescHelper tableDescHelper, JdbcMapCatalog catalog, ResultSet resultSet, boolean includePrimaryKey, Connection con) throws java.sql.SQLException, Exception;

  /**
   * Supplies the SpatialQuery used for named tables; it is built on the same physical connection
   * that is later handed to the feature set.
   */
  abstract protected SpatialQuery createSpatialQuery(Connection con) throws Exception;
  
  /**
   * Same as the five-argument form with no application info.
   */
  public FeatureSet queryAll(TableDescHelper tableDescHelper, String[] columns, CoordSys psCoordSys, QueryParams qParams) throws Exception
  {
  	// The null here becomes the applicationInfo handed to createFeatureSet.
  	return queryAll(tableDescHelper, columns, psCoordSys, qParams, null);
  }
  
  /**
   * Returns every row of the table. On success the connection and result set are not released here
   * but passed to the feature set together with the DBConnection. On failure both are released
   * before the exception is rethrown.
   */
  public FeatureSet queryAll (TableDescHelper tableDescHelper, String[] columns, CoordSys psCoordSys, QueryParams qParams, Object applicationInfo) throws Exception
  {  
    // get physical connection
    Connection con = null;
    ResultSet rs   = null;
    ResultSetMetaData rsmd = null;
    try
    {
      // getTableInfo borrows and returns its own connection, so this call must come before the
      // query connection is taken.
      JdbcTableInfo tableInfo = (JdbcTableInfo)getTableInfo( tableDescHelper );
      con = connection.getPhysicalConnection();
      // A query-backed table runs its stored SQL as is, so columns and the query params' list are
      // not applied in this branch.
      if ( tableInfo.isQuery() )
      {
        String query = tableInfo.getQuery();
        // The map catalog's coordinate system is set on the statement when the connection is a
        // SpatialConnection.
        CoordSys cs = tableInfo.getMapCatalog().getCoordSys();
        rs = executeQuery( con, query, cs );
      }
      else
      {
        SpatialQuery sq = createSpatialQuery( con );
        rs = sq.queryAll( tableInfo, columns, psCoordSys, qParams.getParamList());
      }
      // get metadata from result set to supply to FeatureSet
      rsmd = rs.getMetaData();
      // Metadata is rebuilt from the actual result set because its columns can differ from the
      // cached table description, for example when only some columns are requested.
      JdbcTableInfo dbAllTableInfo = createDBTableInfoForQuery( tableInfo.getTableDesc(), (JdbcMapCatalog)tableInfo.getMapCatalog(), rsmd, usesPrimaryKey( qParams ) );
      return createFeatureSet( connection, con, rs, dbAllTableInfo, psCoordSys, qParams, applicationInfo);
    }
    catch (Exception ex)
    {
      // rs.getStatement is read before rs.close because JDBC methods on a closed result set throw,
      // which would leave the statement open.
      if ( rs != null )
      {
        Statement stmt = rs.getStatement();
        rs.close();
        if ( stmt != null ) stmt.close();
      }
      // put the physical connection back in the pool
      if ( con != null )
      {
        // Without this the pool would lose a connection on every failed query.
        connection.addPhysicalConnectionToPool( con );
      }
      throw ex;
    }
    
  }
  /**
   * Returns rows whose geometry falls in rect, with the same borrow, hand-off and cleanup rules as
   * queryAll but no application info. For a query-backed table the stored SQL runs unchanged and
   * rect is not applied.
   */
  public FeatureSet queryInRect(TableDescHelper tableDescHelper, String[] columns, CoordSys psCoordSys, DoubleRect rect, QueryParams qParams) throws Exception
  {     
    Connection con = null;
    ResultSet rs = null;
    JdbcTableInfo dbRowSetMetaData = null;
    try
    {
      JdbcTableInfo tableInfo = (JdbcTableInfo)getTableInfo( tableDescHelper );
      con = connection.getPhysicalConnection();
      if ( tableInfo.isQuery() )
      {
        String query = tableInfo.getQuery();
        CoordSys cs = tableInfo.getMapCatalog().getCoordSys();
        rs = executeQuery( con, query, cs );
      }
      else
      {
        SpatialQuery sq = createSpatialQuery( con );
        // Only here does rect reach the database; the query branch above ignores it.
        rs = sq.queryInRect( tableInfo, columns, psCoordSys, rect, qParams.getParamList());
      }
      // get metadata from result set to supply to FeatureSet
      dbRowSetMetaData = createDBTableInfoForQuery( tableInfo.getTableDesc(), 
                                                    (JdbcMapCatalog)tableInfo.getMapCatalog(),
                                                    rs.getMetaData(),
                                                    usesPrimaryKey( qParams ));
      // applicationInfo is always null for this query type.
      return createFeatureSet( connection, con, rs, dbRowSetMetaData, psCoordSys, qParams, null);
    }
    catch (Exception ex)
    {
      // close result set and connection since the error occured
      if ( rs != null ) { Statement stmt = rs.getStatement(); rs.close(); if ( stmt != null ) stmt.close(); }
      // put the physical connection back in the pool
      if ( con != null )
      {
        connection.addPhysicalConnectionToPool( con );
      }
      throw ex;
    }
  }
  /**
   * Turns a radius search into a region search: it builds a circle in psCoordSys from center,
   * radius and unit, then delegates, so it shares queryInRegion's behaviour for query-backed
   * tables.
   */
  public FeatureSet queryInRadius(TableDescHelper tableDescHelper, String[] columns, CoordSys psCoordSys, DoublePoint center, double radius, Unit unit, QueryParams qParams) throws Exception
  {
    Geometry region = GeometryUtil.CreateCircularRegion( psCoordSys, center, radius, unit);
    return queryInRegion( tableDescHelper, columns, psCoordSys, region, qParams);
  }
  /**
   * Returns rows that match the region geometry; resource handling matches queryInRect.
   */
  public FeatureSet queryInRegion(TableDescHelper tableDescHelper, String[] columns, CoordSys psCoordSys, Geometry region, QueryParams qParams) throws Exception
  {
    Connection con = null;
    ResultSet rs = null;
    JdbcTableInfo dbRowSetMetaData = null;
    try
    {
      JdbcTableInfo tableInfo = (JdbcTableInfo)getTableInfo( tableDescHelper );
      con = connection.getPhysicalConnection();
      if ( tableInfo.isQuery() )
      {
        String query = tableInfo.getQuery();
        CoordSys cs = tableInfo.getMapCatalog().getCoordSys();
        rs = executeQuery( con, query, cs );
      }
      else
      {
        SpatialQuery sq = createSpatialQuery( con );
        // The region is assumed to be in psCoordSys, which queryInRadius guarantees by building it
        // there.
        rs = sq.queryInRegion( tableInfo, columns, psCoordSys, region, qParams.getParamList());
      }
      // get metadata from result set to supply to FeatureSet
      dbRowSetMetaData = createDBTableInfoForQuery( tableInfo.getTableDesc(), 
                                                    (JdbcMapCatalog)tableInfo.getMapCatalog(),
                                                    rs.getMetaData(),
                                                    usesPrimaryKey( qParams ));
      return createFeatureSet( connection, con, rs, dbRowSetMetaData, psCoordSys, qParams, null);
    }
    catch (Exception ex)
    {
      // close result set and connection since the error occured
      if ( rs != null ) { Statement stmt = rs.getStatement(); rs.close(); if ( stmt != null ) stmt.close(); }
      // put the physical connection back in the pool
      if ( con != null )
      {
        connection.addPhysicalConnectionToPool( con );
      }
      throw ex;
    }
  
  }
  /**
   * Delegates to PointQueryFeatureSet, which receives this provider and all arguments; no
   * connection is taken here.
   */
  public FeatureSet queryAtPoint(TableDescHelper tableDescHelper, String[] columns, CoordSys psCoordSys, DoublePoint point, CoordSys pointCoordSys, QueryParams qParams) throws Exception
  {
    return new PointQueryFeatureSet( this, tableDescHelper, columns, psCoordSys, point, pointCoordSys, qParams);
  }
  /**
   * Fetches rows for the given primary keys with the same connection hand-off and cleanup as the
   * other queries; a query-backed table ignores primaryKeys.
   */
  public FeatureSet queryByPrimaryKey(TableDescHelper tableDescHelper, String[] columns, CoordSys psCoordSys, PrimaryKey[] primaryKeys, QueryParams qParams) throws Exception
  {
    Connection con = null;
    ResultSet rs = null;
    JdbcTableInfo dbRowSetMetaData = null;
    try
    {
      JdbcTableInfo tableInfo = (JdbcTableInfo)getTableInfo( tableDescHelper );
      con = connection.getPhysicalConnection();
      if ( tableInfo.isQuery() )
      {
        String query = tableInfo.getQuery();
        CoordSys cs = tableInfo.getMapCatalog().getCoordSys();
        rs = executeQuery( con, query, cs );
      }
      else
      {
        SpatialQuery sq = createSpatialQuery( con );
        rs = sq.queryByPrimaryKey( tableInfo, columns, psCoordSys, primaryKeys, qParams.getParamList());
      }
      // get metadata from result set to supply to FeatureSet
      dbRowSetMetaData = createDBTableInfoForQuery( tableInfo.getTableDesc(), 
                                                    (JdbcMapCatalog)tableInfo.getMapCatalog(),
                                                    rs.getMetaData(),
                                                    usesPrimaryKey( qParams ) );
      return createFeatureSet( connection, con, rs, dbRowSetMetaData, psCoordSys, qParams, null);
    }
    catch (Exception ex)
    {
      // close result set and connection since the error occured
      if ( rs != null ) { Statement stmt = rs.getStatement(); rs.close(); if ( stmt != null ) stmt.close(); }
      // put the physical connection back in the pool
      if ( con != null )
      {
        connection.addPhysicalConnectionToPool( con );
      }
      throw ex;
    }
  }
  /**
   * Fetches rows where attribute compares to the column by op; op and attribute are interpreted
   * only by the SpatialQuery, and the query branch ignores both.
   */
  public FeatureSet queryByAttribute(TableDescHelper tableDescHelper, String[] columns, CoordSys psCoordSys, Attribute attribute, String op, QueryParams qParams) throws Exception
  {
    Connection con = null;
    ResultSet rs = null;
    JdbcTableInfo dbRowSetMetaData = null;
    try
    {
      JdbcTableInfo tableInfo = (JdbcTableInfo)getTableInfo( tableDescHelper );
      con = connection.getPhysicalConnection();
      if ( tableInfo.isQuery() )
      {
        String query = tableInfo.getQuery();
        CoordSys cs = tableInfo.getMapCatalog().getCoordSys();
        rs = executeQuery( con, query, cs );
      }
      else
      {
        SpatialQuery sq = createSpatialQuery( con );
        rs = sq.queryByAttribute( tableInfo, columns, psCoordSys, attribute, op, qParams.getParamList());
      }
      // get metadata from result set to supply to FeatureSet
      dbRowSetMetaData = createDBTableInfoForQuery( tableInfo.getTableDesc(), 
                                                    (JdbcMapCatalog)tableInfo.getMapCatalog(),
                                                    rs.getMetaData(),
                                                    usesPrimaryKey( qParams ));
      return createFeatureSet( connection, con, rs, dbRowSetMetaData, psCoordSys, qParams, null);
    }
    catch (Exception ex)
    {
      // close result set and connection since the error occured
      if ( rs != null ) { Statement stmt = rs.getStatement(); rs.close(); if ( stmt != null ) stmt.close(); }
      // put the physical connection back in the pool
      if ( con != null )
      {
        connection.addPhysicalConnectionToPool( con );
      }
      throw ex;
    }
  }
  /**
   * Delegates to BruteForceColumnStatistics, which is given this provider and the arguments.
   */
  public ColumnStatistics queryForColumnStatistics(TableDescHelper tableDescHelper, String column, QueryParams qParams) throws Exception
  {
    return new BruteForceColumnStatistics( this, tableDescHelper, column, qParams);
  }
  /**
   * Returns table info for a "query" or a "tablename" parameter, and "query" wins when both are
   * present. Only table-name lookups are cached. The cache key is made of the url and of
   * paramList.hashCode() taken before this method and the map catalog add entries to paramList.
   */
  public TableInfo getTableInfo(TableDescHelper tableDescHelper) throws java.sql.SQLException, Exception
  {
    // TableInfo for which we be returned
    JdbcTableInfo tableInfo = null;
    // Query that is to be submitted
    String query      = null;
    // Table name that is to be queried
    String tableName  = null;
    // key used to access an object in the TableInfo cache
    Integer key       = null;
    ResultSet rs      = null;
    ResultSetMetaData rsmd = null;
    
    // helper's parameters
    ParamList paramList = ((TableDescHelperImpl)tableDescHelper).getParamList();
    
    // Builds the DBConnection on first use, because url and connection are read below and this
    // method can run before any query.
    ensureConnection();
    
    // determine whether a query or a table name was given
    if ( paramList.containsKey("query"))
    {
        // When both keys are present, tablename is never read, so the result is not cached.
        query = paramList.getString( "query" );
    }
    else
    {
      if ( paramList.containsKey("tablename") )
      {
        tableName = paramList.getString( "tablename" );
      }  
      else
      {
        // The check runs before any connection is borrowed, so nothing needs releasing on this
        // path.
        throw new Exception("Neither Query or tablename in paramlist");
      }    
    }
    
    // if a tablename was provided, check the cache
    if ( tableName != null )
    {
      String ownerName = paramList.getString("ownername", "");
      
      // create the cache key for this table; the url keeps apart tables of the same description
      // in different databases
      key = new Integer( 31 * url.hashCode() + paramList.hashCode() );
      
      // check the cache
      synchronized ( cache )
      {
        tableInfo = (JdbcTableInfo)cache.get( key );
      }
    }

    // if tableInfo was in the cache return the cached DBTableInfo
    if (tableInfo != null)
    {
      // Cache hits return without borrowing a connection or consulting the map catalog.
      com.zalberio.util.Logger.log("DBDataProvider:getTableInfo found cached TableInfo for key <" + key +">  \n" + cache.getSize() + "/" + cache.getMaxSize(),
                                  com.zalberio.util.Logger.LOG_LEVEL_DEBUG);
      return tableInfo;
    }  
    
    
    // get the connection
    Connection con = connection.getPhysicalConnection();
    // get the owner name
    String ownerName = paramList.getString("ownername", null );
    // An empty or missing owner falls back to the connection's user, which scopes the column
    // lookup below to that schema.
    if (ownerName == null || ownerName.length() == 0 )
    {
      ownerName = connection.getUserName();
    }

    // Stored after the cache key is computed, so it does not change the key; JdbcMapCatalog uses
    // it to filter MAPINFO_MAPCATALOG by OWNERNAME when no owner name was given.
    if (connection.getUserName() != null)
    {
      paramList.put( "username", connection.getUserName() );
    }
    
    // When quoting is requested, the connection's quote character is stored in the parameters for
    // later SQL building.
    if (paramList.getBoolean("usequotes", false))
    {
      paramList.put("quotechar", connection.m_quotechar);
    }
    
    // Create a JdbcMapCatalog from the metadata tables
    // we will use this object in several places to store metadata
    JdbcMapCatalog mapCatalog;
    // From here on the borrowed connection is returned on every exit path.
    try
    {
      // Reading the catalog can add coordsys, rendition and spatialcolumn entries to paramList.
      mapCatalog = createMapCatalog( con, tableDescHelper);
    }
    catch (java.sql.SQLException ex)
    {
      // put the physical connection back in the pool
      connection.addPhysicalConnectionToPool( con );
      // Replaces the SQLException with a plain Exception that keeps the SQL state and message as
      // text.
      String errorMessage = "An error occured while querying the MapCatalog;SQLState:" + ex.getSQLState() + ";Message:" + ex.getMessage();
      throw new Exception( errorMessage );
    }
    catch (Exception ex)
    {
      // put the physical connection back in the pool
      connection.addPhysicalConnectionToPool( con );
      throw ex;
    }
    Statement stmt = null;
    try
    {
      // The statement serves the stored query below; the table-name branch reads column metadata
      // without it.
      stmt = con.createStatement();
      // if the connection is a SpatialConnection use the coordinate system to
      // instantiate the SpatialStatement
      if (con instanceof SpatialConnection)
      {
        CoordSys cs = mapCatalog.getCoordSys();
        // if the coordinate system is null set it to datumless longlat
        if (cs == null)
        {
          // Some coordinate system is always set: for example, with no coordsys parameter and no
          // catalog entry, cs is null here and the datumless long/lat one is used.
          cs = CoordSys.longLatDatumless;
        }
        ((SpatialStatement)stmt).setCoordSys(cs);
      }
    }
    catch ( Exception ex )
    {
      // After closing the statement and returning the connection, nothing else holds them.
      if ( stmt != null ) stmt.close();
      connection.addPhysicalConnectionToPool( con );
      // A null stmt means createStatement itself failed, so the original exception is passed on;
      // otherwise the failure came from setting the coordinate system.
      if ( stmt == null ) throw ex;
      String errorMessage = "Failed to register a coordinate system: " + ex.getMessage();
      throw new Exception( errorMessage );
    }
    try
    {
      if ( query != null )
      {
        com.zalberio.util.Logger.log("DBDataProvider:getTableInfo: executing for TableInfo <" + query + ">",
                                    com.zalberio.util.Logger.LOG_LEVEL_DEBUG);
        // The query is executed once here just to read its metadata; because query results are not
        // cached, every query method reruns it.
        rs = stmt.executeQuery( query );
        rsmd = rs.getMetaData();
        // create DBTableInfo for query
        tableInfo = createDBTableInfoForQuery( paramList, mapCatalog, rsmd, true);
      }
      else
      {
        
        
        // ownerName is null only when neither the parameters nor the connection supply one.
        if ( ownerName == null )
        {
          com.zalberio.util.Logger.log("DBDataProvider:getTableInfo: fetching TableInfo metatdata for " + tableName,
                                      com.zalberio.util.Logger.LOG_LEVEL_DEBUG);
        }
        else
        {
          com.zalberio.util.Logger.log("DBDataProvider:getTableInfo: fetching TableInfo metatdata for " + ownerName + "." + tableName,
                                      com.zalberio.util.Logger.LOG_LEVEL_DEBUG);
  
        }
        // A null catalog and null column pattern return every column of the table; a null owner
        // means the schema does not narrow the search.
        rs = con.getMetaData().getColumns( null, ownerName, tableName, null );
        tableInfo = createDBTableInfoForTable( tableDescHelper, mapCatalog, rs, true, con );
      }
      // Only table-name lookups are cached; query-backed info is rebuilt on each call.
      if ( tableName != null )
      {
        // put the table info in the cache
        synchronized ( cache )
        {
          cache.put( key, tableInfo );
        }
        com.zalberio.util.Logger.log("DBDataProvider:getTableInfo cached TableInfo for key <" + key +">  \n" + "DBDataProvider:getTableInfo cached TableInfo for key <" + key +">  " , com.zalberio.util.Logger.LOG_LEVEL_DEBUG);
      }        
    }
    catch (java.sql.SQLException ex)
    {
      // Any other exception type passes through unchanged, with the finally block still running.
      String errorMessage = "Failed to retrieve table metadata;SQLState:" + ex.getSQLState() + ";Message:" + ex.getMessage();
      throw new Exception( errorMessage );
    }
    finally
    {
      // On success and on failure alike, the result set, statement and connection are released
      // here; the connection goes back to the pool.
      if ( rs != null ) rs.close();
      if ( stmt != null ) stmt.close(); 
      connection.addPhysicalConnectionToPool( con );
    }
    
    // For a table-name lookup this is the same object now in the cache, so it is shared between
    // callers.
    return tableInfo;
  }
  /**
   * Releases this provider's claim on the shared DBConnection by lowering its use count; nothing
   * is closed here.
   */
  public void dispose()
  {
    // The lock is the DBConnection itself, because its use count can be shared by several
    // providers from the pool.
    synchronized (connection)
    {
    // Must not run before ensureConnection has created the connection.
    connection.m_usecount--;

    }
  }
  /**
   * Table creation always fails through this provider.
   */
  public void createTable(TableInfo tableDesc) throws java.sql.SQLException, Exception
  {
    throw new Exception("Create table not yet supported.");
  }
  /**
   * Same as the three-argument form with returnPrimaryKey false.
   */
  public PrimaryKey addFeature(TableDescHelper tableDescHelper, Feature feature) throws java.sql.SQLException, Exception
  {
    return addFeature( tableDescHelper, feature, false );
  }
  public PrimaryKey addFeature(TableDescHelper tableDescHelper, Feature feature, boolean returnPrimaryKey) throws java.sql.SQLException, Exception
  {
    // A null primary key marks this writer as an insert.
    FeatureTableWriter ftw = new FeatureTableWriter( this, tableDescHelper, feature, null);
    // The key returned is whatever the writer's insert produced.
    PrimaryKey pk = ftw.insertRow();
    com.zalberio.util.Logger.log( "Feature successfully added to layer.", com.zalberio.util.Logger.LOG_LEVEL_DEBUG );
    return pk;
  }

  /**
   * Replaces the row identified by pk with feature's contents.
   */
  public PrimaryKey updateFeature(TableDescHelper tableDescHelper, PrimaryKey pk, Feature feature) throws java.sql.SQLException, Exception
  {
    FeatureTableWriter ftw = new FeatureTableWriter( this, tableDescHelper, feature, pk);
    ftw.updateRow();
    com.zalberio.util.Logger.log( "Feature successfully replaced in layer.", com.zalberio.util.Logger.LOG_LEVEL_DEBUG );
    Feature updatedFeature = feature;
    // The key returned comes from the feature, not from the pk argument.
    return updatedFeature.getPrimaryKey();
  }

  /**
   * Passing a null feature builds a writer that only needs the key to delete the row.
   */
  public void deleteFeature(TableDescHelper tableDescHelper, PrimaryKey pk) throws java.sql.SQLException, Exception
  {
    FeatureTableWriter ftw = new FeatureTableWriter( this, tableDescHelper, null, pk);
    ftw.deleteRow();
    com.zalberio.util.Logger.log( "Feature successfully removed from layer.", com.zalberio.util.Logger.LOG_LEVEL_DEBUG );
  }
  /**
   * Uses the writer form without feature or key, as dropping needs only the table description.
   */
  public void destroyTable(TableDescHelper tableDescHelper) throws java.sql.SQLException, Exception
  {
    FeatureTableWriter ftw = new FeatureTableWriter( this, tableDescHelper);
    ftw.dropTable();
  }
  
  /**
   * Loads and instantiates the spatial JDBC driver class, which is how a JDBC driver registers
   * itself with DriverManager.
   */
  protected void loadDriver() throws Exception
  {
    try
    {
      // The instance is discarded; only the side effect of loading the class matters.
      Class.forName( driverClassName ).newInstance();
    }
    catch (Exception ex)
    {
      // The cause is replaced by a message naming the driver class.
      throw new Exception("Failed to load MapInfo SpatialJDBC Driver: " + driverClassName);
    };
  }
  // getTableInfo needs the connection before initialization,
  // so this method can be called from there.
  protected void ensureConnection() throws Exception
  {
    // The connection is built once per provider and reused.
    if ( connection != null )
    {
      return;
    }
    // a pool url is resolved through the provided connection pool manager
    if ( url.startsWith(poolUrlPrefix) )
    {
      // For a pool url the pool manager is required; there is no fallback to the driver.
      if ( connectionPoolManager == null )
      {
        throw new com.zalberio.util.UnavailableResourceException("Pool manager unavailable");
      }
      // For example, a url of "jdbc:mipool:gis" yields the resource name "gis".
      String resource = url.substring(poolUrlPrefix.length()); 
      connection = connectionPoolManager.getDBConnection(resource);
      // An unregistered resource leaves connection null, so the next call retries the lookup.
      if ( connection == null )
      {
        String errMsg = "The resource: " + resource + " is not registered with the pool manager";
        throw new com.zalberio.util.UnavailableResourceException(errMsg);
      }
    }
    else
    {
      // use driver to create connection
      connection = new DBConnection( serverName, url, properties, 0, 0, 0);
    }
  }
  
  /**
   * Set by the host before the first query when pool urls are used; ensureConnection reads it only
   * while connection is null.
   */
  private MIConnectionPoolManager connectionPoolManager = null;
  /**
   * Has no effect once a connection has been created.
   */
  public void setConnectionPoolManager(MIConnectionPoolManager cpm)
  {
    connectionPoolManager = cpm;
  }
  
  /**
   * Package-level access for collaborators such as the feature writer; each connection taken here
   * goes back to the pool only through returnConnection.
   */
  Connection getConnection() throws Exception
  {
    if ( connection == null )
    {
      // Creates the DBConnection if needed, so this can be called before any query.
      ensureConnection();
    }
    return  connection.getPhysicalConnection();
  }
  
  /**
   * Gives a connection borrowed through getConnection back to the shared pool.
   */
  void returnConnection( Connection con ) throws Exception
  {
    if ( connection == null )
    {
      ensureConnection();
    }
    connection.addPhysicalConnectionToPool( con );
  }
  
  /**
   * Builds a new catalog per metadata lookup; subclasses may override it to return a catalog of
   * their own type.
   */
  protected JdbcMapCatalog createMapCatalog(Connection con, TableDescHelper tableDescHelper) throws java.sql.SQLException, Exception
  {
    JdbcMapCatalog mapCatalog = new JdbcMapCatalog();
    // The catalog reads and writes the helper's own parameter list, so its additions are visible
    // to getTableInfo.
    mapCatalog.init( con, ((TableDescHelperImpl)tableDescHelper).getParamList());
    return mapCatalog;
  }
  
  /**
   * Factory that subclasses may override; the feature set receives both the DBConnection and the
   * physical connection it came from, along with the open result set.
   */
  protected JdbcFeatureSet createFeatureSet( DBConnection dbConnection, Connection con , ResultSet rs, JdbcTableInfo rsmd, CoordSys proposedCoordSys, QueryParams qParams, Object applicationInfo) throws Exception
  {
    // A null qParams is not accepted here, unlike in usesPrimaryKey.
    return new JdbcFeatureSet( dbConnection, con, rs, rsmd, proposedCoordSys, qParams.getParamList(), applicationInfo);
  }
  
  /**
   * Empty hook that subclasses may override.
   * 
   * @param configParams
   * @throws Exception
   */
  protected void configure( ParamList configParams ) throws Exception
  {
  }
  
  /**
   * Decides whether primary key columns go into the result metadata.
   */
  protected boolean usesPrimaryKey( QueryParams q)
  {
    // A null argument falls back to the shared default parameters.
    QueryParams qParams = (q == null) ? QueryParams.m_defaultQP : q;
    return qParams.getPrimaryKey();
  }
  
  /**
   * Helper to execute a query
   * @param con
   * @param query
   * @param cs
   * @throws java.sql.SQLException
   * @throws Exception
   */
  protected ResultSet executeQuery(Connection con, String query, CoordSys cs) throws java.sql.SQLException, Exception
  {
    // On success the statement stays open and is reachable only through the returned result set's
    // getStatement, which is how the callers close it.
    ResultSet rs = null;
    Statement stmt = null;
    try
    {
      stmt = con.createStatement();
      // Only a SpatialConnection's statements accept a coordinate system; other connections run
      // the query without one.
      if (con instanceof SpatialConnection)
      {
        ((SpatialStatement)stmt).setCoordSys(cs);
      }
      rs = stmt.executeQuery( query );
    }
    catch ( java.sql.SQLException ex )
    {
      // The statement is closed only when the query fails; otherwise it lives as long as the
      // result set.
      if ( stmt != null ) {stmt.close(); stmt = null;}
      throw ex;
    }
    return rs;
  }
}

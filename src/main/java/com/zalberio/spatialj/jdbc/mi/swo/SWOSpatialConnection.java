package com.zalberio.spatialj.jdbc.mi.swo;

import com.zalberio.spatialj.jdbc.SpatialCallableStatement;
import com.zalberio.spatialj.jdbc.SpatialDBType;
import com.zalberio.spatialj.jdbc.SpatialPreparedStatement;
import com.zalberio.spatialj.jdbc.SpatialStatement;
import com.zalberio.spatialj.jdbc.mi.MISpatialConnection;
import com.zalberio.spatialj.jdbc.mi.SpatialDriver;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Wraps a JDBC connection and hands out SWO statement wrappers that refer back to this object. It
 * also supplies the SQL text for setting the geometry format and for reading or setting the
 * coordinate system.
 */
public class SWOSpatialConnection extends MISpatialConnection {

  protected static final int SPATIAL_SQL_TYPE = Types.LONGVARBINARY;
  protected static final String SPATIAL_UDT_NAME  = "GS_GEOMETRY";
  
  private static final int SPATIAL_COL_SIZE  = 0;

  private static final String SET_GEOFORMAT_PREFIX = "select hg_set_geoformat('";
  private static final String SET_PROJECTION_PREFIX = "select hg_setprojection('";
  private static final String COORDSYS_NAME_SQL = "select hg_coordsys() from hg_project;";
  private static final String COORDSYS_ID_SQL = "select hg_coordsys_id(st_spatial(st_point(1,1))) from hg_project;";
  private static final String CS_ID_FROM_NAME_PREFIX = "select hg_cs_id_from_name('";
  private static final String CS_ID_FROM_NAME_SUFFIX = "') from hg_project;";


  /**
   * Constructs a new SWOSpatialConnection object which is a wrapper around the
   * specified Connection object.
   * @param connection The connection to use as a basis for this spatial one.
   * @throws SQLException An SQLException may occur.
   */
  public SWOSpatialConnection(Connection connection) throws SQLException {
    // The geometry format is applied during construction, so a failure there propagates out of
    // this constructor.
    initialize(connection);
  }
  
  /**
   * Constructs a new SWOSpatialConnection object.
   */
  public SWOSpatialConnection() {
    // This form does not call initialize, so no connection is wrapped and no format is set until
    // initialize runs.
    super();
  }
  
  protected void initialize(Connection connection) throws SQLException {
    // Replaces any connection held before. Calling initialize again rewraps the connection and
    // applies the format again.
    super.connection = connection;

    // set the geometry format
    super.geometryFormat = FORMAT_MAPINFO;
    setGeometryFormat(geometryFormat);

  }


  /**
   * Returns the SQL statement that sets the geometry format.
   *
   * @param format The geometry format to set.
   * @return The command to be executed to set the geometry format.
   */
  protected String getGeometryFormatSQL(String format) {
    // The format is quoted as an SQL literal. For example, a'b gives select
    // hg_set_geoformat('a''b') from hg_project;
    return SET_GEOFORMAT_PREFIX + escapeLiteral(format) + "') from hg_project;";
  }



  /**
   * Returns a spatialized statement suitable for passing several commands
   * to the database.
   * These statements are used for executing non-parameterized SQL queries.
   *
   * @return A new spatialized SQL Statement suitable for
   * executing most non-parameterized SQL queries.
   *
   * @exception java.sql.SQLException An SQLException may occur.
   */
  public SpatialStatement createSpatialStatement() throws SQLException {
    SpatialDriver.writeLog("SWOSpatialConnection.createSpatialStatement:");
    // The driver statement is created first and then wrapped, with this connection as its owner.
    Statement statement = connection.createStatement();
    return new SWOStatement(this, statement);
  }

  /**
   * Returns a spatialized prepared statement suitable to precompile an SQL
   * statement. The returned object may be used to execute a given SQL
   * statement many times by providing the parameters as input.
   *
   * @param sql
   *            An SQL statement that may contain one or more '?' parameter
   *            place holders. For example:
   *
   *            "INSERT INTO EMP VALUES (?, ?, ?)"
   *
   * @return A new spatialized prepared statement suitable for repeatedly
   *         executing parameterized SQL queries.
   *
   * @exception java.sql.SQLException
   *                An SQLException may occur.
   */
  public SpatialPreparedStatement prepareSpatialStatement(String sql)
      throws SQLException {
    // The full SQL text, including any literal values in it, is written to the log.
    SpatialDriver.writeLog("SWOSpatialConnection.prepareSpatialStatement:" + sql);
    PreparedStatement statement = connection.prepareStatement(sql);
    return new SWOPreparedStatement(this, statement);
  }

  /**
   * Returns a spatialized prepared statement suitable to execute an Sql
   * function or stored procedure call. The returned object may be used to
   * execute a given SQL statement many times by providing the parameters as
   * input.
   *
   * @param sql
   *            An SQL call function or stored procedure statement that may
   *            contain one or more '?' parameter place holders.
   *
   * @return A new spatialized callable statement suitable for repeatedly
   *         executing parameterized SQL calls.
   *
   * @exception java.sql.SQLException
   *                An SQLException may occur.
   */
  public SpatialCallableStatement prepareSpatialCall(String sql)
      throws SQLException {
    SpatialDriver.writeLog("SWOSpatialConnection.prepareSpatialCall:" + sql);
    CallableStatement statement = connection.prepareCall(sql);
    return new SWOCallableStatement(this, statement);
  }
  
  public SpatialDBType getDBType(){
	  return SpatialDBType.swo;
  }
  
  //handle DB specific spatial columns type and UDT name
  public int getSpatialSQLType(){
      return SPATIAL_SQL_TYPE;
  }
  public String getSpatialUDTName() {
      return SPATIAL_UDT_NAME;
  }
  public int getSpatialColSize(){
      return SPATIAL_COL_SIZE;
  }

  /**
   * Each query selects from hg_project, so it returns one row for each row in that table.
   */
  public String getDBCoordSysNameRetSQL() {
	return COORDSYS_NAME_SQL;
  }
  public String getDBCoordSysIdRetSQL() {
	return COORDSYS_ID_SQL;
  }
  public String getDBCoordSysIdRetSQL(String sCoordSysName) {
	// The name is quoted as an SQL literal. For example, a'b gives select
	// hg_cs_id_from_name('a''b') from hg_project;
	return CS_ID_FROM_NAME_PREFIX + escapeLiteral(sCoordSysName) + CS_ID_FROM_NAME_SUFFIX;
  }

  // doubles single quotes so the value stays inside its SQL string literal
  private static String escapeLiteral(String value) {
    // Null stays null, and only single quotes change, so it's becomes it''s.
    return value == null ? null : value.replace("'", "''");
  }
  public String getDBCoordSysRegSQL(String coordSysId) {
	  // A null or empty id produces select hg_setprojection('') from hg_project; with an empty
	  // literal.
	  if (coordSysId!=null && coordSysId.length()>0){
	      return SET_PROJECTION_PREFIX + escapeLiteral(coordSysId) + "') from hg_project;";
	  } else {
	      return SET_PROJECTION_PREFIX + "') from hg_project;";
	  }
  }

  public SpatialStatement createSpatialStatement(int resultSetType, int resultSetConcurrency)
      throws SQLException {
    SpatialDriver.writeLog("SWOSpatialConnection.createSpatialStatement:");
    // The driver decides how an unsupported combination of type and concurrency is handled.
    Statement statement = connection.createStatement(resultSetType, resultSetConcurrency) ;
    return new SWOStatement(this, statement);
  }

  public SpatialPreparedStatement prepareSpatialStatement(String sql, int resultSetType, int resultSetConcurrency)
      throws SQLException {
    SpatialDriver.writeLog("SWOSpatialConnection.prepareSpatialStatement:" + sql);
    PreparedStatement statement = connection.prepareStatement(sql, resultSetType, resultSetConcurrency);
    return new SWOPreparedStatement(this, statement);
  }

  public SpatialCallableStatement prepareSpatialCall(String sql, int resultSetType, int resultSetConcurrency)
      throws SQLException {
    SpatialDriver.writeLog("SWOSpatialConnection.prepareSpatialCall:" + sql);
    CallableStatement statement = connection.prepareCall(sql, resultSetType, resultSetConcurrency);
    return new SWOCallableStatement(this, statement);
  }
}

package com.zalberio.spatialj.jdbc.mi.o8i;

import com.zalberio.spatialj.geom.sdo.sdo_geometry;
import com.zalberio.spatialj.jdbc.SpatialCallableStatement;
import com.zalberio.spatialj.jdbc.SpatialDBType;
import com.zalberio.spatialj.jdbc.SpatialPreparedStatement;
import com.zalberio.spatialj.jdbc.SpatialStatement;
import com.zalberio.spatialj.jdbc.mi.MISpatialConnection;
import com.zalberio.spatialj.jdbc.mi.SpatialDriver;
import com.zalberio.spatialj.jdbc.mi.o8i.oracle816.Ora816SpatialCallableStatement;
import com.zalberio.spatialj.jdbc.mi.o8i.oracle816.Ora816SpatialPreparedStatement;
import com.zalberio.spatialj.jdbc.mi.o8i.oracle816.Ora816SpatialStatement;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wraps an Oracle Spatial connection and hands out the Ora816 statement wrappers. Geometries stay
 * in the native SDO_GEOMETRY form, which the type map reads as sdo_geometry objects; coordinate
 * systems are resolved through SRIDs by the statements, so no coordinate system SQL is defined.
 */
public class O8ISpatialConnection extends MISpatialConnection {

  protected static final int SPATIAL_SQL_TYPE = sdo_geometry._SQL_TYPECODE;
  protected static final String SPATIAL_UDT_NAME  = sdo_geometry._SQL_NAME;

  private static final int SPATIAL_COL_SIZE  = 0;

  // the first dotted number of the server's version banner, e.g. 9.2.0.1.0
  private static final Pattern VERSION_PATTERN = Pattern.compile("\\d+(\\.\\d+)+");

  /**
   * Constructs a new O8ISpatialConnection object which is a wrapper around the
   * specified Connection object.
   * @param connection The connection to use as a basis for this spatial one.
   * @throws SQLException An SQLException may occur.
   */
  public O8ISpatialConnection(Connection connection) throws SQLException {
    initialize(connection);
  }

  protected void initialize(Connection connection) throws SQLException {
    super.connection = connection;

    // SDO_GEOMETRY values are read as sdo_geometry objects
    Map typeMap = connection.getTypeMap();
    typeMap.put(SPATIAL_UDT_NAME, sdo_geometry.class);
    connection.setTypeMap(typeMap);

    // the native format needs no statement
    setGeometryFormat(FORMAT_NATIVE);

    // bare version of the server, e.g. "Oracle9i Enterprise Edition Release 9.2.0.1.0" gives 9.2.0.1.0
    String banner = connection.getMetaData().getDatabaseProductVersion();
    Matcher m = VERSION_PATTERN.matcher(banner);
    if (m.find()) {
      super.dbVersion = m.group();
    }
    SpatialDriver.writeLog("O8ISpatialConnection.initialize: version " + super.dbVersion);
  }

  /**
   * Only the native format is used, and it is set without SQL.
   */
  protected String getGeometryFormatSQL(String format) {
    return null;
  }

  public SpatialStatement createSpatialStatement() throws SQLException {
    SpatialDriver.writeLog("O8ISpatialConnection.createSpatialStatement:");
    Statement statement = connection.createStatement();
    return new Ora816SpatialStatement(this, statement);
  }

  public SpatialPreparedStatement prepareSpatialStatement(String sql) throws SQLException {
    SpatialDriver.writeLog("O8ISpatialConnection.prepareSpatialStatement:" + sql);
    PreparedStatement statement = connection.prepareStatement(sql);
    return new Ora816SpatialPreparedStatement(this, statement);
  }

  public SpatialCallableStatement prepareSpatialCall(String sql) throws SQLException {
    SpatialDriver.writeLog("O8ISpatialConnection.prepareSpatialCall:" + sql);
    CallableStatement statement = connection.prepareCall(sql);
    return new Ora816SpatialCallableStatement(this, statement);
  }

  public SpatialStatement createSpatialStatement(int resultSetType, int resultSetConcurrency)
      throws SQLException {
    SpatialDriver.writeLog("O8ISpatialConnection.createSpatialStatement:");
    Statement statement = connection.createStatement(resultSetType, resultSetConcurrency);
    return new Ora816SpatialStatement(this, statement);
  }

  public SpatialPreparedStatement prepareSpatialStatement(String sql, int resultSetType, int resultSetConcurrency)
      throws SQLException {
    SpatialDriver.writeLog("O8ISpatialConnection.prepareSpatialStatement:" + sql);
    PreparedStatement statement = connection.prepareStatement(sql, resultSetType, resultSetConcurrency);
    return new Ora816SpatialPreparedStatement(this, statement);
  }

  public SpatialCallableStatement prepareSpatialCall(String sql, int resultSetType, int resultSetConcurrency)
      throws SQLException {
    SpatialDriver.writeLog("O8ISpatialConnection.prepareSpatialCall:" + sql);
    CallableStatement statement = connection.prepareCall(sql, resultSetType, resultSetConcurrency);
    return new Ora816SpatialCallableStatement(this, statement);
  }

  public SpatialDBType getDBType() {
    return SpatialDBType.o8i;
  }

  //handle DB specific spatial columns type and UDT name
  public int getSpatialSQLType() {
    return SPATIAL_SQL_TYPE;
  }
  public String getSpatialUDTName() {
    return SPATIAL_UDT_NAME;
  }
  public int getSpatialColSize() {
    return SPATIAL_COL_SIZE;
  }

  /**
   * The statements map coordinate systems to SRIDs themselves, so no SQL is defined here.
   */
  public String getDBCoordSysNameRetSQL() {
    return null;
  }
  public String getDBCoordSysIdRetSQL() {
    return null;
  }
  public String getDBCoordSysIdRetSQL(String sCoordSysName) {
    return null;
  }
  public String getDBCoordSysRegSQL(String coordSysId) {
    return null;
  }
}

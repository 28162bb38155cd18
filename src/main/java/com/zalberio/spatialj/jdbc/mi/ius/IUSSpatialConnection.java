package com.zalberio.spatialj.jdbc.mi.ius;

import com.zalberio.spatialj.jdbc.SpatialCallableStatement;
import com.zalberio.spatialj.jdbc.SpatialDBType;
import com.zalberio.spatialj.jdbc.SpatialPreparedStatement;
import com.zalberio.spatialj.jdbc.SpatialStatement;
import com.zalberio.spatialj.jdbc.mi.MISpatialCallableStatement;
import com.zalberio.spatialj.jdbc.mi.MISpatialConnection;
import com.zalberio.spatialj.jdbc.mi.MISpatialPreparedStatement;
import com.zalberio.spatialj.jdbc.mi.MISpatialStatement;
import com.zalberio.spatialj.jdbc.mi.SpatialDriver;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * IUS connection: geometries are st_spatial values in the HG blob format,
 * read and written through the MISpatial statement wrappers. No coordinate system SQL is defined,
 * so geometries are written with coordinate system id 0.
 */
public class IUSSpatialConnection extends MISpatialConnection {

  protected static final int SPATIAL_SQL_TYPE = Types.OTHER;
  protected static final String SPATIAL_UDT_NAME  = "st_spatial";

  private static final int SPATIAL_COL_SIZE  = 0;

  /**
   * Constructs a new IUSSpatialConnection object which is a wrapper around the
   * specified Connection object.
   * @param connection The connection to use as a basis for this spatial one.
   * @throws SQLException An SQLException may occur.
   */
  public IUSSpatialConnection(Connection connection) throws SQLException {
    initialize(connection);
  }

  /**
   * The database holds HG blobs, so the format is recorded without switching it by SQL.
   */
  protected void initialize(Connection connection) throws SQLException {
    super.connection = connection;
    super.geometryFormat = FORMAT_SPATIALWARE;
  }

  /**
   * No format switch is defined for this database.
   */
  protected String getGeometryFormatSQL(String format) {
    return null;
  }

  public SpatialStatement createSpatialStatement() throws SQLException {
    SpatialDriver.writeLog("IUSSpatialConnection.createSpatialStatement:");
    Statement statement = connection.createStatement();
    return new MISpatialStatement(this, statement);
  }

  public SpatialPreparedStatement prepareSpatialStatement(String sql) throws SQLException {
    SpatialDriver.writeLog("IUSSpatialConnection.prepareSpatialStatement:" + sql);
    PreparedStatement statement = connection.prepareStatement(sql);
    return new MISpatialPreparedStatement(this, statement) {};
  }

  public SpatialCallableStatement prepareSpatialCall(String sql) throws SQLException {
    SpatialDriver.writeLog("IUSSpatialConnection.prepareSpatialCall:" + sql);
    CallableStatement statement = connection.prepareCall(sql);
    return new MISpatialCallableStatement(this, statement);
  }

  public SpatialStatement createSpatialStatement(int resultSetType, int resultSetConcurrency)
      throws SQLException {
    SpatialDriver.writeLog("IUSSpatialConnection.createSpatialStatement:");
    Statement statement = connection.createStatement(resultSetType, resultSetConcurrency);
    return new MISpatialStatement(this, statement);
  }

  public SpatialPreparedStatement prepareSpatialStatement(String sql, int resultSetType, int resultSetConcurrency)
      throws SQLException {
    SpatialDriver.writeLog("IUSSpatialConnection.prepareSpatialStatement:" + sql);
    PreparedStatement statement = connection.prepareStatement(sql, resultSetType, resultSetConcurrency);
    return new MISpatialPreparedStatement(this, statement) {};
  }

  public SpatialCallableStatement prepareSpatialCall(String sql, int resultSetType, int resultSetConcurrency)
      throws SQLException {
    SpatialDriver.writeLog("IUSSpatialConnection.prepareSpatialCall:" + sql);
    CallableStatement statement = connection.prepareCall(sql, resultSetType, resultSetConcurrency);
    return new MISpatialCallableStatement(this, statement);
  }

  public SpatialDBType getDBType() {
    return SpatialDBType.ius;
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
   * No coordinate system SQL is defined, so nothing is sent and ids resolve to 0.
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

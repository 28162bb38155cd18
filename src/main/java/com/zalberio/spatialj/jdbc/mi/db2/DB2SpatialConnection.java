package com.zalberio.spatialj.jdbc.mi.db2;

import com.zalberio.spatialj.jdbc.SpatialDBType;
import com.zalberio.spatialj.jdbc.mi.ius.IUSSpatialConnection;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

/**
 * DB2 connection: geometries are blob values in the HG blob format. Statements, formats and
 * coordinate systems are handled as on IUS; only the database type and the spatial column type
 * differ.
 */
public class DB2SpatialConnection extends IUSSpatialConnection {

  /**
   * Constructs a new DB2SpatialConnection object which is a wrapper around the
   * specified Connection object.
   * @param connection The connection to use as a basis for this spatial one.
   * @throws SQLException An SQLException may occur.
   */
  public DB2SpatialConnection(Connection connection) throws SQLException {
    super(connection);
  }

  public SpatialDBType getDBType() {
    return SpatialDBType.db2;
  }

  //handle DB specific spatial columns type and UDT name
  public int getSpatialSQLType() {
    return Types.BLOB;
  }
  public String getSpatialUDTName() {
    return "blob";
  }
}

/*
 * Describes a JDBC connection that also creates spatial statements, prepared statements and calls,
 * each with or without a result-set type and concurrency. It also reports the wrapped native
 * connection, the database type and a version string.
 */
package com.zalberio.spatialj.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

public interface SpatialConnection extends Connection {
    SpatialStatement createSpatialStatement() throws SQLException;
    SpatialPreparedStatement prepareSpatialStatement(String s) throws SQLException;
    SpatialCallableStatement prepareSpatialCall(String s) throws SQLException;
    SpatialStatement createSpatialStatement(int resultSetType, int resultSetConcurrency) throws SQLException;
    SpatialPreparedStatement prepareSpatialStatement(String s, int resultSetType, int resultSetConcurrency) throws SQLException;
    SpatialCallableStatement prepareSpatialCall(String s, int resultSetType, int resultSetConcurrency) throws SQLException;
    Connection getNativeConnection();
    SpatialDBType getDBType();
    String getDBVersion();
}

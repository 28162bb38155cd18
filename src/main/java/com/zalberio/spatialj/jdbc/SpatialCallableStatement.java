/*
 * Declares a callable statement that adds geometry and raster reads of output parameters, and
 * registration of those parameters, to the spatial prepared statement.
 */
package com.zalberio.spatialj.jdbc;

import com.zalberio.spatialj.geom.Geometry2;

import java.sql.CallableStatement;
import java.sql.SQLException;

public interface SpatialCallableStatement extends SpatialPreparedStatement, CallableStatement {
    Geometry2 getGeometry(int paramIndex) throws SQLException;
    Object getRaster(int paramIndex) throws SQLException;
    void registerGeometryOutParameter(int paramIndex) throws SQLException;
    void registerRasterOutParameter(int paramIndex) throws SQLException;
}

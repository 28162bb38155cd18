/*
 * Adds prepared-statement setters for a geometry parameter and for a raster parameter, which is
 * passed as a plain Object.
 */
package com.zalberio.spatialj.jdbc;

import com.zalberio.spatialj.geom.Geometry2;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface SpatialPreparedStatement extends SpatialStatement, PreparedStatement {
    void setGeometry(int parameterIndex, Geometry2 geometry) throws SQLException;
    void setRaster(int parameterIndex, Object grid) throws SQLException;
}

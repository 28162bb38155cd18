/*
 * Defines the base spatial statement: it holds spatial metadata and a coordinate system, and
 * exposes the native statement it wraps.
 */
package com.zalberio.spatialj.jdbc;

import com.zalberio.coordsys.CoordSys;

import java.sql.SQLException;
import java.sql.Statement;

public interface SpatialStatement extends Statement {
    void setSpatialMetaData(SpatialMetaData smd) throws SQLException;
    SpatialMetaData getSpatialMetaData() throws SQLException;
    void setCoordSys(CoordSys cs) throws SQLException;
    CoordSys getCoordSys();
    Statement getNativeStatement();
}

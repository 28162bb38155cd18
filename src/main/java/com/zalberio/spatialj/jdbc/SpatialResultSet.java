/*
 * Describes a JDBC result set that reads and updates geometry and raster columns by index or by
 * name, with rasters typed as Object. It also exposes the rendition, a text bundle and spatial
 * metadata. It can test whether a column index is spatial or raster, and returns its statement and
 * the wrapped native result set.
 */
package com.zalberio.spatialj.jdbc;

import com.zalberio.graphics.Rendition;
import com.zalberio.spatialj.geom.Geometry2;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public interface SpatialResultSet extends ResultSet {
    Geometry2 getGeometry(int column) throws SQLException;
    Geometry2 getGeometry(String column) throws SQLException;
    Object getRaster(int column) throws SQLException;
    Object getRaster(String column) throws SQLException;
    Rendition getRendition() throws SQLException;
    Object getTextBundle() throws SQLException;
    SpatialMetaData getSpatialMetaData() throws SQLException;
    boolean isSpatialColumn(int column);
    boolean isRasterColumn(int column);
    Statement getSpatialStatement() throws SQLException;
    ResultSet getNativeResultSet();
    void updateGeometry(int column, Geometry2 geom) throws SQLException;
    void updatetGeometry(String columnName, Geometry2 geom) throws SQLException;
    void updateRaster(int column, Object grid) throws SQLException;
    void updateRaster(String columnName, Object grid) throws SQLException;
}

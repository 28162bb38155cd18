/*
 * Describes the spatial settings of one table: coordinate system, rendition, spatial, raster and
 * rendition column names, envelope and dimension, plus owner and table names. populate takes a
 * connection, a table name and an owner name. Only populate and setCoordSys declare SQLException;
 * the other accessors throw no checked exceptions.
 */
package com.zalberio.spatialj.jdbc;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.graphics.Rendition;
import com.zalberio.spatialj.geom.Envelope;

import java.sql.Connection;
import java.sql.SQLException;

public interface SpatialMetaData {
    public void setCoordSys(CoordSys coordSys) throws SQLException;
    public CoordSys getCoordSys();
    public void setRendition(Rendition rendition);
    public Rendition getRendition();
    public void setSpatialColumn(String column);
    public String getSpatialColumn();
    public void setRasterColumn(String column);
    public String getRasterColumn();
    public void setRenditionColumn(String column);
    public String getRenditionColumn();
    public void setEnvelope(Envelope envelope);
    public Envelope getEnvelope();
    public void setDimension(int dimension);
    public int getDimension();
    public String getOwnerName();
    public String getTableName();
    public void populate(Connection connection, String tableName, String ownerName) throws SQLException;
}

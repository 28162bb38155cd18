/*
 * Two-way contract for converting database spatial values into Geometry2 objects and back, given a
 * coordinate reference or a numeric SRID.
 */
package com.zalberio.spatialj.jdbc.mi;

import com.zalberio.spatialj.geom.Geometry2;

import java.sql.SQLException;

public interface GeometryAdapter 
{
    public Geometry2 toGeometry(Object spatialObject, Object spatialReference) throws SQLException;
     
    public Object toNative(Geometry2 geometry, int srid) throws  SQLException;
}

package com.zalberio.spatialj.geom;

import java.util.Enumeration;

/**
 * Contents are offered as a count, an enumeration, an array or by index.
 */
public interface GeometryCollection extends Geometry2 {

    /** get the number of geometries */

    public int getNumGeometries();

    /** get the geometries contained by this geometry */

    public Enumeration getGeometries();

    /** get the geometries contained by this geometry */

    public Geometry2[] getGeometryArray();

    /**
     * get a particular geometry by index
     * 
     * @param iGeometry
     *            the index of the geometry
     * @return the geometry
     */

    public Geometry2 getGeometryAt(int iGeometry);
}

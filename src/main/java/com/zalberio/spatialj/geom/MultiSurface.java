/*
 * A geometry collection of surfaces with area, perimeter and centroid queries.
 */
package com.zalberio.spatialj.geom;

public interface MultiSurface extends GeometryCollection {

    public double area();

    public double perimeter();

    public MutablePoint centroid();

    public void centroid(MutablePoint centroidPoint);
}

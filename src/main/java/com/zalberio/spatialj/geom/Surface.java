/*
 * A two-dimensional geometry with area, perimeter and centroid queries.
 */
package com.zalberio.spatialj.geom;

public interface Surface extends Geometry2 {

    public double area();

    public double perimeter();

    public MutablePoint centroid();

    public void centroid(MutablePoint centroidPoint);
}

/*
 * A point carrying per-axis scale factors and an orientation point.
 */
package com.zalberio.spatialj.geom;

public interface OrientedPoint extends Point {

    public double getXscale();

    public double getYscale();

    public double getZscale();

    public MutablePoint getOrientationPoint();
}

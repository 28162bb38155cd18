/*
 * A geometry collection of curves that adds a total length.
 */
package com.zalberio.spatialj.geom;

public interface MultiCurve extends GeometryCollection {

    public double length();
}

/*
 * Describes a one-dimensional geometry with start and end points, a length and a closed test.
 */
package com.zalberio.spatialj.geom;

public interface Curve extends Geometry2 {

    public MutablePoint getStartPoint();

    public void getStartPoint(MutablePoint startPoint);

    public MutablePoint getEndPoint();

    public void getEndPoint(MutablePoint endPoint);

    public double length();

    public boolean isClosed();
}

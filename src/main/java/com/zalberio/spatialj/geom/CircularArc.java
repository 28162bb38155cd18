/*
 * Describes a segment shaped as a circular arc, with its midpoint, center, radius, turning
 * direction and start and end angles.
 */
package com.zalberio.spatialj.geom;

public interface CircularArc extends Segment {

    public MutablePoint getMidPoint();

    public void getMidPoint(MutablePoint p);

    public MutablePoint getCenter();

    public double getCenterX();

    public double getCenterY();

    public double getRadius();

    public boolean isClockwise();

    public double getStartAngle();

    public double getEndAngle();
}

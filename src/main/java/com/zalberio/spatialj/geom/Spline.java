/*
 * A segment with tangents at its start and end, each given as a value and as a point.
 */
package com.zalberio.spatialj.geom;

public interface Spline extends Segment {

    public double getStartTangent();

    public MutablePoint getStartTangentPoint();

    public void getStartTangentPoint(MutablePoint startTangentPoint);

    public double getEndTangent();

    public MutablePoint getEndTangentPoint();

    public void getEndTangentPoint(MutablePoint endTangentPoint);
}

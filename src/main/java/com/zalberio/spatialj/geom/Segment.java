/*
 * Describes one piece of a curve: its type class, its start and end points, its vertices as points
 * or as a flat coordinate array, and its envelope. Overloads that take a MutablePoint or an array
 * fill the caller's storage instead of returning new objects.
 */
package com.zalberio.spatialj.geom;

import java.io.Serializable;

public interface Segment extends Cloneable, Serializable {

    public Class getSegmentType();

    public MutablePoint getStartPoint();

    public void getStartPoint(MutablePoint startPoint);

    public MutablePoint getEndPoint();

    public void getEndPoint(MutablePoint endPoint);

    public int getNumPoints();

    public double[] getCoordArray();

    public MutablePoint[] getPointArray();

    public int getPointArray(MutablePoint[] points, int offset, int iNum);

    public MutablePoint getPointAt(int iSegmentPoint);

    public void getPointAt(MutablePoint segmentPoint, int iSegmentPoint);

    public Envelope getEnvelope();

    public int getCoordinateDimension();

    public Object clone() throws CloneNotSupportedException;
}

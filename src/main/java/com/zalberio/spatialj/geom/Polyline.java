/*
 * A curve built from ordered segments and points, each readable by enumeration, by array or by
 * index; the overloads that take a target fill the caller's storage.
 */
package com.zalberio.spatialj.geom;

import java.util.Enumeration;

public interface Polyline extends Curve {

    public int getNumSegments();

    public Enumeration getSegments();

    public Segment[] getSegmentArray();

    public Segment getSegmentAt(int iSegment);

    /**
     * get all the coordPoints
     */

    public int getNumPoints();

    public Enumeration getPoints();

    public MutablePoint[] getPointArray();

    public int getPointArray(MutablePoint[] points, int offset, int iNum);

    public MutablePoint getPointAt(int pointIndex);

    public void getPointAt(MutablePoint p, int pointIndex);

}

/*
 * Describes a bounding box with per-ordinate minimums and maximums, containment tests for points
 * and boxes, an overlap test and expand methods that return an Envelope. Each corner getter comes
 * in two forms: one returns a new point, the other fills a point the caller passes in.
 */
package com.zalberio.spatialj.geom;

import java.io.Serializable;

public interface Envelope extends Cloneable, Serializable {

    public double getMinX();

    public double getMinY();

    public double getMinOrd(int iOrd);

    public double getMaxX();

    public double getMaxY();

    public double getMaxOrd(int iOrd);

    public MutablePoint getLowerLeft();

    public void getLowerLeft(MutablePoint lowerLeftPoint);

    public MutablePoint getUpperRight();

    public void getUpperRight(MutablePoint upperRightPoint);

    public boolean isEmpty();

    public double getWidth();

    public double getHeight();

    public boolean contains(Point p);

    public boolean contains(MutablePoint p);

    public boolean contains(double x, double y);

    public boolean contains(Envelope e);

    public boolean overlap(Envelope e);

    public Envelope expand(Point p);

    public Envelope expand(MutablePoint p);

    public Envelope expand(double x, double y);

    public Envelope expand(Envelope e);

    public Object clone() throws CloneNotSupportedException;

}

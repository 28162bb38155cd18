/*
 * Holds a spline as the inherited flat coordinate list plus an optional start and end tangent
 * point. The slope at each end comes from the vector between that end point and its tangent point.
 * Constructors without tangent points leave both null, and those that take them wrap each one in a
 * new CoordPoint built with coordDimension. getStartTangent and getEndTangent read the end points
 * through the inherited getters. They return NaN when a tangent point or end point is missing or
 * when any x or y is NaN. clone goes through the Spline copy constructor, which takes the tangent
 * points from the source's getters.
 */
package com.zalberio.spatialj.geom.curve;

import com.zalberio.spatialj.geom.CoordPoint;
import com.zalberio.spatialj.geom.MutablePoint;
import com.zalberio.spatialj.geom.Spline;

/**
 * MiSpline is a spline segment with optional start and end tangent points.
 */
public class MiSpline
        extends MiCoordList
        implements Spline {
        /**
         * Null means no tangent was given; the point-returning getters, the slope methods and
         * toString each check for it.
         */
        MutablePoint startTangentPoint = null;
        MutablePoint endTangentPoint = null;

    /**
     * default constructor
     */
    public MiSpline() {
        super();
    }

    /**
     * Constructs from a coordinate array without tangent points.
     */
    public MiSpline(double[] coords, int coordDimension) {
        super(coords, coordDimension);
        startTangentPoint = null;
        endTangentPoint = null;
    }

    public MiSpline(
        double[] coords,
        int coordDimension,
        MutablePoint startTangentPoint,
        MutablePoint endTangentPoint) {
        super(coords, coordDimension);
        // Each tangent is wrapped in a new CoordPoint built with this spline's dimension, so the
        // stored value is a different object from the caller's point.
        this.startTangentPoint = new CoordPoint(startTangentPoint, coordDimension);
        this.endTangentPoint = new CoordPoint(endTangentPoint, coordDimension);
    }

    public MiSpline(MutablePoint[] points, int coordDimension) {
        super(points, coordDimension);
        startTangentPoint = null;
        endTangentPoint = null;
    }

    public MiSpline(
        MutablePoint[] points,
        int coordDimension,
        MutablePoint startTangentPoint,
        MutablePoint endTangentPoint) {
        super(points, coordDimension);
        this.startTangentPoint = new CoordPoint(startTangentPoint, coordDimension);
        this.endTangentPoint = new CoordPoint(endTangentPoint, coordDimension);
    }

    public MiSpline(Spline spline, int coordDimension) {
        super(spline, coordDimension);
        if (spline != null) {
            // Tangents come from the source's getters; for a MiSpline source these are new
            // CoordPoints, or null when the source had none.
            this.startTangentPoint = spline.getStartTangentPoint();
            this.endTangentPoint = spline.getEndTangentPoint();
        }
    }

    /**
     * getSegmentType method comment.
     */
    public Class getSegmentType() {
        // Loads the Spline interface class on the first call and reuses it after that; the cache
        // is static, so all instances share it, and loadClass turns a missing class into
        // NoClassDefFoundError.
        if (splineTypeCache == null)
            splineTypeCache =
                loadClass("com.zalberio.spatialj.geom.Spline");
        return splineTypeCache;
    }

    /**
     * clone method comment.
     */
    public Object clone() throws CloneNotSupportedException {
        return new MiSpline(this, this.coordDimension);
    }

    /**
     * getStartTangentPoint
     *
     * @return MutablePoint
     */
    public MutablePoint getStartTangentPoint() {
        CoordPoint point = null;
        // Returns a new point of the current dimension, or null when no start tangent was set, so
        // callers cannot change the stored one through the result.
        if (startTangentPoint != null)
            point = new CoordPoint(startTangentPoint, super.coordDimension);
        return point;
    }

    /**
     * getStartTangentPoint method comment.
     */
    public void getStartTangentPoint(MutablePoint point) {
        // Fills the caller's point from the stored start tangent; a null target is ignored.
        if (point != null)
            point.setCoord(startTangentPoint);
        return;
    }

    /**
     * getStartTangent
     *
     * Returns the slope of the tangent at the start point of this spline.
     * A vertical tangent yields positive or negative infinity.
     *
     * @return double
     */
    public double getStartTangent() {
        double result = Double.NaN;
        MutablePoint tangentPoint = null;
        MutablePoint startPoint = null;

        double tX, tY, pX, pY;
        tX = tY = pX = pY = Double.NaN;
        double dX = Double.NaN;
        double dY = Double.NaN;

        startPoint = getStartPoint();

        // Without a tangent point, or with no stored points at all, there is no slope to measure,
        // so NaN is returned.
        if ((startTangentPoint == null) || (startPoint == null))
            return result;

        pX = startPoint.getX();
        pY = startPoint.getY();
        tX = startTangentPoint.getX();
        tY = startTangentPoint.getY();

        if (
            (Double.isNaN(pX)) || (Double.isNaN(pY))
                || (Double.isNaN(tX))
                || (Double.isNaN(tY)))
            return result;

        dX = tX - pX;
        dY = tY - pY;

        // A zero x difference is handled apart from the division, with the sign of dY choosing the
        // infinite slope; when both points coincide, dY is 0 and the result is positive infinity.
        // For example, start (1, 1) with tangent (3, 5) gives dX 2, dY 4 and a slope of 2.0, while
        // tangent (1, 0) gives negative infinity.
        if (dX == 0) {
            if (dY >= 0) {
                // return infinity
                result = Double.POSITIVE_INFINITY;
            } else {
                // return negative infinity
                result = Double.NEGATIVE_INFINITY;
            }
        } else {
            result = (dY) / (dX);

        }
        return result;
    }

    /**
     * getEndTangentPoint
     *
     * @return MutablePoint
     */
    public MutablePoint getEndTangentPoint() {
        CoordPoint point = null;
        if (endTangentPoint != null)
            point = new CoordPoint(endTangentPoint, super.coordDimension);
        return point;
    }

    /**
     * getEndTangentPoint method comment.
     */
    public void getEndTangentPoint(MutablePoint point) {
        if (point != null)
            point.setCoord(endTangentPoint);
        return;
    }

    /**
     * getEndTangent
     *
     * Returns the slope of the tangent at the end point of this spline.
     * A vertical tangent yields positive or negative infinity.
     *
     * @return double
     */
    public double getEndTangent() {
        double result = Double.NaN;
        MutablePoint tangentPoint = null;
        MutablePoint endPoint = null;

        double tX, tY, pX, pY;
        tX = tY = pX = pY = Double.NaN;
        double dX = Double.NaN;
        double dY = Double.NaN;

        // The end slope uses the last stored point and is measured from it toward the end tangent
        // point, the same direction getStartTangent uses from the first point.
        endPoint = getEndPoint();

        if ((endTangentPoint == null) || (endPoint == null))
            return result;

        pX = endPoint.getX();
        pY = endPoint.getY();
        tX = endTangentPoint.getX();
        tY = endTangentPoint.getY();

        if ((Double.isNaN(pX))
            || (Double.isNaN(pY))
            || (Double.isNaN(tX))
            || (Double.isNaN(tY)))
            return result;

        dX = tX - pX;
        dY = tY - pY;

        // Same vertical handling as the start slope: end (4, 2) with tangent (4, 7) gives dY 5 and
        // positive infinity.
        if (dX == 0) {
            if (dY >= 0) {
                // return infinity
                result = Double.POSITIVE_INFINITY;
            } else {
                // return negative infinity
                result = Double.NEGATIVE_INFINITY;
            }
        } else {
            result = (dY) / (dX);
        }
        return result;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("SPLINE ( ");
        buffer.append(super.toString());
        buffer.append(", ( ");

        // Each tangent prints coordDimension ordinates, or the word null when absent. For example,
        // 2-D points (0, 0) and (1, 1) with only a start tangent (2, 3) print "SPLINE (  0.0 0.0,
        // 1.0 1.0, (  2.0 3.0 , null ) )".
        if (startTangentPoint != null) {
            for (int i = 0; i < super.coordDimension; i++) {
                buffer.append(" ");
                buffer.append(startTangentPoint.getOrd(i));
            }
            buffer.append(" ,");
        } else {
            buffer.append("null ,");
        }

        if (endTangentPoint != null) {
            for (int i = 0; i < super.coordDimension; i++) {
                buffer.append(" ");
                buffer.append(endTangentPoint.getOrd(i));
            }
            buffer.append(" )");
        } else {
            buffer.append(" null )");
        }

        buffer.append(" )");
        return buffer.toString();
    }

    static Class splineTypeCache = null;

    static Class loadClass(String name)  
    { 
    	try 
    	{
    		return Class.forName(name); 
    	} 
    	catch (ClassNotFoundException e)
    	{
    		throw new NoClassDefFoundError(e.getMessage());
    	}
    	
    }

}

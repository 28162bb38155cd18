/*
 * Represents a located point that also carries x, y and z scale factors and an orientation point.
 * Each constructor and setOrientationPoint stores a new CoordPoint of its own for the orientation,
 * filled from the argument with setCoord, and getOrientationPoint returns yet another new
 * instance. The constructor that takes an OrientedPoint also backs clone. toString adds the z
 * value, z scale and orientation z only when the coordinate dimension is 3.
 */
package com.zalberio.spatialj.geom.curve;

import com.zalberio.spatialj.geom.CoordPoint;
import com.zalberio.spatialj.geom.MutablePoint;
import com.zalberio.spatialj.geom.OrientedPoint;
import com.zalberio.spatialj.geom.Point;

import java.io.Serializable;

/**
 * MiDynamicPoint is a point with a set of x, y and z scales and an
 * orientation point.
 */
public class MiDynamicPoint extends
        PointGeometry2 implements OrientedPoint,
        Cloneable, Serializable {

    /**
     * Scales default to NaN, and they stay NaN for points built by the no-argument or
     * location-only constructors, or from an empty OrientedPoint.
     */
    private double xscale = Double.NaN;
    private double yscale = Double.NaN;
    private double zscale = Double.NaN;
    /**
     * Always a CoordPoint instance owned by this object: every constructor and setOrientationPoint
     * assign a new one, so it is not null after construction.
     */
    private MutablePoint orientationPoint;

    /** constructors */
    public MiDynamicPoint() {
        super();
        orientationPoint = new CoordPoint();
    }

    public MiDynamicPoint(Point p) {
        super(p);
        orientationPoint = new CoordPoint();
    }
    
    /**
     * MiDynamicPoint constructor comment.
     * @param location
     * @param xscale
     * @param yscale
     * @param zscale
     * @param orientationPoint
     */
    public MiDynamicPoint(Point location, double xscale, double yscale,
            double zscale, MutablePoint orientationPoint) {
        super(location);
		this.xscale = xscale;
		this.yscale = yscale;
		this.zscale = zscale;
        // A new instance is filled from the argument rather than keeping the caller's reference,
        // so the stored orientation is a separate object from the caller's point.
        this.orientationPoint = new CoordPoint();
        this.orientationPoint.setCoord(orientationPoint);        
    }
    
    
    public MiDynamicPoint(OrientedPoint p) {
        super();
        // A null, empty or zero-dimension source gives an empty point: the location is set from
        // null, the orientation is filled with NaN, and the scales keep their NaN defaults.
        if (p == null || p.isEmpty() || p.getCoordinateDimension() <= 0) {
            setFromPoint(null);
            orientationPoint = new CoordPoint();
            orientationPoint.setX(Double.NaN);
            orientationPoint.setY(Double.NaN);            
            orientationPoint.setZ(Double.NaN);            
        } else {
            // The scales are copied first, then the location. The orientation comes last, through
            // setOrientationPoint, so it gets its own instance.
            setXscale(p.getXscale());
            setYscale(p.getYscale());
            setZscale(p.getZscale());
            this.setFromPoint(p);
            this.setOrientationPoint(p.getOrientationPoint());
        }
    }

    /**
     * getXscale method comment.
     */
    public double getXscale() {
        return this.xscale;
    }

    /**
     * getYscale method comment.
     */
    public double getYscale() {
        return this.yscale;
    }

    /**
     * getZscale method comment.
     */
    public double getZscale() {
        return this.zscale;
    }

    /**
     * getOrientationPoint method comment.
     * @return MutablePoint
     */
    public MutablePoint getOrientationPoint() {
        // Returns a fresh copy so callers cannot alter the stored orientation through the result.
        MutablePoint result = new CoordPoint();
        result.setCoord(orientationPoint);
        return result;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("DYNAMICPOINT ( ");
        if (isEmpty()) {
            buffer.append(" ");
        } else {
            buffer.append("( ");
            buffer.append(getX());
            buffer.append(" ");
            buffer.append(getY());
            // Only a three-dimensional point prints z, the z scale and the orientation z. For
            // example, a 2-D point at (1, 2) with scales 3 and 4 and orientation (5, 6) prints
            // "DYNAMICPOINT ( ( 1.0 2.0 ) ,3.0 ,4.0 ( 5.0 6.0 ) )".
            if (getCoordinateDimension() == 3) {
                buffer.append(" ");
                buffer.append(getZ());
            }
            buffer.append(" )");
            buffer.append(" ,");

            buffer.append(getXscale());
            buffer.append(" ,");
            buffer.append(getYscale());
            if (getCoordinateDimension() == 3) {
				buffer.append(" ,");
				buffer.append(getZscale());
            }
            buffer.append(" ( ");

            buffer.append(orientationPoint.getX());
            buffer.append(" ");
            buffer.append(orientationPoint.getY());
            if (getCoordinateDimension() == 3) {
                buffer.append(" ");
                buffer.append(orientationPoint.getZ());
            }
            buffer.append(" ) ");
        }
        buffer.append(")");

        return buffer.toString();
    }

    /**
     * Clones a dynamic point object.
     */
    public Object clone() {
        // Goes through the OrientedPoint copy constructor, so the clone gets its own orientation
        // instance and an empty source gives an empty clone.
        MiDynamicPoint dp = new MiDynamicPoint(this);

        return dp;
    }

    protected void setXscale(double xscale) {
        this.xscale = xscale;

    }

    protected void setYscale(double yscale) {
        this.yscale = yscale;
    }

    protected void setZscale(double zscale) {
		this.zscale = zscale;
    }

	/**
	 * A null argument still leaves a new CoordPoint rather than null, so toString and
	 * getOrientationPoint can dereference the field.
	 */
	protected void setOrientationPoint(MutablePoint p) {
		// make a new copy
		if (p != null) {
    	orientationPoint = new CoordPoint();
		orientationPoint.setCoord(p);
		} else {
			orientationPoint = new CoordPoint();
		}
    }

}

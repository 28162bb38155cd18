package com.zalberio.spatialj.geom.curve;

import com.zalberio.spatialj.geom.MutablePoint;
import com.zalberio.spatialj.geom.Surface;

/**
 *
 * SurfaceBase represents the implemented behavior common to all 
 * curve representations of Surface's.
 *
 */
public abstract class SurfaceBase
    extends GeometryBase
    implements Surface
{
    public SurfaceBase() { }

    /**
     * The coordinate dimension starts at 2; subclasses set it after this call.
     */
    public SurfaceBase(Object spatialReference) { super(spatialReference); }

    /**
     * The area is not computed at this level.
     *
     * @return always <code>Double.NaN</code>
     */
    public double area() { return Double.NaN; }

    /**
     * The perimeter is not computed at this level.
     *
     * @return always <code>Double.NaN</code>
     */
    public double perimeter() { return Double.NaN; }

    /**
     * The centroid is not computed at this level.
     *
     * @return always <code>null</code>
     */
    public MutablePoint centroid() { return null; }

    /**
     * Sets every ordinate of a preallocated point to NaN, as the
     * centroid is not computed at this level.
     *
     * @param point that receives the centroid point.
     */
    public void centroid(MutablePoint point) {
        // A null point is ignored. Only ordinates below the coordinate dimension are set to NaN,
        // so any higher ordinates keep their values.
        if (point != null) {
            for (int i = 0; i < getCoordinateDimension(); i++) {
                point.setOrd(Double.NaN, i);
            }
        }
    }
}

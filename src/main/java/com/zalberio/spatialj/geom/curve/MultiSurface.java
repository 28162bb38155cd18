/*
 * A collection of surfaces built on BasicGeometryCollection that answers the Surface measures with
 * placeholders: NaN for area and perimeter, and no centroid. Its geometry type is the MultiSurface
 * interface, resolved by name once and cached in a static field.
 */
package com.zalberio.spatialj.geom.curve;

import com.zalberio.spatialj.geom.MutablePoint;
import com.zalberio.spatialj.geom.Surface;

/** 
 * A MultiSurface is a collection of surface geometries.
 * 
 */
public class MultiSurface
    extends BasicGeometryCollection
    implements com.zalberio.spatialj.geom.MultiSurface
{
    public MultiSurface() { }

    public MultiSurface(Surface[] geometries, int coordinateDimension,
                        Object spatialReference) {
        super(geometries, coordinateDimension, spatialReference);
    }

    public MultiSurface(com.zalberio.spatialj.geom.MultiSurface multiSurface) {
        super(multiSurface);
    }

    // Geometry implementation
    static Class multiSurfaceType = null;

    public Class getGeometryType() {
        if (multiSurfaceType == null) {
            multiSurfaceType = classForName("com.zalberio.spatialj.geom.MultiSurface");
        }

        return multiSurfaceType;
    }

    // Surface implementation
    public double area() { return Double.NaN; }

    public double perimeter() { return Double.NaN; }

    /**
     * Returns null rather than a point; the overload below fills a caller's point with NaN
     * instead.
     */
    public MutablePoint centroid() { return null; }

    /**
     * Sets one ordinate per coordinate dimension, e.g. ordinates 0, 1 and 2 for a 3D collection; a
     * null point is ignored.
     */
    public void centroid(MutablePoint point) {
        if (point != null) {
            for (int i = 0; i < getCoordinateDimension(); i++) {
                point.setOrd(Double.NaN, i);
            }
        }
    }

    // helpers
    static Class classForName(String className) {
        // Rethrows a missing class as NoClassDefFoundError so callers need not declare a checked
        // exception.
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

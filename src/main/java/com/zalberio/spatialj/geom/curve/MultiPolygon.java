/*
 * Narrows the curved multi-polygon to Polygon elements, reporting the MultiPolygon interface as
 * its geometry type and printing with a MultiPolygon prefix. Cloning and the copy constructor pass
 * through MultiCurvePolygon and MultiSurface down to the collection base.
 */
package com.zalberio.spatialj.geom.curve;

import com.zalberio.spatialj.geom.Polygon;

/**
 *
 * A collection of Polygons, or derived types.
 * @see Polygon
 *
 */
public class MultiPolygon
    extends MultiCurvePolygon
    implements com.zalberio.spatialj.geom.MultiPolygon
{
    public MultiPolygon() { }

    public MultiPolygon(Polygon[] geometries, int coordinateDimension,
                        Object spatialReference) {
        super(geometries, coordinateDimension, spatialReference);
    }

    public MultiPolygon(com.zalberio.spatialj.geom.MultiPolygon multiPolygon) {
        super(multiPolygon);
    }

    // Geometry implementation
    static Class multiPolygonType = null;

    /**
     * The Class is looked up by name on the first call and cached in a static field shared by all
     * instances.
     */
    public Class getGeometryType() {
        if (multiPolygonType == null) {
            multiPolygonType = classForName("com.zalberio.spatialj.geom.MultiPolygon");
        }

        return multiPolygonType;
    }

    // Object implementation
    public Object clone()
        throws CloneNotSupportedException
    {
        return new MultiPolygon(this);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("MultiPolygon");
        buf.append(formatGeometries());

        return buf.toString();
    }

    // helpers
    static Class classForName(String className) {
        // Turns the checked ClassNotFoundException into a NoClassDefFoundError, an Error, so
        // getGeometryType needs no throws clause.
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

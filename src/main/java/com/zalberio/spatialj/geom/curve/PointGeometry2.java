/*
 * Implements a single point geometry whose ordinates live in a CoordPoint; a null CoordPoint means
 * the point is empty. Each accessor checks isEmpty first and answers NaN, a null envelope or
 * empty-point text in that case. The protected setters and setFromPoint change the point in place,
 * creating a CoordPoint padded with NaN when none exists and keeping the coordinate dimension in
 * step with the ordinates set.
 */
package com.zalberio.spatialj.geom.curve;

import com.zalberio.spatialj.geom.CoordPoint;
import com.zalberio.spatialj.geom.Envelope;
import com.zalberio.spatialj.geom.MutablePoint;
import com.zalberio.spatialj.geom.Point;
import com.zalberio.spatialj.geom.SimpleEnvelope;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The concrete implementation of the <code>Point</code> interface.
 */
public class PointGeometry2
    extends GeometryBase
    implements Point, Cloneable, Serializable
{
    private MutablePoint coordinates;

    public PointGeometry2() {
        coordinates = null;
    }

    public PointGeometry2(double x, double y, Object spatialReference) {
        super(spatialReference);

        coordinates = new CoordPoint(x, y);
        setCoordinateDimension(2);
    }

    public PointGeometry2(double x, double y, double z, Object spatialReference) {
        super(spatialReference);

        coordinates = new CoordPoint(x, y, z);
        setCoordinateDimension(3);
    }

    /**
     * A null or zero-length ordinate array gives an empty point, but the dimension is still
     * applied, so an empty point can report e.g. 3.
     */
    public PointGeometry2(double[] ordinates, int coordinateDimension,
                          Object spatialReference) {
        super(spatialReference);

        coordinates = (ordinates != null && ordinates.length > 0)
                      ? new CoordPoint(ordinates) : null;

        setCoordinateDimension(coordinateDimension);
    }

    /**
     * A dimension of 0 or less, or a null point, leaves the point empty with the 2D preset;
     * otherwise the CoordPoint is built from the given point with that dimension.
     */
    public PointGeometry2(MutablePoint point, int coordinateDimension,
                          Object spatialReference) {
        super(spatialReference);

        coordinates = (coordinateDimension > 0)
                      ? ((point != null) ? new CoordPoint(point,
                                                      coordinateDimension) : null) : null;
        if ((coordinateDimension > 0) && (point != null)) {
            setCoordinateDimension(coordinateDimension);
        }
    }

    /**
     * Builds a new CoordPoint from a non-empty source; the dimension and spatial reference are
     * taken from the source even when it is empty.
     */
    public PointGeometry2(Point point) {
        super(null);

        if (point != null) {
            this.coordinates = point.isEmpty() ? null : new CoordPoint(point);
            setCoordinateDimension(point.getCoordinateDimension());
            setSpatialReference(point.getSpatialReference());
        }
        else {
            this.coordinates = null;
        }
    }

    // Point implementation
    public double getX() {
        return (isEmpty() ? Double.NaN : coordinates.getX());
    }

    public double getY() {
        return (isEmpty() ? Double.NaN : coordinates.getY());
    }

    public double getZ() {
        return (isEmpty() ? Double.NaN : coordinates.getZ());
    }

    /**
     * Index range handling is left to the CoordPoint; an empty point answers NaN for any index.
     */
    public double getOrd(int i) {
        double ord = Double.NaN;

        if (!(isEmpty())) {
            ord = coordinates.getOrd(i);
        }

        return ord;
    }

    // Geometry implementation
    static Class pointType = null;

    public Class getGeometryType() {
        if (pointType == null) {
            pointType = classForName("com.zalberio.spatialj.geom.Point");
        }

        return pointType;
    }

    // GeometryBase implementation
    public Envelope getEnvelope() {
        Envelope envelope = null;

        if (!(isEmpty())) {
            envelope = new SimpleEnvelope(this);
        }

        return envelope;
    }

    public boolean isEmpty() {
        return (coordinates == null);
    }

    // GeometryBase implementation
    public Enumeration getAllIsolatedPoints() {
        // The point itself is its one isolated point, and the enumeration holds this object even
        // when the point is empty.
        Vector tempVect = new Vector(1);
        tempVect.addElement(this);

        return tempVect.elements();
    }

    public Enumeration getAllSegments() {
        Vector tempVect = new Vector(0);
        return tempVect.elements();
    }

    // Object implementation
    public Object clone()
        throws CloneNotSupportedException
    {
        return new PointGeometry2(this);
    }

    /**
     * Each ordinate is followed by a space, e.g. (1, 2) in 2D prints 'POINT (1.0 2.0 )', and an
     * empty point prints 'POINT ( )'.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("POINT (");

        if (!(isEmpty())) {
            int nDim = getCoordinateDimension();
            for (int i = 0; i < nDim; i++) {
                buf.append(getOrd(i));
                buf.append(" ");
            }
        }
        else {
            buf.append(" ");
        }

        buf.append(")");

        return buf.toString();
    }

    /**
     * On an empty point, creates a 2D point with Y as NaN, so a following setY completes it; e.g.
     * setX(4) then setY(5) gives (4, 5).
     */
    protected void setX(double x) {
        if (isEmpty()) {
            coordinates = new CoordPoint(x, Double.NaN);
            setCoordinateDimension(2);
        }
        else {
            coordinates.setX(x);
        }
    }

    protected void setY(double y) {
        if (isEmpty()) {
            coordinates = new CoordPoint(Double.NaN, y);
            setCoordinateDimension(2);
        }
        else {
            coordinates.setY(y);
        }
    }

    /**
     * Unlike setX and setY, always switches the dimension to 3, including on an existing 2D point;
     * on an empty point X and Y start as NaN.
     */
    protected void setZ(double z) {
        if (isEmpty()) {
            coordinates = new CoordPoint(Double.NaN, Double.NaN, z);
        }
        else {
            coordinates.setZ(z);
        }
        setCoordinateDimension(3);
    }

    /**
     * A null, empty or dimensionless source resets this point to empty, 2D and without a spatial
     * reference, rather than leaving the old values.
     */
    protected void setFromPoint(Point pt) {
        if ((pt != null) && (!(pt.isEmpty())) &&
            (pt.getCoordinateDimension() > 0)) {
            coordinates = new CoordPoint(pt);
            setCoordinateDimension(pt.getCoordinateDimension());
            setSpatialReference(pt.getSpatialReference());
        }
        else {
            coordinates = null;
            setCoordinateDimension(2);
            setSpatialReference(null);
        }
    }

    // helpers
    static Class classForName(String className) {
        // Wraps the checked lookup failure in NoClassDefFoundError for getGeometryType.
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

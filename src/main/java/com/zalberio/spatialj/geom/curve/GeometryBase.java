package com.zalberio.spatialj.geom.curve;

import com.zalberio.spatialj.geom.Envelope;
import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.geom.MutablePoint;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * The <b>GeometryBase</b> object represents the implemented behavior common to
 * all curve representations of <b>Geometry2</b> objects.
 * 
 */
public abstract class GeometryBase
    implements Geometry2, Cloneable, Serializable
{
    /**
     * Starts at 2. setCoordinateDimension accepts only positive values, so it is always at least
     * 1.
     */
    private int coordinateDimension;
    /**
     * Not derived from the geometry; it holds whatever setDimensionality stored, 0 by default.
     */
    private int dimensionality;
    private Object spatialReference;

    public GeometryBase() {
        this.coordinateDimension = 2; // preset 2D
        this.dimensionality = 0;
        this.spatialReference = null;
    }

    /**
     * The dimensionality keeps its default of 0, the same as in the no-argument constructor.
     */
    public GeometryBase(Object spatialReference) {
        this.coordinateDimension = 2; // preset 2D
        this.spatialReference = spatialReference;
    }

    /**
     * Answers the number of dimensions that each point of the geometry
     * has.
     * 
     * @return The number of dimensions for points in the geometry.
     * @see #getDimensionality()
     */
    public final int getCoordinateDimension() {
        return coordinateDimension;
    }

    /**
     * Answers the dimensionality set for this geometry; 0 unless set.
     * 
     * @return The number of dimensions for the geometry.
     * @see #getCoordinateDimension()
     */
    public int getDimensionality() {
        return dimensionality;
    }

    public final Object getSpatialReference() {
        return spatialReference;
    }

    /**
     * The label point is not computed at this level.
     * 
     * @return always <code>null</code>
     */
    public MutablePoint getLabelPoint() { return null; }

    /**
     * Sets every ordinate of a preallocated point to NaN, as the label
     * point is not computed at this level.
     * 
     * @param point that receives the label point.
     */
    public void getLabelPoint(MutablePoint point) {
        // A null point is ignored. For dimension 3, indexes 0, 1 and 2 are set to NaN.
        if (point != null) {
            for (int i = 0; i < getCoordinateDimension(); i++) {
                point.setOrd(Double.NaN, i);
            }
        }
    }

    /**
     * The envelope of those this geometry encloses.
     * 
     * @return The minimum rectangle that encloses this geometry.
     */
    public abstract Envelope getEnvelope();

    /**
     * Returns true if the Geometry is an empty geometry. If true, then is
     * contains no points.
     * 
     * @return <code>true</code> if the geometry is empty,
     *         <code>false</code> otherwise
     */
    public abstract boolean isEmpty();

    /**
     * Simplicity is not tested at this level.
     * 
     * @return always <code>false</code>
     */
    public boolean isSimple() { return false; }

    /**
     * Validity is not tested at this level.
     * 
     * @return always <code>true</code>
     */
    public boolean isValid() { return true; }

    /**
     * Answers the enumerated set of isolated points owned by this geometry.
     * 
     * @return An Enumeration of distinct, isolated points.
     */
    public abstract Enumeration getAllIsolatedPoints();

    /**
     * Answers any LineSegments this Geometry contains.
     * 
     * @return an enumeration of the LineSegments this Geometry contains.
     */
    public abstract Enumeration getAllSegments();

    /**
     * Clone this geometry object.
     */
    public abstract Object clone() throws CloneNotSupportedException;

    /**
     * Method to set the coordinate dimension; values below 1 are ignored.
     */
    protected final void setCoordinateDimension(int dimension) {
        // Zero or a negative value leaves the current dimension, so setCoordinateDimension(0) on a
        // new geometry keeps 2.
        if (dimension > 0) {
            this.coordinateDimension = dimension;
        }
    }

    /**
     * Method to set the dimensionality. Use with care.
     */
    public final void setDimensionality(int dim) { this.dimensionality = dim; }

    /**
     * Method to set the coordinate system.
     */
    protected final void setSpatialReference(Object spatialReference) {
        // A null value is accepted and clears the reference.
        this.spatialReference = spatialReference;
    }
}

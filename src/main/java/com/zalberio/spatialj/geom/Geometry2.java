/*
 * Describes the base of the geometry hierarchy: dimension queries, spatial reference, label point,
 * bounding envelope, validity tests, and enumerations over isolated points and segments.
 */
package com.zalberio.spatialj.geom;

import java.io.Serializable;
import java.util.Enumeration;

public interface Geometry2 extends Cloneable, Serializable {

    public int getCoordinateDimension();

    public int getDimensionality();

    public Object getSpatialReference();

    public MutablePoint getLabelPoint();

    public void getLabelPoint(MutablePoint labelPoint);

    public Envelope getEnvelope();

    public boolean isEmpty();

    public boolean isSimple();

    public boolean isValid();

    public Enumeration getAllIsolatedPoints();

    public Enumeration getAllSegments();

    public Object clone() throws CloneNotSupportedException;
}

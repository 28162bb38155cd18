package com.zalberio.spatialj.soa.sdo;

import com.zalberio.spatialj.geom.sdo.PointType;
import oracle.sql.NUMBER;

/**
 * Per-read state of the SDO adapters: the arrays of the sdo_geometry being read, its SRID,
 * gtype and dimension, the spatial reference of the built geometries, and the element counters
 * that countElements / tallyGeometry fill. SdoAdapter and SdoAdapter2 spell some members
 * differently (spatialRef / spatialReference, compoundLineCount / compoundCurveCount); each
 * spelling is a field of its own, used only by its adapter.
 */
class SdoReadContext {

    int srid;
    int gtype;
    int dimension;
    NUMBER[] elemInfo;
    NUMBER[] ordinates;
    PointType point;
    Object spatialRef;
    Object spatialReference;

    int pointCount;
    int lineCount;
    int polygonCount;
    int compoundLineCount;
    int compoundCurveCount;
    int compoundPolygonCount;
    int otherCount;
    int elementCount;

    public SdoReadContext() {}
}

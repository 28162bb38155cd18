/*
 * Converts geometries between coordinate systems through a CoordTransform, rebuilding each input
 * as a new geometry of a concrete type from the curve package. The two public entry points differ
 * only in the direction flag: true for transformto, false for transformfrom. That flag is handed
 * unchanged to every ct.transform call. transformGeometry picks a builder with instanceof tests;
 * each builder copies the spatial reference and coordinate dimension, sends ordinate arrays
 * through ct, and for composite types recurses back through transformGeometry for every member.
 * Empty inputs go through the matching copy constructor without calling ct, and the class keeps no
 * state between calls.
 */
package com.zalberio.spatialj.geom.util;

import com.zalberio.coordsys.CoordTransform;
import com.zalberio.spatialj.geom.CircularArc;
import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.geom.CoordPoint;
import com.zalberio.spatialj.geom.CoordArrayPolyline;
import com.zalberio.spatialj.geom.GeometryCollection;
import com.zalberio.spatialj.geom.Line;
import com.zalberio.spatialj.geom.MultiCurveBase;
import com.zalberio.spatialj.geom.MultiGeometry;
import com.zalberio.spatialj.geom.MultiLine;
import com.zalberio.spatialj.geom.MultiPolygon;
import com.zalberio.spatialj.geom.MutablePoint;
import com.zalberio.spatialj.geom.OrientedPoint;
import com.zalberio.spatialj.geom.Point;
import com.zalberio.spatialj.geom.Polygon;
import com.zalberio.spatialj.geom.Polyline;
import com.zalberio.spatialj.geom.RingSurface;
import com.zalberio.spatialj.geom.Segment;
import com.zalberio.spatialj.geom.Spline;
import com.zalberio.spatialj.geom.SurfaceCollectionBase;
import com.zalberio.spatialj.geom.curve.CurvePolygon;
import com.zalberio.spatialj.geom.curve.CurveString;
import com.zalberio.spatialj.geom.curve.LineString;
import com.zalberio.spatialj.geom.curve.MiCircularArc;
import com.zalberio.spatialj.geom.curve.MiDynamicPoint;
import com.zalberio.spatialj.geom.curve.MiLine;
import com.zalberio.spatialj.geom.curve.MiMultiPoint;
import com.zalberio.spatialj.geom.curve.MiPolygon;
import com.zalberio.spatialj.geom.curve.MiSpline;
import com.zalberio.spatialj.geom.curve.MultiCurvePolygon;
import com.zalberio.spatialj.geom.curve.MultiCurveString;
import com.zalberio.spatialj.geom.curve.MultiLineString;
import com.zalberio.spatialj.geom.curve.PointGeometry2;

/**
 * A class for conversion between different coordinate types. All the methods are static,
 * so this class cannot be instantiated.
 */

public final class GeometryTransformer {

    /**
     * The private constructor blocks instantiation, so the static methods are the only way in.
     */
    private GeometryTransformer() 
    {	
    }

    /**
     * Transfer a Geometry object to other coordinate system. The Coordinate Type consists of 
     * Geographic, Engineering, and Cartesian. This method will convert the Geometry object from 
     * current coordinate to defined coordinate system.
     * @param ct The CoordTransform object provides the method to transform the Geometry object.
     * @param geometry The Geometry object to be transformed.
     * @return A new Geometry object after the transformation.
     * @exception Exception if CoordTransform object is null, or the Geometry type is not
     * recognizable.
     */
    public static Geometry2 transformto(CoordTransform ct, Geometry2 geometry) throws Exception {
        // Delegates with the direction flag set to true; a null geometry returns null instead of
        // throwing, while a null ct throws.
        Geometry2 result = null;

        result = transformGeometry(ct, geometry, true);
        return result;

    }

    /**
     * Transfer a Geometry object to other coordinate system. The Coordinate Type consists of 
     * Geographic, Engineering, and Cartesian. This method will convert the Geometry object from 
     * defined coordinate to current coordinate system.
     * @param ct The CoordTransform object provides the method to transform the Geometry object.
     * @param geometry The Geometry object to be transformed.
     * @return A new Geometry object after the transformation.
     * @exception Exception if CoordTransform object is null, or the Geometry type is not
     * recognizable.
     */
    public static Geometry2 transformfrom(CoordTransform ct, Geometry2 geometry) throws Exception {
        Geometry2 result = null;

        // Follows the same path as transformto, but ct.transform receives false as its direction
        // flag on every call.
        result = transformGeometry(ct, geometry, false);
        return result;
    }

    /**
     * Every array helper calls back into this method as well as the two entry points, so nested
     * collections of any depth recurse through it.
     */
    private static Geometry2 transformGeometry(CoordTransform ct, Geometry2 geometry, boolean toOrFrom) throws Exception {
        Geometry2 result = null;

        // The ct check comes before the null-geometry check, so a null ct throws even when the
        // geometry is null.
        if(ct == null)
            throw new Exception("Null CoordTransform object.");

        // The tests run top to bottom and the first match wins, so OrientedPoint is tested before
        // Point and CoordArrayPolyline before Polyline; reordering them changes which builder, and
        // therefore which result type, handles a geometry that matches more than one test.
        if(geometry == null)
            result = null;
        else if (geometry instanceof OrientedPoint)
            result = transformOrientedPoint(ct,  (OrientedPoint)geometry, toOrFrom);
        else if (geometry instanceof Point)
            result = transformPoint(ct, (Point)geometry, toOrFrom);
        else if (geometry instanceof CoordArrayPolyline)
            result =  transformLinearRing(ct, (CoordArrayPolyline)geometry, toOrFrom);
        else if (geometry instanceof Polyline)
            result =  transformPath(ct, (Polyline)geometry, toOrFrom);
        else if (geometry instanceof Polygon)
            result = transformPolygon(ct, (Polygon)geometry, toOrFrom);
        else if (geometry instanceof RingSurface)
            result =  transformComplexPolygon(ct, (RingSurface)geometry, toOrFrom);
        else if (geometry instanceof MultiGeometry)
            result  = transformMultiPoint(ct, (MultiGeometry)geometry, toOrFrom);
        else if (geometry instanceof MultiLine)
            result =  transformMultiRing(ct, (MultiLine)geometry, toOrFrom);
        else if (geometry instanceof MultiCurveBase)
            result =  transformMultiPath(ct, (MultiCurveBase)geometry, toOrFrom);
        else if (geometry instanceof MultiPolygon)
            result =  transformMultiPolygon(ct, (MultiPolygon)geometry, toOrFrom);
        else if (geometry instanceof SurfaceCollectionBase)
            result = transformComplexPolygonCollection(ct, (SurfaceCollectionBase)geometry, toOrFrom);
        else if	(geometry instanceof GeometryCollection)
            result =  transformGeometryCollection(ct, (GeometryCollection)geometry, toOrFrom);
        else 
            throw new Exception("The Geometry type cannot be recoginized.");

        return result;
    }

    // Transforms the ordinates together as one point; a vector whose x or y is NaN is copied
    // unchanged.
    private static MutablePoint transformVector(CoordTransform ct, MutablePoint source, int coordDim, boolean toOrFrom) {
        // Both arrays get the first coordDim ordinates, so vectorOut already holds the source
        // values when the transform is skipped and the copy loop below still produces a full
        // vector. Callers must pass a coordDim of at least 2, since ordinate 1 is read
        // unconditionally for a non-null source.
        MutablePoint result = null;
        double[] vectorIn = new double[coordDim];
        double[] vectorOut = new double[coordDim];

        // A null source returns null; MiDynamicPoint and MiSpline then receive that null as they
        // are.
        if(source == null)
            return result;
        // The result is a new CoordPoint, and the source vector is never written to.
        result = new CoordPoint();
        // Only coordDim ordinates are read; for example, a 2D vector fills ordinates 0 and 1.
        for(int i = 0; i < coordDim; i++)
            vectorIn[i] = vectorOut[i] = source.getOrd(i);
        // Only ordinates 0 and 1 are tested, so a NaN in ordinate 2 alone does not stop the
        // transform; a count of 1 treats the whole vector as a single point.
        if(!Double.isNaN(vectorIn[0]) && !Double.isNaN(vectorIn[1]))
            ct.transform(vectorIn, 0, vectorOut, 0, 1, toOrFrom);
        for(int i = 0; i < coordDim; i++)
            result.setOrd(vectorOut[i], i);
        return result;
    }

    private static Point transformPoint(CoordTransform ct, Point src, boolean toOrFrom) {
        Point result = null;
        double[] srcPt = null;
        double[] dstPt = null;
        int coordDim = 0;
        Object sr;

        // Spatial reference and dimension are read even for an empty point, though only the
        // non-empty branch uses them.
        sr = src.getSpatialReference();
        coordDim = src.getCoordinateDimension();

        if(!src.isEmpty()) {
            srcPt = new double[coordDim];
            dstPt = new double[coordDim];
            for(int i = 0; i < coordDim; i++)
                srcPt[i] = src.getOrd(i);

            // A single point is transformed with both offsets 0; for a three-dimensional point,
            // srcPt and dstPt each have three entries.
            ct.transform(srcPt, 0, dstPt, 0, 1, toOrFrom);
            // The new point keeps the source spatial reference, while an empty point skips ct
            // entirely and is copied through PointGeometry2's copy constructor.
            result = new PointGeometry2(dstPt, coordDim, sr);
        }
        else
            result = new PointGeometry2(src);
        return result;
    }

    private static OrientedPoint transformOrientedPoint(CoordTransform ct,  OrientedPoint src, boolean toOrFrom) {
        MiDynamicPoint result = null;
        double scaleX, scaleY, scaleZ;
        Point pt = null;
        int coordDim;
        MutablePoint vector = null;

        coordDim = src.getCoordinateDimension();

        if(!src.isEmpty()) {
            // The location is transformed as a plain point, the three scale factors are copied
            // unchanged, and the orientation point is the only other value sent through ct.
            pt = transformPoint(ct, (Point)src, toOrFrom);
            scaleX= src.getXscale();
            scaleY = src.getYscale();
            scaleZ = src.getZscale();
            // The orientation is transformed with the point's own coordinate dimension, and a null
            // orientation point yields a null vector for MiDynamicPoint.
            vector = transformVector(ct, src.getOrientationPoint(), coordDim, toOrFrom);
            result = new MiDynamicPoint(pt, scaleX, scaleY, scaleZ, vector);
        }
        else
            result = new MiDynamicPoint(src);

        return result;
    }

    private static CoordArrayPolyline transformLinearRing(CoordTransform ct, CoordArrayPolyline src, boolean toOrFrom) {
        LineString result = null;
        Object sr;
        double[] srcPts = null;
        double[] dstPts = null;
        int coordDimension = -1;

        if(!src.isEmpty()) {
            sr = src.getSpatialReference();
            coordDimension = src.getCoordinateDimension();
            // The count handed to ct comes from getNumPoints, while dstPts is sized from the raw
            // array length; for example, if the array holds three ordinates per point, four points
            // give a 12-entry dstPts and a count of 4.
            srcPts = src.getCoordArray();
            if((srcPts != null)&&(srcPts.length > 0)) {
                dstPts = new double[srcPts.length];
                ct.transform(srcPts, 0, dstPts, 0, src.getNumPoints(), toOrFrom);
            }
            // With a null or zero-length coordinate array, dstPts stays null and the LineString is
            // still built, from that null.
            result = new LineString(dstPts, coordDimension, sr);
        }
        else
            result = new LineString(src);
        return result;
    }

    /**
     * The segment builders take coordDim from the enclosing path rather than from the segment, and
     * build results without a spatial reference because the path carries it; a null segment
     * returns null.
     */
    private static Line transformLine(CoordTransform ct, Line src, int coordDim, boolean toOrFrom) {
        MiLine result = null;
        double[] srcPts = null;
        double[] dstPts = null;

        if(src != null) {
            srcPts = src.getCoordArray();
            if((srcPts != null)&&(srcPts.length > 0)) {
                dstPts = new double[srcPts.length];
                // Source and destination arrays are distinct, so the source segment's coordinates
                // are never overwritten.
                ct.transform(srcPts, 0, dstPts, 0, src.getNumPoints(), toOrFrom);
            }
            result = new MiLine(dstPts, coordDim);
        }
        return result;
    }

    /**
     * Follows the same pattern as transformLine, building a MiCircularArc from the transformed
     * defining points.
     */
    private static CircularArc transformArc(CoordTransform ct, CircularArc src, int coordDim, boolean toOrFrom) {
        MiCircularArc result = null;
        double[] srcPts = null;
        double[] dstPts = null;

        if(src != null) {
            srcPts = src.getCoordArray();
            if((srcPts != null)&&(srcPts.length > 0)) {
                dstPts = new double[srcPts.length];
                ct.transform(srcPts, 0, dstPts, 0, src.getNumPoints(), toOrFrom);
            }
            result = new MiCircularArc(dstPts, coordDim);
        }
        return result;
    }

    /**
     * Works like transformLine, but also passes the start and end tangent points through
     * transformVector, so a null tangent stays null.
     */
    private static Spline transformSpline(CoordTransform ct, Spline src, int coordDim, boolean toOrFrom) {
        MiSpline result = null;
        double[] srcPts = null;
        double[] dstPts = null;
        MutablePoint startTan = null;
        MutablePoint endTan = null;

        if(src != null) {
            srcPts = src.getCoordArray();
            if((srcPts != null)&&(srcPts.length > 0)) {
                dstPts = new double[srcPts.length];
                ct.transform(srcPts, 0, dstPts, 0, src.getNumPoints(), toOrFrom);
            }
            // The tangents are transformed as vectors with the path's coordDim, which must
            // therefore be at least 2.
            startTan = transformVector(ct, src.getStartTangentPoint(), coordDim, toOrFrom);
            endTan = transformVector(ct, src.getEndTangentPoint(), coordDim, toOrFrom);
            result = new MiSpline(dstPts, coordDim, startTan, endTan);
        }
        return result;
    }

    private static Polyline transformPath(CoordTransform ct, Polyline src, boolean toOrFrom) {
        CurveString result =  null;
        Segment []srcSegs = null;
        Segment[] dstSegs = null;
        // The default of 2 is kept only when the path is empty, and in that case it is never used.
        int	coordDim = 2;
        Object sr;

        if(!src.isEmpty()) {
            coordDim = src.getCoordinateDimension();
            sr = src.getSpatialReference();
            srcSegs = src.getSegmentArray();
            if((srcSegs != null)&&(srcSegs.length > 0)) {
                dstSegs = new Segment[srcSegs.length];
                // The output keeps the source index order. A null segment stays null, and a
                // segment that is not a Line, CircularArc or Spline also leaves its slot null,
                // because a new Java array starts filled with nulls.
                for(int i = 0; i < srcSegs.length; i++) {
                    if(srcSegs[i] != null) {
                        if (srcSegs[i] instanceof Line)
                            dstSegs[i] = 
                                transformLine(ct, (Line)srcSegs[i], coordDim, toOrFrom);
                        else if(srcSegs[i] instanceof CircularArc)
                            dstSegs[i] = 
                                transformArc(ct, (CircularArc)srcSegs[i], coordDim, toOrFrom);
                        else if(srcSegs[i] instanceof Spline)
                            dstSegs[i] = 
                                transformSpline(ct, (Spline)srcSegs[i], coordDim, toOrFrom);
                    }
                    else
                        dstSegs[i] = null;
                }
            }
            // If the segment array is null or empty, dstSegs stays null and is passed to
            // CurveString that way.
            result = new CurveString(dstSegs, coordDim, sr);
        }
        else	
            result = new CurveString(src);
        return result;
    }

    /**
     * All the array helpers share one rule: a null or zero-length input returns null, not an empty
     * array. Each element goes back through transformGeometry, so null elements stay null and
     * nested members recurse.
     */
    private static Geometry2[] transformGeometries(CoordTransform ct, Geometry2[] src, boolean toOrFrom) throws Exception {
        Geometry2[] result = null;

        if(src != null && src.length > 0) {
            result = new Geometry2[src.length];
            for(int i = 0; i < src.length; i++) {
                // No cast is applied here, so members of any recognised type are accepted, which
                // is why generic collections use this helper.
                result[i] = transformGeometry(ct, src[i], toOrFrom);
            }
        }
        return result;
    }

    private static RingSurface[] transformComplexPolygons(CoordTransform ct, Geometry2[] src, boolean toOrFrom) throws Exception {
        RingSurface[] result = null;

        if(src != null && src.length > 0) {
            result = new RingSurface[src.length];
            for(int i = 0; i < src.length; i++) {
                // The cast requires each member's own dispatch to return a RingSurface; a member
                // handled by another builder raises ClassCastException here.
                result[i] = (RingSurface)transformGeometry(ct, src[i], toOrFrom);
            }
        }
        return result;
    }

    /**
     * Same as transformComplexPolygons, except that each dispatched member must come back as a
     * Polygon.
     */
    private static Polygon[] transformPolygons(CoordTransform ct, Geometry2[] src, boolean toOrFrom) throws Exception {
        Polygon[] result = null;

        if(src != null && src.length > 0) {
            result = new Polygon[src.length];
            for(int i = 0; i < src.length; i++) {
                result[i] = (Polygon)transformGeometry(ct, src[i], toOrFrom);
            }
        }
        return result;
    }

    /**
     * Each member must come back as a Polyline; casting a null member succeeds, so null slots pass
     * through.
     */
    private static Polyline[] transformPaths(CoordTransform ct, Geometry2[] src, boolean toOrFrom) throws Exception {
        Polyline[] result = null;

        if(src != null && src.length > 0) {
            result = new Polyline[src.length];
            for(int i = 0; i < src.length; i++) {
                result[i] = (Polyline)transformGeometry(ct, src[i], toOrFrom);
            }
        }
        return result;
    }

    /**
     * Each member must come back as a CoordArrayPolyline, which holds when the member itself is a
     * CoordArrayPolyline, because that test comes early in the dispatch.
     */
    private static CoordArrayPolyline[] transformLinearRings(CoordTransform ct, Geometry2[] src, boolean toOrFrom) throws Exception {
        CoordArrayPolyline[] result = null;

        if(src != null && src.length > 0) {
            result = new CoordArrayPolyline[src.length];
            for(int i = 0; i < src.length; i++) {
                result[i] = (CoordArrayPolyline)transformGeometry(ct, src[i], toOrFrom);
            }
        }
        return result;
    }

    /**
     * Each member must come back as a Point; this helper is used only by transformMultiPoint.
     */
    private static Point[] transformPoints(CoordTransform ct, Geometry2[] src, boolean toOrFrom) throws Exception {
        Point[] result = null;

        if(src != null && src.length > 0) {
            result = new Point[src.length];
            for(int i = 0; i < src.length; i++) {
                result[i] = (Point)transformGeometry(ct, src[i], toOrFrom);
            }
        }
        return result;
    }

    /**
     * Each ring is dispatched by its own type through transformPaths and must then be a Polyline;
     * the polygon's spatial reference and dimension are copied, not taken from the rings.
     */
    private static RingSurface transformComplexPolygon(CoordTransform ct, RingSurface src, boolean toOrFrom) throws Exception {
        CurvePolygon result = null;
        Object sr;
        int coordDimension = -1;
        Polyline rings[] = null;

        if(!src.isEmpty()) {
            sr = src.getSpatialReference();
            coordDimension = src.getCoordinateDimension();
            // A null or empty ring array yields null rings, which CurvePolygon receives as they
            // are.
            rings = transformPaths(ct, src.getRingArray(), toOrFrom);
            result = new CurvePolygon(rings, coordDimension, sr);
        }
        else
            result = new CurvePolygon(src);
        return result;
    }

    private static Polygon transformPolygon(CoordTransform ct, Polygon src, boolean toOrFrom) throws Exception {
        MiPolygon result = null;
        Object sr;
        int coordDimension = -1;
        CoordArrayPolyline[] rings = null;

        if(!src.isEmpty()) {
            sr = src.getSpatialReference();
            coordDimension = src.getCoordinateDimension();
            // The rings go through transformLinearRings, so each must come back as a
            // CoordArrayPolyline.
            rings = transformLinearRings(ct, src.getRingArray(), toOrFrom);
            result = new MiPolygon(rings, coordDimension, sr);
        }
        else
            result = new MiPolygon(src);
        return result;
    }

    private static GeometryCollection transformGeometryCollection(CoordTransform ct, GeometryCollection src, boolean toOrFrom) throws Exception {
        com.zalberio.spatialj.geom.curve.BasicGeometryCollection result = null;
        Object sr;
        int	coordDimension = -1;
        Geometry2[] geometries =  null;

        if(!src.isEmpty()) {
            sr = src.getSpatialReference();
            coordDimension = src.getCoordinateDimension();
            // This is the one collection path with no narrowing cast, so mixed members and nested
            // collections are handled here.
            geometries = transformGeometries(ct, src.getGeometryArray(), toOrFrom);
            result = new com.zalberio.spatialj.geom.curve.BasicGeometryCollection(geometries, coordDimension, sr);
        }
        else
            result = new com.zalberio.spatialj.geom.curve.BasicGeometryCollection(src);
        return result;
    }

    private static SurfaceCollectionBase transformComplexPolygonCollection(CoordTransform ct, SurfaceCollectionBase src, boolean toOrFrom) throws Exception {
        MultiCurvePolygon result = null;
        Object sr;
        int	coordDimension = -1;
        RingSurface[] polygons = null;

        if(!src.isEmpty()) {
            sr = src.getSpatialReference();
            coordDimension = src.getCoordinateDimension();
            // The members are dispatched one by one and then cast to RingSurface, while the
            // collection supplies the spatial reference and dimension.
            polygons = transformComplexPolygons(ct, src.getGeometryArray(), toOrFrom);
            result = new MultiCurvePolygon(polygons, coordDimension, sr);
        }
        else	
            result = new MultiCurvePolygon(src);

        return result;
    }

    private static MultiPolygon transformMultiPolygon(CoordTransform ct, MultiPolygon src, boolean toOrFrom) throws Exception {
        com.zalberio.spatialj.geom.curve.MultiPolygon result = null;
        Object sr;
        int	coordDimension = 0;
        Polygon[] polygons = null;

        if(!src.isEmpty()) {
            sr= src.getSpatialReference();
            coordDimension = src.getCoordinateDimension();
            // Each member is transformed through the dispatcher and must return a Polygon; an
            // empty collection instead goes through the copy constructor.
            polygons = transformPolygons(ct, src.getGeometryArray(), toOrFrom);
            result = new com.zalberio.spatialj.geom.curve.MultiPolygon(polygons, coordDimension, sr);
        }
        else
            result = new com.zalberio.spatialj.geom.curve.MultiPolygon(src);
        return result;
    }

    private static MultiCurveBase transformMultiPath(CoordTransform ct, MultiCurveBase src, boolean toOrFrom) throws Exception {
        MultiCurveString result = null;
        Object sr;
        int	coordDimension = 0;
        Polyline[] paths = null;

        if(!src.isEmpty()) {
            sr =  src.getSpatialReference();
            coordDimension = src.getCoordinateDimension();
            // The member curves pass through transformPaths, so each must come back as a Polyline
            // before MultiCurveString is built.
            paths = transformPaths(ct, src.getGeometryArray(), toOrFrom);
            result = new MultiCurveString(paths, coordDimension, sr);
        }
        else
            result = new MultiCurveString(src);
        return result;
    }

    private static MultiLine transformMultiRing(CoordTransform ct, MultiLine src, boolean toOrFrom) throws Exception {
        MultiLineString result = null;
        Object sr;
        int	coordDimension = 0;
        CoordArrayPolyline[] rings = null;

        if(!src.isEmpty()) {
            sr = src.getSpatialReference();
            coordDimension = src.getCoordinateDimension();
            // The members are rebuilt through transformLinearRings, keeping their index order,
            // including null slots.
            rings =  transformLinearRings(ct, src.getGeometryArray(), toOrFrom);
            result = new MultiLineString(rings, coordDimension, sr);
        }
        else
            result = new MultiLineString(src);
        return result;
    }

    private static MultiGeometry transformMultiPoint(CoordTransform ct, MultiGeometry src, boolean toOrFrom) throws Exception {
        MiMultiPoint result = null;
        Object sr;
        int	coordDimension = 0;
        Point[] points = null;

        if(!src.isEmpty()) {
            sr = src.getSpatialReference();
            coordDimension = src.getCoordinateDimension();
            // Each member point is dispatched separately, so oriented members keep their scales
            // while their location and orientation are transformed.
            points = transformPoints(ct, src.getGeometryArray(), toOrFrom);
            result = new MiMultiPoint(points, coordDimension, sr);
        }
        else
            result = new MiMultiPoint(src);
        return result;
    }
}

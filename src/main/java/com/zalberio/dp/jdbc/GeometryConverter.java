package com.zalberio.dp.jdbc;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.dp.Geometry;
import com.zalberio.dp.PointGeometry;
import com.zalberio.dp.PointList;
import com.zalberio.dp.VectorGeometry;
import com.zalberio.dp.util.PointGeometryImpl;
import com.zalberio.dp.util.VectorGeometryImpl;
import com.zalberio.spatialj.geom.CoordArrayPolyline;
import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.geom.Point;
import com.zalberio.spatialj.geom.Polygon;
import com.zalberio.spatialj.geom.curve.LineString;
import com.zalberio.spatialj.geom.curve.MiPolygon;
import com.zalberio.spatialj.geom.curve.MultiLineString;
import com.zalberio.spatialj.geom.curve.MultiPolygon;
import com.zalberio.spatialj.geom.curve.PointGeometry2;
import com.zalberio.util.DoublePoint;

/**
 * Utility for converting between mapinfo-jdbc geometries, and spatial-jdbc geometries.
 * Used internally by the mapinfo-jdbc driver.
 *
 */
public class GeometryConverter {
    private GeometryConverter() {
        // no public constructor
    }

    /**
     * convert from mapinfo geometry to spatial geometry using current coord sys
     */
    public static Geometry2 toOGCGeometry(Geometry geom) throws Exception {
        return toOGCGeometry(geom, null);
    }

    /**
     * convert from mapinfo geometry to spatial geometry
     */
    public static Geometry2 toOGCGeometry(Geometry geom, CoordSys cs) throws Exception {

        // A null geometry converts to null.
        if (geom == null) {
            return null;
        }
        Geometry2 geomOut = null;
        Geometry geomInt = geom;

        int geomType = geom.getType();

        CoordSys csys = cs;

        // Without an explicit coord sys the geometry's own is used; otherwise the geometry is
        // wrapped with the given one. Type 1 is wrapped as a point, every other type as a vector.
        if (cs == null) {
            csys = geom.getCoordSys();
        } else {            // wrap the geometry with the given coordsys

            if (geomType == 1) {
                geomInt = new PointGeometryImpl((PointGeometry) geom, cs);
            } else {
                geomInt = new VectorGeometryImpl((VectorGeometry) geom, cs);
            }
        }

        switch (geomType) {
        case 1: // Mapinfo point
            geomOut = toOGCPoint((PointGeometry) geomInt, csys);
            break;
        case 2: // Mapinfo vector
            geomOut = toOGCVector((VectorGeometry) geomInt, csys);
            break;
        case 3: // MapInfo polygon
            geomOut = toOGCPolygon((VectorGeometry) geomInt, csys);
            break;
        // Types other than 1, 2 and 3 convert to null.
        default:
            break;
        }
        return geomOut;
    }

    /**
     * convert from geometry to mapinfo geometry
     */
    public static Geometry toMIGeometry(Geometry2 geom2) throws Exception {

        return toMIGeometry(geom2, null);
    }

    /**
     * convert from geometry to mapinfo geometry
     */
    public static Geometry toMIGeometry(Geometry2 geom2, CoordSys cs) throws Exception {

        if (geom2 == null) {
            return null;
        }
        Geometry outGeom = null;

        if (geom2 instanceof Point) {
            outGeom = new JdbcPointGeometry((Point)geom2, cs);
        } else {
            outGeom = new JdbcVectorGeometry(geom2, cs);
        }
        return outGeom;
    }

    /**
     * get the OGC point from the MI point
     */
    private static Point toOGCPoint(PointGeometry pt, CoordSys cs)
            throws Exception {

        DoublePoint dp = pt.getPoint(null);
        return new PointGeometry2(dp.x, dp.y, cs);
    }

    /**
     * Get the OGC line string or multi line string from an MI vector
     */
    private static Geometry2 toOGCVector(VectorGeometry vg, CoordSys cs) throws
            Exception {
        int numPLs = vg.getPointListCount();

        CoordArrayPolyline[] ogcPLs = new CoordArrayPolyline[numPLs];

        for (int i = 0; i < numPLs; i++) {
            ogcPLs[i] = (toOGCPointList(vg.getNextPointList(), cs, false));
        }

        // A single point list becomes one line string; several become a multi line string.
        if (numPLs > 1) {
            return new MultiLineString(ogcPLs, 2, cs);
        } else {
            return ogcPLs[0];
        }
    }

    /**
     * get the OGC polygon or multi polygon from an MI region
     */
    private static Geometry2 toOGCPolygon(VectorGeometry vg, CoordSys cs) throws
            Exception {
        int numPLs = vg.getPointListCount();

        CoordArrayPolyline[] dummyArr = new CoordArrayPolyline[1];
        Polygon[] mipolys = new Polygon[numPLs];

        // Each point list becomes a separate one-ring polygon; rings are not grouped into outer
        // and inner boundaries.
        for (int i = 0; i < numPLs; i++) {
            dummyArr[0] = toOGCPointList(vg.getNextPointList(), cs, true);
            mipolys[i] = new MiPolygon(dummyArr, 2, cs);
        }

        if (numPLs > 1) {
            return new MultiPolygon(mipolys, 2, cs);
        } else {
            return mipolys[0];
        }
    }

    // Get OGC polyline from MI PointList; forPolygon option is used
    // to insure that a polygon gets the end point added (needed)
    private static CoordArrayPolyline toOGCPointList(PointList pl, CoordSys cs, boolean forPolygon)
            throws Exception {
                int linePointCount = pl.getPointCount();
                // One spare point is reserved for closing a polygon. Four points give 10 doubles.
                int extraPt = forPolygon ? linePointCount+1 : linePointCount;
                double[] dpList = new double[2 * extraPt];
                pl.getNextPoints(dpList, 0, linePointCount);

        // Points are interleaved x,y, so the last point sits at 2n-2 and 2n-1. An already closed
        // ring is left as is.
        if(forPolygon &&
           ((dpList[0] != dpList[(linePointCount * 2) - 2]) ||
            (dpList[1] != dpList[(linePointCount * 2) - 1])))
        {
            // Add an additional point to complete polygon from original
            // PointList passed in as needed
            dpList[2 * linePointCount + 0]= dpList[0];
            dpList[2 * linePointCount + 1]= dpList[1];
            // With four unclosed points, the first point is copied into slots 8 and 9 and the
            // count becomes 5.
            linePointCount++;
        }
        
        // The count is passed explicitly so the spare slot is ignored when it was not used.
        return new LineString(dpList, 2, cs, linePointCount);
     }
}

/*
 * Supplies fixed two-dimensional sample geometries for the converter round-trip tests. form()
 * renders any geometry as nested kind letters and four-decimal coordinates, so an original and its
 * read-back copy can be compared as strings whatever their classes. form recurses through
 * collections and ring surfaces. For a polyline it lists each segment with a letter for its kind
 * and its coordinates, and for a spline it adds the tangents. Several constants reuse others, so
 * one instance can appear in more than one sample.
 */
package com.zalberio.spatialj.soa;

import com.zalberio.spatialj.geom.CircularArc;
import com.zalberio.spatialj.geom.CoordArrayPolyline;
import com.zalberio.spatialj.geom.CoordPoint;
import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.geom.GeometryCollection;
import com.zalberio.spatialj.geom.Point;
import com.zalberio.spatialj.geom.Polygon;
import com.zalberio.spatialj.geom.Polyline;
import com.zalberio.spatialj.geom.RingSurface;
import com.zalberio.spatialj.geom.Segment;
import com.zalberio.spatialj.geom.Spline;
import com.zalberio.spatialj.geom.curve.BasicGeometryCollection;
import com.zalberio.spatialj.geom.curve.CurveString;
import com.zalberio.spatialj.geom.curve.LineString;
import com.zalberio.spatialj.geom.curve.MiCircularArc;
import com.zalberio.spatialj.geom.curve.MiLine;
import com.zalberio.spatialj.geom.curve.MiPolygon;
import com.zalberio.spatialj.geom.curve.MiSpline;
import com.zalberio.spatialj.geom.curve.MultiCurveString;
import com.zalberio.spatialj.geom.curve.MultiLineString;
import com.zalberio.spatialj.geom.curve.MultiPolygon;
import com.zalberio.spatialj.geom.curve.PointGeometry2;

/** Sample geometries for the converter round trips, and a form that compares them by content. */
public final class Shapes {

    public static final Point POINT = new PointGeometry2(1, 2, null);
    public static final LineString LINE = line(0, 0, 5, 5, 10, 0);
    /**
     * Two parts. The first has LINE's coordinates but is a separate object.
     */
    public static final MultiLineString POLYLINE =
        new MultiLineString(new CoordArrayPolyline[] {line(0, 0, 5, 5, 10, 0), line(20, 0, 30, 10)}, 2, null);
    /**
     * A 10 by 10 outer ring with one 2 by 2 hole from (2,2) to (4,4). Each ring is closed by
     * repeating its first point.
     */
    public static final MiPolygon HOLED = new MiPolygon(line(0, 0, 10, 0, 10, 10, 0, 10, 0, 0),
        new CoordArrayPolyline[] {line(2, 2, 2, 4, 4, 4, 4, 2, 2, 2)}, 2, null);
    public static final MiPolygon SQUARE = new MiPolygon(line(20, 0, 30, 0, 30, 10, 20, 10, 20, 0), null, 2, null);
    /**
     * Reuses the HOLED and SQUARE instances as its two members.
     */
    public static final MultiPolygon MULTIPOLYGON = new MultiPolygon(new Polygon[] {HOLED, SQUARE}, 2, null);
    /**
     * A single three-point arc from (0,0) through (5,5) to (10,0).
     */
    public static final CurveString ARC = new CurveString(new MiCircularArc(new double[] {0, 0, 5, 5, 10, 0}, 2), 2, null);
    /** A line and an arc in one path. */
    public static final CurveString PATH = new CurveString(new Segment[] {
        new MiLine(new double[] {-10, 0, 0, 0}, 2), new MiCircularArc(new double[] {0, 0, 5, 5, 10, 0}, 2)}, 2, null);
    /**
     * Five control points, with start and end tangents given as the points (1,1) and (9,1).
     */
    public static final CurveString SPLINE = new CurveString(new MiSpline(new double[] {0, 0, 2, 3, 4, 4, 6, 3, 8, 0}, 2,
        new CoordPoint(1, 1), new CoordPoint(9, 1)), 2, null);
    /**
     * Mixes a point, a line and a polygon in one collection.
     */
    public static final BasicGeometryCollection COLLECTION =
        new BasicGeometryCollection(new Geometry2[] {POINT, LINE, SQUARE}, 2, null);

    private Shapes() {}

    /**
     * Takes the coordinates as flattened x,y pairs. For example, line(0, 0, 5, 5) has two
     * vertices.
     */
    public static LineString line(double... c) {
        return new LineString(c, 2, null);
    }

    /** Kind letters and rounded coordinates, nested as the geometry is. */
    public static String form(Object g) {
        StringBuilder b = new StringBuilder();
        // The instanceof checks run in this order, so an object that matches more than one type
        // gets the first matching branch.
        if (g instanceof Point) {
            b.append('P').append(ords(new double[] {((Point) g).getX(), ((Point) g).getY()}));
        } else if (g instanceof Polyline) {
            b.append("C(");
            for (Segment s : ((Polyline) g).getSegmentArray()) {
                // Circular arcs print A, splines print S, and every other segment type prints L.
                b.append(s instanceof CircularArc ? 'A' : s instanceof Spline ? 'S' : 'L').append(ords(s.getCoordArray()));
                if (s instanceof Spline) {
                    Spline sp = (Spline) s;
                    // The tangents follow the control points, so two splines that differ only in
                    // their tangents give different strings.
                    b.append(ords(new double[] {sp.getStartTangent(), sp.getEndTangent()}));
                }
            }
            b.append(')');
        } else if (g instanceof RingSurface) {
            b.append("S(");
            for (Polyline ring : ((RingSurface) g).getRingArray()) {
                // Each ring is a Polyline, so it renders as its own C(...) group inside S(...).
                b.append(form(ring));
            }
            b.append(')');
        } else if (g instanceof GeometryCollection) {
            b.append("M(");
            for (Geometry2 m : ((GeometryCollection) g).getGeometryArray()) {
                b.append(form(m));
            }
            b.append(')');
        } else {
            // Anything not matched above, including null, falls back to string conversion. A null
            // member therefore prints as "null", which the SDO test expects.
            b.append(g);
        }
        return b.toString();
    }

    private static String ords(double[] o) {
        StringBuilder b = new StringBuilder("[");
        for (double d : o) {
            // Rounding to four decimals hides tiny floating differences from a round trip. For
            // example, the point (1,2) renders as "P[1.0000 2.0000 ]", with a space after each
            // value.
            b.append(String.format("%.4f ", d));
        }
        return b.append(']').toString();
    }
}

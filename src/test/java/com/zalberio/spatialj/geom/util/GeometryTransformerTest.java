/*
 * Projects geometries from longitude and latitude to UTM and back through GeometryTransformer, and
 * checks the projected ordinates, the round trip, a z ordinate, a spline's tangent points and an
 * empty point. Each test builds its transform with longLatToUtm; transformto runs the
 * source-to-target direction and transformfrom the reverse.
 */
package com.zalberio.spatialj.geom.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.coordsys.CoordTransform;
import com.zalberio.spatialj.geom.CoordArrayPolyline;
import com.zalberio.spatialj.geom.CoordPoint;
import com.zalberio.spatialj.geom.MutablePoint;
import com.zalberio.spatialj.geom.Point;
import com.zalberio.spatialj.geom.Polyline;
import com.zalberio.spatialj.geom.Spline;
import com.zalberio.spatialj.geom.curve.CurveString;
import com.zalberio.spatialj.geom.curve.LineString;
import com.zalberio.spatialj.geom.curve.MiSpline;
import com.zalberio.spatialj.geom.curve.PointGeometry2;

class GeometryTransformerTest {

    // UTM zone 32 north on WGS 84, and longitude/latitude on WGS 84
    static CoordTransform longLatToUtm() throws Exception {
        return new CoordTransform(CoordSys.createFromMapBasic("CoordSys Earth Projection 1, 104"),
                CoordSys.createFromMapBasic("CoordSys Earth Projection 8, 104, \"m\", 9, 0, 0.9996, 500000, 0"));
    }

    @Test
    void polylineToProjectedAndBack() throws Exception {
        CoordTransform ct = longLatToUtm();
        double[] lonLat = { 9, 45, 10, 50 };
        // Two points in two dimensions; the result is read back as one coordinate array in x, y
        // order.
        CoordArrayPolyline projected = (CoordArrayPolyline) GeometryTransformer.transformto(ct, new LineString(lonLat, 2, null));
        double[] xy = projected.getCoordArray();
        // on the central meridian: x is the false easting, y is 0.9996 times the meridian arc to 45N
        assertArrayEquals(new double[] { 500000, 4982950.40, 571666.45, 5539109.82 }, xy, 0.01);
        CoordArrayPolyline back = (CoordArrayPolyline) GeometryTransformer.transformfrom(ct, projected);
        // Projecting back must restore the original degrees to within 1e-9.
        assertArrayEquals(lonLat, back.getCoordArray(), 1e-9);
    }

    @Test
    void threeDimensionalLineKeepsItsZ() throws Exception {
        CoordTransform ct = longLatToUtm();
        double[] lonLatZ = { 9, 45, 250, 10, 50, -3 };
        CoordArrayPolyline projected = (CoordArrayPolyline) GeometryTransformer.transformto(ct, new LineString(lonLatZ, 3, null));
        // Only x and y are projected; the heights 250 and -3 come back unchanged in every third
        // place.
        assertArrayEquals(new double[] { 500000, 4982950.40, 250, 571666.45, 5539109.82, -3 }, projected.getCoordArray(), 0.01);
    }

    @Test
    void splineTangentPointsMoveAsPoints() throws Exception {
        CoordTransform ct = longLatToUtm();
        MiSpline spline = new MiSpline(new double[] { 9, 45, 9.5, 47, 10, 50 }, 2,
                new CoordPoint(9.2, 45.5), new CoordPoint(10, 49.5));
        Polyline result = (Polyline) GeometryTransformer.transformto(ct, new CurveString(spline, 2, null));
        Spline s = (Spline) result.getSegmentAt(0);
        double[] expected = { 9.2, 45.5, 10, 49.5 };
        // The expected values are the raw tangent points pushed through the same transform in
        // place, so the tangent points must be moved as points of their own.
        ct.forward(expected, 2);
        MutablePoint start = s.getStartTangentPoint();
        MutablePoint end = s.getEndTangentPoint();
        assertArrayEquals(expected, new double[] { start.getX(), start.getY(), end.getX(), end.getY() }, 1e-6);
    }

    /** An empty point is copied as it is, not as a point with NaN ordinates. */
    @Test
    void emptyPointStaysEmpty() throws Exception {
        // Transforming an empty point must not fail and must give back a point that reports itself
        // empty and has no envelope.
        Point p = (Point) GeometryTransformer.transformto(longLatToUtm(), new PointGeometry2());
        assertTrue(p.isEmpty());
        assertNull(p.getEnvelope());
    }
}

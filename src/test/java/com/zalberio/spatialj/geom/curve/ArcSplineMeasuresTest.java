package com.zalberio.spatialj.geom.curve;

import static org.junit.jupiter.api.Assertions.*;

import com.zalberio.spatialj.geom.CoordPoint;
import com.zalberio.spatialj.geom.MutablePoint;
import org.junit.jupiter.api.Test;

class ArcSplineMeasuresTest {

    /** Start (0,0), mid (1,1), end (2,0): center (1,0), radius 1, angles pi and 0. */
    @Test
    void arcMeasures() {
        MiCircularArc arc = new MiCircularArc(new double[] {0, 0, 1, 1, 2, 0}, 2);
        MutablePoint c = arc.getCenter();
        assertEquals("1.0 0.0 1.0", c.getX() + " " + c.getY() + " " + arc.getRadius());
        assertEquals(Math.PI, arc.getStartAngle(), 1e-12);
        assertEquals(0, arc.getEndAngle(), 1e-12);
        MutablePoint mid = new CoordPoint(0, 0);
        arc.getMidPoint(mid);
        assertEquals("1.0 1.0 1.0 1.0", arc.getMidPoint().getX() + " " + arc.getMidPoint().getY() + " "
            + mid.getX() + " " + mid.getY());
        // Around center (1,0): start offset (1,-1) lies in the fourth quadrant (7pi/4), end (-1,1) in the second.
        MiCircularArc quarter = new MiCircularArc(new double[] {2, -1, 1, -Math.sqrt(2), 0, 1}, 2);
        assertEquals(7 * Math.PI / 4, quarter.getStartAngle(), 1e-9);
        assertEquals(3 * Math.PI / 4, quarter.getEndAngle(), 1e-9);
        assertNull(new MiCircularArc(new double[] {0, 0, 1, 1, 2, 2}, 2).getCenter(), "collinear");
    }

    /** First and third points coincide: a full circle whose diameter runs from (0,0) to (2,0). */
    @Test
    void fullCircleCenterAndRadius() {
        MiCircularArc circle = new MiCircularArc(new double[] {0, 0, 2, 0, 0, 0}, 2);
        MutablePoint c = circle.getCenter();
        assertEquals("1.0 0.0 1.0", c.getX() + " " + c.getY() + " " + circle.getRadius());
    }

    /** A start or end point straight below the center (1,0), offset (0,-1), lies at 3pi/2. */
    @Test
    void straightDownAngleIsThreeHalfPi() {
        assertEquals(3 * Math.PI / 2, new MiCircularArc(new double[] {1, -1, 2, 0, 1, 1}, 2).getStartAngle(), 1e-12);
        assertEquals(3 * Math.PI / 2, new MiCircularArc(new double[] {1, 1, 2, 0, 1, -1}, 2).getEndAngle(), 1e-12);
    }

    /** Slopes from the end points to their tangent points; a vertical one is infinite. */
    @Test
    void splineTangents() {
        MiSpline s = new MiSpline(new double[] {1, 1, 2, 3, 4, 4}, 2, new CoordPoint(3, 5), new CoordPoint(4, 2));
        assertEquals(2, s.getStartTangent());
        assertEquals(Double.NEGATIVE_INFINITY, s.getEndTangent());
        assertTrue(Double.isNaN(new MiSpline(new double[] {1, 1, 2, 3}, 2).getStartTangent()));
        MutablePoint t = new CoordPoint();
        s.getEndTangentPoint(t);
        assertEquals("4.0 2.0", t.getX() + " " + t.getY());
    }
}

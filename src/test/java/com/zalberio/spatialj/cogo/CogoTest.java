/*
 * Checks the computational-geometry helpers of this package against shapes small enough to work
 * out by hand: intersections, projections, spatial relations, distances, areas, curve expansion,
 * filtering, congruence, envelopes, grids and ordinate conversion. Results are turned into text by
 * s, which prints each coordinate to three decimals, so most expectations are exact strings and
 * differences below 0.0005 do not show. The shared SQUARE ring and the tolerance TOL feed most
 * calls, and sortX and sortY put intersection results in a fixed order where the expected string
 * depends on it.
 */
package com.zalberio.spatialj.cogo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;

class CogoTest {

    /**
     * Tolerance passed to every call that takes one; the offsets of 1e-9 used in the tests fall
     * well inside it.
     */
    static final double TOL = 1e-6;

    static Coordinate c(double x, double y) {
        return new Coordinate(x, y);
    }

    /**
     * Prints each coordinate as (x y) with three decimals and no separator between pairs, so (5,5)
     * then (0,0) gives "(5.000 5.000)(0.000 0.000)"; z is not printed.
     */
    static String s(Coordinate... cs) {
        StringBuilder b = new StringBuilder();
        for (Coordinate k : cs) {
            b.append(String.format("(%.3f %.3f)", k.getX(), k.getY()));
        }
        return b.toString();
    }

    /**
     * Closed 10 by 10 ring whose last point repeats the first, with the corners running
     * anticlockwise from the origin.
     */
    static final Coordinate[] SQUARE = {c(0, 0), c(10, 0), c(10, 10), c(0, 10), c(0, 0)};

    @Test
    void intersections() {
        // The diagonals of the 10 by 10 box cross at their common middle, (5,5).
        assertEquals("(5.000 5.000)", s(IntersectionFinder.intersectCrd(c(0, 0), c(10, 10), c(0, 10), c(10, 0), TOL)));
        // The lines of these two segments would meet at (5,5), beyond both segments, so no
        // intersection is found.
        assertNull(IntersectionFinder.intersect(c(0, 0), c(1, 1), c(0, 10), c(1, 9), TOL));
        // The line y = 5 crosses the right side (10,0)-(10,10) before the left side (0,10)-(0,0)
        // in the square's point order, and that is the order expected here.
        assertEquals("(10.000 5.000)(0.000 5.000)",
            s(IntersectionFinder.intersectCrd(new Coordinate[] {c(-5, 5), c(15, 5)}, SQUARE, TOL)));
        Circle circle = new Circle(c(0, 0), 5);
        // The x axis cuts the radius 5 circle at x = -5 and x = 5; sortX fixes their order for the
        // string compare.
        assertEquals("(-5.000 0.000)(5.000 0.000)", s(sortX(IntersectionFinder.intersectCrd(c(-10, 0), c(10, 0), circle, TOL))));
        Arc upper = new Arc(c(-5, 0), c(0, 5), c(5, 0));
        // The segment from (0,0) up to (0,10) meets the arc through (-5,0), (0,5), (5,0) only at
        // its top point.
        assertEquals("(0.000 5.000)", s(IntersectionFinder.intersectCrd(c(0, 0), c(0, 10), upper, TOL)));
        // The circle through (0,0), (5,5), (10,0) has centre (5,0) and radius 5; together with x²
        // + y² = 25 this gives x = 2.5 and y = ±√18.75 ≈ ±4.330.
        assertEquals("(2.500 -4.330)(2.500 4.330)",
            s(sortY(IntersectionFinder.intersectCrd(circle, new Circle(c(0, 0), c(5, 5), c(10, 0)), TOL))));
        // A bow tie crosses itself once, at its middle (the open line's first and last segments do not meet).
        assertEquals("(5.000 5.000)",
            s(IntersectionFinder.intersectCrd(new Coordinate[] {c(0, 0), c(10, 10), c(10, 0), c(0, 10), c(-5, 10)}, TOL)));
    }

    @Test
    void circleCircleIntersectionLiesOnBothCircles() {
        // (4,-3) is 5 from (0,0) and also from (7,1), since 3² + 4² = 25; (3,4) is likewise 4 and
        // 3 away from (7,1) in x and y.
        assertEquals("(4.000 -3.000)(3.000 4.000)",
            s(sortY(IntersectionFinder.intersectCrd(new Circle(c(0, 0), 5), new Circle(c(7, 1), 5), TOL))));
    }

    @Test
    void lineCircleIntersectionLiesOnTheCircle() {
        // On y = 4 the circle x² + y² = 25 gives x² = 9, so x = ±3.
        assertEquals("(-3.000 4.000)(3.000 4.000)",
            s(sortX(IntersectionFinder.intLineCrd(c(-10, 4), c(10, 4), new Circle(c(0, 0), 5), TOL))));
    }

    @Test
    void segmentCircleIntersectionLeavesEndPointsUnchanged() {
        Coordinate a1 = c(-5, 0);
        // a2 sits 1e-7 short of the circle point (5,0), within TOL; both end points are read back
        // after the call and compared at three decimals.
        Coordinate a2 = c(4.9999999, 0);
        IntersectionFinder.intersectCrd(a1, a2, new Circle(c(0, 0), 5), TOL);
        assertEquals("(-5.000 0.000)(5.000 0.000)", s(a1, a2));
    }

    @Test
    void openLineFirstAndLastSegmentsMayCross() {
        // The last segment, from (4,2) to (2,-2), follows y = 2x - 6 and reaches y = 0 at x = 3,
        // on the first segment from (0,0) to (4,0).
        assertEquals("(3.000 0.000)",
            s(IntersectionFinder.intersectCrd(new Coordinate[] {c(0, 0), c(4, 0), c(4, 2), c(2, -2)}, TOL)));
    }

    /**
     * Sorts in place and returns the same array, so the call can nest inside s.
     */
    static Coordinate[] sortX(Coordinate[] a) {
        java.util.Arrays.sort(a, (p, q) -> Double.compare(p.getX(), q.getX()));
        return a;
    }

    static Coordinate[] sortY(Coordinate[] a) {
        java.util.Arrays.sort(a, (p, q) -> Double.compare(p.getY(), q.getY()));
        return a;
    }

    @Test
    void projectionAndOffset() {
        // (3,4) drops straight onto the x axis at (3,0); for (-3,4) the foot (-3,0) lies before
        // the segment start, and with the flag true the result is the start point (0,0).
        assertEquals("(3.000 0.000)", s(CogoGeometry.projectCrd(c(3, 4), c(0, 0), c(10, 0), true, TOL)));
        assertEquals("(0.000 0.000)", s(CogoGeometry.projectCrd(c(-3, 4), c(0, 0), c(10, 0), true, TOL)));
        assertEquals("(0.000 -2.000)", s(CogoGeometry.projectOffset(c(0, 0), c(10, 0), 2, 2)));
        // At a distance of 5 the parallel lies on the negative y side when travelling from (0,0)
        // to (10,0).
        assertEquals("(0.000 -5.000)(10.000 -5.000)", s(CogoGeometry.getParallelLine(c(0, 0), c(10, 0), 5, TOL)));
        assertEquals("(5.000 0.000)", s(CogoGeometry.getMiddlePt(c(0, 0), c(10, 0))));
    }

    @Test
    void spatialRelations() {
        // (10,5) lies on the right side between two corners and gives BOUNDARY, while the corner
        // (10,10) gives VERTEX.
        assertEquals(SpatialRelations.INSIDE, SpatialRelations.inside(c(5, 5), SQUARE, TOL));
        assertEquals(SpatialRelations.OUTSIDE, SpatialRelations.inside(c(15, 5), SQUARE, TOL));
        assertEquals(SpatialRelations.BOUNDARY, SpatialRelations.inside(c(10, 5), SQUARE, TOL));
        assertEquals(SpatialRelations.VERTEX, SpatialRelations.inside(c(10, 10), SQUARE, TOL));
        assertTrue(SpatialRelations.touch(c(5, 0), SQUARE, TOL));
        // (0,5) is the top of the upper half arc; (0,-5) lies on the same circle but on the half
        // the arc does not cover.
        assertTrue(SpatialRelations.touch(c(0, 5), new Arc(c(-5, 0), c(0, 5), c(5, 0)), TOL));
        assertFalse(SpatialRelations.touch(c(0, -5), new Arc(c(-5, 0), c(0, 5), c(5, 0)), TOL));
        // The first pair shares the square from 4 to 5 in x and y; in the second pair a gap from 5
        // to 6 keeps them apart.
        assertTrue(SpatialRelations.overlap(new Envelope(0, 0, 5, 5), new Envelope(4, 4, 9, 9)));
        assertFalse(SpatialRelations.overlap(new Envelope(0, 0, 5, 5), new Envelope(6, 6, 9, 9)));
        assertEquals(SpatialRelations.INSIDE, SpatialRelations.inside(c(1, 1), new Circle(c(0, 0), 5), TOL));
        assertTrue(SpatialRelations.collinear(c(0, 0), c(1, 1), c(3, 3)));
    }

    @Test
    void pointOnSegmentWithinTolerance() {
        assertTrue(SpatialRelations.touch(c(1, 1 + 1e-9), c(0, 0), c(2, 2), TOL));
        assertTrue(SpatialRelations.touch(c(1, 1e-9), c(0, 0), c(2, 0), TOL));
    }

    @Test
    void singlePointVectorIsJudgedAsAPoint() {
        // A one-point array gets the same answers as the point alone.
        assertEquals(SpatialRelations.INSIDE, SpatialRelations.inside(new Coordinate[] {c(5, 5)}, SQUARE, TOL));
        assertEquals(SpatialRelations.BOUNDARY, SpatialRelations.inside(new Coordinate[] {c(10, 5)}, SQUARE, TOL));
    }

    @Test
    void pointComparatorTiesPointsWithoutCoordinates() {
        PointComparator cmp = new PointComparator(PointComparator.PNTCMP_CRD);
        // Two points without a coordinate compare as equal under the coordinate comparison.
        assertEquals(0, cmp.compare(new IndexedPoint((Coordinate) null), new IndexedPoint((Coordinate) null)));
    }

    @Test
    void distancesAreaPerimeter() {
        assertEquals(5, CogoDistance.dist(c(0, 0), c(3, 4)), TOL);
        // (3,4) is 4 above the segment on the x axis, and (8,0) is 3 beyond the circle of radius
        // 5.
        assertEquals(4, CogoDistance.dist(c(3, 4), new Coordinate[] {c(0, 0), c(10, 0)}), TOL);
        assertEquals(3, CogoDistance.dist(c(8, 0), new Circle(c(0, 0), 5)), TOL);
        // The area is compared as an absolute value, so the test does not depend on the sign that
        // the ring's orientation gives.
        assertEquals(100, Math.abs(AreaCalculator.area(SQUARE)), TOL);
        assertEquals(40, PerimeterCalculator.perimeter(SQUARE), TOL);
        assertEquals(Math.PI * 25, AreaCalculator.area(new Circle(c(0, 0), 5)), TOL);
        assertEquals(Math.PI * 5, PerimeterCalculator.perimeter(new Arc(c(-5, 0), c(0, 5), c(5, 0))), TOL);
        assertEquals(Math.PI * 10, PerimeterCalculator.perimeter(new Circle(c(0, 0), 5)), TOL);
    }

    @Test
    void pointToArcDistanceTakesTheNearerEndOffTheArc() {
        // The circle through (7,1), (5,5) and (-3,1) has centre (2,1) and radius 5. (2,-5) lies
        // straight below the centre, under the half the arc leaves out, so the distance goes to an
        // end point: both ends give √(5² + 6²) = √61.
        Arc upperHalf = new Arc(c(7, 1), c(5, 5), c(-3, 1));
        assertEquals(Math.sqrt(61), CogoDistance.dist(c(2, -5), upperHalf), TOL);
        Arc quarter = new Arc(c(5, 0), c(3.5355339, 3.5355339), c(0, 5));
        // (5,-5) is below the quarter arc from (5,0) to (0,5), so its nearest arc point is the end
        // (5,0), 5 away; (6,6) lies on the 45 degree ray through the arc, so its distance is
        // radial, 6√2 - 5.
        assertEquals(5, CogoDistance.dist(c(5, -5), quarter), TOL);
        assertEquals(6 * Math.sqrt(2) - 5, CogoDistance.dist(c(6, 6), quarter), TOL);
    }

    @Test
    void expansion() {
        ExpansionSettings set = new ExpansionSettings();
        // With default settings, every expanded point must lie on the radius 5 circle on its upper
        // side, and the list must start and end on the arc's end points.
        List arc = CogoExpander.expand(new Arc(c(-5, 0), c(0, 5), c(5, 0)), set);
        assertTrue(arc.size() > 2);
        for (Object o : arc) {
            assertEquals(5, CogoDistance.dist(c(0, 0), (Coordinate) o), 1e-6);
            assertTrue(((Coordinate) o).getY() >= -1e-9);
        }
        assertEquals("(-5.000 0.000)(5.000 0.000)", s((Coordinate) arc.get(0), (Coordinate) arc.get(arc.size() - 1)));
        List circle = CogoExpander.expand(new Circle(c(0, 0), 5), false, set);
        // A full circle expands to exactly as many points as getNumPoints reports for the same
        // settings.
        assertEquals(CogoExpander.getNumPoints(new Circle(c(0, 0), 5), set), circle.size());
        Coordinate[] knots = {c(0, 0), c(5, 5), c(10, 0)};
        List spline = CogoExpander.expand(new Spline2(knots), set);
        assertEquals("(0.000 0.000)(10.000 0.000)", s((Coordinate) spline.get(0), (Coordinate) spline.get(spline.size() - 1)));
        assertTrue(spline.size() > 3);
    }

    @Test
    void twoPointSplineWithTangentExpands() {
        List spline = CogoExpander.expand(new Spline2(new Coordinate[] {c(0, 0), c(10, 0)}, Math.PI / 4, 2), new ExpansionSettings());
        assertEquals("(0.000 0.000)(10.000 0.000)", s((Coordinate) spline.get(0), (Coordinate) spline.get(spline.size() - 1)));
    }

    @Test
    void givenEndTangentIsKept() {
        // Four knots with an end tangent of π; the heading of the last expanded segment, from
        // atan2 in radians, must stay within 0.05 of it.
        Spline2 curve = new Spline2(new Coordinate[] {c(0, 0), c(10, 0), c(12, 6), c(5, 11)}, Math.PI, 2);
        List spline = new TensionSpline(curve, 128).getExpansion();
        Coordinate p = (Coordinate) spline.get(spline.size() - 2);
        Coordinate q = (Coordinate) spline.get(spline.size() - 1);
        assertEquals(curve.getEndTangentRad(), Math.atan2(q.getY() - p.getY(), q.getX() - p.getX()), 0.05);
    }

    @Test
    void squareRingSplineHasTheSquaresSymmetry() {
        List ring = CogoExpander.expand(new Spline2(SQUARE), new ExpansionSettings());
        // The closed ring repeats its end point once, so the remaining size - 1 points split into
        // four equal sides.
        int side = (ring.size() - 1) / 4;
        for (int k = 0; k <= side; k++) {
            // A quarter turn about (5,5) maps each side's curve onto the next side's.
            Coordinate p = (Coordinate) ring.get(k);
            // A quarter turn of (x,y) about (5,5) gives (10 - y, x); the corner (0,0), for
            // instance, goes to (10,0), the next corner of SQUARE.
            assertEquals(s(c(10 - p.getY(), p.getX())), s((Coordinate) ring.get(k + side)), "point " + k);
        }
    }

    @Test
    void lineFilterKeepsBothEndsWhenAllPointsAreNear() {
        assertEquals("(0.000 0.000)(2.000 0.000)", s(LineFilter.filterDistance2D(new Coordinate[] {c(0, 0), c(1, 0), c(2, 0)}, 5)));
    }

    @Test
    void lineFilter() {
        Coordinate[] line = {c(0, 0), c(0.01, 0), c(5, 0), c(10, 0), c(10, 10)};
        // (0.01,0) is under 0.1 from (0,0) and is dropped by distance; filterBend2D also drops
        // (5,0), which lies on the straight run from (0,0) to (10,0).
        assertEquals("(0.000 0.000)(5.000 0.000)(10.000 0.000)(10.000 10.000)", s(LineFilter.filterDistance2D(line, 0.1)));
        assertEquals("(0.000 0.000)(10.000 0.000)(10.000 10.000)", s(LineFilter.filterBend2D(line, 0.1)));
    }

    @Test
    void congruence() {
        assertTrue(CogoCongruence.equals(c(0, 0), c(0, 1e-9), TOL));
        assertFalse(CogoCongruence.equals(c(0, 0), c(0, 1), TOL));
        assertTrue(CogoCongruence.equals(new Arc(c(-5, 0), c(0, 5), c(5, 0)), new Arc(c(-5, 0), c(0, 5), c(5, 0)), TOL));
        assertTrue(CogoCongruence.equals(SQUARE, SQUARE.clone(), TOL));
    }

    @Test
    void onePointArrayHasItsDisjointPoints() {
        Coordinate[] line = {c(0, 0), c(10, 10)};
        // The indexes of points off the line are returned: (10,0) is off the diagonal, hence index
        // 0, while (10,10) is the line's end point and the answer is then null rather than an
        // empty collection.
        assertEquals(List.of(0), List.copyOf(CogoCongruence.getDisjoint(new Coordinate[] {c(10, 0)}, line, 1, TOL)));
        assertNull(CogoCongruence.getDisjoint(new Coordinate[] {c(10, 10)}, line, 1, TOL));
        // a line and a point in its bounding box but off it do not overlap
        assertFalse(SpatialRelations.overlap(line, new Coordinate[] {c(10, 0)}, TOL));
    }

    @Test
    void envelopesAnglesZ() {
        Envelope mbr = EnvelopeUtil.getMBR(new Coordinate[] {c(3, 1), c(-2, 4), c(0, -1)});
        // Lower left takes the smallest x and y over all points, (-2,-1), and upper right the
        // largest, (3,4).
        assertEquals("(-2.000 -1.000)(3.000 4.000)", s(mbr.getLL(), mbr.getUR()));
        // Clockwise over the top and anticlockwise along the bottom.
        Envelope arcBox = EnvelopeUtil.getMBR(new Arc(c(-5, 0), c(0, 5), c(5, 0)));
        // The box of each half arc reaches its apex at y 5 or -5, not only the chord from (-5,0)
        // to (5,0).
        assertEquals("(-5.000 0.000)(5.000 5.000)", s(arcBox.getLL(), arcBox.getUR()));
        arcBox = EnvelopeUtil.getMBR(new Arc(c(-5, 0), c(0, -5), c(5, 0)));
        assertEquals("(-5.000 -5.000)(5.000 0.000)", s(arcBox.getLL(), arcBox.getUR()));
        assertEquals(90, Angles.getAngleDeg(c(0, 0), c(0, 1)), TOL);
        // Quadrants are numbered 1 at upper left, 2 at upper right, 3 at lower right and 4 at
        // lower left.
        assertEquals("1 2 3 4", Angles.getQuadrant(c(-1, 1)) + " " + Angles.getQuadrant(c(1, 1)) + " "
            + Angles.getQuadrant(c(1, -1)) + " " + Angles.getQuadrant(c(-1, -1)));
        // (5,0) is halfway along the segment from z 10 to z 20, so linear interpolation gives 15.
        assertEquals(15, ZValues.getZ(c(5, 0), new Coordinate(0, 0, 10), new Coordinate(10, 0, 20)), TOL);
    }

    @Test
    void coordinateGrid() {
        CoordGrid grid = new CoordGrid(0, 0, 10, 10, 4, 4);
        assertEquals(2, grid.getColumn(25, 5));
        assertEquals(0, grid.getRow(25, 5));
        // The segment along y 5 from x 5 to x 35 must reach the cell that get(0, 3) reads.
        grid.add(c(5, 5), c(35, 5), 7);
        assertFalse(grid.isEmpty());
        assertNotNull(grid.get(0, 3));
    }

    @Test
    void ordinateConversion() {
        double[] ords = {1, 2, 3, 4, 5, 6};
        // The result is the second group of three ordinates, 4, 5, 6; toOrdinates with 2 keeps
        // only x and y.
        Coordinate k = OrdinateConverter.toCoord(ords, 3, 3);
        assertEquals("4.0 5.0 6.0", k.getX() + " " + k.getY() + " " + k.getZ());
        assertArrayEquals(new double[] {4, 5}, OrdinateConverter.toOrdinates(k, 2));
        assertEquals(6, OrdinateConverter.getNumOrdinates(3, 2));
    }

    @Test
    void arcFromCentreAndEnds() {
        // With centre (0,0), ends (5,0) and (0,5) and radius 5, the central point sits at 45
        // degrees, (5/√2, 5/√2) ≈ (3.536, 3.536), and the arc rises 5 - 5/√2 ≈ 1.464 above its
        // chord.
        Arc quarter = new Arc(c(0, 0), c(5, 0), c(0, 5), 5, false);
        assertEquals("(3.536 3.536)", s(quarter.getCentralPoint()));
        assertEquals(5 - 5 / Math.sqrt(2), quarter.getCordHigh(), TOL);
    }

    @Test
    void congruenceOfArcsAndPointPairs() {
        Arc upper = new Arc(c(-5, 0), c(0, 5), c(5, 0));
        // The same half arc given from its other end is equal; the lower half arc with the same
        // ends is not.
        assertTrue(CogoCongruence.equals(upper, new Arc(c(5, 0), c(0, 5), c(-5, 0)), TOL));
        assertFalse(CogoCongruence.equals(upper, new Arc(c(5, 0), c(0, -5), c(-5, 0)), TOL));
        // p1 and p2 coincide; p4 meets both within its own tolerance of 1.
        assertEquals(2, CogoCongruence.congruent(c(0, 0), c(0, 0), c(9, 9), new Coordinate(0, 0.5, Double.NaN, 1), TOL));
    }

    @Test
    void arcExpansionSpreadsZ() {
        // Null settings are accepted; z runs from 0 at one end to 10 at the other, so every point
        // stays in that range and the middle point lies near 5.
        List arc = CogoExpander.expand(new Arc(new Coordinate(-5, 0, 0), new Coordinate(0, 5, 5), new Coordinate(5, 0, 10)), null);
        for (Object o : arc) {
            double z = ((Coordinate) o).getZ();
            assertTrue(z >= 0 && z <= 10, "z " + z);
        }
        assertEquals(5, ((Coordinate) arc.get(arc.size() / 2)).getZ(), 0.1);
    }

    @Test
    void projectionsMaxDistanceAndMirror() {
        // A one-point array has no segment to project onto, so the result is null.
        assertNull(CogoGeometry.projectCrd(c(1, 1), new Coordinate[] {c(0, 0)}, TOL));
        // Over the segment from (2,1) to (8,3), the point farthest from the x axis segment is
        // (8,3), at distance 3.
        assertEquals(3, CogoDistance.distMax(c(0, 0), c(10, 0), c(2, 1), c(8, 3), TOL), TOL);
        assertEquals("(3.000 -4.000)", s(CogoGeometry.projectMirrorPt(c(3, 4), c(0, 0), Math.PI / 2)));
    }

    @Test
    void gridBelowAndLeftOfOrigin() {
        CoordGrid grid = new CoordGrid(0, 0, 10, 10, 4, 4);
        // x -5, left of the origin, maps to column -1 rather than 0.
        assertEquals(-1, grid.getColumn(-5, 5));
        grid.add(c(-15, 5), c(15, 5), 1);
        assertNotNull(grid.get(0, 1));
    }

    @Test
    void indexedPointDuplicates() {
        // The three copies of (1,1) each carry match index 3, and the two single points carry -1.
        Collection pts = CoordinateLists.toPointList(new Coordinate[] {c(9, 9), c(1, 1), c(1, 1), c(1, 1), c(7, 7)}, TOL);
        StringBuilder b = new StringBuilder();
        for (Object o : pts) {
            b.append(((IndexedPoint) o).getMatchIndex()).append(' ');
        }
        assertEquals("-1 3 3 3 -1 ", b.toString());
        Set set = new HashSet();
        // Equal coordinates and equal second and third arguments are enough for the set to find
        // the point, even though the last argument differs.
        set.add(new IndexedPoint(c(1, 1), 1, 2, -1));
        assertTrue(set.contains(new IndexedPoint(c(1, 1), 1, 2, 5)));
    }
}

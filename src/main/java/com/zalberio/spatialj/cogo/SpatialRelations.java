package com.zalberio.spatialj.cogo;

import java.util.Collection;
import java.util.Iterator;

/**
 * Static spatial predicates on coordinates, vectors, rings, circles, arcs and envelopes. inside()
 * methods return the INSIDE/OUTSIDE/VERTEX/BOUNDARY codes declared below; null or empty input
 * gives false or OUTSIDE.
 */
public class SpatialRelations implements java.io.Serializable {

    private SpatialRelations() {
    }

    /**
     * Determine if a coordinate touches a linear vector object
     */
    public final static boolean touch(Coordinate crd, Coordinate[] vctr, double accur) {
        // A null or empty vector touches nothing.
        if (crd == null || vctr == null || vctr.length < 1) {
            return false;
        } else {
            // A one-vertex vector is treated as a point; otherwise each consecutive pair is tested
            // as a segment and the first hit wins.
            if (vctr.length == 1) {
                return touch(crd, vctr[0], accur);
            } else {
                for (int i = 0; i < vctr.length - 1; i++) {
                    if (touch(crd, vctr[i], vctr[i + 1], accur)) {
                        return true;
                    }
                }
                return false;
            }
        }
    }

    /**
     * Determine if a coordinate lies
     * on an arc
     */
    public final static boolean touch(Coordinate crd, Arc arc, double accur) {
        if (crd == null || arc == null || !arc.isValid()) {
            return false;
        } else {
            // The point must first lie on the full circle; the cross product below then decides
            // which side of the start-end chord it is on.
            if (!touch(crd, (Circle) arc, accur)) {
                return false;
            }

            // Cross product of the vectors from crd to the start and end points. Its sign does not
            // depend on which way DX/DY subtract, since both factors of each term flip together.
            double cross = (arc.getStartPoint().DX(crd) *
                arc.getEndPoint().DY(crd)) -
                (arc.getStartPoint().DY(crd) *
                arc.getEndPoint().DX(crd));

            // A point at either end gives a cross of 0 and so takes the isClockwise() branch.
            if (cross < -1e-16) {
                return !arc.isClockwise();
            } else {
                return arc.isClockwise();
            }
        }
    }

    /**
     * Determine if a coordinate lies
     * on a circle
     */
    public final static boolean touch(Coordinate crd, Circle circle, double accur) {
        if (crd == null || circle == null || !circle.isValid()) {
            return false;
        } else {
            // On the circle when the distance from the centre is within the work tolerance of the
            // radius, on either side.
            return !(Math.abs(CogoDistance.dist(circle.getCentre(), crd) -
                circle.getRadius()) > Tolerance.getWorkTol(accur));
        }
    }

    /**
     * Determine if a coordinate lies
     * on a line segment
     */
    public final static boolean touch(Coordinate crd, Coordinate crd1, Coordinate crd2, double accur) {
        if (crd == null || crd1 == null || crd2 == null) {
            return false;
        }

        // Must precede the collinearity test: with crd1 equal to crd2 the cross product is always
        // 0, so any point would pass it.
        if (CogoCongruence.equals(crd1, crd2, accur)) {
            return touch(crd, crd1, accur);
        }
        // The distance from crd to the segment's line must be within the work tolerance of accur.
        double tol = Tolerance.getWorkTol(accur);
        if (Math.abs(crd.DX(crd2) * crd.DY(crd1) - crd.DX(crd1) * crd.DY(crd2)) >
            tol * CogoDistance.dist(crd1, crd2)) {
            return false;
        }
        // Inclusive box test widened by tol, so the segment's end points, and points just off a
        // horizontal or vertical segment, count as touching.
        if (crd.getX() >= crd1.getMinX(crd2) - tol &&
            crd.getX() <= crd1.getMaxX(crd2) + tol &&
            crd.getY() >= crd1.getMinY(crd2) - tol &&
            crd.getY() <= crd1.getMaxY(crd2) + tol
        ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Determine if a coordinate coincides
     * with another point
     */
    public final static boolean touch(Coordinate crd, Coordinate crd1, double accur) {
        if (crd == null || crd1 == null) {
            return false;
        } else {
            return CogoCongruence.equals(crd, crd1, accur);
        }
    }

    /**
     * Determine if two envelopes overlap each other
     */
    public final static boolean overlap(Envelope env1, Envelope env2) {
        if (env1 == null || env2 == null) {
            return false;
        }
        // Inclusive comparisons: boxes that only share an edge or a corner overlap.
        if (env1.getLL().getX() <= env2.getUR().getX() &&
            env1.getUR().getX() >= env2.getLL().getX() &&
            env1.getLL().getY() <= env2.getUR().getY() &&
            env1.getUR().getY() >= env2.getLL().getY()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Determine if a coordinate and an envelope overlap each other
     */
    public final static boolean overlap(Coordinate crd, Envelope env) {
        if (crd == null || env == null) {
            return false;
        }
        if (crd.getX() <= env.getUR().getX() &&
            crd.getY() <= env.getUR().getY() &&
            crd.getX() >= env.getLL().getX() &&
            crd.getY() >= env.getLL().getY()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Determine if a segement overlaps an envelope
     */
    public final static boolean overlap(Coordinate p1, Coordinate p2, Envelope env) {
        if (p1 == null || p2 == null || env == null) {
            return false;
        } else {
            // Coarse test on the segment's bounding box, so a diagonal segment can report overlap
            // when only its box meets env.
            return overlap(EnvelopeUtil.getMBR(p1, p2), env);
        }
    }

    /**
     * Determine if a circle and an envelope overlap each other
     */
    public final static boolean overlap(Circle circle, Envelope env) {
        if (circle == null || !circle.isValid() || env == null) {
            return false;
        }
        return overlap(EnvelopeUtil.getMBR(circle), env);
    }

    /**
     * Determine if an arc and an envelope overlap each other
     */
    public final static boolean overlap(Arc arc, Envelope env) {
        if (arc == null || !arc.isValid() || env == null) {
            return false;
        }
        return overlap(EnvelopeUtil.getMBR(arc), env);
    }

    /**
     * Determine if a line segment and a vector overlap each other
     */
    public final static boolean overlap(Coordinate p1, Coordinate p2, Coordinate[] vctr, double accur) {
        return overlap(CoordinateLists.toArrayCoord(p1, p2), vctr, accur);
    }

    /**
     * Determine if two vectors overlap each other
     */
    public final static boolean overlap(Coordinate[] vctr1, Coordinate[] vctr2, double accur) {
        if (vctr1 == null || vctr1.length < 1 || vctr2 == null || vctr2.length < 1) {
            return false;
        }
        // A one-vertex vector is tested as a point against vctr2.
        if (vctr1.length == 1) {
            return touch(vctr1[0], vctr2, accur);
        }
        // bounding boxes do not overlaps
        if (!overlap(EnvelopeUtil.getMBR(vctr1), EnvelopeUtil.getMBR(vctr2))) {
            return false;
        }

        // similiar vectors then true
        Collection disjointVtces = CogoCongruence.getDisjoint(vctr1, vctr2, 1, accur);
        if (disjointVtces == null) {
            return true;
        }

        // Some vertices of vector 1 but not all are consistent to some vertices of vector 2
        if (disjointVtces != null && disjointVtces.size() < vctr1.length) {
            return true;
        }

        // Some vertices of vector 1 vector 2 are disjoint
        if (disjointVtces != null && disjointVtces.size() > 0) {
            int idx = 0;
            Iterator it = disjointVtces.iterator();
            while (it.hasNext()) {
                idx = ((Integer) it.next()).intValue();
                // vctr2 is tested here as a ring.
                int code = inside(vctr1[idx], vctr2, accur);
                switch (code) {
                    case OUTSIDE:
                        // a vertex of vctr1 is outside of vctr2, then keep checking
                        continue;
                    default:
                        // a vertex of vctr1 is inside, on a vertex or on the boundary of vctr2, then true
                        return true;
                }
            }

            disjointVtces.clear();

        }

        // if vctr1/vctr2 intersect, then return true
        Collection intrList = IntersectionFinder.intersectList(vctr1, vctr2, accur);
        // Any non-null result counts as an intersection; the list is emptied before returning.
        if (intrList != null) {
            intrList.clear();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Calculate if a point is inside an envelope
     *
     * @param crd coordinate to be tested
     * @param env envelope for test
     * @return status, e.g., INSIDE, OUTSIDE
     */
    public final static int inside(Coordinate crd, Envelope env) {
        // A point on the envelope's edge counts as INSIDE; BOUNDARY is never returned here.
        return overlap(crd, env) ? INSIDE : OUTSIDE;
    }

    /**
     * Calculate if a point is inside or on the boundary of a circle
     *
     * @param crd coordinate to be tested
     * @param center center coordinate of the circle
     * @param radius radius of the circle
     * @param pcs precision
     * @param acc accuracy
     * @return status, e.g., INSIDE, BOUNDARY, OUTSIDE
     */
    public final static int inside(Coordinate crd, Coordinate center, double radius, double pcs, double acc) {
        if (crd == null || center == null) {
            return OUTSIDE;
        }
        double d1 = CogoDistance.dist(center, crd);
        double d2 = CogoDistance.dist(center, crd, radius, pcs);
        // With tol 0.1 and d2 5: d1 4.8 gives INSIDE, 4.95 gives BOUNDARY, 5.05 gives OUTSIDE. The
        // BOUNDARY band is d2 - tol < d1 <= d2.
        if ((d1 + Tolerance.getWorkTol(acc)) <= d2) {
            return INSIDE;
        } else if (Math.abs((d1 + Tolerance.getWorkTol(acc)) - d2) <= Tolerance.getWorkTol(acc)) {
            return BOUNDARY;
        } else {
            return OUTSIDE;
        }
    }

    /**
     * Calculate if a point is inside or on the boundary of a circle
     *
     * @param crd coordinate to be tested
     * @param circle a circle enclose the edge point
     * @return status, e.g., INSIDE, BOUNDARY, OUTSIDE
     */
    public final static int inside(Coordinate crd, Circle circle, double accr) {
        if (crd == null || circle == null || !circle.isValid()) {
            return OUTSIDE;
        } else {
            double distCC = CogoDistance.dist(crd, circle.getCentre());
            // A point within tolerance of the centre is INSIDE before the radius is looked at,
            // even for a radius near zero.
            if (distCC <= Tolerance.getWorkTol(accr)) {
                return INSIDE;
            } else {
                // Strict comparison: a distance exactly one tolerance off the radius is not
                // BOUNDARY.
                if (Math.abs(distCC - circle.getRadius()) < Tolerance.getWorkTol(accr)) {
                    return BOUNDARY;
                } else if (distCC < circle.getRadius()) {
                    return INSIDE;
                } else {
                    return OUTSIDE;
                }
            }
        }

    }

    /**
     * Calculate if a point is inside or on the boundary of a ring
     *
     * @param crd coordinate to be tested
     * @param ring vertices of edge of the ring
     * @return status, e.g., INSIDE, BOUNDARY, VERTEX, OUTSIDE
     */
    public final static int inside(Coordinate crd, Coordinate[] ring, double accr) {
        // Crossing-count test. Only pairs ring[i], ring[i+1] are used and there is no wrap-around,
        // so the ring must repeat its first vertex at the end to be closed.
        int status = OUTSIDE,
            incross1 = 0,
            incross2 = 0;
        double ax = 0.0,
            ay = 0.0,
            bx = 0.0,
            by = 0.0;
        double cx = 0.0,
            cy = 0.0,
            cxx = 0.0,
            cyy = 0.0;
        double aCc = 0.0;
        double acc = Tolerance.getWorkTol(accr);
        if (crd == null || ring == null || ring.length <= 0) {
            return status;
        }

        // Quick reject by the ring's bounding box, whose edges count as inside.
        if (inside(crd, EnvelopeUtil.getMBR(ring)) == OUTSIDE) {
            return OUTSIDE;
        }
        for (int i = 0; i < ring.length - 1; i++) {
            // Stops once a BOUNDARY was set without a break in the previous pass.
            if (status != OUTSIDE) {
                break;
            }
            ax = ring[i].getX() - crd.getX();
            ay = ring[i].getY() - crd.getY();
            cx = ring[i + 1].getX() - crd.getX();
            cy = ring[i + 1].getY() - crd.getY();
            // A vertex within acc of crd in both x and y (a square, not a circle) makes the result
            // VERTEX.
            if (((ax <= acc && ax >= -acc) && (ay <= acc && ay >= -acc)) ||
                ((cx <= acc && cx >= -acc) && (cy <= acc && cy >= -acc))) {
                status = VERTEX;
                break;
            }
            // Only edges whose y range reaches crd's y, widened by acc, can cross or touch.
            if ((ay <= acc && cy >= -acc) || (cy <= acc && ay >= -acc)) {
                // Edge wholly left of crd. The half-open rule (one end <= 0, the other > 0) counts
                // a vertex lying exactly on crd's y once, not twice.
                if ((ax < -acc) && (cx < -acc)) {
                    if (ay <= 0.0 && cy > 0.0) {
                        incross1++;
                    } else if (cy <= 0.0 && ay > 0.0) {
                        incross1++;
                    }
                } else if ((ax > acc) && (cx > acc)) {
                    // Edge wholly right of crd; counted the same way into incross2.
                    if (ay <= 0.0 && cy > 0.0) {
                        incross2++;
                    } else if (cy <= 0.0 && ay > 0.0) {
                        incross2++;
                    }
                } else if ((ax <= acc && ax >= -acc) && (cx <= acc && cx >= -acc) ||
                    (ay <= acc && ay >= -acc) && (cy <= acc && cy >= -acc)) {
                    // Edge vertical or horizontal through crd within tolerance; its x or y range
                    // already reaches crd, so crd lies on it.
                    status = BOUNDARY;
                } else {
                    if ((ax < 0.0) && (cx > 0.0) || (cx < 0.0) && (ax > 0.0)) {
                        // y of the edge where it crosses the vertical line through crd
                        aCc = ay - (cy - ay) * ax / (cx - ax);
                        // Example: a = (-1,-1), c = (1,1) relative to crd gives aCc = -1 -
                        // 2*(-1)/2 = 0, so crd is on the edge.
                        if (aCc <= acc && aCc >= -acc) {
                            status = BOUNDARY;
                            break;
                        }
                    }
                    if ((ay <= 0.0) && (cy > 0.0) || (cy <= 0.0) && (ay > 0.0)) {
                        // x of the edge where it crosses the horizontal line through crd
                        aCc = ax - (cx - ax) * ay / (cy - ay);
                        // Example: a = (-2,-1), c = (0,1) gives aCc = -2 - 2*(-1)/2 = -1, a
                        // crossing to the left.
                        if (aCc < -acc) {
                            incross1++;
                        } else if (aCc > acc) {
                            incross2++;
                        } else {
                            status = BOUNDARY;
                            break;
                        }
                    }
                }
            }
        }
        // INSIDE needs an odd crossing count on both the left and the right of crd.
        if (status == OUTSIDE && ((incross1 % 2) + (incross2 % 2) == 2)) {
            status = INSIDE;
        }
        return status;
    }

    /**
     * Calculate if a segment is inside or on the boundary of a polygon
     *
     * @param crd1 starting coordinate of the segment to be tested
     * @param crd2 ending coordinate of the segment to be tested
     * @param ring vertices of edges of the polygon
     * @return status, e.g., INSIDE, BOUNDARY, OUTSIDE
     */
    public final static int inside(Coordinate crd1, Coordinate crd2, Coordinate[] ring, double accr) {
        // End points decide first. Only when both are on a vertex or on the boundary is the
        // midpoint tested.
        int status = OUTSIDE;
        int result;
        if (crd1 == null || crd2 == null || ring == null || ring.length < 1) {
            return status;
        }
        // test vertex on crd1
        result = inside(crd1, ring, accr);
        // One end INSIDE or OUTSIDE decides the whole segment without testing the other end.
        if (result == INSIDE || result == OUTSIDE) {
            return result;
        }
        // test vertex on crd2
        result = inside(crd2, ring, accr);
        if (result == INSIDE || result == OUTSIDE) {
            return result;
        }
        // test middle point of segment (crd1-crd2)
        Coordinate crd = CogoGeometry.getMiddlePt(crd1, crd2);
        return inside(crd, ring, accr);
    }

    /**
     * Calculate if a vector is inside or on the boundary of a polygon
     *
     * @param vctr coordinates of the vector to be tested
     * @param ring vertices of edges of the ring
     * @return status, e.g., INSIDE, BOUNDARY, VERTEX, OUTSIDE
     */
    public final static int inside(Coordinate[] vctr, Coordinate[] ring, double accr) {
        if (vctr == null || vctr.length < 1 || ring == null || ring.length < 1) {
            return OUTSIDE;
        }
        if (vctr.length == 1) {
            // A single point is judged as a point against the ring; two points are judged
            // as a segment.
            return inside(vctr[0], ring, accr);
        } else if (vctr.length == 2) {
            return inside(vctr[0], vctr[1], ring, accr);
        }

        if (!overlap(EnvelopeUtil.getMBR(vctr), EnvelopeUtil.getMBR(ring))) {
            return OUTSIDE;
        }

        Collection disjoint = CogoCongruence.getDisjoint(vctr, ring, 1, accr);

        // VERTEX only when every vertex matches and both arrays have the same length.
        if (disjoint == null && (vctr.length == ring.length)) {
            return VERTEX;
        }
        if (disjoint != null && disjoint.size() > 0) {
            Iterator iter = disjoint.iterator();
            int code = OUTSIDE;
            while (iter.hasNext()) {
                // Unmatched vertices: the first one INSIDE or OUTSIDE decides; BOUNDARY and VERTEX
                // results move on to the next.
                code = inside(vctr[((Integer) iter.next()).intValue()], ring, accr);
                switch (code) {
                    case INSIDE:
                        return INSIDE;
                    case BOUNDARY:
                        continue;
                    case OUTSIDE:
                        return OUTSIDE;
                    default:
                        continue;
                }
            }
            disjoint.clear();
        }

        // test the middle points of segments of the
        // vector
        Coordinate middle;
        // Segment midpoints decide next, in order; the first one INSIDE or OUTSIDE wins.
        for (int i=0;i<vctr.length-1;i++) {
            middle = CogoGeometry.getMiddlePt(vctr[i],vctr[i+1]);
            switch (inside(middle,ring,accr)) {
                case INSIDE:return INSIDE;
                case OUTSIDE:return OUTSIDE;
                default:continue;
            }
        }

        // no test decided, treat the vector as lying on the boundary
        return BOUNDARY;
    }

    /**
     * Determine if three points are collinear
     */
    public final static boolean collinear(Coordinate crd, Coordinate crd1, Coordinate crd2) {
        if (crd == null || crd1 == null || crd2 == null) {
            return false;
        } else {
            // Absolute 1e-16 threshold on the cross product, not scaled by coordinate size;
            // (0,0),(1,1),(2,2) gives exactly 0.
            return Math.abs(
            crd.DX(crd2) * crd.DY(crd1) -
            crd.DX(crd1) * crd.DY(crd2)) < 1e-16 ? true : false;
        }
    }

    /**
     * Determine if segment (crd, crd1) is parallel to segment (crd2, crd3)
     */
    public final static boolean collinear(Coordinate crd, Coordinate crd1, Coordinate crd2, Coordinate crd3) {
        if (crd == null || crd1 == null || crd2 == null || crd3 == null) {
            return false;
        } else {
            // Parallel when the cross product of direction crd->crd1 and direction crd2->crd3 is
            // below 1e-16; the segments need not share a line.
            return Math.abs(
            crd2.DX(crd3) * crd.DY(crd1) -
            crd2.DY(crd3) * crd.DX(crd1)) < 1e-16 ? true : false;
        }
    }

    /**
     * Status codes; no method in this class returns OVERLAPED.
     */
    public final static int OVERLAPED = 1;
    public final static int INSIDE = 2;
    public final static int OUTSIDE = 3;
    public final static int VERTEX = 4;
    public final static int BOUNDARY = 5;

    /**
     * Any code not listed maps to "UNKNOWN".
     */
    public final static String toString(int type) {
        switch (type) {
            case INSIDE:
                return new String("INSIDE");
            case OUTSIDE:
                return new String("OUTSIDE");
            case BOUNDARY:
                return new String("BOUNDARY");
            case OVERLAPED:
                return new String("OVERLAPED");
            case VERTEX:
                return new String("VERTEX");
            default:
                return new String("UNKNOWN");
        }
    }
}

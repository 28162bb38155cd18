package com.zalberio.spatialj.cogo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 *  CogoCongruence is the collection of static functions to perform congruence relationship
 *  on coordinates and simple geometrical objects.
*/

public final class CogoCongruence implements Serializable {
    /**
     * Only static functions are offered, so no instance is ever created.
     */
    private CogoCongruence() {
    }

    /**
     * equals.
     * this function returns true if the planar distance between the given coordinates
     * is less than or equal to the given distance. In case the distance tolerance is very
     * small this function will return true if the coordinates
     * are very close to each other in the planar space.
     * @param p1 a coordinate.
     * @param p2 a coordinate.
     * @param distTol distance tolerance.
     * @return true if the coordinates are within the given distance, otherwise false.
     */
    public static final boolean equals(Coordinate p1, Coordinate p2, double distTol) {
        // 1.0E-10 is the floor below which a tolerance counts as zero. The sign of distTol is
        // dropped, so -0.5 acts like 0.5.
        double tempTol = 1.0E-10;
        double dTol = Math.abs(distTol);

        // A null point is never equal to anything, not even to another null.
        if (p1 == null || p2 == null)
            return false;
        // With a usable tolerance this is a plain distance test.
        if (dTol > tempTol) {
            double dist = CogoDistance.dist(p1, p2);
            if (dist <= dTol)
                return true;

            // This absorbs rounding when the distance equals the tolerance to within 1e-10.
            // Example: tolerance 0.5 and distance 0.50000000005 gives true.
            if (Math.abs(dist - dTol) <= tempTol)
                return true;

            return false;
        }

        // For a zero or tiny tolerance, each axis is compared against 1e-10. Points that differ by
        // 1e-10 in both x and y (about 1.41e-10 apart) count as equal.
        if ((Math.abs(p1.DX(p2)) <= tempTol) && (Math.abs(p1.DY(p2)) <= tempTol))
            return true;

        // This accepts any planar distance from 0 up to 2e-10, since |d - 1e-10| <= 1e-10.
        if (Math.abs(CogoDistance.dist(p1, p2) - tempTol) <= tempTol)
            return true;

        return false;
    }

    /**
     * equals3D.
     * this function returns true if the 3D distance between the points of
     * given coordinates is less than or equal to the given distance. In case the distance tolerance is very
     * small this function will return true if the coordinates
     * are very close to each other in 3D space. If either coordinate has no z value the
     * planar comparison is used.
     * @param p1 a coordinate.
     * @param p2 a coordinate.
     * @param distTol distance tolerance.
     * @return true if the coordinates are within the given (3D) distance, otherwise false.
     */
    public static final boolean equals3D(Coordinate p1, Coordinate p2, double distTol) {
        double tempTol = 1.0E-10;
        double dTol = Math.abs(distTol);

        if (p1 == null || p2 == null)
            return false;

        // If either point has no z value, the planar test is used with the tolerance already made
        // positive.
        if (ZValues.isUnset(p1) || ZValues.isUnset(p2))
            return equals(p1, p2, dTol);

        if (dTol > tempTol) {
            double dist3D = CogoDistance.dist3D(p1, p2);
            if (dist3D <= dTol)
                return true;

            if (Math.abs(dist3D - dTol) <= tempTol)
                return true;

            return false;
        }

        // For a tiny tolerance this accepts any 3D distance up to 2e-10.
        if (Math.abs(CogoDistance.dist3D(p1, p2) - tempTol) <= tempTol){
            return true;
        }

        return false;
    }

    /**
     * equals.
     * this function returns true if the start and the end point of the given chord (c1) and
     * the second chord (c2) are congruent with each other.
     * In other words the length and orientation of two chord are equal despite the fact that the
     * chord line is drawn in opposite directions (c1 is equal c2 in case c1.start=c2.end and c1.end=c2.start).
     * @param ptBegin1 start point of the first chord.
     * @param ptEnd1 end point of the first chord.
     * @param ptBegin2 start point of the second chord.
     * @param ptEnd2 end point of the second chord.
     * @param tol distance tolerance for comparison.
     * @return true if the congruence is true, otherwise false.
     */
    public static final boolean equals(Coordinate ptBegin1, Coordinate ptEnd1, Coordinate ptBegin2, Coordinate ptEnd2,
                                       double tol) {
        // A chord with a null end point never matches.
        if (ptBegin1 == null || ptEnd1 == null || ptBegin2 == null || ptEnd2 == null)
            return false;

        // && binds tighter than ||, so the same-direction pairing and the reversed pairing are two
        // separate alternatives.
        return ((CogoCongruence.equals(ptBegin1, ptBegin2, tol) &&
                CogoCongruence.equals(ptEnd1, ptEnd2, tol)) ||
                CogoCongruence.equals(ptBegin1, ptEnd2, tol) &&
                        CogoCongruence.equals(ptEnd1, ptBegin2, tol));
    }

    /**
     * equals.
     * this function returns true if second arc a2 is congruent with first arc a1, depending on orientation
     * and specific r, c, and p.
     * @param a1 first arc.
     * @param a2 second arc.
     * @param tol distance tolerance for comparison.
     * @return true if arcs are congruent, otherwise false.
     */
    public static final boolean equals(Arc a1, Arc a2, double tol) {
        // An invalid arc never compares equal, not even to itself.
        if (a1 == null || !a1.isValid() || a2 == null || !a2.isValid())
            return false;

        // When both arcs have the same orientation, the radii must agree within the work
        // tolerance, and the centre, start and end points must each agree within tol.
        if (a1.isClockwise() == a2.isClockwise()) {
            if (Math.abs(a1.getRadius() - a2.getRadius()) <= Tolerance.getWorkTol(tol))
                if (equals(a1.getCentre(), a2.getCentre(), tol))
                    if (equals(a1.getStartPoint(), a2.getStartPoint(), tol))
                        if (equals(a1.getEndPoint(), a2.getEndPoint(), tol))
                            return true;
        }
        // With opposite orientations, the radii and centres must agree in the same way and the
        // end points must be swapped.
        if (a1.isClockwise() != a2.isClockwise() &&
                Math.abs(a1.getRadius() - a2.getRadius()) <= Tolerance.getWorkTol(tol) &&
                equals(a1.getCentre(), a2.getCentre(), tol) &&
                equals(a1.getStartPoint(), a2.getEndPoint(), tol) &&
                equals(a1.getEndPoint(), a2.getStartPoint(), tol))
            return true;
        return false;
    }

    /**
     * equals.
     * this function returns true if given two arrays of coordinates are congruent.
     * @param segs1 an array of coordinates (linear segment).
     * @param segs2 an array of coordinates (linear segment).
     * @param tol minimum tolerance for congruency of points.
     * @return true if congruent, otherwise false.
     */
	public static final boolean equals(Coordinate[] segs1, Coordinate[] segs2, double tol) {
        // The array is congruent for any result except -1. The comparator uses tol itself (through
        // the work tolerance) rather than the larger tolerance of each point pair.
        return (congruent(segs1, segs2, new PointComparator(PointComparator.PNTCMP_CRD_TOL_ID, tol)) != -1);
    }

    /**
     * congruent.
     * this function returns -1 if the two points are not congruent within the maximum tolerance
     * of the two points. Otherwise it returns 2 if the tolerance of the first point is greater than
     * the tolerance of the second point, else 1.
     * @param p1 a coordinate.
     * @param p2 a coordinate.
     * @param tol minimum tolerance for congruency.
     * @return 1, 2, or -1 depending on congruent.
     */
    public static final int congruent(Coordinate p1, Coordinate p2, double tol) {
        if (p1 == null || p2 == null)
            return -1;

        if (!equals(p1, p2, p1.getMaxTol(p2, tol)))
            return -1;

        // The result only reports which point has the larger own tolerance. A tie gives 1.
        if (p1.getTol() > p2.getTol())
            return 2;

        return 1;
    }

    /**
     * congruent.
     * this function returns 0 if the points p1, p2 are congruent with the points p3, p4 (in either order)
     * within the maximum tolerance of each pair.
     * it returns 1 if p3 and p4 coincide and one of p1, p2 is congruent to both of them.
     * it returns 2 if p1 and p2 coincide and one of p3, p4 is congruent to both of them.
     * it returns -1 otherwise.
     * @param p1 a coordinate.
     * @param p2 a coordinate.
     * @param p3 a coordinate.
     * @param p4 a coordinate.
     * @param tol minimum tolerance for congruency.
     * @return 0, 1, 2, or -1 depending on congruent.
     */
    public static final int congruent(Coordinate p1, Coordinate p2, Coordinate p3, Coordinate p4, double tol) {
        if (p1 == null || p2 == null || p3 == null || p4 == null)
            return -1;

        // Either pairing of the end points gives 0, so direction does not matter.
        if (equals(p1, p3, p1.getMaxTol(p3, tol)) &&
                equals(p2, p4, p2.getMaxTol(p4, tol)))
            return 0;

        if (equals(p1, p4, p1.getMaxTol(p4, tol)) &&
                equals(p2, p3, p2.getMaxTol(p3, tol)))
            return 0;

        // Whether p3 and p4 coincide is judged with the smaller tolerance. Matching p1 or p2
        // against them uses the larger one.
        if (equals(p3, p4, p3.getMinTol(p4, tol))) {
            if (equals(p1, p3, p1.getMaxTol(p3, tol)))
                if (equals(p1, p4, p1.getMaxTol(p4, tol)))
                    return 1;

            if (equals(p2, p3, p2.getMaxTol(p3, tol)))
                if (equals(p2, p4, p2.getMaxTol(p4, tol)))
                    return 1;
        }
        // This mirrors the case above with the roles swapped: a collapsed p1-p2 pair gives 2.
        if (equals(p1, p2, p1.getMinTol(p2, tol))) {
            if (equals(p3, p1, p3.getMaxTol(p1, tol)))
                if (equals(p3, p2, p3.getMaxTol(p2, tol)))
                    return 2;

            if (equals(p4, p1, p4.getMaxTol(p1, tol)))
                if (equals(p4, p2, p4.getMaxTol(p2, tol)))
                    return 2;
        }
        return -1;
    }

    /**
     * congruent.
     * this function compares the points with the two end points of the given arc segment a1
     * and returns the result of the point pair congruence. If the points are congruent with both
     * end points (0) but the radius or the chord height of the arc is below the minimum tolerance
     * of its end points, 1 is returned.
     * it returns -1 in case none of the points are congruent to the given arc segment.
     * @param p1 a coordinate.
     * @param p2 a coordinate.
     * @param a1 arc.
     * @param tol minimum tolerance for congruency.
     * @return 0, 1, 2, or -1 depending on congruent.
     */
    public static final int congruent(Coordinate p1, Coordinate p2, Arc a1, double tol) {
        int congruent;
        if (p1 == null || p2 == null || a1 == null || !a1.isValid())
            return -1;
        congruent = congruent(p1, p2, a1.getStartPoint(), a1.getEndPoint(), tol);
        if (congruent == -1)
            return -1;
        // A full end-point match is downgraded to 1 when the radius or the chord height is below
        // the smaller end-point tolerance.
        if (congruent == 0 &&
                (a1.getRadius() < a1.getStartPoint().getMinTol(a1.getEndPoint(), tol) ||
                        a1.getCordHigh() < a1.getStartPoint().getMinTol(a1.getEndPoint(), tol)))
            return 1;

        return congruent;
    }

    /**
     * congruent.
     * this function returns 2 if the points are congruent with any segment of the given linear segment.
     * it returns -1 in case none of the points are congruent to the given linear segment.
     * @param p1 a coordinate.
     * @param p2 a coordinate.
     * @param s1 an array of coordinates.
     * @param tol minimum tolerance for congruency.
     * @return 2 or -1 depending on congruent.
     */
    public static final int congruent(Coordinate p1, Coordinate p2, Coordinate[] s1, double tol) {
        if (s1 == null || s1.length < 2 || p1 == null || p2 == null)
            return -1;

        // Every consecutive pair s1[i], s1[i+1] is tested, so 4 points give 3 segments. Any result
        // other than -1, including 1 or 2, makes the answer 2.
        for (int i = 0; i < s1.length - 1; i++)
            if (CogoCongruence.congruent(p1, p2, s1[i], s1[i + 1], tol) != -1)
                return 2;

        return -1;
    }

    /**
     * congruent.
     * this function returns 1 if given two arrays of coordinates are congruent.
     * @param p1 an array of coordinates (linear segment).
     * @param p2 an array of coordinates (linear segment).
     * @param tol minimum tolerance for congruency of points.
     * @return 1 or -1 depending on congruent.
     */
    public static final int congruent(Coordinate[] p1, Coordinate[] p2, double tol) {
        PointComparator cmp = new PointComparator(PointComparator.PNTCMP_CRD_MAXTOL, tol);
		return congruent(p1, p2, cmp);
    }

	/**
	 * congruent.
	 * this function returns 1 if given two arrays of coordinates are congruent.
	 * @param p1 an array of coordinates (linear segment).
	 * @param p2 an array of coordinates (linear segment).
	 * @param cmp point comparator used to sort and match the coordinates.
	 * @return 1 or -1 depending on congruent.
	 */
	public static final int congruent(Coordinate[] p1, Coordinate[] p2, PointComparator cmp) {
        // A null comparator, or a null or empty array, gives -1.
        if (cmp == null)
            return -1;
        if (p1 == null || p1.length < 1 || p2 == null || p2.length < 1)
            return -1;

        // Arrays with different point counts are never congruent.
        if (p1.length != p2.length)
            return -1;

        // The end points must match either directly (first-first and last-last) or reversed
        // (last-first and first-last). This rejects most pairs before the costlier sort.
        if (!equals(p1[0], p2[0], cmp.getCmpTol()) ||
                !equals(p1[p1.length - 1], p2[p2.length - 1], cmp.getCmpTol()))
            if (!equals(p1[p1.length - 1], p2[0], cmp.getCmpTol()) ||
					!equals(p1[0], p2[p2.length - 1], cmp.getCmpTol()))
                return -1;

        // check bounding boxes
        if (!SpatialRelations.overlap(EnvelopeUtil.getMBR(p1), EnvelopeUtil.getMBR(p2)))
			return -1;

		// Both arrays go into one list, tagged with id 1 or 2 to mark which array each point came
		// from.
		List vctt = new ArrayList(p1.length + p2.length);
		// place both p1 and p2 coordinates in one list
        int addRet = CoordinateLists.addPointList(p1, 1, -1, null, vctt);
        int addRet2 = CoordinateLists.addPointList(p2, 2, -1, null, vctt);

		// compare and match each coordinate
        if (addRet < 1 || addRet2 < 1)
            return -1;

        // Sorting puts points that are within tolerance next to each other. The inner loop can
        // then stop at the first point from the other array that does not match. Points from the
        // same array are stepped over without ending the scan.
        Collections.sort(vctt, cmp);
		for (int i = 0; i < vctt.size(); i++) {
			IndexedPoint indexedPt1 = (IndexedPoint)vctt.get(i);
			if (indexedPt1.getMatchIndex() == -1)
				for (int ii = i + 1; ii < vctt.size(); ii++) {
					IndexedPoint indexedPt2 = (IndexedPoint)vctt.get(ii);
					if (indexedPt1.getIds() != indexedPt2.getIds()) {
						if (cmp.match(indexedPt1, indexedPt2)) {
							// Every point in a matched group is given the list position of the
							// group's first point as its match index.
							indexedPt1.setMatchIndex(i);
							indexedPt2.setMatchIndex(i);
						}
						else
							ii = vctt.size(); // ends the inner loop
					}
				}

			// A single point left without a partner in the other array makes the whole comparison
			// fail.
			if (indexedPt1.getMatchIndex() == -1)
				return -1;
		} // for (i
        return 1;
    }

	/**
	 * getDisjoint.
	 * this function returns the indexes of the coordinates that have no congruent counterpart
	 * in the other array.
	 * @param p1 p1 an array of coordinates (linear segment).
	 * @param p2 another array of coordinates (linear segment).
	 * @param srcId the id of coordinates to be returned (1 for p1, 2 for p2, 0 for both).
	 * @param tol minimum tolerance for congruency of points.
	 * @return indexes of unmatched coordinates, or null if there are none.
	 */
	public static final Collection getDisjoint(Coordinate[] p1, Coordinate[] p2, int srcId, double tol) {
        // Null or empty input gives null, not an empty collection.
        if (p1 == null || p1.length < 1 || p2 == null || p2.length < 1)
            return null;

        // The collection is created only when an unmatched point is found, so a null result means
        // no unmatched points.
        Collection vct = null;
        List vctt = new ArrayList(p1.length + p2.length);

		// place both p1 and p2 coordinates in one list
        PointComparator cmp = new PointComparator(PointComparator.PNTCMP_CRD_TOL_ID, tol);
        int addRet = CoordinateLists.addPointList(p1, 1, -1, null, vctt);
        int addRet2 = CoordinateLists.addPointList(p2, 2, -1, null, vctt);

		// compare and match each coordinate
        if (addRet < 1 || addRet2 < 1)
            return vct;

        // The method only gets here if each array added at least one point. This is the same
        // sort-and-scan matching as in congruent.
        Collections.sort(vctt, cmp);
		for (int i = 0; i < vctt.size(); i++) {
			IndexedPoint indexedPt1 = (IndexedPoint)vctt.get(i);
			if (indexedPt1.getMatchIndex() == -1)
				for (int ii = i + 1; ii < vctt.size(); ii++) {
					IndexedPoint indexedPt2 = (IndexedPoint)vctt.get(ii);
					if (indexedPt1.getIds() != indexedPt2.getIds()) {
						if (cmp.match(indexedPt1, indexedPt2)) {
							indexedPt1.setMatchIndex(i);
							indexedPt2.setMatchIndex(i);
						}
						else
							ii = vctt.size(); // ends the inner loop
					}
				}

			if (indexedPt1.getMatchIndex() == -1) {
                // Only unmatched points from the requested source are reported; srcId 0 reports
                // both arrays. Each entry is the point's index as stored by addPointList.
                if (indexedPt1.getIds() == srcId || srcId == 0) {
					if (vct == null)
						vct = new ArrayList();
                    if (vct == null)
                        return vct;
                    vct.add(new Integer(indexedPt1.getIndex()));
                }
            }
		} // for (i

        return vct;
    }

}

/*
 * Orders and matches IndexedPoint objects, each carrying a coordinate, a geometry id, a vertex
 * index and a match index, according to one selected mode. compare gives the ordering for
 * Collections.sort, and match gives the pairing test applied afterwards. CogoCongruence uses both:
 * it sorts a merged list of two coordinate arrays with compare, then scans forward from each point
 * and pairs it, through match, with later points from the other array. The tolerance is fixed by
 * the constructor. The mode stays as constructed unless setCmpMode changes it, and it selects the
 * branch in both compare and match.
 */
package com.zalberio.spatialj.cogo;

import java.io.Serializable;
import java.util.Comparator;

/**
 *  PointComparator extends the IndexedPoint class by implementing the Comparator within it.
 * 	@see IndexedPoint .
*/
public class PointComparator extends IndexedPoint implements Comparator, Serializable {
	/**
	 * Mode values 1 to 10. PNTCMP_CRD has no case of its own in compare or match, so it takes the
	 * default branch: the comparator tolerance with no id or index tie-break.
	 */
	public static final int PNTCMP_CRD = 1;                 // default comparator (coordinates only)
	public static final int PNTCMP_CRD_MAXTOL = 2;          // coordinates with maximum tolerance of both points
	public static final int PNTCMP_CRD_MAXTOL_ID = 3;        // case  2, then sort geometry id ascending
	public static final int PNTCMP_CRD_MINTOL_ID = 4;       // coordinates with minimum tolerance, then sort geometry id ascending
	public static final int PNTCMP_CRD_TOL_ID = 5;           // coordinates with comparator tolerance, then sort geometry id ascending
	public static final int PNTCMP_CRD_NOTOL_ID_INDEX = 6;   // sort by exact coordinate and then by id and then by index ascending
	public static final int PNTCMP_CRD_MAXTOL_ID_INDEX = 7;  // case  2, then sort by id and then by index ascending
	public static final int PNTCMP_CRD_TOL_INDEX = 8;        // coordinates with comparator tolerance, then sort index vertex ascending
	public static final int PNTCMP_ID_INDEX = 9;            // sort by id and then by index ascending
	// mapping indexes
	public static final int PNTCMP_MATCH_INDEX = 10;        // sort by match index and then by index ascending

	/**
	 * Kept only by the one-argument constructor; the two-argument constructor replaces it.
	 */
	protected double tolerance = 1.0E-10;
	/**
	 * Any value outside the listed constants also falls to the default branch in compare and
	 * match.
	 */
	protected int cmpMode;

	/**
     * constructor.
	 * @param compareMode comparison mode. One of:
     * PNTCMP_CRD
	 *  PNTCMP_CRD_MAXTOL
	 *  PNTCMP_CRD_MAXTOL_ID
	 *  PNTCMP_CRD_MINTOL_ID
	 *  PNTCMP_CRD_TOL_ID
     * PNTCMP_CRD_NOTOL_ID_INDEX
     * PNTCMP_CRD_MAXTOL_ID_INDEX
	 *  PNTCMP_CRD_TOL_INDEX
     * PNTCMP_ID_INDEX
	 *  PNTCMP_MATCH_INDEX
	 */
	public PointComparator(int compareMode) {
		// The comparator is an IndexedPoint with no coordinate of its own; it only judges the
		// points handed to compare and match.
		super((Coordinate)null);
        setCmpMode(compareMode);
    }

	/**
     * constructor.
	 * @param compareMode comparison mode.
     * @param distTol distance tolerance.
	 */
    public PointComparator(int compareMode, double distTol) {
        super((Coordinate)null);
        // The stored value is whatever Tolerance.getWorkTol returns for distTol, so getCmpTol need
        // not return the argument unchanged.
        tolerance = Tolerance.getWorkTol(distTol);
        setCmpMode(compareMode);
    }

	/**
     * setCmpMode.
	 * set the compare mode.
	 */
    public void setCmpMode(int compareMode) {
        cmpMode = compareMode;
    }

    /**
     * getCmpTol.
     * get the tolerance.
	 */
    public double getCmpTol() {
        // CogoCongruence.congruent uses this value to compare the end points of both arrays before
        // sorting.
        return tolerance;
    }

    /**
     * compare.
     * this method is required by comparator interface and it returns zero if the given objects
	 * o1 and o2 are equal according to the compare mode, otherwise one (1), or minus
	 * one (-1) depending on which one is greater.
     * @param o1 first object.
     * @param o2 second object.
     * @return 0 if congruent, -1 if o1 < o2, otherwise 1.
     */
    public int compare(Object o1, Object o2) {

		// Null or non-IndexedPoint objects are placed after IndexedPoint objects.
		if (o1 == null || !(o1 instanceof IndexedPoint))
            return 1;
		if (o2 == null || !(o2 instanceof IndexedPoint))
            return -1;

		IndexedPoint pcmp1 = (IndexedPoint)o1;
		IndexedPoint pcmp2 = (IndexedPoint)o2;

		Coordinate p1 = pcmp1 == null ? null : pcmp1.getCrdPt();
		Coordinate p2 = pcmp2 == null ? null : pcmp2.getCrdPt();

        // Points without a coordinate sort after those with one; two without a coordinate compare
        // equal.
        if (p1 == null)
            return p2 == null ? 0 : 1;
        if (p2 == null)
            return -1;

        switch (cmpMode) {
        // Ignores coordinates entirely: match index first, then vertex index, so points paired
        // under the same match index end up next to each other.
        case PNTCMP_MATCH_INDEX:
			if (pcmp1.getMatchIndex() > pcmp2.getMatchIndex())
                return 1;
			if (pcmp1.getMatchIndex() < pcmp2.getMatchIndex())
                return -1;
			if (pcmp1.getIndex() > pcmp2.getIndex())
                return 1;
			if (pcmp1.getIndex() < pcmp2.getIndex())
                return -1;

            return 0;
        // Ignores coordinates: groups by geometry id, then orders vertices by index within each
        // id.
        case PNTCMP_ID_INDEX:
			if (pcmp1.getIds() > pcmp2.getIds())
                return 1;
			if (pcmp1.getIds() < pcmp2.getIds())
                return -1;
			if (pcmp1.getIndex() > pcmp2.getIndex())
                return 1;
			if (pcmp1.getIndex() < pcmp2.getIndex())
                return -1;

            return 0;
        // Within tolerance, only the index decides. Example with tolerance 0.01: (1.000, 2) at
        // index 5 and (1.005, 2) at index 3 are 0.005 apart, so the result is 1 because 5 > 3.
        // Farther apart, x, then y, then index decide.
        case PNTCMP_CRD_TOL_INDEX:
            if (CogoCongruence.equals(p1, p2, tolerance)) {
				if (pcmp1.getIndex() > pcmp2.getIndex())
                    return 1;
				if (pcmp1.getIndex() < pcmp2.getIndex())
                    return -1;
                return 0;
            }
            if (p1.getX() > p2.getX())
                return 1;
            if (p1.getX() < p2.getX())
                return -1;
            if (p1.getY() > p2.getY())
                return 1;
            if (p1.getY() < p2.getY())
                return -1;
			if (pcmp1.getIndex() > pcmp2.getIndex())
                return 1;
			if (pcmp1.getIndex() < pcmp2.getIndex())
                return -1;

            return 0;
        case PNTCMP_CRD_MAXTOL_ID_INDEX:
            // The tolerance for this pair comes from p1.getMaxTol(p2, tolerance), so per-point
            // tolerances can widen it. Congruent points order by id, then index.
            if (CogoCongruence.equals(p1, p2, p1.getMaxTol(p2, tolerance))) {
				if (pcmp1.getIds() > pcmp2.getIds())
                    return 1;
				if (pcmp1.getIds() < pcmp2.getIds())
                    return -1;
				if (pcmp1.getIndex() > pcmp2.getIndex())
                    return 1;
				if (pcmp1.getIndex() < pcmp2.getIndex())
                    return -1;
                return 0;
            }
            if (p1.getX() > p2.getX())
                return 1;
            if (p1.getX() < p2.getX())
                return -1;
            if (p1.getY() > p2.getY())
                return 1;
            if (p1.getY() < p2.getY())
                return -1;
			if (pcmp1.getIds() > pcmp2.getIds())
                return 1;
			if (pcmp1.getIds() < pcmp2.getIds())
                return -1;
			if (pcmp1.getIndex() > pcmp2.getIndex())
                return 1;
			if (pcmp1.getIndex() < pcmp2.getIndex())
                return -1;

            return 0;
        // Exact comparison with no tolerance. Only identical x and y reach the id and index
        // tie-breaks.
        case PNTCMP_CRD_NOTOL_ID_INDEX:
            if (p1.getX() > p2.getX())
                return 1;
            if (p1.getX() < p2.getX())
                return -1;
            if (p1.getY() > p2.getY())
                return 1;
            if (p1.getY() < p2.getY())
                return -1;
			if (pcmp1.getIds() > pcmp2.getIds())
                return 1;
			if (pcmp1.getIds() < pcmp2.getIds())
                return -1;
			if (pcmp1.getIndex() > pcmp2.getIndex())
                return 1;
			if (pcmp1.getIndex() < pcmp2.getIndex())
                return -1;

            return 0;
        // Mode used by CogoCongruence.equals for arrays and by getDisjoint. Congruent points order
        // by ascending id, so within a cluster the points of array 1 come before those of array 2.
        case PNTCMP_CRD_TOL_ID:
            if (CogoCongruence.equals(p1, p2, tolerance)) {
				if (pcmp1.getIds() > pcmp2.getIds())
                    return 1;
				if (pcmp1.getIds() < pcmp2.getIds())
                    return -1;
                return 0;
            }
            if (p1.getX() > p2.getX())
                return 1;
            if (p1.getX() < p2.getX())
                return -1;
            if (p1.getY() > p2.getY())
                return 1;
            if (p1.getY() < p2.getY())
                return -1;
			if (pcmp1.getIds() > pcmp2.getIds())
                return 1;
			if (pcmp1.getIds() < pcmp2.getIds())
                return -1;

            return 0;
        // Same as the id mode above, but the pair tolerance comes from p1.getMinTol, which can
        // narrow it.
        case PNTCMP_CRD_MINTOL_ID:
            if (CogoCongruence.equals(p1, p2, p1.getMinTol(p2, tolerance))) {
				if (pcmp1.getIds() > pcmp2.getIds())
                    return 1;
				if (pcmp1.getIds() < pcmp2.getIds())
                    return -1;
                return 0;
            }
            if (p1.getX() > p2.getX())
                return 1;
            if (p1.getX() < p2.getX())
                return -1;
            if (p1.getY() > p2.getY())
                return 1;
            if (p1.getY() < p2.getY())
                return -1;
			if (pcmp1.getIds() > pcmp2.getIds())
                return 1;
			if (pcmp1.getIds() < pcmp2.getIds())
                return -1;

            return 0;
        case PNTCMP_CRD_MAXTOL_ID:
            if (CogoCongruence.equals(p1, p2, p1.getMaxTol(p2, tolerance))) {
				if (pcmp1.getIds() > pcmp2.getIds())
                    return 1;
				if (pcmp1.getIds() < pcmp2.getIds())
                    return -1;
                return 0;
            }
            if (p1.getX() > p2.getX())
                return 1;
            if (p1.getX() < p2.getX())
                return -1;
            if (p1.getY() > p2.getY())
                return 1;
            if (p1.getY() < p2.getY())
                return -1;
			if (pcmp1.getIds() > pcmp2.getIds())
                return 1;
			if (pcmp1.getIds() < pcmp2.getIds())
                return -1;

            return 0;
        // Mode used by CogoCongruence.congruent(Coordinate[], Coordinate[], double). There is no
        // id tie-break, so congruent points keep their relative order in the list, because
        // Collections.sort is stable.
        case PNTCMP_CRD_MAXTOL:
            if (CogoCongruence.equals(p1, p2, p1.getMaxTol(p2, tolerance))) {
                return 0;
            }
			if (p1.getX() > p2.getX())
				return 1;
			if (p1.getX() < p2.getX())
				return -1;
			if (p1.getY() > p2.getY())
				return 1;
			if (p1.getY() < p2.getY())
				return -1;
			
			return 0;
		// Also handles PNTCMP_CRD.
		default:
            if (CogoCongruence.equals(p1, p2, tolerance))
                return 0;
            if (p1.getX() > p2.getX())
                return 1;
            if (p1.getX() < p2.getX())
                return -1;
            if (p1.getY() > p2.getY())
                return 1;
            if (p1.getY() < p2.getY())
                return -1;

            return 0;
        }
    }

    /**
     * Compares this comparator, as an IndexedPoint, with o under the current mode; any
     * non-IndexedPoint is unequal.
     */
    public boolean equals(Object o) {
		if (o == null || !(o instanceof IndexedPoint))
            return false;
        return (compare(this, o) == 0);
    }

    /**
     * match.
     * this method returns true if the given objects o1 and o2 match according to
	 * the compare mode, otherwise false.
     * @param o1 first object.
     * @param o2 second object.
     * @return true if congruent, otherwise false.
     */
    public boolean match(Object o1, Object o2) {
		// Null or non-IndexedPoint arguments never match, unlike compare, which still orders them.
		if (o1 == null || !(o1 instanceof IndexedPoint)) {
            return false;
        }
		if (o2 == null || !(o2 instanceof IndexedPoint)) {
            return false;
        }

		IndexedPoint pcmp1 = (IndexedPoint)o1;
		IndexedPoint pcmp2 = (IndexedPoint)o2;

		Coordinate p1 = pcmp1 == null ? null : pcmp1.getCrdPt();
		Coordinate p2 = pcmp2 == null ? null : pcmp2.getCrdPt();
        // A point without a coordinate matches nothing, even another point without a coordinate;
        // compare would call those two equal.
        if (p1 == null)
            return false;
        if (p2 == null)
            return false;

        // In the coordinate modes, match applies only the coordinate test from compare and ignores
        // ids and indexes. The caller's scan is what keeps points of the same array from pairing.
        switch (cmpMode) {
        // Both the match index and the vertex index must be equal; coordinates are not consulted.
        case PNTCMP_MATCH_INDEX:
			if (pcmp1.getMatchIndex() > pcmp2.getMatchIndex())
                return false;
			if (pcmp1.getMatchIndex() < pcmp2.getMatchIndex())
                return false;
			if (pcmp1.getIndex() > pcmp2.getIndex())
                return false;
			if (pcmp1.getIndex() < pcmp2.getIndex())
                return false;

            return true;
        // Both id and index must be equal; coordinates are not consulted.
        case PNTCMP_ID_INDEX:
			if (pcmp1.getIds() > pcmp2.getIds())
                return false;
			if (pcmp1.getIds() < pcmp2.getIds())
                return false;
			if (pcmp1.getIndex() > pcmp2.getIndex())
                return false;
			if (pcmp1.getIndex() < pcmp2.getIndex())
                return false;

            return true;
        case PNTCMP_CRD_TOL_INDEX:
            if (CogoCongruence.equals(p1, p2, tolerance))
                return true;
            return false;
        case PNTCMP_CRD_MAXTOL_ID_INDEX:
            if (CogoCongruence.equals(p1, p2, p1.getMaxTol(p2, tolerance)))
                return true;
            return false;
        // Requires exactly equal x and y; ids and indexes are not checked here.
        case PNTCMP_CRD_NOTOL_ID_INDEX:
            if (p1.getX() > p2.getX())
                return false;
            if (p1.getX() < p2.getX())
                return false;
            if (p1.getY() > p2.getY())
                return false;
            if (p1.getY() < p2.getY())
                return false;

            return true;
        // Uses the comparator tolerance, so CogoCongruence pairs points whose planar distance is
        // at most getCmpTol.
        case PNTCMP_CRD_TOL_ID:
            if (CogoCongruence.equals(p1, p2, tolerance))
                return true;
            return false;
        case PNTCMP_CRD_MINTOL_ID:
            // The pair tolerance from getMinTol applies, the same test compare uses in this mode.
            if (CogoCongruence.equals(p1, p2, p1.getMinTol(p2, tolerance)))
                return true;
            return false;
        case PNTCMP_CRD_MAXTOL_ID:
            if (CogoCongruence.equals(p1, p2, p1.getMaxTol(p2, tolerance)))
                return true;
            return false;
        case PNTCMP_CRD_MAXTOL:
            if (CogoCongruence.equals(p1, p2, p1.getMaxTol(p2, tolerance)))
                return true;
			return false;
		// Also handles PNTCMP_CRD and any unlisted mode, using the comparator tolerance.
		default:
            if (CogoCongruence.equals(p1, p2, tolerance))
                return true;

            return false;
        }
    }

}

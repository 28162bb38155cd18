package com.zalberio.spatialj.cogo;

import java.io.Serializable;

/**
 * A utility class for generalizing curves.  This is based on
 * either distance or bending of vertices of coordinate arrays,
 * in two or three dimensions.
 */
public class LineFilter implements Serializable {
	private LineFilter() {
		// I am non-instantiable from the outside
	} // end LineFilter()

	/**
	 * Filter a set of path vertices according to distance.
	 */
	public final static Coordinate[] filterDistance2D(Coordinate[] pts, double distance) {
		return LineFilter.filterByDistance(pts, distance, false);
	} // end filterDistance2D()

	/**
	 * Filter a set of path vertices in three dimensions according to distance.
	 */
	public final static Coordinate[] filterDistance3D(Coordinate[] pts, double distance) {
		return LineFilter.filterByDistance(pts, distance, true);
	} // end filterDistance3D()

	private final static Coordinate[] filterByDistance(Coordinate[] pts,
													   double distance,
													   boolean use3D) {
		// The input array itself is returned when nothing is dropped, for null or fewer than 3
		// points, and when the distance is 0.
		Coordinate[] refined = pts;
		int i, j, flagged;
		i = j = flagged = 0;

		// A negative distance is treated as its magnitude.
		distance = Math.abs(distance);

		if (pts != null && pts.length > 2 && distance > 0.0) {
			byte[] flags = new byte[pts.length];

			flagged = pts.length;
			// Greedy pass: from each kept vertex, later vertices within distance are flagged until
			// one lies beyond it. With points at x=0,1,2,10 and a distance of 2.5, only 0 and 10
			// remain.
			for (i = 0; i < pts.length - 1; i++) {
				if (flags[i] <= 0) {
					for (j = i + 1; j < pts.length; j++) {
						if (flags[j] <= 0) {

							if ((use3D == false && CogoDistance.dist(pts[i], pts[j]) > distance) ||
								(use3D == true && CogoDistance.dist3D(pts[i], pts[j]) > distance)) {
								break;
							} // end if

							// The last vertex is never dropped. If it lies within distance, the
							// current vertex is dropped instead, except vertex 0, so both
							// endpoints survive.
							if (j == pts.length - 1) {
								flags[i] = (i == 0) ? (byte)0 : (byte)1;
							}
							else {
								flags[j] = 1;
							} // end if

							// Counts the surviving vertices, which sizes the result array.
							if (flags[i] != 0 || flags[j] != 0) {
								flagged--;
							} // end if

						} // end if

					} // end for

				} // end if

			} // end for

			if (flagged < pts.length) {
				refined = new Coordinate[flagged];
				flagged = 0;
				for (i = 0; i < pts.length; i++) {
					if (flags[i] == 0) {
						refined[flagged++] = pts[i];
					} // end if

				} // end for

			}
			else {
				refined = pts;
			} // end if

			flags = null;
		} // end if

		i = j = flagged = 0;
		return refined;
	} // end filterByDistance()

	/**
	 * Filter a set of path vertices according to relative bending
	 * using a vertices perpendicular distance from the line between
	 * its neighbouring vertices.
	 */
	public final static Coordinate[] filterBend2D(Coordinate[] pts, double bendFrom) {
		return LineFilter.filterByBend(pts, bendFrom, false);
	} // end filterBend2D()

	/**
	 * Filter a set of path vertices in three dimensions according to relative
	 * bending using a vertices perpendicular distance from the line between
	 * its neighbouring vertices.
	 */
	public final static Coordinate[] filterBend3D(Coordinate[] pts, double bendFrom) {
		return LineFilter.filterByBend(pts, bendFrom, true);
	} // end filterBend3D()

	protected final static Coordinate[] filterByBend(Coordinate[] pts, double bendFrom, boolean use3D) {
		Coordinate[] refined = pts;
		int i, flagged;
		i = flagged = 0;

		bendFrom = Math.abs(bendFrom);

		if (pts != null && pts.length > 2 && bendFrom > 0.0) {
			byte[] flags = new byte[pts.length];
			// The first and last vertices are never flagged; only interior vertices can be
			// removed.
			markBend(pts, bendFrom, flags, 0, pts.length - 1, use3D);

			refined = pts;

			for (i = flagged = 0; i < pts.length; i++) {
				if (flags[i] == 0) {
					flagged++;
				} // end if

			} // end for

			if (flagged < pts.length) {
				refined = new Coordinate[flagged];
				flagged = 0;
				for (i = 0; i < pts.length; i++) {
					if (flags[i] == 0) {
						refined[flagged++] = pts[i];
					} // end if

				} // end for

			} // end if
		} // end if

		i = flagged = 0;

		return refined;
	} // end filterByBend()

	private final static void markBend(Coordinate[] pts,
									   double bendFrom,
									   byte[] flags,
									   int from,
									   int to,
									   boolean use3D) {
		int mark, i;
		mark = i = 0;

		double far = 0.0;
		double dist = 0.0;

		// Finds the interior vertex farthest from the chord between from and to.
		for (i = from + 1; i < to; i++) {
			if (flags[i] == 0) {
				if (use3D == true) {
					dist = CogoDistance.dist3D(pts[i], pts[from], pts[to]);
				}
				else {
					dist = CogoDistance.dist(pts[i], pts[from], pts[to]);
				} // end if

				if (dist > far) {
					far = dist;
					mark = i;
				} // end if

			} // end if

		} // end for

		// If every interior vertex lies within bendFrom of the chord, all of them are dropped.
		if (far < bendFrom) {
			for (i = from + 1; i < to; i++) {
				flags[i] = 1;
			} // end for

			mark = i = 0;
			far = dist = 0.0;
			return;

		}
		else {
			// Otherwise the farthest vertex is kept, and each side is refined separately; spans
			// with no interior vertex are skipped.
			if (mark > from + 1) {
				markBend(pts, bendFrom, flags, from, mark, use3D);
			} // end if

			if (mark < to - 1) {
				markBend(pts, bendFrom, flags, mark, to, use3D);
			} // end if

			mark = i = 0;
			far = dist = 0.0;
		} // end if

	} // end markBend()

	/**
	 * Filter a set of path vertices in order to apply relative truncation.
	 * This filter performs truncation by distance; a closed path of three
	 * vertices is handled separately.
	 */
	public final static Coordinate[] filter2D(Coordinate[] pts, double tol) {
		return LineFilter.filterWithClosure(pts, tol, false);
	} // end filter2D()

	/**
	 * Filter a set of path vertices in order to apply relative truncation.
	 * This filter performs truncation by distance; a closed path of three
	 * vertices is handled separately.
	 * This is a three dimensional version of the method.
	 */
	public final static Coordinate[] filter3D(Coordinate[] pts, double tol) {
		return LineFilter.filterWithClosure(pts, tol, true);
	} // end filter3D()

	private final static Coordinate[] filterWithClosure(Coordinate[] pts, double tol, boolean use3D) {
		Coordinate[] refined = null;

		if (pts != null && pts.length >= 1) {

			// A closed three-vertex path bypasses distance filtering.
			if (pts.length == 3) {
				if (CoordinateLists.isClosed(pts, tol)) {
					return CoordinateLists.toArrayCoord(pts, 0, 1);
				} // end if

			} // end if

			refined = LineFilter.filterByDistance(pts, tol, use3D);
		} // end if

		// An empty array yields null, just as null input does.
		return refined;
	} // end filterWithClosure()

} // end class LineFilter

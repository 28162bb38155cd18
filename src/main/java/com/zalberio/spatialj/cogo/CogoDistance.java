package com.zalberio.spatialj.cogo;

import java.io.Serializable;

/**
 *  CogoDistance is the collection of static functions to perform different type of distance
 *  calculation on coordinates and simple geometrical objects.
*/
public class CogoDistance implements Serializable {

    /**
     * Only static functions are offered, so no instance is ever created.
     */
    private CogoDistance() {
    }

    /**
     * dist.
     * this function calculates the 2D length of vector (dx, dy).
     * @param dx difference in x direction.
     * @param dy difference in y direction.
     * @return distance.
     */
    public static final double dist(double dx, double dy) {
        // Example: dx 3 and dy 4 give 5.
        return Math.sqrt(dx*dx+dy*dy);
    }

    /**
     * dist.
     * this function calculates the 2D distance from start point to end point along a line.
     * with given start and end coordinate, it returns distance.
     * @param p1 a coordinate.
     * @param p2 a coordinate.
     * @return 2D distance, or 0 if a coordinate is null.
     */
    public static final double dist(Coordinate p1, Coordinate p2) {
        // A null point gives 0, the same result as two coincident points.
        if (p1 == null || p2 == null)
            return 0;
        return Math.sqrt(p1.squareDX(p2) + p1.squareDY(p2));
    }

	/**
	 * dist.
     * this function calculates the distance from the first point of the given linear chord
     * to the projection of the point onto the chord.
	 * @param ptStart1 first point of linear chord.
     * @param ptEnd2 second point of linear chord.
	 * @param ptPnt point.
     * @return distance from the first point to the projected coordinate.
	 */
    public static final double dist(Coordinate ptStart1, Coordinate ptEnd2,
									Coordinate ptPnt) {
		// The result is the distance measured from ptStart1 to the foot of the projection, not
		// from ptPnt.
		Coordinate coord = CogoGeometry.projectCrd(ptStart1, ptEnd2, ptPnt, true, 1.0E-8);
        return CogoDistance.dist(ptStart1, coord);
    }

	/**
	 * dist.
	 * this function calculates the radius of the given ellipse in the direction
	 * of a chord.
	 * @param ptStart1 first point of linear chord.
	 * @param ptEnd2 second point of linear chord.
	 * @param majAxis major axis of ellipse.
	 * @param minAxis minor axis of ellipse.
	 * @return radius of the ellipse along the chord direction; the smaller axis if the chord
	 points coincide or have no direction; 0 if the ellipse is degenerate or a point is null.
	 */
    public static final double dist(Coordinate ptStart1, Coordinate ptEnd2,
									double majAxis, double minAxis) {
        double tTol = 1.0E-10;
        double xRadiusSqr = 0.0;
        double yRadiusSqr = 0.0;

        if (ptStart1 == null || ptEnd2 == null)
            return 0;

        // End points closer than 1e-10 give no direction, so the smaller axis is returned.
        if (CogoCongruence.equals(ptStart1, ptEnd2, tTol))
			return Math.min(majAxis, minAxis);

        // dir[0] and dir[1] are used as the x and y components of the chord direction.
        double[] dir = Angles.getDir(ptEnd2, ptStart1);
        if (dir == null)
            return Math.min(majAxis, minAxis);

        // The major axis is taken along x and the minor axis along y; no rotation of the ellipse
        // is applied.
        xRadiusSqr = majAxis*majAxis; // x-axis of the ellipse
        yRadiusSqr = minAxis*minAxis; // y-axis of the ellipse

        // This guards the division below against a near-zero denominator, for example when both
        // axes are zero.
        if (yRadiusSqr * dir[0]*dir[0] + xRadiusSqr * dir[1]*dir[1] < 1.0E-16)
            return 0;

        // Distance of the ellipse center to its boundary along the chord direction.
        double centerDist = Math.sqrt(xRadiusSqr * yRadiusSqr/
                    (yRadiusSqr * dir[0]*dir[0] + xRadiusSqr * dir[1]*dir[1]));

        // For a unit direction, the result is a*b / sqrt(b²·dx² + a²·dy²). Example: axes 2 and 1
        // give 2 along x and 1 along y.
        return centerDist;
    }

    /**
     * dist.
     * this function calculates the distance from point to nearest line seg point.
     * @param s an array of coordinates.
     * @param ptPnt a coordinate.
     * @return distance from point to nearest line seg point.
     */
    public static final double dist(Coordinate ptPnt, Coordinate[] s) {
		Coordinate coord = CogoGeometry.projectCrd(ptPnt, s, 1.0E-8);
        return dist(ptPnt, coord);
    }

	/**
	 * dist.
     * this function takes the shortest planar distance between a coordinate and a circle boundary.
     * When the center of the circle and the target are congruent, it returns the
     * radius of given circle.
	 * @param ptPnt a coordinate.
	 * @param c a circle.
	 * @return distance between a coordinate and a circle.
	 */
    public static final double dist(Coordinate ptPnt, Circle c) {
        if (ptPnt == null || c == null || !c.isValid())
            return 0;
        // Every boundary point is equally far from the centre, so the radius is returned directly
        // without projecting.
        if (CogoCongruence.equals(ptPnt, c.getCentre(), 1.0E-10))
            return c.getRadius();
        Coordinate coord = CogoGeometry.projectCrd(ptPnt, c, 1.0E-8);
        return dist(ptPnt, coord);
    }

    /**
     * dist.
     * this function takes the shortest planar distance between a coordinate and an arc boundary.
     * @param ptPnt a coordinate.
     * @param a an arc.
     * @return distance from point to arc segment.
     */
    public static final double dist(Coordinate ptPnt, Arc a) {
        if (ptPnt == null || a == null || !a.isValid())
            return 0;
        // The projection is the opposite point, or null, when the radial one is off the arc;
        // the nearer end point is then the nearest point of the arc.
        Coordinate coord = CogoGeometry.projectCrd(ptPnt, a, 1.0E-8);
        double ends = Math.min(dist(ptPnt, a.getStartPoint()), dist(ptPnt, a.getEndPoint()));
        return coord == null ? ends : Math.min(ends, dist(ptPnt, coord));
    }

    /**
     * dist3D.
     * this function takes the shortest distance between two coordinates in 3D space.
     * @param p1 a coordinate.
     * @param p2 a coordinate.
     * @return distance between two points.
     */
    public static final double dist3D(Coordinate p1, Coordinate p2) {
        if (p1 == null || p2 == null)
            return 0;

        // If either point has no z value, the 3D distance falls back to the planar distance.
        if (ZValues.isUnset(p1) || ZValues.isUnset(p2))
            return CogoDistance.dist(p1, p2);
        return Math.sqrt(p1.squareDX(p2) + p1.squareDY(p2) + p1.squareDZ(p2));
    }

	/**
	 * dist3D.
     * this function calculates the 3D distance from the first point of the given linear chord
     * to the projection of the point onto the chord.
	 * @param ptStart1 first point of linear chord.
     * @param ptEnd2 second point of linear chord.
	 * @param ptPnt point.
     * @return 3D distance from the first point to the projected coordinate.
	 */
    public static final double dist3D(Coordinate ptStart1, Coordinate ptEnd2,
									Coordinate ptPnt) {
		// This uses a projection tolerance of 1e-10, while the planar version uses 1e-8.
		Coordinate coord = CogoGeometry.projectCrd(ptStart1, ptEnd2, ptPnt, true, 1.0E-10);
        return CogoDistance.dist3D(ptStart1, coord);
    }

    /**
     * distMin.
     * this function takes the shortest distance between two coordinate on given line segment pairs
	 * along the linear line segments.
	 * @param p1Start first point of first linear chord.
	 * @param p1End last point of first linear chord.
	 * @param p2Start first point of second linear chord.
	 * @param p2End last point of second linear chord.
	 * @param distTol maximum distance tolerance for projecting points.
	 * @return shortest distance between two points along the linear line segments.
	 */
	public static final double distMin(Coordinate p1Start, Coordinate p1End,
									   Coordinate p2Start, Coordinate p2End,
									   double distTol) {
		Coordinate[] coord = CogoGeometry.projectMinPosition(p1Start, p1End, p2Start, p2End, distTol);
		// The result is the length of the path through the projected points.
		return PerimeterCalculator.perimeter(coord);
	}

    /**
     * distMax.
     * this function takes the maximum distance between two coordinate on given line segment pairs
	 * along the linear line segments.
	 * @param p1Start first point of first linear chord.
	 * @param p1End last point of first linear chord.
	 * @param p2Start first point of second linear chord.
	 * @param p2End last point of second linear chord.
	 * @param distTol maximum distance tolerance for projecting points.
	 * @return maximum distance between two points along the linear line segments.
	 */
	public static final double distMax(Coordinate p1Start, Coordinate p1End,
									   Coordinate p2Start, Coordinate p2End,
									   double distTol) {
		Coordinate[] coord = CogoGeometry.projectMaxPosition(p1Start, p1End, p2Start, p2End, distTol);
		return PerimeterCalculator.perimeter(coord);
    }

}

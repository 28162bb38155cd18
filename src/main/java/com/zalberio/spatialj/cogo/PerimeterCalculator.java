package com.zalberio.spatialj.cogo;

import java.io.Serializable;
import java.util.Collection;

/**
 *	Provides utilities to find distances between specified elements.
 */
public class PerimeterCalculator implements Serializable
{

	///
	/// Enforce pure static class
	private PerimeterCalculator()
	{
		super();
	}


	///
	/// Determine the total perimeter length of a collection
	public static final double perimeter(Collection cl)
	{
		return perimeter(CoordinateLists.toArrayCoord(cl,false));
	}


	///
	/// Determine the total perimeter length of a set of doubles
	public static final double perimeter(double[] ord, int dim)
	{
		return perimeter(CoordinateLists.toArrayCoord(ord,dim));
	}


	///
	/// Determine the total perimeter length of a list of coordinates
	public static final double perimeter(Coordinate[] pl)
	{
		// Only consecutive segments are summed, so a ring is closed only if its last point repeats
		// the first.
		return sumLengths(pl, false);
	}


	///
	/// Return the distance between two points
	public static final double perimeter(Coordinate p1, Coordinate p2)
	{
		// Two points form one segment, so this is their distance.
		return perimeter(CoordinateLists.toArrayCoord(p1,p2));
	}


	///
	/// Return the perimeter of a simple triangle composed of three points
	public static final double perimeter(Coordinate p1, Coordinate p2, Coordinate p3)
	{
		return perimeter(CoordinateLists.toPolygon(p1,p2,p3));
	}

	///
	/// Return the perimeter of an arc
	public static final double perimeter(Arc arc)
	{
		double retVal = 0.0;
		double angle = 0.0;

		if (arc != null && arc.isValid()) {

			// The sweep follows the arc's direction: start minus end for clockwise, end minus
			// start otherwise.
			if (arc.isClockwise()) {
				angle = arc.getStartAngle() - arc.getEndAngle();

			} else {

				angle = arc.getEndAngle() - arc.getStartAngle();

			}

			// Angles are in degrees. The normalized sweep is multiplied by pi/180 and the radius,
			// e.g. 90 degrees at radius 10 gives about 15.708.
			angle = Angles.AMOD(angle,360.0);
			angle = Angles.APOS(angle,360.0);

			// degrees to radians
			retVal = angle * CogoConstants.DEG_RAD * arc.getRadius();
		}
		// done
		return retVal;
	}

	///
	/// Return the perimeter of a circle
	public static final double perimeter(Circle circle)
	{
		double retVal = 0.0;

		if (circle != null && circle.isValid()) {

			retVal = 2.0 * Math.PI * circle.getRadius();
		}
		// done
		return retVal;
	}


	///
	/// Determine the total perimeter length of a collection in 3d
	public static final double perimeter3D(Collection cl)
	{
		return perimeter3D(CoordinateLists.toArrayCoord(cl,false));
	}


	///
	/// Determine the total perimeter length of a set of doubles in 3d
	public static final double perimeter3D(double[] ord, int dim)
	{
		return perimeter3D(CoordinateLists.toArrayCoord(ord,dim));
	}


	///
	/// Determine the total perimeter length of a list of coordinates in 3d
	public static final double perimeter3D(Coordinate[] pl)
	{
		return sumLengths(pl, true);
	}


	///
	/// Return the distance between two points
	public static final double perimeter3D(Coordinate p1, Coordinate p2)
	{
		return perimeter3D(CoordinateLists.toArrayCoord(p1,p2));
	}


	///
	/// Return the perimeter of a simple triangle composed of three points in 3d
	public static final double perimeter3D(Coordinate p1, Coordinate p2, Coordinate p3)
	{
		return perimeter3D(CoordinateLists.toPolygon(p1,p2,p3));
	}


	///
	/// Sum the lengths of all segments
	private static final double sumLengths(Coordinate[] pl, boolean threeD)
	{
		double retVal = 0.0;

		// Fewer than two points give 0.0. threeD selects dist3D instead of dist.
		if (pl != null && pl.length > 1) {
		
			for(int i=1;i < pl.length;i++) {
				retVal += (!threeD)
								? CogoDistance.dist(pl[i-1],pl[i])
								: CogoDistance.dist3D(pl[i-1],pl[i]);
			}
		}
		// done
		return retVal;
	}

}

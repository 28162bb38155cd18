package com.zalberio.spatialj.cogo;

import java.io.Serializable;
import java.util.Collection;

/**
 *	Provides utilities to find areas of specified elements.
 *	The area of a list of coordinates is computed as a signed area.
 */
public class AreaCalculator implements Serializable
{

	///
	/// Enforce pure static class
	private AreaCalculator()
	{
		super();
	}


	///
	/// Compute the area defined by a collection of coordinates
	public static final double area(Collection cl)
	{
		return area(CoordinateLists.toArrayCoord(cl,false));
	}


	///
	/// Compute the area defined by an array of doubles
	public static final double area(double[] ord, int dim)
	{
		return area(CoordinateLists.toArrayCoord(ord,dim));
	}


	///
	/// Compute the area defined by a list of coordinates
	public static final double area(Coordinate[] pl)
	{
		double retVal = 0.0;  ///< the signed area is computed
		double ap = 0.0;
		double dy1 = 0.0;
		double dy2 = 0.0;

		// Fewer than two points give 0.0, and no entry may be null.
		if (pl != null && pl.length > 1) {
		
			// y values are taken relative to the first point
			dy1 = pl[0].getY();
		
			// Trapezoid sum over consecutive points, with y taken relative to the first point. The
			// closing edge counts only if the last point repeats the first. The square
			// (0,0),(1,0),(1,1),(0,1),(0,0) gives -1, so counter-clockwise rings come out
			// negative.
			for(int i=1;i < pl.length;i++) {
		
				dy2 = pl[i].getY() - dy1;
				retVal += (pl[i].getX() - pl[i-1].getX()) * (ap + dy2);
				// ap carries the previous point's relative y; the first point's is 0.
				ap = dy2;
			}
		}

		// done
		return retVal * 0.5;
	}

	///
	/// Return the area of a simple triangle composed of three points
	public static final double area(Coordinate p1, Coordinate p2, Coordinate p3)
	{
		double retVal = 0.0;

		if (p1 != null && p2 != null && p3 != null) {

			retVal = area(CoordinateLists.toPolygon(p1,p2,p3));
		}
		// done
		return retVal;
	}

	///
	/// Return the area of a circle
	public static final double area(Circle circle)
	{
		double retVal = 0.0;

		if (circle != null && circle.isValid()) {

			retVal = Math.PI * circle.getRadius() * circle.getRadius();
		}
		// done
		return retVal;
	}

}

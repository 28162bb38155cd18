package com.zalberio.spatialj.cogo;

import java.io.Serializable;
import java.util.Comparator;

/**
 * IntersectionComparator is a intersectionPoint
 * that is used for Sorting Collections of IntersectionPoint instances.
 * 
 */
public class IntersectionComparator extends IntersectionPoint implements Comparator, Serializable {

	/** Comparison tolerance. */
	private double cmpTol;

	/**
	 * Constructor IntersectionComparator constructor.
	 * <p>
	 * Uses a comparison tolerance of 1.0e-10.
	 * </p>
	 * 
	 */
	public IntersectionComparator() {
		// The inherited intersection point is only a fresh Coordinate. It matters only to
		// equals(), which calls compare(this, obj).
		super(new Coordinate());
		// Same value as the floor given by Tolerance.getWorkTol().
		cmpTol = 1.0e-10;
	}

	/**
	 * Constructor IntersectionComparator constructor.
	 * 
	 * @param tol comparison tolerance, at least 1.0e-10.
	 */
	public IntersectionComparator(final double tol) {
		super(new Coordinate());
		// getWorkTol takes |tol| and raises it to at least 1.0e-10, e.g. -0.5 gives 0.5 and 0.0
		// gives 1.0e-10.
		cmpTol = Tolerance.getWorkTol(tol);
	}

	/**
	 * Method getCmpTol returns tolerance used for comparison.
	 * 
	 * @return double comparison tolerance used.
	 */
	public double getCmpTol() {
		return cmpTol;
	}

	/**
	 * Method compare compares two IntersectionPoints for order.
	 * <p>
	 * Ordered by first index, then second index, then by the intersection
	 * coordinate: equal within the comparison tolerance gives 0, otherwise by X, then by Y.<br>
	 * A null or non IntersectionPoint first argument gives 1,
	 * a null or non IntersectionPoint second argument gives -1.
	 * </p>
	 * 
	 * @param Obj1 first IntersectionPoint.
	 * @param Obj2 second IntersectionPoint.
	 * 
	 * @return -1 if Obj1 < Obj2
	 *         1 if Obj1 > Obj2
	 *         0 if with comparison tolerance
	 * 
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(final Object Obj1, final Object Obj2) {
		int Return;
		// Bad first argument gives 1 before the second is checked, so two nulls give 1.
		if (Obj1 == null || Obj1 instanceof IntersectionPoint == false) {
			Return = 1;
		} else if (Obj2 == null || Obj2 instanceof IntersectionPoint == false) {
			Return = -1;
		} else {
			final IntersectionPoint intPt1 = (IntersectionPoint) Obj1;
			final IntersectionPoint intPt2 = (IntersectionPoint) Obj2;
			// Indexes are compared exactly and first. The coordinate tolerance only decides
			// between points with the same index1 and index2.
			if (intPt1.getIndex1() > intPt2.getIndex1()) {
				Return = 1;
			} else if (intPt1.getIndex1() < intPt2.getIndex1()) {
				Return = -1;
			} else if (intPt1.getIndex2() > intPt2.getIndex2()) {
				Return = 1;
			} else if (intPt1.getIndex2() < intPt2.getIndex2()) {
				Return = -1;
			} else if (CogoCongruence.equals(intPt1.getIntPt(), intPt2.getIntPt(), cmpTol)) {
				Return = 0;
			} else if (intPt1.getIntPt().getX() > intPt2.getIntPt().getX()) {
				Return = 1;
			} else if (intPt1.getIntPt().getX() < intPt2.getIntPt().getX()) {
				Return = -1;
			} else if (intPt1.getIntPt().getY() > intPt2.getIntPt().getY()) {
				Return = 1;
			} else if (intPt1.getIntPt().getY() < intPt2.getIntPt().getY()) {
				Return = -1;
			} else {
				Return = 0;
			}
		}
		return Return;
	}

	/**
	 * Method equals compares this IntersectionPoint for equality.
	 * <p>
	 * A null or non IntersectionPoint obj is not equal to 'this'.
	 * </p>
	 * 
	 * @param obj the IntersectionPoint to compare with.
	 * 
	 * @return boolean true if compare(this, obj) == 0, otherwise false.
	 */
	public boolean equals(Object obj) {
		boolean Return;

		if (obj != null && obj instanceof IntersectionPoint == true) {
			final IntersectionPoint intPt = (IntersectionPoint) obj;
			// equals inherits the whole compare() order, indexes included, so equal coordinates
			// with different indexes are not equal.
			Return = (compare(this, intPt) == 0) ? true : false;
		} else {
			Return = false;
		}
		return Return;
	}

}

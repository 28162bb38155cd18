package com.zalberio.spatialj.cogo;

import java.io.Serializable;
import java.util.Comparator;

/**
 * CoordinateComparator is a coordinate
 * that is used for Sorting Collections of Coordinate instances.
 * 
 */
public class CoordinateComparator extends Coordinate implements Comparator, Serializable {

	/** Constant CRDCMP_MAXTOL Maximum of this / comparison tolerance and comparison coordinate. */
	public final static int CRDCMP_MAXTOL     = 1;

	/** Constant CRDCMP_FUZZY Fuzzy comparison to within comparison tolerance. */
	public final static int CRDCMP_FUZZY      = 2;
	
	/** Comparison tolerance. */
	protected double cmpTol;

	/** Comparison mode. */
	protected int mode;

	/**
	 * Constructor CoordinateComparator constructor.
	 * 
	 * @param mode one of:
	 * <br>CRDCMP_MAXTOL, i.e. compare using maximum of compare point and 'this' tolerance.
	 * <br>CRDCMP_FUZZY, i.e. fuzzy comparison to within tolerance.
	 */
	public CoordinateComparator(final int mode) {
		super();
		// cmpTol is read once here from the work tolerance set by super(); nothing else in this
		// class assigns it afterwards.
		cmpTol = getTol();
		this.mode = mode;
	}

	/**
	 * Constructor CoordinateComparator constructor.
	 * 
	 * @param mode one of:
	 * <br>	CRDCMP_MAXTOL, i.e. compare using maximum of compare point and 'this' tolerance.
	 * <br>	CRDCMP_FUZZY, i.e. fuzzy comparison to within tolerance.
	 * @param tol work tolerance of this coordinate, also used as comparison tolerance.
	 */
	public CoordinateComparator(final int mode, final double tol) {
		super(tol);
		cmpTol = getTol();
		this.mode = mode;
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
	 * Method compare compares two Coordinates for order.
	 * <p>
	 * Coordinates equal within the comparison tolerance compare as 0,
	 * otherwise they are ordered by X, then by Y.<br>
	 * A null or non Coordinate first argument gives 1,
	 * a null or non Coordinate second argument gives -1.
	 * </p>
	 * 
	 * @param Obj1 first Coordinate.
	 * @param Obj2 second Coordinate.
	 * 
	 * @return -1 if Obj1 < Obj2
	 *         1 if Obj1 > Obj2
	 *         0 if with comparison tolerance
	 * 
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(final Object Obj1, final Object Obj2) {
		int Return;

		// A null or non Coordinate first argument gives 1 before the second is looked at, so
		// compare(null, null) is 1, not 0, and bad entries sort after all Coordinates.
		if (Obj1 == null || Obj1 instanceof Coordinate == false) {
			Return = 1;
		} else if (Obj2 == null || Obj2 instanceof Coordinate == false) {
			Return = -1;
		} else {
			final Coordinate coord1 = (Coordinate) Obj1;
			final Coordinate coord2 = (Coordinate) Obj2;

			// Any mode other than CRDCMP_MAXTOL, including unknown values, takes the fuzzy branch,
			// which uses cmpTol alone.
			switch (mode) {
				/* Case 1: compare tolerance is maximum of first coordinate tolerance and comparison tolerance */
				case CRDCMP_MAXTOL:
					// The tolerance test comes before the X and Y tests, so points within
					// tolerance compare as 0 even when X differs. In this mode the tolerance is
					// taken from coord1, the first argument, not from this comparator's
					// coordinate.
					if (CogoCongruence.equals(coord1, coord2, coord1.getMaxTol(coord2, cmpTol)) == true) {
						Return = 0;
					} else if (coord1.getX() > coord2.getX()) {
						Return = 1;
					} else if (coord1.getX() < coord2.getX()) {
						Return = -1;
					} else if (coord1.getY() > coord2.getY()) {
						Return = 1;
					} else if (coord1.getY() < coord2.getY()) {
						Return = -1;
					} else {
						Return = 0;
					}
					break;

				/* Case 2..default: Fuzzy compare tolerance */
				default:
					if (CogoCongruence.equals(coord1, coord2, cmpTol) == true) {
						Return = 0;
					} else if (coord1.getX() > coord2.getX()) {
						Return = 1;
					} else if (coord1.getX() < coord2.getX()) {
						Return = -1;
					} else if (coord1.getY() > coord2.getY()) {
						Return = 1;
					} else if (coord1.getY() < coord2.getY()) {
						Return = -1;
					} else {
						Return = 0;
					}
					break;
			}
		}

		return Return;
	}

	/**
	 * Method equals compares this Coordinate for equality.
	 * <p>
	 * Uses this Coordinate as the reference coordinate,
	 * and the appropriate tolerance to perform any comparison operations.<br>
	 * A null or non Coordinate obj is not equal to 'this'.
	 * </p>
	 * 
	 * @param obj the Coordinate to compare with.
	 * 
	 * @return boolean true if obj is equal to 'this' with comparison tolerance, otherwise false.
	 */
	public boolean equals(Object obj) {
		boolean Return;

		// The instanceof test alone already rejects null.
		if (obj != null && obj instanceof Coordinate == true) {
			final Coordinate coord = (Coordinate) obj;

			switch (mode) {
				/* Case 1: compare tolerance is maximum of this tolerance and comparison tolerance */
				case CRDCMP_MAXTOL:
					// equals uses this comparator's own coordinate as the reference point.
					// compare() never looks at it.
					Return = CogoCongruence.equals(this, coord, this.getMaxTol(coord, cmpTol));
					break;

				/* Case 2..default: Fuzzy compare tolerance */
				default:
					Return = CogoCongruence.equals(this, coord, cmpTol);
					break;
			}
		} else {
			Return = false;
		}

		return Return;
	}	
}

package com.zalberio.spatialj.cogo;

import java.io.Serializable;

/**
 * Tolerance helpers; the smallest working tolerance is 1.0e-10.
 *
 */
public class Tolerance implements Serializable {

	private Tolerance() {
		super();
	}

	/**
	 * Method getWorkTol gives the default working tolerance.
	 *
	 * @return double work tolerance 1.0e-10
	 */
	public final static double getWorkTol() {
		// The smallest working tolerance, used as the floor by every method here.
		return 1e-10;
	}

	/**
	 * Method getWorkTol generates a working tolerance.
	 * <p>
	 * max(|tolerance|, 1.0e-10).
	 * </p>
	 *
	 * @param toTol the tolerance.
	 *
	 * @return double work tolerance for testing.
	 */
	public final static double getWorkTol(final double toTol) {
		// For example, -0.01 gives 0.01 and 0.0 gives 1.0e-10.
		return Math.max(getWorkTol(), Math.abs(toTol));
	}

	/**
	 * Method getSquareTol generates a squared working tolerance.
	 * <p>
	 * max(|tolerance|, 1.0e-10) ^ 2
	 * </p>
	 *
	 * @param toTol the tolerance.
	 *
	 * @return double work tolerance for testing, squared.
	 */
	public final static double getSquareTol(final double toTol) {
		double work = getWorkTol(toTol);
		// The floor is applied before squaring, so the smallest result is 1.0e-20. For example,
		// 0.001 gives 1.0e-6.
		return (work * work);
	}

	/**
	 * Method getMeanTol generates the mean of working tolerances 1 and 2.
	 * 
	 * @param toTol1 first tolerance.
	 * @param toTol2 second tolerance.
	 *
	 * @return double mean tolerance for working tests.
	 */
	public final static double getMeanTol(final double toTol1, final double toTol2) {
		// Each tolerance is raised to the floor first, e.g. 0.0 and 0.002 give (1.0e-10 + 0.002) /
		// 2.
		return ((getWorkTol(toTol1) + getWorkTol(toTol2)) * 0.5);
	}

	/**
	 * Method getMinTol generates the minimum of working tolerances 1 and 2.
	 * 
	 * @param toTol1 first tolerance.
	 * @param toTol2 second tolerance.
	 * @return double minimum Tolerance
	 */
	public final static double getMinTol(final double toTol1, final double toTol2) {
		return Math.min(getWorkTol(toTol1), getWorkTol(toTol2));
	}

	/**
	 * Method getMaxTol generates the maximum of working tolerances 1 and 2.
	 * 
	 * @param toTol1 first tolerance.
	 * @param toTol2 second tolerance.
	 *
	 * @return double maximum Tolerance
	 */
	public final static double getMaxTol(final double toTol1, final double toTol2) {
		return Math.max(getWorkTol(toTol1), getWorkTol(toTol2));
	}

	/**
	 * Method getMinSquareTol generates the minimum of working tolerances 1 and 2, squared.
	 * 
	 * @param toTol1 first tolerance.
	 * @param toTol2 second tolerance.
	 *
	 * @return double minimum of two tolerances, squared.
	 */
	public final static double getMinSquareTol(double toTol1, double toTol2) {
		// The smaller working tolerance is chosen first, then squared.
		return getSquareTol(getMinTol(toTol1, toTol2));
	}
}

package com.zalberio.spatialj.cogo;

import java.io.Serializable;

/**
 * A PointSequence is an array of Coordinate.
 * <p>
 * If no points, or null parameter on
 * construction, then the internal array is null.
 * </p>
 *
 */
public class PointSequence implements Serializable {
	/**
	 * null means empty. Every constructor and setter stores what LineFilter.filter2D returns.
	 */
	private Coordinate[] points;

	/**
	 * Constructor PointSequence default constructor.
	 * <p>
	 * Creates an empty PointSequence.
	 * </p>
	 */
	public PointSequence() {
		super();
		setPoints(null);
	}

	/**
	 * Constructor PointSequence copy from constructor.
	 * <p>
	 * Create a PointSequence and copy from the specified
	 * PointSequence.<br>
	 * null == that or null == that.points are allowed.
	 * </p>
	 * 
	 * @param that the PointSequence to copy from, can be null, or null points set.
	 */
	public PointSequence(final PointSequence that) {
		super();

		if (that == null) {
			setPoints(null);
		} else {
			// Goes through setPoints, so the copied points are filtered again with 1.0e-10.
			setPoints(that.getPoints());
		}
	}

	/**
	 * Constructor PointSequence constructor.
	 * <p>
	 * Create a PointSequence.<br>
	 * null or empty points sets are allowed.
	 * </p>
	 *
	 * @param coords the array of points, can be null, or null points set.
	 */
	public PointSequence(final Coordinate[] coords) {
		super();
		setPoints(coords);
	}

	/**
	 * Constructor PointSequence constructor.
	 * <p>
	 * Create a PointSequence, with the one specified point.
	 * </p>
	 * 
	 * @param one the point.
	 */
	public PointSequence(final Coordinate one) {
		super();
		setPoints(CoordinateLists.toArrayCoord(one));
	}

	/**
	 * Constructor PointSequence constructor.
	 * <p>
	 * Create a 2 point point sequence with the specified points.
	 * </p>
	 * 
	 * @param one first point.
	 * @param two second point.
	 */
	public PointSequence(final Coordinate one, final Coordinate two) {
		super();
		setPoints(CoordinateLists.toArrayCoord(one, two));
	}

	/**
	 * Constructor PointSequence constructor.
	 * <p>
	 * Create a 3 point point sequence with the specified points.
	 * </p>
	 * 
	 * @param one first point.
	 * @param two second point.
	 * @param three third point.
	 */
	public PointSequence(final Coordinate one, final Coordinate two, final Coordinate three) {
		super();
		setPoints(CoordinateLists.toArrayCoord(one, two, three));
	}

	/**
	 * Constructor PointSequence constructor.
	 * <p>
	 * Create the point sequence from an array of ordinates.
	 * </p>
	 *
	 * @param coords array of ordinates, can be null.
	 * @param dimension number of ordinates per point.
	 */
	public PointSequence(final double[] coords, final int dimension) {
		setPoints(CoordinateLists.toArrayCoord(coords, dimension));
	}

	/**
	 * Method isEmpty informs if the point sequence is empty or not.
	 * 
	 * @return true == points null or number of points < 1.
	 */
	public final boolean isEmpty() {
		// Covers both a null array and a zero-length array.
		return (getPoints() == null || getNumPoints() < 1);
	}

	/**
	 * Method isRing informs if the point sequence is closed.
	 * <p>
	 * A curve is a ring if the start point EQ the end point.<br>
	 * The tolerance used is 1.0e-10.
	 * </p>
	 *
	 * @return true is points are closed, otherwise false.
	 */
	public final boolean isRing() {
		return(CoordinateLists.isClosed(getPoints(), 1e-10));
	}

	/**
	 * Method isRing informs if the point sequence is closed.
	 * <p>
	 * A curve is a ring if the start point EQ the end point.
	 * </p>
	 * 
	 * @param tol the tolerance used for comparison.
	 * @return true is points are closed, otherwise false.
	 */
	public final boolean isRing(double tol) {
		return(CoordinateLists.isClosed(getPoints(), tol));
	}

	/**
	 * Method setPoints sets the PointSequence.
	 * <p>
	 * All existing points are replaced.<br>
	 * Uses 1.0e-10 as the tolerance for filtering duplicate points.
	 * </p>
	 *
	 * @param coords array of points, can be null.
	 */
	public final void setPoints(final Coordinate[] coords) {
		setPoints(coords,1e-10);
	}

	/**
	 * Method setPoints sets the PointSequence.
	 * <p>
	 * All existing points are replaced.<br>
	 * Use the specified tolerance to filter duplicate
	 * points.
	 * </p>
	 * 
	 * @param coords  array of points, can be null.
	 * @param tol the tolerance for filtering duplicate points.
	 */
	public final void setPoints(final Coordinate[] coords, final double tol) {
		// Replaces all existing points. The tolerance only decides which input points count as
		// duplicates.
		points = LineFilter.filter2D(coords,tol);
	}

	/**
	 * Method getEnvelope gets the MBR from the points.
	 * 
	 * @return null if empty, otherwise Envelope min max rectangle.
	 */
	public final Envelope getEnvelope() {
		return(isEmpty() ? null : EnvelopeUtil.getMBR(getPoints()));
	}

	/**
	 * Method getPoints gets the PointSequence.
	 *
	 * @return null, or Coordinate[] array of points.
	 * */
	public final Coordinate[] getPoints() {
		// Returns the stored array itself, so changing its elements changes this sequence.
		return points;
	}

	/**
	 * Method getStartPoint gets the starting point.
	 * <p>
	 * Will return null if the number of points is 0.
	 * </p>
	 * 
	 * @return null, or start point, 0.loc.
	 */
	public final Coordinate getStartPoint() {
		// Null for an empty sequence, never an exception.
		return(isEmpty() ? null : getPointAt(0));
	}

	/**
	 * Method getEndPoint gets the ending point.
	 * <p>
	 * Will return null, if number of points less than 1.
	 * </p>
	 * 
	 * @return null, or end point, (nrpoints-1).loc.
	 */
	public final Coordinate getEndPoint() {
		return(isEmpty() ? null : getPointAt(getNumPoints() - 1));
	}

	/**
	 * Method getPointAt gets the specified point index.
	 * 
	 * @param i_nth legal values 0..nrPoints - 1.
	 *
	 * @return null, or nth point, nth.loc.
	 */
	public final Coordinate getPointAt(int i_nth) {
		// An index below 0 or at or above the point count gives null instead of an exception.
		return(isEmpty() ? null : (i_nth < 0) ? null :
			(i_nth >= getNumPoints()) ? null : points[i_nth]);
	}

	/**
	 * Method getNumPoints gets the number of points.
	 * 
	 * @return int number of points.
	 */
	public final int getNumPoints() {
		return(getPoints() == null ? 0 : getPoints().length);
	}

	/**
	 * Method toString writes out the points.
	 * 
	 * @return String describing object.
	 */
	public String toString() {
		return(CogoStrings.toStringCoord(getPoints()));
	}

	/**
	 *
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		// The copy's points go through filter2D again.
		return new PointSequence(this);
	}

	/**
	 * Method finalize nullReference the object.
	 *
	 * @see java.lang.Object#finalize()
	 */
	public void finalize() throws Throwable {
		points = null;
		super.finalize();
	}
}

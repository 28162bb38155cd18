package com.zalberio.spatialj.cogo;

import java.io.Serializable;

/**
 * A spline through a point sequence, with an optional start and end tangent point. getType()
 * reports which tangent points are set.
 */
public class Spline2 extends PointSequence implements Serializable {
	private Coordinate startTangent;
	private Coordinate endTangent;

	/**
	 * Constructor Spline2 default constructor.
	 * <p>
	 * Creates an empty Spline2 without tangent points.
	 * </p>
	 */
	public Spline2() {
		super();
		// The cast selects the Coordinate overload instead of the radian one.
		setStartTangentPoint((Coordinate) null);
		setEndTangentPoint((Coordinate) null);
	}

	/**
	 * Constructor Spline2 copy constructor.
	 * 
	 * @param that the Spline2 to copy from, can be null.
	 */
	public Spline2(final Spline2 that) {
		// The points pass through setPoints again and are re-filtered. The tangent points are
		// shared with 'that', not copied.
		super((that == null) ? null : that.getPoints());

		if (that != null) {
			setStartTangentPoint(that.getStartTangentPoint());
			setEndTangentPoint(that.getEndTangentPoint());
		}
	}

	/**
	 * Constructor Spline2 constructor.
	 * <p>
	 * Creates a Spline2 defined by an array of points, without tangent points.
	 * </p>
	 * 
	 * @param coords the points of the Spline2.
	 */
	public Spline2(final Coordinate[] coords) {
		super(coords);

		setStartTangentPoint((Coordinate) null);
		setEndTangentPoint((Coordinate) null);
	}

	/**
	 * Constructor Spline2 constructor.
	 * <p>
	 * Creates a Spline2 defined by an array of points, with a start and
	 * end tangent point.
	 * </p>
	 * 
	 * @param coords the points of the Spline2.
	 * @param startTangent start tangent point, can be null.
	 * @param endTangent end tangent point, can be null.
	 */
	public Spline2(final Coordinate[] coords, final Coordinate startTangent, final Coordinate endTangent) {
		super(coords);

		setStartTangentPoint(startTangent);
		setEndTangentPoint(endTangent);
	}

	/**
	 * Constructor Spline2 constructor.
	 * <p>
	 * Creates a Spline2 defined by an array of points, with a start and
	 * end tangent direction.<br>
	 * </p>
	 * 
	 * @param coords the points of the Spline2.
	 * @param startTangentRad start tangent direction, in radians.
	 * @param endTangentRad end tangent direction, in radians.
	 */
	public Spline2(final Coordinate[] coords, final double startTangentRad, final double endTangentRad) {
		super(coords);

		// The radian setters project from the start and end points, so super(coords) has to set
		// the points first.
		setStartTangentPoint(startTangentRad);
		setEndTangentPoint(endTangentRad);
	}

	/**
	 * Constructor Spline2 constructor.
	 * <p>
	 * Creates a Spline2 defined by an array of points using the one tangent, and the tangent type.<br>
	 * </p>
	 * 
	 * @param coords the points of the Spline2.
	 * @param tangentRad tangent direction, in radians.
	 * @param tangentType 1 = start tangent, 2 = end tangent, 3 = both, otherwise none.
	 */
	public Spline2(final Coordinate[] coords, final double tangentRad, final int tangentType) {
		super(coords);

		// 1 = start tangent, 2 = end tangent, 3 = the same direction at both ends, any other value
		// = no tangents.
		switch (tangentType) {
			case 1:
				setStartTangentPoint(tangentRad);
				setEndTangentPoint((Coordinate)null);
				break;

			case 2:
				setStartTangentPoint((Coordinate)null);
				setEndTangentPoint(tangentRad);
				break;

			case 3:
				setStartTangentPoint(tangentRad);
				setEndTangentPoint(tangentRad);
				break;

			default:
				setStartTangentPoint((Coordinate)null);
				setEndTangentPoint((Coordinate)null);
				break;
		}
	}

	/**
	 * Method setStartTangentPoint sets the start tangent point.
	 * 
	 * @param startTangent null or tangent point.
	 */
	public final void setStartTangentPoint(final Coordinate startTangent) {
		// Stores the reference given, so later changes to that Coordinate change this spline's
		// tangent.
		this.startTangent = startTangent;
	}

	/**
	 * Method setEndTangentPoint sets the end tangent point.
	 * 
	 * @param endTangent null or tangent point.
	 */
	public final void setEndTangentPoint(final Coordinate endTangent) {
		this.endTangent = endTangent;
	}

	/**
	 * Method setStartTangentPoint sets the Start Tangent Point.
	 * <p>
	 * The tangent point is projected at distance 1.0 from the start point.
	 * </p>
	 * 
	 * @param rad the tangent direction at the start point, in Radians.
	 */
	public final void setStartTangentPoint(final double rad) {
		// Computed from the current start point once. It is not recomputed if the points are
		// replaced later.
		startTangent = CogoGeometry.projectPt(getStartPoint(), 1.0D, rad);
	}

	/**
	 * Method setEndTangentPoint sets the End Tangent Point.
	 * <p>
	 * The tangent point is projected at distance 1.0 from the end point.
	 * </p>
	 * 
	 * @param rad the tangent direction at the end point, in Radians.
	 */
	public final void setEndTangentPoint(final double rad) {
		endTangent = CogoGeometry.projectPt(getEndPoint(), 1.0D, rad);
	}

	/**
	 * Method getStartTangentPoint gets the Start Tangent Point to this Spline2.
	 * 
	 * @return null or Coordinate tangent point.
	 */
	public final Coordinate getStartTangentPoint() {
		return startTangent;
	}

	/**
	 * Method getEndTangentPoint gets the End Tangent Point to this Spline2.
	 * 
	 * @return null or Coordinate tangent point.
	 */
	public final Coordinate getEndTangentPoint() {
		return endTangent;
	}

	/**
	 * Method getStartTangentRad gets the Start Tangent in Radians.
	 * 
	 * @return the tangent direction from the start point to the start tangent point.
	 */
	public final double getStartTangentRad() {
		return Angles.getTangentRad(getStartPoint(), getStartTangentPoint(), 1e-10);
	}

	/**
	 * Method getEndTangentRad gets the End Tangent in Radians.
	 * 
	 * @return the tangent direction from the end point to the end tangent point.
	 */
	public final double getEndTangentRad() {
		return Angles.getTangentRad(getEndPoint(), getEndTangentPoint(), 1e-10);
	}

	/**
	 * Method getType gives the tangent type.
	 * 
	 * @return 0 = no tangent, 1 = start tangent, 2 = end tangent, 3 = both.
	 */
	public final int getType() {
		// 0 none, 1 start only, 2 end only, 3 both. The four tests cover every case.
		if (getStartTangentPoint() == null && getEndTangentPoint() == null) {
			return 0;
		}
		if (getStartTangentPoint() != null && getEndTangentPoint() != null) {
			return 3;
		}
		if (getStartTangentPoint() != null && getEndTangentPoint() == null) {
			return 1;
		}
		if (getStartTangentPoint() == null && getEndTangentPoint() != null) {
			return 2;
		}
		return 0;
	}

	/**
	 * Method isValid informs on the valid state of the spline.
	 * <p>
	 * At least 3 points, or 2 points with at least one tangent point.
	 * </p>
	 * 
	 * @return boolean true if valid, otherwise false.
	 */
	public final boolean isValid() {
		// Any 3 or more points are valid whatever the tangents are. 2 points need at least one
		// tangent point.
		if (isEmpty() == true) {
			return false;
		}
		if (getNumPoints() < 2) {
			return false;
		}
		if (getNumPoints() == 2 && getType() == 0) {
			return false;
		}
		return true;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Spline -->" + ((isValid()) ? "valid" : "invalid"));
		buffer.append(" -- size:" + getNumPoints());
		buffer.append("\n");

		buffer.append("Tangent start:" + getStartTangentRad() + " pt:" + ((getStartTangentPoint() == null) ? "null" : getStartTangentPoint().toString()));
		buffer.append("\n");

		buffer.append("Tangent   end:" + getEndTangentRad() + " pt:" + ((getEndTangentPoint() == null) ? "null" : getEndTangentPoint().toString()));

		if (isValid()) {
			buffer.append("\n");
			buffer.append(CogoStrings.toStringCoord(getPoints()));
		}

		return buffer.toString();
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		// A new Spline2 with re-filtered points and shared tangent points.
		return new Spline2(this);
	}

	/**
	 * Method finalize nullReference the object.
	 *
	 * @see java.lang.Object#finalize()
	 */
	public void finalize() throws Throwable {
		startTangent = null;
		endTangent   = null;
		super.finalize();
	}
}

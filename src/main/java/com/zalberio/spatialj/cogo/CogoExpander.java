package com.zalberio.spatialj.cogo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to hold all the methods required for Expansion of any non-linear
 * Geometry into a list of points.
 * 
 */
public class CogoExpander implements Serializable {

	/**
	 * Constructor CogoExpander empty private constructor.
	 */
	private CogoExpander() {
		// Only static methods, so no instances.
		super();
	}

	/**
	 * Method getNumPoints gets the number of expanded points of the Geometry.
	 * <p>
	 * A null set uses the default ExpansionSettings.<br>
	 * If arc == null, then expected return = 0.<br>
	 * Otherwise expected return = expanded points.<br>
	 * </p>
	 * 
	 * @param arc the arc to expand.
	 * @param set expansion settings, can be null.
	 * 
	 * @return int must be gt EQ 0.
	 */
	public final static int getNumPoints(final Arc arc, final ExpansionSettings set) {
		int Return = 0;

		// The count is found by building the full expansion and then clearing it, so it costs as
		// much as expand().
		final List coords = expand(arc,set);
		if (coords != null && coords.isEmpty() == false) {
			Return = coords.size();
		}
		if (coords != null) {
			coords.clear();
		}

		return Return;
	}

	/**
	 * Method getNumPoints gets the number of expanded ordinates of the Geometry.
	 * 
	 * @param arc the arc to expand.
	 * @param dimension number of ordinates per point.
	 * @param set expansion settings, can be null.
	 * 
	 * @return int must be gt EQ 0.
	 */
	public final static int getNumPoints(final Arc arc, final int dimension, final ExpansionSettings set) {
		// Converts the point count into an ordinate count for the given dimension.
		return OrdinateConverter.getNumOrdinates(getNumPoints(arc,set), dimension);
	}

	/**
	 * Method getNumPoints gets the number of expanded points of the Geometry.
	 * <p>
	 * A null set uses the default ExpansionSettings.<br>
	 * If circle == null, then expected return = 0.<br>
	 * Otherwise expected return = expanded points.<br>
	 * </p>
	 * 
	 * @param circle the circle to expand.
	 * @param set expansion settings, can be null.
	 * 
	 * @return int must be gt EQ 0.
	 */
	public final static int getNumPoints(final Circle circle, final ExpansionSettings set) {
		int Return = 0;

		// Counted from a clockwise expansion.
		final List coords = expand(circle, true,set);
		if (coords != null && coords.isEmpty() == false) {
			Return = coords.size();
		}
		if (coords != null) {
			coords.clear();
		}

		return Return;
	}

	/**
	 * Method getNumPoints gets the number of expanded ordinates of the Geometry.
	 * 
	 * @param circle the circle to expand.
	 * @param dimension number of ordinates per point.
	 * @param set expansion settings, can be null.
	 * 
	 * @return int must be gt EQ 0.
	 */
	public final static int getNumPoints(final Circle circle, final int dimension, final ExpansionSettings set) {
		return OrdinateConverter.getNumOrdinates(getNumPoints(circle, set), dimension);
	}

	/**
	 * Method getNumPoints gets the number of expanded points of the Geometry.
	 * <p>
	 * A null set uses a spline factor of 64.<br>
	 * If s2 == null, or it cannot be expanded, then expected return = 0.<br>
	 * Otherwise expected return = expanded points.<br>
	 * </p>
	 * 
	 * @param s2 the spline to expand.
	 * @param set expansion settings, can be null.
	 * 
	 * @return int must be gt EQ 0.
	 */
	public final static int getNumPoints(final Spline2 s2, final ExpansionSettings set) {
		int Return = 0;

		final List coords = expand(s2,set);
		if (coords != null && coords.isEmpty() == false) {
			Return = coords.size();
		}
		if (coords != null) {
			coords.clear();
		}

		return Return;
	}

	/**
	 * Method getNumPoints gets the number of expanded ordinates of the Geometry.
	 * 
	 * @param s2 the spline to expand.
	 * @param dimension number of ordinates per point.
	 * @param set expansion settings, can be null.
	 * 
	 * @return int must be gt EQ 0.
	 */
	public final static int getNumPoints(final Spline2 s2, final int dimension, final ExpansionSettings set) {
		return OrdinateConverter.getNumOrdinates(getNumPoints(s2,set), dimension);
	}

	/**
	 * Method expand converts the geometry into a list of Coordinate.
	 * <p>
	 * If circle == null, then expected return = null.<br>
	 * </p>
	 * 
	 * @param circle the circle to expand.
	 * @param clockwise true for clockwise, false for counter clockwise.
	 * @param set expansion settings, can be null.
	 * 
	 * @return List of Coordinate, or null.
	 */
	public final static List expand(final Circle circle, final boolean clockwise, final ExpansionSettings set) {
		if (circle == null) {
			return null;
		}

		/* Start and end at the point of the circle on the positive x direction from the centre. */
		Coordinate startTan = new Coordinate(circle.getCentre());
		// The start point sits at centre + radius on X.
		startTan.offsetX(circle.getRadius());
		// Start and end are the same object, so the general expand() takes its full circle branch.
		return expand(circle.getCentre(), startTan, startTan, clockwise, circle.getRadius(), circle.getRadius(), set);
	}

	/**
	 * Method expand converts the geometry into a list of Coordinate.
	 * <p>
	 * If arc == null, then expected return = null.<br>
	 * </p>
	 * 
	 * @param arc the arc to expand.
	 * @param set expansion settings, can be null.
	 * 
	 * @return List of Coordinate, or null.
	 */
	public final static List expand(final Arc arc, final ExpansionSettings set) {
		if (arc == null) {
			return null;
		}

		return expand(arc.getCentre(), arc.getStartPoint(), arc.getEndPoint(), arc.isClockwise(), arc.getRadius(),
		              arc.getRadius(),set);
	}

	/**
	 * Method expand converts the geometry into a list of Coordinate.
	 * <p>
	 * If centre, start or end == null, then expected return = null.<br>
	 * </p>
	 * 
	 * @param centre cannot be null, centre location.
	 * @param start cannot be null, start location.
	 * @param end cannot be null, end location.
	 * @param clockwise true for clockwise, false for counter clockwise.
	 * @param radius radius of arc.
	 * @param set expansion settings, can be null.
	 * 
	 * @return List containing the points, or null.
	 */
	public final static List expand(final Coordinate centre, final Coordinate start, final Coordinate end, final boolean clockwise,
	                                        final double radius, final ExpansionSettings set) {
		return expand(centre, start, end, clockwise, radius, radius, set);
	}

	/**
	 * Method expand converts the geometry into a list of Coordinate.
	 * <p>
	 * If centre, start or end == null, then expected return = null.<br>
	 * If start equals end, a full circle is expanded.<br>
	 * </p>
	 * 
	 * @param centre cannot be null, centre location.
	 * @param start cannot be null, start location.
	 * @param end cannot be null, end location.
	 * @param clockwise true for clockwise, false for counter clockwise.
	 * @param xRadius x radius of arc.
	 * @param yRadius y radius of arc.
	 * @param set expansion settings, can be null.
	 * 
	 * @return List containing the points, or null.
	 */
	public final static List expand(final Coordinate centre, final Coordinate start, final Coordinate end, final boolean clockwise,
	                                        final double xRadius, final double yRadius, final ExpansionSettings set) {
		if (centre == null || start == null || end == null) {
			return null;
		}

		Coordinate coord      = null;
		Coordinate Return     = null;
		Coordinate arcStart   = new Coordinate();
		Coordinate arcEnd     = new Coordinate();
		Coordinate arcProject = new Coordinate();
		Coordinate arcTan     = null;
		List cGeoms       = null;

		boolean IsCircle = false;

		double startRad = 0.0;
		double endRad   = 0.0;

		double arcRad    = 0.0;
		double arcMxR    = 0.0;
		double sweepRad  = 0.0;
		double projectZ  = 0.0;
		double projectRd = 0.0;

		long maxCGeom = 0;

		// With null settings the defaults apply: mode 3, arc factor 128, so arcRad starts at 2 PI
		// / 128, about 0.0491 rad.
		ExpansionSettings expansion = (set == null) ? new ExpansionSettings() : set;
		maxCGeom    = expansion.getArcFactor();
		arcRad      = expansion.getMinArcDeflection();
		arcMxR      = Math.abs(xRadius);
		projectRd   = Math.abs(yRadius);

		/*
		 * Set IsCircle = true if start == end, then the circle starts and ends
		 * on the x direction from the centre and sweeps a full rotation.
		 */
		if (CogoCongruence.equals(start, end, 1e-10)) {
			// Start and end within 1.0e-10 give a full circle. The given points are then ignored,
			// and the circle starts and ends at centre + xRadius on X.
			IsCircle  = true;
			// A full turn of 2 PI, negative when clockwise.
			sweepRad  = (clockwise == true) ? -CogoConstants.PI2 : CogoConstants.PI2;

			arcStart.setCoordinates(centre);
			arcStart.offsetX(arcMxR);
			arcEnd.setCoordinates(arcStart);
			arcProject.setCoordinates(arcStart);
		} else {
			IsCircle = false;

			/* Move the start point onto the circle, keeping its X. */
			double startMxR = Math.max(arcMxR, projectRd);
			startMxR *= startMxR;

			arcStart.setCoordinates(start);
			double Delta = arcStart.getX() - centre.getX();
			double D = startMxR - Delta * Delta;

			D = (D <= 0.0) ? 0.0 : Math.sqrt(D);
			Delta = (arcStart.getY() < centre.getY()) ? -D : D;

			arcStart.setY(centre.getY() + Delta);

			/* Move the end point onto the circle, keeping its X. */
			double endMxR = Math.max(arcMxR, projectRd);
			endMxR *= endMxR;

			arcEnd.setCoordinates(end);
			Delta = arcEnd.getX() - centre.getX();
			D = endMxR - Delta * Delta;

			D = (D <= 0.0) ? 0.0 : Math.sqrt(D);
			Delta = (arcEnd.getY() < centre.getY()) ? -D : D;

			arcEnd.setY(centre.getY() + Delta);

			/*
			 * Angles from the centre to the start and end points,
			 * then the sweep angle, negative when clockwise.
			 */
			startRad  = Math.atan2(arcStart.DY(centre), arcStart.DX(centre)) + Math.PI;
			endRad    = Math.atan2(arcEnd.DY(centre), arcEnd.DX(centre)) + Math.PI;

			if (clockwise) {
				// The difference is brought to a positive angle below 2 PI, then negated for
				// clockwise.
				sweepRad = -Angles.APOS(Angles.AMOD((startRad - endRad), CogoConstants.PI2), CogoConstants.PI2);
			} else {
				sweepRad = Angles.APOS(Angles.AMOD((endRad - startRad), CogoConstants.PI2), CogoConstants.PI2);
			}

			/* Reset start, and end point to 'start', and 'end'. */
			arcStart.setCoordinates(start);
			arcEnd.setCoordinates(end);

			arcProject.setCoordinates(start);
		}

		/*
		 * Starting Z value and Z step per point.
		 * An unset start or end Z, or a full circle, keeps the Z constant.
		 */
		double zDelta = 0.0;
		double zValue = 0.0;

		// An unset start Z is checked before an unset end Z. Either one keeps Z constant.
		if ( ZValues.isUnset(start) ) {
			zValue = (IsCircle) ? centre.getZ() : start.getZ();
		} else if ( ZValues.isUnset(end) ) {
			zValue = (IsCircle) ? centre.getZ() : end.getZ();
		} else {
			if (IsCircle == false) {
				zDelta = start.DZ(end);
				zValue = start.getZ();
			} else {
				zValue = centre.getZ();
			}
		}

		/*
		 * Assign the deflection angle, and number of points used to model the circle / arc,
		 * according to the expansion mode.
		 */
		double arcCounter = 0.0;

		// Modes 0 and 2 keep arcRad = 2 PI / arc factor. Mode 1 splits the sweep into arc factor
		// steps, e.g. sweep PI with factor 128 gives PI / 128 and maxCGeom 257.
		switch ( expansion.getExpansionMode() ) {
			default:
				break;

			case CogoConstants.EXPAND_FIX: {
				arcRad   = Math.abs(sweepRad) / (double) maxCGeom;

				maxCGeom = (long)(CogoConstants.PI2 / arcRad) + 1;
				break;
			}
			case CogoConstants.EXPAND_DYNAMIC: {
				double maxRad = Math.max(arcMxR, projectRd);
				maxCGeom = (long)((maxCGeom * (Math.abs(sweepRad) * maxRad)) / maxRad) + 1;

				arcRad   = CogoConstants.PI2 / (double) maxCGeom;
				break;
			}
			case CogoConstants.EXPAND_DEFLECT: {
				double maxRad = Math.max(arcMxR, projectRd);

				double arcTol = expansion.getArcDeflectTol();
				if (arcTol > 0.0) {
					// The step angle whose chord bows by arcTol: 2 * acos((r - tol) / r). For r =
					// 10 and tol = 0.1 this is about 0.283 rad. Like mode 5, it is used only when
					// it is finer than the current step.
					arcCounter  = 2.0D * Math.abs(Math.acos((maxRad - arcTol) / maxRad));
					if (arcCounter < arcRad) {
						arcRad   = arcCounter;
						maxCGeom = (long)(CogoConstants.PI2 / arcRad) + 1;
					}
				}
				break;
			}
			case CogoConstants.EXPAND_ANGLE: {
				double arcAng = expansion.getArcDeflectAngle();
				if (arcAng > 0.0) {
					// Degrees to radians. A 0.0 angle disables this mode.
					arcCounter  = arcAng * CogoConstants.DEG_RAD;
					if (arcCounter < arcRad) {
						arcRad    = arcCounter;
						maxCGeom = (long)(CogoConstants.PI2 / arcRad) + 1;
					}
				}
				break;
			}
		}

		// Number of steps over the sweep angle
		double numSteps = Math.abs(sweepRad) / arcRad;

		arcRad = Math.abs(sweepRad) / numSteps;

		/* At least 12 steps for a circle, 6 for an arc. */
		if (IsCircle == true) {
			if (numSteps < CogoConstants.EXPEND_CIRCLE_FACTOR_MIN) {
				maxCGeom = CogoConstants.EXPEND_CIRCLE_FACTOR_MIN;
				arcRad = Math.abs(sweepRad) / CogoConstants.EXPEND_CIRCLE_FACTOR_MIN;
			}
		} else if (numSteps < CogoConstants.EXPEND_ARC_FACTOR_MIN) {
			maxCGeom = CogoConstants.EXPEND_ARC_FACTOR_MIN;
			arcRad = Math.abs(sweepRad) / CogoConstants.EXPEND_ARC_FACTOR_MIN;
		}

		// The step takes the sign of the sweep so startRad moves in the sweep direction.
		// arcCounter and sweepRad stay positive and only count progress.
		arcRad    = ((sweepRad < 0.0) ? -arcRad : arcRad);
		arcCounter = Math.abs(arcRad);
		sweepRad  = Math.abs(sweepRad);

		// Spread the Z difference over the number of steps along the sweep.
		projectZ  = sweepRad / arcCounter;
		zDelta    = zDelta / projectZ;

		// Capacity allows for maxCGeom points plus the start and end points.
		cGeoms = new ArrayList((int)(maxCGeom + 2));

		// 1.) Add the first point in the list.
		cGeoms.add(new Coordinate(arcStart));

		/*
		 * Step the angle along the sweep, project each point on the circle / ellipse
		 * and add it when it differs from the previous point.
		 */
		while( arcCounter < sweepRad && cGeoms != null) {
			startRad += arcRad;
			if (arcCounter > sweepRad) {
				continue;
			} else {
				zValue += zDelta;

				coord = CogoGeometry.projectPt(centre, arcMxR, projectRd,
				                              Angles.RadToDeg(startRad), 1e-10);
				if (coord != null) {

					// Assign projected coordinate's z.
					coord.setZ(zValue);
					// A point within 1.0e-10 of the last kept point is skipped, so the list has no
					// consecutive duplicates.
					if (CogoCongruence.equals(coord, arcProject, 1e-10) == false) {
						cGeoms.add(new Coordinate(coord));
						arcProject.setCoordinates(coord);
					}
				}
			}
			arcCounter += Math.abs(arcRad);
		}

		// Replace the last point by the end point when they coincide, otherwise add the end point.
		if (cGeoms != null && cGeoms.size() > 0) {
			// When the last projected point coincides with the end, it is replaced by the exact
			// end point instead of adding a near duplicate.
			if (CogoCongruence.equals(arcProject, arcEnd, 1e-10) == true) {
				cGeoms.set(cGeoms.size() - 1, new Coordinate(arcEnd));
			} else {
				cGeoms.add(new Coordinate(arcEnd));
			}
		}

		return cGeoms;
	}

	/**
	 * Method expand converts the geometry into a list of Coordinate.
	 * <p>
	 * If s2 == null, then expected return = null.<br>
	 * If s2 is valid, then expected return = expanded points.<br>
	 * If s2 is invalid with 2 points, then expected return = its points.<br>
	 * Otherwise expected return = null.
	 * </p>
	 * 
	 * @param s2 the spline to expand.
	 * @param set expansion settings, can be null.
	 * 
	 * @return List of Coordinate, or null.
	 */
	public final static List expand(final Spline2 s2, final ExpansionSettings set) {
		List Return = null;

		// Only the spline factor is read from the settings. It defaults to 64 when set is null.
		int factor = CogoConstants.EXPEND_SPLINE_FACTOR;
		if (set != null) {
			factor = set.getSplineFactor();
		}

		if (s2 != null) {
			if (s2.isValid() == true) {
				TensionSpline ts = new TensionSpline(s2, factor);
				Return = ts.getExpansion();
				ts = null;
			} else if (s2.getNumPoints() == 2) {
				Return = CoordinateLists.toListCoord(s2.getPoints());
			}
		}
		return Return;
	}

}

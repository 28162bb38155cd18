package com.zalberio.spatialj.cogo;

import java.io.Serializable;

/**
 * ExpansionSettings class for expanding linear geometries.
 * <p>
 * Used by the CogoExpander class.
 * </p>
 * 
 */
public class ExpansionSettings implements Serializable {
	/**
	 * Kept by the setters: mode 0 to 5 (0 for invalid), arc factor at least 6, deflection
	 * tolerance at least 0.0, deflection angle in degrees, spline factor at least 3.
	 */
	private short  expansionMode;     // Expansion mode
	private int   arcFactor;    // Deflection
	private double arcDeflectTol;          // Deflection Tolerance
	private double arcDeflectAngle;       // Deflection Angle
	private int   splineFactor;

	/**
	 * Constructor ExpansionSettings constructor.
	 * <p>
	 * Set defaults.
	 * <br>ExpansionMode       = 3,
	 * <br>ArcFactor           = 128,
	 * <br>DeflectTolerance    = 0.0,
	 * <br>DeflectAngle        = 0.0,
	 * <br>SplineFactor        = 64.
	 * </p>
	 *
	 */
	public ExpansionSettings() {
		super();
		initCogoExpandSet();
	}

	/**
	 * Constructor ExpansionSettings copy constructor.
	 * <p>
	 * A null that gives the defaults.
	 * </p>
	 *
	 * @param that settings to copy, can be null.
	 */
	public ExpansionSettings(final ExpansionSettings that) {
		super();

		if (that == null) {
			initCogoExpandSet();
		} else {
			// Copies go through the setters, so every value is clamped again.
			setExpansionMode(that.getExpansionMode());
			setArcDeflectAngle(that.getArcDeflectAngle());
			setArcDeflectTol(that.getArcDeflectTol());
			setArcFactor(that.getArcFactor());
			setSplineFactor(that.getSplineFactor());
		}
	}

	/**
	 * Constructor ExpansionSettings constructor.
	 * <p>
	 * Defaults, with both the spline factor and the arc factor set to factor.
	 * </p>
	 * 
	 * @param factor arc factor and spline factor for the expansion.
	 */
	public ExpansionSettings(final int factor) {
		super();

		initCogoExpandSet();
		// The same factor is clamped for each use separately, e.g. 4 keeps a spline factor of 4
		// but gives an arc factor of 6.
		setSplineFactor(factor);
		setArcFactor(factor);
	}

	/**
	 * Constructor ExpansionSettings constructor.
	 * <p>
	 * Defaults, with the given expansion mode.
	 * </p>
	 *
	 * @param expansionMode expansionMode for the expansion.
	 */
	public ExpansionSettings(final short expansionMode) {
		super();

		initCogoExpandSet();
		// An invalid mode is stored as 0, which CogoExpander handles with the default arc factor
		// step.
		setExpansionMode(expansionMode);
	}

	/**
	 * Constructor ExpansionSettings constructor.
	 * <p>
	 * Defaults, with the given expansion mode and arc factor.
	 * </p>
	 * 
	 * @param expansionMode expansionMode for the expansion.
	 * @param factor arc factor for the expansion.
	 */
	public ExpansionSettings(final short expansionMode, final int factor) {
		super();

		initCogoExpandSet();
		setExpansionMode(expansionMode);
		setArcFactor(factor);
	}

	/**
	 * Constructor ExpansionSettings constructor.
	 * <p>
	 * Defaults, with the given expansion mode, arc factor and deflection angle.
	 * </p>
	 * 
	 * @param expansionMode expansionMode for the expansion.
	 * @param factor arc factor for the expansion.
	 * @param deflectAngle deflection Angle in Degrees.
	 */
	public ExpansionSettings(final short expansionMode, final int factor, final double deflectAngle) {
		super();

		initCogoExpandSet();
		setExpansionMode(expansionMode);
		setArcDeflectAngle(deflectAngle);
		setArcFactor(factor);
	}

	/**
	 * Constructor ExpansionSettings constructor.
	 * <p>
	 * Defaults, with the given expansion mode, arc factor, deflection angle
	 * and deflection tolerance.
	 * </p>
	 * 
	 * @param expansionMode expansionMode for the expansion.
	 * @param factor arc factor for the expansion.
	 * @param deflectAngle deflection Angle in Degrees.
	 * @param deflectTolerance deflection tolerance in working size units.
	 */
	public ExpansionSettings(final short expansionMode, final int factor,
	                              final double deflectAngle, final double deflectTolerance) {
		super();

		initCogoExpandSet();
		setExpansionMode(expansionMode);
		setArcDeflectAngle(deflectAngle);
		setArcFactor(factor);
		setArcDeflectTol(deflectTolerance);
	}

	/**
	 * Method initCogoExpandSet sets the settings to default.
	 * <p>
	 * Reset the object to default values.<br>
	 * ExpansionMode       = 3,<br>
	 * ArcFactor           = 128,<br>
	 * DeflectTolerance    = 0.0,<br>
	 * DeflectAngle        = 0.0,<br>
	 * SplineFactor        = 64.
	 * </p>
	 */
	public final void initCogoExpandSet() {
		setExpansionMode(CogoConstants.EXPAND_DYNAMIC);
		setArcDeflectAngle(0.0);        // Set deflection angle to = 0.0 (disabled).
		setArcFactor(CogoConstants.EXPEND_ARC_FACTOR);
		setArcDeflectTol(0.0);          // Set deflection tolerance to = 0.0 (disabled).
		setSplineFactor(CogoConstants.EXPEND_SPLINE_FACTOR);
		return;
	}

	/**
	 * Method setArcDeflectAngle sets the arc deflection Angle.
	 * <p>
	 * The angle is normalized into 0.0 to 360.0 degrees.
	 * </p>
	 * 
	 * @param deflectAngle IN DEGREES.
	 */
	public final void setArcDeflectAngle(final double deflectAngle) {
		// An angle of 0.0 leaves deflection angle mode without effect, since CogoExpander only
		// uses angles above 0.0.
		arcDeflectAngle = Angles.APOS(deflectAngle, 360.0);
	}

	/**
	 * Method getArcDeflectAngle gets the arc deflection Angle.
	 * <p>
	 * Default setting is 0.0 degrees.
	 * </p>
	 * 
	 * @return double deflection Angle IN DEGREES.
	 */
	public final double getArcDeflectAngle() {
		return arcDeflectAngle;
	}

	/**
	 * Method setArcDeflectTol sets the arc deflection Tolerance.
	 * <p>
	 * The deflectTolerance is the Bow height from the tangent point.
	 * Default setting is 0.0 = disabled. The absolute value is used.
	 * </p>
	 * 
	 * @param deflectTolerance the deflection tolerance.
	 */
	public final void setArcDeflectTol(final double deflectTolerance) {
		// Negative tolerances are taken as positive, e.g. -0.2 stores 0.2.
		arcDeflectTol = Math.max(0.0, Math.abs(deflectTolerance));
	}

	/**
	 * Method getArcDeflectTol gets the arc deflection Tolerance.
	 * <p>
	 * The deflectTolerance is the Bow height from the tangent point.<br>
	 * Default setting is 0.0 = disabled.
	 * </p>
	 * 
	 * @return double deflection tolerance, gt EQ 0.0.
	 */
	public final double getArcDeflectTol() {
		return arcDeflectTol;
	}

	/**
	 * Method setArcFactor sets the arc factor.
	 * <p>
	 * The arcFactor is the number of points in a 2 PI rotation to be used to form
	 * the arc as a multi-linestring.<br>The absolute value is used, with a minimum of 6.
	 * </p>
	 * 
	 * @param arcFactor the arc factor.
	 */
	public final void setArcFactor(final int arcFactor) {
		// For example, -200 gives 200 and 3 gives 6. Math.abs(Integer.MIN_VALUE) stays negative,
		// so it gives 6.
		this.arcFactor = Math.max(CogoConstants.EXPEND_ARC_FACTOR_MIN, Math.abs(arcFactor));
	}

	/**
	 * Method getArcFactor gets the arc factor.
	 * <p>
	 * The arcFactor is the number of points in a 2 PI rotation to be used to form
	 * the arc as a multi-linestring.
	 * </p>
	 * 
	 * @return int value gt EQUAL 6.
	 */
	public final int getArcFactor() {
		return arcFactor;
	}

	/**
	 * Method getMinArcDeflection gets the minimum arc deflection, i.e. 2 PI / arc factor.
	 *
	 * @return The minimum arc deflection in radians as a double
	 */
	public final double getMinArcDeflection() {
		// The default factor of 128 gives about 0.0491 rad (2.8125 degrees).
		return CogoConstants.PI2/getArcFactor();
	}

	/**
	 * Method setSplineFactor sets the spline factor.
	 * <p>
	 * The absolute value is used, with a minimum of 3.
	 * </p>
	 * 
	 * @param factor the spline factor.
	 */
	public final void setSplineFactor(final int factor) {
		// For example, 1 gives 3 and -100 gives 100.
		splineFactor = Math.max(CogoConstants.EXPEND_SPLINE_FACTOR_MIN, Math.abs(factor));
	}

	/**
	 * Method getSplineFactor gets the spline factor.
	 * 
	 * @return int value gt EQUAL 3.
	 */
	public final int getSplineFactor() {
		return splineFactor;
	}

	/**
	 * Method setExpansionMode sets the expansion mode.
	 * <p>
	 * Only values 1 to 5 are valid, otherwise 0 is used.
	 * </p>
	 * 
	 * @param expMode the expansion mode.
	 */
	public final void setExpansionMode(final short expMode) {
		if (isValidExpansionMode(expMode)) {
			expansionMode = expMode;
		} else {
			expansionMode = CogoConstants.EXPAND_UNKNOWN;
		}
	}

	/**
	 * Method getExpansionMode returns the expansionMode setting.
	 * 
	 * @return short expansion mode, 0 to 5.
	 */
	public final short getExpansionMode() {
		return expansionMode;
	}

	/**
	 * Method isValidExpansionMode returns whether the specified expansionMode is valid.
	 * 
	 * @param expMode the expansion mode.
	 *
	 * @return boolean true if between 1 and 5.
	 */
	public final boolean isValidExpansionMode(final int expMode) {
		// Takes an int, so both short modes and wider values can be tested.
		return	(expMode > CogoConstants.EXPAND_UNKNOWN && expMode < CogoConstants.EXPAND_COUNT);
	}

	/**
	 * Method toNameExpansionMode return the string name of the expansion mode.
	 *
	 * @return String expansion mode.
	 */
	public final String toNameExpansionMode() {
		// Indexed by mode, so EXPANSION_NAME needs an entry for each mode from 0 to 5.
		return CogoConstants.EXPANSION_NAME[getExpansionMode()];
	}

	/**
	 * Method toString writes out the class name, and class values.
	 * <p>
	 * Dumps all parameters to string.
	 * </p>
	 *
	 * @return String describing object.
	 */
	public String toString() {
		return new String("ExpansionSet: "
				+ "CircularExpensionMode:" + toNameExpansionMode()
				+ " CircularFactor:" + getArcFactor()
				+ " CircularDeflectAngle:" + getArcDeflectAngle()
				+ " CircularDeflectTol:" + getArcDeflectTol()
				+ " SplineFactor:" + getSplineFactor());
	}

	/**
	 * Method clone always returns null.
	 *
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		return null;
	}

	/**
	 * @see java.lang.Object#finalize()
	 */
	public void finalize() throws Throwable {
		super.finalize();
	}

}

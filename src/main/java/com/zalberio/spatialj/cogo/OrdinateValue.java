package com.zalberio.spatialj.cogo;

import java.io.Serializable;

/**
 * OrdinateValue is required for coordinate values, i.e x value, y value, z value etc.
 * <p>
 * {Double.NaN} is used to denote an unset value.
 * </p>
 *
 */
public class OrdinateValue implements Ordinate, Serializable {
	private double ord;

	/**
	 * Constructor OrdinateValue constructor.
	 * <p>
	 * Unset value.
	 * </p>
	 */
	public OrdinateValue() {
		super();
		// NaN marks the value as unset. Test it with Double.isNaN, since NaN never equals NaN.
		setOrd(Double.NaN);
	}

	/**
	 * Constructor OrdinateValue constructor.
	 * <p>
	 * Create an OrdinateValue.
	 * </p>
	 * 
	 * @param ord the double value.
	 */
	public OrdinateValue(final double ord) {
		super();
		setOrd(ord);
	}

	/**
	 * Method getOrd gets the value.
	 *
	 * @return double value.
	 */
	public final double getOrd() {
		return ord;
	}

	/**
	 * Method setOrd sets the value.
	 * <p>
	 * Double.NaN denotes that the value is unset.</p>
	 *
	 * @param ord the value to set.
	 */
	public final void setOrd(final double ord) {
		// No checks are made, so any value, including NaN, is stored as given.
		this.ord = ord;
	}
}

package com.zalberio.spatialj.cogo;

import java.io.Serializable;

/**
 * Interface Ordinate is required for ordinate values, i.e x value, y value, z value etc.
 *
 */
interface Ordinate extends Serializable {
	/**
	 * A single double ordinate, read and written by value.
	 */
	public double getOrd();
	public void setOrd(double ord);
}

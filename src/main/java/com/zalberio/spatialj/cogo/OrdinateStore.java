package com.zalberio.spatialj.cogo;

import java.io.Serializable;

/**
 * Selectors are the OI_ indices. OrdinateSet drops invalid values on set and returns defaults for
 * unset ones.
 */
interface OrdinateStore extends Serializable
{
    /**
     * Return a value from a geometry according to the given selector.
     * <br><br>
     *
     * @param selector ID, which value should be returned
     * @return double value from the specified matchcode
     */
    public double getOrdSet(int selector);


    /**
     * Set a value in the interior store.
     * 
     * @param ord is the value which should be stored
     * @param selector is the id in which ordinate should be access
     * @return void
     */
    public void setOrdSet (double ord ,int selector);


	/**
	 * Reset all ordinates of this store.
	 *
	 */
	public void reset();
 
}

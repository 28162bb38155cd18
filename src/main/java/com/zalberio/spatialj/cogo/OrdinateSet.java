package com.zalberio.spatialj.cogo;

import java.io.Serializable;

/**
 * Container, which holds all ordinates for a coordinate.  
 *
 * A private array holds all ordinates (x, y, z and tolerance). 
 * The method getOrdSet() returns the value for the specified ordinate. If no value is given at this pos,
 * it returns the default value for this type of ordinate. 
 * Is a value added via setOrdSet(), only valid values are stored in the array.  
 *
 * 
 * Contains all ordinates for a coordinate.
 */
public class OrdinateSet implements OrdinateStore, Serializable
{


	// describes the used dimension
	static final int DIM_2D     = 2;  // 2 dimensional
	static final int DIM_3D     = 3;  // 3 dimensional
	/**
	 * These values are switch labels, not ordinate counts: DIM_2D_TOL holds 3 ordinates and
	 * DIM_3D_TOL holds 4.
	 */
	static final int DIM_2D_TOL = 4;  // 2 dimensional and tolerance
	static final int DIM_3D_TOL = 5;  // 3 dimensional and tolerance
	
	/**
	 * default constructor which creates an empty ordinate set.
	 */
	public OrdinateSet()
	{
		// reset creates the 4-slot array indexed by the OI_ constants, which every read and write
		// needs.
		super();
			
		// reset coordinates
		reset();
		
		// done
	}
		

	/**
	 * reset all coordinates of this coordinate
	 */
	public void reset()
	{
       // clear array
       ordinates = null;

		// re-create new array
       ordinates = new Ordinate[4];
	}

	

	/**
	 * get ordinate for specified index.
	 * 
	 * if no ordinate has been stored, the default value is returned.
	 * 
 	* @param position position of ordinate according to id in coordinate.
	 */
	public final double getOrdSet(int position)
	{
		double retVal = 0.0;
		Ordinate entry = null;

       // Both an empty slot and an index outside 0..3 fall back to the default for that index.
       entry = entryAt(position);

       if (entry == null) {
            retVal = OrdinateConverter.getOrdDefault(position);
       } else {
       		retVal = entry.getOrd();
       }

       // done
       return retVal;
	}

	

  	/**
	 * set ordinate at specified index.
	 * 
	 * if an ordinate has been stored before, this ordinate is released in advance.
	 * if the ordinate to be stored is not valid, no ordinate object is 
	 * stored at given index.
	 * 
    * @param index index of ordinate 
    * @param ord ordinate to be stored at specified index
	 */
  	public final void setOrdSet(double ord, int index)
	{
       
       // remove previous ordinate
		ordinates[index] = null;
        
		// set new ordinate
		if (OrdinateConverter.isValidOrd(ord,index)) {
			// Only valid values get an entry. An invalid one leaves the slot cleared, so the old
			// value is lost and reads return the default. The index must lie in 0..3 because the
			// slot is cleared before validation.
			ordinates[index] = new OrdinateValue(ord) ;		
		}

       
       // done
	}

	
	
	/**
	 * return a specific entry of this coordinate.
	 * 
	 * returns null, if an invalid entry is given.
	 * 
 	* @param index index of ordinate you want to check
	 */
	private final Ordinate entryAt(int index)
	{
		Ordinate ord = null;
		
		// The array is null after finalize, and reads then return defaults.
		if ( ordinates == null ) {

			return ord;	
	
		}
		
		
		// check index
		switch(index) {
			// Only the four OI_ indices reach the array, so any other position yields null instead
			// of an array exception.
			case OrdinateConverter.OI_X:
			case OrdinateConverter.OI_Y:
			case OrdinateConverter.OI_Z:
			case OrdinateConverter.OI_TOL:
				ord = ordinates[index];
				break;
			default:
				ord = null;
				break;
		}
		return ord;
	}
	



    public void finalize() throws Throwable
    {

		// release all handles
        ordinates = null;

		super.finalize();
    }


	// storage for ordinates (x, y, z, tol)
    private Ordinate[] ordinates;

	
}

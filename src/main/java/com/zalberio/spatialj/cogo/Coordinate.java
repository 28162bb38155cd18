package com.zalberio.spatialj.cogo;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Coordinate
 * 
 * Class to manage a coordinate (x, y, z and tolerance) in the COGO system.
 * 
 * An additional tolerance value is used to allow tolerance intersections.
 * The tolerance values have to be set explicitly by 
 * the responsible caller, i.e. the caller is in charge of tolerances.
 * 
 */
public class Coordinate implements Comparator, Serializable
{


	/**
	 * Constructor. All values are initialized with default values.
	 */
	public Coordinate()
	{
		// All ordinates start unset: x and y read 0.0, z reads NaN and tol reads the work
		// tolerance.
		super();

		// create ordinate set
		this.coords = OrdinateConverter.toSet();
	}


	/**
	 * Constructor from storage. 
	 */
	public Coordinate(OrdinateStore store)
	{
		// The store is kept, not copied, so this coordinate and the caller share it until
		// setCoordinates with a coordinate or array replaces it.
		super();

		// set coordinates
		this.coords = store;
			
	}


	/**
	 * Constructor from a given tolerance value. 
	 * All other values are initialized with default values.
	 */
	public Coordinate(double tol)
	{
		// A tolerance not above 1e-10 is dropped and reads back as the work tolerance.
		super();

		// create ordinate set
		this.coords = OrdinateConverter.toSet(tol);
	}


	/**
	 * Constructor. x and y value is copied. 
	 * z, and tol is initalized with default values.
	 */
	public Coordinate(double x, double y)
	{
		super();

		// create ordinate set
		this.coords = OrdinateConverter.toSet(x,y);
	}

		
	/**
	 * Constructor. x, y, z value is copied. 
	 * Tolerance is initalized with default values.
	 */
	public Coordinate(double x, double y, double z)
	{
		super();

		// create ordinate set
		this.coords = OrdinateConverter.toSet(x,y,z);
	}
	
	
	/**
	 * Constructor. x, y, z and tolerance value is copied. 
	 */
	public Coordinate(double x, double y, double z, double tol)
	{
		super();

		// create ordinate set
		this.coords = OrdinateConverter.toSet(x,y,z,tol);
	}



	/**
	 * Copy Constructor. Default dimension is 5 
	 * According to Coordinate that has been set.
	 * <br><br>
	 * <b>Important:</b> x, y, z and tolerance values are copied. 
	 */
	public Coordinate(Coordinate coord)
	{
		// DIM_3D_TOL copies all four ordinates into a new store. An unset tolerance in coord is
		// stored here as the explicit work tolerance.
		super();

		// set given coordinates
		setCoordinates(coord);
	}
	
	
	/**
	 * Copy Constructor.
	 * According to Coordinate that has been set.
	 * <br><br>
	 * <b>Caution:</b> values are copied dependent on the given dimension. 
	 */
	
	public Coordinate(Coordinate coord, int dim)
	{
		// Ordinates not covered by dim are left unset and read as defaults.
		super();
		
		// copy coordinates according to dimension
		setCoordinates(coord,dim);
	}


	/**
	 * Constructor from double array. 
	 * Only specified values are copied. Other values are 
	 * initalized with default values.
	 * <br><br>
	 * <b>Important:</b> Doubles have to be ordered as specified by OrdinateSet.
	 */
	public Coordinate(double[] ords, int dim)
	{
		// ords must hold x, y, then z and tol as dim includes them; missing trailing values take
		// defaults.
		super();

		// set given coordinates
		setCoordinates(ords,dim);
	}
	

	/*****************************************************************************************************************/
	/* operations from general Coordinate representations														     */
	/*****************************************************************************************************************/

	/**
	 * method returns the x value of this coordinate.
	 *
	 * @return x value
	 */
	public final double getX()
	{
		// An unset x reads 0.0, so a cleared x cannot be told apart from a real 0.0.
		double retVal = coords.getOrdSet(OrdinateConverter.OI_X);
		return retVal;
	}




	/**
	 * method returns the y value of this coordinate.
	 *
	 * @return y value
	 */
	public final double getY()
	{
		double retVal = coords.getOrdSet(OrdinateConverter.OI_Y);
		return retVal;
	}
	
	/**
	 * method returns the z value of this coordinate.
	 *
	 * @return z value
	 */
	public final double getZ()
	{
		// NaN when z is unset, including after a z not above -1e6 was set.
		double retVal = coords.getOrdSet(OrdinateConverter.OI_Z);
		return retVal;
	}
	
	/**
	 * method returns the tolerance value of this coordinate.
	 *
	 * @return tolerance value
	 */
	public final double getTol()
	{
		// Returns the work tolerance when none was set or the set value was not above 1e-10.
		double retVal = coords.getOrdSet(OrdinateConverter.OI_TOL);
		return retVal;
	}
	
	

	/**
	 * method sets the x value of this coordinate.
	 *
     * @param x new x value
     * @return void
	 */
	public final void setX(double x)
	{
		// NaN clears x, which then reads back as 0.0.
		coords.setOrdSet(x,OrdinateConverter.OI_X);
	}

	/**
	 * method sets the y value of this coordinate.
	 *
	 * @param y new y value
	 * @return void
	 */
	public final void setY(double y)
	{
		coords.setOrdSet(y,OrdinateConverter.OI_Y);
	}
	
	/**
	 * method sets the z value of this coordinate.
	 *
	 * @param z new z value
	 * @return void
	 */
	public final void setZ(double z)
	{
		// NaN or any z not above -1e6 clears z.
		coords.setOrdSet(z,OrdinateConverter.OI_Z);
	}

	/**
	 * method sets the tolerance value of this coordinate.
	 *
	 * @param tol new tolerance value
	 * @return void
	 */
	public final void setTol(double tol)
	{
		// A tolerance not above 1e-10 clears it, reverting to the work tolerance.
		coords.setOrdSet(tol, OrdinateConverter.OI_TOL);
		
	}


	/**
	 * resets all ordinates of this coordinate.
	 */
	public final void setCoordinates()
	{
		// simply reset all ordinates
		if ( coords != null  ) {
			// The store is cleared in place, so any holder of a shared store sees it cleared.
			coords.reset();
		}
		
		// done
	}
	


	/**
	 * method sets the x and y value of this coordinate, z is cleared.
	 *
     * @param x new x value
     * @param y new y value
     * @return void
	 */
	public final void setCoordinates(double x, double y)
	{
		setX(x);
		setY(y);
		// NaN is invalid for z, so this clears it.
		setZ(Double.NaN);
	}
	
		

	/**
	 * method sets the x, y and z value of this coordinate.
	 *
     * @param x new x value
     * @param y new y value
     * @param z new z value
     * @return void
	 */
	public final void setCoordinates(double x, double y, double z)
	{
		setX(x);
		setY(y);
		setZ(z);
	}
	
	

	/**
	 * method sets the x, y, z and tolerance value of this coordinate.
	 *
     * @param x new x value
     * @param y new y value
     * @param z new z value
     * @param tol new tolerance value
     * @return void
	 */
	public final void setCoordinates(double x, double y, double z, double tol)
	{
		setX(x);
		setY(y);
		setZ(z);
		setTol(tol);
	}
	


	/**
	 * method sets the values of this coordinate from a given coordinate.
	 *
 	* @param coord coordinate which shall be copied
	 */
	public final void setCoordinates(Coordinate coord)
	{
		// call method for set with dimension
		setCoordinates(coord, OrdinateSet.DIM_3D_TOL);
	}



	/**
	 * method sets the values of this coordinate from a given coordinate.
	 *
 	* @param coord coordinate which shall be copied
	 * @param dim dimension of the coordinate to be set.
	 */
	public final void setCoordinates(Coordinate coord, int dim)
	{
		// A null coord clears the old store, leaving this coordinate with all defaults.
		if ( coord != null ) {

			// A new store replaces the old one, ending any sharing with a store passed to the
			// constructor.
			coords = OrdinateConverter.toSet(coord, dim);
			
		} else {

			// reset all ordinates
			setCoordinates();

		}
		
	}


	/**
	 * method sets the values of this coordinate from a given double array.
	 *
 	* @param ords values which shall be copied 
  	* @param dim dimension of the coordinate to be copied.
     */
	public final void setCoordinates(double[] ords, int dim)
	{
		setCoordinates(ords,0,dim);
			
	}
	


	/**
	 * method sets the values of this coordinate from a given double array.
	 *
 	* @param ords values which shall be copied 
 	* @param offset offset at which ords should be read.
  	* @param dim dimension of the coordinate to be copied.
     */
	public final void setCoordinates(double[] ords, int offset, int dim)
	{
		// reset all ordinates first
		setCoordinates();
			
		// A null array leaves all defaults; otherwise a new store is read from offset.
		if ( ords != null ) {

			coords = OrdinateConverter.toSet(ords,offset,dim);
			
		}
			
	}
	

   /**
     * Methode swaps values from two specified coordinates.
     * Contents is completely swapped by copying.
     *
     * @param coord coordinate to be swapped with existantly coordinate 
     * @return void
     */
	public void switchCoords(Coordinate coord)
	{
		if (coord != null) {

			// The copy is needed because setCoordinates(coord) overwrites this before coord
			// receives the old values. Both coordinates end with new stores.
			Coordinate temp = new Coordinate(this);

			setCoordinates(coord);
    		coord.setCoordinates(temp);
			temp = null;
   
		}
	}

 


	/*****************************************************************************************************************/
	/* operations from every day coding life																		 */
	/*****************************************************************************************************************/

	
    /**
    * Method returns minimum x of two coordinates.
    *
    * @param coord comparison value
    * @return min extent
    */
	public final double getMinX(Coordinate coord)
    {
		double retVal = 0.0;  // returnvalue
			
		// A null coord returns this x. getMaxX, getMinY and getMaxY follow the same rule.
		if (coord == null) {
                       
			retVal = getX();

		} else {
   
			retVal= Math.min(getX(), coord.getX());
		
		}

		// done       
		return retVal;
    }


    
    /**
    * Method returns maximum x of two coordinates.
    *
    * @param coord comparison value
    * @return max extent
    */
	public final double getMaxX(Coordinate coord)
    {
		double retVal = 0.0;  // returnvalue
			
		if (coord == null) {
                       
			retVal = getX();

		} else {
   
			retVal= Math.max(getX(), coord.getX());
		
		}

		// done       
		return retVal;
    }


    /**
    * Method returns minimum y of two coordinates.
    *
    * @param coord comparison value
    * @return min extent
    */
	public final double getMinY(Coordinate coord)
    {
		double retVal = 0.0;  // returnvalue
			
		if (coord == null) {
                       
			retVal = getY();

		} else {
   
			retVal= Math.min(getY(), coord.getY());
		
		}

		// done       
		return retVal;
    }


    
    /**
    * Method returns maximum y of two coordinates.
    *
    * @param coord comparison value
    * @return max extent
    */
	public final double getMaxY(Coordinate coord)
    {
		double retVal = 0.0;  // returnvalue
			
		if (coord == null) {
                       
			retVal = getY();

		} else {
   
			retVal= Math.max(getY(), coord.getY());
		
		}

		// done       
		return retVal;
    }
	


	 /**
     * Method returns minimum z of two coordinates.
     *
     * @param coord comparison value
     * @return min extent
     */
	public final double getMinZ(Coordinate coord){
		double retVal=0.0;
		// Z handling goes through ZValues here, as in getMaxZ, offsetZ, DZ and squareDZ.
		retVal=ZValues.getMinZ(this,coord);
		return retVal;
	}
	

	/**
    * Method returns maximum z of two coordinates.
    *
    * @param coord comparison value
    * @return max extent
    */
	public final double getMaxZ(Coordinate coord){
		double retVal=0.0;
		retVal=ZValues.getMaxZ(this,coord);
		return retVal;
	}
	
	
	
 	/**
	 * Method returns the smallest tolerance value based on this coordinate 
	 * and the given one. Coord may be null.
	 *
	 * @param coord comparison value
	 * @return tolerance
	 */
	public final double getMinTol(Coordinate coord)
	{
		double retVal = 0.0;
		
		
		if ( coord == null) {
        
			retVal = getTol();

		} else {

			retVal = Tolerance.getMinTol(getTol(), coord.getTol());

		}
	
		// done
		return retVal;
		
	}
	
	/**
	 * Method returns the smallest tolerance value based on this coordinate 
	 * and the given one. 
	 *
	 * @param coord comparison value
	 * @return tolerance
	 */
	public final double getMinTol(Coordinate coord, double tol)
	{
		double subTol1 = 0.0;
		double retVal = 0.0;
		
		// tol is combined with this tolerance first, then with coord's when coord is given.
		subTol1 = Tolerance.getMinTol(tol, getTol());
	    
		if ( coord == null) {
        
			retVal = subTol1;
			
		} else {

			retVal = Tolerance.getMinTol(subTol1, coord.getTol());

		}
	
		// done
		return retVal;
		
	}
	

 	/**
	 * Method returns the bigger tolerance value based on this coordinate 
	 * and the given one. Coord may be null.
	 *
	 * @param coord comparison value
	 * @return tolerance
	 */
	public final double getMaxTol(Coordinate coord)
	{
		double retVal = 0.0;
		
		
		if ( coord == null) {
        
			retVal = getTol();

		} else {

			retVal = Tolerance.getMaxTol(getTol(), coord.getTol());

		}
	
		// done
		return retVal;
		
	}
	
	/**
	 * Method returns the bigger tolerance value based on this coordinate 
	 * and the given one. 
	 *
	 * @param coord comparison value
	 * @return tolerance
	 */
	public final double getMaxTol(Coordinate coord, double tol)
	{
		double subTol1 = 0.0;
		double retVal = 0.0;
		
		subTol1 = Tolerance.getMaxTol(tol, getTol());
	    
		if ( coord == null) {
        
			retVal = subTol1;
			
		} else {

			retVal = Tolerance.getMaxTol(subTol1, coord.getTol());

		}
	
		// done
		return retVal;
		
	}
	
	

	/**
	 * Method sets the minimum x value of this coordinate and the given one.
	 *
	 * @param coord comparison coordinate
	 * @return void
	 */
	public final void setMinX(Coordinate coord)
    {
		// A null coord leaves x unchanged; the other setMin and setMax methods do the same.
		if ( coord != null) {
                       
			setX(getMinX(coord));

		}
    }
	
    
	/**
	 * Method sets the maximum x value of this coordinate and the given one.
	 *
	 * @param coord comparison coordinate
	 * @return void
	 */
	public final void setMaxX(Coordinate coord)
    {
		if ( coord != null) {
                       
			setX(getMaxX(coord));

		}
    }


	/**
	 * Method sets the minimum y value of this coordinate and the given one.
	 *
	 * @param coord comparison coordinate
	 * @return void
	 */
	public final void setMinY(Coordinate coord)
    {
		if ( coord != null) {
                       
			setY(getMinY(coord));

		}
    }
	
    
	/**
	 * Method sets the maximum y value of this coordinate and the given one.
	 *
	 * @param coord comparison coordinate
	 * @return void
	 */
	public final void setMaxY(Coordinate coord)
    {
		if ( coord != null) {
                       
			setY(getMaxY(coord));

		}
    }
    
	/**
	 * Method sets the minimum z value of this coordinate and the given one.
	 *
	 * @param coord comparison coordinate
	 * @return void
	 */
	public final void setMinZ(Coordinate coord)
    {
		if ( coord != null) {
                       
			setZ(getMinZ(coord));

		}
    }
	
	/**
	 * Method sets the maximum z value of this coordinate and the given one.
	 *
	 * @param coord comparison coordinate
	 * @return void
	 */
	public final void setMaxZ(Coordinate coord)
    {
		if ( coord != null) {
                       
			setZ(getMaxZ(coord));

		}
    }
   
	
	/**
	 * Method sets the minimum tol value of this coordinate and the given one.
	 *
	 * @param coord comparison coordinate
	 * @return void
	 */
	public final void setMinTol(Coordinate coord)
    {
		if ( coord != null ) {
                       
			setTol(getMinTol(coord));

		}
    }
	
    
	/**
	 * Method sets the maximum tol value of this coordinate and the given one.
	 *
	 * @param coord comparison coordinate
	 * @return void
	 */
	public final void setMaxTol(Coordinate coord)
    {
		if ( coord != null ) {
                       
			setTol(getMaxTol(coord));

		}
    }
    

	/**
	 * Method sets the minimum x, y, z and tol value of this coordinate and the given one.
	 *
	 * @param coord comparison coordinate
	 * @return void
	 */
	public final void setMinSet(Coordinate coord)
	{
		// Each ordinate is taken separately, so the result can mix both coordinates: (1,5) and
		// (3,2) give (1,2).
		setMinX(coord);
		setMinY(coord);
		setMinZ(coord);
		setMinTol(coord);
	}
	
	 
	 /**
	  * Method sets the maximum x, y, z and tol value of this coordinate and the given one.
	  *
	  * @param coord comparison coordinate
	  * @return void
	  */
	public final void setMaxSet(Coordinate coord)
	{
		setMaxX(coord);
		setMaxY(coord);
		setMaxZ(coord);
		setMaxTol(coord);
	}
	 
	


	/** Methode to offset only the x value of this coordinate.
	*
	* @param value offset-value to be added the current x value of this coordinate
	* @return void
	*
 	* <b>Caution:</b> This operation effects the coordinate itself.
	 */
	public final void offsetX(double value)
	{
  		// An unset x starts from 0.0, and a NaN offset clears x.
  		double x = getX() + value;

		setX(x);
	}


	/** Methode to offset the y value of this coordinate.
	*
	* @param value offset-value to be added the current y value of this coordinate
	* @return void
	*
 	* <b>Caution:</b> This operation effects the coordinate itself.
	 */
	public final void offsetY(double value)
	{
  		double y = getY() + value;

		setY(y);
	}

	
	/**
	 * method offsets the z value of this coordinate
	 *
	 * @param value offset-value to be added
	 * @return void
	 */
	public final void offsetZ(double value){
		double zVal=0.0;
		zVal=ZValues.getZ(this,value);
		setZ(zVal);
	}


	/** Methode to offset the x and y value of this 
	*
	* @param value offset-value for x and y values in coordinate
	* @return void
	*
 	* <b>Caution:</b> This operation effects the coordinate itself.
	 */
	public final void offset2D(double value)
	{
		// The same value is added to x and to y.
		offsetX(value);
		offsetY(value);
	}


	/** Methode to offset x and y coordinates individually
	*
 	* @param x offset-value for x of this coordinate
	* @param y offset-value for y of this coordinate
	* @return void
	*
 	* <b>Caution:</b> This operation effects the coordinate itself.
	 */
	public final void offset2D(double x, double y)
	{
		offsetX(x);
		offsetY(y);
	}

	/**
	 * Method offsets x and y by the same value and z individually.
	 *
 	* @param value offset-value for x and y of this coordinate
	* @param z offset-value for z of this coordinate
	* @return void
	*
 	* <b>Caution:</b> This operation effects the coordinate itself.
	 */
	public final void offset3D(double value, double z) {
		offset2D(value);
		offsetZ(z);
	}

	
	/**
	 * Adds x and y individually, then offsets z through ZValues.
	 */
	public final void offset3D(double x, double y, double z)
	{
		offset2D(x, y);
		offsetZ(z);
	}
	
	
	/**
	 * method returns the difference between x1 and x2
	 *
 	* @param coord coordinate you use to calculate the distance
	* @return distance
	 */
	public final double DX(Coordinate coord)
    {
		double retVal = 0.0;
		
		if (coord == null) {

			retVal = 0.0;

		}
		else {
   
			// The sign is coord minus this: this x=2 and coord x=5 give 3. A null coord gives 0.0,
			// and DY follows the same rule.
			retVal = coord.getX() - getX();
		}
		
		// done
		return retVal;
    }

	/**
	 * method returns the difference between y1 and y2
	 *
 	* @param coord coordinate you use to calculate the distance
	* @return distance
	 */
	public final double DY(Coordinate coord)
    {
		double retVal = 0.0;
		
		if (coord == null) {

			retVal = 0.0;

		}
		else {
   
			retVal = coord.getY() - getY();
		}
		
		// done
		return retVal;
    }
	
	

	 	/**
		 * method returns the difference between z1 and z2
		 *
 		 * @param coord coordinate you use to calculate the distance
		 * @return distance
		 */
		public final double DZ(Coordinate coord)
	    {
			double retVal = 0.0;

	        retVal=ZValues.DZ(this,coord);
			
			// done
			return retVal;
	    }

 
	/**
	 * method returns the square value of difference between x1 and x2.
	 *
 	* @param coord coordinate you use to calculate the square value
	* @return square value
	 */
	public final double squareDX(Coordinate coord)
    {
		double retVal = 0.0;


		if (coord == null) {

			retVal = 0.0;

		}
		else {
   
			// A null coord gives 0.0, matching DX.
			retVal = DX(coord) * DX(coord);
		}
		
		// done
		return retVal;
    }

	/**
	 * method returns the square value of difference between y1 and y2.
	 *
 	* @param coord coordinate you use to calculate the square value
	* @return square value
	 */
	public final double squareDY(Coordinate coord)
    {
		double retVal = 0.0;


		if (coord == null) {

			retVal = 0.0;

		}
		else {
   
			retVal = DY(coord) * DY(coord);
		}
		
		// done
		return retVal;
    }
	
		 

/**
	 * method returns the square value of difference between z1 and z2.
	 *
 	* @param coord coordinate you use to calculate the square value
	* @return square value
	 */
	public final double squareDZ(Coordinate coord)
    {
		double retVal = 0.0;

		retVal=ZValues.squareDZ(this,coord);
		
		// done
		return retVal;
    }
	

 	/**
	 * overriden equals method for specific object.
	 *
 	* @param obj object you want to compare
	* @return true, if both coordinates are equal
	 */
	public boolean equals(Object obj)
    {
		// Null and non-Coordinate objects are never equal.
		boolean retVal = false;
		
		if ( obj != null ) {

			retVal = (obj instanceof Coordinate);

		} else {

			return retVal;

		}
		
		// Equality uses a tolerance of 1e-10 through CogoCongruence, not an exact comparison of
		// ordinates.
		if ( retVal ) {

			// check equality with small tolerance
			retVal = CogoCongruence.equals(this, (Coordinate)obj, 0.0000000001);

		}
		
		// done
		return retVal;
    }


	
	/*****************************************************************************************************************/
	/* operations from Comparator																					 */
	/*****************************************************************************************************************/

	
  	/**
	 * comparison for two objects.
	 *
 	* @param obj1 first object
 	* @param obj2 second object
	 * @return -1, 0, 1
  	 */
	public int compare(Object obj1, Object obj2)
    {
		// Coordinates equal within 1e-10 compare 0; otherwise they order by x, then y, and z and
		// tolerance are ignored. Null or non-Coordinate arguments sort after Coordinates.
		int retVal = 0;
		Coordinate coord1 = null;
		Coordinate coord2 = null;
		
		if ( obj1 != null && obj1 instanceof Coordinate ) {

			if ( obj2 != null && obj2 instanceof Coordinate ) {  // both are valid -> do the job

				coord1 = (Coordinate)obj1;
				coord2 = (Coordinate)obj2;
	    	
				// check different cases
				if ( coord1.equals(coord2) ) {

					// distinct cases of equal coordinates
					retVal = 0; // equal
				}
				else if (coord1.getX() > coord2.getX()) {

					retVal = 1;  // x1 greater x2

				} else if (coord1.getX() < coord2.getX()) {

					// x1 smaller x2
					retVal = -1;  
	
				} else if (coord1.getY() > coord2.getY()) {

					// y1 greater y2
					retVal = 1;  

				} else if (coord1.getY() < coord2.getY()) {

					// y1 smaller y2
					retVal = -1;  

				} else {
	
					// they are the same
					retVal = 0;  
	
				}
				
			}
			else {

				retVal = -1;  // first one is valid -> it is less than the other one

			}
				
		}
		else {

			retVal = 1;  // invalid or incompatible entries are greater
			
		}
		
		// done
		return retVal;
    }


	/**
	 * method returns the value of a coordinate 
	 *
	 * @return string representation of this coordinate
  	 */
	public String toString()
    {
		String retVal = null;
					
		// Unset ordinates print as their defaults, e.g. "z:NaN".
		retVal = new String("x:"+getX()+", y:"+getY()+", z:"+getZ()+", tol:"+getTol());

		
		// done
		return retVal;
    }


	/**
	 * Method returns object which is a deep copy and lies on heap
	 *
	 * @return handle to clone
	 */
	public Object clone()
	{
		// make a copy
        return new Coordinate(this);
	}



	public void finalize() throws Throwable
    {
		super.finalize();
    }

	// storage to hold the coordinates
	private OrdinateStore coords;
	

}

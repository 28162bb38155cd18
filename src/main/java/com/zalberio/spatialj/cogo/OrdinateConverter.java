package com.zalberio.spatialj.cogo;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This is a utility class which provides a variety of methods to access and 
 * to convert ordinates into different storage entities.
 * That is
 * 		primitive double values
 * 		an array of ordinate values
 * 		a Coordinate object
 * 		etc., etc.
 * 
 * 
 * All static methods.
 */
public class OrdinateConverter implements Serializable
{

	/**
	 * Default constructor.
	 */
	private OrdinateConverter()
	{
		super();
	}

	
	/**
	 * Conversion method to generate an empty OrdinateSet.
	 */
	public final static OrdinateStore toSet()
	{
			// Nothing is stored, so every read returns the default for its index: 0.0 for x and y,
			// NaN for z, and the work tolerance for tol.
			OrdinateStore retVal = new OrdinateSet();
				
			// done
			return retVal;
	}

	
	/**
	 * Conversion method to generate a OrdinateSet from given tolerance value.
	 */
	public final static OrdinateStore toSet(double tol)
	{
			// NaN is invalid for every index, so only a tolerance above 1e-10 is actually stored.
			// x, y and z read back as defaults.
			return toSet(Double.NaN,Double.NaN,Double.NaN,tol);
	}
	
	
	/**
	 * Conversion method to generate a OrdinateSet from given x,y values.
	 */
	public final static OrdinateStore toSet(double x, double y)
	{
		// Passing NaN for z and tol leaves both unstored, so they read back as NaN and the work
		// tolerance.
		return toSet(x,y,Double.NaN, Double.NaN);
	}

	
	/**
	 * Conversion method to generate a OrdinateSet from given x,y,z values.
	 */
	public final static OrdinateStore toSet(double x, double y, double z)
	{
		return toSet(x, y, z, Double.NaN);
	}

	
	/**
	 * Conversion method to generate a OrdinateSet from given x,y,z and tolerance values.
	 */
	public final static OrdinateStore toSet(double x, double y, double z, double tol)
	{
		// Each setOrdSet drops an invalid value. A NaN, a tolerance not above 1e-10 or a z not
		// above -1e6 leaves that slot at its default.
		OrdinateStore retVal = new OrdinateSet();
				
		retVal.setOrdSet(x,OI_X);
		retVal.setOrdSet(y,OI_Y);
		retVal.setOrdSet(z,OI_Z);
		retVal.setOrdSet(tol,OI_TOL);
		
		// done
		return retVal;
	}


	/**
	 * Conversion method to generate a OrdinateSet from given ordinate values.
	 */
	public final static OrdinateStore toSet(double[] ord, int dim)
	{
		return toSet(ord,0,dim);
	}


	/**
	 * Conversion method to generate a OrdinateSet from a ordinate values at given offset in array.
	 */
	public final static OrdinateStore toSet(double[] ord, int offset, int dim)
	{
		// The result is never null. A null array, an offset outside the array or an unknown dim
		// yields an empty set.
		OrdinateStore retVal = new OrdinateSet();
		int position = offset;

		if ( ord != null ) {

			if ( 0 <= position && position < ord.length ) {
				
				// Values are read in the order x, y, z, tol, skipping the ordinates this dim
				// lacks. Reading stops at the array end and the rest keep defaults. Example:
				// DIM_3D_TOL at offset 4 of a 6-element array takes x=ord[4] and y=ord[5], and
				// leaves z and tol at defaults.
				switch ( dim ) {

					case OrdinateSet.DIM_2D:
						
						retVal.setOrdSet(ord[position++], OI_X);
						
						if ( position < ord.length ) {
							
							retVal.setOrdSet(ord[position], OI_Y);

						}						
						break;

					case OrdinateSet.DIM_3D:
						
						retVal.setOrdSet(ord[position++], OI_X);
						
						if ( position < ord.length ) {
							
							retVal.setOrdSet(ord[position++], OI_Y);
							
						}						
						
						if ( position < ord.length ) {
							
							retVal.setOrdSet(ord[position], OI_Z);
							
						}						
						break;

					case OrdinateSet.DIM_2D_TOL:
						
						retVal.setOrdSet(ord[position++], OI_X);
						
						if ( position < ord.length ) {
							
							retVal.setOrdSet(ord[position++], OI_Y);
							
						}						
						
						if ( position < ord.length ) {
							
							retVal.setOrdSet(ord[position], OI_TOL);
							
						}						
						break;

					case OrdinateSet.DIM_3D_TOL:
						
						retVal.setOrdSet(ord[position++], OI_X);
						
						if ( position < ord.length ) {
							
							retVal.setOrdSet(ord[position++], OI_Y);
							
						}						
						
						if ( position < ord.length ) {
							
							retVal.setOrdSet(ord[position++], OI_Z);
							
						}						
						
						if ( position < ord.length ) {
							
							retVal.setOrdSet(ord[position], OI_TOL);
							
						}						

				}
				
			}	

		}
				
		// done
		return retVal;
	}


	/**
	 * Conversion method to generate a OrdinateSet from given coordinate.
	 * 
	 * <p>
	 * Convers a coordinate into a OrdinateSet for reliable access.
	 *
	 * @param coord coordinate which should be converted.
	 */
	public final static OrdinateStore toSet(Coordinate coord)
	{
		// DIM_3D_TOL copies all four ordinates.
		return toSet(coord, OrdinateSet.DIM_3D_TOL);
	}



	/**
	 * Conversion method to generate a OrdinateSet from given coordinate according to given dimension.
	 * 
	 * <p>
	 * Convers a coordinate into a OrdinateSet for reliable access.
	 *
	 * @param coord coordinate which should be converted.
	 * @param dim dimension of ordinates
	 */
	public final static OrdinateStore toSet(Coordinate coord, int dim)
	{
       	// A null coordinate or an unknown dim yields an empty set, never null.
       	OrdinateStore retVal = new OrdinateSet();

		if ( coord != null ) {

			switch ( dim ) {

				// Getters return defaults for unset values, and copying stores them. An unset
				// tolerance becomes an explicit work tolerance, while an unset z (NaN) stays
				// unstored.
				case OrdinateSet.DIM_2D:

					retVal.setOrdSet(coord.getX(), OI_X);
					retVal.setOrdSet(coord.getY(), OI_Y);
					break;

				case OrdinateSet.DIM_3D:

					retVal.setOrdSet(coord.getX(), OI_X);
					retVal.setOrdSet(coord.getY(), OI_Y);
					retVal.setOrdSet(coord.getZ(), OI_Z);
					break;

				case OrdinateSet.DIM_2D_TOL:

					retVal.setOrdSet(coord.getX(), OI_X);
					retVal.setOrdSet(coord.getY(), OI_Y);
					retVal.setOrdSet(coord.getTol(), OI_TOL);
					break;

				case OrdinateSet.DIM_3D_TOL:

					retVal.setOrdSet(coord.getX(), OI_X);
					retVal.setOrdSet(coord.getY(), OI_Y);
					retVal.setOrdSet(coord.getZ(), OI_Z);
					retVal.setOrdSet(coord.getTol(), OI_TOL);
					break;

			}
															
		}

		// done
		return retVal;		
		
	}


	/**
	 * Conversion method to generate a OrdinateSet from given OrdinateSet.
	 * 
	 * <p>
	 * Convers a OrdinateSet into a OrdinateSet for reliable access.
	 *
	 * @param other OrdinateSet which should be converted.
	 */
	public final static OrdinateStore toSet(OrdinateStore other)
	{
		return toSet(other, OrdinateSet.DIM_3D_TOL);
	}



	/**
	 * Conversion method to generate a OrdinateSet from given OrdinateSet according to given dimension.
	 * 
	 * <p>
	 * Convers a OrdinateSet into a OrdinateSet for reliable access.
	 *
	 * @param other OrdinateSet which should be converted.
	 * @param dim dimension of ordinates
	 */
	public final static OrdinateStore toSet(OrdinateStore other, int dim)
	{
       	// Same rules as the Coordinate variant. A null store or unknown dim gives an empty set,
       	// and defaults read from other are stored explicitly where valid.
       	OrdinateStore retVal = new OrdinateSet();

		if ( other != null ) {

			switch ( dim ) {

				case OrdinateSet.DIM_2D:

					retVal.setOrdSet(other.getOrdSet(OI_X), OI_X);
					retVal.setOrdSet(other.getOrdSet(OI_Y), OI_Y);
					break;

				case OrdinateSet.DIM_3D:

					retVal.setOrdSet(other.getOrdSet(OI_X), OI_X);
					retVal.setOrdSet(other.getOrdSet(OI_Y), OI_Y);
					retVal.setOrdSet(other.getOrdSet(OI_Z), OI_Z);
					break;

				case OrdinateSet.DIM_2D_TOL:

					retVal.setOrdSet(other.getOrdSet(OI_X), OI_X);
					retVal.setOrdSet(other.getOrdSet(OI_Y), OI_Y);
					retVal.setOrdSet(other.getOrdSet(OI_TOL), OI_TOL);
					break;

				case OrdinateSet.DIM_3D_TOL:

					retVal.setOrdSet(other.getOrdSet(OI_X), OI_X);
					retVal.setOrdSet(other.getOrdSet(OI_Y), OI_Y);
					retVal.setOrdSet(other.getOrdSet(OI_Z), OI_Z);
					retVal.setOrdSet(other.getOrdSet(OI_TOL), OI_TOL);
					break;

			}
															
		}

		// done
		return retVal;		
		
	}



	
	/**
	 * Conversion method to generate a Coordinate from given OrdinateStore.
	 * 
	 * <p>
	 * Convers a OrdinateStore into a Coordinate for reliable access.
	 *
	 * @param ode OrdinateStore which should be converted.
	 */
	public final static Coordinate toCoord(OrdinateStore ode)
	{
		// The store is shared, not copied, so later changes through the Coordinate change ode. ode
		// must not be null because every getter reads from it.
		return new Coordinate(ode);
	}



	/**
	 * Conversion method to generate a Coordinate from given ords.
	 * 
	 * <p>
	 * Convers ords into a Coordinate for reliable access.
	 *
	 * @param ord ords which should be converted.
	 * @param dim dimension of ords
	 */
	public final static Coordinate toCoord(double[] ord, int dim)
	{
		return toCoord(ord,0,dim);
	}



	/**
	 * Conversion method to generate a Coordinate from given ords.
	 * 
	 * <p>
	 * Convers ords into a Coordinate for reliable access.
	 *
	 * @param ord ords which should be converted.
	 * @param offset offset at which ords should be read.
	 * @param dim dimension of ords
	 */
	public final static Coordinate toCoord(double[] ord, int offset, int dim)
	{
		Coordinate retVal = null;
		// toSet never returns null, so this always returns a Coordinate. A null or out-of-range
		// array gives one with all defaults.
		OrdinateStore coordStore = toSet(ord, offset, dim);

		if ( coordStore != null ) {

			retVal = new Coordinate(coordStore);

		}
		
		// done
		return retVal;		
		
	}



	/**
	 * Conversion method to generate a Coordinate from given Vector.
	 * 
	 * <p>
	 * Convers a Vector into a Coordinate for reliable access.
	 *
	 * @param vec Vector which should be converted.
	 * @param index index of coordinate in list.
	 * @param remove true -> the list will be cleared after retrieval of the coordinate.
	 */
	public final static Coordinate toCoord(List vec, int index, boolean remove)
	{
		Coordinate retVal = null;
				
		if (    vec != null
			 && vec.size() > 0
			 && index >= 0
			 && index < vec.size() ) {
				
			// retrieve coordinate
			retVal = (Coordinate)vec.get(index);
			
			// The element itself is returned, not a copy, and a non-Coordinate element throws
			// ClassCastException. remove clears the whole list, not just this element.
			if ( remove ) {

				vec.clear();

			}
				
		}
		
		// done
		return retVal;		
		
	}
	



	/**
	 * Conversion method to retrieve ord array from OrdinateStore.
	 * 
	 * <p>
	 * Converts a OrdinateSet into ord array.
	 *
	 * @param ord OrdinateSet which should be converted.
	 * @param dim dimension of ordinates
	 */
	public final static double[] toOrdinates(OrdinateStore ord, int dim)
	{
		double[] retVal = null;
		int       position = 0;  // position to write next token
		
		if ( ord != null ) {

			// create return array
			retVal = new double[getNumOrdinates(dim)];

			switch ( dim ) {

				case OrdinateSet.DIM_2D:

					// Unset ordinates are written as their defaults, e.g. an unset z becomes NaN
					// in the array.
					retVal[position++] = ord.getOrdSet(OI_X);
					retVal[position++] = ord.getOrdSet(OI_Y);
					break;

				case OrdinateSet.DIM_3D:

					retVal[position++] = ord.getOrdSet(OI_X);
					retVal[position++] = ord.getOrdSet(OI_Y);
					retVal[position++] = ord.getOrdSet(OI_Z);
					break;

				case OrdinateSet.DIM_2D_TOL:

					retVal[position++] = ord.getOrdSet(OI_X);
					retVal[position++] = ord.getOrdSet(OI_Y);
					retVal[position++] = ord.getOrdSet(OI_TOL);
					break;

				case OrdinateSet.DIM_3D_TOL:

					retVal[position++] = ord.getOrdSet(OI_X);
					retVal[position++] = ord.getOrdSet(OI_Y);
					retVal[position++] = ord.getOrdSet(OI_Z);
					retVal[position++] = ord.getOrdSet(OI_TOL);
					break;

				default:
					retVal = null;
					
			}
					
		}
				
		// done
		return retVal;
		
	}



	/**
	 * Conversion method to retrieve ord array from Coordinate.
	 * 
	 * <p>
	 * Converts a Coordinate into ord array.
	 *
	 * @param coord Coordinate which should be converted.
	 * @param dim dimension of ordinates
	 */
	public final static double[] toOrdinates(Coordinate coord, int dim)
	{
		double[] retVal = null;
		
		if ( coord != null ) {
		
			// Converting through a set with the same dim keeps only the ordinates that dim covers.
			retVal = toOrdinates(toSet(coord,dim),dim);
			
		}
		
		// done
		return retVal;
		
	}

	

	/**
	 * Conversion method to retrieve ordinate array from a Vector of Coordinates.
	 * 
	 * <p>
	 * Converts a Vector of Coordinates into an ordinate array.
	 * The collection is cleared afterwards.
	 *
	 * @param cVec Collection of Coordinates which should be converted.
	 * @param dim dimension of ordinates
	 */
	public final static double[] toOrdinates(Collection cVec, int dim)
	{
		// wrapper method for ordinate conversion
		return toOrdinates(cVec,dim,true);
		
	}



	/**
	 * Conversion method to retrieve ordinate array from a Vector of Coordinates.
	 * 
	 * <p>
	 * Converts a Vector of Coordinates into an ordinate array.
	 *
	 * @param cVec Collection of Coordinates which should be converted.
	 * @param dim dimension of ordinates
	 * @param empty true: Collection is cleaned up
	 */
	public final static double[] toOrdinates(Collection cVec, int dim, boolean empty)
	{
		double[] retVal = null;
		Iterator iterator = null;
		Coordinate coord = null;
		double[] ords = null;
		int position = 0;
		
		// retrieve coordinates
		if ( cVec != null
			 && cVec.size() > 0 ) {
			
			// A null or empty collection returns null and is left unchanged.
			iterator = cVec.iterator();
			
			while ( iterator.hasNext() ) {
				
				coord = (Coordinate)iterator.next();
			
				if ( retVal == null ) {
					
					// Sized once for every element, null ones included. Null elements write
					// nothing, so later ordinates move forward and the tail stays 0.0. Example:
					// three DIM_3D coordinates with the second null give 9 doubles, the last 3
					// zero.
					retVal = new double[getNumOrdinates(cVec.size(), dim)];
					
				}
				
				if ( coord != null ) {
			
					// convert coordinate
					ords = toOrdinates(coord, dim);
					
					// With an unknown dim ords is null, so nothing is written and the array stays
					// all zeros.
					if ( ords != null && ords.length > 0 ) {
						
						// store ordinates
						for ( int i = 0; i < ords.length; retVal[position++] = ords[i++] );
						
					}

					ords = null;	
					
				}

				coord = null;
				
			}

			// cleanup vector, if necessary
			if ( empty ) {
				
				cVec.clear();
				
			}
			
		}
		
		// done
		return retVal;		
		
	}

			
	/**
	 * Method to request the number of ordinates in a Vector of coordinates
	 * 
	 * <p>
	 * Assumes Vector of Coordinate objects as entries.
	 * Counts the number of ordinates in the set of Coordinates.
	 * The collection is cleared afterwards.
	 */
	public final static int getNumOrdinates(Collection cVec, int dim)
	{
		// wrapper method for ordinates
		return getNumOrdinates(cVec,dim,true);

	}	
	


	/**
	 * Method to request the number of ordinates in a Vector of coordinates
	 * 
	 * <p>
	 * Assumes Vector of Coordinate objects as entries.
	 * Counts the number of ordinates in the set of Coordinates.
	 */
	public final static int getNumOrdinates(Collection cVec, int dim, boolean empty)
	{
		// Counts from size alone without looking at the elements, so null entries count too.
		int retVal = 0;
		
		// wrapper method for number of ordinate calculation
		if ( cVec != null && cVec.size() > 0 ) {

			// retrieve number of ordinates
			retVal = getNumOrdinates(cVec.size(), dim);

			// The collection is cleared even though only a count was asked for; the two-argument
			// overload always passes true.
			if ( empty ) {

				cVec.clear();

			}
				
		}    
		
		// done
		return retVal;
		
	}
	
		
	/**
	 * Method to request the number of ordinates in a Coordinate array
	 * 
	 * <p>
	 * Assumes array of Coordinate objects as entries.
	 * Counts the number of ordinates in the set of Coordinates.
	 */
	public final static int getNumOrdinates(Coordinate[] coord, int dim)
	{
		// wrapper method for number of ordinates
		return (coord != null) ? getNumOrdinates(coord.length, dim) : 0; 
		
	}	
	

	/**
	 * Method to get the number of ordinates in one coordinate entry
	 */
	public final static int getNumOrdinates(int dim)
	{
		// wrapper method for number of ordinates
		return getNumOrdinates(1, dim); 
		
	}	
	

	/**
	 * Method to get the number of ordinates for the given number of coordinates
	 */
	public final static int getNumOrdinates(int numCoord, int dim)
	{
		// Per coordinate: 3 for DIM_3D and DIM_2D_TOL, 4 for DIM_3D_TOL, and 2 for DIM_2D and any
		// unknown dim. Example: 5 coordinates in DIM_3D_TOL give 20. A count of zero or less gives
		// 0.
		int retVal = 0;
		
		if ( numCoord > 0 ) {

			switch( dim ) {

				case OrdinateSet.DIM_3D:
				case OrdinateSet.DIM_2D_TOL:
					retVal = numCoord * 3;
					break;

				case OrdinateSet.DIM_3D_TOL:
					retVal = numCoord * 4;
					break;

				default:
					retVal = numCoord * 2;
					
			}
				
		}
		
		// done
		return retVal;
		
	}	
	
	
	/**
	 * Method retrun true, if valid ordinate value is given
	 */
	public final static boolean isValidOrd(double ord, int index)
	{
		boolean retVal = false;
		
		// NaN is never valid. x and y accept any other value, tol must exceed 1e-10, and z must
		// exceed -1e6, so -1e6 itself counts as no z. Any other index is invalid.
		if (!Double.isNaN(ord)) {
			switch(index) {
				case OI_X:
				case OI_Y:
					retVal = true;
					break;
				case OI_TOL:
					retVal = (ord > TOL_ZERO);
					break;
				case OI_Z:
					retVal = (ord > NO_VALUE);
					break;
			}
		}
		return retVal;
	}

	
	/**
	 * Method returns the default value for this type of ordinate
	 */
	public final static double getOrdDefault(int index)
	{
		double retVal = 0.0;
		
		// Defaults: the work tolerance for tol, NaN for z, and 0.0 for x, y and any unknown index.
		switch(index) {
			case OI_TOL:
				retVal = Tolerance.getWorkTol();
				break;
			case OI_Z:
				retVal = Double.NaN;
				break;
		}
		return retVal;
	}
	

	/** ordinate index of x ordinate */
	static final int OI_X   = 1;

	/** ordinate index of y ordinate */
	static final int OI_Y   = 2;
	
	/** ordiante index of z ordinate */
	static final int OI_Z   = 3;
	
	/** ordiante index of tolerance ordinate */
	static final int OI_TOL = 0;

	/** value of real no Z value (if there is no DTM) */
	private static final double NO_VALUE = -1.0E6;

	/** value which represents zero */
	private static final double TOL_ZERO = 0.0000000001;
	
}

package com.zalberio.spatialj.cogo;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Comparison utility for VectorSegments
 *
 *
 */
public class VectorComparator extends VectorSegment implements Comparator, Serializable
{

	// compare mode definitions
	public final static int VECCMP_FROM   = 1;
	public final static int VECCMP_INDEX  = 2;
	public final static int VECCMP_MBR    = 3;
  
  	/**
     * Constructor to create Vector Comparator.
     *
     */
	public VectorComparator(int mode)
	{
		// The inherited segment gets default coordinates and zero ids; equals compares obj against
		// this segment.
		super(new Coordinate(), new Coordinate(), 0, 0);

		// initialize variables
		cmpTolerance = 0.0000000001;  // tolerance for comparison
		// This is the same 1e-10 tolerance used by Coordinate.equals.
		cmpMode = mode;
	}

	/**
     * Constructor to create Vector Comparator.
     *
     */
	public VectorComparator(int mode, double tol)
	{
		super(new Coordinate(), new Coordinate(), 0, 0);

		// initialize variables
		cmpTolerance = Tolerance.getWorkTol(tol);  // tolerance for comparison
		cmpMode = mode;
	}
	
	
	public double getCmpTol()
	{
		return cmpTolerance;
	}


  	/**
	 * comparison for two objects.
	 *
 	* @param vec1 first object
 	* @param vec2 second object
	 * @return -1, 0, 1
  	 */
	public int compare(Object vec1, Object vec2)
    {
		int retVal = 0;  // assume equality
		VectorSegment vs1 = null;
		VectorSegment vs2 = null;

		if ( vec1 != null && vec1 instanceof VectorSegment ) {

			if ( vec2 != null && vec2 instanceof VectorSegment ) {  // both entries are valid

				vs1 = (VectorSegment)vec1;
				vs2 = (VectorSegment)vec2;

				// Any mode other than VECCMP_FROM and VECCMP_MBR, unknown values included,
				// compares by vector id and index.
				switch ( cmpMode ) {
						
					// Start points equal within cmpTolerance compare 0; otherwise they order by x,
					// then y.
					case VECCMP_FROM:  // start point of vector is relevant
							
						// compare start coordinates
						if ( CogoCongruence.equals(vs1.getFromPt(), vs2.getFromPt(), cmpTolerance) ) {
								
							retVal = 0;
								
						} else if (vs1.getFromPt().getX() > vs2.getFromPt().getX()) {
								
							retVal = 1;  
								
						} else if (vs1.getFromPt().getX() < vs2.getFromPt().getX()) {
								
							retVal = -1;
						
						} else if (vs1.getFromPt().getY() > vs2.getFromPt().getY()) {
								
							retVal = 1;
								
						} else if (vs1.getFromPt().getY() < vs2.getFromPt().getY()) {
								
							retVal = -1;
								
						} else { // they are the same
								
							retVal = 0;
								
						}
						break;

					// Lower-left corners are compared exactly, without cmpTolerance.
					case VECCMP_MBR:  // mbr is relevant
							
						// compare lower left corners of the envelopes
						if (vs1.getEnvelope().getLL().getX() > vs2.getEnvelope().getLL().getX()) {
								
							retVal = 1;  
								
						} else if (vs1.getEnvelope().getLL().getX() < vs2.getEnvelope().getLL().getX()) {
								
							retVal = -1;
						
						} else if (vs1.getEnvelope().getLL().getY() > vs2.getEnvelope().getLL().getY()) {
								
							retVal = 1;
								
						} else if (vs1.getEnvelope().getLL().getY() < vs2.getEnvelope().getLL().getY()) {
								
							retVal = -1;
								
						} else { // they are the same
								
							retVal = 0;
								
						}
						break;

					default:  // VECCMP_INDEX
								
							// The index step ignores sign and returns the difference, not -1 or 1.
							// Indexes -2 and 5 give -3, and -3 compares equal to 3.
							if ( vs1.getVectID() < vs2.getVectID() ) {
	
								// vid1 smaller vid2
								retVal = -1;

							} else if ( vs1.getVectID() > vs2.getVectID() ) {

								retVal = 1;

							} else {

								// compare indexes
								retVal = Math.abs(vs1.getIndex()) - Math.abs(vs2.getIndex());

							}
								
						break;
							
				}				

			} else {  // second entry invalid or incompatible

				// A valid first entry sorts before an invalid second one, and an invalid first
				// entry sorts after.
				retVal = -1;

			}

		} else {

			retVal = 1;  // invalid or incompatible entries are always greater

		}

		// done
		return retVal;
		
    }
	
	/**
	 * equality check according to the compare mode
	 *
 	* @param obj object to compare with
	 * @return true, if equal
  	 */
	public boolean equals(Object obj)
    {
		boolean retVal = false;
		VectorSegment vs = null;

		if ( obj != null && obj instanceof VectorSegment ) {

			vs = (VectorSegment)obj;

			// check different cases
			switch ( cmpMode ) {
				
				case VECCMP_FROM:
	
					// this is the inherited segment, whose from point is the default coordinate
					// built in the constructor.
					retVal = CogoCongruence.equals(this.getFromPt(), vs.getFromPt(), cmpTolerance);
					break;
					
				default:  // everything else will be handled as in case of compare
					
					// Other modes count as equal when compare returns 0 against the inherited
					// segment.
					if ( compare(this,vs) == 0 ) {
				
						retVal = true;
				
					}
			
			}

		}

		// done
		return retVal;
	}
	
	
  	protected double cmpTolerance;

	
 	protected int cmpMode; 
	          		
	
}

package com.zalberio.spatialj.geom.curve;

import com.zalberio.spatialj.geom.CoordArrayPolyline;
import com.zalberio.spatialj.geom.Polygon;

/**
 * Polygon is a polygon geometry represented by an exterior ring and
 * 0 or more interior rings with all other characteristics of the
 * Polygon shape geometry inherited from the CurvePolygon.
 */

public class MiPolygon extends CurvePolygon implements Polygon {
	
    /**
     * default constructor
     */
    public MiPolygon()
    {   super();
    }

    /**
     * construct from exterior and interior arrays of coordinate lists
     * @param exteriorRing the boundary of the polygon.
     * @param interiorRings holes inside the polygon 
     * @param coordinateDimension the number of valid coordinates in each point
     * (2 or 3)
     */
    public MiPolygon(CoordArrayPolyline exteriorRing, CoordArrayPolyline[] interiorRings,
    		int coordinateDimension, Object spatialReference)
    {  super(exteriorRing, interiorRings, coordinateDimension, spatialReference);
    }
    
    /**
     * Create a new polygon from the given rings
     * @param interiorRings the rings of the polygon
     * @param coordinateDimension the number of valid coordinates in each point
     * (2 or 3)
     */
    public MiPolygon(CoordArrayPolyline[] interiorRings,
    		int coordinateDimension, Object spatialReference)
    {	super(interiorRings, coordinateDimension, spatialReference);
    }

    /**
     * construct from a polygon, ie. make a copy
     * @param polygon a Polygon containing a exterior ring and zero or
     * more interior rings
     */
    public MiPolygon(Polygon polygon)
    {   super(polygon);
    }

    /**
     * 
     * @return the Polygon interface class.
     */
    public Class getGeometryType()
    {
    	// The interface Class is looked up by name on the first call and kept in a static field.
    	// Two threads racing on that first call both store the same Class object, since
    	// Class.forName gives one Class per name for the same loader.
    	if (polygonTypeCache == null ) 
   			polygonTypeCache=loadClass("com.zalberio.spatialj.geom.Polygon");
   		
   		return polygonTypeCache;
    }

    /**
     * Output is the word Polygon directly followed by formatBodyTrimmed(), with no space between
     * them.
     */
    public String toString()
    {   StringBuffer buffer = new StringBuffer();
        buffer.append("Polygon");
        buffer.append(formatBodyTrimmed());
        return buffer.toString();
    }

     /**
      * clone
      * @return a duplicate of this Polygon.
      */
    public Object clone() throws CloneNotSupportedException
    {   return new MiPolygon(this );
    }

    /**
     * Shared by all MiPolygon instances, and null until the first getGeometryType call.
     */
    static Class polygonTypeCache = null;
    
    static Class loadClass(String name)  
	 { 
    	try 
    	{
    		return Class.forName(name); 
    	} 
    	catch (ClassNotFoundException e)
    	{
    		// The checked ClassNotFoundException is rethrown as an Error, so getGeometryType needs
    		// no throws clause. Only the message is carried over, not the cause.
    		throw new NoClassDefFoundError(e.getMessage());
    	}
    	
	 }    
}

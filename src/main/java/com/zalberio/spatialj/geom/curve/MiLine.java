package com.zalberio.spatialj.geom.curve;

import com.zalberio.spatialj.geom.Line;
import com.zalberio.spatialj.geom.MutablePoint;

/**
 * MiLine is a line segment stored as a list of coordinates.
 */
public class MiLine extends MiCoordList implements Line {

    /**
     * default constructor
     */
    public MiLine() {
        super();
    }

    /**
     *  construct from a coordinate array
     * @ param coords an array of coordinate doubles
     * @ param coordDimension the number of valid coordinates in each point
     * (2..coords.length/2)
     */
    public MiLine(double[] coords, int coordDimension) {
        super(coords, coordDimension);
    }

    /**
     * MiLine constructor comment.
     */
    public MiLine(MutablePoint[] points, int coordDimension) {
        super(points, coordDimension);
    }

    /**
     * construct from a Segment, ie. make a copy

     * @ param segment the Segment provider to copy
     * @ param coordDimension the number of valid coordinates in each point
     * (2..segment.getSegmentOrigin().length/2)
     */
    public MiLine(Line segment, int coordDimension) {
        super(segment, coordDimension);
    }

    /**
     * getSegmentType method comment.
     */
    public Class getSegmentType() {
        // Each subclass keeps its own static cache. If they shared MiCoordList's field, whichever
        // class loaded first would decide the type the others return.
        if (segmentTypeCache2 == null)
            segmentTypeCache2 =
                loadClass("com.zalberio.spatialj.geom.Line");
        return segmentTypeCache2;
    }

    /**
     * clone method comment.
     */
    public Object clone() throws CloneNotSupportedException {
        // Copies through the Line constructor with this list's dimension instead of using
        // Object.clone.
        return new MiLine(this, this.coordDimension);

    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // Example: points (0,0) and (1,1) at dimension 2 give "LINE (  0.0 0.0, 1.0 1.0 )".
        buffer.append("LINE ( ");
        buffer.append(super.toString());
        buffer.append(" )");
        return buffer.toString();
    }

	static Class segmentTypeCache2 = null;

	static  Class loadClass(String name)  
		{ 
			try 
			{
				return Class.forName(name); 
			} 
			catch (ClassNotFoundException e)
			{
				// Rethrown as an Error, so getSegmentType needs no throws clause.
				throw new NoClassDefFoundError(e.getMessage());
			}

	}
}

/*
 * Treats a BasicGeometryCollection as a collection of Points and passes every constructor argument
 * straight to it. clone builds a new instance through the MultiGeometry copy constructor, and
 * toString puts "MultiPoint" before the collection's formatted geometries.
 */
package com.zalberio.spatialj.geom.curve;

import com.zalberio.spatialj.geom.MultiGeometry;
import com.zalberio.spatialj.geom.Point;

/**
 * MultiPoint is a collection of shape Points.
 */
public class MiMultiPoint
extends BasicGeometryCollection
implements MultiGeometry
{
	public MiMultiPoint()
	{
		super();
	}
	
	public MiMultiPoint(Point[] points, int coordinateDimension, Object spatialReference)
	{
		super(points, coordinateDimension, spatialReference);
	}

	public MiMultiPoint(MultiGeometry multiPoint)
	{
		super(multiPoint);
	}

    public Object clone() throws CloneNotSupportedException
    {   return new MiMultiPoint(this);
    }
    
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("MultiPoint");
        buffer.append(formatGeometries());
        return buffer.toString();
    }
}

package com.zalberio.spatialj.geom.curve;

import com.zalberio.spatialj.geom.CoordPoint;
import com.zalberio.spatialj.geom.Envelope;
import com.zalberio.spatialj.geom.MutablePoint;
import com.zalberio.spatialj.geom.Segment;
import com.zalberio.spatialj.geom.SimpleEnvelope;

import java.io.Serializable;

/**
 * MiCoordList stores the points of a segment as a flat array of
 * coordinates, coordDimension ordinates per point. <p>
 */
public abstract class MiCoordList
        implements Segment, Cloneable, Serializable {
    /**
     * Flat ordinates with point i starting at index i * coordDimension. Null means the list has no
     * points.
     */
    double[] coords = null;
    protected int coordDimension = 2;

    /**
     * default constructor
     */
    public MiCoordList() {
        super();
        coords = null;
        coordDimension = 2;
    }

    /**
     *  construct from a coordinate array
     * @param coords an array of coordinate doubles
     * @param coordDimension the number of valid coordinates in each point
     */
    public MiCoordList(double[] coords, int coordDimension) {
        super();
        if (coords != null) {
            // The caller's array is cloned, so later edits to it do not change this segment. A
            // null array falls back to dimension 2.
            this.coords = (double[]) coords.clone();
			this.coordDimension = coordDimension;
        } else {
            this.coords = null;
			this.coordDimension = 2;
        }
    }   

    public MiCoordList(MutablePoint[] points, int coordDimension) {
        super();        
        // A non-positive dimension or no points leaves the list empty with dimension 2.
        if ( ( coordDimension <= 0 ) || ( points == null ) || ( points.length <= 0 ) ) {
            return;
        }
        this.coordDimension = coordDimension;
        coords = new double[points.length * coordDimension];
        int ind = 0;
        for ( int i=0; i < points.length; i++ ) {
            for ( int j=0; j< coordDimension; j++ ) {
                // A null entry still takes a slot, filled with NaN ordinates, so point indexes
                // stay aligned with the input array.
                if ( points[i] != null ) {
                    coords[ind] = points[i].getOrd(j);
                } else {
                    coords[ind] = Double.NaN;
                }
                ind++;
            }
        }
        this.coordDimension = coordDimension;
    }   
   
    
    /**
     * construct from a Segment, ie. make a copy
     * @param segment the Segment provider to copy
     * @param coordDimension the number of valid coordinates in each point
     */
    public MiCoordList(Segment segment, int coordDimension) {
        super();
        if (segment != null) {
            // The array is read with the given dimension, not the source's. A null segment leaves
            // the list empty with dimension 2.
            this.coords = segment.getCoordArray();
			this.coordDimension = coordDimension;
        }
    }

    /**
     * getSegmentType method comment.
     */
    public Class getSegmentType() {
        if (segmentTypeCache == null)
            segmentTypeCache =
                loadClass("com.zalberio.spatialj.geom.Segment");
        return segmentTypeCache;
    }

    /**
     * getStartPoint method comment.
     */
    public MutablePoint getStartPoint() {
        // Null when the list is empty.
        CoordPoint point = null;
        if (getNumPoints() < 1)
            return point;
        point = new CoordPoint();
        getStartPoint(point);
        return point;
    }

    /**
     * getStartPoint method comment.
     */
    public void getStartPoint(MutablePoint point) {
        if (point == null || getNumPoints() < 1)
            return;

        for (int i = 0; i < coordDimension; i++) {
            point.setOrd(coords[i], i);
        }
        return;
    }

    /**
     * getEndPoint.
     *
     * @return MutablePoint
     */
    public MutablePoint getEndPoint() {
        CoordPoint point = null;
        if (getNumPoints() < 1)
            return point;
        point = new CoordPoint();
        getEndPoint(point);
        return point;
    }

    /**
     * getEndPoint.
     *
     */
    public void getEndPoint(MutablePoint point) {
        // Index of the last point, or -1 when empty. It is scaled below to that point's first
        // ordinate; for example, 4 points in 3D start at index 9.
        int originIndex = getNumPoints() - 1;
        if ( ( originIndex < 0 ) || ( point == null ) ) {
            return;
        }

        originIndex *= coordDimension;

        for ( int i = 0; i < coordDimension; i++ ) {
            point.setOrd( coords[ originIndex + i ], i );
        }
        return;
    }
    /**
     * Returns the number of control points in this LineString Geometry.
     */
    public int getNumPoints() {
        int result = 0;
        if (coords != null && coords.length > 0)
            result = coords.length / coordDimension;
        return result;
    }

    /**
     * Returns a copy of the list of coordinates making up this Segment
     * Geometry.
     *
     * @return double[] copy of coords
     */
    public  double[] getCoordArray() {
        double[] array = null;
        if (getNumPoints() <= 0)
            return array;
        // A copy, so callers cannot change this segment through it. Null when empty.
        array = (double []) coords.clone();
        return array;
    }

    /**
     * getPointArray method comment.
     */
    public MutablePoint[] getPointArray() {
        MutablePoint[] array = null;
        int size = getNumPoints();
        if (size <= 0)
            return array;
        array = new MutablePoint[size];
        for (int i = 0; i < array.length; i++) {
            array[i] = new CoordPoint();
        }
        getPointArray(array, 0, size);
        return array;
    }

    /**
     * getPointArray method comment.
     */
    public int getPointArray(MutablePoint[] array,
            int start,
            int number) {
        // Copies at most number points, beginning at point start, into array[0] onward, limited by
        // the array length. Example: 5 points, start 3, number 10 and an array of length 4 write 2
        // points into array[0] and array[1].
        int written = 0;
        if (array == null)
            return written;

        int size = getNumPoints() - start;

        if (size > number)
            size = number;

        if (size > array.length)
            size = array.length;

        if (size < 0)
            size = 0;

 

        if (size > 0) {
            int index = start * coordDimension;
            for (int i = 0; i < size; i++) {
                // Null slots are skipped but still advance the index and count as written.
                if (array[i] != null) {
                    for (int j = 0; j < coordDimension; j++) {
                        array[i].setOrd(coords[index + j], j);
                    }
                }
                index += coordDimension;
            }
            written = size;
        }
        return written;
    }

    /**
     * getPointAt method comment.
     */
    public MutablePoint getPointAt(int index) {
        CoordPoint point = null;
        // An out-of-range index gives null rather than an exception.
        if (index < 0 || index >= getNumPoints())
            return point;
        point = new CoordPoint();
        getPointAt(point, index);
        return point;
    }

    /**
     * getPointAt method comment.
     */
    public void getPointAt(MutablePoint point, int index) {

        if (point == null || index < 0 || index >= getNumPoints())
            return;

        index *= coordDimension;

        for (int j = 0; j < coordDimension; j++) {
            point.setOrd(coords[index + j], j);
        }
        return;
    }

    /**
     * Returns the bounds(minX, minY, maxX, maxY) of this line Geometry.
     */
    public Envelope getEnvelope() {
        // Only the first two ordinates of each point are used. An empty list returns the new
        // SimpleEnvelope unexpanded.
        Envelope e = new SimpleEnvelope();
        int count = getNumPoints();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                e.expand(coords[i * coordDimension],
                    coords[(i * coordDimension) + 1]);
            }
            return e;
        }
        return e;
    }

    /**
     * Returns the number of ordinates stored for each point.
     */
    public int getCoordinateDimension() {
        return coordDimension;
    }

    /**
     * Ordinates are each preceded by a space and points are separated by commas, e.g. " 0.0 0.0,
     * 1.0 1.0".
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        int count = getNumPoints();

        int i = 0;
        for (int n = 0; n < count; n++) {

            for (int j = 0; j < coordDimension; j++) {
                buffer.append(" ");
                buffer.append(coords[i++]);
            }
            if (n < count - 1)
                buffer.append(",");
        }

        return buffer.toString();
    }

    /**
     * Always returns null; subclasses provide the copy.
     */
    public Object clone() throws CloneNotSupportedException {
        // Subclasses override this with a copy constructor.
        return null;
    }
    
	static Class segmentTypeCache = null;

	static  Class loadClass(String name)  
		{ 
			try 
			{
				return Class.forName(name); 
			} 
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}

	}
}

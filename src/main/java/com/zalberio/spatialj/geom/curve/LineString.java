package com.zalberio.spatialj.geom.curve;

import com.zalberio.spatialj.geom.Segment;
import com.zalberio.spatialj.geom.CoordPoint;
import com.zalberio.spatialj.geom.MutablePoint;
import com.zalberio.spatialj.geom.CoordArrayPolyline;
import com.zalberio.spatialj.geom.Envelope;
import com.zalberio.spatialj.geom.SimpleEnvelope;

import java.util.Enumeration;
import java.util.Vector;

/**
 *  A LineString is a polyline that is represented as a single segment.
 *  Its coordinates are flattened into a double[] as <i>x1,y1,z1, x2,y2,z2, ...</i>,
 *  with <code>getCoordinateDimension()</code> ordinates per point.
 */
public class LineString extends CurveString implements CoordArrayPolyline {

  /** zero or more coordinates flattened into double[] */
  private double coords[] = null;

  /** construct an empty line */
  public LineString() {
  }

  /** construct a line from points, a dimension and a spatial reference; null points give NaN ordinates */
  public LineString(MutablePoint coords[], int dim, Object spatialRef) {
    // A dimension of zero or less leaves the line empty with no dimension set. The spatial
    // reference is still applied below.
    if (dim > 0) {
      setCoordinateDimension(dim);
      if (coords != null && coords.length > 0) {
        // There is one slot per ordinate, point after point. For example, 2 points of dimension 3
        // give 6 doubles, and the second point starts at index 3.
        this.coords = new double[coords.length * dim];
        for (int i = 0, k = 0; i < coords.length; i++)
          for (int j = 0; j < dim; j++)
            this.coords[k++] = coords[i] != null ? coords[i].getOrd(j) : Double.NaN;
      }
    }
    setSpatialReference(spatialRef);
  }

  /** construct from a copy of a flattened double[] of coords and a specified dimension */
  public LineString(double coords[], int dim, Object spatialRef) {
    if (dim > 0) {
      this.coords = null;
      if (coords != null) {
        // The clone keeps this line apart from later writes to the caller's array.
        this.coords = (double[]) coords.clone();
      }
      setCoordinateDimension(dim);
    }
    setSpatialReference(spatialRef);
  }

  /** construct from a copy of the first copyN points of a flattened double[] of coords
   and a specified dimension, to avoid copying the whole array if only some points are used.
   */
  public LineString(double coords[], int dim, Object spatialRef, int copyN) {
    if (dim > 0) {
      if (coords != null) {
        // copyN must lie between 0 and coords.length / dim, or the array creation or the copy
        // throws. For example, 10 values with dim 2 and copyN 3 copy the first 6 values.
        this.coords = new double[copyN * dim];
        System.arraycopy(coords, 0, this.coords, 0, copyN * dim);
      }
      setCoordinateDimension(dim);
    }
    setSpatialReference(spatialRef);
  }

  /** copy constructor, takes the coordinates, dimension and spatial reference of a non-empty line */
  public LineString(CoordArrayPolyline that) {
    if (that != null && !that.isEmpty()) {
      // Coordinates, dimension and spatial reference are only taken from a non-empty line. An
      // empty source leaves this line empty.
      this.coords = that.getCoordArray();
      setCoordinateDimension(that.getCoordinateDimension());
      setSpatialReference(that.getSpatialReference());
    }
  }

  // CurveString methods - overridden because the line is stored as flattened coordinates.

  /** get number of segments in array */
  public int getNumSegments() {
    int n = 0;
    if (isEmpty()) {
      n = 0;
    } else {
      // All the points form one segment, so a non-empty line always reports exactly one.
      n = 1;
    }
    return n;
  }

  /** get an enumeration of segments */
  public Enumeration getSegments() {
    int offset = 0;
    Vector v = null;
    if (!isEmpty()) {
      v = new Vector(1);
      // Each call builds a new segment over the coordinate array; no segment is stored.
      v.addElement(new MiLine(coords, getCoordinateDimension()));
    } else {
      v = new Vector(0);
    }
    return v.elements();
  }

  /** get segments array */
  public Segment[] getSegmentArray() {
    Segment[] segments = null;
    if (!isEmpty()) {
      segments = new Segment[1];
      segments[0] = new MiLine(coords, getCoordinateDimension());
    }
    return segments;
  }

  /** get a segment in array */
  public Segment getSegmentAt(int pos) {
    Segment seg = null;
    if (pos >= 0 && pos < getNumSegments())
      seg = new MiLine(coords, getCoordinateDimension());
    return seg;
  }

  // Point methods - overridden because the points are stored as flattened coordinates.

  /** number of points */
  public int getNumPoints()   {
    int n = 0;
    if (isEmpty()) {
      n = 0;
    } else {
      // Integer division drops a trailing partial point, so 7 values of dimension 3 give 2 points.
      n = coords.length / getCoordinateDimension();
    }
    return n;
  }

  /** get an enumeration over the available points */
  public Enumeration getPoints()  {
    int offset = 0;
    CoordPoint point = null;
    MutablePoint[] pts = null;
    int n = getNumPoints();
    int pointDim = getCoordinateDimension();
    Vector v = new Vector(n);
    for (int i = 0, k = 0; i < n; i++) {
      point = new CoordPoint();
      for (int j = 0; j < pointDim; j++)
        point.setOrd(coords[k++], j);
      v.addElement(point);
    }
    return v.elements();
  }

  /** get an array of the points */
  public MutablePoint[] getPointArray() {
    int offset = 0;
    int n = 0;
    MutablePoint[] points = null;
    n = getNumPoints();
    if (n > 0) {
      points = new MutablePoint[n];
      for (int i = 0; i < points.length; i++)
        points[i] = new CoordPoint();
      n = getPointArray(points, 0, n);
    }
    return points;
  }

  /** fill an array with up to maxN points starting at startPos, returns the number of points */
  public int getPointArray(MutablePoint[] points, int startPos, int maxN) {
    int n = 0;
    if (points != null && points.length > 0) {
      // The count is limited by the points left after startPos, by maxN and by the array length,
      // and never goes below zero. For example, 5 points, startPos 3, maxN 10 and an array of 4
      // give 2. Null entries are skipped but still counted.
      n = getNumPoints() - startPos;
      if (n > maxN) n = maxN;
      if (n > points.length) n = points.length;
      if (n < 0) n = 0;
      for (int i = 0; i < n; i++) {
        if (points[i] != null) getPointAt(points[i], startPos + i);
      }
    }
    return n;
  }

  /** get a point, null if pos is out of range */
  public MutablePoint getPointAt(int pos) {
    CoordPoint point = null;
    int dim = getCoordinateDimension();
    if (pos >= 0 && pos < getNumPoints()) {
      point = new CoordPoint();
      getPointAt(point, pos);
    }
    return point;
  }

  /** set the ordinates of point to those of the point at pos */
  public void getPointAt(MutablePoint point, int pos) {
    int offset = 0;
    int i = 0;
    int pointDim = getCoordinateDimension();
    if (pos >= 0 && pos < getNumPoints()) {
      // Point pos starts at pos * dimension in the flattened array.
      offset = pointDim * pos;
      for (i = 0; i < pointDim; i++) {
        point.setOrd(coords[offset + i], i);
      }
    }
  }

  /** get start point */
  public MutablePoint getStartPoint()    {
    CoordPoint point = null;
    if (getNumPoints() > 0) {
      point = new CoordPoint();
      getStartPoint(point);
    }
    return point ;
  }

  /** get start point */
  public void getStartPoint(MutablePoint point)    {
    int i = 0;
    if (getNumPoints() > 0) {
      for (i = 0; i < getCoordinateDimension(); i++) {
        point.setOrd(coords[i], i);
      }
    }
  }

  /** get last point */
  public MutablePoint getEndPoint()    {
    CoordPoint point = null;
    if (getNumPoints() - 1 >= 0) {
      point = new CoordPoint();
      getEndPoint(point);
    }
    return point ;
  }

  /** get last point */
  public void getEndPoint(MutablePoint point)     {
    int offset = 0, i = 0;
    int pointDim = 0;
    int pos = getNumPoints() - 1;
    if (pos >= 0) {
      pointDim = getCoordinateDimension();
      // The last point starts at (numPoints - 1) * dimension, so with 4 points of dimension 3 it
      // starts at index 9.
      offset = pointDim * pos;
      for (i = 0; i < pointDim; i++)
        point.setOrd(coords[offset + i], i);
    }
  }

  /** get bounding box of the x and y ordinates of all points */
  public Envelope getEnvelope() {
    Envelope result = new SimpleEnvelope();
    int n = getNumPoints();
    int pointDim = getCoordinateDimension();
    if (n > 0) {
      for (int i = 0, k = 0; i < n; i++, k += pointDim) {
        // Only x and y are read, so each point needs at least two ordinates. An empty line gives
        // an empty envelope, not null.
        result.expand(coords[k], coords[k + 1]);
      }
    }
    return result;
  }

  /** is the line is empty */
  public boolean isEmpty()  {
    boolean empty;
    if (coords != null && coords.length > 0) {
      empty = false;
    } else {
      empty = true;
    }
    return empty;
  }

  /** get segments enumeration */
  public Enumeration getAllSegments() {
    return getSegments();
  }

  /** copy of the line */
  public Object clone() throws CloneNotSupportedException {
    // The copy goes through the copy constructor, which takes the coordinates from getCoordArray.
    return new LineString(this);
  }

  /** get a copy of the flattened coordinates, null if there are none */
  public double[] getCoordArray() {
    double[] result = null;
    if (coords != null) {
      result = (double[]) coords.clone();
    }
    return result;
  }

  /** copy the flattened coordinates of up to maxN points starting at startPos into ords,
   returns the number of points copied */
  public int getCoordArray(double[] ords, int startPos, int maxN) {
    int n = 0;
    if (ords != null && ords.length > 0) {
      int pointDim = getCoordinateDimension();
      n = getNumPoints() - startPos;
      if (n > maxN) n = maxN;
      // Only whole points fit, so a 7-slot array of dimension 3 takes at most 2. For example, 4
      // points, startPos 1 and maxN 5 copy 2 points, which is 6 values.
      if (n > ords.length / pointDim) n = ords.length / pointDim;
      if (n < 0) n = 0;
      int k = 0;
      int offset = startPos * pointDim;
      for (int i = 0; i < n; i++) {
        for (int j = 0; j < pointDim; j++) {
          ords[k] = coords[offset];
          k++;
          offset++;
        }
      }
    }
    return n;
  }

  /** get one ordinate of all points, null if the line is empty */
  public double[] getOrdArray(int ord) {
    double[] ords = null;
    int n = getNumPoints();
    if (n > 0) {
      ords = new double[n];
      getOrdArray(ords, ord, 0, n);
    }
    return ords;
  }

  /** copy one ordinate of up to maxN points starting at startPos into ords,
   NaN where ord is not below the dimension; returns the number of values set */
  public int getOrdArray(double[] ords, int ord, int startPos, int maxN) {
    int n = 0;
    if (ords != null && ords.length > 0) {
      int pointDim = getCoordinateDimension();
      n = getNumPoints() - startPos;
      if (n > maxN) n = maxN;
      if (n > ords.length) n = ords.length;
      if (n < 0) n = 0;
      // The first value read sits at startPos * dimension + ord, and each step moves on one point.
      // With dimension 3, ord 1 and startPos 2, reading starts at index 7.
      int offset = startPos * pointDim + ord;
      for (int i = 0; i < n; i++) {
        if (ord < pointDim) {
          ords[i] = coords[offset];
          offset += pointDim;
        } else {
          ords[i] = Double.NaN;
        }
      }
    }
    return n;
  }

  /** display the ordinates of all points as LINESTRING ( ... ) */
  public String toString() {
    StringBuffer b = new StringBuffer();
    b.append("LINESTRING ( ");
    int n = getNumPoints();
    int pointDim = getCoordinateDimension();
    int k = 0;
    for (int i = 0; i < n; i++) {
      for (int j = 0; j < pointDim; j++) {
        b.append(" ");
        b.append(coords[k]);
        k++;
      }
      // Points are separated by commas, so two 2-D points print as "LINESTRING (  1.0 2.0,  3.0
      // 4.0  )".
      if (i < n - 1) b.append(",");
      else b.append(" ");
    }
    b.append(" )");
    return b.toString();
  }

}

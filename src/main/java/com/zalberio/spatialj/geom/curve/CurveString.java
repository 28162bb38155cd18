package com.zalberio.spatialj.geom.curve;

import com.zalberio.spatialj.geom.Segment;
import com.zalberio.spatialj.geom.CoordPoint;
import com.zalberio.spatialj.geom.MutablePoint;
import com.zalberio.spatialj.geom.Polyline;
import com.zalberio.spatialj.geom.Envelope;
import com.zalberio.spatialj.geom.SimpleEnvelope;

import java.util.Enumeration;
import java.util.Vector;

/**
 *  A curve that stores an array of Segments.
 *  The number of points is counted when the segments are set.
 */
public class CurveString
extends AbstractCurve
implements Polyline {

  /**
   * The point count is cached whenever the segments are set. The segment array is held by
   * reference, so later changes to it are not reflected in numPoints.
   */
  private Segment[] segments = null;
  private int numPoints = 0;

  public CurveString() {
    segments = null;
    numPoints = 0;
  }

  /** optional param construction */
  public CurveString(Segment[] segments, int dim, Object spatialRef) {
    super(spatialRef);
    // The caller's array is kept, not copied.
    this.segments = segments;
    this.numPoints = countPoints();
    setCoordinateDimension(dim);
  }

  /** optional param construction */
  public CurveString(Segment segment, int dim, Object spatialRef) {
    super(spatialRef);
    this.segments = new Segment[1];
    this.segments[0] = segment;
    this.numPoints = countPoints();
    setCoordinateDimension(dim);
  }

  /** shallow construction */
  public CurveString(Polyline that) {
    // A null source leaves this curve empty with zero points and the default dimension.
    if (that != null) {
      this.segments = that.getSegmentArray();
      setCoordinateDimension(that.getCoordinateDimension());
      setSpatialReference(that.getSpatialReference());
      numPoints = countPoints();
    } else {
      this.segments = null;
    }
  }

  /** get number of segments */
  public int getNumSegments() {
    int n = 0;
    if (isEmpty()) {
      n = 0;
    } else {
      n = segments.length;
    }
    return n;
  }

  /** get an enumeration of segments */
  public Enumeration getSegments() {
    int offset = 0;
    Vector v = null;
    Segment seg = null;
    if (!isEmpty()) {
      v = new Vector();
      for (int i = 0; i < segments.length; i++)
        v.addElement(segments[i]);
    } else {
      v = new Vector(0);
    }
    return v.elements();
  }

  /** get segments array */
  public Segment[] getSegmentArray() {
    Segment[] seg = null;
    int n = getNumSegments();
    if (n > 0) {
      seg = new Segment[n];
      for (int i = 0; i < n; i++)
        seg[i] = segments[i];
    }
    return seg;
  }

  /** get a segment in array */
  public Segment getSegmentAt(int pos) {
    Segment seg = null;
    if (getNumSegments() > pos && pos >= 0)
      seg = segments[pos];
    return seg;
  }

  // Point methods

  /** number of points, counted when the segments were set */
  public int getNumPoints() {
    // This is the cached sum of every segment's points, so a point shared by adjacent segments is
    // counted once per segment.
    return numPoints;
  }

  /** get an enumeration over the available points */
  public Enumeration getPoints() {
    int offset = 0;
    Vector v = null;
    MutablePoint[] pts = null;
    int n = getNumPoints();
    if (n > 0) {
      v = new Vector(n);
      // Null segments are skipped, and points are gathered from each segment's point array in
      // order.
      for (int i = 0; i < getNumSegments(); i++) {
        if (segments[i] != null) {
          pts = segments[i].getPointArray();
          if (pts != null && pts.length > 0) {
            for (int j = 0; j < pts.length; j++) {
              v.addElement(pts[j]);
            }
          }
        }
      }
    } else {
      v = new Vector(0);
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
    int i = pos;
    if (pos >= 0 && pos < getNumPoints()) {
      point = new CoordPoint();
      getPointAt(point, pos);
    }
    return point;
  }

  /** set point to the point at pos, found by walking through the segments */
  public void getPointAt(MutablePoint point, int pos) {
    // i becomes the index within the current segment. With segments of 3 and 4 points, pos 5 reads
    // point 2 of the second segment. Null segments take up no positions.
    int i = pos ;
    if (pos >= 0 && pos < getNumPoints()) {
      for (int j = 0; j < getNumSegments(); j++) {
        if (segments[j] != null) {
          int n = segments[j].getNumPoints();
          if (i < n) {
            segments[j].getPointAt(point, i);
            break;
          }
          else i -= n;
        }
      }
    }
  }

  /** get start point */
  public MutablePoint getStartPoint() {
    CoordPoint point = null;
    if (getNumPoints() > 0) {
      point = new CoordPoint();
      getStartPoint(point);
    }
    return point;
  }

  /** get first point */
  public void getStartPoint(MutablePoint point) {
    if (getNumPoints() > 0) {
      for (int i = 0; i < getNumSegments(); i++) {
        if (segments[i] != null) {
          if (segments[i].getNumPoints() > 0) {
            segments[i].getStartPoint(point);
            break;
          }
        }
      }
    }
  }

  /** get last point */
  public MutablePoint getEndPoint() {
    CoordPoint point = null;
    // An end point needs more than one point, so a one-point curve has a start point but no end
    // point.
    if (getNumPoints() > 1) {
      point = new CoordPoint();
      getEndPoint(point);
    }
    return point;
  }

  public void getEndPoint(MutablePoint point) {
    if (getNumPoints() > 1) {
      // This searches back from the last segment for one that holds points.
      for (int i = getNumSegments() - 1; i >= 0; i--) {
        if (segments[i] != null) {
          if (segments[i].getNumPoints() > 0) {
            segments[i].getEndPoint(point);
            break;
          }
        }
      }
    }
  }

  /**  Get an enveloping rectangle representing the bounding box of all the segments, returns Envelope */
  public Envelope getEnvelope() {
    // With no segments the result is an empty envelope, not null.
    Envelope result = new SimpleEnvelope();
    int n = getNumSegments();
    if (n > 0) {
      for (int i = 0; i < n; i++) {
        if (segments[i] != null) {
          result.expand(segments[i].getEnvelope());
        }
      }
    }
    return result;
  }

  /** is geometry empty */
  public boolean isEmpty() {
    return segments == null || segments.length <= 0;
  }

  /** return an empty enumeration */
  public Enumeration getAllIsolatedPoints(){ return  new Vector(0).elements();}

  /** get segments enumeration */
  public Enumeration getAllSegments(){ return  getSegments();}

  /** copy sharing the segments */
  public Object clone() throws CloneNotSupportedException {
    return new CurveString(this);
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("CurveString (");
    int n = getNumSegments();
    for (int i = 0; i < n; i++) {
      if (segments[i] != null) {
        buf.append(segments[i].toString());
        if (i != n - 1) buf.append(" , ");
      } else buf.append(" null, ");
    }
    buf.append(")");
    return buf.toString();
  }

  /**
   * This must run after segments is assigned, because it reads them through isEmpty and
   * getNumSegments.
   */
  private int countPoints() {
    int n = 0;
    if (!isEmpty()) {
      for (int i = 0; i < getNumSegments(); i++) {
        if (segments[i] != null) {
          n += segments[i].getNumPoints();
        }
      }
    } else {
      n = 0;
    }
    return n;
  }

}

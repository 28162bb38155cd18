package com.zalberio.spatialj.geom.curve;

import com.zalberio.spatialj.geom.MutablePoint;

public abstract class AbstractCurve extends GeometryBase{

  /** default construction */
  public AbstractCurve() {
  }

  /** construct with a spatial reference */
  public AbstractCurve(Object spatialRef) {
    super(spatialRef);
  }

  /** get the point that defines the start of this curve */
  public abstract MutablePoint getStartPoint();

  /** get the point that defines the start of this curve */
  public abstract void getStartPoint(MutablePoint pt);

  /** get the point that defines the end of this curve */
  public abstract MutablePoint getEndPoint();

  /** get the point that defines the end of this curve */
  public abstract void getEndPoint(MutablePoint pt);

  /** default implementation returns NaN */
  public double length()    {
    return Double.NaN ;
  }

  /** is the Curve closed (i.e. start Point equals end Point) */
  public boolean isClosed()    {
    MutablePoint pt = null ;
    pt = getStartPoint() ;
    // With no start point the curve is not closed. Otherwise the result is whatever the start
    // point's equals gives for the end point, which may be null.
    return pt != null ? pt.equals(getEndPoint()) : false ;
  }

}

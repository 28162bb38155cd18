/*
 * Base for collections of curves that passes a curve array or another multi-curve to
 * BasicGeometryCollection for storage, and does not sum the members' lengths.
 */
package com.zalberio.spatialj.geom.curve;

import com.zalberio.spatialj.geom.Curve;
import com.zalberio.spatialj.geom.MultiCurve;

public  abstract  class    AbstractMultiCurve
    extends BasicGeometryCollection {

  /** default construction  */
  public AbstractMultiCurve() {
  }

  /** constructor  */
  public AbstractMultiCurve(Curve[] geometries, int dim, Object spatialRef) {
    super(geometries, dim, spatialRef);
  }

  /** copy construction */
  public AbstractMultiCurve(MultiCurve that) {
    super(that);
  }

  /**  length is not computed, returns NaN */
  public double length() {
    // NaN, not zero, so callers can tell an uncomputed length from an empty one.
    return Double.NaN;
  }

}

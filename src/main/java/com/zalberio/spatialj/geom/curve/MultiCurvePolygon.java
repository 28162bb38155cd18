/*
 * A collection of ring surfaces that inherits storage, formatting and the Surface methods from
 * MultiSurface and adds only its own copy-based clone and a MultiCurvePolygon text prefix.
 */
package com.zalberio.spatialj.geom.curve;

import com.zalberio.spatialj.geom.RingSurface;
import com.zalberio.spatialj.geom.SurfaceCollectionBase;

/**
 *
 * A MultiCurvePolygon is a collection of curved polygon geometries.
 * 
 */
public class MultiCurvePolygon
  extends MultiSurface
  implements SurfaceCollectionBase
{
  public MultiCurvePolygon() { }

  public MultiCurvePolygon(RingSurface[] geometries, int coordinateDimension,
      Object spatialReference)
  {
    super(geometries, coordinateDimension, spatialReference);
  }

  public MultiCurvePolygon(SurfaceCollectionBase multiSurface) {
    super(multiSurface);
  }

  // Object implementation
  public Object clone() throws CloneNotSupportedException {
    // The copy constructor rebuilds the collection from this one; getGeometryType is not
    // overridden, so it still reports the MultiSurface interface.
    return new MultiCurvePolygon(this);
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();

    buf.append("MultiCurvePolygon");
    buf.append(formatGeometries());

    return buf.toString();
  }
}

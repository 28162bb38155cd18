/*
 * Collection of polylines that keeps its members in BasicGeometryCollection and differs from it
 * only in its copy type and its display label.
 */
package com.zalberio.spatialj.geom.curve;

import com.zalberio.spatialj.geom.Polyline;
import com.zalberio.spatialj.geom.MultiCurve;
import com.zalberio.spatialj.geom.MultiCurveBase;

public class MultiCurveString
extends AbstractMultiCurve
implements MultiCurveBase {

  /** default construction  */
  public MultiCurveString() {
  }

  /** constructor from arrays  */
  public MultiCurveString(Polyline[] geometries, int dim, Object spatialRef) {
    super(geometries, dim, spatialRef);
  }

  /** constructor  */
  public MultiCurveString(MultiCurve that) {
    super(that);
  }

  /** get a copy */
  public Object clone() throws CloneNotSupportedException {
    // The copy shares its member polylines through the copy constructor.
    return new MultiCurveString(this);
  }

  /** override display    */
  public String toString() {
    StringBuffer b = new StringBuffer();
    // The label is prefixed to the shared member formatting, for example "MultiCurveString( A ,
    // B)".
    b.append("MultiCurveString").
    append(formatGeometries());
    return b.toString();
  }
}

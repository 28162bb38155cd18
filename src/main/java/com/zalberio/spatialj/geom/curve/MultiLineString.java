/*
 * Collection of coordinate-array polylines that reuses all of the MultiCurveString storage and
 * queries, changing only the copy type and the display label.
 */
package com.zalberio.spatialj.geom.curve;

import com.zalberio.spatialj.geom.CoordArrayPolyline;
import com.zalberio.spatialj.geom.MultiLine;
import com.zalberio.spatialj.geom.MultiCurve;

public class MultiLineString
extends MultiCurveString
implements MultiLine {

  /** default construction  */
  public MultiLineString() {
  }

  /** constructor  */
  public MultiLineString(CoordArrayPolyline[] geometries, int dim, Object spatialRef) {
    super(geometries, dim, spatialRef);
  }

  /** constructor  */
  public MultiLineString(MultiCurve that) {
    super(that);
  }

  /** get a copy */
  public Object clone() throws CloneNotSupportedException {
    // The copy is a new collection that holds the same line objects.
    return new MultiLineString(this);
  }

  /** override display    */
  public String toString() {
    StringBuffer b = new StringBuffer();
    // With no members this gives "MultiLineString( )".
    b.append("MultiLineString").
    append(formatGeometries());
    return b.toString();
  }
}

/*
 * Holds a fixed array of member geometries and answers collection queries by walking that array in
 * index order. Constructors copy the incoming array but not the geometries in it, so members are
 * shared with the source. A null or zero-length input leaves the array null, and every query first
 * checks isEmpty or getNumGeometries so that the null case never gets indexed. Envelopes, segments
 * and the text form are built by asking each member in turn and combining the results.
 */
package com.zalberio.spatialj.geom.curve;

import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.geom.Envelope;
import com.zalberio.spatialj.geom.GeometryCollection;

import java.util.Enumeration;
import java.util.Vector;

public class BasicGeometryCollection extends GeometryBase implements GeometryCollection{

  /**
   * Null stands for an empty collection; the accessors treat a null and a zero-length array alike.
   */
  private Geometry2[] geometries = null;

  /* default construction */
  public BasicGeometryCollection() {
    geometries = null;
  }

  /** optional param construction  */
  public BasicGeometryCollection(Geometry2[] geoms, int dim, Object spatialRef) {
    super(spatialRef);
    // A new array is made so that later changes to the caller's array do not change this
    // collection; null or empty input gives a null array rather than a zero-length one.
    if (geoms != null && geoms.length > 0) {
      geometries = new Geometry2[geoms.length];
      for (int i = 0; i < geoms.length; i++)
        geometries[i] = geoms[i];
    } else geometries = null;
    setCoordinateDimension(dim);
  }

  /** copy construction, shares the geometries of that */
  public BasicGeometryCollection(GeometryCollection that) {
    // The spatial reference is set afterwards from that, so passing null here only leaves it unset
    // when that is null.
    super(null);
    if (that != null) {
      setCoordinateDimension(that.getCoordinateDimension());
      setSpatialReference(that.getSpatialReference());
      Geometry2[] geoms = that.getGeometryArray();
      int n = geoms != null ? geoms.length : 0;
      if (n > 0) {
        geometries = new Geometry2[n];
        // Only the array is new; the elements are the same geometry objects that holds.
        for (int i = 0; i < geoms.length && i < geometries.length; i++)
          geometries[i] = geoms[i];
      }
    } else geometries = null;
  }

  /** get number of geometries */
  public int getNumGeometries() {
    // Checking isEmpty first avoids reading length from a null array.
    return isEmpty() ? 0 : geometries.length;
  }

  /** get an enumeration of the geometries  */
  public Enumeration getGeometries() {
    Vector v = null;
    Geometry2 geom = null;
    int n = 0;
    Geometry2[] pts = null;
    n = getNumGeometries();
    if (n > 0) {
      v = new Vector(n);
      for (int i = 0; i < n; i++)
        v.addElement(geometries[i]);
    } else {
      v = new Vector(0);
    }
    // The enumeration is over a new Vector, so it is never null, even for an empty collection.
    return v.elements();
  }

  /** get geometries array */
  public Geometry2[] getGeometryArray() {
    Geometry2[] geoms = null;
    int n = getNumGeometries();
    if (n > 0) {
      geoms = new Geometry2[n];
      for (int i = 0; i < n; i++)
        geoms[i] = geometries[i];
    }
    // Returns null, not a zero-length array, when the collection is empty.
    return geoms;
  }

  /** get a geometry in array */
  public Geometry2 getGeometryAt(int pos) {
    Geometry2 geom = null;
    // A position outside 0 to count minus 1 gives null instead of throwing; for example, pos 3 in
    // a collection of 3 gives null.
    if (getNumGeometries() > pos && pos >= 0)
      geom = geometries[pos];
    return geom;
  }

  /**
   *  Get an enveloping rectangle representing the bounding box of all the objects, null if empty.
   */
  public Envelope getEnvelope() {
    Envelope result = null;
    if (!isEmpty()) {
      for (int i = 0; i < getNumGeometries(); i++) {
        if (i == 0) {
          // The first member's envelope becomes the result, and each later member's envelope is
          // merged into it with expand, so expand is called on the object that the first member
          // returned.
          result = geometries[i].getEnvelope();
        } else {
          result.expand(geometries[i].getEnvelope());
        }
      }
    }
    return result;
  }

  /** default implementation indicates no isolated points */
  public Enumeration getAllIsolatedPoints(){
    return  new Vector(0).elements();
  }

  /** get the segments of all geometries */
  public Enumeration getAllSegments() {
    Vector v = null;
    Enumeration segs = null;
    int numGeoms = 0;
    if (!isEmpty()) {
      v = new Vector();
      numGeoms = getNumGeometries();
      for (int i = 0; i < numGeoms; i++) {
        segs = geometries[i].getAllSegments();
        // A member that returns null contributes no segments; the others are appended in member
        // order.
        while (segs != null && segs.hasMoreElements())
          v.addElement(segs.nextElement());
      }
    } else {
      v = new Vector(0);
    }
    return v.elements();
  }

  /** is empty */
  public boolean isEmpty() {
    boolean b ;
    if(geometries != null && geometries.length > 0) b = false ;
    else b = true ;
    return b ;
  }

  /** get a copy */
  public Object clone() throws CloneNotSupportedException {
    // The copy is built by the copy constructor, so it shares the member geometries with this one.
    return new BasicGeometryCollection(this);
  }

  /** for use in sub classes */
  protected String formatGeometries() {
    StringBuffer b = new StringBuffer();
    b.append("( ");
    int n = getNumGeometries();
    for (int i = 0; i < n; i++) {
      b.append(geometries[i].toString());
      // The separator goes between members only, so two members A and B give "( A , B)", and an
      // empty collection gives "( )".
      if (i < n - 1) b.append(" , ");
    }
    b.append(")");
    return b.toString();
  }

  public String toString() {
    StringBuffer b = new StringBuffer();
    b.append("GeometryCollection").
    append(formatGeometries());
    return b.toString();
  }

}

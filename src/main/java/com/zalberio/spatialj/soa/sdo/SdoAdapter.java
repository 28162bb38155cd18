package com.zalberio.spatialj.soa.sdo;

import com.zalberio.spatialj.geom.CircularArc;
import com.zalberio.spatialj.geom.Line;
import com.zalberio.spatialj.geom.Point;
import com.zalberio.spatialj.geom.Polygon;
import com.zalberio.spatialj.geom.Spline;
import com.zalberio.spatialj.geom.GeometryCollection;
import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.geom.RingSurface;
import com.zalberio.spatialj.geom.SurfaceCollectionBase;
import com.zalberio.spatialj.geom.CoordPoint;
import com.zalberio.spatialj.geom.MutablePoint;
import com.zalberio.spatialj.geom.CoordArrayPolyline;
import com.zalberio.spatialj.geom.Polyline;
import com.zalberio.spatialj.geom.MultiCurveBase;
import com.zalberio.spatialj.geom.Segment;
import com.zalberio.spatialj.geom.MultiGeometry;
import com.zalberio.spatialj.geom.curve.CurvePolygon;
import com.zalberio.spatialj.geom.curve.CurveString;
import com.zalberio.spatialj.geom.curve.LineString;
import com.zalberio.spatialj.geom.curve.MiCircularArc;
import com.zalberio.spatialj.geom.curve.MiCoordList;
import com.zalberio.spatialj.geom.curve.BasicGeometryCollection;
import com.zalberio.spatialj.geom.curve.MiLine;
import com.zalberio.spatialj.geom.curve.MiMultiPoint;
import com.zalberio.spatialj.geom.curve.MiPolygon;
import com.zalberio.spatialj.geom.curve.MultiCurvePolygon;
import com.zalberio.spatialj.geom.curve.MultiCurveString;
import com.zalberio.spatialj.geom.curve.MultiLineString;
import com.zalberio.spatialj.geom.curve.MultiPolygon;
import com.zalberio.spatialj.geom.curve.PointGeometry2;
import com.zalberio.spatialj.geom.sdo.OrdinateArray;
import com.zalberio.spatialj.geom.sdo.ElemInfoArray;
import com.zalberio.spatialj.geom.sdo.sdo_geometry;
import com.zalberio.spatialj.soa.SpatialInvalidObjectException;
import com.zalberio.spatialj.soa.GeometryConverter;

import java.util.Enumeration;

import oracle.sql.NUMBER;

/**
 * SdoAdapter - converts between SpatialJ and Oracle Spatial Geometry formats.
 *
 */
public class SdoAdapter implements GeometryConverter {
  // geometry dimension
  private static final int DIM_2D = 2;
  private static final int DIM_3D = 3;

  // geometry types
  private static final int GTYPE_NONE = 0;
  private static final int GTYPE_POINT = 1;
  private static final int GTYPE_LINE = 2;
  private static final int GTYPE_POLYGON = 3;
  private static final int GTYPE_COLLECTION = 4;
  private static final int GTYPE_MULTIPOINT = 5;
  private static final int GTYPE_MULTILINE = 6;
  private static final int GTYPE_MULTIPOLYGON = 7;

  // element type
  private static final int ELEM_OTHER = 0;
  private static final int ELEM_POINT = 1;
  private static final int ELEM_LINE = 2;
  private static final int ELEM_POLYGON = 3;
  private static final int ELEM_COMPOUND_LINE = 4;
  private static final int ELEM_COMPOUND_POLYGON = 5;

  // element interpretation
  private static final int INTERP_NONE = 0;
  private static final int INTERP_STRAIGHT = 1;
  private static final int INTERP_ARC = 2;

  private static final int SUB_STRAIGHT = 1;
  private static final int SUB_ARC = 2;

  // ordinate
  private static final int ORDINATE_X = 1;
  private static final int ORDINATE_Y = 2;
  private static final int ORDINATE_Z = 3;
  private static final int ORDINATE_M = 4;

  private static final int ARC_MIDPOINT = 2;
  private static final int ARC_START = 2;


  /**
   * Convert Sdo Geometry object to a SpatialJ Geometry.
   *
   * @param object sdo_geometry: SDO geometry to be converted
   * @param args Object[2]: first object is a java.lang.Integer - coordinate dimension;
   *   second object is a SpatialJ SpatialReference; this is optional and with the
   *   value null the SpatialReference in the Geometry is set to null
   * @return instance of a SpatialJ Geometry
   * @exception Exception if an error occurred
   */
  public Geometry2 getGeometry(Object object, Object[] args) throws Exception {
    Spline l_Spline1 = null;
    Spline l_Spline2 = null;
    double[] l_ddata = null;
    SdoReadContext sdo_ri = new SdoReadContext();
    Geometry2 l_Geometry1 = null;
    Geometry2 l_Geometry2 = null;
    SdoCounterState sci = null;
    Segment l_Segment = null;
    sdo_geometry SDOGeom = null;
    NUMBER l_NUMBER;
    ElemInfoArray elemInfo;
    OrdinateArray ordinates;

    // A null object is allowed and yields null. args[0] must hold the coordinate dimension.
    if ((object != null && !(object instanceof sdo_geometry)) || args == null
        || args.length < 2 || !(args[0] instanceof java.lang.Integer)
        || args[0] == null)
    {
      throw new SpatialInvalidObjectException("SDOAdapter::getGeometry");
    }

    SDOGeom = (sdo_geometry) object;

    int dim = ((java.lang.Integer) args[0]).intValue();
    // args[1] may be any object or null. It becomes the spatial reference of every built geometry.
    Object SRef = args[1];
    if (SDOGeom == null) {
      l_Geometry1 = null;
    }
    else {
      // build a geometry
      l_NUMBER = SDOGeom.getsdo_srid();
      if (l_NUMBER == null) {
        // A null SRID is stored as 0.
        sdo_ri.srid = 0;
      }
      else {
        sdo_ri.srid = l_NUMBER.intValue();
      }
      sdo_ri.dimension = dim;
      sdo_ri.gtype = SDOGeom.getsdo_gtype().intValue();
      sdo_ri.spatialRef = SRef;

      // Only gtype values 1 to 7 are matched. 0 and every other value throw.
      switch (sdo_ri.gtype) {
        case GTYPE_POINT:
          elemInfo = SDOGeom.getsdo_elem_info();
          ordinates = SDOGeom.getsdo_ordinates();
          // Without element info or ordinates, the point comes from sdo_point. With them, the
          // ordinates are read as a cluster and a multipoint is returned even though the gtype is
          // 1.
          if (elemInfo == null || ordinates == null) {
            sdo_ri.point = SDOGeom.getsdo_point();
            l_Geometry1 = buildSinglePoint(sdo_ri);
          }
          else {
            sdo_ri.elemInfo = elemInfo.getArray();
            sdo_ri.ordinates = ordinates.getArray();
            l_Geometry1 = buildMultiPoint(sdo_ri);
          }
          break;

        case GTYPE_LINE:
          elemInfo = SDOGeom.getsdo_elem_info();
          ordinates = SDOGeom.getsdo_ordinates();
          if (elemInfo == null || ordinates == null) {
            // Missing arrays yield an empty geometry of the gtype, not null.
            l_Geometry1 = new LineString((double[]) null, sdo_ri.dimension, SRef);
          }
          else {
            sdo_ri.elemInfo = elemInfo.getArray();
            sdo_ri.ordinates = ordinates.getArray();
            l_Geometry1 = buildLine(sdo_ri);
          }
          break;

        case GTYPE_POLYGON:
          elemInfo = SDOGeom.getsdo_elem_info();
          ordinates = SDOGeom.getsdo_ordinates();
          if (elemInfo == null || ordinates == null) {
            l_Geometry1 = new MiPolygon((CoordArrayPolyline[]) null, sdo_ri.dimension,
                SRef);
          }
          else {
            sdo_ri.elemInfo = elemInfo.getArray();
            sdo_ri.ordinates = ordinates.getArray();
            l_Geometry1 = buildPolygon(sdo_ri);
          }
          break;

        case GTYPE_COLLECTION:
          elemInfo = SDOGeom.getsdo_elem_info();
          ordinates = SDOGeom.getsdo_ordinates();
          if (elemInfo == null || ordinates == null) {
            l_Geometry1 = new BasicGeometryCollection((Geometry2[]) null, sdo_ri.dimension,
                SRef);
          }
          else {
            sdo_ri.elemInfo = elemInfo.getArray();
            sdo_ri.ordinates = ordinates.getArray();
            l_Geometry1 = buildComplexGeometry(sdo_ri);
          }
          break;

        case GTYPE_MULTIPOINT:
          elemInfo = SDOGeom.getsdo_elem_info();
          ordinates = SDOGeom.getsdo_ordinates();
          if (elemInfo == null || ordinates == null) {
            l_Geometry1 = new MiMultiPoint((Point[]) null, sdo_ri.dimension, SRef);
          }
          else {
            sdo_ri.elemInfo = elemInfo.getArray();
            sdo_ri.ordinates = ordinates.getArray();
            l_Geometry1 = buildMultiPoint(sdo_ri);
          }
          break;

        case GTYPE_MULTILINE:
          elemInfo = SDOGeom.getsdo_elem_info();
          ordinates = SDOGeom.getsdo_ordinates();
          if (elemInfo == null || ordinates == null) {
            l_Geometry1 = new MultiLineString((CoordArrayPolyline[]) null, sdo_ri.dimension,
                sdo_ri.spatialRef);
          }
          else {
            sdo_ri.elemInfo = elemInfo.getArray();
            sdo_ri.ordinates = ordinates.getArray();
            l_Geometry1 = buildMultiLine(sdo_ri);
          }
          break;

        case GTYPE_MULTIPOLYGON:
          elemInfo = SDOGeom.getsdo_elem_info();
          ordinates = SDOGeom.getsdo_ordinates();
          if (elemInfo == null || ordinates == null) {
            l_Geometry1 = new MultiPolygon((Polygon[]) null, sdo_ri.dimension, SRef);
          }
          else {
            sdo_ri.elemInfo = elemInfo.getArray();
            sdo_ri.ordinates = ordinates.getArray();
            l_Geometry1 = buildMultiPolygon(sdo_ri);
          }
          break;
        case GTYPE_NONE:
        default:
          throw new SpatialInvalidObjectException("SDOAdapter::getGeometry");
      }
    }
    return l_Geometry1;
  }


  /**
   * Reads the element info triplet starting at the given array index.
   * @param args read context
   * @param startIndex index into the element info array
   * @param results triplet holder to fill
   * @return the filled triplet holder
   * @exception Exception if the index is past the end of the element info
   */
  private static SdoCounterState
  readElemInfoAt(SdoReadContext args, int startIndex, SdoCounterState results) throws Exception {
    int sizeOfSdoElemInfo = 0;
    int idx = 0;
    sizeOfSdoElemInfo = args.elemInfo.length;
    idx = startIndex;
    if (idx >= sizeOfSdoElemInfo) {
      throw new Exception();
    }
    // count holds the element's one-based starting ordinate offset and offset holds the element
    // type. index holds the interpretation, or for a compound element the number of sub-element
    // triplets that follow.
    results.count = args.elemInfo[idx].intValue();
    idx++;
    results.offset = args.elemInfo[idx].intValue();
    idx++;
    results.index = args.elemInfo[idx].intValue();
    return results;
  }

  /**
   * Reads the element info triplet with the given triplet number.
   * @param args read context
   * @param startIndex triplet number
   * @param results triplet holder to fill
   * @return the filled triplet holder
   * @exception Exception if the triplet does not exist
   */
  private static SdoCounterState
  readElemInfoEntry(SdoReadContext args, int startIndex, SdoCounterState results) throws Exception {
    int idx = 0;
    // Triplet 2 starts at element info index 6.
    idx = startIndex * 3;
    return readElemInfoAt(args, idx, results);
  }


  /**
   * Counts the elements of each type described by the element info.
   * @param arg read context
   * @return the same read context with its counters updated
   * @exception Exception if the element info cannot be read
   */
  private static SdoReadContext countElements(SdoReadContext arg) throws Exception {
    SdoCounterState sci = null;
    int k = 0;

    // With no arrays, only sdo_point can hold data, and it counts as one point.
    if (arg.ordinates == null || arg.elemInfo == null) {
      if (arg.point != null) {
        arg.pointCount++;
      }
      return arg;
    }

    k = arg.ordinates.length;
    int i = 0;
    int l = arg.elemInfo.length;
    sci = new SdoCounterState();
    // l / 3 drops a trailing partial triplet.
    for (i = 0; i < l / 3; i++) {
      sci = readElemInfoEntry(arg, i, sci);

      switch (sci.offset) {
        case 1: //ELEM_POINT:
          // The third triplet value is added to pointCount. writeMultiPoint fills that value with
          // the point count. With several point triplets, their counts are summed.
          arg.pointCount += sci.index;
          break;
        case 2: //ELEM_LINE:
          arg.lineCount++;
          break;
        case 4: //ELEM_COMPOUND_LINE:
          arg.compoundLineCount++;
          // The sub-element triplets after a compound header are skipped so they are not counted
          // as elements. The readers consume them later.
          i += sci.index;
          break;
        case 3: //ELEM_POLYGON:
          arg.polygonCount++;
          break;
        case 5: //ELEM_COMPOUND_POLYGON:
          arg.compoundPolygonCount++;
          i += sci.index;
          break;
        default:
          arg.otherCount++;
      }
      // elementCount counts top-level elements, including those of other types.
      arg.elementCount++;
    }
    return arg;
  }

  /**
   * Builds a collection from every element. The cursor is kept in sci.size, and every branch must
   * advance it past the triplets it consumed, or the loop never ends.
   */
  private static Geometry2
  buildComplexGeometry(SdoReadContext args) throws Exception {
    int numGeometries = 0;
    Geometry2 result = null;
    Geometry2[] geometries = null;
    int i = 0;
    int k = 0;
    SdoCounterState sci = null;

    args = countElements(args);
    numGeometries = args.elementCount;

    if (!(args.elemInfo != null && args.ordinates != null && numGeometries > 0)) {
      return null;
    }

    k = args.elemInfo.length;
    sci = new SdoCounterState();
    geometries = new Geometry2[numGeometries];

    i = 0;

    // k - 3 is the last index where a whole triplet starts. With 9 entries, triplets start at 0, 3
    // and 6.
    while (sci.size <= (k - 3)) {
      sci = readElemInfoAt(args, sci.size, sci);
      switch (sci.offset) {
        case 0: // ELEM_OTHER
          result = null;
          sci.size += 3;
          break;
        case 1: // ELEM_POINT
          result = readPoint(args, sci, sci.count);
          break;
        case 2: // ELEM_LINE:
        case 4: // ELEM_COMPOUND_LINE
          // true keeps the element info cursor in sci.size, the same field the loop tests.
          result = readLineGeometry(args, sci, true);
          break;
        case 3: // ELEM_POLYGON:
        case 5: // ELEM_COMPOUND_POLYGON:
          result = buildPolygonElem(args, sci, true);
          break;
        default:
          throw new Exception();
      }
      geometries[i] = result;
      i++;
    }

    return new BasicGeometryCollection(geometries, args.dimension, args.spatialRef);
  }

  /**
   * Reads a single point element and advances past its element info triplet.
   * @param args read context
   * @param sci current element info position
   * @param k starting offset of the point's ordinates
   * @return Point
   * @exception Exception if the ordinates cannot be read
   */
  private static PointGeometry2
  readPoint(SdoReadContext args, SdoCounterState sci, int k) throws Exception {

    PointGeometry2 result = null;

    // Dividing a one-based offset by the dimension gives the zero-based coordinate number. Offset
    // 5 in 2D is coordinate 2, which is ordinates 4 and 5 counted from zero. Offset 4 in 3D is
    // coordinate 1.
    double[] l_p = readCoordinate(args, k / args.dimension);
    if (l_p != null) {
      result = new PointGeometry2(l_p, args.dimension, args.spatialRef);
    }
    // This advances past the single point triplet.
    sci.size += 3;
    return result;

  }

  /**
   * Builds a point from the sdo_point of the geometry.
   * @param args read context
   * @return Point, or null if there is no point or the dimension is unsupported
   * @exception Exception if an error occurred
   */
  private static Point buildSinglePoint(SdoReadContext args) throws Exception {

    PointGeometry2 result = null;
    if (args.point == null) {
      return result;
    }
    // The dimension comes from the caller's argument, not from the gtype. Other dimensions yield
    // null.
    switch (args.dimension) {
      case DIM_2D:
        double X = args.point.getx().doubleValue();
        double Y = args.point.gety().doubleValue();
        result = new PointGeometry2(X, Y, args.spatialRef);
        break;
      case DIM_3D:
        X = args.point.getx().doubleValue();
        Y = args.point.gety().doubleValue();
        double Z = args.point.getz().doubleValue();
        result = new PointGeometry2(X, Y, Z, args.spatialRef);
        break;
      default:
        result = null;
    }

    return result;
  }

  /**
   * Reads the coordinate with the given number from the ordinates.
   * @param args read context
   * @param index coordinate number
   * @return the coordinate's ordinates
   * @exception Exception if the ordinates end before the coordinate
   */
  private static double[]
  readCoordinate(SdoReadContext args, int index) throws Exception {
    double[] coord = null;
    int i = 0;
    int top = 0;
    coord = new double[args.dimension];
    // Coordinate 3 in 2D starts at ordinate 6.
    index *= args.dimension;
    top = args.ordinates.length;
    // At least one whole coordinate must remain. Coordinate 2 in 3D needs 9 ordinates.
    if ((index + args.dimension) > top) {
      throw new SpatialInvalidObjectException("SDOAdapter::SDOGetPoint");
    }
    // Only X, Y and, in 3D, Z are copied. For any larger dimension the remaining slots stay 0.
    coord[0] = args.ordinates[index].doubleValue();
    index++;
    coord[1] = args.ordinates[index].doubleValue();
    if (args.dimension == DIM_3D) {
      index++;
      coord[2] = args.ordinates[index].doubleValue();
    }
    return coord;
  }

  /**
   * @param args read context
   * @return the multipoint, or null if there are no points
   * @exception Exception if a point cannot be read
   */
  private static MultiGeometry
  buildMultiPoint(SdoReadContext args) throws Exception {
    Point[] points = null;
    Point p = null;
    Point result = null;
    double[] l_p = null;
    SdoReadContext sdo_ri = null;

    sdo_ri = countElements(args);
    if (sdo_ri.pointCount > 0) {
      points = new Point[sdo_ri.pointCount];
      // Coordinates are read in order from the start of the ordinates. The offsets in the element
      // info are not consulted.
      for (int i = 0; i < sdo_ri.pointCount; i++) {
        l_p = readCoordinate(sdo_ri, i);
        p = null;
        if (l_p != null) {
          p = new PointGeometry2(l_p, sdo_ri.dimension, sdo_ri.spatialRef);
        }
        if (p == null) {
          throw new SpatialInvalidObjectException("SDOAdapter::HG_FromSDOMultiPoint");
        }
        points[i] = p;
      }
      return new MiMultiPoint(points, sdo_ri.dimension, sdo_ri.spatialRef);
    }
    return null;
  }

  /**
   * Reads the element info triplet at startIndex and computes the last ordinate
   * offset of the element from the next triplet, or the end of the ordinates.
   * @param args read context
   * @param reverseThePoints if true, the end also covers the next element's first coordinate
   * @param startIndex index into the element info array
   * @param results triplet holder to fill
   * @return the filled triplet holder
   * @exception Exception if the element info cannot be read
   */
  private static SdoCounterState
  readElemRange(SdoReadContext args, boolean reverseThePoints, int startIndex, SdoCounterState results) throws Exception {
    SdoCounterState sci = new SdoCounterState();
    int k = 0;
    results = readElemInfoAt(args, startIndex, results);
    k = args.ordinates.length;
    // A following triplet exists only when startIndex + 3 is still inside the element info. The
    // element then ends one ordinate before that triplet's start offset. With triplets
    // (1,2,1),(3,2,2) in 2D, the first element ends at offset 2. With the flag set it ends at 4,
    // so it takes in the coordinate at offsets 3 and 4, where the next segment starts.
    if ((startIndex + 4) < args.elemInfo.length) {
      sci = readElemInfoAt(args, startIndex + 3, sci);
      results.flags = sci.count - 1;
      if (reverseThePoints == true) {
        results.flags += args.dimension;
      }
    }
    else {
      // The last element runs to the last ordinate, whose one-based offset equals the array
      // length.
      results.flags = k;
    }

    return results;
  }

  /**
   * Reads the coordinates between two one-based ordinate offsets.
   * @param args read context
   * @param start first ordinate offset
   * @param end last ordinate offset
   * @return the ordinates, or null if the range holds no coordinate
   * @exception Exception if a coordinate cannot be read
   */

  private static double[]
  readCoordRange(SdoReadContext args, int start, int end) throws Exception {

    double[] coords = null;
    double[] pt = null;
    int i = 0;
    int j = 0;
    int range = 0;
    int list_size = 0;
    // Start 7 and end 12 in 2D span 6 ordinates, which is 3 coordinates, numbers 3 to 5.
    range = end - start + 1;

    // A range shorter than one coordinate yields null. Ordinates left over beyond a whole
    // coordinate are dropped.
    list_size = (range / args.dimension);
    if (list_size > 0) {
      coords = new double[list_size * args.dimension];
      for (i = 0, j = (start - 1) / args.dimension;
           j < (start - 1) / args.dimension
           + list_size;
           i++, j++) {
        pt = readCoordinate(args, j);
        if (pt == null) {
          throw new SpatialInvalidObjectException("SDOAdapter::readCoordList");
        }
        else {
          coords[i * args.dimension] = pt[0];
          coords[i * args.dimension + 1] = pt[1];
          if (args.dimension == DIM_3D) {
            coords[i * args.dimension + 2] = pt[2];
          }
        }
      }
    }
    return coords;
  }

  /**
   * @param args read context
   * @param start first ordinate offset
   * @param end last ordinate offset
   * @return CoordArrayPolyline
   * @exception Exception if a coordinate cannot be read
   */
  private static CoordArrayPolyline
  buildLineString(SdoReadContext args, int start, int end) throws Exception {
    double[] ddata = readCoordRange(args, start, end);
    return new LineString(ddata, args.dimension, args.spatialRef);
  }

  /**
   *
   * @param args read context
   * @param min first ordinate offset
   * @param max last ordinate offset
   * @return Polyline
   * @exception Exception if the number of points does not form circular arcs
   */
  private static Polyline
  buildCircularArc(SdoReadContext args, int min, int max) throws Exception {
    Polyline curveStr = null;
    MiCircularArc ix = null;
    MiCircularArc curCirc[] = null;
    double[] l_ddata = null;

    l_ddata = readCoordRange(args, min, max);
    int numPts = l_ddata.length / args.dimension;

    // Arcs share end points, so n arcs need 2n + 1 points. Counts of 3, 5, 7 and so on are
    // accepted. Fewer than 3 or an even count throws.
    if (numPts < 3 || (numPts != 3 && numPts % 2 != 1)) {
      throw new SpatialInvalidObjectException("SDOAdapter::readCircArc");
    }

    ix = new MiCircularArc(l_ddata, args.dimension);
    return (new CurveString(ix, args.dimension, args.spatialRef));
  }

  /**
   * Read in one element and make the appropriate segment
   *  - a straight line segment
   *  - a circular arc
   * @param args read context
   * @param eType interpretation: 1 straight, 2 arc
   * @param min first ordinate offset
   * @param max last ordinate offset
   * @return Segment, or null if the range holds no coordinate
   * @exception Exception if a coordinate cannot be read or the type is unknown
   */
  private static Segment
  readCurve(SdoReadContext args, int eType, int min, int max) throws Exception {

    MiCoordList ptList = null;
    double[] l_ddata = null;
    MiLine aLine = null;
    MiCircularArc ix = null;

    double[] pt = null;
    int i = 0;
    int j = 0;
    int range = 0;
    int list_size = 0;

    range = (max - min) + 1;
    list_size = range / args.dimension;
    if (list_size > 0) {
      l_ddata = new double[list_size * args.dimension];
      for (i = 0, j = (min - 1) / args.dimension;
           j < (min - 1) / args.dimension + list_size;
           j++, i++) {
        pt = readCoordinate(args, j);
        if (pt == null) {
          throw new SpatialInvalidObjectException("SDOAdapter::readCurve");
        }
        else {
          l_ddata[i * args.dimension] = pt[0];
          l_ddata[i * args.dimension + 1] = pt[1];
          if (args.dimension == DIM_3D) {
            l_ddata[i * args.dimension + 2] = pt[2];
          }
        }
      }
      // The interpretation picks the segment: 1 makes a straight line, 2 a circular arc, and
      // anything else throws.
      switch (eType) {
        case 1: //SUB_STRAIGHT:
          return new MiLine(l_ddata, args.dimension);
        case 2: //SUB_ARC:
          return new MiCircularArc(l_ddata, args.dimension);
        default:
          throw new SpatialInvalidObjectException("SDOAdapter::readCurve");
      }
    }
    // This is reached only when the range holds no whole coordinate, and it returns null.
    return ptList;
  }

  /**
   * Reads the segments of a compound element into one curve.
   * @param args read context
   * @param objType starting offset of the compound element
   * @param numSegs number of segments
   * @param sciIn current element info position, advanced per segment
   * @param reverseThePoints if true, the position is kept in size, else in count
   * @return Polyline, or null if there are no segments
   * @exception Exception if a segment cannot be read
   */
  private static Polyline
  readComplexPath(SdoReadContext args, int objType, int numSegs,
                  SdoCounterState sciIn, boolean reverseThePoints) throws Exception {
    Polyline curveStr = null;
    Segment curr = null;

    SdoCounterState sci = new SdoCounterState();

    Segment segs[] = null;
    int ii = 0;
    int i = 0;
    boolean integer = false;
    if (numSegs > 0) {
      segs = new Segment[numSegs];
    }
    else {
      return curveStr;
    }

    // Every segment but the last is extended by one coordinate, up to the start point of the next
    // sub-element, so consecutive segments join. The last segment already ends at its own final
    // ordinate.
    for (ii = 0; ii < numSegs; ii++) {
      if (ii == numSegs - 1) {
        integer = false;
      }
      else {
        integer = true;
      }
      if (reverseThePoints) {
        sci = readElemRange(args, integer, sciIn.size, sci);
      }
      else {
        sci = readElemRange(args, integer, sciIn.count, sci);
      }
      curr = readCurve(args, sci.index, sci.count, sci.flags);

      // The cursor moves past this sub-element's triplet so the next pass reads the next one.
      // After the loop the cursor is past the whole compound element.
      if (reverseThePoints) {
        sciIn.size += 3;
      }
      else {
        sciIn.count += 3;
      }
      if (curr == null) {
        throw new SpatialInvalidObjectException("SDOAdapter::readComplexPath");
      }
      else {
        segs[i] = curr;
        i++;
      }
    }

    return new CurveString(segs, args.dimension, args.spatialRef);
  }

  /**
   * Reads a line or compound line element.
   * @param args read context
   * @param sci current element info position, advanced past the element
   * @param reverseThePoints if true, the position is kept in size, else in count
   * @return Polyline, or null for other element types
   * @exception Exception if the element cannot be read
   */

  private static Polyline
  readLineGeometry(SdoReadContext args, SdoCounterState sci, boolean reverseThePoints) throws Exception {
    Polyline ix = null;

    SdoCounterState sci2 = new SdoCounterState();

    // The whole element ends just before the next triplet's start, with no extension.
    if (reverseThePoints) {
      sci2 = readElemRange(args, false, sci.size, sci2);
    }
    else {
      sci2 = readElemRange(args, false, sci.count, sci2);
    }
    switch (sci2.offset) {
      case 2: //ELEM_LINE:
        switch (sci2.index) {
          case 1: //SUB_STRAIGHT:
            ix = buildLineString(args, sci2.count, sci2.flags);
            break;
          case 2: //SUB_ARC:
            if ((sci2.flags - sci2.count) < 2) { // no end point
              sci2.flags = sci2.count + 2;
            }
            ix = buildCircularArc(args, sci2.count,
                                  sci2.flags);
            break;
          default:
            break;
        }
        if (reverseThePoints) {
          sci.size += 3;
        }
        else {
          sci.count += 3;
        }
        break;
      // The cursor must move past the compound header first, because readComplexPath starts
      // reading sub-element triplets at the cursor.
      case 4://ELEM_COMPOUND_LINE:
        if (reverseThePoints) {
          sci.size += 3;
        }
        else {
          sci.count += 3;
        }
        ix = readComplexPath(args, sci2.count, sci2.index, sci, reverseThePoints);
        break;
      // Other element types return null and leave the cursor where it was.
      default:
        break;
    }

    return ix;
  }

  /**
   * @param args read context
   * @return the line, or null if there is no line element
   * @exception Exception if the line cannot be read
   */
  private static Polyline
  buildLine(SdoReadContext args) throws Exception {
    Polyline ix = null;
    int count = 0;
    SdoCounterState sci = new SdoCounterState();
    SdoReadContext ri = null;

    ri = countElements(args);
    count = ri.lineCount + ri.compoundLineCount;

    if (count > 0) {
      // Only the first element is read. false keeps the cursor in sci.count, which starts at
      // element info index 0.
      ix = readLineGeometry(ri, sci, false);
      if (ix == null) {
        throw new SpatialInvalidObjectException("SDOAdapter::HG_FromSDOLineStr");
      }
    }
    else {
      return ix;
    }
    return ix;
  }

  /**
   * @param args read context
   * @return the multiline, or null if there is no line element
   * @exception Exception if a line cannot be read
   */
  private static MultiCurveBase
  buildMultiLine(SdoReadContext args) throws Exception {
    int count = 0;
    Polyline[] ix = null;
    MultiCurveString mx = null;
    SdoCounterState sci = new SdoCounterState();
    Polyline curr = null;
    SdoReadContext ri = null;

    ri = countElements(args);
    count = ri.lineCount + ri.compoundLineCount;

    if (count > 0) {
      ix = new Polyline[count];
      // Each call advances the shared cursor, so lines are read in element info order. Sub-element
      // triplets were left out of count and are consumed inside readLineGeometry.
      for (int i = 0; i < count; i++) {
        curr = readLineGeometry(ri, sci, false);
        if (curr == null) {
          throw new SpatialInvalidObjectException("SDOAdapter::HG_FromSDOMultiLineStr");
        }
        ix[i] = curr;
      }
      mx = new MultiCurveString(ix, args.dimension, args.spatialRef);
    }
    return mx;
  }

  /**
   * Reads the coordinates between two one-based ordinate offsets.
   * @param args read context
   * @param min first ordinate offset
   * @param max last ordinate offset
   * @return the ordinates, or null if the range holds no coordinate
   * @exception Exception if a coordinate cannot be read
   */

  private static double[]
  readCoordArray(SdoReadContext args, int min, int max) throws Exception {
    double[] coords = null;
    double[] pt = null;
    int i = 0;
    int j = 0;
    int range = 0;
    int list_size = 0;
    range = max - min + 1;

    list_size = range / args.dimension;

    if (list_size > 0) {
      coords = new double[list_size * args.dimension];
      for (i = 0, j = (min - 1) / args.dimension;
           j < (min - 1) / args.dimension
           + list_size;
           i++, j++) {
        pt = readCoordinate(args, j);
        if (pt == null) {
          throw new SpatialInvalidObjectException("SDOAdapter::readCoordArray");
        }
        else {
          coords[i * args.dimension] = pt[0];
          coords[i * args.dimension + 1] = pt[1];
          if (args.dimension == DIM_3D) {
            coords[i * args.dimension + 2] = pt[2];
          }
        }
      }
    }
    return coords;
  }

  /**
   * Builds a closed rectangular polygon from the two corner coordinates
   * of an optimized rectangle.
   * @param args read context
   * @param min first ordinate offset
   * @param max not used
   * @return Polygon, or null if the corners cannot be read
   * @exception Exception if a coordinate cannot be read
   */
  private static Polygon
  buildRectangle(SdoReadContext args, int min, int max) throws Exception {
    double[] ddata = null;
    double[] l_ddata = null;
    int k = 0;
    MiPolygon result = null;
    Polygon tempResult = null;
    LineString aLinestring = null;

    // This reads two corner coordinates, 2 * dimension ordinates starting at min.
    ddata = readCoordArray(args, min, min + args.dimension * 2 - 1);
    if (ddata != null) {
      // The ring has five vertices (x1,y1),(x1,y2),(x2,y2),(x2,y1),(x1,y1). Corners (0,0) and
      // (4,3) give (0,0),(0,3),(4,3),(4,0),(0,0). In 3D the Z slots 2, 5, 8, 11 and 14 stay 0. Any
      // other dimension or length leaves result null.
      if ((args.dimension == DIM_3D) && (ddata.length == 6)) {
        // make polygon
        k = 3 * 5;
        l_ddata = new double[k];
        l_ddata[0] = ddata[0];
        l_ddata[1] = ddata[1];
        l_ddata[3] = ddata[0];
        l_ddata[4] = ddata[4];
        l_ddata[6] = ddata[3];
        l_ddata[7] = ddata[4];
        l_ddata[9] = ddata[3];
        l_ddata[10] = ddata[1];
        l_ddata[12] = ddata[0];
        l_ddata[13] = ddata[1];
        aLinestring = new LineString(l_ddata, args.dimension, args.spatialRef);
        result = new MiPolygon(aLinestring, (CoordArrayPolyline[]) null, args.dimension, args.spatialRef);
      }
      else if ( (args.dimension == DIM_2D) && (ddata.length == 4)) {
        // make polygon
        k = 2 * 5;
        l_ddata = new double[k];
        l_ddata[0] = ddata[0];
        l_ddata[1] = ddata[1];
        l_ddata[2] = ddata[0];
        l_ddata[3] = ddata[3];
        l_ddata[4] = ddata[2];
        l_ddata[5] = ddata[3];
        l_ddata[6] = ddata[2];
        l_ddata[7] = ddata[1];
        l_ddata[8] = ddata[0];
        l_ddata[9] = ddata[1];
        aLinestring = new LineString(l_ddata, args.dimension, args.spatialRef);
        result = new MiPolygon(aLinestring, (CoordArrayPolyline[]) null, args.dimension, args.spatialRef);
      }
    }

    return result;
  }

  /**
   * Builds a circular polygon from the three points of an optimized circle.
   * @param args read context
   * @param min first ordinate offset
   * @param max not used
   * @return RingSurface
   * @exception Exception if a coordinate cannot be read
   */
  private static RingSurface
  buildCircularPolygon(SdoReadContext args, int min, int max) throws Exception {
    double[] ddata = null;
    CurvePolygon result = null;
    CurveString aCurveStr = null;

    // This reads three coordinates from min. In 2D, min 1 reads offsets 1 to 6.
    ddata = readCoordArray(args, min, min + args.dimension * 2 + args.dimension - 1);
    // The ring is one circular arc through the three points.
    aCurveStr= new CurveString(new MiCircularArc(ddata, args.dimension),
                                 args.dimension, args.spatialRef);
    result = new CurvePolygon(aCurveStr, (Polyline[]) null, args.dimension, args.spatialRef);
    return result;
  }

  /**
   * Reads a polygon or compound polygon element.
   * @param args read context
   * @param sciIn current element info position, advanced past the element
   * @param reverseThePoints if true, the position is kept in size, else in count
   * @return RingSurface, or null for other element types
   * @exception Exception if the element cannot be read
   */
  private static RingSurface
  buildPolygonElem(SdoReadContext args, SdoCounterState sciIn, boolean reverseThePoints) throws Exception {
    SdoCounterState sci = new SdoCounterState();
    RingSurface result = null;
    Polygon tempResult = null;
    CoordArrayPolyline aCoordArrPoly = null;
    Polyline aPolyline = null;

    if (reverseThePoints) {
      sci = readElemRange(args, false, sciIn.size, sci);
    }
    else {
      sci = readElemRange(args, false, sciIn.count, sci);
    }

    switch (sci.offset) {
      case 3://ELEM_POLYGON:
        switch (sci.index) {
          case 1: // straight-line ring

            aCoordArrPoly = buildLineString(args, sci.count, sci.flags);
            result = new MiPolygon(aCoordArrPoly, (CoordArrayPolyline[]) null, args.dimension, args.spatialRef);
            break;
          case 2: // circular arc ring

            if ((sci.flags - sci.count) < 2) { // no end point
              sci.flags = sci.count + 2;
            }
            aPolyline = buildCircularArc(args, sci.count,
                                           sci.flags);
            result = new CurvePolygon(aPolyline, (Polyline[]) null, args.dimension, args.spatialRef);
            break;
          case 3: // optimized rectangle
            // The corners are located from the element's start offset alone.
            result = buildRectangle(args, sci.count, sciIn.flags);
            break;
          case 4: // optimized circle
            result = buildCircularPolygon(args, sci.count, sci.flags);
            break;
          default:
            throw new SpatialInvalidObjectException("SDOAdapter::GetPolygon");
        }
        if (reverseThePoints) {
          sciIn.size += 3;
        }
        else {
          sciIn.count += 3;
        }

        break;
      case 5: // ELEM_COMPOUND_POLYGON:
        if (reverseThePoints) {
          sciIn.size += 3;
        }
        else {
          sciIn.count += 3;
        }
        aPolyline = readComplexPath(args, sci.count, sci.index, sciIn, reverseThePoints);
        result = new CurvePolygon(aPolyline, (Polyline[]) null, args.dimension, args.spatialRef);
        break;
      default:
        break;
    }
    return result;
  }

  /**
   * @param args read context
   * @return the polygon, or null if there is no polygon element
   * @exception Exception if the polygon cannot be read
   */
  private static RingSurface
  buildPolygon(SdoReadContext args) throws Exception {
    SdoCounterState sci = new SdoCounterState();
    RingSurface result = null;
    int count = 0;
    SdoReadContext ri = null;

    ri = countElements(args);
    count = ri.polygonCount + ri.compoundPolygonCount;

    if (count > 0) {
      result = buildPolygonElem(ri, sci, false);
      if (result == null) {
        throw new SpatialInvalidObjectException("SDOAdapter::HG_FromSDOPolygon");
      }
      // The ring elements after the first are its interior rings, as writePolygon writes them.
      if (count > 1) {
        Polyline[] rings = new Polyline[count];
        rings[0] = result.getExteriorRing();
        boolean flat = rings[0] instanceof CoordArrayPolyline;
        for (int i = 1; i < count; i++) {
          rings[i] = buildPolygonElem(ri, sci, false).getExteriorRing();
          flat = flat && rings[i] instanceof CoordArrayPolyline;
        }
        if (flat) {
          CoordArrayPolyline[] flatRings = new CoordArrayPolyline[count];
          System.arraycopy(rings, 0, flatRings, 0, count);
          result = new MiPolygon(flatRings, args.dimension, args.spatialRef);
        }
        else {
          result = new CurvePolygon(rings, args.dimension, args.spatialRef);
        }
      }
    }
    else {
      return null;
    }
    return result;
  }

  /**
   * Builds a MultiPolygon if all elements are plain polygons,
   * otherwise a MultiCurvePolygon.
   * @param args read context
   * @return the multipolygon, or null if there is no polygon element
   * @exception Exception if a polygon cannot be read
   */

  private static SurfaceCollectionBase
  buildMultiPolygon(SdoReadContext args) throws Exception {
    SdoCounterState sci = new SdoCounterState();
    int count = 0;
    int i = 0;
    RingSurface[] seg = null;
    Polygon[] ml = null;
    MultiCurvePolygon gp = null;
    RingSurface currs = null;
    SdoReadContext ri = null;
    boolean areAllPolygons = true;

    ri = countElements(args);
    count = ri.polygonCount + ri.compoundPolygonCount;

    if (count > 0) {
      seg = new RingSurface[count];
      ml = new Polygon[count];
      for (i = 0; i < count; i++) {
        currs = buildPolygonElem(ri, sci, false);
        if (currs == null) {
          throw new SpatialInvalidObjectException(
              "SDOAdapter::HG_FromSDOMultiPolygon");
        }
        else {
          seg[i] = currs;
          if (currs instanceof Polygon) {
            ml[i] = (Polygon) currs;
          }
          else {
            areAllPolygons = false;
          }
        }
      }
      // A MultiPolygon is built only when every element came back as a Polygon. Otherwise all
      // surfaces go into a MultiCurvePolygon and ml is discarded.
      if (areAllPolygons == true) {
        return new MultiPolygon(ml, args.dimension, args.spatialRef);
      }
      else {
        return new MultiCurvePolygon(seg, args.dimension, args.spatialRef);
      }
    }
    return gp;
  }

  /**
   * Make the Point aPoint as the sdoxyz_geom x,y,(z if present)
   * @param s SdoGeometryBuilder
   * @param aPoint Point
   * @exception Exception
   */
  private static void writePoint(SdoGeometryBuilder s, Point aPoint) throws Exception {
    // A null point only sets closed and leaves geometry as it is. getObject calls this with null
    // for every gtype except a point.
    if (aPoint == null) { // null pointer
      s.closed = true;
    }
    else if (aPoint.isEmpty() == true) {
      s.geometry.setx(null);
      s.geometry.sety(null);
      s.geometry.setz(null);
    }
    else {
      // The point's own coordinate dimension decides what is set, not the builder's. Any other
      // dimension leaves geometry unchanged.
      switch (aPoint.getCoordinateDimension()) {
        case DIM_2D:
          double l_double = aPoint.getX();
          NUMBER l_NUMBER = new NUMBER(l_double);
          s.geometry.setx(l_NUMBER);
          l_double = aPoint.getY();
          l_NUMBER = new NUMBER(l_double);
          s.geometry.sety(l_NUMBER);
          s.geometry.setz(null);
          break;
        case DIM_3D:
          l_double = aPoint.getX();
          l_NUMBER = new NUMBER(l_double);
          s.geometry.setx(l_NUMBER);
          l_double = aPoint.getY();
          l_NUMBER = new NUMBER(l_double);
          s.geometry.sety(l_NUMBER);
          l_double = aPoint.getZ();
          l_NUMBER = new NUMBER(l_double);
          s.geometry.setz(l_NUMBER);
          break;

        default:
      }
    }
  }

  /**
   * Write out the sdo_elem_info triplet
   * @param s SdoGeometryBuilder
   * @param startingOffset int
   * @param subType int
   * @param interpType int
   * @exception Exception
   */
  private static void writeElemInfo(SdoGeometryBuilder s, int startingOffset, int subType, int interpType) throws Exception {
    // Triplets are appended as starting offset, then the second argument, then the third. The call
    // sites pass the element type second and the interpretation third.
    s.startBuffer.nlst_add(new NUMBER(startingOffset));
    s.startBuffer.nlst_add(new NUMBER(subType));
    s.startBuffer.nlst_add(new NUMBER(interpType));
  }

  /**
   *  write out the MutablePoint to the ordinates
   * @param s SdoGeometryBuilder
   * @param aPoint MutablePoint
   * @exception Exception
   */
  private static void writeCoord(SdoGeometryBuilder s, MutablePoint aPoint) throws Exception {
    double l_double = 0.0;
    // A null point writes nothing and leaves step unchanged.
    if (aPoint == null) {
      return;
    }
    l_double = aPoint.getX();
    s.endBuffer.nlst_add(new NUMBER(l_double));
    // step grows by one per ordinate, so it tracks the offset the next element's triplet starts
    // at.
    s.step++;
    l_double = aPoint.getY();
    s.endBuffer.nlst_add(new NUMBER(l_double));
    s.step++;
    // Z is written only for a 3D builder, whatever the point holds.
    if (s.dimensions == DIM_3D) {
      l_double = aPoint.getZ();
      s.endBuffer.nlst_add(new NUMBER(l_double));
      s.step++;
    }
  }

  /**
   * Write the sdo_info triplet and the associated curve coordinates.
   * If lastPointWritten is the same as the first point of the segment,
   * that point is not written again and the element starts at it.
   * @param s SdoGeometryBuilder
   * @param curGeom Segment
   * @param lastPointWritten MutablePoint
   * @param fourDimension true to write the element as a polygon ring, false as a line
   * @return the last point of the segment
   * @exception Exception
   */
  private static MutablePoint
  writeCurve(SdoGeometryBuilder s, Segment curGeom,
             MutablePoint lastPointWritten, boolean fourDimension) throws Exception {
    int gType = 0;
    int etype = 0;
    int skippedOrdinates = 0;
    MutablePoint lastSegReturned = null;
    Segment l_Segment = null;
    MutablePoint[] l_ordinatesOut = null;
    int test = 0;


    // Every call clears the sdo_point ordinates, so once a curve is written, sdo_point carries no
    // values.
    s.geometry.setx(null);
    s.geometry.sety(null);
    s.geometry.setz(null);
    if (curGeom == null) {
      return lastSegReturned;
    }
    // Lines and splines get interpretation 1 and arcs get 2. The element type is 3 for a ring and
    // 2 for a line. Any other segment type writes nothing and returns null.
    if (curGeom instanceof Line) {
      l_ordinatesOut = ( (Line) curGeom).getPointArray();
      if (fourDimension) {
        gType = 3;
        etype = 1;
      }
      else {
        gType = 2;
        etype = 1;
      }
    }
    else if (curGeom instanceof CircularArc) {
      l_ordinatesOut = null;
      l_ordinatesOut = ( (CircularArc) curGeom).getPointArray();
      if (fourDimension) {
        gType = 3;
        etype = 2;
      }
      else {
        gType = 2;
        etype = 2;
      }
    }
    else if (curGeom instanceof Spline) {
      l_ordinatesOut = ( (Spline) curGeom).getPointArray();
      if (fourDimension) {
        gType = 3;
        etype = 1;
      }
      else {
        gType = 2;
        etype = 1;
      }
    }
    if (l_ordinatesOut != null) {
      for (int xxi = 0; xxi < l_ordinatesOut.length; xxi++) {
        int writeAway = 1;
        MutablePoint curPt = l_ordinatesOut[xxi];
        if (xxi == 0) {
          // A first point equal to the previous segment's last point is not written again. Instead
          // the triplet's start moves back one coordinate onto the copy already in the ordinates.
          // When step is the next free offset, for example 9 in 2D, the start becomes 7.
          if (lastPointWritten != null
              && lastPointWritten.equals(curPt)) {
            writeAway = 0;
            skippedOrdinates = s.dimensions;
          }
          writeElemInfo(s, s.step - skippedOrdinates, gType, etype);
        }
        if (writeAway == 1) {
          writeCoord(s, curPt);
        }
        // The last point is returned whether or not it was written, so the next segment can
        // compare against it.
        lastSegReturned = curPt;
      }
    }
    return lastSegReturned;
  }

  /**
   * for Point
   * @param s SdoGeometryBuilder
   * @param curGeom Point
   * @exception Exception
   */
  private static void
  writePointOrdinates(SdoGeometryBuilder s, Point curGeom) throws Exception {
    double X = 0.0;
    int offset = 1;
    int etype = 1;
    int startPos = 0;
    NUMBER l_NUMBER;
    MutablePoint p = null;
    startPos = s.step;
    // The triplet is written even for a null or empty point, which then has no ordinates behind
    // it.
    writeElemInfo(s, startPos, offset, etype);

    if (curGeom != null && !curGeom.isEmpty()) {
      // Z is taken even in 2D, and writeCoord drops it.
      p = new CoordPoint(curGeom.getX(), curGeom.getY(), curGeom.getZ());
    }
    writeCoord(s, p);
  }

  /**
   * for MultiGeometry i.e. all MultiPoints
   * @param s SdoGeometryBuilder
   * @param curGeom MultiGeometry
   * @throws Exception
   */
  private static void
  writeMultiPoint(SdoGeometryBuilder s, MultiGeometry curGeom) throws Exception {
    double X = 0.0;
    int offset = 1;
    int etype = 0;
    int startPos = 0;
    int interpType = 0;
    NUMBER l_NUMBER;
    MutablePoint p = null;
    Point pt = null;
    int k = 0;
    int i = 0;

    // Resetting step to 1 makes the cluster start at offset 1.
    s.step = 1;
    if (curGeom == null || curGeom.isEmpty() == true) {
      s.closed = true;
      return;
    }
    startPos = s.step;
    k = curGeom.getNumGeometries();
    // One triplet (1, 1, n) describes all n points as a cluster. countElements reads this same
    // triplet back as pointCount.
    writeElemInfo(s, startPos, offset, k);
    Enumeration ptEnum = curGeom.getGeometries();
    while (ptEnum.hasMoreElements()) {
      pt = (Point) ptEnum.nextElement();
      // A null member writes no ordinates but is still counted in n.
      if (pt == null) {
        p = null;
      }
      else {
        if (s.dimensions == DIM_2D) {
          p = new CoordPoint(pt.getX(), pt.getY());
        }
        else {
          p = new CoordPoint(pt.getX(), pt.getY(), pt.getZ());
        }
      }
      writeCoord(s, p);
    }
  }

  /**
   * for MultiCurveBase i.e. all MultiLines
   * @param s SdoGeometryBuilder
   * @param curGeom MultiCurveBase
   * @exception Exception
   */
  private static void
  writeMultiLine(SdoGeometryBuilder s, MultiCurveBase curGeom) throws Exception {
    int offset = 1;
    int etype = 0;
    int startPos = 0;
    int interpType = 0;
    NUMBER l_NUMBER;

    Polyline aPolyline = null;
    Enumeration ptEnum = null;

    if (curGeom == null) {
      s.closed = true;
      return;
    }
    // An empty multiline sets valid and writes nothing.
    if (curGeom.isEmpty() == true) {
      s.valid = true;
      return;
    }
    curGeom.getNumGeometries();
    int i = 0;
    ptEnum = curGeom.getGeometries();
    while (ptEnum.hasMoreElements()) {
      aPolyline = (Polyline) ptEnum.nextElement();
      // Members with exactly one segment are written as single lines, the others as compound
      // lines.
      if (aPolyline != null && aPolyline.getNumSegments() != 1) {
        writeLineString(s, aPolyline);
      }
      else {
        writeSingleLine(s, aPolyline, false);
      }
    }
  }

  /**
   * for SurfaceCollectionBase i.e. all MultiPolygons
   * @param s SdoGeometryBuilder
   * @param curGeom SurfaceCollectionBase
   * @exception Exception
   */
  private static void
  writeMultiPolygon(SdoGeometryBuilder s, SurfaceCollectionBase curGeom) throws Exception {
    Enumeration ptEnum = null;
    int i = 0;

    if (curGeom == null) {
      s.closed = true;
      return;
    }
    if (curGeom.isEmpty()) {
      // An empty multipolygon sets valid and writes nothing.
      s.valid = true;
      return;
    }
    RingSurface aPolygon = null;
    curGeom.getNumGeometries();
    ptEnum = curGeom.getGeometries();
    while (ptEnum.hasMoreElements()) {
      aPolygon = (RingSurface) ptEnum.nextElement();
      writePolygon(s, aPolygon);
    }
  }

  /**
   * Writes the exterior ring and the interior rings of a polygon.
   * @param s SdoGeometryBuilder
   * @param curGeom RingSurface
   * @exception Exception
   */
  private static void
  writePolygon(SdoGeometryBuilder s, RingSurface curGeom) throws Exception {
    int ni = 0;
    Segment aSegment = null;
    int k = 0;
    int i = 0;

    MutablePoint l_ordinatesOut = null;

    int gType = 0;
    int etype = 0;
    int interpType = 0;
    int numSegmentsInCurve = 0;
    MutablePoint endPoint = null;
    Polyline aPolyline = null;
    Enumeration ptEnum = null;

    Polyline exterior = null;

    if (curGeom == null) {
      return;
    }

    exterior = curGeom.getExteriorRing();

    if (exterior != null) {
      // Any segment count other than 1, including 0, writes a compound polygon header (start, 5,
      // count). One line or arc sub-element per segment follows, and joined segments share their
      // joint point. A one-segment ring is written as a single ring element.
      if (exterior.getNumSegments() != 1) {
        numSegmentsInCurve = exterior.getNumSegments();
        writeElemInfo(s, s.step, 5, numSegmentsInCurve);
        ptEnum = exterior.getSegments();
        while (ptEnum.hasMoreElements()) {
          aSegment = (Segment) ptEnum.nextElement();
          // endPoint is not reset between rings. A ring whose first point equals the previous
          // ring's last point starts on that already written coordinate.
          endPoint = writeCurve(s, aSegment, endPoint, false);
        }
      }
      else {
        writeSingleLine(s, exterior, true);
      }
    }

    k = curGeom.getNumRings();
    k--;

    ptEnum = curGeom.getInteriorRings();
    while (ptEnum.hasMoreElements()) {
      Polyline aCoordArrayPoly = (Polyline) ptEnum.nextElement();
      // Null and empty interior rings are skipped.
      if (aCoordArrayPoly != null && !aCoordArrayPoly.isEmpty()) {
        if (aCoordArrayPoly.getNumSegments() != 1) {
          numSegmentsInCurve = aCoordArrayPoly.getNumSegments();
          writeElemInfo(s, s.step, 5, numSegmentsInCurve);
          Enumeration segs = aCoordArrayPoly.getSegments();
          while (segs.hasMoreElements()) {
            aSegment = (Segment) segs.nextElement();
            endPoint = writeCurve(s, aSegment, endPoint, false);
          }
        }
        else {
          writeSingleLine(s, aCoordArrayPoly, true);
        }
      }
    }
  }

  /**
   * Writes a line made of several segments as a compound line.
   * @param s SdoGeometryBuilder
   * @param curGeom Polyline
   * @exception Exception
   */
  private static void
  writeLineString(SdoGeometryBuilder s, Polyline curGeom) throws Exception {
    int ni = 0;
    Segment aSegment = null;
    int k = 0;
    int gType = 0;
    int etype = 0;
    int numSegmentsInCurve = 0;
    MutablePoint endPoint = null;
    Enumeration segs = null;

    if (curGeom == null || curGeom.isEmpty()) {
      return;
    }

    numSegmentsInCurve = curGeom.getNumSegments();
    // The header (start, 4, n) is followed by n line or arc sub-elements that share their joint
    // points.
    writeElemInfo(s, s.step, 4, numSegmentsInCurve);
    segs = curGeom.getSegments();
    while (segs.hasMoreElements()) {
      aSegment = (Segment) segs.nextElement();
      endPoint = writeCurve(s, aSegment, endPoint, false);
    }
  }

  /**
   * Writes a line made of exactly one segment; other lines are skipped.
   * @param s SdoGeometryBuilder
   * @param curGeom Polyline
   * @param isoDimension true to write the element as a polygon ring, false as a line
   * @exception Exception
   */
  private static void
  writeSingleLine(SdoGeometryBuilder s, Polyline curGeom, boolean isoDimension) throws Exception {
    int gType = 0;
    int etype = 0;
    int numSegmentsInCurve = 0;
    MutablePoint endPoint = null;
    Enumeration segs = null;

    if (curGeom == null || curGeom.isEmpty() == true) {
      return;
    }

    // Lines of zero or several segments write nothing. endPoint is null here, so the first point
    // is always written.
    if (curGeom.getNumSegments() == 1) {
      segs = curGeom.getSegments();
      if (segs.hasMoreElements()) {
        endPoint = writeCurve(s, (Segment) segs.nextElement(), endPoint, isoDimension);
      }
    }
  }

  /**
   * Writes the points, lines and polygons of a collection.
   * @param s SdoGeometryBuilder
   * @param curGeom GeometryCollection
   * @exception Exception
   */
  private static void
  writeCollection(SdoGeometryBuilder s, GeometryCollection curGeom) throws Exception {
    int gType = 0;
    int etype = 0;
    int numSegmentsInCurve = 0;
    Enumeration segs = null;
    if (curGeom == null || curGeom.isEmpty()) {
      return;
    }

    int k = curGeom.getNumGeometries();
    segs = curGeom.getGeometries();
    while (segs.hasMoreElements()) {
      Geometry2 aGeom = (Geometry2) segs.nextElement();
      // Null members and members of any other type write nothing.
      if (aGeom != null) {
        if (aGeom instanceof Point) {
          writePointOrdinates(s, (Point) aGeom);
        }
        else if (aGeom instanceof Polyline) {
          if (((Polyline) aGeom).getNumSegments() == 1) {
            writeSingleLine(s, (Polyline) aGeom, false);
          }
          else {
            writeLineString(s, (Polyline) aGeom);
          }
        }
        else if (aGeom instanceof RingSurface) {
          writePolygon(s, (RingSurface) aGeom);
        }
      }
    }
  }

  /**
   * Convert a GeomJ Geometry to an Oracle Spatial sdo_geometry object.
   *
   * @param aGeom Geometry: GeomJ geometry to be converted
   * @param args Object[1]: first object is a java.lang.Integer - coordinate dimension
   * @return sdo_geometry:  SDO* geometry object
   * @exception Exception if an error occurred
   */

  public Object getObject(Geometry2 aGeom, java.lang.Object[] args) throws Exception {

    sdo_geometry item = null;
    SdoGeometryBuilder item2 = null;
    int offset = 0;
    int dimension = 0;
    int mode = 0;
    NUMBER[] offset2 = null;
    NUMBER[] otid2 = null;

    // The coordinate dimension in args[0] is required.
    if (args == null || args.length < 1 || !(args[0] instanceof java.lang.Integer)
        || args[0] == null) {
      throw new SpatialInvalidObjectException("SDOAdpater::getObject");
    }
    dimension = ( (java.lang.Integer) args[0]).intValue();

    Geometry2 gHollow = aGeom;
    if (gHollow == null) {
      item = null;
    }
    else if (gHollow.isEmpty() == true) {
      item = new sdo_geometry();
    }
    else {
      item2 = new SdoGeometryBuilder();
      item2.dimensions = dimension;
      item2.mode = 0;
      // mode becomes the gtype. The order of the instanceof tests decides which writer handles a
      // geometry that matches several types, and GeometryCollection is tried last.
      if (gHollow instanceof Point) {
        item2.mode = 1;
        writePoint(item2, (Point) gHollow);
      }
      else if (gHollow instanceof Polyline) {
        item2.mode = 2;
        if (( (Polyline) gHollow).getNumSegments() == 1) {
          writeSingleLine(item2, (Polyline) gHollow, false);
        }
        else {
          writeLineString(item2, (Polyline) gHollow);
        }
      }
      else if (gHollow instanceof RingSurface) {
        item2.mode = 3;
        writePolygon(item2, (RingSurface) gHollow);
      }
      else if (gHollow instanceof MultiGeometry) {
        item2.mode = 5;
        writeMultiPoint(item2, (MultiGeometry) gHollow);
      }
      else if (gHollow instanceof MultiCurveBase) {
        item2.mode = 6;
        writeMultiLine(item2, (MultiCurveBase) gHollow);
      }
      else if (gHollow instanceof SurfaceCollectionBase) {
        item2.mode = 7;
        writeMultiPolygon(item2, (SurfaceCollectionBase) gHollow);
      }
      else if (gHollow instanceof GeometryCollection) {
        item2.mode = 4;
        writeCollection(item2, (GeometryCollection) gHollow);
      }
      else {
        throw new Exception("Unsupported Geometry object");
      }

      item = new sdo_geometry();
      // A point goes entirely into sdo_point with gtype 1 and no arrays, the form getGeometry
      // reads back through sdo_point.
      if (item2.mode == 1) { // point
        item.setsdo_gtype(new NUMBER(1));
        item.setsdo_point(item2.geometry);
        item.setsdo_ordinates(null);
        item.setsdo_elem_info(null);
      }
      else {
        otid2 = null;
        item.setsdo_gtype(new NUMBER(item2.mode));
        // Passing null only sets closed. sdo_point keeps whatever the writers left, which
        // writeCurve clears.
        writePoint(item2, (Point) null);
        item.setsdo_point(item2.geometry);
        // An empty buffer gives an array wrapper around null.
        if (item2.startBuffer.nlst_tally()>0) {
          otid2 = new NUMBER[item2.startBuffer.nlst_tally()];

          item2.startBuffer.nlst_copyinto(otid2);
        }
        item.setsdo_elem_info(new ElemInfoArray(otid2));
        offset2 = null;
        if (item2.endBuffer.nlst_tally()>0) {
          offset2 = new NUMBER[item2.endBuffer.nlst_tally()];

          item2.endBuffer.nlst_copyinto(offset2);
        }
        item.setsdo_ordinates(new OrdinateArray(offset2));
      }
    }
    return item;
  }
}

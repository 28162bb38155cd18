/*
 * Converts between sdo_geometry objects (gtype, SRID, an optional SDO_POINT, and parallel elem
 * info and ordinate arrays) and the library's Geometry2 types, in both directions: getGeometry
 * reads and getObject writes. Reading fills an SdoReadContext with the arrays, dimension, SRID and
 * spatial reference and runs tallyGeometry once to count elements by type. It then walks the elem
 * info triplets with an SdoCounterState, whose position field each reader advances past every
 * triplet it consumes. Writing fills an SdoGeometryBuilder: writeElemInfo appends triplets,
 * writeCoordinate appends ordinates and raises step, and getObject copies both buffers into the
 * result. Every polygon passes through normalizeRings before it is written.
 */
package com.zalberio.spatialj.soa.sdo;

import com.zalberio.spatialj.cogo.CoordinateLists;
import com.zalberio.spatialj.geom.CircularArc;
import com.zalberio.spatialj.geom.GeometryCollection;
import com.zalberio.spatialj.geom.Line;
import com.zalberio.spatialj.geom.Point;
import com.zalberio.spatialj.geom.Polygon;
import com.zalberio.spatialj.geom.Spline;
import com.zalberio.spatialj.geom.Segment;
import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.geom.RingSurface;
import com.zalberio.spatialj.geom.SurfaceCollectionBase;
import com.zalberio.spatialj.geom.CoordPoint;
import com.zalberio.spatialj.geom.MutablePoint;
import com.zalberio.spatialj.geom.CoordArrayPolyline;
import com.zalberio.spatialj.geom.Polyline;
import com.zalberio.spatialj.geom.MultiCurveBase;
import com.zalberio.spatialj.geom.MultiGeometry;
import com.zalberio.spatialj.geom.curve.CurvePolygon;
import com.zalberio.spatialj.geom.curve.MultiPolygon;
import com.zalberio.spatialj.geom.curve.MultiCurvePolygon;
import com.zalberio.spatialj.geom.curve.PointGeometry2;
import com.zalberio.spatialj.geom.curve.LineString;
import com.zalberio.spatialj.geom.curve.CurveString;
import com.zalberio.spatialj.geom.curve.MultiLineString;
import com.zalberio.spatialj.geom.curve.MultiCurveString;
import com.zalberio.spatialj.geom.curve.BasicGeometryCollection;
import com.zalberio.spatialj.geom.curve.MiPolygon;
import com.zalberio.spatialj.geom.curve.MiLine;
import com.zalberio.spatialj.geom.curve.MiCircularArc;
import com.zalberio.spatialj.geom.curve.MiSpline;
import com.zalberio.spatialj.geom.curve.MiMultiPoint;
import com.zalberio.spatialj.geom.sdo.OrdinateArray;
import com.zalberio.spatialj.geom.sdo.ElemInfoArray;
import com.zalberio.spatialj.geom.sdo.sdo_geometry;
import com.zalberio.spatialj.soa.SpatialInvalidObjectException;
import com.zalberio.spatialj.soa.GeometryConverter;
import com.zalberio.spatialj.soa.ObjectList;

import java.util.Enumeration;

import oracle.sql.NUMBER;


	/**
	 * Holds no instance state: each call builds its own context object and hands it through static
	 * helpers, and the only static fields are final int constants.
	 */
	public class SdoAdapter2 implements GeometryConverter
	{
		
		
		/** Creates a new instance of SdoAdapter2 */
		public SdoAdapter2( )
		{
		}
	
		/**
		 * Reads an sdo_geometry into a Geometry2. params[0] must be an Integer giving the
		 * dimension used when the gtype carries none; params[1] is passed unchanged as the spatial
		 * reference of every geometry built. An object of any other type, or bad params, throws
		 * SpatialInvalidObjectException.
		 */
		public Geometry2 getGeometry(Object sdoObject,Object [] params) throws Exception
		{
	    	Point point = null;
	    	Line line = null;
	    	Polygon polygon = null;
	    	MiPolygon cvPolygon = null;
			MultiCurveString multiCurveString = null;									    	
	    	MultiPolygon multiPolygon = null;
			MultiCurvePolygon multiCurvePoly = null;
			GeometryCollection geomCollection = null;
			
	    	SdoReadContext sdop = new SdoReadContext();
	    	// sdop holds state information for all the static methods
	    	// it holds the sdo_data together with SRID and dimension information

	    	sdo_geometry geom = null;
	    	int dim =0;
	    	Object spatialRef=null;

	    	// The first part rejects a non-null object that is not an sdo_geometry; the second
	    	// rejects params that are null, shorter than two, or whose first entry is not an
	    	// Integer.
	    	if ((sdoObject!=null && 
	            !(sdoObject instanceof sdo_geometry))
	            ||
		       (params==null ||
		        params.length <2 ||
		        !(params[0] instanceof Integer) ||
		        params[0]==null	)
	      ) throw new SpatialInvalidObjectException("SDO816Adapter::getGeometry");
	    else {
	    	// legal parameters 
		    geom = (sdo_geometry) sdoObject;
		    dim = ((Integer)params[0]).intValue();
		    spatialRef = params[1];
		    
		  }
	    
		// Checked only after the parameters, so a null geometry with bad params still throws
		// instead of returning null.
		if (geom == null) return null;

			// A missing SRID is stored as 0, the same value getObject treats as no SRID when
			// writing.
			NUMBER tempSRID = geom.getsdo_srid();
	
			if (tempSRID==null) sdop.srid=0;
			else sdop.srid = tempSRID.intValue();

			sdop.gtype = geom.getsdo_gtype().intValue();
			// The gtype packs the dimension in its thousands and the geometry kind in the rest.
			// For 2003, gDim is 2 and, after the modulo below, the kind is 3, a polygon. A gtype
			// below 1000, such as 3, leaves gDim 0, so the dimension from params[0] is used.
			int gDim = sdop.gtype / 1000;
			int useDim;
			if (gDim == 0) useDim = dim;
			else useDim = gDim;
			
			sdop.gtype %= 1000;
			sdop.dimension = useDim;
			sdop.spatialReference = spatialRef;
              
			// Each branch loads elem info and ordinates into sdop before reading; when either
			// array is missing it returns an empty geometry of the matching kind instead.
			switch(sdop.gtype) 
			{
				// Kind 0 breaks out of the switch and so reaches the throw after it, like any
				// unlisted kind.
				case 0 :
					break;
	
				// There is no break here: a single point shares the multipoint code, which tries
				// the ordinate arrays first and falls back to SDO_POINT only when they are
				// missing.
				case GTYPE_POINT :
	    		// Retrieve geometry from the SDO_ORDINATES, SDO_ELEM_INFO attributes
	    	
				case GTYPE_MULTIPOINT:		
					ElemInfoArray elems = geom.getsdo_elem_info();
					OrdinateArray ords = geom.getsdo_ordinates();
					if ((elems!= null) && (ords != null))
					{
						sdop.elemInfo = elems.getArray();
						sdop.ordinates = ords.getArray();
						
	                    // Both branches call readMultiPoint, so a point held in the ordinate
	                    // arrays comes back as a multipoint, not a single point.
	                    if( sdop.gtype == GTYPE_POINT) {
							return readMultiPoint(sdop);
						} else {
							return readMultiPoint(sdop);		
						}
						
					}
					else if (sdop.gtype == GTYPE_POINT)
				    {// Read the point from the SDO_POINT attribute
		
		        		// Reached for a single point when either array is null, even if the other
		        		// one is present.
		        		sdop.point = geom.getsdo_point();
						return readPointFromSdoPoint(sdop);
					}
					else
					{
						// Reached only for a multipoint without arrays: an MiMultiPoint with a
						// null point array.
						return new MiMultiPoint((Point[]) null, sdop.dimension, spatialRef);
					}
	
					
				// Lines and multilines need both arrays; otherwise an empty LineString or
				// MultiLineString with null contents is returned.
				case GTYPE_LINE:
				case GTYPE_MULTILINE:
					elems = geom.getsdo_elem_info();
					ords = geom.getsdo_ordinates();

					if ((elems!= null) && (ords != null)){
						sdop.elemInfo = elems.getArray();
						sdop.ordinates = ords.getArray();
					
						if( sdop.gtype == GTYPE_LINE ) {
							return readLineStringGeometry(sdop);
						} else {
							return readMultiLineString(sdop);
						}
					} else if( sdop.gtype == GTYPE_LINE ) {
						return new LineString((double []) null ,sdop.dimension,spatialRef);
					} else {
						return new MultiLineString((CoordArrayPolyline[]) null, sdop.dimension, sdop.spatialReference);
					}


				// Polygons follow the same pattern: both arrays are read through readPolygon or
				// readMultiPolygon, otherwise an empty polygon of the matching kind is returned.
				case GTYPE_POLYGON:

				case GTYPE_MULTIPOLYGON:
					elems = geom.getsdo_elem_info();
					ords = geom.getsdo_ordinates();

					if ((elems!= null) && (ords != null))
					{
						sdop.elemInfo = elems.getArray();
						sdop.ordinates = ords.getArray();
					
						if( sdop.gtype == GTYPE_POLYGON ) {
							return readPolygon(sdop);
						} else {
							return readMultiPolygon(sdop);
						}
					} else if( sdop.gtype == GTYPE_POLYGON ) {
						return new MiPolygon((CoordArrayPolyline[])null,sdop.dimension,spatialRef);
					} else {
						return new MultiPolygon((Polygon[])null,sdop.dimension,spatialRef);
					}
	
				// A collection is read triplet by triplet by readCompoundGeometry when both arrays
				// are present; otherwise an empty BasicGeometryCollection results.
				case GTYPE_COLLECTION:
					elems = geom.getsdo_elem_info();
					ords = geom.getsdo_ordinates();

					if ((elems!= null) && (ords != null))
					{
						sdop.elemInfo = elems.getArray();
						sdop.ordinates = ords.getArray();
					
						return readCompoundGeometry(sdop);
					} else {
						return new BasicGeometryCollection((Geometry2[])null,sdop.dimension,spatialRef);
					}
				
				default: 			
						throw new SpatialInvalidObjectException("SDOAdapter::getGeometry");
			}
            // Reached only through the kind-0 case, which breaks instead of returning.
            throw new SpatialInvalidObjectException("SDOAdapter::getGeometry");
		}


		/**
		 * Geometry kinds, i.e. the gtype modulo 1000; getObject adds dimension * 1000 to them when
		 * writing.
		 */
		private static final int GTYPE_LINE 		= 2;
		private static final int GTYPE_POLYGON 		= 3;
		private static final int GTYPE_UNKNOWN 		= 0;
		private static final int GTYPE_POINT 		= 1;
		
		/**
		 * Element types as they appear in the second entry of a triplet. The COMPOUND_ values are
		 * the same types plus 1000 or 2000, and each switch case accepts both forms.
		 * ELEM_TYPE_LINE and ELEM_TYPE_LINE_STRING share the value 2, so no switch can use both
		 * names.
		 */
		private static final int ELEM_TYPE_LINE 			= 2;
		private static final int ELEM_TYPE_POLYGON 			= 3;
		private static final int GTYPE_COLLECTION 	= 4;
		private static final int GTYPE_MULTIPOINT 	= 5;
		private static final int GTYPE_MULTILINE 	= 6;
		private static final int GTYPE_MULTIPOLYGON = 7;
		private static final int ELEM_TYPE_UNKNOWN 			= 0;
		private static final int COMPOUND_UNKNOWN   = 1000;
		private static final int ELEM_TYPE_POINT 			= 1;
		private static final int COMPOUND_POINT 	= 1001;
		private static final int ELEM_TYPE_LINE_STRING 		= 2;
		private static final int COMPOUND_LINE_STRING = 1002;
		private static final int ELEM_TYPE_POLYGON_EXTERIOR	= 3;
		private static final int COMPOUND_POLYGON_EXTERIOR = 1003;
		/**
		 * 2003 and 2005 mark interior rings; readPolygonElement attaches them as holes to the
		 * exterior read just before them.
		 */
		private static final int COMPOUND_POLYGON_INTERIOR = 2003;
		private static final int ELEM_TYPE_COMPOUND_CURVE	= 4;
		private static final int COMPOUND_CURVE_COMPOUND = 1004;
		private static final int ELEM_TYPE_COMPOUND_POLYGON	= 5;
		private static final int COMPOUND_POLYGON_COMPOUND = 1005;
		private static final int COMPOUND_POLYGON_INTERIOR_COMPOUND = 2005;
		/**
		 * Interpretation codes. readPolygonElement adds ELEM_INTERP_STRAIGHT to
		 * ELEM_INTERP_ARC_FLAG and to ELEM_INTERP_ARC_STRING to form its case labels 3 and 4, for
		 * rectangle and circle rings.
		 */
		private static final int ELEM_INTERP_UNKNOWN        = 0;
		
		private static final int ELEM_INTERP_POINT = 1;
		
		private static final int ELEM_INTERP_STRAIGHT = 2;
		private static final int ELEM_INTERP_ARC_FLAG = 1;
		private static final int ELEM_INTERP_ARC_STRING = 2;
		
		private static final int ELEM_INTERP_ORIENT_START = 1;
		private static final int ELEM_INTERP_ORIENT_END = 2; 
		private static final int ELEM_INTERP_ORIENT_MID = 3;
		private static final int ELEM_INTERP_ORIENT_CODE = 4;
		private static final int ELEM_INTERP_ORIENT_TAG = 2;
		private static final int ELEM_INTERP_ORIENT_KIND = 2;

		// Each SDO_ELEM_INFO triplet holds the starting offset, the element type and the interpretation.
		private static SdoCounterState readElemInfo(SdoReadContext sdop,int index, SdoCounterState info) throws Exception 
		{
			// The three values go into fields named otherwise: count receives the 1-based starting
			// offset into the ordinates, offset the element type and index the interpretation.
			// Every reader below relies on this mapping.
			int subIndex = index; 
		
			// An index at or past the end throws a plain Exception; a triplet cut short at the end
			// of the array fails on the array access below instead.
			if (subIndex >= sdop.elemInfo.length) throw new Exception();
				
			info.count = sdop.elemInfo[subIndex].intValue();
		
			subIndex++;
			info.offset = sdop.elemInfo[subIndex].intValue();
		
			subIndex++;
			info.index = sdop.elemInfo[subIndex].intValue();

			return info;
		}
	
		private static SdoCounterState readElemInfoAt(SdoReadContext sdop,int index, SdoCounterState info) throws Exception 
		{	
			// Turns a triplet number into its array position: triplet 2 starts at entry 6.
			return readElemInfo(sdop,index*3, info);
		}
		
		/**
		 * Adds to the counters in sdop without resetting them, so it must run once per context;
		 * each reader that needs counts calls it first. When either array is missing, only a
		 * present SDO_POINT is counted.
		 */
		private static SdoReadContext tallyGeometry(SdoReadContext sdop) throws Exception
		{
			if ((sdop.ordinates==null) || (sdop.elemInfo==null))   
			{
				if (sdop.point != null) sdop.pointCount ++;
			} else {
				int numOrds = sdop.ordinates.length;
				int numElems = sdop.elemInfo.length;
				SdoCounterState info = new SdoCounterState();
			
				// Steps one triplet at a time; for compound headers the loop index also jumps over
				// the sub-element triplets the header announces.
				for (int i = 0; i < numElems / 3; i++)
				{
					info = readElemInfoAt(sdop,i, info);
				
					// Switches on the element type, which readElemInfo put in info.offset;
					// info.index is the interpretation.
					switch(info.offset) 
					{
					case 1 :
					case COMPOUND_POINT :
						// A point triplet's interpretation is the number of points in the cluster,
						// so pointCount grows by it; several point triplets add up.
						sdop.pointCount += info.index;
						break;
					
					case 2:
					case COMPOUND_LINE_STRING:
						sdop.lineCount++;
						break;
					
					case ELEM_TYPE_POLYGON_EXTERIOR:
					case COMPOUND_POLYGON_EXTERIOR:
						sdop.polygonCount++;
						break;

					// Interior rings are read with the polygon before them, so they count
					// neither as polygons nor as elements.
					case COMPOUND_POLYGON_INTERIOR:
						continue;

					// A compound hole is skipped together with its sub-element triplets, again
					// without being counted.
					case COMPOUND_POLYGON_INTERIOR_COMPOUND:
						i += info.index;
						continue;
					
					// Example: elem info [1,4,2, 1,2,1, 5,2,2] counts one compound curve and one
					// element; i jumps from 0 to 2 here, the loop increment makes it 3, and the
					// loop ends.
					case ELEM_TYPE_COMPOUND_CURVE:
					case COMPOUND_CURVE_COMPOUND:
						sdop.compoundCurveCount++;
						i += info.index;
						// skip the sub-element triplets that follow
						break;
			
					// A compound polygon exterior is counted once, and its sub-elements are
					// skipped in the same way.
					case ELEM_TYPE_COMPOUND_POLYGON:
					case COMPOUND_POLYGON_COMPOUND:
						sdop.compoundPolygonCount++;
						i += info.index;
						// skip the sub-element triplets that follow
						break;
					
					// Any other type, including 0 and 1000, goes into otherCount but still takes
					// an element slot, so readCompoundGeometry has room for its null entry.
					default:
						sdop.otherCount++;
						break;
					}
					// elementCount sizes the result array in readCompoundGeometry, which is why
					// skipped holes use continue to bypass this line.
					sdop.elementCount ++;
				}
			}
			
			return sdop;
		
		}
		
		/**
		 * Reads a mixed collection in which each top-level triplet becomes one member, in array
		 * order. info.size is the position in the elem info array; each reader called here moves
		 * it past every triplet it consumed, including holes and sub-elements.
		 */
		private static Geometry2 readCompoundGeometry(SdoReadContext sdop) throws Exception
			{
			
			Geometry2 geom = null;
			Polyline curve = null;
			Polygon polygon = null;
			int geomCount = 0;
			int j = 0;
		
			sdop = tallyGeometry(sdop);
		
			geomCount = sdop.elementCount ;
	
			// Returns null, not an empty collection, when either array is missing or no element
			// was counted.
			if ((sdop.elemInfo != null) && (sdop.ordinates != null) && (geomCount > 0))
			{
				int numElems = sdop.elemInfo.length;
				SdoCounterState info = new SdoCounterState();
				Geometry2[] geomlist = new Geometry2[geomCount];
				
				// The loop ends once fewer than three entries remain after info.size.
				while (info.size <= numElems-3)
				{
					// Reading into info itself overwrites count, offset and index with this
					// triplet's values, while size keeps the position.
					info = readElemInfo(sdop, info.size, info);
			
					switch(info.offset) 
					{
					case ELEM_TYPE_UNKNOWN:
					case COMPOUND_UNKNOWN:
						// Unknown elements leave a null slot in the result. They are stepped over
						// here, since no reader consumes them.
						geom = null;
						info.size += 3;
						break;
				
					case ELEM_TYPE_POINT:
					case COMPOUND_POINT:
						// info.count holds the triplet's 1-based starting offset, which
						// readPointAt turns into a coordinate index. One coordinate is read
						// whatever the interpretation says.
						geom = readPointAt(sdop, info, info.count);
						break;
				
					case ELEM_TYPE_LINE_STRING:
					case ELEM_TYPE_COMPOUND_CURVE:
					case COMPOUND_LINE_STRING:
					case COMPOUND_CURVE_COMPOUND:
						// Passing true makes readCurveElement use info.size as its position,
						// matching this loop.
						geom = readCurveElement(sdop, info, true);
						break;
				
					case ELEM_TYPE_POLYGON_EXTERIOR:
					case ELEM_TYPE_COMPOUND_POLYGON:
					case COMPOUND_POLYGON_EXTERIOR:
					case COMPOUND_POLYGON_COMPOUND:
					case COMPOUND_POLYGON_INTERIOR:
					case COMPOUND_POLYGON_INTERIOR_COMPOUND:
						// A hole directly after an exterior is consumed inside readPolygonElement,
						// so an interior type reaches this case only when no polygon element
						// precedes it.
						geom = readPolygonElement(sdop, info, true);
						break;
			
					default:
						throw new Exception();
					}

					// Slots are filled in elem info order; this loop and the tally agree because
					// both pass over holes and sub-elements.
					geomlist[j] = geom;
					++j;
				}
			
				return new BasicGeometryCollection(geomlist, sdop.dimension, sdop.spatialReference);

			}
		
			return null;
		}
	
	/**
	 * index is a 1-based starting offset; dividing it by the dimension gives the 0-based
	 * coordinate number. Offset 5 in 2D gives 5 / 2 = 2, the third point; offset 4 in 3D gives 1.
	 */
	private static Point readPointAt(SdoReadContext sdop, SdoCounterState info,int index) throws Exception
		{
	
			double[] ordinates;
			
			PointGeometry2 point = null;

			ordinates = readCoordinate(sdop, index / sdop.dimension);
			if (ordinates != null )
				point = new PointGeometry2(ordinates, sdop.dimension,sdop.spatialReference);
	
			// Moves info.size past this point's triplet so readCompoundGeometry continues with the
			// next one.
			info.size += 3;
			
			return point;
		}
	
	/**
	 * Builds a point from SDO_POINT for dimensions 2 and 3 only; any other dimension, or a missing
	 * SDO_POINT, returns null.
	 */
	private static Point readPointFromSdoPoint(SdoReadContext sdop) throws Exception
		{
			PointGeometry2 pt = null;
			if (sdop.point!= null)
			{
				switch(sdop.dimension) 
				{
					case 2 :
					double x = sdop.point.getx().doubleValue();
					double y = sdop.point.gety().doubleValue();
					pt = new PointGeometry2(x,y,sdop.spatialReference);
				
					break;
				
					case 3 :
					 x = sdop.point.getx().doubleValue();
					 y = sdop.point.gety().doubleValue();
					double z = sdop.point.getz().doubleValue();
					pt = new PointGeometry2(x,y,z,sdop.spatialReference);
				
					break;
				
					default :
						pt = null;
					break;
				}
			}
			return pt;
		}

		/**
		 * Returns coordinate number idx (0-based) as a new array. In 2D, idx 3 takes ordinates 6
		 * and 7 of the 0-based array and needs at least 8 entries, or
		 * SpatialInvalidObjectException is thrown.
		 */
		private static double [] readCoordinate(SdoReadContext sdop, int idx) throws Exception
		{
			int 	start = 0;	
			int		end = 0;
			double[] ordinates = null;
	
			ordinates = new double[sdop.dimension];
	
			start = sdop.dimension*idx; 
			end = sdop.ordinates.length;	
		
			if (start + sdop.dimension > end) throw new SpatialInvalidObjectException("SDOAdapter::SDOGetPoint");
			{
				// Only the first two entries are filled, plus the third when the dimension is 3.
				ordinates[0] = sdop.ordinates[start].doubleValue(); 	start++;
				ordinates[1] = sdop.ordinates[start].doubleValue(); 

				if (sdop.dimension ==3 )
				{ 									start++;
					ordinates[2] = sdop.ordinates[start].doubleValue();
				}
			}
		
			return ordinates;
	
		}
	
		/**
		 * Reads pointCount coordinates from the start of the ordinate array, one after another,
		 * without using the triplets' offsets; pointCount is the sum of the point triplets'
		 * interpretations. Example: elem info [1,1,3] with six 2D ordinates yields three points.
		 * Returns null when no point was counted.
		 */
		private static MultiGeometry readMultiPoint(SdoReadContext sdop) throws Exception
		{
			Point point = null;
			MiMultiPoint multiPoint = null;
		
			sdop = tallyGeometry(sdop);

			// use pointCount from tallyGeometry
			if (sdop.pointCount > 0)
			{
				Point[] pointlist = new Point[sdop.pointCount];
				double[] ordinates; 
				int i = 0;
				for (i=0; i < sdop.pointCount; ++i)
				{				
					ordinates = readCoordinate(sdop, i);
					Point pt1 = null;
					
					if (ordinates != null)
					{
						pt1 = new PointGeometry2(ordinates, sdop.dimension, sdop.spatialReference);
						}
					if (pt1 == null) 
					{
						throw new SpatialInvalidObjectException("SDOAdapter::HG_FromSDOMultiPoint");
					}
				
					pointlist[i] = pt1;
				
				}
			
				if (pointlist.length > 0)
				{
					return new MiMultiPoint(pointlist, sdop.dimension, sdop.spatialReference);
				}
			}
			return multiPoint;
		}




		/**
		 * Reads the triplet at index into elemExists and stores in its flags field the 1-based
		 * position of the element's last ordinate. That end is one before the next triplet's
		 * offset, extended by one coordinate when nextExists so that a compound sub-element
		 * includes the vertex it shares with the next one. Without a next triplet it is the end of
		 * the ordinates. Example, 2D: elem info [1,2,1, 7,2,2] with 12 ordinates gives end 6 at
		 * index 0, 8 with nextExists, and 12 at index 3.
		 */
		private static SdoCounterState readElemBounds(SdoReadContext sdop, boolean nextExists, int index, SdoCounterState elemExists) throws Exception
		{
			SdoCounterState elemInfo = new SdoCounterState();
			SdoCounterState info= null;
			int start = 0;
	    	int end = 0;
		    
			info = readElemInfo(sdop, index, elemExists);
	    
			start = elemInfo.count; 
			end = sdop.ordinates.length;
		
			// True when another triplet follows the one at index; only that triplet's starting
			// offset is used.
			if (index + 4 < sdop.elemInfo.length)
			{
				elemInfo = readElemInfo(sdop, index + 3, elemInfo);
				end = elemInfo.count - 1;
	
				if (nextExists) end = end + sdop.dimension;
			}
			else end = sdop.ordinates.length;
			
			// flags carries the end back to the caller, alongside count (start), offset (type) and
			// index (interpretation).
			info.flags = end;
			
			return info;
	    }

	/**
	 * Copies the coordinates whose ordinates lie between the 1-based positions start and end,
	 * inclusive. Example, 2D: start 7 and end 12 give (12 - 7 + 1) / 2 = 3 coordinates, beginning
	 * at coordinate (7 - 1) / 2 = 3. A range shorter than one coordinate returns null.
	 */
	private static double[] readCoordRange(SdoReadContext sdop, int start, int end) throws Exception
		{
			int offset = 0;
	    	int sgen = 0;
		    double[] ordinates = null;
			double[] coords = null;
			int i = 0;
			int j=0;
			int k=0;
			
			sgen = (end - start + 1) / sdop.dimension;
		    
			if (sgen > 0)
			{ 		
				ordinates = new double[sgen * sdop.dimension];
			
				// initialize
				offset = (start-1)/sdop.dimension;
				j = 0;
				k = 0;
			
				for (i = offset; i < offset + sgen; ++ i)
				{
					coords = readCoordinate(sdop, i);
					if (coords != null)
					{
						ordinates[k * sdop.dimension] = coords[0];
						ordinates[k * sdop.dimension + 1] = coords[1];

						if (sdop.dimension == 3)
							ordinates[k * sdop.dimension + 2] = coords[2]; 
						++ k;
					}
					else throw new SpatialInvalidObjectException("SDOAdapter::readCoordList");
				}			
			}
		
			return ordinates;
		}

	/**
	 * Wraps the range in a LineString; the null array of an empty range is passed straight to the
	 * constructor.
	 */
	private static CoordArrayPolyline readLineString(SdoReadContext sdop, int start, int end) throws Exception
		{
			double[] ordinates = null;
			CoordArrayPolyline line = null;
			
			ordinates = readCoordRange(sdop, start,end);

			line = new LineString(ordinates, sdop.dimension, sdop.spatialReference);
	    
			return line;
		}
	
	/**
	 * An arc string needs an odd number of points, at least three, because each arc after the
	 * first starts at the previous arc's end: 3, 5 and 7 points give 1, 2 and 3 arcs. Any other
	 * count throws SpatialInvalidObjectException.
	 */
	private static Polyline readCircularArcString(SdoReadContext sdop, int start, int end) throws Exception
		{
			double[] ordinates = null;
			MiCircularArc arcCoords = null;
			CircularArc arc = null;
			Polyline curve = null;
			int coordPairCount = 0;
			int calcnum = 0;
			
			ordinates = readCoordRange(sdop, start, end);
				
			calcnum = (ordinates.length/sdop.dimension);
		
			if ((calcnum < 3) || ( calcnum != 3 && ( (calcnum % 2) != 1) ) ) 
			{
					throw new SpatialInvalidObjectException("SDOAdapter::readCircArc");
			}
			else
			{
				// The whole point list goes into one MiCircularArc, wrapped as the single segment
				// of a CurveString.
				arcCoords = new MiCircularArc(ordinates,sdop.dimension);
				curve = new CurveString(arcCoords, sdop.dimension, sdop.spatialReference);
			}
			
			return curve;

	    }
	
		/**
		 * Builds one compound sub-element. type is its interpretation (1 straight, 2 arc), and
		 * start and end are its 1-based ordinate bounds from readElemBounds. Returns null when the
		 * range holds no full coordinate, which readCompoundCurve turns into an exception; an
		 * unknown interpretation throws here.
		 */
		private static Segment readCurveSegment(SdoReadContext sdop, int type, int start, int end) throws Exception
	    {
			double[] ordinates = null;
			CircularArc arc = null;
			Polyline curve = null;
			int coordPairCount = 0;
			Segment ret = null;
			int i = 0;
			int k = 0;
			
			double[] coords;
		
			coordPairCount = (end - start + 1) / sdop.dimension;
		
			if (coordPairCount > 0) // form the array of coordinates to be used in the construction
			{	
				ordinates = new double[coordPairCount*sdop.dimension];

			
				// Starts at coordinate (start - 1) / dimension, the same arithmetic as
				// readCoordRange.
				for (i= (start - 1) / sdop.dimension; i < (( (start - 1) / sdop.dimension) + coordPairCount); ++i)
				{						
					coords = readCoordinate(sdop, i);
					if (coords != null)
					{
						ordinates[k * sdop.dimension] = coords[0]; 
						ordinates[k * sdop.dimension+1] = coords[1]; 
						if (sdop.dimension == 3)
							ordinates[k * sdop.dimension+2] = coords[2];
						k++;
					}
					else throw new SpatialInvalidObjectException("SDOAdapter::readCurve");
				}
				
				switch(type) 
			    {	
					case 1 :
						ret = new MiLine(ordinates,sdop.dimension);
					    break;
				
					case 2:
						ret = new MiCircularArc(ordinates,sdop.dimension);
						break;
				
					default:				
						throw new SpatialInvalidObjectException("SDOAdapter::readCurve");
		        }
			} else return null;
		
			return ret ;
	
	    }

	
	/**
	 * Reads the gen sub-element triplets that follow a compound header and chains them into one
	 * CurveString. nextExists only picks which field of pSeg holds the position: size when true,
	 * count when false. That field must already point past the header, and on return it points
	 * past the last sub-element.
	 */
	private static Polyline readCompoundCurve(SdoReadContext sdop, int type, int gen, 
												SdoCounterState pSeg, boolean nextExists) throws Exception
	    {
			CircularArc arc = null;
			Polyline curve = null;
			Segment ret = null;
			
			Segment[] segs = null;
			boolean isNext = true;
			SdoCounterState tSeg = new SdoCounterState();
			int i = 0;
		
			if (gen > 0)
			{
				segs = new Segment[gen];
				// now for the n elements in the compound curve
		    
				for (i = 0; i < gen; ++i)
				{
					// Every sub-element except the last reaches one coordinate past its next
					// triplet's offset, because neighbouring sub-elements share their joining
					// vertex.
					if (i == gen - 1) isNext = false;  
					else isNext = true;
					
					if (nextExists) 
						tSeg = readElemBounds(sdop, isNext, pSeg.size, tSeg);
					else	
						tSeg = readElemBounds(sdop, isNext, pSeg.count, tSeg);
	        	
					// Example, 2D, elem info [1,4,2, 1,2,1, 5,2,2] with 10 ordinates: the line
					// gets ordinates 1 to 4 widened to 6, three points; the arc gets 5 to 10,
					// three points, sharing the point at 5 and 6.
					ret = readCurveSegment(sdop, tSeg.index, tSeg.count, tSeg.flags);
	    			
					if (nextExists) 
						pSeg.size += 3;
					else
						pSeg.count += 3;
	   			
					
					if (ret != null)
						segs[i] = ret;
					else
						throw new SpatialInvalidObjectException("SDOAdapter::readComplexPath");
							
				}
				
				// Segments keep the order of their triplets.
				curve = new CurveString(segs, sdop.dimension, sdop.spatialReference);
		
			}

			return curve;

		}


		/**
		 * Reads one curve element at the position in info.size (youSee true) or info.count (false)
		 * and advances that field past everything it consumed. A simple line or arc string
		 * consumes one triplet; a compound curve consumes its header plus its sub-elements.
		 * Element types other than line strings and compound curves return null and leave the
		 * position where it was.
		 */
		private static Polyline readCurveElement(SdoReadContext sdop, SdoCounterState info, boolean youSee) throws Exception
		{	
	    	Polyline curve = null;

			SdoCounterState pInfo = new SdoCounterState(); // bounds of the current element triplet
			
	    	// youSee selects whether info.size or info.count holds the position in the elem info array
	    	if (youSee)
	    	{
				pInfo = readElemBounds(sdop, false, info.size, pInfo); 
	    	} 
	    	else
	    	{
				pInfo = readElemBounds(sdop, false, info.count, pInfo);
	    	}

	    	switch(pInfo.offset) 
	    	{

			case ELEM_TYPE_LINE_STRING :
			case COMPOUND_LINE_STRING:
				switch(pInfo.index) 
				{
					case 1 :
						
						curve = readLineString(sdop,pInfo.count, pInfo.flags);
						break;
	
					case 2:
							// When readElemBounds gives an end less than two past the start, the
							// end is set to exactly start + 2 before reading.
							if (pInfo.flags - pInfo.count < 2) pInfo.flags = pInfo.count + 2; 	
							curve = readCircularArcString(sdop, pInfo.count, pInfo.flags); 
							break;
		
					// Other interpretations leave curve null, but the triplet is still consumed
					// below.
					default:
						break;
				}
				
				if (youSee) info.size += 3;
				else		info.count += 3;
				
				break;
				
			case ELEM_TYPE_COMPOUND_CURVE:
			case COMPOUND_CURVE_COMPOUND:

				// The position moves past the header first, because readCompoundCurve reads the
				// sub-element triplets from that same field.
				if (youSee)	info.size += 3;
				else		info.count += 3;
	        	
				// pInfo.index, the header's interpretation, is the number of sub-elements to read.
				curve = readCompoundCurve(sdop, pInfo.count, pInfo.index, info,  youSee);
				break;
				
	        default:
	        	break;
	        }

	        return curve;
		}


	
		/**
		 * Reads only the first curve element, with a new counter state and the false flag, so
		 * info.count is the position. Throws when that element yields no curve.
		 */
		private static Polyline readLineStringGeometry(SdoReadContext sdop) throws Exception
		{
			int i = 0;
			Polyline curve = null;
			SdoCounterState info = new SdoCounterState();
		
			sdop = tallyGeometry(sdop);
		
			if ((sdop.lineCount + sdop.compoundCurveCount) > 0)
			{
				curve = readCurveElement(sdop, info, false);
		
				if (curve == null) throw new SpatialInvalidObjectException("SDOAdapter::HG_FromSDOLineStr");
			}
			return curve;
		
		}




		/**
		 * Reads lineCount + compoundCurveCount curve elements in order. Because the same info is
		 * passed each time, every call resumes where the previous one left info.count. An element
		 * of another type among them makes readCurveElement return null, and this method then
		 * throws.
		 */
		private static MultiCurveBase readMultiLineString(SdoReadContext sdop) throws Exception
		{
			int i = 0;
			Polyline curve = null;
			MultiCurveBase ret = null;
		
			// set the state info	
			SdoCounterState info = new SdoCounterState();
		
			sdop = tallyGeometry(sdop); // update the lineCount
		
			if ((sdop.lineCount + sdop.compoundCurveCount) > 0)
			{
				curve = null;
			
				Polyline[] geomlist = new Polyline[sdop.lineCount + sdop.compoundCurveCount];
			
				for (i=0; i < sdop.lineCount + sdop.compoundCurveCount;++i)
				{	
					curve = readCurveElement(sdop, info, false);
					if (curve == null) 
					{
						throw new SpatialInvalidObjectException("SDOAdapter::HG_FromSDOMultiLineStr");
					}
					geomlist[i] = curve;
				}
			
				ret = new MultiCurveString(geomlist, sdop.dimension, sdop.spatialReference);
		
			}
			return ret;
		}



	/**
	 * Uses the same arithmetic as readCoordRange: (end - start + 1) / dimension coordinates,
	 * starting at coordinate (start - 1) / dimension, or null for a range under one coordinate.
	 */
	private static double[] readCoordArray(SdoReadContext sdop, int start, int end) throws Exception
		{
			double[] ordinates = null;
			
			double[] coords;
			int offset;
			int j = 0;
			int sgen = 0;
			int i;
			
			sgen = (end - start + 1) / sdop.dimension;
		    
			if (sgen > 0)
			{
			    ordinates = new double[(sgen) * sdop.dimension];
			
			    offset = (start-1)/sdop.dimension;
			    j = 0;
		
				for (i = offset; i < offset + sgen; ++ i)
				{
					coords = readCoordinate(sdop, i);
					if (coords != null)
					{
						ordinates[j * sdop.dimension] = coords[0]; 
						ordinates[j * sdop.dimension+1] = coords[1]; 
						if (sdop.dimension == 3)
							ordinates[j * sdop.dimension+2] = coords[2];
						++j;
					}
					else throw new SpatialInvalidObjectException("SDOAdapter::readCoordArray");
				}			
			}
			return ordinates;
		}
	
		/**
		 * Expands a rectangle given by two corner points into a closed five-point ring; the range
		 * read is always two coordinates from start. In 2D, corners (0,0) and (4,3) give (0,0),
		 * (0,3), (4,3), (4,0), (0,0). Any dimension other than 2 or 3, or a short read, returns
		 * null.
		 */
		private static Polygon readRectanglePolygon(SdoReadContext sdop, int start, int end) throws Exception
		{
	    	double[] coords;
		    CoordPoint point1;
		    CoordPoint point2;
			LineString eRing = null;
	    	Polygon polygon = null;
		
			coords = readCoordArray(sdop, start, start + 2 * sdop.dimension - 1);
		
			if (coords != null)
			{
				// In 3D only the corners' x and y are used. The z slots of the ring (ords[2], [5],
				// [8], [11], [14]) are never assigned and keep the 0.0 of a new double array.
				if ((sdop.dimension == 3) && (coords.length == 6)) // start = (min_x, min_y, min_z); (max_x, max_y, max_z)
				{
					double [] ords = new double[15];
					ords[0] = coords[0];
					ords[1] = coords[1];
					
					ords[3] = coords[0];
					ords[4] = coords[4];
					
					ords[6] = coords[3];
					ords[7] = coords[4];
					
					ords[9] = coords[3];
					ords[10] = coords[1];
					
					ords[12] = coords[0]; // close the ring
					ords[13] = coords[1]; // close the ring
				
					eRing = new LineString(ords, sdop.dimension,sdop.spatialReference);
					polygon = new MiPolygon(eRing, (CoordArrayPolyline[])null, sdop.dimension,sdop.spatialReference);
				} 
				else if ((sdop.dimension == 2) && (coords.length == 4)) // start = (min_x, min_y); (max_x, max_y)
				{
					double [] ords = new double[10];
					ords[0] = coords[0];
					ords[1] = coords[1];
					
					ords[2] = coords[0];
					ords[3] = coords[3];
					
					ords[4] = coords[2];
					ords[5] = coords[3];
					
					ords[6] = coords[2];
					ords[7] = coords[1];
					
					ords[8] = coords[0]; // close the ring
					ords[9] = coords[1]; // close the ring
					eRing = new LineString(ords, sdop.dimension,sdop.spatialReference);
					polygon = new MiPolygon(eRing, (CoordArrayPolyline[])null, sdop.dimension,sdop.spatialReference);
				}
			
			}
			return polygon;
		}
	
	/**
	 * Builds a circle from the three coordinates starting at start. They are read as one circular
	 * arc through all three, which becomes the only ring of a CurvePolygon with no holes.
	 */
	private static RingSurface readCircularPolygon(SdoReadContext sdop, int start, int end) throws Exception
	{
		Polyline circOut = null;
		MiCircularArc arc = null;
		double[] coords = null;
		
    	RingSurface gaPoly = null;
    	
		coords = readCoordArray(sdop, start, start + 2 * sdop.dimension + sdop.dimension-1);
		 	
		arc = new MiCircularArc(coords,sdop.dimension);
		circOut = new CurveString(arc,sdop.dimension,sdop.spatialReference);
	    gaPoly = new CurvePolygon(circOut,(Polyline[])null,sdop.dimension,sdop.spatialReference);
        
		return gaPoly;
	}

	/**
	 * Reads one ring element at the position in info.size (yn true) or info.count (false), builds
	 * a polygon from it and advances the position past it. For simple ring types, the
	 * interpretation picks the form: 1 straight, 2 arcs, 3 rectangle, 4 circle, anything else
	 * throws. For an exterior ring it then reads each directly following 2003 or 2005 triplet as a
	 * hole, so on return the position is at the next non-hole element.
	 */
	private static RingSurface readPolygonElement(SdoReadContext sdop, SdoCounterState info, boolean yn) throws Exception
	{
		int i = 0;
		SdoCounterState pElems = new SdoCounterState();
		MiPolygon polygon = null;
		RingSurface cvPolygon = null;
	
		Polyline curve = null;
		Polyline cvRing =null;
	
		if (yn) pElems = readElemBounds(sdop, false, info.size, pElems);
		else pElems = readElemBounds(sdop, false, info.count, pElems);
	
		switch(pElems.offset) 
		{   
            case ELEM_TYPE_POLYGON_EXTERIOR:
	    	case COMPOUND_POLYGON_EXTERIOR:
	    	case COMPOUND_POLYGON_INTERIOR:
		    	switch(pElems.index) 
		    	{
					case 1 :
							cvRing = (Polyline)readLineString(sdop,pElems.count, pElems.flags);
							cvPolygon = new MiPolygon((CoordArrayPolyline)cvRing, (CoordArrayPolyline[])null, sdop.dimension, sdop.spatialReference);
						break;
					case 2:
							// Widens a too-short range the same way as for arc strings in
							// readCurveElement.
							if (pElems.flags - pElems.count < 2) pElems.flags = pElems.count + 2; 	
							curve = readCircularArcString(sdop, pElems.count, pElems.flags); 
							cvPolygon=new CurvePolygon(curve,(Polyline[])null, sdop.dimension, sdop.spatialReference);
						break;
					case ELEM_INTERP_STRAIGHT + ELEM_INTERP_ARC_FLAG:
						// rectangle given by two corner points
							cvPolygon=(RingSurface)readRectanglePolygon(sdop,pElems.count, pElems.flags);
	    	
						break;
					case ELEM_INTERP_STRAIGHT + ELEM_INTERP_ARC_STRING:
							cvPolygon=readCircularPolygon(sdop,pElems.count, pElems.flags);
						break;
					default:
						throw new SpatialInvalidObjectException("SDOAdapter::GetPolygon");
		    	}

		    	if (yn) info.size += 3;
		    	else info.count += 3;

		    	break;
		
			case ELEM_TYPE_COMPOUND_POLYGON:
	    	case COMPOUND_POLYGON_COMPOUND:
	    	case COMPOUND_POLYGON_INTERIOR_COMPOUND:

		    	// The position moves past the header before readCompoundCurve reads the
		    	// sub-elements from that same field; the header's interpretation is the
		    	// sub-element count.
		    	if (yn) info.size += 3;
		    	else	info.count += 3;
		
			    curve = readCompoundCurve(sdop, pElems.count, pElems.index, info,  yn);
		        cvPolygon=new CurvePolygon(curve,(Polyline[])null,sdop.dimension,sdop.spatialReference);
	    	
		    	break;
	    	
			// Other element types return null and leave the position where it was.
			default:  			
				 break;		
        }

		// The interior rings (2003, 2005) that follow an exterior ring are its holes.
		if (cvPolygon != null && pElems.offset != COMPOUND_POLYGON_INTERIOR
			&& pElems.offset != COMPOUND_POLYGON_INTERIOR_COMPOUND)
		{
			// Example: [1,1003,1, 11,2003,1, 21,2003,1] leaves the position at 3 after the
			// exterior; two holes are read, giving one MiPolygon with three rings. A hole is
			// recognised by the type entry (at + 1) of the next triplet.
			ObjectList rings = new ObjectList();
			rings.nlst_add(cvPolygon.getExteriorRing());
			boolean flat = cvPolygon.getExteriorRing() instanceof CoordArrayPolyline;
			int at = yn ? info.size : info.count;
			while (at + 2 < sdop.elemInfo.length
				&& (sdop.elemInfo[at + 1].intValue() == COMPOUND_POLYGON_INTERIOR
					|| sdop.elemInfo[at + 1].intValue() == COMPOUND_POLYGON_INTERIOR_COMPOUND))
			{
				// The recursive call sees an interior type and skips its own hole scan; only its
				// exterior ring, which is the hole, is kept.
				Polyline hole = readPolygonElement(sdop, info, yn).getExteriorRing();
				// flat stays true only while every ring is a plain coordinate polyline; it decides
				// between MiPolygon and CurvePolygon below.
				flat = flat && hole instanceof CoordArrayPolyline;
				rings.nlst_add(hole);
				at = yn ? info.size : info.count;
			}
			// When no hole was found, the polygon built above is returned unchanged.
			if (rings.nlst_tally() > 1)
			{
				if (flat)
				{
					CoordArrayPolyline[] ringArray = new CoordArrayPolyline[rings.nlst_tally()];
					rings.nlst_copyinto(ringArray);
					cvPolygon = new MiPolygon(ringArray, sdop.dimension, sdop.spatialReference);
				}
				else
				{
					Polyline[] ringArray = new Polyline[rings.nlst_tally()];
					rings.nlst_copyinto(ringArray);
					cvPolygon = new CurvePolygon(ringArray, sdop.dimension, sdop.spatialReference);
				}
			}
		}
		
		return cvPolygon ;

	}
	
	
	/**
	 * Reads only the first polygon element, with its holes, from position info.count; throws when
	 * that element yields nothing.
	 */
	private static RingSurface readPolygon(SdoReadContext sdop) throws Exception
	{
		SdoCounterState info = new SdoCounterState();
		RingSurface cvPolygon = null;
		
		sdop = tallyGeometry(sdop);

		if ((sdop.polygonCount + sdop.compoundPolygonCount) > 0)
		{
	    	cvPolygon = readPolygonElement(sdop, info, false); 
		
			if (cvPolygon == null) 
			{
				throw new SpatialInvalidObjectException("SDOAdapter::HG_FromSDOPolygon");
			}
			
		}

		return cvPolygon;
	}
	
	
	/**
	 * Reads polygonCount + compoundPolygonCount polygon elements in sequence through one shared
	 * info, relying on readPolygonElement to consume each polygon's holes so that the next call
	 * starts at the next exterior. Returns a MultiPolygon when every member is a Polygon,
	 * otherwise a MultiCurvePolygon over the RingSurface array. Returns null when no polygon was
	 * counted.
	 */
	private static SurfaceCollectionBase readMultiPolygon(SdoReadContext sdop) throws Exception
	{
		int i;
		SdoCounterState info = new SdoCounterState();
		MiPolygon polygonEl=null;
		MultiCurvePolygon cvPolygon = null;
		MultiPolygon polygon = null;
		boolean isAllSurfaces = true;
		RingSurface surfaceEl = null;
		
		sdop = tallyGeometry(sdop);
	
		if ((sdop.polygonCount + sdop.compoundPolygonCount) > 0)
		{
		   	RingSurface[] polyArray = new RingSurface[sdop.polygonCount + sdop.compoundPolygonCount];
			// polyLyArray is filled alongside and used only when every member turned out to be a
			// Polygon.
			Polygon[] polyLyArray = new Polygon[sdop.polygonCount + sdop.compoundPolygonCount];
		    
			for (i=0; i < sdop.polygonCount + sdop.compoundPolygonCount;++i)
			{
				surfaceEl = readPolygonElement(sdop, info, false);
	        
				if (surfaceEl == null) 
				{
					throw new SpatialInvalidObjectException("SDOAdapter::HG_FromSDOMultiPolygon");
				}
				polyArray[i] = surfaceEl;
				if (surfaceEl instanceof Polygon)
				{
					polyLyArray[i]=(Polygon)surfaceEl;
				}
				else
				{
					isAllSurfaces = false;
				}
			}
		
			if (isAllSurfaces)
			{
				polygon = new MultiPolygon(polyLyArray,
					sdop.dimension,
					sdop.spatialReference );
				return polygon;
			}
			else
			cvPolygon = new MultiCurvePolygon(polyArray,
					sdop.dimension,
					sdop.spatialReference );
			
		}
		return cvPolygon;
	}
	

	/**
	 * Fills the SDO_POINT object held by the builder. A null point only sets valid, an empty one
	 * clears x, y and z, and a 2D point writes z as null. Dimensions other than 2 and 3 leave the
	 * object untouched.
	 */
	private static void writePoint(SdoGeometryBuilder sdop, Point geom) throws Exception
	{
			
			if (geom==null) sdop.valid = true;
			else
			if (geom.isEmpty()) 
			{
				sdop.geometry.setx(null);
				sdop.geometry.sety(null);
				sdop.geometry.setz(null);
			}
			else
			switch(geom.getCoordinateDimension()) 
			{
				case 2 :
					Point point2 = geom;
					double x = point2.getX();
					NUMBER dbx = new NUMBER(x);
					sdop.geometry.setx(dbx);
					double y = point2.getY();
					NUMBER dby = new NUMBER(y);
					sdop.geometry.sety(dby);
					sdop.geometry.setz(null);
				break;
						
				case 3 :
					Point point3 = geom;
					x = point3.getX();
					dbx = new NUMBER(x);
					sdop.geometry.setx(dbx);
					y = point3.getY();
					dby = new NUMBER(y);
					sdop.geometry.sety(dby);
					double z = point3.getZ();
					NUMBER dbz = new NUMBER(z);
					sdop.geometry.setz(dbz);
				break;
						
				default :
				break;
			}
	}

	/**
	 * Appends one triplet (starting offset, element type, interpretation) to startBuffer, which
	 * getObject later turns into SDO_ELEM_INFO.
	 */
	private static void writeElemInfo(SdoGeometryBuilder sdop, int start, int type, int link) throws Exception
	{
		NUMBER tri1 = new NUMBER(start);
		sdop.startBuffer.nlst_add(tri1);
		NUMBER tri2 = new NUMBER(type);
		sdop.startBuffer.nlst_add(tri2);
		NUMBER tri3 = new NUMBER(link);
		sdop.startBuffer.nlst_add(tri3);
	}

	/**
	 * Appends x, y and, when dimensions is 3, z to endBuffer, raising step by one per ordinate.
	 * Starting from 1, step is then the 1-based offset of the next ordinate; after two 2D points
	 * it is 5. A null vertex writes nothing.
	 */
	private static void writeCoordinate(SdoGeometryBuilder sdop, MutablePoint vertex) throws Exception
	{
		if (vertex!=null) 
		{
			double x = vertex.getX();
			NUMBER cod = new NUMBER(x);
			sdop.endBuffer.nlst_add(cod);
			++(sdop.step);
			
			double y = vertex.getY();
			cod = new NUMBER(y);
			sdop.endBuffer.nlst_add(cod);

			++(sdop.step);
		
			if (sdop.dimensions == 3) 
			{
				double z = vertex.getZ();
				cod = new NUMBER(z);
				sdop.endBuffer.nlst_add(cod);
				++(sdop.step);
			}
		}
	}
	

	/**
	 * Writes one segment as a triplet plus its vertices and returns its last vertex, which the
	 * caller passes back as last for the next segment. Lines and splines get interpretation 1 and
	 * circular arcs 2. The type is 1003 or 2003 when asElement, chosen by isExternalRing, and 2
	 * otherwise, as used for sub-elements. A segment of any other class writes nothing and returns
	 * null.
	 */
	private static MutablePoint writeCurveSegment(SdoGeometryBuilder sdop, Segment segment,MutablePoint last,boolean asElement, boolean isExternalRing) throws Exception
	{
		int type = 0;
		int link = 0;
		int offset = 0;
		int added = 0;
		MutablePoint[] vertices = null;
		MutablePoint nextPoint = null;
		MutablePoint prevPoint = null;
        // Clears the SDO_POINT coordinates, so every geometry that writes a segment ends with an
        // SDO_POINT whose x, y and z are null.
        sdop.geometry.setx(null);
		sdop.geometry.sety(null);
		sdop.geometry.setz(null);
		if (segment != null)
		{
			if (segment instanceof Line)
			{
				vertices = (( Line)segment).getPointArray();
				if (asElement)
				{
					if (isExternalRing)
					{
						type = COMPOUND_POLYGON_EXTERIOR;
					}
					else
					{
						type = COMPOUND_POLYGON_INTERIOR;
					}
				
				link = 1;
				}
				else
				{
					link = 1;
					type = ELEM_TYPE_LINE;
				}
			}
			else if (segment instanceof CircularArc)
			{
					vertices = ((CircularArc)segment).getPointArray();
				if (asElement)
				{
					if (isExternalRing)
					{
						type = COMPOUND_POLYGON_EXTERIOR;
					}
					else
					{
						type = COMPOUND_POLYGON_INTERIOR;
					}
				link = 2;
				}
				else
				{
					link = 2;
					type = ELEM_TYPE_LINE;
				}
			}
			else if (segment instanceof Spline)
			{
				vertices = ((Spline)segment).getPointArray();
				if (asElement)
				{
					if (isExternalRing)
					{
						type = COMPOUND_POLYGON_EXTERIOR;
					}
					else
					{
						type = COMPOUND_POLYGON_INTERIOR;
					}
					link = 1;
				}
				else
				{
					link = 1;
					type = ELEM_TYPE_LINE;
				}
			}
			if (vertices != null) 
			{
				for (int i = 0; i < vertices.length;++i)
				{
					boolean doWrite = true;
					nextPoint = vertices[i]; 
						
					// Example: the line (0,0)-(1,0) written from step 1 adds triplet (1,2,1) and
					// ordinates 1 to 4, leaving step 5. A following arc that starts at (1,0) does
					// not rewrite that vertex and gets triplet (5 - 2 = 3, 2, 2), so its offset
					// points at the shared vertex.
					if (i == 0) 
					{
						// a first vertex equal to the previous segment's last one is shared, not written again
						if (last!= null && last.equals(nextPoint))
						{
							doWrite = false;	
							offset = sdop.dimensions;
						}

						// Only the first vertex emits the triplet, before any of the segment's
						// ordinates, so the offset is that of the segment's start.
						writeElemInfo(sdop,sdop.step-offset, type, link);
					}
					if (doWrite==true) writeCoordinate(sdop,nextPoint);
					
					prevPoint = nextPoint;
				}
			
			}
		}
		
		return prevPoint;
	}
	
	/**
	 * Writes a point as its own element (type 1, interpretation 1) at the current step. A null or
	 * empty point still writes the triplet but no ordinates; writeCoordinate adds z only in 3D.
	 */
	private static void writeFlatPoint(SdoGeometryBuilder sdop, Point point) throws Exception
	{
			int gen = 1;
			int	link = 1;	
			Point point1 = null;
			writeElemInfo(sdop,sdop.step, gen, link);
			CoordPoint pointCoord = null;
			if (point!=null && !point.isEmpty())
			{
				pointCoord = new CoordPoint(point.getX(),point.getY(),point.getZ());
			}
			writeCoordinate(sdop,pointCoord);
	}
	
	/**
	 * Writes all points as one point-cluster element: step is reset to 1, one triplet (1, 1,
	 * count) is added, then each point's ordinates in order. A null member writes no ordinates. A
	 * null or empty geometry only sets valid.
	 */
	private static void writeMultiPoint(SdoGeometryBuilder sdop, MultiGeometry geom) throws Exception
	{
			int type = 1;
			int offset = 0;
			int link = 1;	
			int count = 0;
			Object ci = null;
			Point point = null;
			sdop.step = 1;

			if (geom!=null && !geom.isEmpty())
			{
				count = geom.getNumGeometries();
				writeElemInfo(sdop, sdop.step, type, count);
				for (Enumeration e = geom.getGeometries(); e.hasMoreElements();)
				{
					point = (Point)e.nextElement();
					CoordPoint pointCoord = null;
					if (point!=null)
					{
						if (sdop.dimensions==2)
						{
							pointCoord = new CoordPoint(point.getX(),point.getY());
						}
						else
						{
							pointCoord = new CoordPoint(point.getX(),point.getY(),point.getZ());
						}
					}
					writeCoordinate(sdop,pointCoord);
				}
					
			} else  sdop.valid = true;
	}
	
	/**
	 * Writes each member curve as its own element. A single-segment member becomes a plain type-2
	 * element whose interpretation follows the segment class. A null member falls to
	 * writeSingleSegmentCurve, which writes nothing for it. A null collection sets valid and an
	 * empty one sets empty; neither writes anything.
	 */
	private static void writeMultiCurve(SdoGeometryBuilder sdop, MultiCurveBase geom) throws Exception
	{
			int holeSize = 0;
			int count = 0;
			Object ci = null;
	
			
			if (geom==null) 
			{
				sdop.valid = true;
			}
			else
			if (! geom.isEmpty())
			{
				count = geom.getNumGeometries();
			
				for (Enumeration e = geom.getGeometries(); e.hasMoreElements();)
				{
					Polyline member = (Polyline)e.nextElement();
					// A member of several segments goes out as a compound line.
					if (member != null && member.getNumSegments() != 1)
					{
						writeLineString(sdop, member);
					}
					else
					{
						writeSingleSegmentCurve(sdop, member,false,true);
					}
				}
			
			} else sdop.empty = true;
	}
	
	/**
	 * Each member is cast to RingSurface and passed through normalizeRings before writePolygon
	 * appends its triplets. Null and empty collections are handled as in writeMultiCurve.
	 */
	private static void writeMultiPolygon(SdoGeometryBuilder sdop, SurfaceCollectionBase geom) throws Exception
	{
			int holeSize = 0;
			int count = 0;
			Object ci = null;
	
			if (geom==null) 
			{
				sdop.valid = true;
			}
			else
			if (! geom.isEmpty())
			{
				count = geom.getNumGeometries();
				
				for (Enumeration e = geom.getGeometries(); e.hasMoreElements();)
				{
					writePolygon(sdop, normalizeRings( (RingSurface)e.nextElement()));
				}
			
			} else sdop.empty = true;
	}
		
	/**
	 * Writes the exterior ring, then every non-empty interior ring. A one-segment ring becomes a
	 * single triplet of type 1003 or 2003. A ring of several segments becomes a header of type
	 * 1005 or 2005 carrying the segment count, followed by one type-2 sub-element per segment,
	 * with joining vertices shared. A null polygon writes nothing.
	 */
	private static void writePolygon(SdoGeometryBuilder sdop, RingSurface geom) throws Exception
	{
		int link = 0;	
		int count = 0;
		MutablePoint last = null;
		Polyline exteriorRing = null;
		Segment curve = null;
		
		if (geom==null) 
		{
			
		}
		else
		{
			exteriorRing = geom.getExteriorRing();	
			
			if (exteriorRing != null)
			{
				if (exteriorRing.getNumSegments() != 1)
				{
					count = exteriorRing.getNumSegments();
					writeElemInfo(sdop, sdop.step, COMPOUND_POLYGON_COMPOUND, count);
					for (Enumeration e = exteriorRing.getSegments(); e.hasMoreElements();)
					{
						curve = (Segment)e.nextElement();
						// last carries the previous segment's end into the next call, which lets
						// writeCurveSegment skip the shared vertex.
						last = writeCurveSegment(sdop, curve,last,false,true);
					}
				}
				else writeSingleSegmentCurve(sdop,exteriorRing,true,true);
			}
			
			Polyline interiorRing = null;
			int holeSize = (geom).getNumRings();
			holeSize --; // remove the outer ring
			
			for (Enumeration e = geom.getInteriorRings(); e.hasMoreElements();)
			{
				interiorRing = (Polyline)e.nextElement();
				
				if (interiorRing != null && !interiorRing.isEmpty())
				{
					if (interiorRing.getNumSegments() != 1)
					{
						count = interiorRing.getNumSegments();
						
						writeElemInfo(sdop,sdop.step,COMPOUND_POLYGON_INTERIOR_COMPOUND, count);

						for (Enumeration et = interiorRing.getSegments(); et.hasMoreElements();)
						{
							curve = (Segment)et.nextElement();
								last = writeCurveSegment(sdop, curve,last,false,false);
						}
					}
					else
					{
						writeSingleSegmentCurve(sdop,interiorRing,true,false);
					}
				}
			}
		}
	}

	/**
	 * Writes a curve of several segments as a compound curve: a header (step, 4, segment count),
	 * then each segment as a type-2 sub-element whose first vertex is shared with the previous
	 * one. Null or empty curves write nothing.
	 */
	private static void writeLineString(SdoGeometryBuilder sdop, Polyline curve) throws Exception
	{
		int count = 0;
		MutablePoint last = null;
		Segment segment = null;
		if (curve != null && curve.isEmpty() == false)
		{
			count = curve.getNumSegments();

			writeElemInfo(sdop,sdop.step,ELEM_TYPE_COMPOUND_CURVE, count);

			for (Enumeration e = curve.getSegments(); e.hasMoreElements();)
			{
				segment = (Segment)e.nextElement();
				last = writeCurveSegment(sdop, segment,last,false,true);
			}
				
		}
	}

	
	/**
	 * Writes the curve only when it has exactly one segment, with last null so its first vertex is
	 * always written; any other curve writes nothing.
	 */
	private static void writeSingleSegmentCurve(SdoGeometryBuilder sdop, Polyline curve, boolean asElement, boolean isExteriorRing) throws Exception
	{
		int count = 0;
		int offset = 0;
		int link = 0;
		MutablePoint w = null;
		Segment curveI = null;
		MutablePoint last = null;
		if (curve != null && curve.isEmpty() == false && curve.getNumSegments() == 1)
		{
			Enumeration e = curve.getSegments();
			if (e.hasMoreElements())
			{
				curveI = (Segment)e.nextElement();
				writeCurveSegment(sdop, curveI,last,asElement, isExteriorRing);
			}
		}
	}
		
	/**
	 * Writes each member as its own element, in order: points through writeFlatPoint, curves as a
	 * line string or compound curve by segment count, and ring surfaces after normalizeRings. Null
	 * members, members of other classes, and a null or empty collection write nothing. Point is
	 * tested first, so a member of several of these classes is written as the first class that
	 * matches.
	 */
	private static void writeCollection(SdoGeometryBuilder sdop, GeometryCollection geom) throws Exception
	{
		Object obj= null;
		if (geom == null || geom.isEmpty()) 
		{
			
		}
		else
		{
			geom.getNumGeometries();
			for (Enumeration e = geom.getGeometries(); e.hasMoreElements();)
			{
				obj = e.nextElement();
		
				if (obj == null) 
				{
				}
				else 				
				{
					if (obj instanceof Point)
					{
						writeFlatPoint(sdop, (Point)obj);
					}
					else if (obj instanceof Polyline)
					{
						if ( ((Polyline)obj).getNumSegments()==1 )
						{
							writeSingleSegmentCurve(sdop,(Polyline)obj,false,true);	
						}
						else
						{
							writeLineString(sdop, (Polyline)obj);
						}
					}
					else if (obj instanceof RingSurface)
					{
						writePolygon(sdop, normalizeRings((RingSurface)obj));	
					}
				}
			}
		}
	}

	
	/**
	 * Writes a Geometry2 as an sdo_geometry. params must hold two Integers, and params[1] is the
	 * SRID, which is left unset when it is 0. A null geometry returns null, and an empty one
	 * returns a new sdo_geometry on which nothing is set.
	 */
	public Object getObject(Geometry2 rawGeom,Object[] params) throws Exception
	{
		sdo_geometry geom = null;
		int dims = 0;
		int srid = 0;

		Polyline curve = null;

		if ((params==null ||
		    params.length <2 ||
		    !(params[0] instanceof Integer) ||
		    params[0]==null	||
		    !(params[1] instanceof Integer) ||
		    params[1]==null	)
	  ) throw new SpatialInvalidObjectException("SDOAdpater::getObject");
		else {
			// legal parameters 
			dims = ((Integer)params[0]).intValue();
			srid = ((Integer)params[1]).intValue();
		  }
		  
		if (rawGeom == null) return geom;
		else if (rawGeom.isEmpty()) 
		{
			geom = new sdo_geometry();
		}
		else
		{
			SdoGeometryBuilder sdop = new SdoGeometryBuilder();
			
			sdop.dimensions = rawGeom.getCoordinateDimension(); // the geometry's own dimension, not the requested one
			sdop.mode = 0;
			sdop.srid= srid; 
			
			// The instanceof order decides the kind. MultiGeometry is tested before MultiCurveBase
			// and SurfaceCollectionBase, so any geometry that is also a MultiGeometry is written
			// by writeMultiPoint.
			if (rawGeom instanceof Point)
			{
				sdop.mode = GTYPE_POINT;
				writePoint(sdop, (Point)rawGeom);
			}
			else if (rawGeom instanceof Polyline)
			{
				sdop.mode = GTYPE_LINE;
				if (((Polyline)rawGeom).getNumSegments() == 1)
				{
					writeSingleSegmentCurve(sdop,(Polyline)rawGeom,false,true);
				}
				else
				{
					writeLineString(sdop, (Polyline)rawGeom);
				}
			}
			else if (rawGeom instanceof RingSurface)
			{
				sdop.mode = GTYPE_POLYGON;
				writePolygon(sdop, normalizeRings((RingSurface)rawGeom));
			}
			else if (rawGeom instanceof MultiGeometry)
			{
				sdop.mode = GTYPE_MULTIPOINT;
				writeMultiPoint(sdop, (MultiGeometry)rawGeom);
			}
			else if (rawGeom instanceof MultiCurveBase)
			{
				sdop.mode = GTYPE_MULTILINE;
				writeMultiCurve(sdop, (MultiCurveBase)rawGeom);
			}
			else if (rawGeom instanceof SurfaceCollectionBase)
			{
				sdop.mode = GTYPE_MULTIPOLYGON;
				writeMultiPolygon(sdop, (SurfaceCollectionBase)rawGeom);
			}
			else if (rawGeom instanceof GeometryCollection)
			{
				sdop.mode = GTYPE_COLLECTION;

				writeCollection(sdop, (GeometryCollection)rawGeom);			
			}
			else 
			{
				throw new Exception("Unsupported Geometry object");
			}

			geom = new sdo_geometry();
			
			if (sdop.mode == GTYPE_POINT)
			{
				// A point is stored only in SDO_POINT, with both arrays null; its gtype is
				// dimension * 1000 + 1, so 2001 in 2D.
				geom.setsdo_gtype(new NUMBER(ELEM_TYPE_POINT + sdop.dimensions*1000));
				if (sdop.srid != 0) geom.setsdo_srid(new NUMBER(sdop.srid));
				geom.setsdo_point(sdop.geometry);
				geom.setsdo_elem_info(null);
				geom.setsdo_ordinates(null);
			}
			else
			{		
				// The gtype is mode + dimension * 1000, so a 2D polygon gives 2003 and a 3D
				// multiline 3006.
				geom.setsdo_gtype(new NUMBER(sdop.mode + sdop.dimensions*1000));
				if (sdop.srid != 0) geom.setsdo_srid(new NUMBER(sdop.srid));
				// writePoint with null only sets valid; the SDO_POINT object stored next is
				// whatever the write helpers left in the builder.
				writePoint(sdop,(Point)null);			
				geom.setsdo_point(sdop.geometry);
				NUMBER[] elemInfo = null;
					// When a buffer is empty, the array is built from null rather than from a
					// zero-length NUMBER array.
					int len = sdop.startBuffer.nlst_tally();
					if(len > 0) 
					{
						elemInfo = new NUMBER[len];
						sdop.startBuffer.nlst_copyinto(elemInfo);
					} 	
				geom.setsdo_elem_info(new ElemInfoArray(elemInfo));
	
				NUMBER[] ordinates = null;
				len = sdop.endBuffer.nlst_tally();
				if(len > 0) 
				{
					ordinates = new NUMBER[len];
					sdop.endBuffer.nlst_copyinto(ordinates);
				} 	
				geom.setsdo_ordinates(new OrdinateArray(ordinates));
			}
		}

		return geom;
	}


	
	/*********************************************************************** 
	   The following static methods orient the rings of a polygon:
	   the exterior ring counterclockwise, interior rings clockwise.
	************************************************************************/
	private static RingSurface normalizeRings(RingSurface poly) throws Exception
	{
		CurvePolygon[] gaPolyLyArr = null; 
		RingSurface gaPoly = null;
		

		// A Polygon is rebuilt as an MiPolygon with every oriented ring cast to
		// CoordArrayPolyline; ring 0 counts as the exterior and the rest as holes. A null poly
		// returns null.
		if (poly != null && poly instanceof Polygon)
		{
			Polyline[] rings = poly.getRingArray();
			CoordArrayPolyline [] correctedRings = null;
			if (rings != null && rings.length > 0) 
			{
				 correctedRings = new CoordArrayPolyline [rings.length];
				 for (int i =0; i <  rings.length; ++i)
				 {
					if (i == 0) correctedRings[i] = (CoordArrayPolyline)orientRing(rings[i], true);
					else correctedRings[i] = (CoordArrayPolyline)orientRing(rings[i], false);

				 }
			}

			gaPoly = new MiPolygon(correctedRings,poly.getCoordinateDimension(),poly.getSpatialReference());
		}
		else if (poly != null && poly instanceof RingSurface)
		{
			// Other ring surfaces are oriented inside the array returned by getRingArray,
			// replacing its entries, and rebuilt as a CurvePolygon.
			Polyline[]  rings = poly.getRingArray();
			if (rings != null && rings.length > 0) 
			{
				for (int i =0; i <  rings.length; ++i)
				{
					if (i == 0) rings[i] = orientRing(rings[i], true);
					else rings[i] = orientRing(rings[i], false);

				}
			}
			gaPoly = new CurvePolygon(rings,poly.getCoordinateDimension(),poly.getSpatialReference());
		}
		
        return gaPoly;
	}
		
	/**
	 * Returns the ring itself when it already runs the wanted way, otherwise the result of
	 * reverseCurve. Example: the square (0,0), (0,1), (1,1), (1,0), (0,0) runs clockwise, so as an
	 * exterior it is reversed and as a hole it is kept.
	 */
	private static Polyline orientRing(Polyline ring, boolean exterior) throws Exception
	{
		Polyline oridedRing = null;
		int i = 0;
		
		if (ring != null)
		{
			// The direction is judged from the ring's point array, flattened by extractCoords.
			if (CoordinateLists.isClockwise(CoordinateLists.toArrayCoord(extractCoords(ring),ring.getCoordinateDimension()))) 
			{
				if (exterior) oridedRing = reverseCurve(ring);
				else oridedRing = ring;
			}
			else
			{
				if (!exterior) oridedRing = reverseCurve(ring);
				else oridedRing = ring;
			}			
		}
		
		return oridedRing;
	}
	
	 /**
	  * Flattens the curve's points into one array, getCoordinateDimension() values per point.
	  * Every ordinate of a null point becomes NaN, so later points keep their positions. A null
	  * curve returns null.
	  */
	 private static double[] extractCoords(Polyline curve) 
	{
		double[] coords = null;
		int i = 0;
		int j = 0;
        int k = 0;

		if (curve != null)
		{
			int numPoints = curve.getNumPoints();
			MutablePoint[] points = curve.getPointArray();
			
			coords = new double[numPoints * curve.getCoordinateDimension()];
			
			k=0;
			
			for (j = 0; j < numPoints; ++j)
			{
				if (points[j] != null)
				{
					for (i = 0; i < curve.getCoordinateDimension(); ++ i)
					{
						coords[k]= points[j].getOrd(i);
						++ k;
					}
				}
				else
				{
					for (i = 0; i < curve.getCoordinateDimension(); ++ i)
					{
						coords[k]= Double.NaN;
						++ k;
					}
				}
			}
		}

        return coords;
	}
	
	/**
	 * A coordinate-array ring is reversed by reordering the array from getCoordArray and wrapping
	 * it in a new LineString; any other ring is rebuilt as a CurveString. A null ring, or one
	 * without segments, returns null.
	 */
	private static Polyline reverseCurve(Polyline ring) throws Exception
	{
		LineString gaCurve = null;
		int i = 0;
		Segment [] segArray = null;

		if (ring != null)
		{
			if (ring instanceof CoordArrayPolyline)
			{
				double[] coords = ((CoordArrayPolyline)ring).getCoordArray();
				reverseCoordinates(coords, ring.getCoordinateDimension());
				gaCurve = new LineString(coords,ring.getCoordinateDimension(),ring.getSpatialReference());
			}
			else
			{
				segArray = ring.getSegmentArray();
				if (segArray !=null && segArray.length>0)
				{
					// Each segment is reversed, and so is their order.
					Segment[] reversed = new Segment[segArray.length];
					for (i = 0; i < segArray.length; ++i)
					{
						reversed[segArray.length - 1 - i] = toCoordinateSegment(segArray[i]);
					}
					return new CurveString(reversed, ring.getCoordinateDimension(), ring.getSpatialReference());
				}
			}
		}

        return gaCurve;
	}	
	
	
	/**
	 * Reverses one segment's coordinates and rebuilds a segment of the same kind. Null returns
	 * null, and any segment class other than line, circular arc or spline throws.
	 */
	private static Segment toCoordinateSegment( Segment comp) throws Exception
	{
		Segment seg = null;

		if (comp != null)
		{
			if (comp instanceof Line)
			{
				double[] coords = ((Line)comp).getCoordArray();
		
				reverseCoordinates(coords, comp.getCoordinateDimension());
		
				seg = new MiLine(coords,comp.getCoordinateDimension());
			} 
			else if (comp instanceof CircularArc)
			{
				double[] coords = ((CircularArc)comp).getCoordArray();
		
				reverseCoordinates(coords, comp.getCoordinateDimension());
				
				seg = new MiCircularArc(coords,comp.getCoordinateDimension());
			} 
			else if (comp instanceof Spline)
			{
				double[] coords = ((Spline)comp).getCoordArray();
		
				reverseCoordinates(coords, comp.getCoordinateDimension());
				
				seg = new MiSpline(coords,comp.getCoordinateDimension(),((Spline)comp).getStartTangentPoint(),((Spline)comp).getEndTangentPoint());
			} 
			else
			{
				throw new Exception("Unsupported Segment Type");
			}
		}

		return seg;
	}
			
	/**
	 * Reverses the order of the coordinate tuples in place, keeping each tuple's ordinates in
	 * order. Example, 2D with five points: tuples 0 and 4 swap, then 1 and 3, and tuple 2 stays.
	 * Trailing values that do not fill a whole tuple stay where they are.
	 */
	private static void reverseCoordinates(double[] coords, int coordinateDimension)
	{
		double temp = 0;
		int i = 0;
		int k = 0;
		int n=0;
		
		if (coords != null)
		{
			n = coords.length/coordinateDimension;
			for (i = 0; i < n/2; ++i)
			{
				for (k=0;k<coordinateDimension;++k)
				{
					temp = coords[i*coordinateDimension+k];
					coords[i*coordinateDimension+k] = coords[(n-i-1)*coordinateDimension + k];
					coords[(n-i-1)*coordinateDimension + k] = temp;
				}
			}
		}
	}
	 		
}

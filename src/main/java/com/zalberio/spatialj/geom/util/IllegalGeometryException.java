/*
 * A checked exception that describes why a geometry was rejected, using one integer error code
 * plus optional context about where the fault lies. Every constructor runs init, which resets all
 * fields to defaults; a thrower then picks the code with one of the setErrorX methods or
 * setErrorCode, and fills in context through the other setters before throwing. A catcher reads
 * the code through getErrorCode or the matching isX predicate, and reads the context through the
 * getters. The instance holds only one code at a time, so each setErrorX call replaces whatever
 * code was set before.
 */
package com.zalberio.spatialj.geom.util;

public class IllegalGeometryException extends Exception {
	/**
	 * Each context field is written only by init, a constructor or its setter, and read only by
	 * its getter; the class itself never inspects them.
	 */
	private Class ParentGeometryType;                       //The parent geometry class type.
																													//Ex> IMultiPoint, IPoint, etc.
	private Class GeometryType;                             //The invalid geometry class type.
	/**
	 * Holds 0 after init, which equals none of the constants below, so every isX predicate returns
	 * false until a code is set.
	 */
	private int ErrorCode;                                  //Integer value which is chosen by message
	private int CollectionElementIndex;                     //The index of the element inside a collection
	private int InteriorRingIndex;
	private int SegmentIndex;
	private int CoordPointIndex;
	/**
	 * Typed as Object, so any value is accepted, including a non-geometry.
	 */
	private Object igeometry;                               //The error geometry object
	private boolean CurveStringClose;                       //Is the CurveString close?
	/**
	 * A nested IllegalGeometryException kept in a field of its own, apart from the Throwable cause
	 * chain, so setting it leaves getCause unchanged.
	 */
	private IllegalGeometryException gcChildError;

	//Array rule checking error message
	private static final int CoordPointEqual           = 0x01; //Contains equal Coordinate point
	/**
	 * The codes fall in three bands: 0x01 to 0x07 (1 to 7), 0x64 to 0x69 (100 to 105) and 0xC8 to
	 * 0xD0 (200 to 208). Each value must stay distinct, since the isX predicates compare by
	 * equality alone and two constants sharing a value would both report true.
	 */
	private static final int MPointContainNP           = 0x02; //MultiPoint can't contain NullPoint
	private static final int MLineStringContainNL      = 0x03; //MultiLine can't contain NullLineString
	private static final int MCurveStringContainNC     = 0x04; //MultiCurveString can't contain NullCurveString
	private static final int MPolygonContainNP         = 0x05; //MultiPolygon can't contain NullPolygon
	private static final int MCurvePolygonContainNCP   = 0x06; //MultiCurvePolygon can't contain NullCurvePolygon
	private static final int LineStringContainNLSeg    = 0x07; //LineString can't contain NullLineStringSegment

	//One geometry error checking
	private static final int InvalidGeometryType       = 0x64;
	private static final int InvalidSegmentType        = 0x65;
	private static final int NullGeometryObject        = 0x66; //This is pointer NULL check for both source impl
	                                                           //geometry and segment-model geometry;
	                                                           //It can't be NULL for either case
	private static final int InvalidCoordinate         = 0x67; //Coordinate value pointer is dangling
	private static final int NullSegmentObject         = 0x68; //Segment pointer is dangling
	private static final int DiffCoordSys              = 0x69; //The geometry coordinate and the coord sys of AGFeature is different

	//Ring rule checking error message
	private static final int LineSegLessTTwoPt         = 0xC8; //If both lineSegment and arc exist, there must be at least 2 Pt
	private static final int ArcLessTThreePt           = 0xC9; //If there are lineSegment and arc, there must be atleast 3 Pt
	private static final int SplineLessTTwoPt          = 0xca; //SplineSegment must have atleast 2 Pt
	private static final int SplineTwoPtNoTagent       = 0xcb; //Can't process SplineSegment that has 2 Pt
																													//But no tagent
	private static final int ExtRingNotClose           = 0xcc; //External ring is not close
	private static final int IntRingNotClose           = 0xcd; //Internal ring is not close
	private static final int NullCoordPointArray       = 0xce; //CoordPointArray is a NULL pointer
	private static final int NullSegmentArray          = 0xcf; //Segment array is a NULL pointer
	private static final int NonContiguousString       = 0xd0; //Given CurveString is not a contiguous collection.

	/**
	* Exception thrown when illegal arguments are used to construct a geometry.
	*/
	public IllegalGeometryException()
		{
		// Leaves the message null; init still runs so the indices start at -1 and not at Java's
		// default of 0.
		super();
		init();
		}

	public IllegalGeometryException(String message)
		{
		super(message);
		init();
		}

	/**
	 * init runs before the assignment because init clears igeometry to null; reversing the two
	 * lines would discard the passed object.
	 */
	public IllegalGeometryException(String message, Object igeometry)
		{
		super(message);
		init();
		this.igeometry = igeometry;
		}

	/**
	 * Called by every constructor so that all three start from the same defaults.
	 */
	private void init()
		{
		ErrorCode = 0;
		ParentGeometryType = null;
		GeometryType = null;
		// -1 is used for all four indices because it can never be a real array position, while 0
		// would look like the first element.
		CollectionElementIndex = -1;
		InteriorRingIndex = -1;
		SegmentIndex = -1;
		CoordPointIndex = -1;
		igeometry = null;
		// Defaults to true, so isCurveStringClose reports true unless setCurveStringClose(false)
		// is called.
		CurveStringClose = true;
		gcChildError = null;
		}

	public void setParentGeometryType(Class geometryType)
		{
		this.ParentGeometryType = geometryType;
		}
	public void setGeometryType(Class geometryType)
		{
		this.GeometryType = geometryType;
		}
	/**
	 * Accepts any int. A value that matches no constant, for example 42, makes every isX predicate
	 * return false while getErrorCode still returns 42.
	 */
	public void setErrorCode(int value)
		{
		this.ErrorCode = value;
		}

	public void setCollectionElementIndex(int value)
		{
		this.CollectionElementIndex = value;
		}
	public void setInteriorRingIndex(int value)
		{
		this.InteriorRingIndex = value;
		}
	public void setSegmentIndex(int value)
		{
		this.SegmentIndex = value;
		}
	public void setCoordPointIndex(int value)
		{
		this.CoordPointIndex = value;
		}
	public void setCurveStringClose(boolean sclose)
		{
		this.CurveStringClose = sclose;
		}
	public void setInvalidGeometry(Object igeom)
		{
		this.igeometry = igeom;
		}

	/**
	 * Holds one child error; a later call replaces it, and null is accepted.
	 */
	public void setGCChildError(IllegalGeometryException ge)
		{
		this.gcChildError = ge;
		}

	/**
	 * Each setErrorX stores one constant and overwrites any earlier code. For example, calling
	 * setErrorExtRingNotClose and then setErrorIntRingNotClose leaves 0xCD, so isExtRingNotClose
	 * is false.
	 */
	public void setErrorCoordPointEqual()
		{
		this.ErrorCode = CoordPointEqual;
		}

	public void setErrorMPointContainNP()
		{
		this.ErrorCode = MPointContainNP;
		}

	public void setErrorMLineStringContainNL()
		{
		this.ErrorCode = MLineStringContainNL;
		}

	public void setErrorMCurveStringContainNC()
		{
		this.ErrorCode = MCurveStringContainNC;
		}
	public void setErrorMPolygonContainNP()
		{
		this.ErrorCode = MPolygonContainNP;
		}
	public void setErrorMCurvePolygonContainNCP()
		{
		this.ErrorCode = MCurvePolygonContainNCP;
		}
	public void setErrorLineStringContainNLSeg()
		{
		this.ErrorCode = LineStringContainNLSeg;
		}
	public void setErrorInvalidGeometryType()
		{
		this.ErrorCode = InvalidGeometryType;
		}
	public void setErrorInvalidSegmentType()
		{
		this.ErrorCode = InvalidSegmentType;
		}
	public void setErrorInvalidCoordinate()
		{
		this.ErrorCode = InvalidCoordinate;
		}
	public void setErrorNullSegmentObject()
		{
		this.ErrorCode = NullSegmentObject;
		}
	public void setErrorDiffCoordSys()
		{
		this.ErrorCode = DiffCoordSys;
		}
	public void setErrorLineSegLessTTwoPt()
		{
		this.ErrorCode = LineSegLessTTwoPt;
		}
	public void setErrorArcLessTThreePt()
		{
		this.ErrorCode = ArcLessTThreePt;
		}
	public void setErrorSplineLessTTwoPt()
		{
		this.ErrorCode = SplineLessTTwoPt;
		}

	public void setErrorSplineTwoPtNoTagent()
		{
		this.ErrorCode = SplineTwoPtNoTagent;
		}
	public void setErrorExtRingNotClose()
		{
		this.ErrorCode = ExtRingNotClose;
		}
	public void setErrorIntRingNotClose()
		{
		this.ErrorCode = IntRingNotClose;
		}
	/**
	 * Stores NullGeometryObject, so the matching test is isNullGeometryObject, not a method named
	 * after this setter.
	 */
	public void setErrorNullObject()
		{
		this.ErrorCode = NullGeometryObject;
		}
	public void setErrorNullCoordPointArray()
		{
		this.ErrorCode = NullCoordPointArray;
		}
	public void setErrorNullSegmentArray()
		{
		this.ErrorCode = NullSegmentArray;
		}
	public void setErrorNonContiguousString()
		{
		this.ErrorCode = NonContiguousString;
		}

	public Class getParentGeometryType()
		{
		return this.ParentGeometryType;
		}

	/**
	 * Returns the class stored by setGeometryType; no method named setInvalidGeometryType exists.
	 */
	public Class getInvalidGeometryType()
		{
		return this.GeometryType;
		}
	/**
	 * Returns the object given to the two-argument constructor or to setInvalidGeometry, whichever
	 * ran last, or null if neither did.
	 */
	public Object getInvalidGeometry()
		{
		return this.igeometry;
		}
	/**
	 * The raw code, for callers that switch on it instead of calling the isX predicates.
	 */
	public int getErrorCode()
		{
		return this.ErrorCode;
		}

	/**
	 * Returns -1 unless setCollectionElementIndex was called; the same holds for the other three
	 * index getters.
	 */
	public int getCollectionElementIndex()
		{
		return this.CollectionElementIndex;
		}
	public int getInteriorRingIndex()
		{
		return this.InteriorRingIndex;
		}
	public int getSegmentIndex()
		{
		return this.SegmentIndex;
		}
	public int getCoordPointIndex()
		{
		return this.CoordPointIndex;
		}
	/**
	 * Returns null unless setGCChildError was called, so a caller walking nested errors stops when
	 * this is null.
	 */
	public IllegalGeometryException getGCChildError()
		{
		return this.gcChildError;
		}

	public boolean isCurveStringClose()
		{
		return this.CurveStringClose;
		}

	/**
	 * Every isX predicate follows this pattern and compares the stored code with one constant.
	 * Because only one code is stored, at most one predicate returns true at a time: after
	 * setErrorExtRingNotClose the code is 0xCC (204), isExtRingNotClose is true and
	 * isIntRingNotClose, which tests 0xCD, is false.
	 */
	public boolean isCoordPointEqual()
		{
		boolean result = false;
		if( getErrorCode() == CoordPointEqual )
			result = true;
		return result;
		}
	public boolean isMPointContainNP()
		{
		boolean result = false;
		if( getErrorCode() == MPointContainNP )
			result = true;
		return result;
		}
	public boolean isMLineStringContainNL()
		{
		boolean result = false;
		if( getErrorCode() == MLineStringContainNL )
			result = true;
		return result;
		}
	public boolean isMCurveStringContainNC()
		{
		boolean result = false;
		if( getErrorCode() == MCurveStringContainNC )
			result = true;
		return result;
		}
	public boolean isMPolygonContainNP()
		{
		boolean result = false;
		if( getErrorCode() == MPolygonContainNP )
			result = true;
		return result;
		}
	public boolean isMCurvePolygonContainNCP()
		{
		boolean result = false;
		if( getErrorCode() == MCurvePolygonContainNCP )
			result = true;
		return result;
		}
	public boolean isLineStringContainNLSeg()
		{
		boolean result = false;
		if( getErrorCode() == LineStringContainNLSeg )
			result = true;
		return result;
		}

	public boolean isInvalidGeometryType()
		{
		boolean result = false;
		if( getErrorCode() == InvalidGeometryType )
			result = true;
		return result;
		}
	public boolean isInvalidSegmentType()
		{
		boolean result = false;
		if( getErrorCode() == InvalidSegmentType )
			result = true;
		return result;
		}
	/**
	 * True only after setErrorNullObject, since that setter is the only one that stores this
	 * constant apart from a raw setErrorCode(0x66).
	 */
	public boolean isNullGeometryObject()
		{
		boolean result = false;
		if( getErrorCode() ==  NullGeometryObject)
			result = true;
		return result;
		}
	public boolean isInvalidCoordinate()
		{
		boolean result = false;
		if( getErrorCode() ==  InvalidCoordinate)
			result = true;
		return result;
		}
	public boolean isNullSegmentObject()
		{
		boolean result = false;
		if( getErrorCode() == NullSegmentObject )
			result = true;
		return result;
		}
	public boolean isDiffCoordSys()
		{
		boolean result = false;
		if( getErrorCode() == DiffCoordSys )
			result = true;
		return result;
		}
	public boolean isLineSegLessTTwoPt()
		{
		boolean result = false;
		if( getErrorCode() == LineSegLessTTwoPt )
			result = true;
		return result;
		}
	public boolean isArcLessTThreePt()
		{
		boolean result = false;
		if( getErrorCode() == ArcLessTThreePt )
			result = true;
		return result;
		}
	public boolean isSplineLessTTwoPt()
		{
		boolean result = false;
		if( getErrorCode() == SplineLessTTwoPt )
			result = true;
		return result;
		}

	public boolean isSplineTwoPtNoTagent()
		{
		boolean result = false;
		if( getErrorCode() == SplineTwoPtNoTagent )
			result = true;
		return result;
		}
	public boolean isExtRingNotClose()
		{
		boolean result = false;
		if( getErrorCode() == ExtRingNotClose )
			result = true;
		return result;
		}
	public boolean isIntRingNotClose()
		{
		boolean result = false;
		if( getErrorCode() == IntRingNotClose )
			result = true;
		return result;
		}
	public boolean isNullCoordPointArray()
		{
		boolean result = false;
		if( getErrorCode() == NullCoordPointArray )
			result = true;
		return result;
		}
	public boolean isNullSegmentArray()
		{
		boolean result = false;
		if( getErrorCode() == NullSegmentArray )
			result = true;
		return result;
		}
	/**
	 * 0xD0 (208) is the highest code defined, so any value passed to setErrorCode above it matches
	 * no predicate.
	 */
	public boolean isNonContiguousString()
		{
		boolean result = false;
		if( getErrorCode() == NonContiguousString )
			result = true;
		return result;
		}
}

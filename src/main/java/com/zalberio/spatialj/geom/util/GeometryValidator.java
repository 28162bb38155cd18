/*
 * Checks geometry objects for structural validity and throws IllegalGeometryException, tagged with
 * an error code and position data, at the first problem found. isValidGeometry picks a private
 * validator from the runtime type through an ordered instanceof chain. Collection validators loop
 * over their members, call the single-geometry validators and stamp the member index on any
 * failure. Polygon validators compare the rings' coordinate systems and then check each ring's
 * segments with a ring tag that makes closure mandatory. String validators check every segment,
 * then contiguity, then closure, and segment validators check point counts, NaN coordinates and
 * repeated adjacent points. The class keeps no state, so calls need no particular order.
 */
package com.zalberio.spatialj.geom.util;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.spatialj.geom.CircularArc;
import com.zalberio.spatialj.geom.Line;
import com.zalberio.spatialj.geom.Point;
import com.zalberio.spatialj.geom.Polygon;
import com.zalberio.spatialj.geom.Spline;
import com.zalberio.spatialj.geom.Segment;
import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.geom.RingSurface;
import com.zalberio.spatialj.geom.MultiPolygon;
import com.zalberio.spatialj.geom.SurfaceCollectionBase;
import com.zalberio.spatialj.geom.MutablePoint;
import com.zalberio.spatialj.geom.CoordArrayPolyline;
import com.zalberio.spatialj.geom.Polyline;
import com.zalberio.spatialj.geom.MultiLine;
import com.zalberio.spatialj.geom.MultiCurveBase;
import com.zalberio.spatialj.geom.GeometryCollection;
import com.zalberio.spatialj.geom.OrientedPoint;
import com.zalberio.spatialj.geom.MultiGeometry;

/**
 *  CLASS    GeometryValidator
 *
 *  DESCRIPTION
 *	  Validates the geometry object, segment object, as well as other smaller
 *  components.
 *  An IllegalGeometryException describing the error is thrown when the
 *  geometry is invalid.
 *
 */
public final class GeometryValidator
{
/*
 ****************************************************************************************
 *	  CONSTANT VARIABLES
 ******************************************************************************
 */

    public static final int VALIDATE_MODEL = 1; //Tag for model validation
    public static final int VALIDATE_PROPERTIES = 2; //Tag for model/properties validation
    public static final int VALIDATE_TOPOLOGY = 3;//Tag for model/properties/topology validation

    /**
     * Private constructor keeps the class from being instantiated; every entry point is static.
     */
    private GeometryValidator() {}

	/**
	 * Checks the passed-in geom.  If it is not valid, an IllegalGeometryException
	 * which wraps some information about the error is thrown.
	 * Null geometry and empty geometry are viewed as valid and
	 * will cause no IllegalGeometryException to be thrown out at all.
	 * @param g The geometry to be checked.
	 * @param validateLevel The level of validation
	 * @return Returns <code>true</code> when no exception is thrown.
	 * @throws IllegalGeometryException
	 */
	public static boolean isValidGeometry(Geometry2 g, int validateLevel)
        throws IllegalGeometryException
	{
		// Every recognised branch overwrites this with its validator's result, and those
		// validators either return true or throw, so a normal return always yields true.
		boolean validgeom = false;

        // null and empty geometry are valid
        if ((g == null)|| g.isEmpty())
			return true;

        // The tests run top to bottom and the first match wins, so a geometry that is an instance
        // of several listed types goes to the earliest branch; for example a CoordArrayPolyline,
        // which is also a Polyline, is checked as a line string and never reaches the curve-string
        // branch.
        if (g instanceof OrientedPoint)
            validgeom = validateXyPoint( (OrientedPoint) g, validateLevel);

        else if (g instanceof Point)
            validgeom = validatePoint((Point)g, validateLevel);

		else if (g instanceof CoordArrayPolyline)
            validgeom = validateLineString((CoordArrayPolyline)g, validateLevel);

		else if (g instanceof Polyline)
            validgeom = validateCurveString((Polyline)g, validateLevel);


        else if (g instanceof Polygon)
			validgeom = validatePolygon((Polygon)g, validateLevel);

		else if (g instanceof RingSurface)
            validgeom = validateCurvePolygon((RingSurface)g, validateLevel);

        else if (g instanceof MultiGeometry)
            validgeom = validateMultiPoint((MultiGeometry)g, validateLevel);

        else if (g instanceof MultiLine)
            validgeom = validateMultiLineString((MultiLine)g, validateLevel);

        else if (g instanceof MultiCurveBase)
            validgeom = validateMultiCurveString((MultiCurveBase)g, validateLevel);

        else if (g instanceof MultiPolygon)
            validgeom = validateMultiPolygon((MultiPolygon)g, validateLevel);

		else if (g instanceof SurfaceCollectionBase)
			validgeom = validateMultiCurvePolygon(
                    (SurfaceCollectionBase)g, validateLevel);

		else
		if (g instanceof GeometryCollection)
			validgeom = validateGeometryCollection(
                    (GeometryCollection)g, validateLevel);

		else
		{
            // geometry type not recognized.
            IllegalGeometryException IE = new IllegalGeometryException(
                    "The Geometry type cannot be recognised.", g);
			// The error code lets a caller tell an unrecognised geometry type apart from a
			// structural error without parsing the message.
			IE.setErrorInvalidGeometryType();
			throw IE;
		}

        // Reached only when the selected validator returned normally.
        return(validgeom);
	}

    /**
     * Public entry for a standalone segment: it goes through validateSegment with ringTag 0, the
     * value this class uses for anything that is not a polygon ring, so a null segment returns
     * true and an unknown segment type throws.
     */
    public static boolean isValidSegment(Segment s, int validateLevel)
        throws IllegalGeometryException
    {
        int ringTag = 0;
        return(validateSegment(s, validateLevel, ringTag));
    }

    // Validate point
    private static boolean validatePoint(Point point, int validateLevel )
        throws IllegalGeometryException
    {
        // Null counts as valid here, matching the top-level rule for null geometry.
        if (point == null)
            return true;

        // Only NaN is rejected; infinite or very large coordinates pass this test.
        if (   (Double.isNaN(point.getX()) )
            || (Double.isNaN(point.getY())) )
        {
            IllegalGeometryException IE = new IllegalGeometryException(
                    "The Geometry type cannot be recognised.", point);
            IE.setErrorInvalidGeometryType();
            throw IE;
        }

        return(true);
    }

    // Validate xypoint
    private static boolean validateXyPoint(
            OrientedPoint point, int validateLevel )
        throws IllegalGeometryException
    {

        // A null point passes, as in validatePoint.
        if (point == null)
            return true;

        // Same test as validatePoint, on X and Y only, so an OrientedPoint with finite X and Y
        // passes whatever else it holds.
        if (   (Double.isNaN(point.getX()) )
            || (Double.isNaN(point.getY())) )
        {
            IllegalGeometryException IE = new IllegalGeometryException(
                    "The Geometry type cannot be recognised.", point);
            IE.setErrorInvalidGeometryType();
            throw IE;
        }

        return(true);
    }

    // Validate line segment
    private static boolean validateLine(Line line, int validateLevel )
        throws IllegalGeometryException
    {
        // ringTag 0 marks a non-ring, so no closure rule applies anywhere below.
        int ringTag = 0;
        return validateLineSegment(line, validateLevel, ringTag);
    }

    // Validate static arc segment
    private static boolean validateArc(CircularArc arc, int validateLevel )
        throws IllegalGeometryException
    {
        // Delegates with ringTag 0; the arc itself must still have at least three points.
        int ringTag = 0;
        return(validateArcSegment(arc, validateLevel, ringTag));
    }

    // Validate static spline segment
    private static boolean validateSpline(Spline spline, int validateLevel )
        throws IllegalGeometryException
    {
        // Delegates with ringTag 0; the spline itself must still have at least two points and,
        // with exactly two, a tangent.
        int ringTag = 0;
        return(validateSplineSegment(spline, validateLevel, ringTag));
    }

    // Validate static line string
    private static boolean validateLineString(
            CoordArrayPolyline lineString, int validateLevel )
        throws IllegalGeometryException
    {
        // With ringTag 0 an open line string is accepted; closure is enforced only when the tag is
        // positive, as for polygon rings.
        int ringTag = 0;
        return(validateLineStringSegments(lineString, validateLevel, ringTag));
    }

    // Validate static curve string
    private static boolean validateCurveString(
            Polyline curveString, int validateLevel )
        throws IllegalGeometryException
    {
        // Same as validateLineString, but the curve-string check also accepts arc and spline
        // segments.
        int ringTag = 0;
        return(validateCurveStringSegments(curveString, validateLevel, ringTag));
    }

    // Validate polygon
    private static boolean validatePolygon(Polygon poly, int validateLevel )
        throws IllegalGeometryException
    {
        // Local working values; the method's outcome comes only from the exceptions thrown below.
        boolean errorIntrRingNotSameProj = false, errorIntrRingNotClose = false;
        int i=0;
        Object polygonproj = null, ringproj = null, td = null;

        // check for empty polygon object
        if ((poly == null) || poly.isEmpty() || poly.getNumRings() == 0)
            return true;

        // check for null exterior ring
        Polyline extring = poly.getExteriorRing();
        // A polygon that has rings but no exterior ring is rejected with a null-object error
        // before any ring is examined.
        if (extring == null)
        {
            IllegalGeometryException IE = new IllegalGeometryException(
                    "The polygon object contains null exterior ring.", poly);
            IE.setErrorNullObject();
            throw IE;
        }


        // Get the spatial reference
        polygonproj = poly.getSpatialReference();

        // Check spatial references of the exterior ring
        ringproj = extring.getSpatialReference();
        // Throws only when both references are CoordSys instances that differ; such an exception
        // leaves here without a ring index, which separates an exterior-ring mismatch from the
        // interior-ring mismatches handled below.
        boolean validProj = validateSpatialReference(polygonproj, ringproj);

        // Check line string segments of exterior ring
        int ringTag = 1;
        // ringTag 1 makes the segment check require the exterior ring to be closed and report the
        // exterior-ring-not-closed code if it is not.
        boolean extringvalid = validateLineStringSegments(
                extring, validateLevel, ringTag);
        // numRings counts the exterior ring too, so interior rings sit at indices 0 to numRings-2;
        // with 3 rings the loops below visit interior indices 0 and 1.
        int numRings = poly.getNumRings();


        if (numRings > 1)
        {
            // Precondition: the interior array holds at least numRings-1 entries, since every loop
            // below indexes it up to numRings-2.
            Polyline[] intringarray = poly.getInteriorRingArray();
            //Check for null refs to intering objects prior to
            //using in next checks
            for( i = 0 ; i<numRings -1;i++ )
            {
                // Nulls are checked in a separate first pass, so the later passes never call a
                // method on a null ring.
                if (intringarray[i] == null)
                {
                    IllegalGeometryException IE = new IllegalGeometryException(
                            "The polygon object contains null interior ring.",
                            poly);
                    IE.setErrorNullObject();
                    throw IE;
                }
            }

            // Check spatial references of all interior rings
            for( i = 0; i<numRings-1; i++ )
            {
                // The three passes run in turn, so a null interior ring anywhere is reported
                // before any coordinate-system mismatch, and any mismatch before any ring-shape
                // error.
                td = intringarray[i].getSpatialReference();
                try
                {
                    validProj = validateSpatialReference(polygonproj, td);
                }
                catch(IllegalGeometryException IE)
                {
                    errorIntrRingNotSameProj = true;
                    // The same exception is rethrown after recording i, the 0-based interior ring
                    // index that does not count the exterior ring.
                    IE.setInteriorRingIndex(i);
                    throw IE;
                }
            }

            for( i = 0; i< numRings-1; i++ )
            {
                try
                {
                    // ringTag 2 selects the interior-ring-not-closed error code for an open ring.
                    ringTag = 2;
                    boolean intringvalid = validateLineStringSegments(
                            intringarray[i], validateLevel, ringTag);
                }
                catch(IllegalGeometryException IE)
                {
                    // Segment-level errors already carry a segment index; this adds which interior
                    // ring they came from.
                    IE.setInteriorRingIndex(i);
                    throw IE;
                }
            }
        }
        // Reached only when every ring passed.
        return(true);
    }

    // Validate curve polygon
    private static boolean validateCurvePolygon(
            RingSurface cpoly, int validateLevel )
        throws IllegalGeometryException
    {
        // Check for valid boundary
        boolean errorIntrRingNotSameProj = false, errorIntrRingNotClose = false;
        // Same flow as validatePolygon, except that ring segments go through the curve-string
        // check, which allows arcs and splines inside rings.
        int i=0;
        Object polygonproj = null, ringproj = null, td = null;

        // check for empty curve polygon object
        if ((cpoly == null) || cpoly.isEmpty() || cpoly.getNumRings() == 0)
            return true;

        // check for null exterior ring
        Polyline extring = cpoly.getExteriorRing();
        // An exterior ring that is null is rejected before any spatial reference is read.
        if (extring == null)
        {
            IllegalGeometryException IE = new IllegalGeometryException(
                    "The polygon object contains null exterior ring.", cpoly);
            IE.setErrorNullObject();
            throw IE;
        }


        // Get the spatial reference
        polygonproj = cpoly.getSpatialReference();

        // Check spatial references of the exterior ring
        ringproj = extring.getSpatialReference();
        // A mismatch between the surface and the exterior ring propagates with no ring index set.
        boolean validProj = validateSpatialReference(polygonproj, ringproj);

        // Check curve string segments of exterior ring
        int ringTag = 1;
        // ringTag 1 enforces exterior-ring closure; unlike the line-string check, segments of any
        // type that validateSegment recognises are accepted.
        boolean extringvalid = validateCurveStringSegments(
                extring, validateLevel, ringTag);
        int numRings = cpoly.getNumRings();


        if (numRings > 1)
        {
            // Precondition: at least numRings-1 interior entries, because index numRings-2 is
            // read.
            Polyline[] intringarray = cpoly.getInteriorRingArray();
            //Check for null refs to intering objects prior to
            //using in next checks
            for( i = 0 ; i<numRings -1;i++ ){
                if (intringarray[i] == null)
                {
                    IllegalGeometryException IE = new IllegalGeometryException(
                            "The polygon object contains null interior ring.",
                            cpoly);
                    // This null-ring error carries the interior index of the first null entry.
                    IE.setInteriorRingIndex(i);
                    IE.setErrorNullObject();
                    throw IE;
                }
            }

            // Check spatial references of all interior rings
            for( i = 0; i<numRings-1; i++ )
            {
                td = intringarray[i].getSpatialReference();
                try{
                    // Each interior ring is compared with the surface's own reference, not with
                    // the exterior ring's.
                    validProj = validateSpatialReference(polygonproj, td);
                }
                catch(IllegalGeometryException IE)
                {
                    errorIntrRingNotSameProj = true;
                    IE.setInteriorRingIndex(i);
                    throw IE;
                }
            }

            for( i = 0; i< numRings-1; i++ ){
                try{
                    // ringTag 2 turns an open interior ring into an interior-ring-not-closed
                    // error.
                    ringTag = 2;
                    boolean intringvalid = validateCurveStringSegments(
                            intringarray[i], validateLevel, ringTag);
                }
                catch(IllegalGeometryException IE){
                    // Adds the interior ring index to the segment-level detail already on the
                    // exception.
                    IE.setInteriorRingIndex(i);
                    throw IE;
                }
            }
        }
        // Reached only when every ring passed.
        return(true);
    }

    // Validate multi point
    private static boolean validateMultiPoint(
            MultiGeometry multipoint, int validateLevel )
        throws IllegalGeometryException
    {
        int i = 0;

        // check for empty multipoint object
        if ((multipoint == null) || multipoint.isEmpty())
            return true;

        // A zero count is treated as empty even when isEmpty returned false.
        int geomCount = multipoint.getNumGeometries();
        if (geomCount == 0)
            return true;

        // Only the first geomCount entries are examined, so the array must hold at least that
        // many.
        Geometry2[] geomArray = multipoint.getGeometryArray();

        for( i = 0; i < geomCount; i++ )
        {
            // A null member fails the whole multipoint with a null-object error naming the
            // collection.
            if( geomArray[i] == null )
            {
                IllegalGeometryException IE = new IllegalGeometryException(
                        "The multipoint object contains null geometry.",
                        multipoint);
                IE.setErrorNullObject();
                throw IE;
            }

            // OrientedPoint is tested before Point, so an element that is both gets the
            // OrientedPoint check.
            if( geomArray[i] instanceof OrientedPoint )
            {
                try
                {
                    boolean value = validateXyPoint(
                            (OrientedPoint)geomArray[i], validateLevel);
                }
                catch(IllegalGeometryException IE)
                {
                    // The member index lets the caller find which point held the NaN coordinate.
                    IE.setCollectionElementIndex(i);
                    throw IE;
                }
            }

            else if( geomArray[i] instanceof Point )
            {
                try
                {
                    boolean value = validatePoint( (Point)geomArray[i],
                            validateLevel);
                }
                catch(IllegalGeometryException IE)
                {
                    IE.setCollectionElementIndex(i);
                    throw IE;
                }
            }

            else
            {
                // Any member that is not a point is rejected with its index, and the exception
                // refers to that member rather than to the collection.
                IllegalGeometryException IE = new IllegalGeometryException(
                        "MultiPoint contains non-point objects.", geomArray[i]);
                IE.setErrorMPointContainNP();
                IE.setCollectionElementIndex(i);
                throw IE;
            }
        }
        return(true);
    }
    // Validate multi line string
    private static boolean validateMultiLineString(
            MultiLine mstring, int validateLevel )
        throws IllegalGeometryException
    {
        int i = 0;

        // Null or empty collections are valid, as at the top level.
        if ((mstring == null) || mstring.isEmpty() )
            return true;

        // A zero count returns true before the geometry array is requested.
        int geomCount = mstring.getNumGeometries();
        if (geomCount == 0)
            return true;

        Geometry2[] geomArray = mstring.getGeometryArray();

        // Only the first geomCount entries are visited.
        for( i = 0; i < geomCount; i++ )
        {
            if( geomArray[i] == null )
            {
                // A null member stops validation at once with a null-object error on the
                // collection.
                IllegalGeometryException IE = new IllegalGeometryException(
                        "The MutliLineString contains null geometry.",
                        mstring);
                IE.setErrorNullObject();
                throw IE;
            }
            // Only CoordArrayPolyline members are accepted; any other type, a plain Polyline
            // included, falls to the error branch below.
            if (geomArray[i] instanceof CoordArrayPolyline)
            {
                try{
                    // Members are checked with ringTag 0, so open line strings are valid members.
                    boolean value = validateLineString(
                            (CoordArrayPolyline)(geomArray[i]), validateLevel);
                }
                catch(IllegalGeometryException IE){
                    IE.setCollectionElementIndex( i );
                    throw IE;
                }
            }
            else
            {
                // Error code and member index identify the first member of the wrong type.
                IllegalGeometryException IE = new IllegalGeometryException(
                        "MultiLineString contains non-LineString object.",
                        geomArray[i]);
                IE.setErrorMLineStringContainNL();
                IE.setCollectionElementIndex(i);
                throw IE;
            }
        }
        return(true);
    }

    // Validate multi curve string
    private static boolean validateMultiCurveString(
            MultiCurveBase mcstring, int validateLevel )
        throws IllegalGeometryException
    {
        int i = 0;

        // check for empty multicurvestring object
        if ((mcstring == null) || mcstring.isEmpty())
            return true;

        // A zero count is valid even when isEmpty returned false.
        int geomCount = mcstring.getNumGeometries();
        if (geomCount == 0)
            return true;

        Geometry2[] geomArray = mcstring.getGeometryArray();

        // Members are checked in order and the first failure ends the loop.
        for( i = 0; i < geomCount; i++ )
        {
            if( geomArray[i] == null )
            {
                // A null member is reported against the whole collection.
                IllegalGeometryException IE = new IllegalGeometryException(
                        "The MutliCurveString contains null geometry.",
                        mcstring);
                IE.setErrorNullObject();
                throw IE;
            }

            // CoordArrayPolyline is tested before Polyline, so line-string members get the
            // stricter check that rejects non-Line segments.
            if (geomArray[i] instanceof CoordArrayPolyline)
            {
                try
                {
                    boolean value = validateLineString(
                            (CoordArrayPolyline)geomArray[i], validateLevel);
                }
                catch(IllegalGeometryException IE)
                {
                    IE.setCollectionElementIndex(i);
                    throw IE;
                }
            }

            else if (geomArray[i] instanceof Polyline)
            {
                try
                {
                    // Any other Polyline is checked as a curve string, which allows arcs and
                    // splines; both paths use ringTag 0, so open members pass.
                    boolean value = validateCurveString(
                            (Polyline)geomArray[i], validateLevel);
                }
                catch(IllegalGeometryException IE){
                    IE.setCollectionElementIndex(i);
                    throw IE;
                }
            }

            else
            {
                // Members that are neither kind of polyline are rejected with their index.
                IllegalGeometryException IE = new IllegalGeometryException(
                        "MultiCurveString contains non-CurveString object.",
                        geomArray[i]);
                IE.setErrorMCurveStringContainNC();
                IE.setCollectionElementIndex(i);
                throw IE;
            }
        }
        return(true);
    }

    // Validate multi polygon
    private static boolean validateMultiPolygon(
            MultiPolygon mpoly, int validateLevel )
        throws IllegalGeometryException
    {
        int i = 0;

        // Null or empty collections pass.
        if ((mpoly == null) || mpoly.isEmpty() )
            return true;

        // A zero count passes before the array is read.
        int geomCount = mpoly.getNumGeometries();
        if (geomCount == 0)
            return true;

        Geometry2[] geomArray = mpoly.getGeometryArray();

        for( i = 0; i < geomCount; i++ )
        {
            if( geomArray[i] == null )
            {
                IllegalGeometryException IE = new IllegalGeometryException(
                        "The MutliPolygon contains null geometry.", mpoly);
                // Unlike the multipoint and multi-line checks, this null-member error carries the
                // member index.
                IE.setCollectionElementIndex(i);
                IE.setErrorNullObject();
                throw IE;
            }

            // Only Polygon members are accepted.
            if (geomArray[i] instanceof Polygon)
            {
                try
                {
                    // Ring, coordinate-system and closure checks all happen inside
                    // validatePolygon; a failure there gets the member index added here.
                    boolean value = validatePolygon(
                            (Polygon)geomArray[i], validateLevel);
                }
                catch(IllegalGeometryException IE)
                {
                    IE.setCollectionElementIndex(i);
                    throw IE;
                }
            }

            else
            {
                // Any non-Polygon member, including other surface types, is rejected with its
                // index.
                IllegalGeometryException IE = new IllegalGeometryException(
                        "MultiPolygon contains non-Polygon object.",
                        geomArray[i]);
                IE.setErrorMPolygonContainNP();
                IE.setCollectionElementIndex(i);
                throw IE;
            }
        }
        return(true);
    }

    // Validate multi curve polygon
    private static boolean validateMultiCurvePolygon(
            SurfaceCollectionBase mcpoly, int validateLevel )
        throws IllegalGeometryException
    {
        int i = 0;

        // check for empty multicurvepolygon object
        if ((mcpoly == null) || mcpoly.isEmpty())
            return true;

        // A zero count passes even when isEmpty returned false.
        int geomCount = mcpoly.getNumGeometries();
        if (geomCount == 0)
            return true;

        Geometry2[] geomArray = mcpoly.getGeometryArray();

        for( i = 0; i < geomCount; i++ )
        {
            if( geomArray[i] == null )
            {
                // The null member's index is recorded before the exception leaves.
                IllegalGeometryException IE = new IllegalGeometryException(
                        "The MutliPolygon contains null geometry.", mcpoly);
                IE.setCollectionElementIndex(i);
                IE.setErrorNullObject();
                throw IE;
            }

            // Polygon is tested before RingSurface, so a member that is both gets the line-string
            // ring checks rather than the curve-string ones.
            if (geomArray[i] instanceof Polygon)
            {
                try
                {
                    boolean value = validatePolygon(
                            (Polygon)geomArray[i],validateLevel);
                }
                catch(IllegalGeometryException IE)
                {
                    IE.setCollectionElementIndex( i );
                    throw IE;
                }
            }

            else if (geomArray[i] instanceof RingSurface)
            {
                try
                {
                    // Other RingSurface members get curve-polygon checks, which allow curved ring
                    // segments.
                    boolean value = validateCurvePolygon(
                            (RingSurface)geomArray[i],validateLevel);
                }
                catch(IllegalGeometryException IE){
                    IE.setCollectionElementIndex( i );
                    throw IE;
                }
            }
            else
            {
                // Members that are neither surface type are rejected with their index.
                IllegalGeometryException IE = new IllegalGeometryException(
                        "MultiCurvePolygon contains non-CurvePolygon object.",
                        geomArray[i]);
                IE.setErrorMCurvePolygonContainNCP();
                IE.setCollectionElementIndex(i);
                throw IE;
            }
        }
        return(true);
    }

    // Validate geometry collection
    private static boolean validateGeometryCollection(
        GeometryCollection gcol, int validateLevel )
    throws IllegalGeometryException
    {
        int i = 0;

        // check for empty geomcollection object
        if ((gcol == null) || gcol.isEmpty())
            return true;

        // A zero count returns true before the array is read.
        int geomCount = gcol.getNumGeometries();
        if (geomCount == 0)
            return true;

        Geometry2[] geomArray = gcol.getGeometryArray();

        // Holds the wrapping exception built when a nested collection member fails.
        IllegalGeometryException IChildE;
        for( i = 0; i < geomCount; i++ )
        {
            if( geomArray[i] == null )
            {
                // A null member is reported with its index against the whole collection.
                IllegalGeometryException IE = new IllegalGeometryException(
                    "The collection contains null geometry.", gcol);
                IE.setCollectionElementIndex(i);
                IE.setErrorNullObject();
                throw IE;
            }

            // Members are matched in the same order as in isValidGeometry, so each simple member
            // reaches the same validator it would reach on its own.
            if (geomArray[i] instanceof OrientedPoint)
            {
                try
                {
                    boolean result = validateXyPoint(
                            (OrientedPoint)geomArray[i], validateLevel);
                }
                catch(IllegalGeometryException IE)
                {
                    // For a simple member the exception is rethrown with this level's member index
                    // set.
                    IE.setCollectionElementIndex(i);
                    throw IE;
                }
            }

            else if (geomArray[i] instanceof Point)
            {
                try
                {
                    boolean result = validatePoint(
                            (Point)geomArray[i], validateLevel);
                }
                catch(IllegalGeometryException IE)
                {
                    IE.setCollectionElementIndex(i);
                    throw IE;
                }
            }

            else if (geomArray[i] instanceof CoordArrayPolyline)
            {
                try
                {
                    boolean result =
                            validateLineString(
                            (CoordArrayPolyline)geomArray[i], validateLevel);
                }
                catch(IllegalGeometryException IE)
                {
                    IE.setCollectionElementIndex( i );
                    throw IE;
                }
            }

            else if (geomArray[i] instanceof Polyline)
            {
                try
                {
                    boolean result =
                            validateCurveString(
                            (Polyline)geomArray[i], validateLevel);
                }
                catch(IllegalGeometryException IE)
                {
                    IE.setCollectionElementIndex(i);
                    throw IE;
                }
            }

            else if( geomArray[i] instanceof Polygon )
            {
                try
                {
                    boolean result =
                            validatePolygon( (Polygon)geomArray[i],  validateLevel);
                }
                catch(IllegalGeometryException IE)
                {
                    IE.setCollectionElementIndex(i);
                    throw IE;
                }
            }

            else if( geomArray[i] instanceof RingSurface )
            {
                try
                {
                    boolean result =
                            validateCurvePolygon(
                            (RingSurface)geomArray[i], validateLevel);
                }
                catch(IllegalGeometryException IE)
                {
                    IE.setCollectionElementIndex( i );
                    throw IE;
                }
            }

            else if( geomArray[i] instanceof MultiGeometry )
            {
                try
                {
                    boolean result =
                            validateMultiPoint(
                            (MultiGeometry)geomArray[i], validateLevel);
                }
                catch(IllegalGeometryException IE)
                {
                    // A nested collection's exception already holds the index of the failing
                    // member inside that child, so a new exception is built instead of overwriting
                    // it; for example, if member 2 is a MultiPolygon whose member 1 is bad, the
                    // new exception records 2 and keeps the inner one, indexed 1, as its child
                    // error.
                    IChildE = new IllegalGeometryException(
                            IE.getMessage(), geomArray[i]);
                    // Copying the child's error code lets a caller react to the root cause without
                    // walking the chain.
                    IChildE.setErrorCode( IE.getErrorCode() );
                    IChildE.setCollectionElementIndex(i);
                    IChildE.setGCChildError( IE );

                    throw IChildE;
                }
            }

            else if( geomArray[i] instanceof MultiLine )
            {
                try
                {
                    boolean result =
                            validateMultiLineString(
                            (MultiLine)geomArray[i], validateLevel);
                }
                catch(IllegalGeometryException IE)
                {
                    // Same wrapping as for a multipoint member: this level's index on the new
                    // exception, the child's index kept on the nested one.
                    IChildE = new IllegalGeometryException(
                            IE.getMessage(), geomArray[i]);
                    IChildE.setErrorCode( IE.getErrorCode() );
                    IChildE.setCollectionElementIndex(i);
                    IChildE.setGCChildError( IE );

                    throw IChildE;
                }
            }

            else if( geomArray[i] instanceof MultiCurveBase )
            {
                try
                {
                    boolean result =
                            validateMultiCurveString(
                            (MultiCurveBase)geomArray[i], validateLevel);
                }
                catch(IllegalGeometryException IE)
                {
                    // Wrapping keeps both the outer member index and the index inside the
                    // multi-curve.
                    IChildE = new IllegalGeometryException(
                            IE.getMessage(), geomArray[i]);
                    IChildE.setErrorCode( IE.getErrorCode() );
                    IChildE.setCollectionElementIndex(i);
                    IChildE.setGCChildError( IE );

                    throw IChildE;
                }
            }

            else if( geomArray[i] instanceof MultiPolygon )
            {
                try
                {
                    boolean result =
                            validateMultiPolygon((
                            MultiPolygon)geomArray[i],validateLevel);
                }
                catch(IllegalGeometryException IE)
                {
                    // The inner exception may already carry an interior ring index and a segment
                    // index, which stay on the child error.
                    IChildE = new IllegalGeometryException(
                            IE.getMessage(), geomArray[i]);
                    IChildE.setErrorCode( IE.getErrorCode() );
                    IChildE.setCollectionElementIndex(i);
                    IChildE.setGCChildError( IE );

                    throw IChildE;
                }
            }

            else if( geomArray[i] instanceof SurfaceCollectionBase )
            {
                try
                {
                    boolean result =
                            validateMultiCurvePolygon(
                            (SurfaceCollectionBase)geomArray[i], validateLevel);
                }
                catch(IllegalGeometryException IE)
                {
                    // Same wrapping as for the other collection members.
                    IChildE = new IllegalGeometryException(
                            IE.getMessage(), geomArray[i]);
                    IChildE.setErrorCode( IE.getErrorCode() );
                    IChildE.setCollectionElementIndex(i);
                    IChildE.setGCChildError( IE );

                    throw IChildE;
                }
            }

            else if( geomArray[i] instanceof GeometryCollection )
            {
                try
                {
                    // Recursion: a collection nested n levels deep produces a chain of n wrapped
                    // exceptions, one for each level.
                    boolean result =
                            validateGeometryCollection((GeometryCollection)geomArray[i],
                    validateLevel);
                }
                catch(IllegalGeometryException IE)
                {
                    IChildE = new IllegalGeometryException(
                            IE.getMessage(), geomArray[i]);
                    IChildE.setErrorCode( IE.getErrorCode() );
                    IChildE.setCollectionElementIndex(i);
                    IChildE.setGCChildError( IE );

                    throw IChildE;
                }
            }

            else
            {
                // geometry type not recognized.
                IllegalGeometryException IE = new IllegalGeometryException(
                        "The Geometry type cannot be recognised.", gcol);
                // The exception refers to the whole collection rather than to the unrecognised
                // element.
                IE.setErrorInvalidGeometryType();
                throw IE;
            }
        }
        // Reached only when every member passed.
        return(true);
    }

    // Validate line segment
    private static boolean validateLineSegment(
            Line line, int validateLevel, int ringTag )
        throws IllegalGeometryException
    {
        if (line == null)
            return(true);

        // The count drives both the minimum check and the adjacency loop below.
        int numPoint = line.getNumPoints();

        // A line needs at least two points; one or zero fails with its own error code.
        if( numPoint < 2 )
        {
            IllegalGeometryException IE = new IllegalGeometryException(
                    "Invalid line segment - line less than two points.", line);
            IE.setErrorLineSegLessTTwoPt();
            throw IE;
        }

        int i;
        MutablePoint cPoint;

        // Check coordinate points
        MutablePoint coordPoint[]  = line.getPointArray();
        try
        {
            // Rejects a null array or any NaN coordinate; the helper's exception refers to the
            // array, so the catch below points it at the line instead.
            validateCoordinatePoints( coordPoint );
        }
        catch(IllegalGeometryException IE)
        {
            IE.setInvalidGeometry( line );
            throw IE;
        }

        // Check adjacent point
        MutablePoint cPoint0 = coordPoint[0];

        // Each point is compared with its predecessor only, and the array must hold at least
        // numPoint entries; for (0,0),(1,1),(1,1) the check fails at i=2 and reports index 1, the
        // first of the equal pair, while (0,0),(1,1),(0,0) passes.
        for( i = 1; i < numPoint; i++ )
        {
            cPoint = coordPoint[i];
            if( cPoint0.equals( cPoint ) )
            {
                IllegalGeometryException IE = new IllegalGeometryException(
                        "Invalid line segment - adjacent coordpoints are the same.", line);
                IE.setErrorCoordPointEqual();
                IE.setCoordPointIndex( i - 1 );
                throw IE;
            }
            // Moves the comparison window forward one point.
            cPoint0 = cPoint;
        }

        return(true);
    }

    // Validate arc segment
    private static boolean validateArcSegment(
            CircularArc arc, int validateLevel, int ringTag )
        throws IllegalGeometryException
    {

        if (arc == null)
            return true;

        // The count drives the minimum check and the adjacency loop.
        int numPoint = arc.getNumPoints();

        // An arc needs at least three points, for example start, middle and end.
        if( numPoint < 3 )
        {
            IllegalGeometryException IE = new IllegalGeometryException(
                    "Invalid arc segment - arc less than three points.", arc);
            IE.setErrorArcLessTThreePt();
            throw IE;
        }

        int i;
        MutablePoint cPoint;

        // Check coordinate points
        MutablePoint coordPoint[]  = arc.getPointArray();
        try
        {
            // Rejects a null array or any NaN coordinate, then the catch re-targets the error at
            // the arc.
            validateCoordinatePoints( coordPoint );
        }
        catch(IllegalGeometryException IE)
        {
            IE.setInvalidGeometry( arc );
            throw IE;
        }

        // Check adjacent point
        MutablePoint cPoint0 = coordPoint[0];

        // Same adjacent-duplicate rule as for lines; the reported index is the earlier point of
        // the equal pair.
        for( i = 1; i < numPoint; i++ )
        {
            cPoint = coordPoint[i];
            if( cPoint0.equals( cPoint ) )
            {
                IllegalGeometryException IE = new IllegalGeometryException(
                        "Invalid Arc segment - adjacent coordpoints are the same.", arc);
                IE.setErrorCoordPointEqual();
                IE.setCoordPointIndex( i - 1 );
                throw IE;
            }
            cPoint0 = cPoint;
        }

        return(true);
    }

    // Validate spline segment
    private static boolean validateSplineSegment(
            Spline spline, int validateLevel, int ringTag )
        throws IllegalGeometryException
    {
        if (spline == null)
            return true;

        // The count drives the minimum, the adjacency loop and the tangent rule below.
        int numPoint = spline.getNumPoints();

        // A spline needs at least two points.
        if( numPoint < 2 )
        {
            IllegalGeometryException IE = new IllegalGeometryException(
                    "Invalid spline segment - spline less than two points.",
                    spline);
            IE.setErrorSplineLessTTwoPt();
            throw IE;
        }

        int i;
        MutablePoint cPoint;

        // Check coordinate points
        MutablePoint coordPoint[]  = spline.getPointArray();
        try
        {
            // NaN coordinates or a null array fail, with the error re-targeted at the spline.
            validateCoordinatePoints( coordPoint );
        }
        catch(IllegalGeometryException IE)
        {
            IE.setInvalidGeometry( spline );
            throw IE;
        }

        // Check adjacent point
        MutablePoint cPoint0 = coordPoint[0];

        // Adjacent equal points fail, reported at the earlier index.
        for( i = 1; i < numPoint; i++ )
        {
            cPoint = coordPoint[i];
            if( cPoint0.equals( cPoint ) )
            {
                IllegalGeometryException IE = new IllegalGeometryException(
                        "Invalid Spline segment - adjacent coordpoints are " +
                        "the same.", spline);
                IE.setErrorCoordPointEqual();
                IE.setCoordPointIndex( i - 1 );
                throw IE;
            }
            cPoint0 = cPoint;
        }

        // With exactly two points at least one tangent must be usable, where a tangent is unusable
        // if it is null or has NaN in X or Y; a null start tangent with an end tangent of (1,0)
        // passes, and both null fails.
        if (numPoint == 2)
        {
            MutablePoint startTangent = spline.getStartTangentPoint();
            MutablePoint endTangent = spline.getEndTangentPoint();
            if ( (startTangent == null
                    || Double.isNaN(startTangent.getX())
                    || Double.isNaN(startTangent.getY()) )
                && (endTangent == null
                    || Double.isNaN(endTangent.getX())
                    || Double.isNaN(endTangent.getY()) ) )
            {
                IllegalGeometryException IE = new IllegalGeometryException(
                    "Invalid spline segment - spline has two points with no tangent value set.",
                    spline);
                IE.setErrorSplineTwoPtNoTagent();
                throw IE;
            }
        }

        // Splines with three or more points need no tangent.
        return(true);
    }

    // Validate segment
    private static boolean validateSegment(
            Segment segment, int validateLevel, int ringTag )
        throws IllegalGeometryException
    {
        // A null segment passes; callers that must reject nulls check them before calling.
        if (segment == null)
            return true;

        // The segment validators either return true or throw, so their return values are not
        // needed here.
        if( segment instanceof Line )
            validateLineSegment((Line)segment, validateLevel, ringTag);

        else if( segment instanceof CircularArc )
            validateArcSegment(
                    (CircularArc)segment, validateLevel, ringTag);

        else if( segment instanceof Spline )
            validateSplineSegment(
                    (Spline)segment, validateLevel, ringTag);

        else
        {
            // segment type not recognized.
            IllegalGeometryException IE = new IllegalGeometryException(
                    "The Segment type cannot be recognised.", segment);
            // Reached for any Segment subtype other than Line, CircularArc or Spline.
            IE.setErrorInvalidSegmentType();
            throw IE;
        }
        return(true);
    }

    // Validate static line string
    private static boolean validateLineStringSegments(
            Polyline lineString, int validateLevel, int ringTag )
        throws IllegalGeometryException
    {
        int segmentCount, sameIndex = 0, minNumPt = 0;
        long numpoint = 0;
        boolean lsClose = true;
        StringBuffer lsMsg = new StringBuffer("");

        // Null or empty input returns before the closure check, so it passes even when ringTag
        // asks for a ring.
        if ( (lineString == null)
            || lineString.isEmpty() )
            {
            return true;
            }

        // A polyline with no segments also passes before any closure check.
        int numSegments = lineString.getNumSegments();
        if (numSegments == 0)
            return true;

        // The multi-segment path also counts points and follows the chain; the single-segment path
        // only compares that segment's own ends.
        if( numSegments != 1 ) // Multi-segmented line string
        {
            // The segment array check rejects a null array or any null entry and validates every
            // segment by its type.
            Segment[] segmentArray = lineString.getSegmentArray();

            // Validate segment array
            validateSegmentArray( segmentArray, validateLevel, ringTag );

            // Validate segments
            int i;

            for( i = 0; i < numSegments; i++ )
            {
                // With several segments each one must be a Line; the first that is not is reported
                // with its segment index.
                if( !(segmentArray[i] instanceof Line) )
                {
                    IllegalGeometryException IE = new IllegalGeometryException(
                        "LineString contains non-line segment",
                        segmentArray[i]);
                    IE.setErrorLineStringContainNLSeg();
                    IE.setSegmentIndex(i);
                    throw IE;
                }

                try
                {
                    // Failures are rethrown with the index of the segment that caused them.
                    boolean segmentValid = validateSegment(
                            segmentArray[i], validateLevel, ringTag);
                }
                catch(IllegalGeometryException IE)
                {
                    IE.setSegmentIndex(i);
                    throw IE;
                }
            }

            // Check for topologically contiguous line string
            int currentSegIndex;
            MutablePoint currentPoint;
            // Counts the points of the joined chain: each segment adds its point count minus one,
            // its shared joint; three 2-point lines give 1+1+1 = 3.
            numpoint = segmentArray[0].getNumPoints() - 1;
            MutablePoint startf = segmentArray[0].getStartPoint();
            MutablePoint endf = segmentArray[0].getEndPoint();

            // The chain keeps a free start (startf) and free end (endf); each next segment must
            // touch one of them with either of its own ends, so segments may run in either
            // direction, and the touched free end becomes the segment's far end; after
            // (0,0)-(1,0), a segment (1,1)-(1,0) matches endf at its end and moves endf to (1,1).
            for( i = 1; i < numSegments; i++ )
            {
                currentPoint = segmentArray[i].getStartPoint();
                currentSegIndex = segmentArray[i].getNumPoints()- 1;
                MutablePoint end = segmentArray[i].getEndPoint();
                numpoint += currentSegIndex;

                // Determine approach
                if( endf.equals( currentPoint ) )
                    endf = end;
                else if( endf.equals( end ) )
                    endf = currentPoint;
                else if( startf.equals( currentPoint ) )
                    startf = end;
                else if( startf.equals( end ) )
                    startf = currentPoint;
                else
                {
                    // The first segment that touches neither free end fails, reported with its
                    // index.
                    IllegalGeometryException IE = new IllegalGeometryException(
                        "Non-contiguous LineString", lineString);

                    IE.setErrorNonContiguousString();
                    IE.setSegmentIndex(i);

                    throw IE;
                }
            }

            // Check if linestring is closed
            // Minimum of 3 points is required.
            // Closure requires start and end point to coincide.
            minNumPt = 3;
            // Closure needs at least three chain points and matching free ends; two lines
            // (0,0)-(1,0) and (1,0)-(0,0) give 2 points and count as open even though the ends
            // meet, while a triangle of three lines gives 3 and is closed.
            if( numpoint < minNumPt )
                lsClose = false;

            else if( !startf.equals( endf ) )
                lsClose = false;
        }
        else //single segmented line string
        {
            // A single segment goes through the same array check and counts as closed when its
            // start equals its end, with no minimum point count.
            Segment[] segmentArray = lineString.getSegmentArray();

            // Validate segment array
            validateSegmentArray( segmentArray, validateLevel, ringTag );

            MutablePoint sp = segmentArray[0].getStartPoint();
            MutablePoint ep = segmentArray[0].getEndPoint();
            if( !sp.equals( ep ) )
                lsClose = false;
        }

        // An open string is an error only for rings; with ringTag 0 an open line string returns
        // true.
        if ( !lsClose && (ringTag > 0)) // ring routine
        {
            // A positive ringTag other than 1 or 2 still throws, with an empty message and no
            // ring-specific error code.
            switch (ringTag)
            {
                case 1:
                    lsMsg.append("Exterior Ring not closed");
                    break;
                case 2:
                    lsMsg.append("Interior Ring not closed");
                    break;
                default:
                    break;
            }
            IllegalGeometryException IE = new IllegalGeometryException(
                lsMsg.toString(), lineString);
            switch (ringTag)
            {
                case 1:
                    IE.setErrorExtRingNotClose();
                    break;
                case 2:
                    IE.setErrorIntRingNotClose();
                    break;
                default: break;
            }
            // The close flag is set on every ring-closure error, whichever ring kind was named.
            IE.setCurveStringClose( false );
            throw IE;
        }
        return(true);
    }

    // Validate static curve string
    private static boolean validateCurveStringSegments(
            Polyline curveString, int validateLevel, int ringTag )
        throws IllegalGeometryException
    {
        int segmentCount, sameIndex = 0, minNumPt = 0;
        long numpoint = 0;
        boolean lsClose = true;
        StringBuffer lsMsg = new StringBuffer("");

        // Null or empty input passes before the closure check, even for rings.
        if ((curveString == null)
             || curveString.isEmpty() )
            return true;

        // Zero segments also returns true.
        int numSegments = curveString.getNumSegments();
        if (numSegments == 0)
            return true;

        // Same flow as validateLineStringSegments except that segments of any type validateSegment
        // recognises are allowed.
        if( numSegments != 1 ) //multi-segmented curve string
        {
            // The array check rejects a null array or null entries and validates each segment by
            // type.
            Segment[] segmentArray = curveString.getSegmentArray();

            // Validate segment array
            validateSegmentArray( segmentArray, validateLevel, ringTag );

            // Validate segment
            int i;
            for( i = 0; i < numSegments; i++ )
            {
                try{
                    // Arcs and splines are checked with their own rules; a failure gets the
                    // segment index.
                    boolean segmentValid =
                    validateSegment(segmentArray[i], validateLevel, ringTag);
                }
                catch(IllegalGeometryException IE){
                    IE.setSegmentIndex(i);
                    throw IE;
                }
            }

            // Check for topologically contiguous curve string
            int currentSegIndex;
            MutablePoint currentPoint;
            // Each segment adds its point count minus one; an arc of 3 points then a line of 2
            // give 2+1 = 3.
            numpoint = segmentArray[0].getNumPoints() - 1;
            MutablePoint startf = segmentArray[0].getStartPoint();
            MutablePoint endf = segmentArray[0].getEndPoint();

            // Contiguity works as for line strings: each segment must attach to the free start or
            // free end in either direction.
            for( i = 1; i < numSegments; i++ )
            {
                currentPoint = segmentArray[i].getStartPoint();
                currentSegIndex = segmentArray[i].getNumPoints()- 1;
                MutablePoint end = segmentArray[i].getEndPoint();
                numpoint += currentSegIndex;

                // Determine approach
                if( endf.equals( currentPoint ) )
                    endf = end;
                else if( endf.equals( end ) )
                    endf = currentPoint;
                else if( startf.equals( currentPoint ) )
                    startf = end;
                else if( startf.equals( end ) )
                    startf = currentPoint;
                else
                {

                    // The first segment touching neither free end is reported with its index.
                    IllegalGeometryException IE = new IllegalGeometryException(
                            "Non-contiguous CurveString", curveString);
                    IE.setErrorNonContiguousString();
                    IE.setSegmentIndex(i);
                    throw IE;
                }
            }

            // Check if curvestring is closed
            // Minimum of 3 points is required.
            // Closure requires start and end point to coincide.
            minNumPt = 3;
            // Closure needs at least three chain points and matching free ends.
            if (numpoint < minNumPt){
                lsClose = false;
            }
            else if( !startf.equals( endf ) ){
                lsClose = false;
            }
        }
        else  //single segmented curve string
        {
            // A single segment, such as one closed arc, is closed when its start equals its end.
            Segment[] segmentArray = curveString.getSegmentArray();

            // Validate segment array
            validateSegmentArray( segmentArray, validateLevel, ringTag );

            MutablePoint sp = segmentArray[0].getStartPoint();
            MutablePoint ep = segmentArray[0].getEndPoint();
            if( !sp.equals( ep ) )
                lsClose = false;
        }
        // Open strings fail only when the ring tag is positive; tag 0 returns true.
        if ( !lsClose && (ringTag > 0)){ // ring routine
            switch (ringTag){
                case 1:
                    lsMsg.append("Exterior Ring not closed.");
                    break;
                case 2:
                    lsMsg.append("Interior Ring not closed.");
                    break;
                default:
                break;
            }

            IllegalGeometryException IE = new IllegalGeometryException(
                    lsMsg.toString(), curveString);
            switch (ringTag){
                case 1:
                    IE.setErrorExtRingNotClose();
                    break;
                case 2:
                    IE.setErrorIntRingNotClose();
                    break;
                default:
                break;
            }
            // Marks the string as not closed on every ring-closure error.
            IE.setCurveStringClose( false );
            throw IE;
        }
        return(true);
    }

    // Validate spatial reference
    private static boolean validateSpatialReference(
            Object geom, Object ring )
        throws IllegalGeometryException
    {
        boolean proj = true;

        // A missing reference on either side gives nothing to compare, so the check passes.
        if ((geom == null) || (ring == null))
            return(true);

        // References that are not CoordSys instances are not compared at all.
        if( !(geom instanceof CoordSys)
                || !(ring instanceof CoordSys) )
            return(true);

        // Equality is decided by CoordSys.equals; on a mismatch the exception refers to the ring's
        // reference object rather than to a geometry.
        if( !geom.equals(ring) )
        {
            IllegalGeometryException IE = new IllegalGeometryException(
                    "Different coordinate systems present in the geometry.",
                    ring);
            IE.setErrorDiffCoordSys();
            throw IE;
        }
        return(true);
    }

    // Validate coordinate points
    private static boolean validateCoordinatePoints( MutablePoint[ ] coordPoint )
        throws IllegalGeometryException
    {
        int i;

        // A null array fails with its own code and no geometry; segment callers attach the segment
        // afterwards.
        if( coordPoint == null )
        {
            IllegalGeometryException IE = new IllegalGeometryException(
                    "Null coordinate point array.");
            IE.setErrorNullCoordPointArray();
            throw IE;
        }

        // Every element is assumed non-null; the first point with NaN in X or Y is reported by its
        // index.
        for( i = 0; i < coordPoint.length; i++ )
        {
            if( (Double.isNaN(coordPoint[i].getX()) )
                || (Double.isNaN(coordPoint[i].getY())) )
            {
                IllegalGeometryException IE = new IllegalGeometryException(
                    "Invalid coordinates.", coordPoint);
                IE.setErrorInvalidCoordinate();
                IE.setCoordPointIndex( i );
                throw IE;
            }
        }
        return(true);
    }

    // Validate static segment array
    private static boolean validateSegmentArray(
            Segment[] segmentArray, int validateLevel, int ringTag )
        throws IllegalGeometryException
    {
        // A null array fails before any element is read, with no geometry attached.
        if( segmentArray == null )
        {
            IllegalGeometryException IE = new IllegalGeometryException(
                    "Null Segment Array.");
            IE.setErrorNullSegmentArray();
            throw IE;
        }

        int i;
        // Walks the whole array length, so it covers every entry the array holds, not only the
        // count the polyline reports.
        for( i = 0; i < segmentArray.length; i++ )
        {
            // A null entry is reported with its index before validateSegment, which would let a
            // null pass, is reached.
            if( segmentArray[i] == null )
            {

                IllegalGeometryException IE = new IllegalGeometryException(
                        "Null Segment.", segmentArray[i]);
                IE.setErrorNullSegmentObject();
                IE.setSegmentIndex( i );
                throw IE;
            }

            try
            {
                // Each segment is checked by its type, and a failure is rethrown with the segment
                // index added.
                boolean segmentValid = validateSegment(
                    segmentArray[i], validateLevel, ringTag);
            }
            catch(IllegalGeometryException IE)
            {
                IE.setSegmentIndex(i);
                throw IE;
            }
        }
        return(true);
    }

}

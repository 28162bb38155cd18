package com.zalberio.dp.jdbc;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.coordsys.CoordTransform;
import com.zalberio.dp.PointList;
import com.zalberio.dp.VectorGeometry;
import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.geom.RingSurface;
import com.zalberio.spatialj.geom.SurfaceCollectionBase;
import com.zalberio.spatialj.geom.Polyline;
import com.zalberio.spatialj.geom.MultiCurveBase;
import com.zalberio.spatialj.geom.GeometryCollection;
import com.zalberio.spatialj.geom.Envelope;
import com.zalberio.util.DoublePoint;
import com.zalberio.util.DoubleRect;

/**
 * JdbcVectorGeometry  takes the OGC2 Geometry objects passed in through the OGCFeature in the JdbcFeature implementation
 * determines the OGC type and decodes into pointlists, either from segments or rings.
 *
 */
public class JdbcVectorGeometry implements VectorGeometry
{
    protected Geometry2 geometry;
    protected CoordSys coordSys;
    protected CoordTransform coordTransform;
    protected DoubleRect bounds;
    /**
     * The point list cursor is 1-based: getNextPointList returns lists while pointListIndex <=
     * pointListCount, and null after that.
     */
    protected int pointListIndex = 1;
    protected int pointListCount;
    protected int type;
    /**
     * geometryIndex and ringIndex locate the next member and ring. Both are reset by rewind.
     */
    protected int geometryIndex = 0;
    protected int ringIndex = 0;

    /**
     * creates and returns a new <code>JdbcVectorGeometry</code> using the spatial reference of the object passed into the constructor as the coordinate system.
     * no further coordinate transformation will take place
     * @param vectorGeometry OGC geometry object
     * @throws Exception if problem reading geometry
     */
    public JdbcVectorGeometry( Geometry2 vectorGeometry ) throws Exception
    {
        this(vectorGeometry, null);
    }

    /**
     * Creates and returns a new <code>JdbcVectorGeometry</code> using the <code>coordSys</code> parameter as the coordinate system.
     * coordinates will be transformed from the spatial reference of the geometry object to the coordinate system of the <code>coordSys</code>
     * object if they are different.
     * @param geometry OGC geometry
     * @param coordSys destination coordinate system
     * @throws Exception if problem reading geometry
     */
    public JdbcVectorGeometry( Geometry2 geometry, CoordSys coordSys ) throws Exception
    {
        this.geometry = geometry;

        // get bounds and coordinate system
        if ( geometry != null )
        {
            CoordSys sourceCoordSys = (CoordSys) geometry.getSpatialReference();
            if (coordSys == null)
                this.coordSys = sourceCoordSys;
            else
            {
                if (sourceCoordSys == null)
                    throw new IllegalArgumentException("Source Geometry's Spatial Reference is null and destination CoordSys in non-null");
                this.coordSys = coordSys;
                // A transform is made only when the systems differ. Otherwise coordTransform stays
                // null and is passed as null to every JdbcPointList.
                if (!sourceCoordSys.equals(coordSys))
                {
                    coordTransform = new CoordTransform(sourceCoordSys, coordSys);
                }
            }

            Envelope envelope = geometry.getEnvelope();

            // A null envelope leaves bounds null, and getBounds returns it as is.
            if ( envelope != null )
            {
                bounds = new DoubleRect(
                        envelope.getMinX(),
                        envelope.getMinY(),
                        envelope.getMaxX(),
                        envelope.getMaxY() );
            }
        }

        // get geometry type and pointlist count (type 0: none, 2: line, 3: region)
        if ( this.geometry == null )
        {
            // With no geometry, the first getNextPointList call already returns null.
            pointListCount = 0;
            type = 0;
        }
        else if ( this.geometry instanceof Polyline )
        {
            pointListCount = 1;
            type = 2;
        }
        else if ( this.geometry instanceof RingSurface )
        {
            pointListCount = ((RingSurface) this.geometry).getNumRings();
            type = 3;
        }
        else if ( this.geometry instanceof MultiCurveBase)
        {
            pointListCount = ((MultiCurveBase)this.geometry).getNumGeometries();
            type = 2;
        }
        else if ( this.geometry instanceof SurfaceCollectionBase)
        {
            // The count is the sum of the rings of all polygons. For example, polygons with 2 and
            // 1 rings give 3 point lists. Every member is cast to RingSurface.
            GeometryCollection gc = (SurfaceCollectionBase)this.geometry;
            int nGeoms = gc.getNumGeometries();
            int pointListCount = 0;
            for (int i=0; i<nGeoms; i++)
            {
                pointListCount += ((RingSurface)gc.getGeometryAt(i)).getNumRings();
            }
            this.pointListCount = pointListCount;
            type = 3;
        }
        else
        {
            // Bare points and other types are rejected here; JdbcFeature sends points to
            // JdbcPointGeometry instead.
            throw new Exception( "Unknown or unsupported OGC geometry object." );
        }
    }

    /**
     * returns the type of the geometry
     * @return int
     */
    public int getType()
    {
        return type;
    }

    /**
     * returns the number of pointlists in a geometry
     * @return int number of pointlists
     */
    public int getPointListCount()
    {
        return pointListCount;
    }

    /**
     * Returns the next pointlist in the Geometry.
     * @return an implementation of com.zalberio.dp.PointList
     * @throws Exception if problem reading geometry
     */
    public PointList getNextPointList() throws Exception
    {
        Polyline jtsLine = null;
        com.zalberio.dp.PointList retPointList = null;

        if ( pointListIndex <= pointListCount )
        {
            if ( geometry instanceof Polyline )
            {
                // A Polyline has a count of 1, so it is returned once per pass.
                jtsLine = (Polyline) geometry;
            }
            else if ( geometry instanceof RingSurface )
            {
                jtsLine = ((RingSurface) geometry).getRingAt( ringIndex ) ;
                ringIndex++;
            }
            else if (geometry instanceof MultiCurveBase)
            {
                jtsLine = (Polyline)((MultiCurveBase)geometry).getGeometryAt(geometryIndex);
                geometryIndex++;
            }
            else if (geometry instanceof SurfaceCollectionBase)
            {
                RingSurface polygon = (RingSurface)((SurfaceCollectionBase)geometry).getGeometryAt(geometryIndex);
                // When the current polygon's rings are used up, move to the next polygon's ring 0.
                // With rings 2 and 1, successive calls read (0,0), (0,1), then (1,0).
                if (ringIndex >= polygon.getNumRings())
                {
                    geometryIndex++;
                    ringIndex = 0;
                    polygon = (RingSurface)((SurfaceCollectionBase)geometry).getGeometryAt(geometryIndex);
                }
                jtsLine = polygon.getRingAt(ringIndex);
                ringIndex++;
            }


            pointListIndex++;
            // Each call builds a new point list, and all of them share the one coordTransform.
            retPointList = new JdbcPointList( jtsLine, coordTransform );
        }

        return retPointList;
    }

    /**
     * Returns the bounds of the feature geometry.
     * @return the bounds of the feature geometry.
     */
    public DoubleRect getBounds()
    {
        return bounds;
    }

    /**
     * Gets the coordinate system for this feature.
     * @return the coordinate system for this feature.
     */
    public CoordSys getCoordSys()
    {
        return coordSys;
    }

    /*
     * Returns null.
     * @see com.zalberio.dp.Geometry#getLabelPoint(com.zalberio.util.DoublePoint)
     */
    public DoublePoint getLabelPoint(DoublePoint labelPoint)
    {
        return null;
    }

    /**
     * resets the pointlist index back to the beginning of the ogc geometry
     * @see VectorGeometry#rewind()
     */
    public void rewind()
    {
        // The point list index goes back to 1 rather than 0 because the cursor is 1-based.
        pointListIndex = 1;
        geometryIndex = 0;
        ringIndex = 0;
    }
}

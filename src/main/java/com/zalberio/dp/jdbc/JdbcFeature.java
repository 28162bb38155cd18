package com.zalberio.dp.jdbc;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.dp.Attribute;
import com.zalberio.dp.Feature;
import com.zalberio.dp.Geometry;
import com.zalberio.dp.MIRaster;
import com.zalberio.dp.PrimaryKey;
import com.zalberio.dp.util.VectorGeometryImpl;
import com.zalberio.graphics.Rendition;
import com.zalberio.spatialj.geom.Point;
import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.geom.MultiPolygon;
import com.zalberio.spatialj.geom.MultiCurveBase;
import com.zalberio.spatialj.geom.GeometryCollection;
import com.zalberio.util.DoublePoint;

/**
 * JDBC <b> Feature </b> implementation.
 *
 */
public class JdbcFeature implements Feature
{
    /**
     * Stays null when the constructor receives a null geometry; getGeometry then returns null.
     */
    protected Geometry geometry;
    protected PrimaryKey primaryKey;
    protected Attribute[] attributes;
    protected CoordSys coordSys;
    protected Rendition rendition;
    protected Rendition labelRendition;

    /**
     *  Creates JdbcFeature
    * @param primaryKey primary key object
    * @param geometry OGC geometry object
    * @param attributes feature attributes
    * @param coordSys coordinate system 
    * @param rendition feature rendition
    * @param labelRendition feature label rendition
    * @throws Exception geometry is invalid
    */
    public JdbcFeature(PrimaryKey primaryKey, Geometry2 geometry,
                       Attribute[] attributes, CoordSys coordSys,
                       Rendition rendition, Rendition labelRendition) throws Exception
    {
        this.primaryKey = primaryKey;
        this.attributes = attributes;
        this.coordSys = coordSys;
        this.rendition = rendition;
        this.labelRendition = labelRendition;

        if ( geometry != null )
        {
            // Dereference a generic GeometryCollection into its first geometry object
            if ( geometry instanceof GeometryCollection
                  && !(geometry instanceof MultiCurveBase)
                  && !(geometry instanceof MultiPolygon) )
            {
                // Only the first member of a plain collection is kept and the rest are dropped.
                // Multi-curves and multi-polygons are kept whole because JdbcVectorGeometry reads
                // all their members.
                geometry = ((GeometryCollection)geometry).getGeometryAt(0);
            }


            // Create JdbcGeometry.  No need to do coordinate transformations here
            // because this is handled in the JDBC geometry classes.
            if ( geometry instanceof Point )
            {
                // Points go through JdbcPointGeometry. Every other type goes through
                // JdbcVectorGeometry, which throws for types it does not handle, so the
                // constructor throws too.
                this.geometry = new JdbcPointGeometry( (Point) geometry, coordSys );
            }
            else
            {
                JdbcVectorGeometry jdbcVectorGeometry = new JdbcVectorGeometry( geometry, coordSys );
                this.geometry = new VectorGeometryImpl( jdbcVectorGeometry, coordSys );
            }
        }
    }


    /* Returns the geometry coordinate system */
    public CoordSys getCoordSys()
    {
        return coordSys;
    }

    /*
     * Returns null; raster geometry is not supported.
     * @see com.zalberio.dp.Feature#getRaster()
     */
    public MIRaster getRaster()
    {
        return null;
    }
    /*
     * Returns null.
     * @see com.zalberio.dp.Geometry#getLabelPoint(com.zalberio.util.DoublePoint)
     */
    public DoublePoint getLabelPoint(DoublePoint labelPoint)
    {
        return null;
    }

    /* Returns the primary key */
    public PrimaryKey getPrimaryKey()
    {
        return primaryKey;
    }

    /* Sets the primary key. */
    public void setPrimaryKey( PrimaryKey primaryKey )
    {
        this.primaryKey = primaryKey;
    }

    /* Returns a rendition to use whenever the feature is drawn on a map. */
    public Rendition getRendition()
    {
        return rendition;
    }

    /* Returns a rendition to use whenever the feature is labelled on a map. */
    public Rendition getLabelRendition()
    {
        return labelRendition;
    }

    /* Returns the geometry. */
    public Geometry getGeometry() throws Exception
    {
        if ( geometry != null )
        {
            // Rewinds before handing the geometry out, so each caller starts at the first point
            // list even after an earlier caller has read them all.
            geometry.rewind();
        }
        return geometry;
    }

    /* Gets an attribute. */
    public Attribute getAttribute(int index)
    {
        // The index must be below getAttributeCount(). When attributes is null the count is 0, so
        // no index is valid.
        return attributes[index];
    }

    /* Returns the number of attributes. */
    public int getAttributeCount()
    {
        // A null attribute array counts as zero attributes.
        return attributes != null ? attributes.length : 0;
    }
}

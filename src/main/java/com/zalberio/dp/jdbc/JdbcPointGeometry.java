package com.zalberio.dp.jdbc;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.coordsys.CoordTransform;
import com.zalberio.dp.util.PointGeometryImpl;
import com.zalberio.spatialj.geom.Point;

/**
 * Point geometry
 *
 */
public class JdbcPointGeometry extends PointGeometryImpl
{
    /**
     * Creates and returns a new <code>JdbcPointGeometry</code> using the spatial reference of the object passed into the constructor as the coordinate system.
     * no further coordinate transformation will take place
     *@param pointGeometry variable containing geometry
     */
    public JdbcPointGeometry( Point pointGeometry ) throws Exception
    {
        // A null destination keeps the point's own spatial reference, and no transform is made.
        this(pointGeometry, null);
    }


    /**
     * Creates and returns a new <code>JdbcPointGeometry</code> using the <code>coordSys</code> parameter as the coordinate system.
     * coordinates will be transformed from the spatial reference of the geometry object to the coordinate system of the <code>coordSys</code>
     * object.
     * @param pointGeometry Geometry object containing original data.
     * @param coordSys destination coordinate system
     */
    public JdbcPointGeometry( Point pointGeometry, CoordSys coordSys ) throws Exception
    {
        if (pointGeometry == null)
            throw new IllegalArgumentException("pointGeometry parameter can not be null");
        double x = pointGeometry.getX();
        double y = pointGeometry.getY();

        // The spatial reference must be a CoordSys, or this cast throws ClassCastException.
        CoordSys sourceCoordSys = (CoordSys) pointGeometry.getSpatialReference();
        if (coordSys != null)
        {
            //check the destination coordinate systems
            if (sourceCoordSys == null)
                throw new IllegalArgumentException("Source Geometry's Spatial Reference is null and destination CoordSys in non-null");
            // Unlike JdbcVectorGeometry, a transform is made even when source and destination are
            // equal.
            CoordTransform coordTransform = new CoordTransform( sourceCoordSys, coordSys );
            double[] pts = new double[2];
            pts[0] = x;
            pts[1] = y;
            // pts holds one interleaved x,y pair, so the count is 1 and the result is written back
            // into pts.
            coordTransform.forward(pts, 1);
            x = pts[0];
            y = pts[1];
        }
        else
            coordSys = sourceCoordSys;
        // This is the destination system when one was given; otherwise it is the source reference,
        // which may be null.
        setCoordSys( coordSys );
        setPoint( x, y );

    }

}

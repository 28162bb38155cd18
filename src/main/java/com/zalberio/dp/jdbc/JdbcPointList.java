/*
 * Copies the segments of a Polyline into one flat x,y double array and passes the coordinate
 * transform on to the base class.
 */
package com.zalberio.dp.jdbc;

import com.zalberio.coordsys.CoordTransform;
import com.zalberio.dp.util.PointListImpl;
import com.zalberio.spatialj.geom.Polyline;

/**
 * decodes a Polyline or  ring segments into a double PointList
 *
 */
public class JdbcPointList  extends PointListImpl
{
    public JdbcPointList( Polyline line, CoordTransform ct) throws Exception
    {
        int segCount = line.getNumSegments();
        int pointCount = line.getNumPoints() - segCount + 1;
        m_pts = new double[ 2 * pointCount ];
        setCoordTransform( ct );

        int ctr = 0;
        int offset = 0;
        for (int i = 0; i < segCount; i++)
        {
            double[] coordArray = line.getSegmentAt(i).getCoordArray();
            int segmentLen = coordArray.length;
            int stride = segmentLen - ctr;
            System.arraycopy( coordArray,  ctr,  m_pts,  offset,  stride );
            // From the second segment on, copying starts at index 2, which skips the first x,y
            // pair because it repeats the previous segment's end point.
            ctr = 2;
            offset += stride;
        }
    }

}

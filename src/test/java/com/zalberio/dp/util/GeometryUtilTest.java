/*
 * Checks that GeometryUtil.CreateCircularRegion returns one closed ring. In a projected system
 * every ring point lies at the radius converted to the system's metres; in long/lat every point
 * lies at the great-circle distance on a sphere, checked with the haversine formula.
 */
package com.zalberio.dp.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.dp.PointList;
import com.zalberio.dp.VectorGeometry;
import com.zalberio.unit.Unit;
import com.zalberio.util.DoublePoint;
import org.junit.jupiter.api.Test;

class GeometryUtilTest
{
    /**
     * Returns the ring flat as x0, y0, x1, y1, and so on, after checking the geometry's type and
     * that it has exactly one point list.
     */
    private static double[] ring(VectorGeometry g) throws Exception
    {
        assertEquals(3, g.getType());
        assertEquals(1, g.getPointListCount());
        PointList pl = g.getNextPointList();
        double[] pts = new double[2 * pl.getPointCount()];
        pl.getNextPoints(pts, 0, pl.getPointCount());
        // closed ring
        assertEquals(pts[0], pts[pts.length - 2]);
        assertEquals(pts[1], pts[pts.length - 1]);
        return pts;
    }

    @Test
    void circleInProjectedSystemTakesRadiusInItsUnit() throws Exception
    {
        CoordSys utm = CoordSys.createFromMapBasic("CoordSys Earth Projection 8, 104, \"m\", 9, 0, 0.9996, 500000, 0");
        VectorGeometry g = (VectorGeometry)GeometryUtil.CreateCircularRegion(utm, new DoublePoint(500000, 100), 2, Unit.mile);
        assertEquals(utm, g.getCoordSys());
        double[] pts = ring(g);
        for (int i = 0; i < pts.length; i += 2)
        {
            // 2 miles is 2 × 1609.344 = 3218.688 m, which every point must lie from the centre
            // (500000, 100), to within a micrometre.
            assertEquals(2 * 1609.344, Math.hypot(pts[i] - 500000, pts[i + 1] - 100), 1e-6);
        }
    }

    @Test
    void circleInLongLatLiesAtTheDistanceOnTheEarth() throws Exception
    {
        CoordSys ll = CoordSys.createFromMapBasic("CoordSys Earth Projection 1, 104");
        VectorGeometry g = (VectorGeometry)GeometryUtil.CreateCircularRegion(ll, new DoublePoint(10, 60), 100, Unit.kilometer);
        double[] pts = ring(g);
        // The haversine distance on a sphere of this radius must be 100 km at every point, to
        // within a millimetre.
        double r = 6378137.0;
        for (int i = 0; i < pts.length; i += 2)
        {
            double lat1 = Math.toRadians(60), lat2 = Math.toRadians(pts[i + 1]);
            double dLon = Math.toRadians(pts[i] - 10);
            double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
            assertEquals(100000, 2 * r * Math.asin(Math.sqrt(a)), 1e-3);
        }
        // at latitude 60 the circle spans about twice as many degrees of longitude as of latitude
        assertEquals(2.0, (g.getBounds().xmax - g.getBounds().xmin) / (g.getBounds().ymax - g.getBounds().ymin), 0.05);
    }
}

package com.zalberio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalberio.dp.Geometry;
import com.zalberio.dp.util.PointGeometryImpl;
import com.zalberio.dp.util.VectorGeometryImpl;
import org.junit.jupiter.api.Test;

class GeoUtilitiesTest
{
    private static Geometry region(double... pts)
    {
        return new VectorGeometryImpl(3, new double[][] {pts}, null);
    }

    private static String methods(Geometry g, DoubleRect r) throws Exception
    {
        String s = "";
        for (int m = 1; m <= 4; m++)
        {
            s += GeoUtilities.isGeometryInRect(g, r, m) ? "1" : "0";
        }
        return s;
    }

    @Test
    void eachSearchMethodAgainstARectangle() throws Exception
    {
        DoubleRect rect = new DoubleRect(0, 0, 10, 10);
        // triangle whose bounds meet the rectangle but which stays outside it
        assertEquals("1000", methods(region(8, 20, 20, 20, 20, 8), rect));
        // square straddling the rectangle's edge, centroid outside
        assertEquals("1010", methods(region(8, 2, 14, 2, 14, 6, 8, 6), rect));
        // square straddling the edge, centroid inside
        assertEquals("1110", methods(region(2, 2, 11, 2, 11, 6, 2, 6), rect));
        // square inside
        assertEquals("1111", methods(region(2, 2, 4, 2, 4, 4, 2, 4), rect));
        // region around the whole rectangle: no vertex inside, yet it covers it
        assertEquals("1110", methods(region(-5, -5, 15, -5, 15, 15, -5, 15), rect));
        // line crossing the rectangle with both ends outside
        assertEquals("1110", methods(new VectorGeometryImpl(2, new double[][] {{-5, 5, 15, 5}}, null), rect));
        assertEquals("1111", methods(new PointGeometryImpl(new DoublePoint(10, 5), null), rect));
        assertThrows(Exception.class, () -> GeoUtilities.isGeometryInRect(region(0, 0, 1, 0, 1, 1), rect, 5));
    }

    @Test
    void searchMethodsAgainstARegion() throws Exception
    {
        // L-shaped region: the notch x > 5, y > 5 is outside
        VectorGeometryImpl clip = new VectorGeometryImpl(3, new double[][] {{0, 0, 10, 0, 10, 5, 5, 5, 5, 10, 0, 10}}, null);
        Geometry inNotch = region(6, 6, 9, 6, 9, 9, 6, 9);
        assertEquals(true, GeoUtilities.isGeometryInFeature(inNotch, clip, 1));
        assertEquals(false, GeoUtilities.isGeometryInFeature(inNotch, clip, 3));
        // square across the notch's corner: all four corners inside the L, edges cross it
        Geometry acrossCorner = region(4, 4, 6, 4, 6, 6, 4, 6);
        assertEquals(true, GeoUtilities.isGeometryInFeature(acrossCorner, clip, 3));
        assertEquals(false, GeoUtilities.isGeometryInFeature(acrossCorner, clip, 4));
        assertEquals(true, GeoUtilities.isGeometryInFeature(region(1, 1, 4, 1, 4, 4, 1, 4), clip, 4));
        assertEquals(false, GeoUtilities.isGeometryInFeature(new PointGeometryImpl(new DoublePoint(7, 7), null), clip, 2));
    }
}

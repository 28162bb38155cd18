package com.zalberio.coordsys.oraso;

import com.zalberio.coordsys.CoordSys;

/**
 * The Oracle Spatial SRIDs of the coordinate systems known here. Oracle numbers its own systems
 * (8307 longitude/latitude WGS 84, 8265 longitude/latitude NAD 83) apart from the EPSG numbers of
 * the same systems (4326, 4269); the two numbers of one system are equivalent.
 */
public class OracleSRID
{
    /**
     * Rows of { projection, datum, Oracle SRID, EPSG SRID }.
     */
    private static final int[][] SRIDS = {
        { 1, 104, 8307, 4326 },
        { 1, 74, 8265, 4269 },
    };

    /**
     * The SRIDs of geodetic (longitude/latitude) systems.
     */
    private static final int[] GEODETIC = { 8307, 4326, 8265, 4269 };

    /**
     * Returns the Oracle SRID of a coordinate system, or 0 when it has none here.
     */
    public static int getSRIDFromCS(CoordSys cs)
    {
        int[] row = find(cs);
        return row == null ? 0 : row[2];
    }

    /**
     * Returns true when the system's SRID is a geodetic one.
     */
    public static boolean isGeodetic(CoordSys cs)
    {
        int srid = getSRIDFromCS(cs);
        for (int i = 0; i < GEODETIC.length; i++)
            if (GEODETIC[i] == srid)
                return true;
        return false;
    }

    /**
     * Returns true when the two SRIDs are equal or name the same system; a null srid1 is
     * equivalent to nothing.
     */
    public static boolean areSRIDsEquivalent(Integer srid1, int srid2)
    {
        if (srid1 == null)
            return false;
        int s1 = srid1.intValue();
        if (s1 == srid2)
            return true;
        for (int i = 0; i < SRIDS.length; i++)
        {
            int[] r = SRIDS[i];
            if ((r[2] == s1 || r[3] == s1) && (r[2] == srid2 || r[3] == srid2))
                return true;
        }
        return false;
    }

    private static int[] find(CoordSys cs)
    {
        if (cs.getBase() != null || !cs.isEarth())
            return null;
        for (int i = 0; i < SRIDS.length; i++)
            if (SRIDS[i][0] == cs.getProjection() && SRIDS[i][1] == cs.getDatum())
                return SRIDS[i];
        return null;
    }
}

package com.zalberio.spatialj.geom;

/**
 * Exposes coordinates as flat double arrays in addition to Polyline's point objects.
 */
public interface CoordArrayPolyline extends Polyline {

    /** get a complete array of all coordinates */

    public double[] getCoordArray();

    /** return the num of ords fetched */

    public int getCoordArray(double[] location, int startingIndex, int maxCount);

    /** get a complete array of all ords */

    public double[] getOrdArray(int iOrd);

    /** return the num of ords fetched */

    public int getOrdArray(double[] ordLocation, int startingIndex,
            int maxCount, int iOrd);
}

/*
 * A point geometry that exposes only getters for its ordinates.
 */
package com.zalberio.spatialj.geom;

public interface Point extends Geometry2 {

    public double getX();

    public double getY();

    public double getZ();

    public double getOrd(int iOrdinal);
}

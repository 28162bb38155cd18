/*
 * Describes a point whose ordinates can be read by axis or by index and then rewritten or shifted
 * in place. Every setter and move method changes the receiver itself. Getters elsewhere, such as
 * the Envelope corner methods, accept a MutablePoint to fill, so callers can reuse one instance.
 */
package com.zalberio.spatialj.geom;

import java.io.Serializable;

/**
 * A point.
 */
public interface MutablePoint extends Cloneable, Serializable {

    public double getX();

    public double getY();

    public double getZ();

    public double getOrd(int iOrdinal);

    public void setX(double x);

    public void setY(double y);

    public void setZ(double z);

    public void setOrd(double dOrd, int iOrd);

    public void setCoord();

    public void setCoord(double x, double y);

    public void setCoord(double x, double y, double z);

    public void setCoord(MutablePoint p);

    public void setCoord(Point p);

    public void move(double dx, double dy);

    public void move(double dx, double dy, double dz);

    public void move(MutablePoint pOffset);

    public boolean equals(MutablePoint p);

    public int getCoordinateDimension();

    public Object clone() throws CloneNotSupportedException;
}

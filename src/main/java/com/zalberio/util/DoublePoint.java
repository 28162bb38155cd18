package com.zalberio.util;

/**
 * A point with double precision x and y coordinates.
 */
public class DoublePoint
{
    public double x;
    public double y;

    /**
     * Creates the point (0,0).
     */
    public DoublePoint()
    {
    }

    /**
     * Creates the point (x,y).
     */
    public DoublePoint(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Creates a copy of a point.
     */
    public DoublePoint(DoublePoint p)
    {
        this.x = p.x;
        this.y = p.y;
    }

    /**
     * Sets both coordinates.
     */
    public void set(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Returns the point as a spatial SQL point constructor, e.g. ST_POINT(1.5,2.0).
     */
    public String toSpatialString()
    {
        return "ST_POINT(" + x + "," + y + ")";
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof DoublePoint))
            return false;
        DoublePoint p = (DoublePoint) o;
        return x == p.x && y == p.y;
    }

    public int hashCode()
    {
        long bits = Double.doubleToLongBits(x) * 31 + Double.doubleToLongBits(y);
        return (int) (bits ^ (bits >>> 32));
    }

    public String toString()
    {
        return "(" + x + "," + y + ")";
    }
}

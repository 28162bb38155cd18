package com.zalberio.util;

/**
 * An axis aligned rectangle with double precision bounds. A rectangle whose minimum exceeds its
 * maximum on either axis is empty.
 */
public class DoubleRect
{
    public double xmin;
    public double ymin;
    public double xmax;
    public double ymax;

    /**
     * Creates the rectangle spanned by two corners, given in any order.
     */
    public DoubleRect(double x1, double y1, double x2, double y2)
    {
        xmin = Math.min(x1, x2);
        xmax = Math.max(x1, x2);
        ymin = Math.min(y1, y2);
        ymax = Math.max(y1, y2);
    }

    /**
     * Creates the rectangle centred on a point reaching dx to either side and dy above and below;
     * the circle search passes its radius as both.
     */
    public DoubleRect(DoublePoint center, double dx, double dy)
    {
        this(center.x - dx, center.y - dy, center.x + dx, center.y + dy);
    }

    /**
     * Creates a copy of a rectangle.
     */
    public DoubleRect(DoubleRect r)
    {
        xmin = r.xmin;
        ymin = r.ymin;
        xmax = r.xmax;
        ymax = r.ymax;
    }

    /**
     * Copies the corners into an array as x,y pairs: two points give (xmin,ymin),(xmax,ymax).
     * @param dst the array to fill from index 0
     * @param nPoints the number of corner points wanted (2)
     */
    public void get(double[] dst, int nPoints)
    {
        dst[0] = xmin;
        dst[1] = ymin;
        dst[2] = xmax;
        dst[3] = ymax;
    }

    /**
     * Returns true when the rectangle r lies wholly inside this one.
     */
    public boolean contains(DoubleRect r)
    {
        return r.xmin >= xmin && r.xmax <= xmax && r.ymin >= ymin && r.ymax <= ymax;
    }

    /**
     * Returns the common part of this rectangle and r; it is empty when they do not overlap.
     */
    public DoubleRect intersection(DoubleRect r)
    {
        DoubleRect i = new DoubleRect(this);
        i.xmin = Math.max(xmin, r.xmin);
        i.ymin = Math.max(ymin, r.ymin);
        i.xmax = Math.min(xmax, r.xmax);
        i.ymax = Math.min(ymax, r.ymax);
        return i;
    }

    public boolean isEmpty()
    {
        return xmin > xmax || ymin > ymax;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof DoubleRect))
            return false;
        DoubleRect r = (DoubleRect) o;
        return xmin == r.xmin && ymin == r.ymin && xmax == r.xmax && ymax == r.ymax;
    }

    public int hashCode()
    {
        return new DoublePoint(xmin, ymin).hashCode() * 31 + new DoublePoint(xmax, ymax).hashCode();
    }

    public String toString()
    {
        return "(" + xmin + "," + ymin + "," + xmax + "," + ymax + ")";
    }
}

package com.zalberio.coordsys;

/**
 * An affine mapping x' = a*x + b*y + c, y' = d*x + e*y + f between two planes, fixed by three
 * point pairs.
 */
public class AffineTransform
{
    private double a, b, c, d, e, f;

    /**
     * Creates the mapping that takes each of the points in from to the matching point in to.
     * @param from the source points as x,y pairs
     * @param to the destination points as x,y pairs
     * @param nPoints the number of pairs; three fix the mapping
     */
    public AffineTransform(double[] from, double[] to, int nPoints)
    {
        double x1 = from[0], y1 = from[1], x2 = from[2], y2 = from[3], x3 = from[4], y3 = from[5];
        double det = x1 * (y2 - y3) - y1 * (x2 - x3) + (x2 * y3 - x3 * y2);
        if (det == 0)
            throw new IllegalArgumentException("The three source points lie on one line");
        double[] r = solve(x1, y1, x2, y2, x3, y3, det, to[0], to[2], to[4]);
        a = r[0]; b = r[1]; c = r[2];
        r = solve(x1, y1, x2, y2, x3, y3, det, to[1], to[3], to[5]);
        d = r[0]; e = r[1]; f = r[2];
    }

    // Cramer's rule for p*xi + q*yi + s = vi, i = 1..3.
    private static double[] solve(double x1, double y1, double x2, double y2, double x3, double y3,
                                  double det, double v1, double v2, double v3)
    {
        double p = (v1 * (y2 - y3) - y1 * (v2 - v3) + (v2 * y3 - v3 * y2)) / det;
        double q = (x1 * (v2 - v3) - v1 * (x2 - x3) + (x2 * v3 - x3 * v2)) / det;
        double s = (x1 * (y2 * v3 - y3 * v2) - y1 * (x2 * v3 - x3 * v2) + v1 * (x2 * y3 - x3 * y2)) / det;
        return new double[] { p, q, s };
    }

    /**
     * Maps n x,y pairs; forward goes from the source plane to the destination plane. src and dst
     * may be the same array.
     */
    public void transform(double[] src, int srcOff, double[] dst, int dstOff, int n, boolean forward)
    {
        double det = a * e - b * d;
        for (int i = 0; i < n; i++)
        {
            double x = src[srcOff + 2 * i];
            double y = src[srcOff + 2 * i + 1];
            if (forward)
            {
                dst[dstOff + 2 * i] = a * x + b * y + c;
                dst[dstOff + 2 * i + 1] = d * x + e * y + f;
            }
            else
            {
                x -= c;
                y -= f;
                dst[dstOff + 2 * i] = (e * x - b * y) / det;
                dst[dstOff + 2 * i + 1] = (a * y - d * x) / det;
            }
        }
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof AffineTransform))
            return false;
        AffineTransform t = (AffineTransform) o;
        return a == t.a && b == t.b && c == t.c && d == t.d && e == t.e && f == t.f;
    }

    public int hashCode()
    {
        return java.util.Arrays.hashCode(new double[] { a, b, c, d, e, f });
    }
}

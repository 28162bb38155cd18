package com.zalberio.coordsys;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

import com.zalberio.util.DoublePoint;
import com.zalberio.util.DoubleRect;

/**
 * Transforms coordinates between two coordinate systems: forward from the first system to the
 * second, inverse back. Equal systems give the identity. A system derived from another by an
 * affine mapping is reached through that mapping. Between two earth systems the work is handed on
 * to proj4j, through a table from projection and datum numbers to proj4 parameters; between two
 * NonEarth systems only the unit changes. Coordinates are held as interleaved x,y pairs, or as
 * points of more ordinates whose further ordinates are carried over.
 */
public class CoordTransform
{
    /**
     * proj4 parameters of the projection numbers known here, with {i} standing for projection
     * parameter i and {i*u} for parameter i in the system's unit, converted to meters.
     */
    private static final String[][] PROJECTIONS = {
        { "1", "+proj=longlat" },
        { "8", "+proj=tmerc +lon_0={0} +lat_0={1} +k_0={2} +x_0={3*u} +y_0={4*u}" },
    };

    /**
     * proj4 parameters of the datum numbers known here.
     */
    private static final String[][] DATUMS = {
        { "0", "+ellps=WGS84" },
        { "74", "+ellps=GRS80 +towgs84=0,0,0" },
        { "104", "+datum=WGS84" },
    };

    private static final CRSFactory crsFactory = new CRSFactory();
    private static final CoordinateTransformFactory ctFactory = new CoordinateTransformFactory();

    private final boolean m_identity;
    private final List m_fromChain;
    private final List m_toChain;
    private final CoordSys m_fromRoot;
    private final CoordSys m_toRoot;
    private double m_scale = 1.0;
    private CoordinateTransform m_forward;
    private CoordinateTransform m_inverse;

    private static final int EDGE_STEPS = 16;

    /**
     * Creates the transform from one system to another.
     * @exception IllegalArgumentException if there is no way between the two systems
     */
    public CoordTransform(CoordSys from, CoordSys to)
    {
        m_identity = from.equals(to);
        m_fromChain = chain(from);
        m_toChain = chain(to);
        m_fromRoot = (CoordSys) m_fromChain.get(m_fromChain.size() - 1);
        m_toRoot = (CoordSys) m_toChain.get(m_toChain.size() - 1);
        if (m_identity || m_fromRoot.equals(m_toRoot))
            return;
        if (!m_fromRoot.isEarth() && !m_toRoot.isEarth())
            m_scale = m_fromRoot.getUnit().getSize() / m_toRoot.getUnit().getSize();
        else if (m_fromRoot.isEarth() && m_toRoot.isEarth())
        {
            CoordinateReferenceSystem src = toCRS(m_fromRoot);
            CoordinateReferenceSystem dst = toCRS(m_toRoot);
            m_forward = ctFactory.createTransform(src, dst);
            m_inverse = ctFactory.createTransform(dst, src);
        }
        else
            throw new IllegalArgumentException("No transform between an earth and a NonEarth coordinate system: "
                                               + from + " / " + to);
    }

    // The system, its base, the base's base, ..., ending at a system that is not derived.
    private static List chain(CoordSys cs)
    {
        List l = new ArrayList();
        for (; cs != null; cs = cs.getBase())
            l.add(cs);
        return l;
    }

    private static CoordinateReferenceSystem toCRS(CoordSys cs)
    {
        String proj = lookup(PROJECTIONS, cs.getProjection(), "projection", cs);
        String datum = lookup(DATUMS, cs.getDatum(), "datum", cs);
        double[] p = cs.getParams();
        double u = cs.getUnit() == null ? 1.0 : cs.getUnit().getSize();
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (i < proj.length())
        {
            char ch = proj.charAt(i);
            if (ch != '{')
            {
                sb.append(ch);
                i++;
                continue;
            }
            int end = proj.indexOf('}', i);
            String ref = proj.substring(i + 1, end);
            boolean inUnit = ref.endsWith("*u");
            int index = Integer.parseInt(inUnit ? ref.substring(0, ref.length() - 2) : ref);
            if (index >= p.length)
                throw new IllegalArgumentException("Too few projection parameters in " + cs);
            sb.append(inUnit ? p[index] * u : p[index]);
            i = end + 1;
        }
        sb.append(' ').append(datum).append(" +no_defs");
        return crsFactory.createFromParameters(null, sb.toString());
    }

    private static String lookup(String[][] table, int number, String what, CoordSys cs)
    {
        for (int i = 0; i < table.length; i++)
            if (Integer.parseInt(table[i][0]) == number)
                return table[i][1];
        throw new IllegalArgumentException("Unsupported " + what + " " + number + " in " + cs);
    }

    /**
     * Transforms n points from src into dst (which may be the same array), forward from the
     * first system to the second when forward is true, else back. Each point holds the values of
     * src past srcOff divided by n: 2 for x,y pairs, 3 for x,y,z and so on. Only x and y are
     * transformed; further ordinates are carried over unchanged.
     */
    public void transform(double[] src, int srcOff, double[] dst, int dstOff, int n, boolean forward)
    {
        int dim = n > 0 ? (src.length - srcOff) / n : 2;
        if (dim > 2)
        {
            double[] xy = new double[2 * n];
            for (int i = 0; i < n; i++)
            {
                xy[2 * i] = src[srcOff + dim * i];
                xy[2 * i + 1] = src[srcOff + dim * i + 1];
            }
            if (src != dst || srcOff != dstOff)
                System.arraycopy(src, srcOff, dst, dstOff, dim * n);
            transform(xy, 0, xy, 0, n, forward);
            for (int i = 0; i < n; i++)
            {
                dst[dstOff + dim * i] = xy[2 * i];
                dst[dstOff + dim * i + 1] = xy[2 * i + 1];
            }
            return;
        }
        if (src != dst || srcOff != dstOff)
            System.arraycopy(src, srcOff, dst, dstOff, 2 * n);
        if (m_identity)
            return;
        List first = forward ? m_fromChain : m_toChain;
        List last = forward ? m_toChain : m_fromChain;
        // up the first chain to its root: undo each affine mapping
        for (int i = 0; i < first.size() - 1; i++)
        {
            CoordSys cs = (CoordSys) first.get(i);
            cs.getAffineTransform().transform(dst, dstOff, dst, dstOff, n, false);
        }
        transformRoot(dst, dstOff, n, forward);
        // down the last chain from its root
        for (int i = last.size() - 2; i >= 0; i--)
        {
            CoordSys cs = (CoordSys) last.get(i);
            cs.getAffineTransform().transform(dst, dstOff, dst, dstOff, n, true);
        }
    }

    private void transformRoot(double[] pts, int off, int n, boolean forward)
    {
        if (m_forward == null)
        {
            double scale = forward ? m_scale : 1.0 / m_scale;
            if (scale != 1.0)
                for (int i = 0; i < 2 * n; i++)
                    pts[off + i] *= scale;
            return;
        }
        CoordSys src = forward ? m_fromRoot : m_toRoot;
        CoordSys dst = forward ? m_toRoot : m_fromRoot;
        double srcUnit = src.getUnit() == null ? 1.0 : src.getUnit().getSize();
        double dstUnit = dst.getUnit() == null ? 1.0 : dst.getUnit().getSize();
        CoordinateTransform ct = forward ? m_forward : m_inverse;
        ProjCoordinate in = new ProjCoordinate();
        ProjCoordinate out = new ProjCoordinate();
        for (int i = 0; i < n; i++)
        {
            in.x = pts[off + 2 * i] * srcUnit;
            in.y = pts[off + 2 * i + 1] * srcUnit;
            ct.transform(in, out);
            pts[off + 2 * i] = out.x / dstUnit;
            pts[off + 2 * i + 1] = out.y / dstUnit;
        }
    }

    /**
     * Transforms n x,y pairs in place from the first system to the second.
     */
    public void forward(double[] pts, int n)
    {
        transform(pts, 0, pts, 0, n, true);
    }

    /**
     * Transforms src from the first system to the second, into dst.
     */
    public void forward(DoublePoint src, DoublePoint dst)
    {
        double[] p = { src.x, src.y };
        forward(p, 1);
        dst.set(p[0], p[1]);
    }

    /**
     * Transforms a point in place from the second system to the first.
     */
    public void inverse(DoublePoint p)
    {
        double[] a = { p.x, p.y };
        transform(a, 0, a, 0, 1, false);
        p.set(a[0], a[1]);
    }

    /**
     * Replaces a rectangle of the second system by the bounds, in the first system, of its edges
     * (each edge followed at EDGE_STEPS points, as edges may curve).
     */
    public void inverse(DoubleRect r)
    {
        double[] pts = new double[8 * EDGE_STEPS];
        double w = r.xmax - r.xmin;
        double h = r.ymax - r.ymin;
        for (int i = 0; i < EDGE_STEPS; i++)
        {
            double t = (double) i / EDGE_STEPS;
            int k = 8 * i;
            pts[k] = r.xmin + t * w;     pts[k + 1] = r.ymin;
            pts[k + 2] = r.xmax;         pts[k + 3] = r.ymin + t * h;
            pts[k + 4] = r.xmax - t * w; pts[k + 5] = r.ymax;
            pts[k + 6] = r.xmin;         pts[k + 7] = r.ymax - t * h;
        }
        transform(pts, 0, pts, 0, 4 * EDGE_STEPS, false);
        double xmin = Double.POSITIVE_INFINITY, ymin = Double.POSITIVE_INFINITY;
        double xmax = Double.NEGATIVE_INFINITY, ymax = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < pts.length; i += 2)
        {
            xmin = Math.min(xmin, pts[i]);
            xmax = Math.max(xmax, pts[i]);
            ymin = Math.min(ymin, pts[i + 1]);
            ymax = Math.max(ymax, pts[i + 1]);
        }
        r.xmin = xmin;
        r.ymin = ymin;
        r.xmax = xmax;
        r.ymax = ymax;
    }
}

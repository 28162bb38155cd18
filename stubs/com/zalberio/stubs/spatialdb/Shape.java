/*
 * Reduces each spatial value to a bounding box and a centre point, and answers the SQL predicates
 * from those boxes alone. Two shapes whose boxes meet therefore count as overlapping, and a box
 * lying inside another counts as contained, whatever the geometries' actual outlines. Stored bytes
 * are decoded, keeping their envelope and label point, while text literals are scanned with
 * regular expressions.
 */
package com.zalberio.stubs.spatialdb;

import com.zalberio.spatialj.geom.Envelope;
import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.geom.MutablePoint;
import com.zalberio.spatialj.soa.GeometryConverter;
import com.zalberio.spatialj.soa.hgbinary.HgBinaryReader;
import com.zalberio.spatialj.soa.hgbinary.HgGeometryAdapter;
import com.zalberio.spatialj.soa.mi.MiBinaryGeometryConverter;
import com.zalberio.spatialj.soa.mibinary.MiBinaryReader;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in spatial database (see SpatialDbDriver): a value of the spatial servers' SQL
 * reduced to what the stand-in evaluates on, its bounding box and centroid. A value is either a
 * stored geometry (HG blob or MI binary bytes, decoded with the project's converters) or the text
 * of a spatial literal as the servers write it (ST_POINT(x,y), ST_POLYLINE(LIST{...}),
 * ST_POLYGON(...), LIST{...}, HG_BOX(x1,y1,x2,y2), HG_CIRCLE(ST_POINT(x,y),r)). The nested classes
 * hold the SQL functions registered with CREATE ALIAS.
 */
public class Shape
{
    private static final Pattern POINT = Pattern.compile("ST_POINT\\(\\s*([-+0-9.eE]+)\\s*,\\s*([-+0-9.eE]+)\\s*\\)", Pattern.CASE_INSENSITIVE);
    private static final Pattern BOX = Pattern.compile("HG_BOX\\(([^,]+),([^,]+),([^,]+),([^)]+)\\)", Pattern.CASE_INSENSITIVE);
    private static final Pattern CIRCLE = Pattern.compile("HG_CIRCLE\\(\\s*ST_POINT\\(([^,]+),([^)]+)\\)\\s*,([^)]+)\\)", Pattern.CASE_INSENSITIVE);

    double xmin = Double.MAX_VALUE, ymin = Double.MAX_VALUE, xmax = -Double.MAX_VALUE, ymax = -Double.MAX_VALUE;
    double cx, cy;

    private void add(double x, double y)
    {
        xmin = Math.min(xmin, x); ymin = Math.min(ymin, y);
        xmax = Math.max(xmax, x); ymax = Math.max(ymax, y);
    }

    /** format 1: HG blob, 2: MI binary (the spatial connections' geometry formats) */
    static Shape of(byte[] value, int format) throws Exception
    {
        if (isText(value))
            return parse(new String(value, StandardCharsets.UTF_8));
        Geometry2 g = decode(value, format);
        Shape s = new Shape();
        Envelope e = g.getEnvelope();
        s.add(e.getMinX(), e.getMinY());
        s.add(e.getMaxX(), e.getMaxY());
        MutablePoint label = g.getLabelPoint();
        if (label != null && !Double.isNaN(label.getOrd(0)))
        {
            s.cx = label.getOrd(0);
            s.cy = label.getOrd(1);
        }
        else
        {
            s.cx = (s.xmin + s.xmax) / 2;
            s.cy = (s.ymin + s.ymax) / 2;
        }
        return s;
    }

    static Geometry2 decode(byte[] value, int format) throws Exception
    {
        ByteArrayInputStream in = new ByteArrayInputStream(value);
        GeometryConverter converter;
        Object reader;
        if (format == 1)
        {
            converter = new HgGeometryAdapter();
            reader = new HgBinaryReader(in);
        }
        else
        {
            converter = new MiBinaryGeometryConverter();
            reader = new MiBinaryReader(in);
        }
        return converter.getGeometry(reader, new Object[] {null, null});
    }

    private static boolean isText(byte[] v)
    {
        String head = new String(v, 0, Math.min(v.length, 5), StandardCharsets.ISO_8859_1).toUpperCase();
        return head.startsWith("ST_") || head.startsWith("HG_") || head.startsWith("LIST{");
    }

    static Shape parse(String text)
    {
        Shape s = new Shape();
        Matcher m = CIRCLE.matcher(text);
        while (m.find())
        {
            double x = Double.parseDouble(m.group(1).trim()), y = Double.parseDouble(m.group(2).trim()), r = Double.parseDouble(m.group(3).trim());
            s.add(x - r, y - r);
            s.add(x + r, y + r);
        }
        // If the text holds any HG_CIRCLE, every other point and box in it is skipped, including
        // the circle's own ST_POINT centre, so only the circles' boxes count; for example,
        // ST_POINT(0,0) with r = 2 gives a box from (-2,-2) to (2,2).
        if (s.xmin > s.xmax)
        {
            m = POINT.matcher(text);
            while (m.find())
                s.add(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)));
            m = BOX.matcher(text);
            while (m.find())
            {
                s.add(Double.parseDouble(m.group(1).trim()), Double.parseDouble(m.group(2).trim()));
                s.add(Double.parseDouble(m.group(3).trim()), Double.parseDouble(m.group(4).trim()));
            }
        }
        if (s.xmin > s.xmax)
            throw new IllegalArgumentException("Not a spatial value: " + text);
        // For a text literal, the centroid is the box centre, not the shape's own centroid: the
        // points (0,0), (10,0) and (0,10) give (5,5).
        s.cx = (s.xmin + s.xmax) / 2;
        s.cy = (s.ymin + s.ymax) / 2;
        return s;
    }

    boolean overlaps(Shape o)
    {
        return xmin <= o.xmax && o.xmin <= xmax && ymin <= o.ymax && o.ymin <= ymax;
    }

    boolean containedBy(Shape o)
    {
        return o.xmin <= xmin && xmax <= o.xmax && o.ymin <= ymin && ymax <= o.ymax;
    }

    String box()
    {
        return "HG_BOX(" + xmin + "," + ymin + "," + xmax + "," + ymax + ")";
    }

    String centroid()
    {
        return "ST_POINT(" + cx + "," + cy + ")";
    }

    /** The literal constructors: each gives back the text of the literal it builds. */
    public static class Literals
    {
        public static String point(double x, double y) { return "ST_POINT(" + x + "," + y + ")"; }
        public static String list(String... items) { return "LIST{" + String.join(",", items) + "}"; }
        public static String polyline(String list) { return "ST_POLYLINE(" + list + ")"; }
        public static String polygon(String polyline) { return "ST_POLYGON(" + polyline + ")"; }
        public static String spatial(String value) { return value; }
        public static String box(double x1, double y1, double x2, double y2) { return "HG_BOX(" + x1 + "," + y1 + "," + x2 + "," + y2 + ")"; }
        public static String circle(String centre, double r) { return "HG_CIRCLE(" + centre + "," + r + ")"; }
    }

    /** Predicates and functions on stored geometries in the HG blob format. */
    public static class Hg
    {
        public static Boolean overlaps(byte[] a, byte[] b) throws Exception { return Shape.overlaps(a, b, 1); }
        public static Boolean containedBy(byte[] a, byte[] b) throws Exception { return Shape.containedBy(a, b, 1); }
        public static Boolean contains(byte[] a, byte[] b) throws Exception { return Shape.containedBy(b, a, 1); }
        public static String envelope(byte[] a) throws Exception { return a == null ? null : of(a, 1).box(); }
        public static String centroid(byte[] a) throws Exception { return a == null ? null : of(a, 1).centroid(); }
    }

    /** Predicates and functions on stored geometries in the MI binary format. */
    public static class Mi
    {
        public static Boolean overlaps(byte[] a, byte[] b) throws Exception { return Shape.overlaps(a, b, 2); }
        public static Boolean containedBy(byte[] a, byte[] b) throws Exception { return Shape.containedBy(a, b, 2); }
        public static Boolean contains(byte[] a, byte[] b) throws Exception { return Shape.containedBy(b, a, 2); }
        public static String envelope(byte[] a) throws Exception { return a == null ? null : of(a, 2).box(); }
        public static String centroid(byte[] a) throws Exception { return a == null ? null : of(a, 2).centroid(); }
    }

    static Boolean overlaps(byte[] a, byte[] b, int format) throws Exception
    {
        return (a == null || b == null) ? null : of(a, format).overlaps(of(b, format));
    }

    static Boolean containedBy(byte[] a, byte[] b, int format) throws Exception
    {
        return (a == null || b == null) ? null : of(a, format).containedBy(of(b, format));
    }
}

package com.zalberio.coordsys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.zalberio.unit.AngularUnit;
import com.zalberio.unit.Unit;
import com.zalberio.util.DoubleRect;
import com.zalberio.util.ParamList;

/**
 * A coordinate system, as written in a coordinate system clause:
 * <pre>
 * CoordSys Earth Projection type, datum [, datum parameters] [, "unit" [, projection parameters]] [Bounds (x1, y1) (x2, y2)]
 * CoordSys NonEarth Units "unit" [Bounds (x1, y1) (x2, y2)]
 * </pre>
 * for example "CoordSys Earth Projection 1, 104" (longitude/latitude, WGS 84) or
 * "CoordSys Earth Projection 8, 104, \"m\", 9, 0, 0.9996, 500000, 0" (Transverse Mercator).
 * A system may also be derived from a base system by an affine mapping, as the pixel system of a
 * grid laid over its base; its clause is the base's followed by
 * "Affine Units "unit", A, B, C, D, E, F" (x' = A*x + B*y + C, y' = D*x + E*y + F). Two systems are equal when their contents are.
 */
public class CoordSys
{
    /**
     * Longitude/latitude in degrees with no datum given.
     */
    public static final CoordSys longLatDatumless = new CoordSys(true, 1, 0, new double[0], null, new double[0]);

    private static final String PARAMLIST_KEY = "mapbasic";

    private boolean m_earth;
    private int m_projection;
    private int m_datum;
    private double[] m_datumParams;
    private Unit m_unit;
    private double[] m_params;
    private DoubleRect m_bounds;

    private CoordSys m_base;
    private AffineTransform m_affine;

    /**
     * Creates an empty coordinate system, to be set by init.
     */
    public CoordSys()
    {
    }

    /**
     * Creates a coordinate system from its ParamList form (see getParamList).
     */
    public CoordSys(ParamList paramList) throws Exception
    {
        init(paramList);
    }

    /**
     * Creates a system derived from base: its coordinates are those of base mapped by affine,
     * e.g. the pixel coordinates of a grid over base.
     * @param affineType the kind of derived system (a grid's pixel system passes 4); the mapping
     * alone defines the system, so it is not kept
     */
    public CoordSys(CoordSys base, AffineTransform affine, int affineType)
    {
        m_base = base;
        m_affine = affine;
    }

    private CoordSys(boolean earth, int projection, int datum, double[] datumParams, Unit unit, double[] params)
    {
        m_earth = earth;
        m_projection = projection;
        m_datum = datum;
        m_datumParams = datumParams;
        m_unit = unit;
        m_params = params;
    }

    /**
     * Sets this system from its ParamList form (see getParamList).
     */
    public void init(ParamList paramList) throws Exception
    {
        String s = paramList.getString(PARAMLIST_KEY);
        if (s == null)
            throw new Exception("The coordinate system parameters have no " + PARAMLIST_KEY + " value");
        copy(createFromMapBasic(s));
    }

    /**
     * Returns the ParamList form: the clause under the name "mapbasic".
     */
    public ParamList getParamList()
    {
        ParamList p = new ParamList();
        p.put(PARAMLIST_KEY, toMapBasicString());
        return p;
    }

    private void copy(CoordSys cs)
    {
        m_earth = cs.m_earth;
        m_projection = cs.m_projection;
        m_datum = cs.m_datum;
        m_datumParams = cs.m_datumParams;
        m_unit = cs.m_unit;
        m_params = cs.m_params;
        m_bounds = cs.m_bounds;
        m_base = cs.m_base;
        m_affine = cs.m_affine;
    }

    /**
     * Parses a coordinate system clause. The leading keyword CoordSys may be left out.
     * @exception Exception if the string is not a coordinate system clause
     */
    public static CoordSys createFromMapBasic(String s) throws Exception
    {
        Parser p = new Parser(s);
        if (p.peekWord("CoordSys"))
            p.next();
        CoordSys cs;
        if (p.peekWord("Earth"))
        {
            p.next();
            p.expectWord("Projection");
            int projection = (int) p.number();
            p.expect(",");
            int datum = (int) p.number();
            List datumParams = new ArrayList();
            List params = new ArrayList();
            Unit unit = null;
            while (p.peek(","))
            {
                p.next();
                if (unit == null && p.peekQuoted())
                    unit = p.unit();
                else
                    (unit == null ? datumParams : params).add(new Double(p.number()));
            }
            cs = new CoordSys(true, projection, datum, toArray(datumParams), unit, toArray(params));
        }
        else if (p.peekWord("NonEarth"))
        {
            p.next();
            p.expectWord("Units");
            cs = new CoordSys(false, 0, 0, new double[0], p.unit(), new double[0]);
        }
        else
            throw p.error("Earth or NonEarth expected");
        if (p.peekWord("Bounds"))
        {
            p.next();
            double[] b = new double[4];
            for (int i = 0; i < 2; i++)
            {
                p.expect("(");
                b[2 * i] = p.number();
                p.expect(",");
                b[2 * i + 1] = p.number();
                p.expect(")");
            }
            cs.m_bounds = new DoubleRect(b[0], b[1], b[2], b[3]);
        }
        if (p.peekWord("Affine"))
        {
            p.next();
            p.expectWord("Units");
            p.unit();
            double[] k = new double[6];
            for (int i = 0; i < 6; i++)
            {
                p.expect(",");
                k[i] = p.number();
            }
            double[] from = { 0, 0, 1, 0, 0, 1 };
            double[] to = { k[2], k[5], k[0] + k[2], k[3] + k[5], k[1] + k[2], k[4] + k[5] };
            cs = new CoordSys(cs, new AffineTransform(from, to, 3), 0);
        }
        if (!p.atEnd())
            throw p.error("unexpected text");
        return cs;
    }

    private static double[] toArray(List l)
    {
        double[] a = new double[l.size()];
        for (int i = 0; i < a.length; i++)
            a[i] = ((Double) l.get(i)).doubleValue();
        return a;
    }

    /**
     * Returns the clause, starting with "CoordSys ".
     */
    public String toMapBasicString()
    {
        StringBuffer sb = new StringBuffer();
        if (m_base != null)
        {
            double[] pts = { 0, 0, 1, 0, 0, 1 };
            m_affine.transform(pts, 0, pts, 0, 3, true);
            sb.append(m_base.toMapBasicString()).append(" Affine Units \"")
              .append(m_base.m_unit == null ? "degree" : m_base.m_unit.getAbbreviation()).append("\", ")
              .append(format(pts[2] - pts[0])).append(", ").append(format(pts[4] - pts[0])).append(", ")
              .append(format(pts[0])).append(", ").append(format(pts[3] - pts[1])).append(", ")
              .append(format(pts[5] - pts[1])).append(", ").append(format(pts[1]));
            return sb.toString();
        }
        sb.append("CoordSys ");
        if (m_earth)
        {
            sb.append("Earth Projection ").append(m_projection).append(", ").append(m_datum);
            for (int i = 0; i < m_datumParams.length; i++)
                sb.append(", ").append(format(m_datumParams[i]));
            if (m_unit != null)
                sb.append(", \"").append(m_unit.getAbbreviation()).append("\"");
            for (int i = 0; i < m_params.length; i++)
                sb.append(", ").append(format(m_params[i]));
        }
        else
            sb.append("NonEarth Units \"").append(m_unit.getAbbreviation()).append("\"");
        if (m_bounds != null)
            sb.append(" Bounds (").append(format(m_bounds.xmin)).append(", ").append(format(m_bounds.ymin))
              .append(") (").append(format(m_bounds.xmax)).append(", ").append(format(m_bounds.ymax)).append(")");
        return sb.toString();
    }

    private static String format(double d)
    {
        if (d == Math.rint(d) && Math.abs(d) < 1e15)
            return Long.toString((long) d);
        return Double.toString(d);
    }

    /** True for an earth (projected or longitude/latitude) system. */
    public boolean isEarth()
    {
        return m_base == null ? m_earth : m_base.isEarth();
    }

    /** The projection number of the clause; 0 for a NonEarth system. */
    public int getProjection()
    {
        return m_projection;
    }

    /** The datum number of the clause. */
    public int getDatum()
    {
        return m_datum;
    }

    /** The unit of the coordinates, or null for longitude/latitude (degrees). */
    public Unit getUnit()
    {
        return m_unit;
    }

    /** The projection parameters that follow the unit. */
    public double[] getParams()
    {
        return m_params;
    }

    /** The base of a derived system, or null. */
    public CoordSys getBase()
    {
        return m_base;
    }

    /** The mapping from the base to a derived system, or null. */
    public AffineTransform getAffineTransform()
    {
        return m_affine;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof CoordSys))
            return false;
        CoordSys c = (CoordSys) o;
        if (m_base != null || c.m_base != null)
            return m_base != null && c.m_base != null && m_base.equals(c.m_base)
                && m_affine.equals(c.m_affine);
        return m_earth == c.m_earth && m_projection == c.m_projection && m_datum == c.m_datum
            && Arrays.equals(m_datumParams, c.m_datumParams) && m_unit == c.m_unit
            && Arrays.equals(m_params, c.m_params)
            && (m_bounds == null ? c.m_bounds == null : m_bounds.equals(c.m_bounds));
    }

    public int hashCode()
    {
        if (m_base != null)
            return m_base.hashCode() * 31 + m_affine.hashCode();
        return (m_projection * 31 + m_datum) * 31 + Arrays.hashCode(m_params);
    }

    public String toString()
    {
        return toMapBasicString();
    }

    /**
     * Splits a clause into words, numbers, quoted strings and the marks , ( ).
     */
    private static class Parser
    {
        private final String m_text;
        private final List m_tokens = new ArrayList();
        private int m_pos;

        Parser(String text) throws Exception
        {
            m_text = text;
            int i = 0;
            int n = text.length();
            while (i < n)
            {
                char ch = text.charAt(i);
                if (Character.isWhitespace(ch))
                    i++;
                else if (ch == ',' || ch == '(' || ch == ')')
                {
                    m_tokens.add(String.valueOf(ch));
                    i++;
                }
                else if (ch == '"')
                {
                    int end = text.indexOf('"', i + 1);
                    if (end < 0)
                        throw new Exception("Unterminated quote in coordinate system: " + text);
                    m_tokens.add(text.substring(i, end + 1));
                    i = end + 1;
                }
                else
                {
                    int start = i;
                    while (i < n && !Character.isWhitespace(text.charAt(i)) && ",()\"".indexOf(text.charAt(i)) < 0)
                        i++;
                    m_tokens.add(text.substring(start, i));
                }
            }
        }

        boolean atEnd()
        {
            return m_pos >= m_tokens.size();
        }

        String next() throws Exception
        {
            if (atEnd())
                throw error("unexpected end");
            return (String) m_tokens.get(m_pos++);
        }

        boolean peek(String token)
        {
            return !atEnd() && token.equals(m_tokens.get(m_pos));
        }

        boolean peekWord(String word)
        {
            return !atEnd() && word.equalsIgnoreCase((String) m_tokens.get(m_pos));
        }

        boolean peekQuoted()
        {
            return !atEnd() && ((String) m_tokens.get(m_pos)).startsWith("\"");
        }

        void expect(String token) throws Exception
        {
            if (!peek(token))
                throw error("'" + token + "' expected");
            m_pos++;
        }

        void expectWord(String word) throws Exception
        {
            if (!peekWord(word))
                throw error(word + " expected");
            m_pos++;
        }

        double number() throws Exception
        {
            String t = next();
            try
            {
                return Double.parseDouble(t);
            }
            catch (NumberFormatException e)
            {
                m_pos--;
                throw error("number expected");
            }
        }

        Unit unit() throws Exception
        {
            if (!peekQuoted())
                throw error("quoted unit name expected");
            String t = next();
            String name = t.substring(1, t.length() - 1);
            Unit u = name.equals("degree") ? AngularUnit.degree : Unit.fromAbbreviation(name);
            if (u == null)
                throw new Exception("Unknown unit " + t + " in coordinate system: " + m_text);
            return u;
        }

        Exception error(String what)
        {
            String at = atEnd() ? "end" : "'" + m_tokens.get(m_pos) + "'";
            return new Exception("Invalid coordinate system (" + what + " at " + at + "): " + m_text);
        }
    }
}

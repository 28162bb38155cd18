package com.zalberio.stubs.spatialdb;

import com.zalberio.spatialj.geom.sdo.ElemInfoArray;
import com.zalberio.spatialj.geom.sdo.OrdinateArray;
import com.zalberio.spatialj.geom.sdo.PointType;
import com.zalberio.spatialj.geom.sdo.sdo_geometry;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.sql.CLOB;
import oracle.sql.NUMBER;
import org.h2.tools.SimpleResultSet;

/**
 * Part of the stand-in spatial database (see SpatialDbDriver): the Oracle dialect with Oracle
 * Spatial (MDSYS.SDO_GEOMETRY), spoken to by the O8I provider through the Ora816 statements.
 * <p>
 * A geometry is stored (BLOB or VARBINARY) as the UTF-8 text of its constructor,
 * MDSYS.SDO_GEOMETRY(gtype,srid,MDSYS.SDO_POINT_TYPE(x,y,z)|NULL,MDSYS.SDO_ELEM_INFO_ARRAY(...)|NULL,
 * MDSYS.SDO_ORDINATE_ARRAY(...)|NULL), which the constructors of that name build in SQL too. The
 * driver's objects also show the oracle.jdbc interfaces the statements cast to: getObject gives
 * geometries as sdo_geometry objects and setObject / updateObject take them; ":1" binds become "?".
 * <p>
 * MDSYS.SDO_FILTER, SDO_RELATE (masks ANYINTERACT, INSIDE, COVEREDBY) and SDO_WITHIN_DISTANCE
 * answer on bounding boxes; SDO_CS.VIEWPORT_TRANSFORM gives the window its SRID. A window of a
 * geodetic SRID (WKTEXT GEOGCS in MDSYS.CS_SRS) reaching past -180..180 / -90..90 is one the
 * stand-in cannot index: it answers ORA-13211. The catalog: USER_SDO_GEOM_METADATA (DIMINFO from
 * MDSYS.SDO_DIM_ARRAY / SDO_DIM_ELEMENT, read through THE(...) or TABLE(...)), ALL_SDO_GEOM_METADATA,
 * MDSYS.CS_SRS, SDO_ADMIN.SDO_VERSION, and a plain SDO_INDEX_METADATA for the index tables of the
 * fixed tiling, whose cells HHLENGTH and HHCELLBNDRY read (a cell code here: per level one bit of x
 * then one of y, high bits first; the meta byte after it holds the number of levels). The server
 * reports itself as 9.2.
 * <p>
 * For the map definition container: empty_clob(), and getCLOB of a result set, a CLOB whose
 * character output stream writes into the rows its query's WHERE clause selects (as a LOB
 * locator writes into its row).
 */
public class OracleDialect extends Dialect
{
    static final String BANNER = "Oracle9i Enterprise Edition Release 9.2.0.1.0 - Production";

    private static final Pattern BIND = Pattern.compile(":\\d+");
    private static final Pattern DIMINFO = Pattern.compile(
        "(?i)\\b(?:THE|TABLE)\\s*\\(\\s*(SELECT\\s+(?:\\w+\\.)?DIMINFO\\s)");
    private static final Pattern ROWID = Pattern.compile("(?i)(?<![\\w$])ROWID(?![\\w$])");
    private static final Pattern VERSION = Pattern.compile("(?i)SDO_ADMIN\\.SDO_VERSION(?!\\s*\\()");

    // the type map the connection was given
    private Map<String, Class<?>> typeMap = new HashMap<String, Class<?>>();

    // the query each result set came from, so that a CLOB written through it finds its row
    private final Map<Object, String> queries = Collections.synchronizedMap(new WeakHashMap<Object, String>());

    String spatialTypeName()
    {
        return "MDSYS.SDO_GEOMETRY";
    }

    void installDialect(Statement s) throws SQLException
    {
        s.execute("CREATE SCHEMA IF NOT EXISTS MDSYS");
        s.execute("CREATE SCHEMA IF NOT EXISTS SDO_CS");
        s.execute("CREATE SCHEMA IF NOT EXISTS SDO_ADMIN");
        // Each MDSYS constructor returns the constructor text as bytes or a string rather than an
        // object value as in Oracle, so SQL reading geometry attributes such as SDO_GTYPE cannot
        // work here.
        alias(s, "MDSYS.SDO_GEOMETRY", Functions.class, "geometry");
        alias(s, "MDSYS.SDO_POINT_TYPE", Functions.class, "pointType");
        alias(s, "MDSYS.SDO_ELEM_INFO_ARRAY", Functions.class, "elemInfoArray");
        alias(s, "MDSYS.SDO_ORDINATE_ARRAY", Functions.class, "ordinateArray");
        alias(s, "MDSYS.SDO_DIM_ELEMENT", Functions.class, "dimElement");
        alias(s, "MDSYS.SDO_DIM_ARRAY", Functions.class, "dimArray");
        alias(s, "MDSYS.SDO_DIM_ROWS", Functions.class, "dimRows");
        alias(s, "MDSYS.SDO_FILTER", Functions.class, "filter");
        alias(s, "MDSYS.SDO_RELATE", Functions.class, "relate");
        alias(s, "MDSYS.SDO_WITHIN_DISTANCE", Functions.class, "withinDistance");
        alias(s, "SDO_CS.VIEWPORT_TRANSFORM", Functions.class, "viewportTransform");
        alias(s, "SDO_ADMIN.SDO_VERSION", Functions.class, "version");
        alias(s, "HHLENGTH", Functions.class, "hhLength");
        alias(s, "HHCELLBNDRY", Functions.class, "hhCellBoundary");
        alias(s, "EMPTY_CLOB", Functions.class, "emptyClob");
        // A plain table holding DIMINFO as text, where Oracle has a per-user view with a typed
        // SDO_DIM_ARRAY; the invisible OWNER fills from the current schema, so
        // ALL_SDO_GEOM_METADATA lists the rows of every schema.
        s.execute("CREATE TABLE IF NOT EXISTS USER_SDO_GEOM_METADATA (TABLE_NAME VARCHAR(32), COLUMN_NAME VARCHAR(1024), "
                  + "DIMINFO VARCHAR(4000), SRID INT, OWNER VARCHAR(32) INVISIBLE DEFAULT CURRENT_SCHEMA)");
        s.execute("CREATE VIEW IF NOT EXISTS ALL_SDO_GEOM_METADATA AS SELECT OWNER, TABLE_NAME, COLUMN_NAME, DIMINFO, SRID "
                  + "FROM USER_SDO_GEOM_METADATA");
        s.execute("CREATE TABLE IF NOT EXISTS MDSYS.CS_SRS (CS_NAME VARCHAR(80), SRID INT PRIMARY KEY, AUTH_SRID INT, "
                  + "AUTH_NAME VARCHAR(256), WKTEXT VARCHAR(2046))");
        // Only these two rows are put in, so isGeodetic is false for every other SRID, Oracle's
        // other geodetic ones included.
        s.execute("MERGE INTO MDSYS.CS_SRS KEY (SRID) VALUES ('Longitude / Latitude (WGS 84)', 8307, 8307, 'Oracle', "
                  + "'GEOGCS [ \"Longitude / Latitude (WGS 84)\", DATUM [\"WGS 84\", SPHEROID [\"WGS 84\", 6378137, 298.257223563]], "
                  + "PRIMEM [ \"Greenwich\", 0.000000 ], UNIT [\"Decimal Degree\", 0.01745329251994330]]')");
        s.execute("MERGE INTO MDSYS.CS_SRS KEY (SRID) VALUES ('Longitude / Latitude (NAD 83)', 8265, 8265, 'Oracle', "
                  + "'GEOGCS [ \"Longitude / Latitude (NAD 83)\", DATUM [\"NAD 83\", SPHEROID [\"GRS 80\", 6378137, 298.257222101]], "
                  + "PRIMEM [ \"Greenwich\", 0.000000 ], UNIT [\"Decimal Degree\", 0.01745329251994330]]')");
        s.execute("CREATE TABLE IF NOT EXISTS SDO_INDEX_METADATA (SDO_INDEX_OWNER VARCHAR(32), SDO_INDEX_NAME VARCHAR(32), "
                  + "SDO_TABLE_NAME VARCHAR(32), SDO_COLUMN_NAME VARCHAR(2048), SDO_LEVEL INT)");
    }

    /**
     * ":1" binds become "?", THE(SELECT DIMINFO ...) and TABLE(SELECT a.DIMINFO ...) the rows of
     * MDSYS.SDO_DIM_ROWS, ROWID H2's _ROWID_, and SDO_ADMIN.SDO_VERSION a call.
     */
    String rewrite(String sql)
    {
        StringBuilder out = new StringBuilder();
        String[] parts = super.rewrite(sql).split("'", -1);
        for (int i = 0; i < parts.length; i++)
        {
            String part = parts[i];
            if (i % 2 == 0)
            {
                part = BIND.matcher(part).replaceAll("?");
                part = ROWID.matcher(part).replaceAll("_ROWID_");
                part = VERSION.matcher(part).replaceAll("SDO_ADMIN.SDO_VERSION()");
            }
            out.append(i > 0 ? "'" : "").append(part);
        }
        String h2 = out.toString();
        Matcher m = DIMINFO.matcher(h2);
        while (m.find())
        {
            // THE( opens a parenthesis the subquery's end closes: one more closes the call
            int depth = 1, end = m.end(1);
            boolean quoted = false;
            for (; depth > 0; end++)
            {
                char c = h2.charAt(end);
                if (c == '\'') quoted = !quoted;
                else if (!quoted && c == '(') depth++;
                else if (!quoted && c == ')') depth--;
            }
            h2 = h2.substring(0, m.start()) + "MDSYS.SDO_DIM_ROWS((" + h2.substring(m.start(1), end) + ")" + h2.substring(end);
            m = DIMINFO.matcher(h2);
        }
        return h2;
    }

    Class<?>[] interfaces(Class<?> type)
    {
        return new Class<?>[] {type == CallableStatement.class ? OracleCallableStatement.class
            : type == PreparedStatement.class ? OraclePreparedStatement.class
            : type == ResultSet.class ? OracleResultSet.class : type};
    }

    /**
     * The calls Oracle's driver answers otherwise than H2: the type map, the version banner,
     * sdo_geometry in and out of geometry columns, getCLOB of a queried row; a method of the
     * oracle.jdbc interfaces goes to H2's method of that name where it has one.
     */
    Object call(Object target, Method m, Object[] args) throws Exception
    {
        String name = m.getName();
        int n = args == null ? 0 : args.length;
        if (target instanceof Connection && name.equals("getTypeMap"))
            return typeMap;
        if (target instanceof Connection && name.equals("setTypeMap"))
        {
            typeMap = (Map<String, Class<?>>) args[0];
            return null;
        }
        if (target instanceof DatabaseMetaData && name.equals("getDatabaseProductVersion"))
            return BANNER;
        if (name.equals("setObject") && n >= 2 && args[1] instanceof sdo_geometry)
        {
            ((PreparedStatement) target).setBytes((Integer) args[0], Geom.of((sdo_geometry) args[1]).bytes());
            return null;
        }
        if (name.equals("updateObject") && n >= 2 && args[1] instanceof sdo_geometry && args[0] instanceof Integer)
        {
            ((ResultSet) target).updateBytes((Integer) args[0], Geom.of((sdo_geometry) args[1]).bytes());
            return null;
        }
        // Whatever SQL type and type name are given, the null is bound as BLOB, the geometry
        // column type here.
        if (name.equals("setNull") && n == 3)
        {
            ((PreparedStatement) target).setNull((Integer) args[0], Types.BLOB);
            return null;
        }
        // The type name picks nothing here: every out parameter registered with one becomes BLOB.
        if (name.equals("registerOutParameter") && n == 3 && args[2] instanceof String)
        {
            ((CallableStatement) target).registerOutParameter((Integer) args[0], Types.BLOB);
            return null;
        }
        // Any value whose bytes start with the constructor text comes back as sdo_geometry
        // whatever the type map holds, where Oracle's driver maps object values through the type
        // map and otherwise gives a STRUCT.
        if (name.equals("getObject") && n == 1)
        {
            Object value = invoke(target, m, args);
            byte[] bytes = value instanceof Blob ? ((Blob) value).getBytes(1, (int) ((Blob) value).length())
                : value instanceof byte[] ? (byte[]) value : null;
            return bytes != null && Geom.isGeometry(bytes) ? Geom.parse(bytes).toObject() : value;
        }
        if (target instanceof Statement && name.equals("executeQuery") && n == 1)
        {
            ResultSet rs = ((Statement) target).executeQuery((String) args[0]);
            queries.put(rs, (String) args[0]);
            return rs;
        }
        if (name.equals("getCLOB") && n == 1 && args[0] instanceof Integer)
            return new RowClob((ResultSet) target, (Integer) args[0], queries.get(target));
        // A method declared on an oracle.jdbc interface is run as H2's public method with the same
        // name and parameter types, and throws SQLFeatureNotSupportedException where H2 has none.
        if (!m.getDeclaringClass().isInstance(target))
            return invoke(target, m, args);
        return PASS;
    }

    private static Object invoke(Object target, Method m, Object[] args) throws Exception
    {
        Method own;
        try
        {
            own = target.getClass().getMethod(m.getName(), m.getParameterTypes());
        }
        catch (NoSuchMethodException e)
        {
            throw new SQLFeatureNotSupportedException(m.getName() + " is not supported by the stand-in");
        }
        try
        {
            return own.invoke(target, args);
        }
        catch (InvocationTargetException e)
        {
            throw (Exception) e.getCause();
        }
    }

    /**
     * The CLOB of one column of a result set's current row: what is written through its character
     * output stream replaces the column's value in the rows the query's WHERE clause selects.
     */
    static class RowClob extends CLOB
    {
        private final Connection connection;
        private final String update;

        RowClob(ResultSet rs, int column, String query) throws SQLException
        {
            ResultSetMetaData md = rs.getMetaData();
            // With no WHERE in the query the UPDATE has no condition and writes the column of
            // every row in the table.
            int where = query.toUpperCase(Locale.ROOT).indexOf(" WHERE ");
            connection = rs.getStatement().getConnection();
            update = "UPDATE \"" + md.getSchemaName(column) + "\".\"" + md.getTableName(column) + "\" SET \""
                     + md.getColumnName(column) + "\" = ?" + (where < 0 ? "" : query.substring(where));
        }

        public Writer getCharacterOutputStream()
        {
            return new Writer()
            {
                private final StringBuilder text = new StringBuilder();

                public void write(char[] cbuf, int off, int len)
                {
                    text.append(cbuf, off, len);
                }

                public void flush() throws IOException
                {
                    try (PreparedStatement p = connection.prepareStatement(update))
                    {
                        p.setString(1, text.toString());
                        p.executeUpdate();
                    }
                    catch (SQLException e)
                    {
                        throw new IOException(e);
                    }
                }

                public void close() throws IOException
                {
                    flush();
                }
            };
        }
    }

    /** A geometry value: gtype, SRID (null when none), point (x,y,z; z NaN for NULL), elem info, ordinates. */
    static final class Geom
    {
        private static final String PREFIX = "MDSYS.SDO_GEOMETRY(";

        int gtype;
        Integer srid;
        double[] point, elemInfo, ordinates;

        static boolean isGeometry(byte[] value)
        {
            return value.length > PREFIX.length() && new String(value, 0, PREFIX.length(), StandardCharsets.UTF_8).equals(PREFIX);
        }

        static Geom parse(byte[] value)
        {
            List<String> parts = arguments(new String(value, StandardCharsets.UTF_8));
            Geom g = new Geom();
            g.gtype = (int) number(parts.get(0));
            g.srid = parts.get(1).equals("NULL") ? null : Integer.valueOf((int) number(parts.get(1)));
            g.point = numbers(parts.get(2));
            g.elemInfo = numbers(parts.get(3));
            g.ordinates = numbers(parts.get(4));
            return g;
        }

        static Geom of(sdo_geometry o) throws SQLException
        {
            Geom g = new Geom();
            g.gtype = o.getsdo_gtype().intValue();
            g.srid = o.getsdo_srid() == null ? null : Integer.valueOf(o.getsdo_srid().intValue());
            PointType p = o.getsdo_point();
            if (p != null)
                g.point = new double[] {value(p.getx()), value(p.gety()), value(p.getz())};
            // a wrapper around no array (length -1) is a NULL array
            g.elemInfo = o.getsdo_elem_info() == null || o.getsdo_elem_info().length() < 0 ? null : values(o.getsdo_elem_info().getArray());
            g.ordinates = o.getsdo_ordinates() == null || o.getsdo_ordinates().length() < 0 ? null : values(o.getsdo_ordinates().getArray());
            return g;
        }

        sdo_geometry toObject() throws SQLException
        {
            sdo_geometry o = new sdo_geometry();
            o.setsdo_gtype(new NUMBER(gtype));
            o.setsdo_srid(srid == null ? null : new NUMBER(srid.intValue()));
            if (point != null)
            {
                PointType p = new PointType();
                p.setx(number(point[0]));
                p.sety(number(point[1]));
                p.setz(number(point[2]));
                o.setsdo_point(p);
            }
            if (elemInfo != null)
                o.setsdo_elem_info(new ElemInfoArray(numbers(elemInfo)));
            if (ordinates != null)
                o.setsdo_ordinates(new OrdinateArray(numbers(ordinates)));
            return o;
        }

        byte[] bytes()
        {
            return (PREFIX + gtype + "," + (srid == null ? "NULL" : srid.toString()) + ","
                    + (point == null ? "NULL" : array("MDSYS.SDO_POINT_TYPE", point)) + ","
                    + array("MDSYS.SDO_ELEM_INFO_ARRAY", elemInfo) + "," + array("MDSYS.SDO_ORDINATE_ARRAY", ordinates) + ")")
                .getBytes(StandardCharsets.UTF_8);
        }

        /** xmin, ymin, xmax, ymax of the point and the ordinates (gtype's first digit gives the dimension) */
        double[] box()
        {
            double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
            if (point != null && !Double.isNaN(point[0]))
                add(b, point[0], point[1]);
            int dim = gtype >= 1000 ? gtype / 1000 : 2;
            for (int i = 0; ordinates != null && i + 1 < ordinates.length; i += dim)
                add(b, ordinates[i], ordinates[i + 1]);
            return b;
        }

        private static void add(double[] b, double x, double y)
        {
            b[0] = Math.min(b[0], x); b[1] = Math.min(b[1], y);
            b[2] = Math.max(b[2], x); b[3] = Math.max(b[3], y);
        }

        private static String array(String type, double[] v)
        {
            if (v == null)
                return "NULL";
            StringBuilder b = new StringBuilder(type).append('(');
            for (int i = 0; i < v.length; i++)
                b.append(i > 0 ? "," : "").append(format(v[i]));
            return b.append(')').toString();
        }

        private static double value(NUMBER n)
        {
            return n == null ? Double.NaN : n.doubleValue();
        }

        private static NUMBER number(double d) throws SQLException
        {
            return Double.isNaN(d) ? null : new NUMBER(d);
        }

        private static double[] values(NUMBER[] v) throws SQLException
        {
            double[] d = new double[v.length];
            for (int i = 0; i < v.length; i++)
                d[i] = v[i].doubleValue();
            return d;
        }

        private static NUMBER[] numbers(double[] v) throws SQLException
        {
            NUMBER[] n = new NUMBER[v.length];
            for (int i = 0; i < v.length; i++)
                n[i] = new NUMBER(v[i]);
            return n;
        }

        private static double[] numbers(String call)
        {
            if (call.equals("NULL"))
                return null;
            List<String> items = arguments(call);
            double[] v = new double[items.size()];
            for (int i = 0; i < v.length; i++)
                v[i] = number(items.get(i));
            return v;
        }

        private static double number(String s)
        {
            return s.equals("NULL") ? Double.NaN : Double.parseDouble(s);
        }
    }

    static String format(double d)
    {
        if (Double.isNaN(d))
            return "NULL";
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d);
    }

    /** the top-level arguments of "NAME(a,b(c,d),e)": a, b(c,d), e (trimmed, upper case outside quotes kept as written) */
    static List<String> arguments(String call)
    {
        List<String> items = new ArrayList<String>();
        String inner = call.substring(call.indexOf('(') + 1, call.lastIndexOf(')'));
        int depth = 0, start = 0;
        boolean quoted = false;
        for (int i = 0; i < inner.length(); i++)
        {
            char c = inner.charAt(i);
            if (c == '\'') quoted = !quoted;
            else if (!quoted && c == '(') depth++;
            else if (!quoted && c == ')') depth--;
            else if (!quoted && c == ',' && depth == 0)
            {
                items.add(inner.substring(start, i).trim());
                start = i + 1;
            }
        }
        if (inner.trim().length() > 0)
            items.add(inner.substring(start).trim());
        return items;
    }

    /** The SQL functions registered with CREATE ALIAS. */
    public static class Functions
    {
        public static byte[] geometry(Integer gtype, Integer srid, byte[] point, byte[] elemInfo, byte[] ordinates)
        {
            Geom g = new Geom();
            g.gtype = gtype;
            g.srid = srid;
            g.point = point == null ? null : Geom.numbers(new String(point, StandardCharsets.UTF_8));
            g.elemInfo = elemInfo == null ? null : Geom.numbers(new String(elemInfo, StandardCharsets.UTF_8));
            g.ordinates = ordinates == null ? null : Geom.numbers(new String(ordinates, StandardCharsets.UTF_8));
            return g.bytes();
        }

        public static byte[] pointType(Double x, Double y, Double z)
        {
            return Geom.array("MDSYS.SDO_POINT_TYPE", new double[] {x == null ? Double.NaN : x, y == null ? Double.NaN : y,
                z == null ? Double.NaN : z}).getBytes(StandardCharsets.UTF_8);
        }

        public static byte[] elemInfoArray(double... v)
        {
            return Geom.array("MDSYS.SDO_ELEM_INFO_ARRAY", v).getBytes(StandardCharsets.UTF_8);
        }

        public static byte[] ordinateArray(double... v)
        {
            return Geom.array("MDSYS.SDO_ORDINATE_ARRAY", v).getBytes(StandardCharsets.UTF_8);
        }

        public static String dimElement(String name, double lb, double ub, double tolerance)
        {
            return "MDSYS.SDO_DIM_ELEMENT('" + name + "'," + lb + "," + ub + "," + tolerance + ")";
        }

        public static String dimArray(String... elements)
        {
            return "MDSYS.SDO_DIM_ARRAY(" + String.join(",", elements) + ")";
        }

        /** the rows of a DIMINFO value, one per dimension */
        public static ResultSet dimRows(String dimInfo)
        {
            SimpleResultSet rs = new SimpleResultSet();
            rs.addColumn("SDO_DIMNAME", Types.VARCHAR, 64, 0);
            rs.addColumn("SDO_LB", Types.DOUBLE, 17, 0);
            rs.addColumn("SDO_UB", Types.DOUBLE, 17, 0);
            rs.addColumn("SDO_TOLERANCE", Types.DOUBLE, 17, 0);
            if (dimInfo != null)
            {
                for (String element : arguments(dimInfo))
                {
                    List<String> v = arguments(element);
                    rs.addRow(v.get(0).replace("'", ""), Double.valueOf(v.get(1)), Double.valueOf(v.get(2)), Double.valueOf(v.get(3)));
                }
            }
            return rs;
        }

        public static byte[] viewportTransform(byte[] geometry, Integer srid)
        {
            Geom g = Geom.parse(geometry);
            g.srid = srid;
            return g.bytes();
        }

        /** empty_clob(): an empty CLOB value */
        public static String emptyClob()
        {
            return "";
        }

        public static String version()
        {
            return "9.2.0.1.0";
        }

        public static String filter(Connection con, byte[] geometry, byte[] window, String params) throws SQLException
        {
            // params is not read, so any query type given counts as an any-interaction test of the
            // two boxes.
            return test(con, geometry, window, "ANYINTERACT", 0);
        }

        public static String relate(Connection con, byte[] geometry, byte[] window, String params) throws SQLException
        {
            Matcher m = Pattern.compile("(?i)mask=(\\S+)").matcher(params);
            // Only the first mask= token is read; the rest of params is ignored.
            return test(con, geometry, window, m.find() ? m.group(1).toUpperCase(Locale.ROOT) : "ANYINTERACT", 0);
        }

        /** "distance=d [units=...]": meters on a geodetic SRID (a degree taken as 111195 m), else coordinate units */
        public static String withinDistance(Connection con, byte[] geometry, byte[] window, String params) throws SQLException
        {
            Matcher m = Pattern.compile("(?i)distance=\\s*([-+0-9.eE]+)(?:\\s+units=(\\w+))?").matcher(params);
            if (!m.find())
                throw new SQLException("ORA-13022: distance missing in " + params);
            double d = Double.parseDouble(m.group(1));
            String units = m.group(2) == null ? "METERS" : m.group(2).toUpperCase(Locale.ROOT);
            // Any unit not starting with MILE or FEET, KM included, is treated as meters, whereas
            // Oracle scales each unit it knows.
            d *= units.startsWith("MILE") ? 1609.344 : units.startsWith("FEET") ? 0.3048 : 1;
            Geom w = Geom.parse(window);
            // On a geodetic window the distance becomes degrees at 111195 m each and grows the
            // window's box by that much on every side, the same in x and y at any latitude; 1000 m
            // grows it by about 0.009 degrees.
            return test(con, geometry, window, "ANYINTERACT", isGeodetic(con, w.srid) ? d / 111195 : d);
        }

        private static String test(Connection con, byte[] geometry, byte[] window, String masks, double grow) throws SQLException
        {
            Geom w = Geom.parse(window);
            double[] b = w.box();
            if (isGeodetic(con, w.srid) && (b[0] < -180 || b[2] > 180 || b[1] < -90 || b[3] > 90))
                throw new SQLException("ORA-13211: failed to tessellate the window object", "99999", 13211);
            if (geometry == null)
                return "FALSE";
            double[] a = Geom.parse(geometry).box();
            b = new double[] {b[0] - grow, b[1] - grow, b[2] + grow, b[3] + grow};
            for (String mask : masks.split("\\+"))
            {
                boolean hit;
                if (mask.equals("ANYINTERACT"))
                    hit = a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
                else if (mask.equals("INSIDE") || mask.equals("COVEREDBY"))
                    hit = b[0] <= a[0] && a[2] <= b[2] && b[1] <= a[1] && a[3] <= b[3];
                else
                    throw new SQLException("ORA-13028: Invalid mask " + mask);
                if (hit)
                    return "TRUE";
            }
            return "FALSE";
        }

        private static boolean isGeodetic(Connection con, Integer srid) throws SQLException
        {
            if (srid == null)
                return false;
            try (PreparedStatement p = con.prepareStatement("SELECT WKTEXT FROM MDSYS.CS_SRS WHERE SRID = ?"))
            {
                p.setInt(1, srid);
                try (ResultSet rs = p.executeQuery())
                {
                    return rs.next() && rs.getString(1).startsWith("GEOGCS");
                }
            }
        }

        /** the number of levels of a cell code: its last (meta) byte */
        public static Integer hhLength(byte[] code)
        {
            return code == null ? null : Integer.valueOf(code[code.length - 1] & 0xff);
        }

        /** the lower ("MIN") or upper bound of a cell in dimension 1 (x) or 2 (y) of lb..ub */
        public static Double hhCellBoundary(byte[] code, int dimension, double lb, double ub, int levels, String end)
        {
            if (code == null)
                return null;
            for (int level = 0; level < levels; level++)
            {
                int bit = level * 2 + dimension - 1;
                double mid = (lb + ub) / 2;
                if ((code[bit / 8] >> (7 - bit % 8) & 1) == 1)
                    lb = mid;
                else
                    ub = mid;
            }
            return end.equalsIgnoreCase("MIN") ? lb : ub;
        }
    }
}

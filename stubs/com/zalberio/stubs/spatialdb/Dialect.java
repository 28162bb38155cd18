package com.zalberio.stubs.spatialdb;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Part of the stand-in spatial database (see SpatialDbDriver): one server's SQL dialect. It
 * installs what that server brings (its spatial functions as H2 aliases, its catalog views, the
 * map catalog), rewrites the statements its clients send into H2 SQL, and names the geometry
 * columns (BLOB or VARBINARY in H2) with the server's type name.
 */
abstract class Dialect
{
    /** the dialect of a stand-in URL tag */
    static Dialect forName(String tag)
    {
        switch (tag)
        {
            case "ius": return new IusDialect();
            case "db2": return new Db2Dialect();
            case "swo": return new SwoDialect();
            case "o8i": return new OracleDialect();
            default: return null;
        }
    }

    /** what call() gives back for a call that H2 runs as it is */
    static final Object PASS = new Object();

    /**
     * The interfaces of the stand-in objects of a JDBC type: the type, and the server driver's own
     * interfaces extending it where the server's clients cast to those.
     */
    Class<?>[] interfaces(Class<?> type)
    {
        return new Class<?>[] {type};
    }

    /**
     * The server's answer to a call on an H2 object (a method of the driver's own interfaces, or
     * one the server answers otherwise than H2), or PASS.
     */
    Object call(Object target, Method m, Object[] args) throws Exception
    {
        return PASS;
    }

    /** type name the server reports for its geometry columns */
    abstract String spatialTypeName();

    /** this server's own objects, after the common ones are in place */
    abstract void installDialect(Statement s) throws SQLException;

    void install(Connection con) throws SQLException
    {
        try (Statement s = con.createStatement())
        {
            // the map catalog, from the schema file that ships with the main code
            try (java.io.InputStream schema = Dialect.class.getResourceAsStream("/sql/mapcatalog.sql"))
            {
                for (String sql : new String(schema.readAllBytes(), "UTF-8").replaceAll("--[^\n]*", "").split(";"))
                {
                    if (sql.trim().length() > 0) s.execute(sql);
                }
            }
            catch (java.io.IOException e)
            {
                throw new SQLException(e);
            }
            alias(s, "ST_POINT", Shape.Literals.class, "point");
            alias(s, "ST_LIST", Shape.Literals.class, "list");
            alias(s, "ST_POLYLINE", Shape.Literals.class, "polyline");
            alias(s, "ST_POLYGON", Shape.Literals.class, "polygon");
            alias(s, "ST_SPATIAL", Shape.Literals.class, "spatial");
            alias(s, "HG_BOX", Shape.Literals.class, "box");
            alias(s, "HG_CIRCLE", Shape.Literals.class, "circle");
            installDialect(s);
        }
    }

    static void alias(Statement s, String name, Class<?> c, String method) throws SQLException
    {
        s.execute("CREATE ALIAS IF NOT EXISTS " + name + " FOR '" + c.getName() + "." + method + "'");
    }

    /**
     * H2 SQL for a statement of this server: the LIST{...} of spatial literals written outside
     * string literals becomes a call, and a trailing semicolon goes.
     */
    String rewrite(String sql)
    {
        StringBuilder out = new StringBuilder(sql.length() + 16);
        boolean quoted = false;
        int lists = 0;
        for (int i = 0; i < sql.length(); i++)
        {
            char c = sql.charAt(i);
            if (c == '\'')
                quoted = !quoted;
            if (!quoted && c == '{' && i >= 4 && sql.regionMatches(true, i - 4, "LIST", 0, 4))
            {
                out.setLength(out.length() - 4);
                out.append("ST_LIST(");
                lists++;
            }
            else if (!quoted && c == '}' && lists > 0)
            {
                out.append(')');
                lists--;
            }
            else
                out.append(c);
        }
        String h2 = out.toString().trim();
        if (h2.endsWith(";"))
            h2 = h2.substring(0, h2.length() - 1);
        return h2;
    }

    /** the server's type name for an H2 column type */
    String typeName(int sqlType, String h2TypeName)
    {
        if (sqlType == Types.BLOB || sqlType == Types.VARBINARY || sqlType == Types.LONGVARBINARY)
            return spatialTypeName();
        return h2TypeName;
    }
}

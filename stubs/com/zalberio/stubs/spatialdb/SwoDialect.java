/*
 * Registers the operators and session functions as H2 aliases, creates the projection tables and
 * catalog views, and turns the infix operators into function calls before H2 sees the SQL.
 */
package com.zalberio.stubs.spatialdb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Part of the stand-in spatial database (see SpatialDbDriver): the Oracle dialect with the hg_/st_
 * spatial extension. Geometries are GS_GEOMETRY values in the MI binary format; the infix
 * operators "a overlaps b", "a is contained by b", "a contains b" with mer() and centroid();
 * ST_SpatialObject(...); the session SQL on hg_project (hg_set_geoformat, hg_setprojection,
 * hg_coordsys, hg_coordsys_id, hg_cs_id_from_name) with the session projection in the H2 session
 * variable @HG_PROJECTION and projection ids in HG_COORDSYS; the catalog views SYS.ALL_INDEXES,
 * SYS.ALL_IND_COLUMNS and SYS.ALL_TAB_COLUMNS.
 */
public class SwoDialect extends Dialect
{
    private static final String[][] OPERATORS = {
        {"is contained by", "SW_CONTAINED_BY"}, {"overlaps", "SW_OVERLAPS"}, {"contains", "SW_CONTAINS"}};

    String spatialTypeName()
    {
        return "GS_GEOMETRY";
    }

    void installDialect(Statement s) throws SQLException
    {
        alias(s, "SW_OVERLAPS", Shape.Mi.class, "overlaps");
        alias(s, "SW_CONTAINED_BY", Shape.Mi.class, "containedBy");
        alias(s, "SW_CONTAINS", Shape.Mi.class, "contains");
        alias(s, "MER", Shape.Mi.class, "envelope");
        alias(s, "CENTROID", Shape.Mi.class, "centroid");
        alias(s, "ST_SPATIALOBJECT", Shape.Literals.class, "spatial");
        alias(s, "HG_SET_GEOFORMAT", SwoDialect.class, "setGeoformat");
        alias(s, "HG_SETPROJECTION", SwoDialect.class, "setProjection");
        alias(s, "HG_COORDSYS", SwoDialect.class, "coordSys");
        alias(s, "HG_COORDSYS_ID", SwoDialect.class, "coordSysId");
        alias(s, "HG_CS_ID_FROM_NAME", SwoDialect.class, "coordSysIdFromName");
        s.execute("CREATE TABLE IF NOT EXISTS HG_PROJECT (ID INT PRIMARY KEY)");
        s.execute("MERGE INTO HG_PROJECT KEY (ID) VALUES (1)");
        s.execute("CREATE TABLE IF NOT EXISTS HG_COORDSYS (ID INT AUTO_INCREMENT PRIMARY KEY, NAME VARCHAR(1000) UNIQUE)");
        s.execute("CREATE SCHEMA IF NOT EXISTS SYS");
        s.execute("CREATE VIEW IF NOT EXISTS SYS.ALL_INDEXES AS SELECT INDEX_SCHEMA OWNER, INDEX_NAME, TABLE_SCHEMA TABLE_OWNER, TABLE_NAME, "
                  + "CASE WHEN INDEX_TYPE_NAME IN ('PRIMARY KEY', 'UNIQUE INDEX') THEN 'UNIQUE' ELSE 'NONUNIQUE' END UNIQUENESS "
                  + "FROM INFORMATION_SCHEMA.INDEXES");
        s.execute("CREATE VIEW IF NOT EXISTS SYS.ALL_IND_COLUMNS AS SELECT INDEX_SCHEMA INDEX_OWNER, INDEX_NAME, TABLE_SCHEMA TABLE_OWNER, "
                  + "TABLE_NAME, COLUMN_NAME, ORDINAL_POSITION COLUMN_POSITION FROM INFORMATION_SCHEMA.INDEX_COLUMNS");
        // Every binary column, whatever it holds, is listed here with the type GS_GEOMETRY.
        s.execute("CREATE VIEW IF NOT EXISTS SYS.ALL_TAB_COLUMNS AS SELECT TABLE_SCHEMA OWNER, TABLE_NAME, COLUMN_NAME, "
                  + "CASE WHEN DATA_TYPE IN ('SMALLINT', 'INTEGER', 'BIGINT', 'NUMERIC', 'DECIMAL') THEN 'NUMBER' "
                  + "WHEN DATA_TYPE = 'CHARACTER VARYING' THEN 'VARCHAR2' WHEN DATA_TYPE = 'CHARACTER' THEN 'CHAR' "
                  + "WHEN DATA_TYPE IN ('BINARY LARGE OBJECT', 'BINARY VARYING') THEN 'GS_GEOMETRY' ELSE DATA_TYPE END DATA_TYPE, "
                  + "ORDINAL_POSITION COLUMN_ID FROM INFORMATION_SCHEMA.COLUMNS");
    }

    /**
     * Gives back its argument and stores nothing, so the format setting has no effect on later
     * calls.
     */
    public static String setGeoformat(String format)
    {
        return format;
    }

    public static String setProjection(Connection con, String coordSys) throws SQLException
    {
        try (PreparedStatement p = con.prepareStatement("SET @HG_PROJECTION = ?"))
        {
            p.setString(1, coordSys == null || coordSys.length() == 0 ? null : coordSys);
            p.execute();
        }
        return coordSys;
    }

    public static String coordSys(Connection con) throws SQLException
    {
        try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery("SELECT @HG_PROJECTION"))
        {
            rs.next();
            return rs.getString(1);
        }
    }

    /** the id of the session projection, which every geometry of the session takes */
    public static Integer coordSysId(Connection con, byte[] geometry) throws SQLException
    {
        String name = coordSys(con);
        // A session with no projection set gives 0 and adds nothing to HG_COORDSYS.
        return name == null ? Integer.valueOf(0) : coordSysIdFromName(con, name);
    }

    /** a projection gets its id when first named */
    public static Integer coordSysIdFromName(Connection con, String name) throws SQLException
    {
        try (PreparedStatement p = con.prepareStatement("MERGE INTO HG_COORDSYS (NAME) KEY (NAME) VALUES (?)"))
        {
            p.setString(1, name);
            p.execute();
        }
        try (PreparedStatement p = con.prepareStatement("SELECT ID FROM HG_COORDSYS WHERE NAME = ?"))
        {
            p.setString(1, name);
            try (ResultSet rs = p.executeQuery())
            {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    /** the infix operators become calls: "mer(a) overlaps mer(b)" gives "SW_OVERLAPS(mer(a), mer(b))" */
    String rewrite(String sql)
    {
        String h2 = super.rewrite(sql);
        for (String[] op : OPERATORS)
        {
            int at;
            while ((at = findOperator(h2, op[0])) >= 0)
            {
                int leftStart = operandStart(h2, at);
                int rightStart = at + op[0].length() + 2;
                int rightEnd = operandEnd(h2, rightStart);
                h2 = h2.substring(0, leftStart) + op[1] + "(" + h2.substring(leftStart, at) + ", "
                     + h2.substring(rightStart, rightEnd) + ")" + h2.substring(rightEnd);
            }
        }
        return h2;
    }

    /** position of " op " outside string literals, or -1 */
    private static int findOperator(String sql, String op)
    {
        String key = " " + op + " ";
        boolean quoted = false;
        for (int i = 0; i < sql.length(); i++)
        {
            if (sql.charAt(i) == '\'')
                quoted = !quoted;
            else if (!quoted && sql.regionMatches(true, i, key, 0, key.length()))
                return i;
        }
        return -1;
    }

    private static boolean isNameChar(char c)
    {
        return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '"';
    }

    private static int operandStart(String sql, int end)
    {
        int i = end - 1;
        if (sql.charAt(i) == ')')
        {
            for (int depth = 0; ; i--)
            {
                char c = sql.charAt(i);
                if (c == ')') depth++;
                else if (c == '(' && --depth == 0) break;
            }
        }
        else
            i++;
        while (i > 0 && isNameChar(sql.charAt(i - 1)))
            i--;
        return i;
    }

    private static int operandEnd(String sql, int start)
    {
        int i = start;
        while (i < sql.length() && isNameChar(sql.charAt(i)))
            i++;
        if (i < sql.length() && sql.charAt(i) == '(')
        {
            for (int depth = 0; ; i++)
            {
                char c = sql.charAt(i);
                if (c == '(') depth++;
                else if (c == ')' && --depth == 0) return i + 1;
            }
        }
        return i;
    }
}

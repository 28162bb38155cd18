package com.zalberio.stubs.spatialdb;

import com.informix.jdbc.IfmxPreparedStatement;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;

/**
 * Part of the stand-in spatial database (see SpatialDbDriver): the Informix dialect with its
 * spatial blade. Geometries are st_spatial values in the HG blob format; the predicates
 * st_overlaps, st_contained_by, st_contains and the functions hg_box, hg_circle, hg_centroid;
 * the catalog tables systables, sysindexes and syscolumns as views of H2's own.
 * Prepared statements are IfmxPreparedStatements, taking setNull and setAsciiStream with an
 * Informix type (a CLOB's bytes are read in the client's default charset).
 */
public class IusDialect extends Dialect
{
    String spatialTypeName()
    {
        return "st_spatial";
    }

    Class<?>[] interfaces(Class<?> type)
    {
        return type == PreparedStatement.class ? new Class<?>[] {type, IfmxPreparedStatement.class} : super.interfaces(type);
    }

    Object call(Object target, Method m, Object[] args) throws Exception
    {
        if (m.getDeclaringClass() != IfmxPreparedStatement.class)
            return PASS;
        PreparedStatement p = (PreparedStatement) target;
        if (m.getName().equals("setNull"))
            p.setNull((Integer) args[0], (Integer) args[1]);
        else if (m.getName().equals("setAsciiStream"))
            p.setCharacterStream((Integer) args[0], new InputStreamReader((InputStream) args[1]));
        else
            throw new SQLFeatureNotSupportedException(m.getName());
        return null;
    }

    void installDialect(Statement s) throws SQLException
    {
        alias(s, "ST_OVERLAPS", Shape.Hg.class, "overlaps");
        alias(s, "ST_CONTAINED_BY", Shape.Hg.class, "containedBy");
        alias(s, "ST_CONTAINS", Shape.Hg.class, "contains");
        alias(s, "HG_CENTROID", Shape.Hg.class, "centroid");
        // TABID is a row number over schema and table name, so a table's TABID can shift when
        // tables are created, unlike Informix's fixed tabid.
        s.execute("CREATE VIEW IF NOT EXISTS SYSTABLES AS SELECT CAST(ROW_NUMBER() OVER (ORDER BY TABLE_SCHEMA, TABLE_NAME) AS INT) TABID, "
                  + "TABLE_NAME TABNAME, TABLE_SCHEMA OWNER FROM INFORMATION_SCHEMA.TABLES");
        s.execute("CREATE VIEW IF NOT EXISTS SYSCOLUMNS AS SELECT T.TABID, C.COLUMN_NAME COLNAME, CAST(C.ORDINAL_POSITION AS SMALLINT) COLNO, "
                  + "CAST(CASE WHEN C.IS_IDENTITY = 'YES' THEN 6 WHEN C.DATA_TYPE = 'CHARACTER' THEN 0 WHEN C.DATA_TYPE = 'SMALLINT' THEN 1 "
                  + "WHEN C.DATA_TYPE = 'INTEGER' THEN 2 WHEN C.DATA_TYPE = 'DOUBLE PRECISION' THEN 3 WHEN C.DATA_TYPE = 'REAL' THEN 4 "
                  + "WHEN C.DATA_TYPE IN ('NUMERIC', 'DECIMAL') THEN 5 WHEN C.DATA_TYPE = 'DATE' THEN 7 "
                  + "WHEN C.DATA_TYPE = 'CHARACTER VARYING' THEN 13 ELSE 40 END + CASE WHEN C.IS_NULLABLE = 'NO' THEN 256 ELSE 0 END AS SMALLINT) COLTYPE "
                  + "FROM INFORMATION_SCHEMA.COLUMNS C JOIN SYSTABLES T ON T.OWNER = C.TABLE_SCHEMA AND T.TABNAME = C.TABLE_NAME");
        s.execute("CREATE VIEW IF NOT EXISTS SYSINDEXES AS SELECT I.INDEX_NAME IDXNAME, T.TABID, "
                  + "CASE WHEN I.INDEX_TYPE_NAME IN ('PRIMARY KEY', 'UNIQUE INDEX') THEN 'U' ELSE 'D' END IDXTYPE, "
                  + "COALESCE((SELECT C.COLNO FROM INFORMATION_SCHEMA.INDEX_COLUMNS X JOIN SYSCOLUMNS C ON C.TABID = T.TABID AND C.COLNAME = X.COLUMN_NAME "
                  + "WHERE X.INDEX_SCHEMA = I.INDEX_SCHEMA AND X.INDEX_NAME = I.INDEX_NAME AND X.ORDINAL_POSITION = 1), 0) PART1, "
                  + "COALESCE((SELECT C.COLNO FROM INFORMATION_SCHEMA.INDEX_COLUMNS X JOIN SYSCOLUMNS C ON C.TABID = T.TABID AND C.COLNAME = X.COLUMN_NAME "
                  + "WHERE X.INDEX_SCHEMA = I.INDEX_SCHEMA AND X.INDEX_NAME = I.INDEX_NAME AND X.ORDINAL_POSITION = 2), 0) PART2 "
                  + "FROM INFORMATION_SCHEMA.INDEXES I JOIN SYSTABLES T ON T.OWNER = I.TABLE_SCHEMA AND T.TABNAME = I.TABLE_NAME");
    }
}

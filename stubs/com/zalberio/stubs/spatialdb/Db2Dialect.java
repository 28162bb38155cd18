package com.zalberio.stubs.spatialdb;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Part of the stand-in spatial database (see SpatialDbDriver): the DB2 dialect with its spatial
 * extender. Geometries are BLOBs in the HG blob format, read through sw2_morph_out and written
 * through sw2_morph_in(cast(? as st_spatial_type)); predicates compare with sw2_true(); hg_box,
 * hg_envelope, hg_centroid and st_spatial('literal'); the catalog views SYSCAT.COLUMNS and
 * SYSCAT.INDEXES.
 */
public class Db2Dialect extends Dialect
{
    String spatialTypeName()
    {
        return "BLOB";
    }

    void installDialect(Statement s) throws SQLException
    {
        alias(s, "ST_OVERLAPS", Shape.Hg.class, "overlaps");
        alias(s, "ST_CONTAINED_BY", Shape.Hg.class, "containedBy");
        alias(s, "HG_CENTROID", Shape.Hg.class, "centroid");
        alias(s, "HG_ENVELOPE", Shape.Hg.class, "envelope");
        alias(s, "SW2_TRUE", Db2Dialect.class, "sw2True");
        alias(s, "SW2_MORPH_OUT", Db2Dialect.class, "morph");
        alias(s, "SW2_MORPH_IN", Db2Dialect.class, "morph");
        s.execute("CREATE SCHEMA IF NOT EXISTS SYSCAT");
        s.execute("CREATE VIEW IF NOT EXISTS SYSCAT.COLUMNS AS SELECT TABLE_SCHEMA TABSCHEMA, TABLE_NAME TABNAME, COLUMN_NAME COLNAME, "
                  + "'SYSIBM' TYPESCHEMA, DATA_TYPE TYPENAME, ORDINAL_POSITION COLNO FROM INFORMATION_SCHEMA.COLUMNS");
        s.execute("CREATE VIEW IF NOT EXISTS SYSCAT.INDEXES AS SELECT I.TABLE_SCHEMA TABSCHEMA, I.TABLE_NAME TABNAME, I.INDEX_NAME INDNAME, "
                  + "(SELECT '+' || LISTAGG(X.COLUMN_NAME, '+') WITHIN GROUP (ORDER BY X.ORDINAL_POSITION) FROM INFORMATION_SCHEMA.INDEX_COLUMNS X "
                  + "WHERE X.INDEX_SCHEMA = I.INDEX_SCHEMA AND X.INDEX_NAME = I.INDEX_NAME) COLNAMES, "
                  + "CASE I.INDEX_TYPE_NAME WHEN 'PRIMARY KEY' THEN 'P' WHEN 'UNIQUE INDEX' THEN 'U' ELSE 'D' END UNIQUERULE "
                  + "FROM INFORMATION_SCHEMA.INDEXES I");
    }

    /** the geometry stays in the stored HG blob form both ways */
    public static byte[] morph(byte[] geometry)
    {
        return geometry;
    }

    public static Boolean sw2True()
    {
        return Boolean.TRUE;
    }

    String rewrite(String sql)
    {
        return super.rewrite(sql).replaceAll("(?i)cast\\s*\\(\\s*\\?\\s+as\\s+st_spatial_type\\s*\\)", "CAST(? AS BLOB)");
    }
}

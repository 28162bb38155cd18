package com.zalberio.dp.jdbc.oraso;

import com.zalberio.dp.jdbc.JdbcMapCatalog;
import com.zalberio.dp.jdbc.JdbcTableInfo;
import com.zalberio.util.ParamList;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * O8iTableInfo describes Oracle 8i Spatial tables.
 */

public class O8iTableInfo extends JdbcTableInfo
{
    /**
     * Both constructors are package-private, so instances are built within this package, as
     * O8IDataProvider does.
     */
    O8iTableInfo(ParamList tableDesc, JdbcMapCatalog mapCatalog,
      ResultSetMetaData query_meta, boolean usePrimaryKey)
    throws SQLException, Exception
  {
    super(tableDesc, mapCatalog, query_meta, usePrimaryKey);
  }

  O8iTableInfo(ParamList tableDesc, JdbcMapCatalog mapCatalog,
      ResultSet query_rs, boolean usePrimaryKey, Connection conn)
    throws SQLException, Exception
    {
    super(tableDesc, mapCatalog, query_rs, usePrimaryKey, conn);
  }

    /**
     * whether the table holds point geometries only
     */
    public boolean isPointGeometryTable()
    {
        // Written by OracleGeometryMetadata.init when the key is absent. Returns false when the
        // key is missing.
        return (this.m_tableDesc.getBoolean("pointgeometryonly", false));
    }

  protected void initDatabaseSpecificValues()
  {
    spatialTypeName = "MDSYS.SDO_GEOMETRY";
    autoKeySupport = false;
        dbmsType = "O8i";
  }

  /**
   * maps ROWID columns that the base mapping leaves unmapped
   * @param jdbcDataType int
   * @param jdbcTypeName String
   * @param jColType int
   * @return int
   */
  protected int mapSqlType(int jdbcDataType, String jdbcTypeName, int jColType)
  {
    int result = super.mapSqlType(jdbcDataType, jdbcTypeName, jColType);

    // Every other result of the base mapping is returned unchanged, including -1 for other JDBC
    // types.
    if (result == -1 && jdbcDataType == Types.ROWID) // unmapped ROWID
    {
        result = 7;
    }
    return result;
  }
}

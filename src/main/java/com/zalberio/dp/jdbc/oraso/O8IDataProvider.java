/*
 * Oracle 8i Spatial data provider built on DBDataProvider. A table whose name ends in _INDEXSWITCH
 * or _INDEXVARIABLESWITCH is treated as a grid table. For those, buildGridQueryParams writes a
 * grid SELECT over the table's index table, executeGridQuery completes and runs it, and the open
 * result set is handed to OracleBoundsRecordSet. Other tables go to the base-class queries. In
 * queryInRect and queryInRegion, an SQLException whose message contains the tessellation code is
 * retried through the base queryAll. createMapCatalog uses the Oracle version string, which is
 * fetched once and cached in oracleVersion.
 */
package com.zalberio.dp.jdbc.oraso;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.dp.FeatureSet;
import com.zalberio.dp.Geometry;
import com.zalberio.dp.QueryParams;
import com.zalberio.dp.TableDescHelper;
import com.zalberio.dp.jdbc.DBDataProvider;
import com.zalberio.dp.jdbc.JdbcMapCatalog;
import com.zalberio.dp.jdbc.JdbcTableInfo;
import com.zalberio.dp.util.TableDescHelperImpl;
import com.zalberio.spatialj.jdbc.SpatialConnection;
import com.zalberio.spatialj.query.SpatialQuery;
import com.zalberio.spatialj.query.o8i.Oracle8iQueryFactory;
import com.zalberio.spatialj.query.o8i.Oracle8iWhereBuilder;
import com.zalberio.util.DoubleRect;
import com.zalberio.util.Logger;
import com.zalberio.util.ParamList;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Data provider for Oracle 8i Spatial
 *
 *
 */
public class O8IDataProvider extends DBDataProvider
{
    /**
     * Stays null until loadOracleVersion first succeeds. After that, every later map catalog
     * reuses the cached value without querying again.
     */
    private String oracleVersion=null;

    /**
     * Matched as a substring of the SQLException message, not against the SQLState, in both retry
     * paths.
     */
    private static final String TESSELLATION_ERROR_CODE = "13211"; // Error code for db tesselation error


    public void init(ParamList init_data) throws Exception
    {
        loadDriver();

        // Needed by base class.
        serverName = init_data.getString("driverclass", null);
        url = init_data.getString("url").trim();

        ParamList config = init_data.getParamList("connectparams", null);
        if (config != null) properties = config.toProperties();

        // a pool url takes its connection from the pool manager instead
        if (!url.startsWith("jdbc:mipool:")) configure(init_data);
    }

    /**
     * get the version string for the oracle dbms
     * @param pConn
     */
    private void loadOracleVersion(Connection pConn) throws Exception
    {
        // Only the first successful call does any work. It first tries
        // SpatialConnection.getDBVersion, then a SDO_ADMIN.SDO_VERSION query, and throws if both
        // leave the version null.
        if (oracleVersion == null)
        {
            // can we get the version from the connection
            if (pConn instanceof SpatialConnection)
            {
                oracleVersion = ((SpatialConnection)pConn).getDBVersion();
            }

            // otherwise ask the database
            if (oracleVersion == null)
            {
                Statement stmt = null;
                ResultSet rset = null;
                try
                {
                    stmt = pConn.createStatement();
                    rset = stmt.executeQuery("SELECT SDO_ADMIN.SDO_VERSION FROM DUAL");
                    // An empty result leaves oracleVersion null, so the check below throws and a
                    // later call will try again.
                    if (rset.next())
                    {
                        oracleVersion = rset.getString(1);
                    }
                }
                finally
                {
                    if (rset != null)
                        rset.close();
                    if (stmt != null)
                        stmt.close();
                }
            }

            // check we now have version
            if (oracleVersion == null)
            {
                throw new Exception("Can not get the Oracle Version String. The Oracle Spatial Option needs to be installed.");
            }
        }
    }


  public JdbcTableInfo createDBTableInfoForQuery(ParamList tableDesc,
                                                   JdbcMapCatalog mapCatalog,
                                                   ResultSetMetaData query_meta,
                                                   boolean usePrimaryKey)
    throws SQLException, Exception
    {
        return new O8iTableInfo(tableDesc, mapCatalog, query_meta, usePrimaryKey);
    }

    public JdbcTableInfo createDBTableInfoForTable(TableDescHelper tableDesc,
                                                     JdbcMapCatalog mapCatalog,
                                                     ResultSet query_rs,
                                                     boolean usePrimaryKey,
                                                     Connection conn)
    throws SQLException, Exception
    {
        return new O8iTableInfo(((TableDescHelperImpl) tableDesc).getParamList(), mapCatalog, query_rs, usePrimaryKey, conn);
    }


  public SpatialQuery createSpatialQuery(Connection conn) throws Exception
  {
        return new Oracle8iQueryFactory(conn);
  }

    public FeatureSet queryAll(TableDescHelper tdh, String columns[], CoordSys cs, QueryParams params) throws Exception
    {
        ParamList tableDesc = ((TableDescHelperImpl)tdh).getParamList();
        // A non-null value means the table is a grid table and holds the rewritten parameters;
        // null sends the call to the base-class queryAll.
        ParamList pParams = buildGridQueryParams(tableDesc);

        // determine gridded query
        if (pParams != null)
        {
            ResultSet grid_rs = null;
            JdbcMapCatalog mapCatalog = null;
            Connection conn = null;

            try
            {
                // create connection
                conn = connection.getPhysicalConnection();

                // A null where clause makes executeGridQuery add no rowid filter, so every grid
                // cell of the table is selected.
                grid_rs = this.executeGridQuery(conn, pParams, null);

                // The map catalog is built on the same physical connection before the table info,
                // because createDBTableInfoForQuery takes it as an argument.
                mapCatalog = createMapCatalog(conn, tdh);

                // wrap resultset
                JdbcTableInfo tableInfo = createDBTableInfoForQuery(pParams, mapCatalog, grid_rs.getMetaData(), usesPrimaryKey(params));
                // On success neither grid_rs nor conn is closed here; both are handed to
                // OracleBoundsRecordSet together with the pool. Only the catch block below closes
                // the statement and returns conn to the pool.
                OracleBoundsRecordSet ors = new OracleBoundsRecordSet(connection, conn, grid_rs, tableInfo, cs, params.getParamList());

                return ors;
            }
            catch (Exception ex)
            {
                // cleanup connection
                if (grid_rs != null) { Statement stmt = grid_rs.getStatement(); grid_rs.close(); if (stmt != null) stmt.close(); }
                // The physical connection goes back to the pool before the original exception is
                // rethrown unchanged.
                if (conn != null) connection.addPhysicalConnectionToPool(conn);
                throw ex;
            }
        }
        else
        {
            // no gridded query
            return super.queryAll(tdh, columns, cs, params);
        }
    }

    public FeatureSet queryInRect(TableDescHelper tdh, String columns[],
                                     CoordSys cs,
                                     DoubleRect rect,
                                     QueryParams params)
                                     throws Exception
    {
        ParamList pParams = buildGridQueryParams(((TableDescHelperImpl)tdh).getParamList());

        // determine gridded query
        if (pParams != null)
        {
            Connection conn = null;
            ResultSet grid_rs = null;

            // create connection
            conn = connection.getPhysicalConnection();

            // get TableInfo of table query is on...
            OraSoTableDescHelper otdh = new OraSoTableDescHelper();
            // The grid parameters carry the stripped table name, so getTableInfo looks up the
            // table that the grid cells describe.
            otdh.setParamList(pParams);
            JdbcTableInfo tInfo = (JdbcTableInfo)getTableInfo(otdh);

            // get where clause (for rect)
            Oracle8iWhereBuilder wb = new Oracle8iWhereBuilder(conn);
            // Either builder result may be null; the block below combines them.
            String rectwhere = wb.rectWhere(rect, tInfo, cs, params.getParamList());

            String paramwhere = wb.paramWhere(params.getParamList());

            // attach param where clauses to rect where clause
            String where;
            // Example: rectwhere "R" and paramwhere "P" give "R AND P"; only "P" gives "P"; only
            // "R" gives "R"; both null leave where null, and the grid query then carries no rowid
            // filter.
            if (paramwhere != null)
            {
                if (rectwhere == null)
                    where = paramwhere;
                else
                    where = rectwhere +" AND "+ paramwhere;
            }
            else
                where = rectwhere;

            // The first physical connection only served to build the where clauses. It is returned
            // here, and a fresh one is taken inside the try so that the failure path releases
            // exactly the connection the query used.
            connection.addPhysicalConnectionToPool(conn);

            try
            {
                // create connection
                conn = connection.getPhysicalConnection();

                // do gridded query with where clause to determine rows in rect
                grid_rs = this.executeGridQuery(conn, pParams, where);

                // wrap resultset
                tInfo = createDBTableInfoForQuery(tInfo.getTableDesc(), (JdbcMapCatalog)tInfo.getMapCatalog(), grid_rs.getMetaData(), usesPrimaryKey(params));
                // The success path hands the result set and connection to OracleBoundsRecordSet,
                // as in queryAll, and leaves them open.
                OracleBoundsRecordSet ors = new OracleBoundsRecordSet(connection, conn, grid_rs, tInfo, cs, params.getParamList());

                return ors;
            }
            catch (Exception ex)
            {
                // cleanup connection
                if (grid_rs != null) { Statement stmt = grid_rs.getStatement(); grid_rs.close(); if (stmt != null) stmt.close(); }
                if (conn != null) connection.addPhysicalConnectionToPool(conn);
                throw ex;
            }
        }
        else
        {
            try
            {
                // Non-grid tables use the base rectangle query.
                return super.queryInRect(tdh, columns, cs, rect, params);
            }
            catch (SQLException ex)
            {
                // requery without RectWhereBuilder on tessellation exception
                if (ex.getMessage().indexOf(TESSELLATION_ERROR_CODE) != -1)
                {
                    Logger.log("O8IDataProvider.queryInRect() requery after tessellation exception", Logger.LOG_LEVEL_WARN);
                    // The retry passes the rectangle to the base queryAll instead of building a
                    // rect where clause. Any SQLException without the code is rethrown unchanged.
                    return super.queryAll(tdh, columns, cs, params, rect);
                }
                else
                    throw ex;
            }
        }
    }

    public FeatureSet queryInRegion(TableDescHelper tdh, String[] columns,
                                     CoordSys cs,
                                     Geometry region,
                                     QueryParams params)
                                   throws Exception
    {
        try
        {
            return super.queryInRegion(tdh, columns, cs, region, params);
        }
        catch (SQLException ex)
        {
            // requery without WhereBuilder (+ client side filter) on tessellation exception
            if (ex.getMessage().indexOf(TESSELLATION_ERROR_CODE) != -1)
            {
                Logger.log("O8IDataProvider.queryInRegion() requery after tessellation exception", Logger.LOG_LEVEL_WARN);
                // The region object is rewound before it is reused for the retry.
                region.rewind();
                return super.queryAll(tdh, columns, cs, params, region);
            }
            else
                throw ex;
        }
    }

    /**
     * Makes sure the version string is loaded, which may query the database once per provider. It
     * then initialises OracleGeometryMetadata with the connection and the table's parameter list.
     * The cast requires tdh to be a TableDescHelperImpl.
     */
    protected JdbcMapCatalog createMapCatalog(Connection pConn, TableDescHelper tdh)
        throws SQLException, Exception
    {
        // make sure we have the Oracle version string
        loadOracleVersion(pConn);

        OracleGeometryMetadata result = new OracleGeometryMetadata(oracleVersion);
        ParamList pTableDesc = ((TableDescHelperImpl)tdh).getParamList();
        result.init(pConn, pTableDesc);

        return result;
    }


    /**
     * Called from init only when the URL does not start with jdbc:mipool:. It replaces the
     * inherited connection with a PrefetchConnection built from the same init parameters.
     */
    protected void configure(ParamList params) throws Exception
    {
        // use pooling connection
        connection = new PrefetchConnection(params);
    }


    /**
     * Appends an optional rowid filter and the closing parenthesis to the stored grid query.
     * Example: with tablename ROADS and where W, "...sdo_table_name = 'ROADS'" becomes
     * "...sdo_table_name = 'ROADS' AND a.sdo_rowid in (select rowid from ROADS where W))".
     */
    private ResultSet executeGridQuery(Connection conn,
                                       ParamList pParams,
                                       String pdOracleWhere)
        throws SQLException, Exception
    {
        //
        // build gridded table
        //
        StringBuffer gridQuery = new StringBuffer();
        String tablename = pParams.getString("tablename");
        gridQuery.append(pParams.getString("gridquery")); // preexisting contains gridded table & columns
        if (pdOracleWhere != null) // piggy back query on gridded query if available
        {
            gridQuery.append(" AND a.sdo_rowid in ");
            gridQuery.append("(");
            gridQuery.append("select rowid from ");
            gridQuery.append(tablename);
            gridQuery.append(" where ");
            gridQuery.append(pdOracleWhere);
            gridQuery.append(")");
        }
        // Appended whether or not a where clause was given, because gridquery always leaves its
        // FROM subquery open.
        gridQuery.append(")"); // closes the subquery opened in the grid query

        String query = gridQuery.toString();

        //
        // execute query
        //
        Statement stmt = null;
        ResultSet rset = null;
        // On success the statement stays open behind the returned result set; callers reach it
        // through getStatement when they clean up.
        try
        {
            stmt = conn.createStatement();
            rset = stmt.executeQuery(query);
            Logger.log("Grid query: " + query, Logger.LOG_LEVEL_INFO);
        }
        catch (Exception e)
        {
            // On failure, whatever was opened is closed and the original exception is rethrown.
            if (rset != null) rset.close();
            if (stmt != null) stmt.close();
            throw e;
        }
        return rset;
    }


    /**
     * Returns null (not a grid table) unless tablename ends with _INDEXSWITCH or
     * _INDEXVARIABLESWITCH. Otherwise it returns a new list holding the stripped tablename,
     * whichever of query, geotable, geotablealias and idcolumns tableDesc has, quotechar when
     * usequotes is set, and gridquery. The subquery parenthesis in gridquery is left open for
     * executeGridQuery to close.
     */
    private ParamList buildGridQueryParams(ParamList tableDesc) throws Exception
    {
        // determine if we are querying a grid table
        // if so build the gridded requery
        String fulltablename = null;
        String tablename = null;
        if ( tableDesc.containsKey("tablename"))
        {
            fulltablename = tableDesc.getString("tablename");
            if (fulltablename.endsWith("_INDEXSWITCH")) //index switch table
            {
                // Example: "ROADS_INDEXSWITCH" gives lastIndexOf("_INDEX") = 5, so tablename is
                // "ROADS"; the variable-switch suffix is stripped the same way.
                tablename = fulltablename.substring(0, fulltablename.lastIndexOf("_INDEX"));
            }
            else if (fulltablename.endsWith("_INDEXVARIABLESWITCH")) //index variable table
            {
                tablename = fulltablename.substring(0, fulltablename.lastIndexOf("_INDEX"));
            }
            else
            {
                // not a gridded table
                return null;
            }
        }
        else
        {
            // not a gridded table
            return null;
        }

        // The index table name is the stripped table name followed by a fixed suffix.
        String indextablename = tablename + "_IDX_HL11N15$";

        // get name of grid columns from index tables
        String[] gridColumns = new  String[4];
        String sdoCode = null;
        String sdoMeta = null;
        StringBuffer gridQuery = new StringBuffer();

        // case sensitive queries
        String quoteChar = "";
        ParamList pParams = new ParamList();
        // A physical connection is borrowed only to read m_quotechar and is returned straight
        // after.
        Connection conn = this.connection.getPhysicalConnection();
        boolean useQuotes = tableDesc.getBoolean("usequotes", false);
        if (useQuotes)
        {
            quoteChar = this.connection.m_quotechar;
            pParams.put("quotechar", quoteChar); // used in reader
        }
        this.connection.addPhysicalConnectionToPool(conn);

        // "_INDEXVARIABLESWITCH" does not contain "_INDEXSWITCH", so this test tells the two kinds
        // apart. Index-switch tables read sdo_groupcode and sdo_fixed_meta; variable tables read
        // sdo_code and sdo_meta.
        int indx = fulltablename.lastIndexOf("_INDEXSWITCH");
        if (indx != -1)
        {
            sdoCode = "sdo_groupcode";
            sdoMeta = "sdo_fixed_meta";
        }
        else
        {
            sdoCode = "sdo_code";
            sdoMeta = "sdo_meta";
        }

        if ((tableDesc.containsKey("tablename")))
            pParams.put("tablename", tablename);

        if ((tableDesc.containsKey("query")))
            pParams.put("query", tableDesc.getString("query"));

        if ((tableDesc.containsKey("geotable")))
            pParams.put("geotable", tableDesc.getString("geotable"));

        if ((tableDesc.containsKey("geotablealias")))
            pParams.put("geotablealias", tableDesc.getString("geotablealias"));

        if ((tableDesc.containsKey("idcolumns")))
            pParams.put("idcolumns", tableDesc.getParamArray("idcolumns"));

        // Each of the four columns applies HHCELLBNDRY to the concatenated code and meta values.
        // Dimension 1 uses the range -180..180 and dimension 2 uses -90..90, each with 'MIN' or
        // 'MAX', giving the aliases min_x, min_y, max_x and max_y.
        gridColumns[0] = new String("HHCELLBNDRY( " +sdoCode+ " " + " || " + " " +sdoMeta+ " " + " , " +
            "1, " +" -180, 180, HHLENGTH( " +sdoCode+ " " + " || " + " " +sdoMeta+ " ),'MIN') min_x");

        gridColumns[1] = new String("HHCELLBNDRY( " +sdoCode+ " " + " || " + " " +sdoMeta+ " " + " , " +
            "2, " +" -90, 90, HHLENGTH( " +sdoCode+ " " + " || " + " " +sdoMeta+ " ),'MIN') min_y");

        gridColumns[2] = new String("HHCELLBNDRY( " +sdoCode+ " " + " || " + " " +sdoMeta+ " " + " , " +
            "1, " +" -180, 180, HHLENGTH( " +sdoCode+ " " + " || " + " " +sdoMeta+ " ), 'MAX') max_x");

        gridColumns[3] = new String("HHCELLBNDRY( " +sdoCode+ " " + " || " + " " +sdoMeta+ " " + " , " +
            "2, " +"-90, 90, HHLENGTH( " +sdoCode+ " " + " || " + " " +sdoMeta+ " ),'MAX') max_y");

        // grid columns are expressions with aliases, so they are not quoted
        gridQuery.append("SELECT ");
        gridQuery.append(gridColumns[0]);
        gridQuery.append(", ");
        gridQuery.append(gridColumns[1]);
        gridQuery.append(", ");
        gridQuery.append(gridColumns[2]);
        gridQuery.append(", ");
        gridQuery.append(gridColumns[3]);

        gridQuery.append(" FROM ");
        gridQuery.append("("); // closed by executeGridQuery

        String selectClause = "SELECT distinct " + sdoCode + ", " + sdoMeta +  " FROM ";
        gridQuery.append(selectClause);

        gridQuery.append(indextablename);
        gridQuery.append(" a, SDO_INDEX_METADATA b");
        gridQuery.append(" WHERE b.sdo_table_name = '") ;
        // Single quotes are doubled so that the name stays one SQL string literal; for example
        // O'NEIL becomes 'O''NEIL'.
        gridQuery.append(tablename.replace("'", "''"));
        gridQuery.append("'");
        // The stored query ends inside the open subquery's WHERE clause, so executeGridQuery can
        // append AND conditions before it closes the parenthesis.
        pParams.put("gridquery", gridQuery.toString());

        return pParams;
    }

}

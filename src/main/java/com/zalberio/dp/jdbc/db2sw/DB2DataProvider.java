/*
 * Supplies the DB2-specific parts of the JDBC data provider. init loads the driver, then reads the
 * driver class, URL and optional connection properties from the parameter list. The factory
 * methods build DB2TableInfo objects and a DB2 join builder for spatial queries.
 */
package com.zalberio.dp.jdbc.db2sw;

import com.zalberio.dp.TableDescHelper;
import com.zalberio.dp.jdbc.DBDataProvider;
import com.zalberio.dp.jdbc.JdbcMapCatalog;
import com.zalberio.dp.jdbc.JdbcTableInfo;
import com.zalberio.dp.util.TableDescHelperImpl;
import com.zalberio.spatialj.query.db2.Db2JoinBuilder;
import com.zalberio.spatialj.query.SpatialQuery;
import com.zalberio.util.ParamList;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Implement the db2 dbms specific portions of the data provider including the
 * creation of the table instances and of the spatial queries
 *
 */
public class DB2DataProvider extends DBDataProvider
{
    public void init( ParamList params ) throws Exception
    {
        // The "connect" flag is read, but no connection is opened here.

        loadDriver();

        boolean connect = params.getBoolean("connect", false);

        serverName = params.getString("driverclass", null);

        url = params.getString( "url" ).trim();

        // Connection properties come from an optional nested parameter list; when it is absent,
        // properties is left as it was.
        ParamList p = params.getParamList("connectparams", null);

        if ( p != null )
            properties = p.toProperties();
    }


    public JdbcTableInfo createDBTableInfoForQuery( ParamList params,
                                                    JdbcMapCatalog catalog,
                                                    ResultSetMetaData rsmd,
                                                    boolean rewind)
            throws SQLException, Exception
    {
        // Builds the table info from result set metadata alone, for queries with no base table
        // behind them.
        return new DB2TableInfo(params, catalog, rsmd, rewind);
    }

    public JdbcTableInfo createDBTableInfoForTable(TableDescHelper helper,
                                                   JdbcMapCatalog catalog,
                                                   ResultSet rs,
                                                   boolean connect,
                                                   Connection conn)
            throws SQLException, Exception
    {
        // The cast means any helper that is not a TableDescHelperImpl throws ClassCastException.
        ParamList params = ((TableDescHelperImpl)helper).getParamList();

        // This constructor also queries the DB2 catalog for the table's indexed integer key
        // column.
        return new DB2TableInfo(params, catalog, rs, connect, conn);
    }

    public SpatialQuery createSpatialQuery(Connection connection) throws Exception
    {
        return new Db2JoinBuilder(connection);
    }
}

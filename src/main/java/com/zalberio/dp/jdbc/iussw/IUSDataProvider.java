/*
 * Adapts the generic JDBC data provider to IUS spatial databases. init copies the driver class,
 * the trimmed URL and any "connectparams" entries into the serverName, url and properties fields
 * inherited from DBDataProvider. The factory methods then return IusTableInfo objects, built
 * either from query metadata or from a table result set, and an StQueryFactory bound to the
 * caller's connection for spatial queries.
 */
package com.zalberio.dp.jdbc.iussw;

import com.zalberio.dp.TableDescHelper;
import com.zalberio.dp.jdbc.DBDataProvider;
import com.zalberio.dp.jdbc.JdbcMapCatalog;
import com.zalberio.dp.jdbc.JdbcTableInfo;
import com.zalberio.dp.util.TableDescHelperImpl;
import com.zalberio.spatialj.query.SpatialQuery;
import com.zalberio.spatialj.query.ius.StQueryFactory;
import com.zalberio.util.ParamList;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Data provider for IUS spatial databases.
 */
public class IUSDataProvider extends DBDataProvider {

    /**
     * Reads "url" (trimmed) as the JDBC URL and the optional "connectparams" list as connection
     * properties. Without that list properties keeps whatever value it already had.
     */
    public void init(ParamList init_data) throws Exception
    {
        loadDriver();

        // Needed by base class.
        serverName = init_data.getString("driverclass", null);
        url = init_data.getString("url").trim();

        ParamList config = init_data.getParamList("connectparams", null);
        if (config != null) properties = config.toProperties();
    }

    public JdbcTableInfo createDBTableInfoForQuery(ParamList tableDesc,
                                    JdbcMapCatalog mapCatalog,
                                    ResultSetMetaData query_meta,
                                    boolean usePrimaryKey)
        throws SQLException, Exception
    {
        return new IusTableInfo(tableDesc, mapCatalog, query_meta, usePrimaryKey);
    }

    public JdbcTableInfo createDBTableInfoForTable(TableDescHelper tableDesc,
                                    JdbcMapCatalog mapCatalog,
                                    ResultSet query_rs,
                                    boolean usePrimaryKey, Connection conn)
        throws SQLException, Exception
    {
        // The cast works only when tableDesc is a TableDescHelperImpl; any other implementation
        // throws ClassCastException before the table info is built.
        return new IusTableInfo(((TableDescHelperImpl) tableDesc).getParamList(), mapCatalog, query_rs, usePrimaryKey, conn);
    }


    public SpatialQuery createSpatialQuery(Connection conn) throws Exception
    {
        // Each call creates a new factory tied to the given connection, so nothing is shared
        // between connections.
        return new StQueryFactory(conn);
    }

}

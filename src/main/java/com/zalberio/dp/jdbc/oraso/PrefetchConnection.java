package com.zalberio.dp.jdbc.oraso;

import com.zalberio.dp.jdbc.DBConnection;
import com.zalberio.spatialj.jdbc.SpatialConnection;
import com.zalberio.util.ParamList;

import java.sql.Connection;

import oracle.jdbc.driver.OracleConnection;

/**
 *
 * A DBConnection subclass used to set the row prefetch number.
 */

class PrefetchConnection extends DBConnection
{
    /**
     * This default is always replaced in the constructor. If the "prefetch" parameter is absent,
     * 30 is used.
     */
    protected int prefetchSize = 1;

    protected PrefetchConnection(ParamList params) throws Exception
    {
        super(params);
        prefetchSize = params.getInt("prefetch",30);
    }

    protected void initPostConnectionDBMS(Connection conn) throws Exception
    {
        // The base setup runs first, and the prefetch size is applied to the connection
        // afterwards.
        super.initPostConnectionDBMS(conn);

        Connection tmpConn = conn;
        if (conn instanceof SpatialConnection)
        {
            // have SpatialJ connection, so unwrap it to reach the native connection
            tmpConn = ((SpatialConnection)conn).getNativeConnection();
        }

        // A connection that neither is nor wraps an OracleConnection keeps the driver's default
        // prefetch.
        if (tmpConn instanceof OracleConnection)
        {
            // just a direct Oracle Connection
            ((OracleConnection)tmpConn).setDefaultRowPrefetch(prefetchSize);
        }

    }
}

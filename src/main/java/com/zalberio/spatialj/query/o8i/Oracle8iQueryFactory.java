package com.zalberio.spatialj.query.o8i;

import com.zalberio.spatialj.query.AbstractSpatialQuery;
import com.zalberio.spatialj.query.QueryWhereBuilder;

import java.sql.Connection;

/**
* <p>Factory class for fetching spatial data from an Oracle 8i spatially-enabled database.
 * It differs from the base factory only in the where builder it supplies.
* </p>
*
*/

public class Oracle8iQueryFactory extends AbstractSpatialQuery
{

    /**
     * Kept because the where builder needs the connection and createWhereBuilder takes no
     * arguments.
     */
    private Connection conn;

    public Oracle8iQueryFactory(Connection conn) throws Exception
    {
        super(conn);
        this.conn = conn;
    }

     /**
      * This method is overridden to supply an Oracle-specific WhereBuilder.
      *
      */
    protected QueryWhereBuilder createWhereBuilder()
    {
        // The builder casts this connection to SpatialConnection in its constructor.
        return new Oracle8iWhereBuilder(this.conn);
    }
}

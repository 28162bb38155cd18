package com.zalberio.spatialj.query.ius;

import com.zalberio.spatialj.query.AbstractSpatialQuery;
import com.zalberio.spatialj.query.QueryWhereBuilder;

import java.sql.Connection;

/**
 * <p>Query factory for IUS spatial tables. It differs from the base
 * factory only in the where builder it supplies.</p>
 *
 *
 */
public class StQueryFactory extends AbstractSpatialQuery
{
    public StQueryFactory(Connection conn) throws Exception
    {
        super(conn);
    }

    /**
     * This method is overridden to supply an IUS-specific WhereBuilder.
     *
     */
    protected QueryWhereBuilder createWhereBuilder()
    {
        // Returns a new StWhereBuilder on every call; this is the only behaviour that differs from
        // the base factory.
        return new StWhereBuilder();
    }

}

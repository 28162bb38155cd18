/*
 * Plugs SqlWhereBuilder into AbstractSpatialQuery: the connection goes to the superclass, and
 * createWhereBuilder returns a new builder on each call.
 */
package com.zalberio.spatialj.query.swo;

import com.zalberio.spatialj.query.AbstractSpatialQuery;
import com.zalberio.spatialj.query.QueryWhereBuilder;

import java.sql.Connection;

public class SqlWhereFactory extends AbstractSpatialQuery {

	public SqlWhereFactory(Connection conn) throws Exception {
		super(conn);
	}

	/**
	 * @see com.zalberio.spatialj.query.AbstractSpatialQuery#createWhereBuilder()
	 */
	@Override
	protected QueryWhereBuilder createWhereBuilder() {
		return new SqlWhereBuilder();
	}

}

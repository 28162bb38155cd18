/*
 * Sets up spatial queries for tables that keep positions in separate X and Y columns. Where
 * clauses come from XyWhereBuilder. When geometry is requested, the X and Y columns are added to
 * the select list.
 */
package com.zalberio.spatialj.query.xy;

import com.zalberio.dp.jdbc.JdbcTableInfo;
import com.zalberio.dp.jdbc.xy.XYMapCatalog;
import com.zalberio.spatialj.query.AbstractSpatialQuery;
import com.zalberio.spatialj.query.QueryWhereBuilder;

import java.sql.Connection;

public class XyQueryFactory extends AbstractSpatialQuery {

	public XyQueryFactory(Connection conn) throws Exception {
		super(conn);
	}

	/**
	 * @see com.zalberio.spatialj.query.AbstractSpatialQuery#createWhereBuilder()
	 */
	@Override
	protected QueryWhereBuilder createWhereBuilder() {
		return new XyWhereBuilder();
	}

	/**
	 * @throws Exception 
	 * @see com.zalberio.spatialj.query.AbstractSpatialQuery#addGeometryColumn(boolean, com.zalberio.dp.jdbc.JdbcTableInfo, java.lang.String, java.lang.String[], java.lang.String, java.lang.StringBuffer)
	 */
	@Override
	protected void addGeometryColumn(boolean getGeometry,
			JdbcTableInfo destTableInfo, String spatialColumn,
			String[] searchCols, String quoteChar,
			StringBuffer selectStr) throws Exception {
		
		// Only queries that get the geometry get extra columns here. Otherwise the select list is
		// left as it is.
		if (!getGeometry) {
			return;
		}
		
		// The cast requires the destination table's catalog to be an XYMapCatalog, which supplies
		// the two coordinate column names.
		XYMapCatalog xyCat = (XYMapCatalog) destTableInfo.getMapCatalog();
		String xcol = xyCat.getXcolname();
		String ycol = xyCat.getYcolname();

		// A column already in searchCols is skipped so it is not selected twice. A comma is added
		// first only when the list already has content, e.g. "a" becomes "a, " followed by the
		// quoted X column.
		if(!JdbcTableInfo.isColInList(xcol, searchCols)) {
			if(selectStr.length() > 0) {
				selectStr.append(", ");
			}
			selectStr.append(quoteName(xcol, quoteChar));
		}

		if(!JdbcTableInfo.isColInList(ycol, searchCols)) {
			if(selectStr.length() > 0) {		
				selectStr.append(", ");
			}
			selectStr.append(quoteName(ycol, quoteChar));
		}

		
	}
}

/*
 * Serves point tables whose locations are kept in separate X and Y columns, supplying XY-specific
 * table info, map catalog, spatial query factory and point record sets. The query entry points
 * share the region field: each one clears it, and queryInRegion sets it when the table is not
 * pass-through. createFeatureSet then hands that region to the record set in place of the usual
 * retrieval criteria. On non-pass-through tables, a radius query is turned into a region query
 * over a circle.
 */
package com.zalberio.dp.jdbc.xy;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.dp.FeatureSet;
import com.zalberio.dp.Geometry;
import com.zalberio.dp.QueryParams;
import com.zalberio.dp.TableDescHelper;
import com.zalberio.dp.jdbc.DBConnection;
import com.zalberio.dp.jdbc.DBDataProvider;
import com.zalberio.dp.jdbc.DBTableDescHelper;
import com.zalberio.dp.jdbc.JdbcFeatureSet;
import com.zalberio.dp.jdbc.JdbcMapCatalog;
import com.zalberio.dp.jdbc.JdbcTableInfo;
import com.zalberio.dp.util.GeometryUtil;
import com.zalberio.dp.util.TableDescHelperImpl;
import com.zalberio.spatialj.query.SpatialQuery;
import com.zalberio.spatialj.query.xy.XyQueryFactory;
import com.zalberio.util.ParamList;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * An implementation for the JDBC Data Provider for XY databases.
 */
public class XYDataProvider extends DBDataProvider
{
	
	/**
	 * Geometry of the current non-pass-through region query. It stays on the instance between
	 * calls, so every query entry point resets it first; otherwise one query's region would be
	 * applied to the next query's features.
	 */
	private Geometry region = null;
	
	
	/**
	 * Initialize the DataProvider.
	 *
         * @param params     Driver dependant parameters including, at a minimum, driverClassName and url
         */
	public void init(ParamList params) throws Exception {
	    // Reads the driver class name and URL from params. Connection properties are replaced only
	    // when a connectparams sub-list is given; otherwise the properties field is left as it
	    // was.
	    loadDriver();
	    serverName = params.getString("driverclass",null);
	    url = params.getString("url").trim();
	    
	    ParamList cp = params.getParamList("connectparams", null);
	    
	    if ( cp != null)
		properties = cp.toProperties();
	}
	
	
	public JdbcTableInfo createDBTableInfoForQuery(ParamList dbTableParams, JdbcMapCatalog mapCatalog, ResultSetMetaData rsmd, boolean autokey)
	throws SQLException, Exception
	{
		// The cast requires an XYMapCatalog, which is what createMapCatalog builds; a catalog of
		// any other type throws ClassCastException here.
		return new XYTableInfo(dbTableParams,(XYMapCatalog)mapCatalog, rsmd, autokey);
	}
	
	
	/**
	 * Creates a new XYTableInfo
	 */
	public JdbcTableInfo createDBTableInfoForTable(TableDescHelper tableDesc, JdbcMapCatalog mapCatalog, ResultSet rs_rsmd, boolean autokey, Connection conn)
	throws SQLException, Exception
	{
		// Same XYMapCatalog requirement as above; tableDesc must also be a TableDescHelperImpl so
		// its param list can be read.
		return new XYTableInfo( ((TableDescHelperImpl)tableDesc).getParamList(),(XYMapCatalog)mapCatalog,rs_rsmd, autokey,conn) ;
	}
	
	
	public SpatialQuery createSpatialQuery(Connection conn) throws Exception {
		return new XyQueryFactory(conn);
	}
	
	public com.zalberio.dp.FeatureSet queryAll(TableDescHelper tableDesc, String[] columns, CoordSys coordSys, QueryParams params) throws Exception {
		// Cleared so that a region left behind by an earlier queryInRegion is not used as this
		// query's retrieval criteria.
		region = null;
		return super.queryAll(tableDesc, columns, coordSys, params);
	}
	public com.zalberio.dp.FeatureSet queryAtPoint(TableDescHelper tableDesc, String[] columns, CoordSys coordSys, com.zalberio.util.DoublePoint dblpt, CoordSys coordSys1, QueryParams params) throws Exception {
		region = null;
		return super.queryAtPoint (tableDesc, columns, coordSys, dblpt, coordSys1, params);
	}
	public com.zalberio.dp.FeatureSet queryByAttribute(TableDescHelper tableDesc, String[] columns, CoordSys coordSys, com.zalberio.dp.Attribute attr, String qualification, QueryParams params) throws Exception {
		region = null;
		return super.queryByAttribute(tableDesc, columns, coordSys, attr, qualification, params);
	}
	public com.zalberio.dp.FeatureSet queryByPrimaryKey(TableDescHelper tableDesc, String[] columns, CoordSys coordSys, com.zalberio.dp.PrimaryKey[] keys, QueryParams params) throws Exception {
		region = null;
		return super.queryByPrimaryKey(tableDesc, columns, coordSys, keys, params);
	}
	public com.zalberio.dp.FeatureSet queryInRect(TableDescHelper tableDesc, String[] columns, CoordSys coordSys, com.zalberio.util.DoubleRect dblrect, QueryParams params) throws Exception {
		region = null;
		return super.queryInRect(tableDesc, columns, coordSys, dblrect, params);
	}
	
	public com.zalberio.dp.FeatureSet queryInRadius(TableDescHelper tableDesc, String[] columns, CoordSys coordSys,
	com.zalberio.util.DoublePoint center, double radius, com.zalberio.unit.Unit units, QueryParams params)
	throws Exception
	{
		
		FeatureSet rs=null;
		region = null;
		// Without pass-through, the circle is built as a region geometry by GeometryUtil and
		// routed through queryInRegion, which records it in region. With pass-through, the native
		// radius query runs and region stays null.
		if (!(((DBTableDescHelper)tableDesc).getPassThrough()))
		{
			//use query in region instead
			rs=queryInRegion(tableDesc,columns,coordSys,GeometryUtil.CreateCircularRegion(coordSys,center,radius,units),params);
		}
		else
		{
			//use native point query
			rs=super.queryInRadius(tableDesc,columns,coordSys,center,radius,units,params);
		}
		
		return rs;
		
	}
	
	public com.zalberio.dp.FeatureSet queryInRegion(TableDescHelper tableDesc, String[] columns, CoordSys coordSys, com.zalberio.dp.Geometry geom, QueryParams params)
	throws Exception
	{
		region = null;
		// Only non-pass-through queries keep the geometry, so pass-through results get the base
		// class's retrieval criteria unchanged.
		if (!(((DBTableDescHelper)tableDesc).getPassThrough())) {
			region = geom;
		}
		return super.queryInRegion(tableDesc,columns,coordSys,geom,params);
	}
	//make a point recordset
	protected JdbcFeatureSet createFeatureSet(DBConnection dbConn, Connection conn, ResultSet rs, JdbcTableInfo tableInfo, CoordSys coordSys, QueryParams params, Object retCriteria)
	throws Exception {
		Object candidate = retCriteria;
		// A recorded region overrides retCriteria. For example, after a non-pass-through
		// queryInRadius, the circular region becomes the record set's retrieval criteria.
		if (region != null) {
			candidate = region;
		}
		return new XYPointRecordSet(dbConn, conn,rs,tableInfo,coordSys,params.getParamList(),candidate) ;
	}
	
	protected JdbcMapCatalog createMapCatalog(Connection conn, TableDescHelper table) throws SQLException, Exception {
		// This XYMapCatalog is the type that both createDBTableInfo methods cast the catalog to.
		JdbcMapCatalog mc =  new XYMapCatalog();
		mc.init(conn, ((TableDescHelperImpl)table).getParamList());
		return mc;
	}
}

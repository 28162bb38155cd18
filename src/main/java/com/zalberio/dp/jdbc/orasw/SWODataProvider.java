package com.zalberio.dp.jdbc.orasw;

import com.zalberio.dp.TableDescHelper;
import com.zalberio.dp.jdbc.DBDataProvider;
import com.zalberio.dp.jdbc.JdbcMapCatalog;
import com.zalberio.dp.jdbc.JdbcTableInfo;
import com.zalberio.dp.util.TableDescHelperImpl;
import com.zalberio.spatialj.query.SpatialQuery;
import com.zalberio.spatialj.query.swo.SqlWhereFactory;
import com.zalberio.util.ParamList;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * An implementation for the JDBC Data Provider for SQLWhere databases.
 */
public class SWODataProvider extends DBDataProvider
{

	public SWODataProvider() {
		super();
	}

	/**
	 * Initialize the DataProvider.
	 *
	 * @param params     Driver dependant parameters including, at a minimum, driverClassName and url
	 */
	public void init(ParamList params) throws Exception {
		loadDriver();
		serverName = params.getString("driverclass",null);
		url = params.getString("url").trim();

		ParamList cp = params.getParamList("connectparams", null);

		// Without "connectparams" the properties field is left as it was; it is not cleared.
		if ( cp != null)
			properties = cp.toProperties();
	}


	/**
	 * Creates a new SWOTableInfo.
	 */
	public JdbcTableInfo createDBTableInfoForQuery(ParamList dbTableParams, JdbcMapCatalog mapCatalog, ResultSetMetaData rsmd, boolean autokey)
	throws SQLException, Exception
	{
		return ( new SWOTableInfo(dbTableParams,mapCatalog, rsmd, autokey) );
	}


	/**
	 * Creates a new DBTableInfo, overriding in subclass to be more database-specific.
	 *
	 * @return new table info
	 */

	public JdbcTableInfo createDBTableInfoForTable(TableDescHelper tableDesc, JdbcMapCatalog mapCatalog, ResultSet rs_rsmd, boolean autokey, Connection conn)
	throws SQLException, Exception
	{
		// tableDesc must be a TableDescHelperImpl or this cast fails. Its ParamList becomes the
		// table parameters.
		return ( new SWOTableInfo( ((TableDescHelperImpl)tableDesc).getParamList(),mapCatalog,rs_rsmd, autokey,conn) );
	}

	/**
	 * Spatial predicates for this provider are built by SqlWhereFactory over the caller's
	 * connection.
	 */
	public SpatialQuery createSpatialQuery(Connection conn) throws Exception {
		return new SqlWhereFactory(conn);
	}


}

package com.zalberio.dp.jdbc.orasw;

import com.zalberio.dp.jdbc.JdbcMapCatalog;
import com.zalberio.dp.jdbc.JdbcTableInfo;
import com.zalberio.mapj.MissingPrimaryKeyException;
import com.zalberio.util.ParamList;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class SWOTableInfo extends JdbcTableInfo
{

	public SWOTableInfo (ParamList params, JdbcMapCatalog mapCatalog, ResultSetMetaData rsmd, boolean autokey) throws SQLException, Exception
	{
		super(params, mapCatalog, rsmd, autokey);
	}

	public SWOTableInfo (ParamList tableParamList, JdbcMapCatalog mapCatalog, ResultSet rs_rsmd, boolean autokey, Connection conn) throws SQLException, Exception
	{
		super(tableParamList, mapCatalog, rs_rsmd, autokey, conn);
	}

	public void initDatabaseSpecificValues()
	{
		spatialTypeName = "GS_GEOMETRY";
		autoKeySupport = false;
		dbmsType = "SWO";
	}

	// returns a Vector containing the column names that form the primary key for the table
	// if there is an error, or the primary key metadata can't be found, throws an exception
	protected Vector findPrimaryKeyColumns(final Connection conn, ParamList params) throws Exception, MissingPrimaryKeyException
	{
		Vector returnVector = new Vector();

		Statement     stmt=null;
		ResultSet     rs=null;

		String  tblname = params.getString("tablename");
		String schemaname = params.getString("ownername",null);

		// get the primary key metadata
		StringBuffer queryString = new StringBuffer();
		String colname;

		// This looks for a NUMBER column of the table that belongs to a unique index. The owner
		// filter is added only when "ownername" is given.
		queryString.append("SELECT C.COLUMN_NAME ");
		queryString.append("FROM SYS.ALL_INDEXES A, SYS.ALL_IND_COLUMNS B, SYS.ALL_TAB_COLUMNS C ");
		queryString.append("WHERE A.UNIQUENESS = 'UNIQUE' AND A.INDEX_NAME = B.INDEX_NAME ");
		queryString.append("AND B.COLUMN_NAME = C.COLUMN_NAME AND B.TABLE_OWNER = C.OWNER AND B.TABLE_NAME = C.TABLE_NAME ");
		queryString.append("AND C.DATA_TYPE = 'NUMBER' ");

		// single quotes are doubled so the names cannot break out of the SQL literals
		if (schemaname!=null)
		{
			queryString.append("AND C.OWNER = '");
			queryString.append(schemaname.replace("'", "''"));
			queryString.append("' ");
		}

		queryString.append("AND C.TABLE_NAME = '");
		// String.valueOf turns a null table name into the text "null" instead of throwing here.
		queryString.append(String.valueOf(tblname).replace("'", "''"));
		queryString.append("'");

		try
		{
			stmt = conn.createStatement();
			rs = stmt.executeQuery(queryString.toString());

			// Only the first row is read. When several columns qualify, the one the database
			// returns first wins, so the result holds at most one name.
			if (rs.next())
			{
				colname = rs.getString(1);
			}
			else
			{
				colname = null;
			}

		}
		catch (SQLException sqle)
		{
			// The message carries the full query text and the SQLState, so the failing catalog
			// query can be seen by the caller.
			throw new MissingPrimaryKeyException("Invalid primary key metadata query: "+queryString+" SQLState:"+sqle.getSQLState()+" Message:"+sqle.getMessage());
		}
		finally
		{
			// The finally block closes the result set before the statement, and both are closed
			// even when the query fails.
			if (rs != null)
				rs.close();

			if (stmt != null)
				stmt.close();
		}

		if (colname != null)
		{
			// now we have the column names that define the primary key
			returnVector.add(colname.trim());
		}
		else
		{
			// No matching row, or a null column value, means there is no default key. The caller
			// must then name the key in the TableDescHelper.
			throw new MissingPrimaryKeyException("Unable to identify default primary key for table: "+tblname+". A primary key must be identified in the TableDescHelper.");
		}

		return returnVector;
	}


}

package com.zalberio.dp.jdbc.db2sw;

import com.zalberio.dp.jdbc.JdbcMapCatalog;
import com.zalberio.dp.jdbc.JdbcTableInfo;
import com.zalberio.mapj.MissingPrimaryKeyException;
import com.zalberio.util.ParamList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

/**
 * DB2-specific version of the TableInfo.  This class adds an rTreeKey member
 * to cache the r-tree key in the database for this table.
 *
 */
class DB2TableInfo extends JdbcTableInfo
{
    private String rTreeKey = null;

    /**
     * Constructor called for queries with no underlying table.
     * @param params
     * @param parentCatalog
     * @param rsmd
     * @param fetchKeys
     * @throws SQLException
     * @throws Exception
     */
    public DB2TableInfo( ParamList params, JdbcMapCatalog parentCatalog, ResultSetMetaData rsmd, boolean fetchKeys )
    throws SQLException, Exception
    {
        super(params, parentCatalog, rsmd, fetchKeys);
    }

    /**
     * Constructor called for base tables.  Differs from the superclass
     * constructor in that it queries for the rTreeKey.
     * @param params
     * @param parentCatalog
     * @param rs
     * @param fetchKeys
     * @param connection
     * @throws SQLException
     * @throws Exception
     */
    public DB2TableInfo( ParamList params, JdbcMapCatalog parentCatalog, ResultSet rs, boolean fetchKeys, Connection connection )
    throws SQLException, Exception
    {
        // Field initializers in this class, including rTreeKey = null, run only after this super
        // call returns.
        super(params, parentCatalog, rs, fetchKeys, connection);

        // Query the DBMS for the r-tree index column if it is not known yet.
        if(rTreeKey == null)
            rTreeKey = queryPrimaryKey(connection, m_name, ownerName);
    }

    protected void initDatabaseSpecificValues()
    {
        // DB2 spatial columns are handled as blobs, and generated keys are not used.
        spatialTypeName = "blob";
        autoKeySupport = false;
        dbmsType = "DB2";
    }

    /**
     * Return the DBMS specific column name used for r-tree indexing.
     * Issue a dbms specific query to find the the indexed column.
     * The column name is saved in rTreeKey and reported to the framework
     * as the single element of the returned primary key Vector.
     */
    protected Vector findPrimaryKeyColumns(Connection conn, ParamList params) throws Exception, MissingPrimaryKeyException
    {
        // Supports a single primary key column.
        Vector pkSet = new Vector();

        String tableName = params.getString("tablename");
        String ownerName = params.getString("ownername", null);

        // The untrimmed name is cached in rTreeKey, while the key list gets a trimmed copy.
        rTreeKey = queryPrimaryKey(conn, tableName, ownerName );
        if ( rTreeKey != null )
        {
            pkSet.add( rTreeKey.trim() );
        }
        else
        {
            // No qualifying column was found, so the caller has to name the key in the
            // TableDescHelper.
            throw new MissingPrimaryKeyException("Unable to identify default primary key for table: "
                                                 + tableName +". A primary key must be identified in the TableDescHelper.");
        }

        return pkSet;
    }

    /**
     * Returns the DBMS specific r-tree index name
     * @return String
     */
    public String getRTreeKey()
    {
        return rTreeKey;
    }

    /**
     * Query for the name of the primary key column
     * @param connection database connection
     * @param tableName
     * @param ownerName
     * @return column name
     * @throws Exception
     * @throws MissingPrimaryKeyException
     */
    private String queryPrimaryKey(Connection connection, String tableName, String ownerName)
        throws Exception, MissingPrimaryKeyException
    {
        String primaryKey = null;

        // The lookup matches an INTEGER column covered by a primary or unique index.
        // substr(colnames, 2) drops the leading order sign, so only a single-column index can
        // match a column name.
        String query = "select c.colname " +
            "from syscat.columns c, syscat.indexes i " +
            "where c.tabschema = i.tabschema " +
            "and c.tabname = i.tabname " +
            "and c.colname = substr(i.colnames, 2) " +
            "and c.typeschema = 'SYSIBM' " +
            "and c.typename = 'INTEGER' " +
            "and (i.uniquerule = 'P' or i.uniquerule = 'U') " +
            "and c.tabschema = ";
        // With no owner given, the schema is taken from the USER special register of the current
        // connection.
        if (ownerName != null)
        {
            query = query + "? ";
        }
        else
        {
           query = query + "user ";
        }
        query = query + "and c.tabname = ?";

        PreparedStatement statement = null;
        ResultSet rs = null;

        try
        {
            statement = connection.prepareStatement( query );
            // When the owner is bound as parameter 1, the table name moves to parameter 2.
            int paramIndex = 1;
            if (ownerName != null)
            {
                statement.setString( paramIndex++, ownerName );
            }
            statement.setString( paramIndex, tableName );
            rs = statement.executeQuery();

            // Only the first row is used. Without an ORDER BY, which qualifying column comes first
            // is not fixed.
            if ( rs.next() )
            {
                primaryKey = rs.getString(1);
            }
        }
        catch( SQLException sqlEx )
        {
            // SQL errors are reported as MissingPrimaryKeyException, carrying the query text and
            // SQLState.
            throw new MissingPrimaryKeyException("Invalid primary key metadata query: "
                                                 + query
                                                 + " SQLState:" + sqlEx.getSQLState() + " Message:" + sqlEx.getMessage());
        }
        finally
        {
            // The result set is closed before its statement, on success and failure alike.
            if ( rs != null )
            {
                rs.close();
            }

            if ( statement != null )
            {
                statement.close();
            }
        }
        // Returns null when no column qualifies. findPrimaryKeyColumns turns that into an
        // exception, but the constructor just stores the null.
        return primaryKey;
    }
}

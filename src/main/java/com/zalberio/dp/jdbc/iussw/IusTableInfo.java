/*
 * Describes IUS spatial tables to the JDBC table layer. Both constructors pass their arguments
 * straight to JdbcTableInfo. initDatabaseSpecificValues fixes the spatial type name, the auto-key
 * flag and the DBMS tag. findPrimaryKeyColumns reads the system catalog tables to choose a single
 * key column for the table and throws MissingPrimaryKeyException when it cannot find one.
 */
package com.zalberio.dp.jdbc.iussw;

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
 * IusTableInfo describes IUS spatial tables.
 *
 */
class IusTableInfo extends JdbcTableInfo
{
    public IusTableInfo(ParamList tableDesc, JdbcMapCatalog mapCatalog,
      ResultSetMetaData query_meta, boolean usePrimaryKey)
    throws SQLException, Exception
    {
        super(tableDesc, mapCatalog, query_meta, usePrimaryKey);
    }

    public IusTableInfo(ParamList tableDesc, JdbcMapCatalog mapCatalog,
      ResultSet query_rs, boolean usePrimaryKey, Connection conn)
    throws SQLException, Exception
    {
        super(tableDesc, mapCatalog, query_rs, usePrimaryKey, conn);
    }

    protected void initDatabaseSpecificValues()
    {
        spatialTypeName = "st_spatial";
        autoKeySupport = true;
        dbmsType = "IUS";
    }

    /**
     * Returns a Vector holding exactly one trimmed column name: the first row from a unique ('U')
     * index on the table whose adjusted type code is 6 or 2. Every other outcome ends in
     * MissingPrimaryKeyException: a failed catalog query, no rows, or no qualifying row.
     */
    protected Vector findPrimaryKeyColumns(Connection conn, ParamList tableDesc)
                                      throws Exception, MissingPrimaryKeyException
    {
        Vector prikeyCol = new Vector();
        String retKeyCol=null;
        String tableName;
        String query;
        PreparedStatement stmt=null;
        ResultSet rs=null;

        tableName = tableDesc.getString("tablename");

        //
        // obtain default prikey info
        //

        query="select colname,coltype from sysindexes i,systables t,syscolumns c where " +
              "t.tabid = i.tabid and idxtype='U' and tabname = ?";

        // Requiring part2 = 0 keeps only indexes with no second part, and colno = part1 joins each
        // index to the column its first part names.
        query += " and part2 = 0 and colno = part1 and t.tabid = c.tabid";

        try
        {
            stmt=conn.prepareStatement(query);
            // The table name is bound as a parameter and is compared with tabname exactly as given
            // in tableDesc.
            stmt.setString(1, tableName);
            rs = stmt.executeQuery();
            int coltype;
            // Rows are taken in the order the driver returns them. A non-qualifying row resets
            // retKeyCol to null, so if the loop runs out without a match the null check below
            // throws. Example: the row (name, 13) is rejected, then (id, 262) becomes 262 - 256 =
            // 6, which matches, and "id" is kept.
            while (rs.next())
            {
                retKeyCol = rs.getString(1);
                coltype = rs.getInt(2);
                // values above 256 carry an extra flag
                if (coltype > 256)
                    coltype -= 256;
                if (coltype == 6 || coltype == 2) // only these column types qualify as a key
                    break;
                else
                    retKeyCol = null; //try again..
            }
        }
        catch (SQLException ex)
        {
            // A catalog failure is rethrown as MissingPrimaryKeyException carrying the query text,
            // SQLState and message. The finally block still closes rs and stmt.
            throw new MissingPrimaryKeyException("Invalid primary key metadata query: " + query +
                        " SQLState:" + ex.getSQLState() +
                        " Message:" + ex.getMessage());

        }
        finally
        {
            if (rs != null)
                rs.close();

            if (stmt != null)
                stmt.close();
        }


        //
        // verify that we found valid key
        //
        if (retKeyCol != null)
        {
            // trim removes any padding around the catalog value before the name is returned.
            prikeyCol.add(retKeyCol.trim());
        }
        else
        {
            throw new MissingPrimaryKeyException("Unable to identify default primary key for table: " + tableName +
                ". A primary key must be identified in the TableDescHelper.");
        }
        return prikeyCol;
    }

}

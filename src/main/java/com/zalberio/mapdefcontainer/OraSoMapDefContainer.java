package com.zalberio.mapdefcontainer;

import com.zalberio.dp.util.ConnectionInfo;
import com.zalberio.util.StringUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.jdbc.OracleResultSet;
import oracle.sql.CLOB;

/**
 * This class extends the {@link com.zalberio.mapdefcontainer.JDBCMapDefContainer}
 * and provides specific methods to store map definition as Oracle
 * Spatial's Object Model CLOB.
 */
public class OraSoMapDefContainer extends JDBCMapDefContainer
{

	/**
	 * Constant keeping the context of Oracle-specific CLOB empty content.
	 */
	private static final String EMPTY_CLOB_VALUE = "empty_clob()";

    /**
     * All Fully Qualified (Fully Specified) Constructor (see base class for content)
     */
    public OraSoMapDefContainer(String connectionString, String userName, String password, String driverName) throws SQLException
    {
        super(connectionString, userName, password, driverName);
    }

    /**
     * All Fully Qualified (Fully Specified) Constructor (see base class for content)
     */
    public OraSoMapDefContainer(ConnectionInfo connInfo) throws SQLException
    {
        super(connInfo);
    }
    /**
     * All Fully Qualified (Fully Specified) Constructor (see base class for content)
     */
    public OraSoMapDefContainer(String connectionString, String userName, String password, String driverName, String tableName, String idColumnName, String mapColumnName) throws SQLException
    {
        super(connectionString, userName, password, driverName, tableName, idColumnName, mapColumnName);
    }

    /**
     * All Fully Qualified (Fully Specified) Constructor (see base class for content)
     */
    public OraSoMapDefContainer(ConnectionInfo connInfo, String tableName, String idColumnName, String mapColumnName) throws SQLException
    {
        super(connInfo, tableName, idColumnName, mapColumnName);
    }

    /**
     * No Default Map Column Constructor (see base class for content)
     */
    public OraSoMapDefContainer(String connectionString, String userName, String password, String driverName, String tableName, String idColumnName) throws SQLException
    {
        super(connectionString, userName, password, driverName, tableName, idColumnName);
    }

    /**
     * No Default Map Column Constructor (see base class for content)
     */
    public OraSoMapDefContainer(ConnectionInfo connInfo, String tableName, String idColumnName) throws SQLException
    {
        super(connInfo, tableName, idColumnName);
    }

    /**
     * Default Constructor (see base class for content)
     */
    public OraSoMapDefContainer() throws SQLException
    {
        super();
    }

    /**
     * Saves the map object to Oracle Spatial's Object-Model specific table.
     * An empty CLOB is written first, then re-selected and filled with the
     * map definition.
     *
     * @param mapName
     *            The identifying map name. This is required
     *            but has no meaning to the container; therefore, use only
     *            if needed. This attribute is only meaningful in relation
     *            the SQL used to save the map.
     * @param mapStream
     *            The map definition to save in the data container.
     * @exception SQLException
     *          Thrown by the underlying JDBC API
     *
     */
    public void save(String mapName, String mapStream) throws SQLException
    {
        // The CLOB is filled by re-selecting the row through the load statement. A user-given save
        // statement therefore needs a user-given load statement too.
        if (m_bUserSpecifiedSaveSQL && m_loadSQL == null)
        {
            throw new IllegalArgumentException("Load SQL must be set if SaveSQL explicitly set");
        }

        buildSaveSQL(mapName);
        if (m_saveSQL != null)
        {
            Statement stmt = null;
            ResultSet rset = null;
            Writer buffer = null;
            try
            {
                // set the clob update transaction
                m_connection.setAutoCommit(false);

                // Auto-commit stays off until the finally block, so the empty_clob row and the
                // written content commit together.
                stmt = m_connection.createStatement();

                // insert/update empty_clob
                m_saveSQL = StringUtils.replace(m_saveSQL, "?", EMPTY_CLOB_VALUE);
                // The '?' placeholder has been replaced by empty_clob() text inside m_saveSQL
                // itself, so this runs as a plain, unparameterized statement.
                stmt.executeUpdate(m_saveSQL);

                // re-select empty clob for update
                buildLoadSQL(mapName);
                // The load statement must return the row just written, with the CLOB as column 1.
                rset = stmt.executeQuery(m_loadSQL);
                // If no row comes back, reading the CLOB fails and the save ends in the catch
                // below.
                rset.next();

                // get CLOB data
                CLOB clob = ((OracleResultSet) rset).getCLOB(1);
                buffer = clob.getCharacterOutputStream();

				// split string into 1024-character chunks
				int subStart = 0, subEnd = 1024, dataLength = mapStream.length();
				// At most 1024 characters are written per call, and subEnd holds a length, not an
				// end index. For 2500 characters the writes are 1024 at 0, 1024 at 1024, and 452
				// at 2048. An empty string writes nothing and leaves the CLOB empty.
				if (dataLength < subEnd)
				{
					subEnd = dataLength;
				}

				while (subStart < dataLength)
				{
					buffer.write(mapStream, subStart, subEnd);
					subStart = subStart + subEnd;

					// Shrink the last chunk to what remains.
					if ((dataLength - subStart)< subEnd)
					{
						subEnd = dataLength - subStart;
					}
				}
				buffer.flush();
            }
            catch(Exception exception)
            {
                // A null m_saveSQL makes the method throw after cleanup. The finally block then
                // rolls back, so neither the empty_clob row nor partial content is kept.
                m_saveSQL = null;
            }
            finally
            {
                if (buffer != null)
                {
					try { buffer.close(); } catch (IOException e) { /* Ignore */ }
                    buffer = null;
                }
                // The writer is closed before the commit so its content is sent first. Auto-commit
                // is restored here on every path.
                if (m_saveSQL == null)
                {
                    m_connection.rollback();
                }
                else
                {
                    m_connection.commit();
                }
                m_connection.setAutoCommit(true);

                if (rset != null)
                {
                    try { rset.close(); } catch (SQLException e) { /* Ignore */ }
                    rset = null;
                }
                if (stmt != null)
                {
                    try { stmt.close(); } catch (SQLException e) { /* Ignore */ }
                    stmt = null;
                }
            }
        }
        if (m_saveSQL == null)
        {
            String message = "Unable to save map '" + mapName + "' to the data source.";
            throw new SQLException(message);
        }
        // Unless reuse is set, the built statements are dropped so the next call rebuilds them.
        if (m_bSaveSQLReused == false)
        {
            m_saveSQL = null;
            m_bUserSpecifiedSaveSQL = false;
        }
        if (m_bUserSpecifiedLoadSQL == false)
        {
            m_loadSQL = null;
        }
    }

    /**
     * The load method reads the CLOB object and returns its characters
     * from the database.
     *
     *
     * @param mapName
     *            The identifying map name for which to
     *            retrieve the map definition. This is required
     *            but has no meaning to the container; therefore, use only
     *            if needed. This attribute is only meaningful in relation
     *            the SQL used to retrieve the map.
     * @exception SQLException
     *          Thrown by the underlying JDBC repository API
     */
    public String load(String mapName) throws SQLException
	{
        // buildLoadSQL runs outside the try. Every failure inside the try is raised to the caller
        // as an SQLException.
        buildLoadSQL(mapName);
        String retVal = null;
        Statement stmt = null;
        ResultSet rset = null;
        Reader buffer = null;
        try
        {
            stmt = m_connection.createStatement();
            rset = stmt.executeQuery(m_loadSQL);
            // No matching row returns null, and only the first row is read.
            if (rset.next())
            {
                Clob clob = rset.getClob(1);
                // A NULL definition gives null, as in JDBCMapDefContainer.load.
                if (clob == null) return null;
                buffer = clob.getCharacterStream();
                // Reads in 1024-character chunks, appending on each pass only the count actually
                // read.
                int read = 0, chunkSize = 1024;
                char[] cbuf = new char[chunkSize];
                StringBuffer sb = new StringBuffer();

                while((read = buffer.read(cbuf)) != -1)
                {
                	sb.append(cbuf, 0, read);
                }
                retVal = sb.toString();
            }
        }
        catch(Exception exception)
        {
            throw new SQLException("Unable to load map '" + mapName + "' from the data source.", exception);
        }
        finally
        {
            if (buffer != null)
            {
                try { buffer.close(); } catch (IOException e) { /* Ignore */ }
                buffer = null;
            }
            if (rset != null)
            {
                try { rset.close(); } catch (SQLException e) { /* Ignore */ }
                rset = null;
            }
            if (stmt != null)
            {
                try { stmt.close(); } catch (SQLException e) { /* Ignore */ }
                stmt = null;
            }
            // Runs on every path, failures included, so a non-reused load statement never carries
            // over to the next call.
            if (m_bLoadSQLReused == false)
            {
                m_loadSQL = null;
                m_bUserSpecifiedLoadSQL = false;
            }
        }
        return retVal;
    }

}

package com.zalberio.mapdefcontainer;

import com.informix.jdbc.IfmxPreparedStatement;
import com.zalberio.dp.util.ConnectionInfo;

import java.io.ByteArrayInputStream;
import java.sql.SQLException;

/**
 * This class extends {@link com.zalberio.mapdefcontainer.JDBCMapDefContainer}
 * and provides the mechanics to store the map definition into
 * an Informix Universal Server database table column of type CLOB.
 */
public class IusMapDefContainer extends JDBCMapDefContainer
{

    /**
     * All Fully Qualified (Fully Specified) Constructor (see base class for content)
     */
    public IusMapDefContainer(String connectionString, String userName, String password, String driverName) throws SQLException
    {
        super(connectionString, userName, password, driverName);
    }

    /**
     * All Fully Qualified (Fully Specified) Constructor (see base class for content)
     */
    public IusMapDefContainer(ConnectionInfo connInfo) throws SQLException
    {
        super(connInfo);
    }
    /**
     * All Fully Qualified (Fully Specified) Constructor (see base class for content)
     */
    public IusMapDefContainer(String connectionString, String userName, String password, String driverName, String tableName, String idColumnName, String mapColumnName) throws SQLException
    {
        super(connectionString, userName, password, driverName, tableName, idColumnName, mapColumnName);
    }

    /**
     * All Fully Qualified (Fully Specified) Constructor (see base class for content)
     */
    public IusMapDefContainer(ConnectionInfo connInfo, String tableName, String idColumnName, String mapColumnName) throws SQLException
    {
        super(connInfo, tableName, idColumnName, mapColumnName);
    }

    /**
     * No Default Map Column Constructor (see base class for content)
     */
    public IusMapDefContainer(String connectionString, String userName, String password, String driverName, String tableName, String idColumnName) throws SQLException
    {
        super(connectionString, userName, password, driverName, tableName, idColumnName);
    }

    /**
     * No Default Map Column Constructor (see base class for content)
     */
    public IusMapDefContainer(ConnectionInfo connInfo, String tableName, String idColumnName) throws SQLException
    {
        super(connInfo, tableName, idColumnName);
    }

    /**
     * Default Constructor (see base class for content)
     */
    public IusMapDefContainer() throws SQLException
    {
        super();
    }

    /**
     * Saves the map to the associated Universal Server database.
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
        // If no save statement results, the database work below is skipped and the method throws.
        buildSaveSQL(mapName);
        if (m_saveSQL != null)
        {
            IfmxPreparedStatement pstmt = null;
            try
            {
                pstmt = (IfmxPreparedStatement) m_connection.prepareStatement(m_saveSQL);
                // An UPDATE statement runs twice: first with the CLOB parameter set to null, then
                // with the data. Other statements run once.
                if (m_saveSQL.trim().toLowerCase().startsWith("update"))
                {
                    // Parameter 1 carries the map CLOB in both runs. The type code 101 here must
                    // stay the same as the one used for the data binding below.
                    pstmt.setNull(1, 0, 101);
                    pstmt.executeUpdate();
                }
                // The length is the byte count of getBytes() in the platform default encoding, so
                // it matches the stream. It is not mapStream.length().
                pstmt.setAsciiStream(1, new ByteArrayInputStream(mapStream.getBytes()),
                		mapStream.getBytes().length, 101);
                pstmt.executeUpdate();

            }
            catch(Exception exception)
            {
                // Any failure clears m_saveSQL, so the check below reports it as one SQLException
                // naming the map.
                m_saveSQL = null;
            }
            finally
            {
                if (pstmt != null)
                {
                    try { pstmt.close(); } catch (SQLException e) { }
                    pstmt = null;
                }
            }
        }
        if (m_saveSQL == null)
        {
            String message = "Unable to save map '" + mapName + "' to the data source.";
            throw new SQLException(message);
        }
        // Unless reuse is set, the statement is dropped and the next save builds its own. A
        // user-given statement therefore applies to this save only.
        if (m_bSaveSQLReused == false)
        {
            m_saveSQL = null;
            m_bUserSpecifiedSaveSQL = false;
        }
    }

}

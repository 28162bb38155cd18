package com.zalberio.mapdefcontainer;

import com.zalberio.dp.util.ConnectionInfo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Keeps map definitions in a database table reached through JDBC: one row per map, an id
 * column holding the map name and a map column holding the definition. The subclasses store
 * the definition the way their server takes large character objects.
 * <p>
 * The save statement has one "?" for the definition and is an UPDATE when a row of that map
 * name exists, else an INSERT; the load statement selects the definition by map name. Both
 * carry the map name as a quoted literal, so they also run as plain statements.
 */
public class JDBCMapDefContainer
{
    /** table used when none is given */
    private static final String DEFAULT_TABLE_NAME = "mapdefinitions";

    /** id (map name) column used when none is given */
    private static final String DEFAULT_ID_COLUMN_NAME = "name";

    /** map definition column used when none is given */
    private static final String DEFAULT_MAP_COLUMN_NAME = "definition";

    /** the connection to the database holding the table; null for the default constructor */
    protected Connection m_connection = null;

    protected String m_tableName = DEFAULT_TABLE_NAME;
    protected String m_idColumnName = DEFAULT_ID_COLUMN_NAME;
    protected String m_mapColumnName = DEFAULT_MAP_COLUMN_NAME;

    /** statement of the current save; built by buildSaveSQL unless user specified */
    protected String m_saveSQL = null;

    /** statement of the current load; built by buildLoadSQL unless user specified */
    protected String m_loadSQL = null;

    /** true when m_saveSQL was given rather than built */
    protected boolean m_bUserSpecifiedSaveSQL = false;

    /** true when m_loadSQL was given rather than built */
    protected boolean m_bUserSpecifiedLoadSQL = false;

    /** true when m_saveSQL is kept after a save, else it is dropped */
    protected boolean m_bSaveSQLReused = false;

    /** true when m_loadSQL is kept after a load, else it is dropped */
    protected boolean m_bLoadSQLReused = false;

    /**
     * All Fully Qualified (Fully Specified) Constructor: opens the connection and uses the
     * default table and columns.
     *
     * @param connectionString  JDBC URL of the database
     * @param userName          user to connect as
     * @param password          password of that user
     * @param driverName        class name of the JDBC driver (loaded when not null)
     */
    public JDBCMapDefContainer(String connectionString, String userName, String password, String driverName) throws SQLException
    {
        this(connectionString, userName, password, driverName, DEFAULT_TABLE_NAME, DEFAULT_ID_COLUMN_NAME, DEFAULT_MAP_COLUMN_NAME);
    }

    /**
     * All Fully Qualified (Fully Specified) Constructor: as above, the connection taken from
     * connInfo.
     */
    public JDBCMapDefContainer(ConnectionInfo connInfo) throws SQLException
    {
        this(connInfo, DEFAULT_TABLE_NAME, DEFAULT_ID_COLUMN_NAME, DEFAULT_MAP_COLUMN_NAME);
    }

    /**
     * All Fully Qualified (Fully Specified) Constructor: opens the connection and uses the
     * given table and columns.
     *
     * @param tableName      table holding the map definitions
     * @param idColumnName   column holding the map name
     * @param mapColumnName  column holding the map definition
     */
    public JDBCMapDefContainer(String connectionString, String userName, String password, String driverName, String tableName, String idColumnName, String mapColumnName) throws SQLException
    {
        m_connection = connect(connectionString, userName, password, driverName);
        m_tableName = tableName;
        m_idColumnName = idColumnName;
        m_mapColumnName = mapColumnName;
    }

    /**
     * All Fully Qualified (Fully Specified) Constructor: as above, the connection taken from
     * connInfo.
     */
    public JDBCMapDefContainer(ConnectionInfo connInfo, String tableName, String idColumnName, String mapColumnName) throws SQLException
    {
        this(connInfo.getConnectionString(), connInfo.getUserName(), connInfo.getPassword(), connInfo.getDriverName(), tableName, idColumnName, mapColumnName);
    }

    /**
     * No Default Map Column Constructor: the given table and id column, the default map column.
     */
    public JDBCMapDefContainer(String connectionString, String userName, String password, String driverName, String tableName, String idColumnName) throws SQLException
    {
        this(connectionString, userName, password, driverName, tableName, idColumnName, DEFAULT_MAP_COLUMN_NAME);
    }

    /**
     * No Default Map Column Constructor: as above, the connection taken from connInfo.
     */
    public JDBCMapDefContainer(ConnectionInfo connInfo, String tableName, String idColumnName) throws SQLException
    {
        this(connInfo, tableName, idColumnName, DEFAULT_MAP_COLUMN_NAME);
    }

    /**
     * Default Constructor: the default table and columns, and no connection.
     */
    public JDBCMapDefContainer() throws SQLException
    {
    }

    private static Connection connect(String connectionString, String userName, String password, String driverName) throws SQLException
    {
        if (driverName != null)
        {
            try
            {
                Class.forName(driverName);
            }
            catch (ClassNotFoundException e)
            {
                throw new SQLException("JDBC driver not found: " + driverName);
            }
        }
        return DriverManager.getConnection(connectionString, userName, password);
    }

    /**
     * Builds m_saveSQL for the map unless it was user specified: an UPDATE of the map column
     * when a row of that name exists, else an INSERT of the name and the definition. The
     * definition is the one "?".
     *
     * @param mapName  the identifying map name
     */
    protected void buildSaveSQL(String mapName) throws SQLException
    {
        if (m_bUserSpecifiedSaveSQL)
        {
            return;
        }
        boolean exists;
        PreparedStatement pstmt = m_connection.prepareStatement(
            "SELECT COUNT(*) FROM " + m_tableName + " WHERE " + m_idColumnName + " = ?");
        try
        {
            pstmt.setString(1, mapName);
            ResultSet rset = pstmt.executeQuery();
            rset.next();
            exists = rset.getInt(1) > 0;
            rset.close();
        }
        finally
        {
            pstmt.close();
        }
        if (exists)
        {
            m_saveSQL = "UPDATE " + m_tableName + " SET " + m_mapColumnName + " = ? WHERE " + m_idColumnName + " = " + literal(mapName);
        }
        else
        {
            m_saveSQL = "INSERT INTO " + m_tableName + " (" + m_idColumnName + ", " + m_mapColumnName + ") VALUES ("
                        + literal(mapName) + ", ?)";
        }
    }

    /**
     * Builds m_loadSQL for the map unless it was user specified: the map column of the row of
     * that name.
     *
     * @param mapName  the identifying map name
     */
    protected void buildLoadSQL(String mapName) throws SQLException
    {
        if (m_bUserSpecifiedLoadSQL)
        {
            return;
        }
        m_loadSQL = "SELECT " + m_mapColumnName + " FROM " + m_tableName + " WHERE " + m_idColumnName + " = " + literal(mapName);
    }

    /** the name as an SQL string literal */
    private static String literal(String mapName)
    {
        return "'" + mapName.replace("'", "''") + "'";
    }

    /**
     * Saves the map definition under its name.
     *
     * @param mapName    the identifying map name
     * @param mapStream  the map definition to save in the data container
     * @exception SQLException
     *          Thrown by the underlying JDBC API
     */
    public void save(String mapName, String mapStream) throws SQLException
    {
        buildSaveSQL(mapName);
        PreparedStatement pstmt = m_connection.prepareStatement(m_saveSQL);
        try
        {
            pstmt.setString(1, mapStream);
            pstmt.executeUpdate();
        }
        finally
        {
            pstmt.close();
            if (m_bSaveSQLReused == false)
            {
                m_saveSQL = null;
                m_bUserSpecifiedSaveSQL = false;
            }
        }
    }

    /**
     * Loads the map definition saved under the name.
     *
     * @param mapName  the identifying map name
     * @return the map definition, or null when there is none of that name
     * @exception SQLException
     *          Thrown by the underlying JDBC API
     */
    public String load(String mapName) throws SQLException
    {
        buildLoadSQL(mapName);
        Statement stmt = m_connection.createStatement();
        try
        {
            ResultSet rset = stmt.executeQuery(m_loadSQL);
            return rset.next() ? rset.getString(1) : null;
        }
        finally
        {
            stmt.close();
            if (m_bLoadSQLReused == false)
            {
                m_loadSQL = null;
                m_bUserSpecifiedLoadSQL = false;
            }
        }
    }
}

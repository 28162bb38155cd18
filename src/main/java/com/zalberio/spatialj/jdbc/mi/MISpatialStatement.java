/*
 * Wraps a native JDBC Statement, adding a client coordinate system and spatial metadata to it.
 * setSpatialMetaData calls setCoordSys, which sends the system's definition to the database with
 * the connection's registration SQL and then resolves the system's integer id through
 * getCoordSysId. getCoordSysId first looks in the table the connection supplies, keyed by the full
 * MapBasic string, and queries the database only on a miss, storing the answer. Coordinate queries
 * run on short-lived statements created from the native connection, while SQL queries executed
 * through this wrapper return MISpatialResultSet objects. The remaining Statement methods delegate
 * to the native statement, which close sets to null.
 */
package com.zalberio.spatialj.jdbc.mi;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.spatialj.jdbc.SpatialMetaData;
import com.zalberio.spatialj.jdbc.SpatialResultSet;
import com.zalberio.spatialj.jdbc.SpatialSQLException;
import com.zalberio.spatialj.jdbc.SpatialStatement;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

/**
 * A MapInfo specific implementation of the SpatialStatement
 *
 */
public class MISpatialStatement implements SpatialStatement
{    
    /**
     * Set to null by close; isClosed and finalize treat null as meaning already closed.
     */
    protected Statement statement;
    /**
     * Supplies the coordinate SQL templates, the native connection used for those queries, and the
     * MapBasic-string-to-id table; getConnection also returns it.
     */
    protected MISpatialConnection connection;
    //metaData is reference to the metadata object attached
    //to the statement and is specified explciitly after the statement is created
    protected SpatialMetaDataImpl metaData;
    //default metadata object
    protected SpatialMetaDataImpl defaultMetaData;
    //effective coordinate system of the geometries in the statement context
    protected CoordSys coordSys;
    
    /**
     * Neither metadata nor a coordinate system is set here, so coordSys stays null, and ids
     * resolve to 0, until setCoordSys or setSpatialMetaData is called.
     */
    public MISpatialStatement(MISpatialConnection connection, Statement statement)
    {
        this.connection = connection;
        this.statement = statement;
    }
    
    /**
     * executes the sql command and wraps the reslt in a spatial result set
     */
    protected SpatialResultSet executeSpatialQuery(String sql) throws SQLException
    {
        SpatialDriver.writeLog("MISpatialStatement.executeSpatialQuery:" + sql);
        // Runs on the wrapped statement, so any result set previously opened on it is closed by
        // the native driver as JDBC requires.
        ResultSet rs = statement.executeQuery(sql);
        return new MISpatialResultSet(connection, this, rs);
    }
    
    /**
     * Returns null when the native statement has no current result, for example after an update or
     * once getMoreResults has moved past the last result set.
     */
    protected SpatialResultSet getSpatialResultSet() throws SQLException
    {
        ResultSet rs = statement.getResultSet();
        if (rs == null)
        {
            return null;
        }
        return new MISpatialResultSet(connection, this, rs);
    }
    
    /*
     * implements SpatialStatement methods
     */
    
    /**
     * {@inheritDoc}
     */
    public void setSpatialMetaData(SpatialMetaData meta) throws SQLException
    {
        // The argument has to be this package's implementation, otherwise the cast throws
        // ClassCastException before any state is touched.
        SpatialMetaDataImpl mi_meta = (SpatialMetaDataImpl)meta;
        if (mi_meta.getCoordSys() == null) //spatial reference cannot be null
        {
            throw new SpatialSQLException("Missing mandatory coordinate system setting");
        }
        //save the coordinate system defined in the metadata and apply it to the statement
        setCoordSys(mi_meta.getCoordSys());
        
        // The old metadata is detached before it is replaced, so at most one metadata object stays
        // attached to this statement.
        if (metaData != null)
        {
            //detach the previously attached metadata from this statement
            metaData.detachStatement();
        }
        //a copy of the new metadata is attached to this statement
        this.metaData = new SpatialMetaDataImpl(mi_meta);
        // Takes the coordinate system from the copy, which also applies when setCoordSys skipped
        // its update because the system was equal to the current one.
        coordSys = metaData.getCoordSys();
    }
    
    /**
     * {@inheritDoc}
     */
    public SpatialMetaData getSpatialMetaData() throws SQLException
    {
        // The attached metadata wins when present. Otherwise a default object is built once, with
        // defaults applied by initMetaData, and the same instance is returned on later calls.
        SpatialMetaDataImpl metaData0 = null;
        if (this.metaData == null)
        {
            if (defaultMetaData == null)
            {
                defaultMetaData = new SpatialMetaDataImpl();
                initMetaData(defaultMetaData);
            }
            metaData0 = defaultMetaData;
        }
        else
        {
            metaData0 = this.metaData;
        }
        return metaData0;
    }
    
    /**
     * Closes only while the native statement is still held; after an explicit close the field is
     * null and nothing happens here.
     */
    public void finalize() throws Throwable
    {
        if (statement !=null)
        {
            close();
        }
    }
    
    /* public methods specific to this implementation*/
    
    public Statement getNativeStatement()
    {
        return statement;
    }
    
    /* protected utility methods */
    
    /**
     * Reads the metadata from the native statement and applies the defaults.
     */
    protected void bindMetaData(SpatialMetaDataImpl meta) throws SQLException
    {
        // Reads from the native statement first and applies defaults afterwards; unbindMetaData
        // applies them in the opposite order.
        meta.readMetaData(this.statement);//native statement object
        initMetaData(meta);
    }
    
    /**
     * Applies the defaults and reads the unsupported metadata from the native statement.
     */
    protected void unbindMetaData(SpatialMetaDataImpl meta) throws SQLException
    {
        // Defaults are applied before the unsupported settings are read from the native statement.
        initMetaData(meta);
        meta.readMetaDataUnsupported(this.statement);
    }
        
    /**
     * Shared by bindMetaData, unbindMetaData and getSpatialMetaData, so a subclass that overrides
     * this changes the defaults for all three.
     */
    protected void initMetaData(SpatialMetaDataImpl metaData) throws SQLException
    {        
        metaData.applyDefaults();
    }    
    
    /**
     * No database work happens if the new system equals the current one. Otherwise cs must be
     * non-null, since its MapBasic string is read straight away.
     */
    public void setCoordSys(CoordSys cs) throws SQLException
    {
        //apply only if the new cs differs from the current one
        if ((coordSys == null) || (!coordSys.equals(cs)))
        {
            String csStr = new String(cs.toMapBasicString());
            if (csStr.startsWith("CoordSys"))
            {
                // Drops the keyword plus one following character: "CoordSys".length() is 8, so
                // substring(9) turns "CoordSys Abc" into "Abc", the form that the connection's SQL
                // templates receive.
                csStr = csStr.substring("CoordSys".length() + 1);
            }
            // The definition is registered before the id is resolved, so a database id query made
            // by getCoordSysId runs after the definition has been sent.
            registerDBCoordSys(csStr);
            // The id is only logged here, but the lookup also stores it in the connection's table,
            // so later setGeometry calls for this system find it without a query.
            int csid = getCoordSysId(cs);

            SpatialDriver.writeLog("MISpatialStatement:setCoordSys: CSID = " + csid);
            //assign client cs
            coordSys = cs;
        }
    }
    
    public CoordSys getCoordSys()
    {
        return coordSys;
    }
    
    /**
     * Resolves an id in order: the argument, then this statement's coordSys, then 0 when both are
     * null. The cache key is the full MapBasic string including the "CoordSys" prefix, while the
     * database query receives the stripped definition.
     */
    public int getCoordSysId(CoordSys cs) throws SQLException
    {
        int csid = 0;
        //user context coord sys, if not supplied, is taken from the statement object current setting
        if (cs == null)
        {
            cs = coordSys;
        }
        if (cs != null)
        {
            //lookup from the connection coordinate system table
            Hashtable spatialReference = connection.getSpatialReference();
            Integer coordSysID = (Integer) spatialReference.get(cs.toMapBasicString());
            if (coordSysID != null)
            {
                csid = coordSysID.intValue();
            }
            else
            {
                // Get and register the remote id
                String csStr = new String(cs.toMapBasicString());
                if (csStr.startsWith("CoordSys"))
                {
                    csStr = csStr.substring("CoordSys".length() + 1);
                }
                csid = getDBCoordSysId(csStr);
                // The result is stored even when it is 0 (no SQL template, or a NULL column read
                // by getInt), so that system is not queried again through this table.
                spatialReference.put(cs.toMapBasicString(), new Integer(csid));
            }
        }
        return csid;
    }

    /**
     * Does nothing when the connection has no registration SQL for the name.
     */
    protected void registerDBCoordSys(String csName) throws SQLException
    {
        String sql = connection.getDBCoordSysRegSQL(csName);
        if (sql != null)
        {
            SpatialDriver.writeLog("MISpatialStatement.setDBCoordSys:" + sql);
            // A separate statement is used because executing a query on this wrapper's own
            // statement would close any result set the caller has open on it.
            Statement stmt = connection.getNativeConnection().createStatement();
            try
            {
                ResultSet rs = stmt.executeQuery(sql);
                // The return value of next is not checked, and the value read from the first
                // column is discarded; only running the query has an effect.
                rs.next();
                rs.getString(1);
                rs.close();
            }
            finally
            {
                stmt.close();
            }
        }
    }

    /**
     * Obtains the DB current coordinate system definition 
     * @return - CoordSys object corresponding to the MapBasic form of the Coordinate
     * system string
     */
    protected CoordSys getDBCoordSys() throws SQLException
    {
        // Returns null when the connection has no name query. Otherwise the "CoordSys " prefix
        // stripped in setCoordSys is restored before parsing, and any parse failure is rethrown as
        // SpatialSQLException.
        CoordSys dbCS = null;
        String dbCoordSysName = getDBCoordSysName();
        if (dbCoordSysName != null)
        {
            SpatialDriver.writeLog("MISpatialStatement.getDBCoordSys:" + dbCoordSysName);
            try 
            {
                dbCS = CoordSys.createFromMapBasic("CoordSys " + dbCoordSysName);
            }
            catch (Exception e)
            {
                throw new SpatialSQLException("Failed to define a local coordinte system: " + e.getMessage());
            }
        }
        return dbCS;
    }

    /**
     * Returns null when the connection supplies no SQL; otherwise returns the first column of the
     * first row.
     */
    protected String getDBCoordSysName() throws SQLException
    {
        String sql = connection.getDBCoordSysNameRetSQL();
        String csName = null;
        if (sql != null)
        {
            SpatialDriver.writeLog("MISpatialStatement.getDBCoordSysName:" + sql);
            Statement stmt = connection.getNativeConnection().createStatement();
            try
            {
                ResultSet rs = stmt.executeQuery(sql);
                rs.next();
                csName = rs.getString(1);
                rs.close();
            }
            finally
            {
                stmt.close();
            }
        }
        
        return csName;
    }
    
    /**
     * A null definition selects the connection's no-argument id query; otherwise the query is
     * built for the given definition. The result is 0 when there is no SQL, and also when the
     * column is SQL NULL, since getInt returns 0 in that case.
     */
    protected int getDBCoordSysId(String csDef) throws SQLException
    {
        int csid =0;
        String sql;
        if (csDef == null)
        {
            sql = connection.getDBCoordSysIdRetSQL();
        }
        else
        {
            sql = connection.getDBCoordSysIdRetSQL(csDef);
        }
        
        if (sql != null)
        {
            SpatialDriver.writeLog("MISpatialStatement.getDBCoordSysId:" + sql);
            Statement stmt = connection.getNativeConnection().createStatement();
            try
            {
                ResultSet rs = stmt.executeQuery(sql);
                rs.next();
                csid = rs.getInt(1);
                rs.close();
            }
            finally
            {
                stmt.close();
            }
        }
        return csid;
    }
    
    protected void clearDBCoordSys() throws SQLException
    {
        // Reuses the registration template with an empty name instead of a separate unregister
        // query.
        String sql = connection.getDBCoordSysRegSQL("");//unregistration of the currently registered one
        if (sql != null)
        {
            SpatialDriver.writeLog("MISpatialStatement.clearDBCoordSys:" + sql);
            Statement stmt = connection.getNativeConnection().createStatement();
            try
            {
                stmt.executeQuery(sql).close();//discard the dead-cursor rs
            }
            finally
            {
                stmt.close();
            }
        }        
    }
    
    /*****************************************************************************
     * delegated methods to the internal statement
     *****************************************************************************/
    
    public ResultSet executeQuery(String sql) throws SQLException 
    {
        // Routed through executeSpatialQuery so that plain SQL queries also return a spatial
        // result set.
        return executeSpatialQuery(sql);
    }
    
    public int executeUpdate(String sql) throws SQLException {
        return statement.executeUpdate(sql);
    }
    
    /**
     * Nulling the field makes a second close skip the native call, although any attached metadata
     * is detached on every call.
     */
    public void close() throws java.sql.SQLException {
        if (statement != null)
        {
            statement.close();
            statement = null;
        }
        if (this.metaData != null)
        {
            // The reference is kept after detaching, so a later close or setSpatialMetaData calls
            // detachStatement on it again.
            this.metaData.detachStatement();
        }
    }
    
    public int getMaxFieldSize() throws java.sql.SQLException {
        return statement.getMaxFieldSize();
    }
    
    public void setMaxFieldSize(int max) throws java.sql.SQLException {
        statement.setMaxFieldSize(max);
    }
    
    public int getMaxRows() throws java.sql.SQLException {
        return statement.getMaxRows();
    }
    
    public void setMaxRows(int max) throws java.sql.SQLException {
        statement.setMaxRows(max);
    }
    
    public void setEscapeProcessing(boolean enable) throws java.sql.SQLException {
        statement.setEscapeProcessing(enable);
    }
    
    public int getQueryTimeout() throws java.sql.SQLException {
        return statement.getQueryTimeout();
    }
    
    public void setQueryTimeout(int seconds) throws java.sql.SQLException {
        statement.setQueryTimeout(seconds);
    }
    
    public void cancel() throws java.sql.SQLException {
        statement.cancel();
    }
    
    public java.sql.SQLWarning getWarnings() throws java.sql.SQLException {
        return statement.getWarnings();
    }
    
    public void clearWarnings() throws java.sql.SQLException {
        statement.clearWarnings();
    }
    
    public void setCursorName(java.lang.String name) throws java.sql.SQLException {
        statement.setCursorName(name);
    }
    
    public boolean execute(java.lang.String sql) throws java.sql.SQLException {
        // Returns only the native flag; the result set, if any, is fetched and wrapped by
        // getResultSet.
        return statement.execute(sql);
    }
    
    
    /**
     * Results produced by execute(String) are wrapped here, so callers get an MISpatialResultSet
     * either way, or null when there is no current result set.
     */
    public java.sql.ResultSet getResultSet() throws java.sql.SQLException {
        return getSpatialResultSet();
    }
    
    public int getUpdateCount() throws java.sql.SQLException {
        return statement.getUpdateCount();
    }
    
    public boolean getMoreResults() throws java.sql.SQLException {
        // After this advances, getResultSet wraps whichever result is now current.
        return statement.getMoreResults();
    }
    
    
    public void setFetchDirection(int direction) throws java.sql.SQLException {
        statement.setFetchDirection(direction);
    }
    
    public int getFetchDirection() throws java.sql.SQLException {
        return statement.getFetchDirection();
    }
    
    public void setFetchSize(int rows) throws java.sql.SQLException {
        statement.setFetchSize(rows);
    }
    
    public int getFetchSize() throws java.sql.SQLException {
        return statement.getFetchSize();
    }
    
    public int getResultSetConcurrency() throws java.sql.SQLException {
        return statement.getResultSetConcurrency();
    }
    
    public int getResultSetType() throws java.sql.SQLException {
        return statement.getResultSetType();
    }
    
    public void addBatch( String sql ) throws java.sql.SQLException {
        statement.addBatch(sql);
    }
    
    public void clearBatch() throws java.sql.SQLException {
        statement.clearBatch();
    }
    
    public int[] executeBatch() throws java.sql.SQLException {
        return statement.executeBatch();
    }
    
    public Connection getConnection() throws java.sql.SQLException {
        // Returns the spatial connection wrapper rather than the native connection, so statements
        // created from it stay wrapped.
        return connection;
    }

    /*
     * JDBC 3 and 4 methods, passed to the internal statement
     */

    public boolean getMoreResults(int current) throws java.sql.SQLException {
        return statement.getMoreResults(current);
    }
    
    public ResultSet getGeneratedKeys() throws java.sql.SQLException {
        // Returned unwrapped, unlike executeQuery and getResultSet.
        return statement.getGeneratedKeys();
    }
    
    public int executeUpdate(String sql, int autoGeneratedKeys) throws java.sql.SQLException {
        return statement.executeUpdate(sql, autoGeneratedKeys);
    }
    
    public int executeUpdate(String sql, int[] columnIndexes) throws java.sql.SQLException {
        return statement.executeUpdate(sql, columnIndexes);
    }
    
    public int executeUpdate(String sql, String[] columnNames) throws java.sql.SQLException {
        return statement.executeUpdate(sql, columnNames);
    }
    
    public boolean execute(String sql, int autoGeneratedKeys) throws java.sql.SQLException {
        return statement.execute(sql, autoGeneratedKeys);
    }
    
    public boolean execute(String sql, int[] columnIndexes) throws java.sql.SQLException {
        return statement.execute(sql, columnIndexes);
    }
    
    public boolean execute(String sql, String[] columnNames) throws java.sql.SQLException {
        return statement.execute(sql, columnNames);
    }
    
    public int getResultSetHoldability() throws java.sql.SQLException {
        return statement.getResultSetHoldability();
    }
    
    /**
     * close() drops the native statement, so a null one counts as closed.
     */
    public boolean isClosed() throws java.sql.SQLException {
        return statement == null || statement.isClosed();
    }
    
    public void setPoolable(boolean poolable) throws java.sql.SQLException {
        statement.setPoolable(poolable);
    }
    
    public boolean isPoolable() throws java.sql.SQLException {
        return statement.isPoolable();
    }
    
    public void closeOnCompletion() throws java.sql.SQLException {
        statement.closeOnCompletion();
    }
    
    public boolean isCloseOnCompletion() throws java.sql.SQLException {
        return statement.isCloseOnCompletion();
    }
    
    public <T> T unwrap(Class<T> iface) throws java.sql.SQLException {
        // Interfaces that this wrapper implements are answered with the wrapper itself; any other
        // interface, such as a vendor statement class, is looked up on the native statement.
        if (iface.isInstance(this))
        {
            return iface.cast(this);
        }
        return statement.unwrap(iface);
    }
    
    public boolean isWrapperFor(Class<?> iface) throws java.sql.SQLException {
        // Gives the same answer as unwrap: true if either this wrapper or the native statement can
        // supply the interface.
        return iface.isInstance(this) || statement.isWrapperFor(iface);
    }
    
}

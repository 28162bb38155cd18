/*
 * Adapts a native JDBC Connection into a spatial one and leaves database-specific work to
 * subclasses, which supply initialize, the spatial SQL type, size and UDT name, coordinate-system
 * SQL, geometry-format SQL and the spatial statement factories. The standard createStatement,
 * prepareStatement and prepareCall forms with no options, or with type and concurrency, route to
 * those factories, so ordinary JDBC callers receive spatial statements. Transaction, metadata and
 * JDBC 3 and 4 methods forward to the native connection. close drops the native reference, so
 * later closes and finalization do nothing.
 */
package com.zalberio.spatialj.jdbc.mi;

import com.zalberio.spatialj.jdbc.SpatialCallableStatement;
import com.zalberio.spatialj.jdbc.SpatialConnection;
import com.zalberio.spatialj.jdbc.SpatialDBType;
import com.zalberio.spatialj.jdbc.SpatialPreparedStatement;
import com.zalberio.spatialj.jdbc.SpatialSQLException;
import com.zalberio.spatialj.jdbc.SpatialStatement;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public abstract class MISpatialConnection implements SpatialConnection 
{
	/** format constants */
	protected final static int FORMAT_SPATIALWARE	= 1;
	/**
	 * setGeometryFormat accepts each of these three codes and rejects any other int with
	 * SpatialSQLException.
	 */
	protected final static int FORMAT_MAPINFO		= 2;
	/**
	 * Choosing this format runs no SQL; setGeometryFormat only records it.
	 */
	protected final static int FORMAT_NATIVE		= 3;

	/** to perform operations on */
	protected Connection connection = null;

	/** type of geometry format used (swo, mi, etc.) */
	protected int geometryFormat;

	/** collection of spatial references */
	protected Hashtable spatialReference = new Hashtable();

    /** stores the database version string */
    protected String dbVersion = "unknown";

    /**
     * Sets up this connection on top of the given native connection.
     */
    protected abstract void initialize(Connection dbConn) throws SQLException;

    /**
     * Returns the java.sql.Types code for the database's spatial type; MISpatialCallableStatement
     * registers geometry and raster out parameters with it.
     */
    public abstract int getSpatialSQLType();
    public abstract String getSpatialUDTName();
    public abstract int getSpatialColSize();
    public abstract String getDBCoordSysNameRetSQL();
    public abstract String getDBCoordSysIdRetSQL();
    public abstract String getDBCoordSysIdRetSQL(final String name);
    public abstract String getDBCoordSysRegSQL(final String name);

	/** 
	 * Specify geometry format SpatialwareSSI, MapInfo or native.
	 */
	public void setGeometryFormat(int format) throws SQLException {
		// This stays null for the native format, which tells the code below to skip the SQL round
		// trip.
		String formatSpec = null;

		// Example: FORMAT_MAPINFO (2) gives "MAPINFO", which getGeometryFormatSQL turns into the
		// subclass's SQL. A code of 0 or 4 reaches default and throws before geometryFormat
		// changes, keeping the earlier format.
		switch (format) {
			case com.zalberio.spatialj.jdbc.mi.MISpatialConnection.FORMAT_SPATIALWARE:
				formatSpec = "SPATIALWARE";
			break;

			case com.zalberio.spatialj.jdbc.mi.MISpatialConnection.FORMAT_MAPINFO:
				formatSpec = "MAPINFO";
			break;

			case com.zalberio.spatialj.jdbc.mi.MISpatialConnection.FORMAT_NATIVE:
			break;

			default:
				throw new SpatialSQLException("Unsupported geometry format: " + format);
		}

		/** the native format needs no statement */
		if (formatSpec != null) {
			String sqlText = getGeometryFormatSQL(formatSpec);
			SpatialDriver.writeLog("MISpatialConnection.setGeometryFormat:" + sqlText);
			// The statement comes from the native connection because this.createStatement would
			// return a spatial statement from the subclass factory.
			Statement stmt = connection.createStatement();
			try {
				ResultSet rs = stmt.executeQuery(sqlText);
				// Only the first row's first column is read, and the trimmed text is not stored;
				// any exception from the query propagates and leaves geometryFormat unchanged.
				rs.next();
				rs.getString(1).trim();
				rs.close();
			} finally {
				// The finally block releases the statement even when the query or the read throws.
				stmt.close();
			}
		}

		// This is reached only when the format was valid and any format SQL succeeded, so
		// getGeometryFormat reflects the last accepted call.
		geometryFormat = format;
	}

	/**
	 * Returns the SQL that sets the given geometry format specification.
	 */
	protected abstract String getGeometryFormatSQL(String format);

	/**
	 * Closes a connection the caller never closed once the object is collected; after an explicit
	 * close the reference is null, so nothing runs twice.
	 */
	protected void finalize() throws Throwable {
		if (connection != null) {
			close();
		}
	}
	public int getGeometryFormat() {
		return geometryFormat;
	}

	/**
	 * Returns the live table, not a copy, so entries added by one caller are visible to every user
	 * of this connection.
	 */
	public Hashtable getSpatialReference() {
		return spatialReference;
	}
	/**
	 * Returns null after close, because close clears the reference.
	 */
	public Connection getNativeConnection() {
		return connection;
	}

    /**
     * Returns "unknown" unless dbVersion has been assigned, for example by a subclass.
     */
    public String getDBVersion() {
        return this.dbVersion;
    }

	/**
	 * Sends plain JDBC statement creation to the subclass's spatial factory, so code written
	 * against java.sql still gets spatial statements; the two single-argument methods below do the
	 * same.
	 */
	public Statement createStatement() throws SQLException {
		return createSpatialStatement();
	}
		
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return prepareSpatialStatement(sql);
	}
		
	public CallableStatement prepareCall(String sql) throws SQLException {
		return prepareSpatialCall(sql);
	}
		
	public String nativeSQL(String sql) throws SQLException {
		return connection.nativeSQL(sql);
	}
		
	public void setAutoCommit(boolean param1) throws SQLException {
		connection.setAutoCommit(param1);	
	}
			
	public boolean getAutoCommit() throws SQLException {
		return connection.getAutoCommit();
	}
			
	public void commit() throws SQLException {
		connection.commit();
	}
			
	public void rollback() throws SQLException {
		connection.rollback();
	}
			
	public void close() throws SQLException {
		// The early return makes repeat calls, and the finalizer's call after an explicit close,
		// do nothing.
		if (connection == null) {
			return;
		}
		connection.close();

		// abandon connection
		connection = null;
	}
			
	public boolean isClosed() throws SQLException {
		// Returns true when closed through this wrapper, and also when the native connection was
		// closed by other means.
		return connection == null || connection.isClosed();
	}
			
	public DatabaseMetaData getMetaData() throws SQLException {
		return connection.getMetaData();
	}
			
	public void setReadOnly(boolean param1) throws SQLException {
		connection.setReadOnly(param1);
	}
	public boolean isReadOnly() throws SQLException {
		return connection.isReadOnly();
	}
			
	public void setCatalog(String param1) throws SQLException {
		connection.setCatalog(param1);
	}
	public String getCatalog() throws SQLException {
		return connection.getCatalog();
	}
			
	public void setTransactionIsolation(int param1) throws SQLException {
		connection.setTransactionIsolation(param1);
	}
			
	public int getTransactionIsolation() throws SQLException {
		return connection.getTransactionIsolation();
	}
			
	public SQLWarning getWarnings() throws SQLException {
		return connection.getWarnings();
	}
			
	public void clearWarnings() throws SQLException {
		connection.clearWarnings();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return createSpatialStatement(resultSetType, resultSetConcurrency);
	}
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		SpatialDriver.writeLog("MIConnection.executeSpatialQuery:" + sql);
		return prepareSpatialStatement(sql, resultSetType, resultSetConcurrency);
	}
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return prepareSpatialCall(sql, resultSetType, resultSetConcurrency);
	}
			
	public Map getTypeMap() throws SQLException {
		return connection.getTypeMap();
	}
		
	public void setTypeMap(Map param1) throws SQLException {
		connection.setTypeMap(param1);
	}

	/*
	 * JDBC 3 and 4 methods, passed to the native connection. The statements they create are
	 * native ones.
	 */
	public void setHoldability(int param1) throws SQLException {
		connection.setHoldability(param1);
	}
	public int getHoldability() throws SQLException {
		return connection.getHoldability();
	}
	public Savepoint setSavepoint() throws SQLException {
		return connection.setSavepoint();
	}
	public Savepoint setSavepoint(String param1) throws SQLException {
		return connection.setSavepoint(param1);
	}
	public void rollback(Savepoint param1) throws SQLException {
		connection.rollback(param1);
	}
	public void releaseSavepoint(Savepoint param1) throws SQLException {
		connection.releaseSavepoint(param1);
	}
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
	}
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return connection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		// Generated-key options exist only on the native path, so statements that need them have
		// no spatial methods.
		return connection.prepareStatement(sql, autoGeneratedKeys);
	}
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		return connection.prepareStatement(sql, columnIndexes);
	}
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		return connection.prepareStatement(sql, columnNames);
	}
	public Clob createClob() throws SQLException {
		return connection.createClob();
	}
	public Blob createBlob() throws SQLException {
		return connection.createBlob();
	}
	public NClob createNClob() throws SQLException {
		return connection.createNClob();
	}
	public SQLXML createSQLXML() throws SQLException {
		return connection.createSQLXML();
	}
	public boolean isValid(int timeout) throws SQLException {
		// Per JDBC, timeout is in seconds and zero applies no timeout.
		return connection.isValid(timeout);
	}
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		connection.setClientInfo(name, value);
	}
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		connection.setClientInfo(properties);
	}
	public String getClientInfo(String name) throws SQLException {
		return connection.getClientInfo(name);
	}
	public Properties getClientInfo() throws SQLException {
		return connection.getClientInfo();
	}
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return connection.createArrayOf(typeName, elements);
	}
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return connection.createStruct(typeName, attributes);
	}
	public void setSchema(String schema) throws SQLException {
		connection.setSchema(schema);
	}
	public String getSchema() throws SQLException {
		return connection.getSchema();
	}
	public void abort(Executor executor) throws SQLException {
		// Only the native connection is aborted; this wrapper keeps its reference, so isClosed
		// then relies on the native isClosed.
		connection.abort(executor);
	}
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		connection.setNetworkTimeout(executor, milliseconds);
	}
	public int getNetworkTimeout() throws SQLException {
		return connection.getNetworkTimeout();
	}
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// The wrapper is checked first, so asking for SpatialConnection or MISpatialConnection
		// returns this object; any other interface is looked up on the native connection.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		return connection.unwrap(iface);
	}
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// Uses the same order as unwrap, so the two agree on which interfaces are available.
		return iface.isInstance(this) || connection.isWrapperFor(iface);
	}

    /**
     * Subclasses implement these, and the standard statement-creation methods above call the
     * factories among them.
     */
    public abstract SpatialDBType getDBType();
    public abstract SpatialCallableStatement prepareSpatialCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException;
    public abstract SpatialPreparedStatement prepareSpatialStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException;
    public abstract SpatialStatement createSpatialStatement(int resultSetType, int resultSetConcurrency) throws SQLException;
    public abstract SpatialCallableStatement prepareSpatialCall(String sql) throws SQLException;
    public abstract SpatialPreparedStatement prepareSpatialStatement(String sql) throws SQLException;
    public abstract SpatialStatement createSpatialStatement() throws SQLException;
}

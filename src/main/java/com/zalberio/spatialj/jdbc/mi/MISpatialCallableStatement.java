/*
 * Wraps a native JDBC CallableStatement so that stored-procedure output can be read as geometry.
 * The parent prepared-statement wrapper receives the same native object, and this class keeps it
 * again, typed as CallableStatement, for calls that only callable statements have. Geometry output
 * follows the JDBC order: first registerGeometryOutParameter, which registers the connection's
 * spatial SQL type, then execution, then getGeometry, which decodes the returned bytes with the
 * inherited geometry adapter and the statement's coordinate system. Every other CallableStatement
 * method is forwarded unchanged to the native statement, so named parameters and plain types get
 * no spatial handling.
 */
package com.zalberio.spatialj.jdbc.mi;

import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.jdbc.SpatialCallableStatement;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

public class MISpatialCallableStatement extends MISpatialPreparedStatement implements SpatialCallableStatement {
	/**
	 * This is the same native object the parent wraps as a prepared statement, so parameters set
	 * through inherited setters and values read here all belong to one database call.
	 */
	protected CallableStatement callableStatement;

	/**
	 * Both arguments go to the parent, and the statement is also kept here for the callable-only
	 * methods.
	 */
	public MISpatialCallableStatement(MISpatialConnection connection, CallableStatement callableStatement) {
		super(connection, callableStatement);
		this.callableStatement = callableStatement;
	}
	/**
	 * Reads a geometry output parameter. The index should have been registered with
	 * registerGeometryOutParameter and the statement executed first, as JDBC requires for any out
	 * value.
	 */
	public Geometry2 getGeometry(int paramIndex) throws SQLException {
		Geometry2 geom = null;
		SpatialDriver.writeLog("MISpatialCallableStatement.getGeomtry:" + paramIndex);

		// the parameter is read as raw bytes and decoded into a geometry
		byte[] objByteArr = callableStatement.getBytes(paramIndex);
		// A null array means SQL NULL output, so the adapter is skipped and null is returned; a
		// later wasNull reports true because this getBytes was the last read on the native
		// statement.
		if (objByteArr != null) {
			ByteArrayInputStream bstrm = new ByteArrayInputStream(objByteArr);
			// getCoordSys() is read on each call rather than cached here, so the statement's
			// coordinate system at the moment of the read decides how the bytes are interpreted.
			geom = geometryAdapter.toGeometry(bstrm, getCoordSys());
		}
		return geom;
	}
	public Object getRaster(int paramIndex) throws SQLException {
		SpatialDriver.writeLog("MISpatialCallableStatement.getRaster:" + paramIndex);
		return null;
	}
	/**
	 * Registers with the SQL type code from the owning connection's getSpatialSQLType, which each
	 * concrete MISpatialConnection subclass defines for its database. Call this before executing
	 * the statement.
	 */
	public void registerGeometryOutParameter(int paramIndex) throws SQLException {
		SpatialDriver.writeLog("MISpatialCallableStatement.registerGeometryOutParameter:" + paramIndex);
		callableStatement.registerOutParameter(paramIndex, connection.getSpatialSQLType());
	}
	/**
	 * This uses the same spatial SQL type as geometry output, so the native driver sees raster and
	 * geometry out parameters registered identically.
	 */
	public void registerRasterOutParameter(int paramIndex) throws SQLException {
		SpatialDriver.writeLog("MISpatialCallableStatement.registerRasterOutParameter:" + paramIndex);
		callableStatement.registerOutParameter(paramIndex, connection.getSpatialSQLType());
	}

	/**
	 * passes through call to the backing statement
	 *  
	 * @see java.sql.CallableStatement
	 */
	public void registerOutParameter(int param1, int param2) throws SQLException {
		// param2 is a java.sql.Types code chosen by the caller; for spatial outputs,
		// registerGeometryOutParameter supplies the connection's type instead.
		callableStatement.registerOutParameter(param1, param2);
	}
	public void registerOutParameter(int param1, int param2, int param3) throws SQLException {
		// The third argument is the scale, which the driver uses for DECIMAL and NUMERIC outputs.
		callableStatement.registerOutParameter(param1, param2, param3);
	}	
	public boolean wasNull() throws SQLException {
		// This refers to the last getter called on the native statement, including the getBytes
		// inside getGeometry, so call it right after the read it should describe.
		return callableStatement.wasNull();
	}
	public String getString(int param) throws SQLException {
		return callableStatement.getString(param);
	}
	public boolean getBoolean(int param) throws SQLException {
		return callableStatement.getBoolean(param);
	}
	public byte getByte(int param) throws SQLException {
		return callableStatement.getByte(param);
	}
	public short getShort(int param) throws SQLException {
		return callableStatement.getShort(param);
	}
	/**
	 * Under JDBC, primitive getters return 0 or false for SQL NULL, so wasNull is the only way to
	 * tell a null output from a real zero.
	 */
	public int getInt(int param) throws SQLException {
		return callableStatement.getInt(param);
	}
	public long getLong(int param) throws SQLException {
		return callableStatement.getLong(param);
	}
	public float getFloat(int param) throws SQLException {
		return callableStatement.getFloat(param);
	}
	public double getDouble(int param) throws SQLException {
		return callableStatement.getDouble(param);
	}
	public BigDecimal getBigDecimal(int param1, int param2) throws SQLException {
		// This is the scale form of getBigDecimal, deprecated in JDBC but still part of the
		// interface; the scale goes to the driver unchanged.
		return callableStatement.getBigDecimal(param1, param2);
	}
	public byte[] getBytes(int param) throws SQLException {
		// Returns the raw bytes without geometry decoding; getGeometry builds on this same native
		// call.
		return callableStatement.getBytes(param);
	}
	public Date getDate(int param) throws SQLException {
		return callableStatement.getDate(param);
	}
	public Time getTime(int param) throws SQLException {
		return callableStatement.getTime(param);
	}
	public Timestamp getTimestamp(int param) throws SQLException {
		return callableStatement.getTimestamp(param);
	}
	public Object getObject(int param) throws SQLException {
		// Returns whatever Java object the native driver maps the output to; spatial outputs are
		// not converted to Geometry2 on this path.
		return callableStatement.getObject(param);
	}
	public BigDecimal getBigDecimal(int param) throws SQLException {
		return callableStatement.getBigDecimal(param);
	}
	public Object getObject(int param1, Map param2) throws SQLException {
		// The map translates SQL user-defined type names to Java classes and is handed straight to
		// the driver.
		return callableStatement.getObject(param1, param2);
	}
	public Ref getRef(int param) throws SQLException {
		return callableStatement.getRef(param);
	}
	public Blob getBlob(int param) throws SQLException {
		return callableStatement.getBlob(param);
	}
	public Clob getClob(int param) throws SQLException {
		return callableStatement.getClob(param);
	}
	public Array getArray(int param) throws SQLException {
		return callableStatement.getArray(param);
	}
	public Date getDate(int param1, Calendar param2) throws SQLException {
		// The Calendar supplies the time zone the driver uses to build the value when the database
		// stores none.
		return callableStatement.getDate(param1, param2);
	}
	public Time getTime(int param1, Calendar param2) throws SQLException {
		return callableStatement.getTime(param1, param2);
	}
	public Timestamp getTimestamp(int param1, Calendar param2) throws SQLException {
		return callableStatement.getTimestamp(param1, param2);
	}
	public void registerOutParameter(int param1, int param2, String param3) throws SQLException {
		// The third argument is the SQL type name, needed for user-defined, REF and structured
		// outputs; registerGeometryOutParameter uses only the connection's numeric type.
		callableStatement.registerOutParameter(param1, param2, param3);
	}

	/*
	 * JDBC 3 and 4 methods, passed through to the backing statement
	 */
	public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
		// Named forms address a parameter by name. There is no named geometry getter or setter, so
		// spatial values must go through the index-based methods.
		callableStatement.registerOutParameter(parameterName, sqlType);
	}
	public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
		callableStatement.registerOutParameter(parameterName, sqlType, scale);
	}
	public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
		callableStatement.registerOutParameter(parameterName, sqlType, typeName);
	}
	public URL getURL(int parameterIndex) throws SQLException {
		// Per JDBC, this returns a java.net.URL for a DATALINK output.
		return callableStatement.getURL(parameterIndex);
	}
	public void setURL(String parameterName, URL x) throws SQLException {
		callableStatement.setURL(parameterName, x);
	}
	public void setNull(String parameterName, int sqlType) throws SQLException {
		// The int is a java.sql.Types code; the three-argument form further down adds the type
		// name for user-defined types.
		callableStatement.setNull(parameterName, sqlType);
	}
	public void setBoolean(String parameterName, boolean x) throws SQLException {
		callableStatement.setBoolean(parameterName, x);
	}
	public void setByte(String parameterName, byte x) throws SQLException {
		callableStatement.setByte(parameterName, x);
	}
	public void setShort(String parameterName, short x) throws SQLException {
		callableStatement.setShort(parameterName, x);
	}
	public void setInt(String parameterName, int x) throws SQLException {
		callableStatement.setInt(parameterName, x);
	}
	public void setLong(String parameterName, long x) throws SQLException {
		callableStatement.setLong(parameterName, x);
	}
	public void setFloat(String parameterName, float x) throws SQLException {
		callableStatement.setFloat(parameterName, x);
	}
	public void setDouble(String parameterName, double x) throws SQLException {
		callableStatement.setDouble(parameterName, x);
	}
	public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
		callableStatement.setBigDecimal(parameterName, x);
	}
	public void setString(String parameterName, String x) throws SQLException {
		callableStatement.setString(parameterName, x);
	}
	public void setBytes(String parameterName, byte[] x) throws SQLException {
		// Only raw bytes are sent; a geometry passed this way gets no spatial encoding on this
		// path.
		callableStatement.setBytes(parameterName, x);
	}
	public void setDate(String parameterName, Date x) throws SQLException {
		callableStatement.setDate(parameterName, x);
	}
	public void setTime(String parameterName, Time x) throws SQLException {
		callableStatement.setTime(parameterName, x);
	}
	public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
		callableStatement.setTimestamp(parameterName, x);
	}
	public void setAsciiStream(String parameterName, InputStream inputStream, int length) throws SQLException {
		// The int-length stream setters tell the driver how many bytes or characters to send; the
		// long-length versions further down do the same for larger sizes.
		callableStatement.setAsciiStream(parameterName, inputStream, length);
	}
	public void setBinaryStream(String parameterName, InputStream inputStream, int length) throws SQLException {
		callableStatement.setBinaryStream(parameterName, inputStream, length);
	}
	public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
		// Per JDBC, scale applies only to DECIMAL and NUMERIC targets, and the driver ignores it
		// for other types.
		callableStatement.setObject(parameterName, x, targetSqlType, scale);
	}
	public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
		callableStatement.setObject(parameterName, x, targetSqlType);
	}
	public void setObject(String parameterName, Object x) throws SQLException {
		// The driver chooses the SQL type from the Java class of x.
		callableStatement.setObject(parameterName, x);
	}
	public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
		callableStatement.setCharacterStream(parameterName, reader, length);
	}
	public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
		callableStatement.setDate(parameterName, x, cal);
	}
	public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
		callableStatement.setTime(parameterName, x, cal);
	}
	public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
		callableStatement.setTimestamp(parameterName, x, cal);
	}
	public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
		// typeName names the user-defined or REF type for which the null is sent.
		callableStatement.setNull(parameterName, sqlType, typeName);
	}
	public String getString(String parameterName) throws SQLException {
		return callableStatement.getString(parameterName);
	}
	public boolean getBoolean(String parameterName) throws SQLException {
		return callableStatement.getBoolean(parameterName);
	}
	public byte getByte(String parameterName) throws SQLException {
		return callableStatement.getByte(parameterName);
	}
	public short getShort(String parameterName) throws SQLException {
		return callableStatement.getShort(parameterName);
	}
	public int getInt(String parameterName) throws SQLException {
		return callableStatement.getInt(parameterName);
	}
	public long getLong(String parameterName) throws SQLException {
		return callableStatement.getLong(parameterName);
	}
	public float getFloat(String parameterName) throws SQLException {
		return callableStatement.getFloat(parameterName);
	}
	public double getDouble(String parameterName) throws SQLException {
		return callableStatement.getDouble(parameterName);
	}
	public byte[] getBytes(String parameterName) throws SQLException {
		// Like the indexed form, this returns the bytes undecoded.
		return callableStatement.getBytes(parameterName);
	}
	public Date getDate(String parameterName) throws SQLException {
		return callableStatement.getDate(parameterName);
	}
	public Time getTime(String parameterName) throws SQLException {
		return callableStatement.getTime(parameterName);
	}
	public Timestamp getTimestamp(String parameterName) throws SQLException {
		return callableStatement.getTimestamp(parameterName);
	}
	public Object getObject(String parameterName) throws SQLException {
		return callableStatement.getObject(parameterName);
	}
	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		return callableStatement.getBigDecimal(parameterName);
	}
	public Object getObject(String parameterName, Map map) throws SQLException {
		return callableStatement.getObject(parameterName, map);
	}
	public Ref getRef(String parameterName) throws SQLException {
		return callableStatement.getRef(parameterName);
	}
	public Blob getBlob(String parameterName) throws SQLException {
		return callableStatement.getBlob(parameterName);
	}
	public Clob getClob(String parameterName) throws SQLException {
		return callableStatement.getClob(parameterName);
	}
	public Array getArray(String parameterName) throws SQLException {
		return callableStatement.getArray(parameterName);
	}
	public Date getDate(String parameterName, Calendar cal) throws SQLException {
		return callableStatement.getDate(parameterName, cal);
	}
	public Time getTime(String parameterName, Calendar cal) throws SQLException {
		return callableStatement.getTime(parameterName, cal);
	}
	public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
		return callableStatement.getTimestamp(parameterName, cal);
	}
	public URL getURL(String parameterName) throws SQLException {
		return callableStatement.getURL(parameterName);
	}
	public RowId getRowId(int parameterIndex) throws SQLException {
		// These JDBC 4 methods are forwarded like the rest; the native driver decides whether it
		// supports them and may throw SQLFeatureNotSupportedException.
		return callableStatement.getRowId(parameterIndex);
	}
	public RowId getRowId(String parameterName) throws SQLException {
		return callableStatement.getRowId(parameterName);
	}
	public void setRowId(String parameterName, RowId x) throws SQLException {
		callableStatement.setRowId(parameterName, x);
	}
	public void setNString(String parameterName, String x) throws SQLException {
		// N-prefixed setters send national character data, and the driver converts the Java string
		// to the database's national character set.
		callableStatement.setNString(parameterName, x);
	}
	public void setNCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
		callableStatement.setNCharacterStream(parameterName, reader, length);
	}
	public void setNClob(String parameterName, NClob x) throws SQLException {
		callableStatement.setNClob(parameterName, x);
	}
	public void setClob(String parameterName, Reader reader, long length) throws SQLException {
		// length tells the driver how many characters to send from reader.
		callableStatement.setClob(parameterName, reader, length);
	}
	public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
		callableStatement.setBlob(parameterName, inputStream, length);
	}
	public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
		callableStatement.setNClob(parameterName, reader, length);
	}
	public NClob getNClob(int parameterIndex) throws SQLException {
		return callableStatement.getNClob(parameterIndex);
	}
	public NClob getNClob(String parameterName) throws SQLException {
		return callableStatement.getNClob(parameterName);
	}
	public void setSQLXML(String parameterName, SQLXML x) throws SQLException {
		callableStatement.setSQLXML(parameterName, x);
	}
	public SQLXML getSQLXML(int parameterIndex) throws SQLException {
		// Per JDBC, an SQLXML object stays valid for at least the transaction in which it was
		// read.
		return callableStatement.getSQLXML(parameterIndex);
	}
	public SQLXML getSQLXML(String parameterName) throws SQLException {
		return callableStatement.getSQLXML(parameterName);
	}
	public String getNString(int parameterIndex) throws SQLException {
		return callableStatement.getNString(parameterIndex);
	}
	public String getNString(String parameterName) throws SQLException {
		return callableStatement.getNString(parameterName);
	}
	public Reader getNCharacterStream(int parameterIndex) throws SQLException {
		return callableStatement.getNCharacterStream(parameterIndex);
	}
	public Reader getNCharacterStream(String parameterName) throws SQLException {
		return callableStatement.getNCharacterStream(parameterName);
	}
	public Reader getCharacterStream(int parameterIndex) throws SQLException {
		return callableStatement.getCharacterStream(parameterIndex);
	}
	public Reader getCharacterStream(String parameterName) throws SQLException {
		return callableStatement.getCharacterStream(parameterName);
	}
	public void setBlob(String parameterName, Blob x) throws SQLException {
		callableStatement.setBlob(parameterName, x);
	}
	public void setClob(String parameterName, Clob x) throws SQLException {
		callableStatement.setClob(parameterName, x);
	}
	public void setAsciiStream(String parameterName, InputStream inputStream, long length) throws SQLException {
		callableStatement.setAsciiStream(parameterName, inputStream, length);
	}
	public void setBinaryStream(String parameterName, InputStream inputStream, long length) throws SQLException {
		callableStatement.setBinaryStream(parameterName, inputStream, length);
	}
	public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
		callableStatement.setCharacterStream(parameterName, reader, length);
	}
	public void setAsciiStream(String parameterName, InputStream inputStream) throws SQLException {
		// The no-length stream forms let the driver read until the end of the stream.
		callableStatement.setAsciiStream(parameterName, inputStream);
	}
	public void setBinaryStream(String parameterName, InputStream inputStream) throws SQLException {
		callableStatement.setBinaryStream(parameterName, inputStream);
	}
	public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
		callableStatement.setCharacterStream(parameterName, reader);
	}
	public void setNCharacterStream(String parameterName, Reader reader) throws SQLException {
		callableStatement.setNCharacterStream(parameterName, reader);
	}
	public void setClob(String parameterName, Reader reader) throws SQLException {
		callableStatement.setClob(parameterName, reader);
	}
	public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
		callableStatement.setBlob(parameterName, inputStream);
	}
	public void setNClob(String parameterName, Reader reader) throws SQLException {
		callableStatement.setNClob(parameterName, reader);
	}
	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
		// The native driver converts the output to type (a JDBC 4.1 feature); use getGeometry for
		// spatial outputs.
		return callableStatement.getObject(parameterIndex, type);
	}
	public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
		return callableStatement.getObject(parameterName, type);
	}
}

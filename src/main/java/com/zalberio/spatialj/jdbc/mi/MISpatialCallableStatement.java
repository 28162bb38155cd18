package com.zalberio.spatialj.jdbc.mi;

import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.jdbc.SpatialCallableStatement;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Callable statement wrapper that decodes geometry out parameters and passes standard calls to the
 * wrapped native callable statement.
 */
public class MISpatialCallableStatement extends MISpatialPreparedStatement implements SpatialCallableStatement {
	protected CallableStatement callableStatement;

	public MISpatialCallableStatement(MISpatialConnection connection, CallableStatement callableStatement) {
		super(connection, callableStatement);
		// Kept under its callable type so out-parameter calls reach it directly; the same object
		// is also handed to the superclass.
		this.callableStatement = callableStatement;
	}
	/**
	 * Returns null when the parameter is SQL NULL. Otherwise it decodes the bytes through
	 * geometryAdapter, using this statement's current coordinate system.
	 */
	public Geometry2 getGeometry(int paramIndex) throws SQLException {
		Geometry2 geom = null;
		SpatialDriver.writeLog("MISpatialCallableStatement.getGeomtry:" + paramIndex);

		// the parameter is read as raw bytes and decoded into a geometry
		byte[] objByteArr = callableStatement.getBytes(paramIndex);
		if (objByteArr != null) {
			ByteArrayInputStream bstrm = new ByteArrayInputStream(objByteArr);
			geom = geometryAdapter.toGeometry(bstrm, getCoordSys());
		}
		return geom;
	}
	public Object getRaster(int paramIndex) throws SQLException {
		SpatialDriver.writeLog("MISpatialCallableStatement.getRaster:" + paramIndex);
		return null;
	}
	/**
	 * Registers with the connection's spatial SQL type so the value can later be read back with
	 * getGeometry.
	 */
	public void registerGeometryOutParameter(int paramIndex) throws SQLException {
		SpatialDriver.writeLog("MISpatialCallableStatement.registerGeometryOutParameter:" + paramIndex);
		callableStatement.registerOutParameter(paramIndex, (int) connection.getSpatialSQLType());
	}
	/**
	 * Raster out parameters are registered with the same spatial SQL type as geometry ones.
	 */
	public void registerRasterOutParameter(int paramIndex) throws SQLException {
		SpatialDriver.writeLog("MISpatialCallableStatement.registerRasterOutParameter:" + paramIndex);
		callableStatement.registerOutParameter(paramIndex, (int) connection.getSpatialSQLType());
	}

	/**
	 * passes through call to the backing statement
	 *  
	 * @see java.sql.CallableStatement
	 */
	public void registerOutParameter(int param1, int param2) throws SQLException {
		callableStatement.registerOutParameter(param1, param2);
	}
	public void registerOutParameter(int param1, int param2, int param3) throws SQLException {
		callableStatement.registerOutParameter(param1, param2, param3);
	}	
	public boolean wasNull() throws SQLException {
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
	/**
	 * JDBC form that takes a scale as the second argument; it is passed on unchanged.
	 */
	public BigDecimal getBigDecimal(int param1, int param2) throws SQLException {
		return callableStatement.getBigDecimal(param1, param2);
	}
	public byte[] getBytes(int param) throws SQLException {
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
		return callableStatement.getObject(param);
	}
	public BigDecimal getBigDecimal(int param) throws SQLException {
		return callableStatement.getBigDecimal(param);
	}
	public Object getObject(int param1, Map param2) throws SQLException {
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
		return callableStatement.getDate(param1, param2);
	}
	public Time getTime(int param1, Calendar param2) throws SQLException {
		return callableStatement.getTime(param1, param2);
	}
	public Timestamp getTimestamp(int param1, Calendar param2) throws SQLException {
		return callableStatement.getTimestamp(param1, param2);
	}
	public void registerOutParameter(int param1, int param2, String param3) throws SQLException {
		callableStatement.registerOutParameter(param1, param2, param3);
	}
}

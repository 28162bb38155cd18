/*
 * Wraps a JDBC PreparedStatement so that Geometry2 parameters can be bound like ordinary values.
 * At construction, init reads the connection's geometry format and picks the GeometryAdapter for
 * it. setGeometry, and the two-argument setObject when it receives a Geometry2, resolve the
 * geometry's coordinate system to a database id through the inherited getCoordSysId, have the
 * adapter serialize the geometry to bytes, and bind those bytes as a binary stream. executeQuery
 * runs the prepared statement and wraps its rows in an MISpatialResultSet. Every other setter and
 * execution method passes straight through to the native prepared statement.
 */
package com.zalberio.spatialj.jdbc.mi;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.jdbc.SpatialPreparedStatement;
import com.zalberio.spatialj.jdbc.SpatialResultSet;
import com.zalberio.spatialj.jdbc.SpatialSQLException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * The class is abstract, so only subclasses are created; each one inherits the constructor's call
 * to init, which means a geometry adapter is chosen before any parameter can be set.
 */
public abstract class MISpatialPreparedStatement extends MISpatialStatement implements SpatialPreparedStatement
{
    /**
     * Same object that the superclass stores as statement, kept here as a PreparedStatement so
     * that parameter setters and the no-argument execute methods can be called without casts.
     */
    protected PreparedStatement preparedStatement;
    /**
     * Chosen once by init and used by every setGeometry call; each branch of init assigns it, so
     * it is never null after construction.
     */
    protected GeometryAdapter geometryAdapter;
     
    /**
     * Creates a new instance of MISpatialPreparedStatement
     */
    public MISpatialPreparedStatement(MISpatialConnection connection, PreparedStatement statement)
    {
        // The superclass stores the connection, and init reads super.connection, so this call has
        // to come before init.
        super(connection, statement);
        preparedStatement = statement;
        
        init();
    }

    /**
     * Maps the connection's format code to an adapter. An unrecognised code does not fail; it
     * falls back to the HG Blob adapter and logs a warning, so a misconfigured connection writes
     * HG Blob bytes instead of raising an error.
     */
    public void init()
    {        
        // The format is read at this point only, so the adapter stays fixed for this statement
        // unless init is called again.
        int geomFormat = super.connection.getGeometryFormat();
        switch (geomFormat)
        {
        case MISpatialConnection.FORMAT_SPATIALWARE: //HG Blob
            this.geometryAdapter = new HGBlobGeometryAdapter();
            break;
        case MISpatialConnection.FORMAT_MAPINFO: //MapInfo binary
            this.geometryAdapter = new MIGeometryAdapter();
            break;
        // Fallback for any code that matches neither constant, for example a format added to the
        // connection but not to this switch.
        default:
            geometryAdapter = new HGBlobGeometryAdapter();
            SpatialDriver.writeLog("**Warning:Unsupported geometry format. Defaulted to HG Blob: " + geomFormat);
            break;
        }
    }

    /**
     * Binds one geometry parameter. A null geometry becomes an SQL NULL of the connection's
     * spatial type. Otherwise the coordinate system id is resolved first, which may run a database
     * query the first time a given system is seen, and then the serialized bytes are bound with
     * their exact length.
     */
    public void setGeometry(int i, Geometry2 geometry)
            throws SQLException
    {
        SpatialDriver.writeLog("MISpatialPreparedStatement.setGeomtry:" + i);
        if (geometry == null)//use only the supported driver type for Null value
        {
            // The type code comes from the connection, not from the caller, so a null geometry is
            // always sent with the driver's spatial type; no adapter call or coordinate lookup
            // takes place.
            preparedStatement.setNull(i, super.connection.getSpatialSQLType());
        }
        else
        {
            // The spatial reference must be a CoordSys, otherwise the cast throws
            // ClassCastException. A null reference falls back to this statement's current coordSys
            // inside getCoordSysId, and yields id 0 if that is also null.
            int csid = getCoordSysId((CoordSys) geometry.getSpatialReference());

            // The adapter's return type is Object, so this cast requires it to return a
            // ByteArrayOutputStream, which both shown adapters do. Adapter failures arrive here as
            // SpatialSQLException.
            byte[] ba = ((ByteArrayOutputStream) geometryAdapter.toNative(geometry, csid)).toByteArray();
            // The bytes are copied into an array so that their length is known; for example, a
            // 120-byte serialization is bound as a stream declared to be 120 bytes long through
            // the int-length setBinaryStream.
            ByteArrayInputStream bis = new ByteArrayInputStream(ba);
            preparedStatement.setBinaryStream(i, bis, ba.length);
        }
    }

    public void setRaster(int i, Object RASTER)
            throws SpatialSQLException
    {
        SpatialDriver.writeLog("MISpatialPreparedStatement.setRaster:" + i);
        //raster not supported
    }

    /**
     * Runs the already-bound prepared statement rather than an SQL string, and passes this
     * statement to the result set wrapper along with the connection.
     */
    protected SpatialResultSet executePreparedQuery()
           throws SQLException
    {
        SpatialDriver.writeLog("MISpatialPreparedStatement.executeSpatialQuery:"  );
        ResultSet rs = preparedStatement.executeQuery();
        return new MISpatialResultSet(super.connection, this, rs);
    }

    /**
     * Overriding the inherited SQL-string path makes a parameterised query return an
     * MISpatialResultSet too.
     */
    public ResultSet executeQuery()
            throws SQLException 
    {
        return executePreparedQuery();//overrides default 
    }

    /*
     * delegated non-spatial methods to the PreparedStatementClass
     */

    public int executeUpdate()
            throws SQLException 
    {
        // Passed through as is; geometry parameters are already bytes by the time this runs, so no
        // spatial handling is needed.
        return preparedStatement.executeUpdate();
    }
    
    public void setNull(int i, int j)
            throws SQLException 
    {
        preparedStatement.setNull(i, j);
    }
    
    public void setBoolean(int i, boolean b)
            throws SQLException 
    {
        preparedStatement.setBoolean(i, b);
    }
    
    public void setByte(int i, byte b)
            throws SQLException 
    {
        preparedStatement.setByte(i, b);
    }
    
    public void setShort(int i, short word0)
            throws SQLException
    {
        preparedStatement.setShort(i, word0);
    }
    
    public void setInt(int i, int j)
            throws SQLException 
    {
        preparedStatement.setInt(i, j);
    }
    
    public void setLong(int i, long l)
            throws SQLException 
    {
        preparedStatement.setLong(i, l);
    }
    
    public void setFloat(int i, float f)
            throws SQLException 
    {
        preparedStatement.setFloat(i, f);
    }
    
    public void setDouble(int i, double d)
            throws SQLException 
    {
        preparedStatement.setDouble(i, d);
    }
    
    public void setBigDecimal(int i, BigDecimal bigdecimal)
            throws SQLException 
    {
        preparedStatement.setBigDecimal(i, bigdecimal);
    }
    
    public void setString(int i, String s)
            throws SQLException 
    {
        preparedStatement.setString(i, s);
    }
    
    public void setBytes(int i, byte abyte0[])
            throws SQLException 
    {
        preparedStatement.setBytes(i, abyte0);
    }
    
    public void setDate(int i, Date date)
            throws SQLException 
    {
        preparedStatement.setDate(i, date);
    }
    
    public void setTime(int i, Time time)
            throws SQLException 
    {
        preparedStatement.setTime(i, time);
    }
    
    public void setTimestamp(int i, Timestamp timestamp)
            throws SQLException
    {
        preparedStatement.setTimestamp(i, timestamp);
    }
    
    public void setAsciiStream(int i, InputStream inputstream, int j)
            throws SQLException 
    {
        preparedStatement.setAsciiStream(i, inputstream, j);
    }
    
    public void setUnicodeStream(int i, InputStream inputstream, int j)
            throws SQLException 
    {
        preparedStatement.setUnicodeStream(i, inputstream, j);
    }
    
    public void setBinaryStream(int i, InputStream inputstream, int j)
            throws SQLException 
    {
        preparedStatement.setBinaryStream(i, inputstream, j);
    }
    
    public void clearParameters()
            throws SQLException 
    {
        preparedStatement.clearParameters();
    }
    
    public void setObject(int i, Object obj, int j, int k)
            throws SQLException 
    {
        // Unlike the two-argument form, this variant and the three-argument one do not check for
        // Geometry2; a geometry passed here reaches the native driver unserialized.
        preparedStatement.setObject(i, obj, j, k);
    }
    
    public void setObject(int i, Object obj, int j)
            throws SQLException 
    {
        preparedStatement.setObject(i, obj, j);
    }
    
    /**
     * geometries are serialized through the geometry adapter
     */
    public void setObject(int i, Object obj)
            throws SQLException
    {
        // Only this overload sends a Geometry2 through setGeometry, so generic callers that bind
        // values with setObject(i, obj) get the same serialization as a direct setGeometry call.
        if (obj instanceof Geometry2)
        {
            setGeometry(i, (Geometry2)obj);
        }
        else
        {
            preparedStatement.setObject(i, obj);
        }
    }
    
    public boolean execute()
            throws SQLException 
    {
        // Returns only the native flag; a result set produced here is wrapped later by the
        // inherited getResultSet, because the superclass holds the same native object.
        return preparedStatement.execute();
    }
    
    public void addBatch()
            throws SQLException 
    {
        // Each batched row takes whatever parameters are bound at this point, and geometries have
        // already been turned into byte streams by setGeometry.
        preparedStatement.addBatch();
    }
    
    public void setCharacterStream(int i, Reader reader, int j)
            throws SQLException 
    {
        preparedStatement.setCharacterStream(i, reader, j);
    }
    
    public void setRef(int i, Ref ref)
            throws SQLException 
    {
        preparedStatement.setRef(i, ref);
    }
    
    public void setBlob(int i, Blob blob)
            throws SQLException 
    {
        preparedStatement.setBlob(i, blob);
    }
    
    public void setClob(int i, Clob clob)
            throws SQLException 
    {
        preparedStatement.setClob(i, clob);
    }
    
    public void setArray(int i, Array array)
            throws SQLException 
    {
        preparedStatement.setArray(i, array);
    }
    
    public ResultSetMetaData getMetaData()
            throws SQLException
    {
        // Returns the native column metadata, not the spatial metadata that getSpatialMetaData
        // provides.
        return preparedStatement.getMetaData();
    }
    
    public void setDate(int i, Date date, Calendar calendar)
            throws SQLException 
    {
        preparedStatement.setDate(i, date, calendar);
    }
    
    public void setTime(int i, Time time, Calendar calendar)
            throws SQLException 
    {
        preparedStatement.setTime(i, time, calendar);
    }
    
    public void setTimestamp(int i, Timestamp timestamp, Calendar calendar)
            throws SQLException
    {
        preparedStatement.setTimestamp(i, timestamp, calendar);
    }
    
    public void setNull(int i, int j, String s)
            throws SQLException
    {
        // The type name is passed through, so a null geometry bound here can use a named type
        // chosen by the caller instead of the connection's spatial type.
        preparedStatement.setNull(i, j, s);
    }

    /*
     * JDBC 3 and 4 methods, delegated to the PreparedStatementClass
     */

    public void setURL(int parameterIndex, URL x)
            throws SQLException
    {
        preparedStatement.setURL(parameterIndex, x);
    }
    
    public ParameterMetaData getParameterMetaData()
            throws SQLException
    {
        return preparedStatement.getParameterMetaData();
    }
    
    public void setRowId(int parameterIndex, RowId x)
            throws SQLException
    {
        preparedStatement.setRowId(parameterIndex, x);
    }
    
    public void setNString(int parameterIndex, String x)
            throws SQLException
    {
        preparedStatement.setNString(parameterIndex, x);
    }
    
    public void setNCharacterStream(int parameterIndex, Reader reader, long length)
            throws SQLException
    {
        preparedStatement.setNCharacterStream(parameterIndex, reader, length);
    }
    
    public void setNClob(int parameterIndex, NClob x)
            throws SQLException
    {
        preparedStatement.setNClob(parameterIndex, x);
    }
    
    public void setClob(int parameterIndex, Reader reader, long length)
            throws SQLException
    {
        preparedStatement.setClob(parameterIndex, reader, length);
    }
    
    public void setBlob(int parameterIndex, InputStream inputStream, long length)
            throws SQLException
    {
        // This pass-through and the length-less stream setters below leave the length to the
        // native driver, whereas setGeometry always supplies the exact byte count.
        preparedStatement.setBlob(parameterIndex, inputStream, length);
    }
    
    public void setNClob(int parameterIndex, Reader reader, long length)
            throws SQLException
    {
        preparedStatement.setNClob(parameterIndex, reader, length);
    }
    
    public void setSQLXML(int parameterIndex, SQLXML x)
            throws SQLException
    {
        preparedStatement.setSQLXML(parameterIndex, x);
    }
    
    public void setAsciiStream(int parameterIndex, InputStream inputStream, long length)
            throws SQLException
    {
        preparedStatement.setAsciiStream(parameterIndex, inputStream, length);
    }
    
    public void setBinaryStream(int parameterIndex, InputStream inputStream, long length)
            throws SQLException
    {
        preparedStatement.setBinaryStream(parameterIndex, inputStream, length);
    }
    
    public void setCharacterStream(int parameterIndex, Reader reader, long length)
            throws SQLException
    {
        preparedStatement.setCharacterStream(parameterIndex, reader, length);
    }
    
    public void setAsciiStream(int parameterIndex, InputStream inputStream)
            throws SQLException
    {
        preparedStatement.setAsciiStream(parameterIndex, inputStream);
    }
    
    public void setBinaryStream(int parameterIndex, InputStream inputStream)
            throws SQLException
    {
        // The stream is read by the native driver without a declared length; a geometry serialized
        // by hand and bound here bypasses the coordinate id lookup.
        preparedStatement.setBinaryStream(parameterIndex, inputStream);
    }
    
    public void setCharacterStream(int parameterIndex, Reader reader)
            throws SQLException
    {
        preparedStatement.setCharacterStream(parameterIndex, reader);
    }
    
    public void setNCharacterStream(int parameterIndex, Reader reader)
            throws SQLException
    {
        preparedStatement.setNCharacterStream(parameterIndex, reader);
    }
    
    public void setClob(int parameterIndex, Reader reader)
            throws SQLException
    {
        preparedStatement.setClob(parameterIndex, reader);
    }
    
    public void setBlob(int parameterIndex, InputStream inputStream)
            throws SQLException
    {
        preparedStatement.setBlob(parameterIndex, inputStream);
    }
    
    public void setNClob(int parameterIndex, Reader reader)
            throws SQLException
    {
        // Last of the JDBC 4 pass-throughs; none of them look at geometries or coordinate systems.
        preparedStatement.setNClob(parameterIndex, reader);
    }
}

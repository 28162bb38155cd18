/*
 * Wraps a native JDBC ResultSet so that columns whose declared type name matches the connection's
 * spatial type name are read and written as Geometry2 values, while most other calls are forwarded
 * unchanged to the native set. The constructor classifies each column once into the columnTypes
 * table and records the first spatial and raster columns. It then lets the statement's spatial
 * metadata override those choices and name a rendition column, and finally calls init() to pick a
 * geometry adapter from the connection's format. Index-based spatial reads and updates consult
 * columnTypes; name-based ones first resolve the name through findSpatialColumn or
 * findRasterColumn. close() nulls the native set, and isClosed() and finalize() rely on that.
 */
package com.zalberio.spatialj.jdbc.mi;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.dp.util.RenditionFactory;
import com.zalberio.graphics.Rendition;
import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.jdbc.SpatialMetaData;
import com.zalberio.spatialj.jdbc.SpatialResultSet;
import com.zalberio.spatialj.jdbc.SpatialSQLException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/** MISpatialResultSet wraps a native ResultSet and exposes its
 *  spatial columns as geometries.
 */

public class MISpatialResultSet implements SpatialResultSet
{
   /**
    * Classification codes stored per column in columnTypes: initColumnTypes assigns them, and
    * isSpatialColumn and isRasterColumn compare against them.
    */
   protected static final int columnTypeOther = 0;
   protected static final int columnTypeSpatial = 1;
   protected static final int columnTypeRaster = 2;

   /**
    * Supplies the geometry format used by init() and the spatial type name and optional column
    * size used to classify columns.
    */
   protected MISpatialConnection connection;
   /**
    * Supplies the spatial metadata, the coordinate system used to decode geometries and the
    * coordinate system id used to encode them; getStatement and getSpatialStatement also return
    * it.
    */
   protected MISpatialStatement spatialStatement;
   /**
    * Every delegating method calls through this reference. close() sets it to null, and only
    * close(), isClosed() and finalize() check for null before using it.
    */
   protected ResultSet nativeResultSet;

   /**
    * Set by init(), which the constructor calls last, so it is in place before any geometry is
    * read or written.
    */
   protected GeometryAdapter geometryConverter;
   /**
    * 1-based index of the spatial column, or -1 when there is none. It is the first column
    * classified as spatial unless the metadata names one, and it is what the geometry type-name
    * alias resolves to in findSpatialColumn.
    */
   protected int         spatialColumnIndex;
   /**
    * Like spatialColumnIndex but for raster columns. isRasterColumnType returns false in this
    * class, so the scan finds none and only a metadata raster column name sets it.
    */
   protected int         rasterColumnIndex;
   /**
    * Index of a column holding a per-row style string, or -1. getRendition reads from it only when
    * it is greater than zero.
    */
   protected int         renditionColumnIndex;
   /**
    * Fixed rendition taken from the metadata. getRendition returns it when there is no rendition
    * column, and it stays null if the metadata could not be obtained.
    */
   protected Rendition   rendition;

   /**
    * Indexed by 1-based JDBC column number, so the length is the column count plus one and slot 0
    * is unused; three columns give an array of length 4. If reading the column count fails, it
    * stays null, and isSpatialColumn and isRasterColumn then throw NullPointerException.
    */
   protected int [] columnTypes;

   /** geometry type ids */
   int genericTypeId = 1000;
   int pointTypeId = 1001;
   int lineTypeId = 1002;
   int regionTypeId =1003;
   int textTypeId = 1004;
   int rectTypeId = 1005;
   int ellipseTypeId = 1007;
   int roundRectTypeId = 1008;


   /**
    * Order matters: the native set is stored before initColumnTypes, because isSpatialColumnType
    * reads the field and not its parameter. The columns are classified before the scans, because
    * the scans read columnTypes. Metadata names are applied after the scans so that they override
    * the first-found columns.
    */
   public MISpatialResultSet (MISpatialConnection connection,
			      MISpatialStatement sstatement,
			      ResultSet nativeResultSet)
   {
      this.connection = connection;
      this.spatialStatement = sstatement;
      this.nativeResultSet = nativeResultSet;
      // -1 means no such column; each index keeps that value when neither the scan nor the
      // metadata finds a column.
      spatialColumnIndex = -1;
      rasterColumnIndex = -1;
      renditionColumnIndex = -1;

      /* metadata from the spatial statement */
      SpatialMetaDataImpl metaData = null;

      // A failure here is only logged: metaData stays null, the metadata block below is skipped,
      // the rendition stays null and the scanned indexes stand.
      try
      {
	 // The cast expects the implementation class; a metadata object of another class would throw
	 // ClassCastException, which this catch, being for SQLException only, does not handle.
	 metaData = (SpatialMetaDataImpl) spatialStatement.getSpatialMetaData();
      }
      catch (SQLException e)
      {
	 SpatialDriver.writeLog
	    ("**Warning:MISpatialResultSet:Unable to ontain spatial metadata: " + e.getMessage());
      }

      // Any SQLException in this block, including findColumn rejecting a name from the metadata,
      // is logged and skips the remaining steps. For example, an unknown rendition column name
      // leaves the spatial and raster indexes at their scanned values.
      try
      {
	 /* set the colum types from the native result set */
	 initColumnTypes (nativeResultSet);

	 /* check the column types to see if there is a
	    spatial column and a raster column */
	 int numColumns = nativeResultSet.getMetaData().getColumnCount();

	 // The break makes the first match win: with spatial types in columns 2 and 4,
	 // spatialColumnIndex becomes 2.
	 for (int column = 1; column <= numColumns; column++)
	 {
	    if (isSpatialColumn (column))
	    {
	       spatialColumnIndex = column;
	       break;
	    }
	 }
	 // Same first-match rule for raster columns.
	 for (int column = 1; column <= numColumns; column++)
	 {
	    if (isRasterColumn (column))
	    {
	       rasterColumnIndex = column;
	       break;
	    }
	 }

	 /* set Rendition and Rendition Column, if there's one */
	 if (metaData != null)
	 {
	    // The fixed rendition is taken whether or not a rendition column is named; getRendition
	    // prefers the column when there is one.
	    rendition = metaData.getRendition ();
	    String rColumn = metaData.getRenditionColumn();
	    // findColumn resolves a column name or label to its 1-based index and throws SQLException
	    // when the name is absent.
	    if (rColumn != null)
	       renditionColumnIndex = this.nativeResultSet.findColumn (rColumn);

	    /* set the geometry or raster column */
	    String column = metaData.getSpatialColumn();
	    // A spatial column named in the metadata replaces the scanned one even if it appears later
	    // in the select list.
	    if (column != null)
	       spatialColumnIndex = this.nativeResultSet.findColumn (column);

	    column = metaData.getRasterColumn();
	    if (column != null)
	       rasterColumnIndex = this.nativeResultSet.findColumn (column);
	 }
      }
      catch (SQLException e)
      {
	 SpatialDriver.writeLog
	    ("**Warning:MISpatialResultSet:Unable to obtain metadata info: " + e.getMessage());
      }
      // init runs after both try blocks, so an adapter is chosen even when the metadata lookups
      // failed.
      init();
   }

   /**
    * Chooses the geometry adapter from the connection's format. An unrecognised format is logged
    * and gets the same adapter as FORMAT_SPATIALWARE. The method is public, so calling it again
    * replaces the adapter for later reads and writes.
    */
   public void init()
   {
      int format = connection.getGeometryFormat();
      /* 1: HG blob format, 2: MI format */
      switch (format)
      {
	 case MISpatialConnection.FORMAT_SPATIALWARE:
	    geometryConverter = new HGBlobGeometryAdapter ();
	    break;
	 case MISpatialConnection.FORMAT_MAPINFO:
	    geometryConverter = new MIGeometryAdapter();
	    break;
	 // The fallback keeps geometryConverter non-null, so getGeometry and updateGeometry can still
	 // run after an unknown format.
	 default:
	    geometryConverter = new HGBlobGeometryAdapter ();
	    SpatialDriver.writeLog
	       ("Unsupported geometry format: " + format);
      }
   }

   /**
    * Fills columnTypes with one code per column. isSpatialColumnType reads the nativeResultSet
    * field, which the constructor sets to this same object before calling, so the parameter and
    * the field agree.
    */
   protected void initColumnTypes (ResultSet nativeResultSet)
   {
      try
      {
	 int numColumns = nativeResultSet.getMetaData().getColumnCount();
	 /* set the columns to unknow */
	 columnTypes = new int [numColumns + 1];
	 // Slot 0 corresponds to no JDBC column; giving it a value keeps isSpatialColumn(0) false
	 // instead of matching a code by accident.
	 columnTypes[0] = columnTypeOther;

	 /* set the actual column types */
	 for (int column = 1; column <= numColumns; column++)
	 {
	    /* check if it's a spatial type and raster type */
	    if (isSpatialColumnType (column))
	       columnTypes [column] = columnTypeSpatial;
	    else if (isRasterColumnType (column))
	       columnTypes [column] = columnTypeRaster;
	    else
	       columnTypes [column] = columnTypeOther;
	 }
      }
      catch (SQLException e)
      {
	 // On failure the array may be null or partly filled, and the constructor's own scan will then
	 // fail and be logged too.
	 SpatialDriver.writeLog
	    ("**Warning:MISpatialResultSet:Unable to obtain metadata info: " + e.getMessage());
      }

   }



   /**
    * A column counts as spatial when its type name equals the connection's spatial type name,
    * ignoring case. When the connection also reports a positive spatial column size, the display
    * size must match it. For example, with size 0 the name alone decides; with size 256 and a
    * display size of 128 the column is not spatial. Metadata errors are logged and give false.
    */
   protected boolean isSpatialColumnType (int column)
   {
      boolean isGeometry = false;

      try
      {
	 ResultSetMetaData metaData = nativeResultSet.getMetaData();

	 if (metaData.getColumnTypeName (column).equalsIgnoreCase
	     (connection.getSpatialUDTName() ))
	 {
	    isGeometry = true;
	    // A size of zero or less turns the size check off.
	    if (connection.getSpatialColSize() > 0)
	    {
	       if (metaData.getColumnDisplaySize (column) !=
		   connection.getSpatialColSize())
		  isGeometry = false;
	    }
	 }
      }
      catch (SQLException e)
      {
	 SpatialDriver.writeLog
	    ("**Warning:MISpatialResultSet:Unable to obtain metadata info: " + e.getMessage());
      }

      return isGeometry;
   }

   /**
    * Returns false in this class, so the type scan marks no column as raster unless a subclass
    * overrides this.
    */
   protected boolean isRasterColumnType (int column)
   {
      return false;
   }



   /**
    * Releases the native set if the wrapper is collected while still open; close() checks for null
    * as well, so an explicit earlier close makes this a no-op.
    */
   public void finalize() throws Throwable
   {
      if (nativeResultSet != null)
	 close();
   }

   /** Get the value of a column in the current row as a
    *  <code>Geometry</code> object
    *
    * @param columnIndex the column number
    *
    * @return the column value formatted as a <code>Geometry</code> object
    */
   public Geometry2 getGeometry (int columnIndex) throws SQLException
   {
      // Throws SpatialSQLException unless columnTypes marks the index as spatial. The bytes are
      // read as a binary stream and decoded with the statement's coordinate system. SQL NULL gives
      // a null stream, so the adapter is skipped and null is returned.
      Geometry2 ret = null;
      SpatialDriver.writeLog ("MISpatialResultSet.getGeomtry:" + columnIndex);

      if (!isSpatialColumn(columnIndex))
	 throw new SpatialSQLException ("Column '" + columnIndex +
					"' is not a spatial column");

      // Because this is a native read, wasNull() afterwards reports on this stream.
      InputStream nativeGeom = nativeResultSet.getBinaryStream (columnIndex);

      if (nativeGeom != null)
	 ret = geometryConverter.toGeometry (nativeGeom,
					     spatialStatement.getCoordSys());
      return ret;
   }

   /** Get the value of a column in the current row as a
    *  <code>Geometry</code> object
    *
    * @param columnName the name of the column
    *
    * @return the column value formatted as a <code>Geometry</code> object
    */
   public Geometry2 getGeometry (String columnName) throws SQLException
   {
      // findSpatialColumn accepts either a real column name or label, or the geometry type-name
      // alias, which maps to spatialColumnIndex. It returns -1 for a column that exists but is not
      // spatial, which gives the error below, and it throws for an unknown name.
      SpatialDriver.writeLog ("MISpatialResultSet.getGeomtry:" + columnName);
      int column = findSpatialColumn (columnName);
      if (column == -1)
	 throw new SpatialSQLException ("Column '" + columnName +
					"' is not a spatial column");
      return getGeometry (column);
   }

   /** Get the value of a column in the current row as a
    *  <code>Raster</code> object
    *
    * @param columnIndex the column number
    *
    * @return the column value formatted as a <code>Raster</code> object
    */
   public Object getRaster (int columnIndex) throws SQLException
   {
      SpatialDriver.writeLog ("MISpatialResultSet.getRaster:" + columnIndex);
      return null;
   }

   /** Get the value of a column in the current row as a
    *  <code>Raster</code> object
    *
    * @param columnName the column name
    *
    * @return the column value formatted as a <code>Raster</code> object
    */
   public Object getRaster (String columnName) throws SQLException
   {
      SpatialDriver.writeLog ("MISpatialResultSet.getRaster:" + columnName);
      // findRasterColumn throws for unknown names and returns -1 for non-raster columns; that
      // value is passed on as is.
      return getRaster(findRasterColumn (columnName));
   }

   /** Get the value of a column in the current row as a
    *  <code>Rendition</code> object
    *
    * @return the column value formatted as a <code>Rendition</code> object
    */
   public Rendition getRendition () throws SQLException
   {
      // With a rendition column, the current row's string is parsed by
      // RenditionFactory.createFromMapBasic, so a row must be current. Any exception, parse errors
      // included, is rethrown as SQLException carrying only its message. Without a rendition
      // column, the fixed metadata rendition is returned, which may be null.
      SpatialDriver.writeLog ("MISpatialResultSet.getRendition:");
      if (renditionColumnIndex > 0)
      {
	 try
	 {
	    return RenditionFactory.createFromMapBasic
	       (nativeResultSet.getString (renditionColumnIndex));
	 }
	 catch (Exception e)
	 {
	    // Only the message is kept; the original exception is not attached as the cause.
	    throw new SQLException (e.getMessage());
	 }
      }
      else
	 return rendition;
   }

   /** Get the value of a column in the current row as a
    *  <code>TextBundle</code> object
    *
    * @return the column value formatted as a <code>TextBundle</code> object
    */
   public Object getTextBundle () throws SQLException
   {
      SpatialDriver.writeLog ("MISpatialResultSet.getTextBundle:");
      return null;
   }


   /** Update a column in the current row with a <code>Geometry</code>
    *  object
    *
    * @param columnIndex the column number
    * @param geometry the <code>Geometry</code> object
    */
   public void updateGeometry (int columnIndex, Geometry2 geometry)
      throws SQLException
   {
      // Throws SpatialSQLException unless the column is marked spatial. A null geometry becomes
      // SQL NULL. Otherwise the geometry's spatial reference is mapped to the statement's
      // coordinate system id and encoded by the adapter, and the bytes are staged on the native
      // row. Nothing reaches the database until updateRow or insertRow is called.
      SpatialDriver.writeLog ("MISpatialResultSet.updateGeomtry:" +
			      columnIndex);

      if (!isSpatialColumn(columnIndex))
	 throw new SpatialSQLException ("Column '" + columnIndex +
					"' is not a spatial column");

      if (geometry == null)
	 nativeResultSet.updateNull (columnIndex);
      else
      {
	 // The geometry's spatial reference must be a CoordSys; any other type throws
	 // ClassCastException here.
	 CoordSys coordSys = (CoordSys) geometry.getSpatialReference();
	 int coordSysId = spatialStatement.getCoordSysId (coordSys);

	 // The adapter's output must be a ByteArrayOutputStream for this cast to succeed. toByteArray
	 // takes a copy, which is then wrapped in a fresh input stream.
	 byte[] buf = ((ByteArrayOutputStream)geometryConverter.toNative
		       (geometry, coordSysId)).toByteArray();

	 ByteArrayInputStream in = new ByteArrayInputStream (buf);

	 // Passing the exact byte count tells the native set how much of the stream to read; for
	 // example, a 120-byte encoding is sent with length 120.
	 nativeResultSet.updateBinaryStream (columnIndex, in, buf.length);
      }
   }

   /** Update a column in the current row with a <code>Geometry</code>
    *  object
    *
    * @param columnName the column name
    * @param geometry the <code>Geometry</code> object
    */
   public void updatetGeometry (String columnName, Geometry2 geometry)
      throws SQLException
   {
      // Resolves the name the same way getGeometry(String) does: aliases and real names are
      // accepted, a non-spatial column gives the "not a spatial column" error, and an unknown name
      // throws from findSpatialColumn.
      SpatialDriver.writeLog ("MISpatialResultSet.updateGeomtry:" +
			      columnName);
      int column = findSpatialColumn (columnName);
      if (column == -1)
	 throw new SpatialSQLException ("Column '" + columnName +
					"' is not a spatial column");
      updateGeometry (column, geometry);
   }


   /** Update a column in the current row with a <code>Raster</code>
    *  object
    *
    * @param columnIndex the column number
    * @param raster the <code>Raster</code> object
    */
   public void updateRaster (int columnIndex, Object raster) throws SQLException
   {
      SpatialDriver.writeLog ("MISpatialResultSet.updateRaster:" + columnIndex);
   }

   /** Update a column in the current row with a <code>Raster</code>
    *  object
    *
    * @param columnName the column name
    * @param raster the <code>Raster</code> object
    */
   public void updateRaster (String columnName, Object raster) throws SQLException
   {
      SpatialDriver.writeLog ("MISpatialResultSet.updateRaster:" + columnName);
      // Name resolution throws for unknown names before the index-based overload is reached.
      updateRaster (findRasterColumn( columnName), raster);
   }


   /** Check if the colum an index points to is a spatial column.
    *
    * @param columnIndex the column number
    * @return <code>true</code> if it's a spatial colum, <code>false</code> otherwise
    */
   public boolean isSpatialColumn(int columnIndex)
   {
      // A direct lookup in the classification made by the constructor; the native metadata is not
      // queried again. An index outside 0 to the column count throws
      // ArrayIndexOutOfBoundsException, and index 0 gives false.
      boolean ret = false;
      if (columnTypes [columnIndex] == columnTypeSpatial)
	 ret = true;
      return ret;
   }

   /** Check if the colum an index points to is a raster column.
    *
    * @param columnIndex the column number
    * @return <code>true</code> if it's a raster colum, <code>false</code> otherwise
    */
   public boolean isRasterColumn(int columnIndex)
   {
      // Same lookup rule as isSpatialColumn, for the raster code.
      boolean ret = false;
      if (columnTypes [columnIndex] == columnTypeRaster)
	 ret = true;
      return ret;
   }

   /**
    * Retrieves metadata information associated with this
    * <code>ResultSet</code> object.
    *
    * @return the <code>SpatialMetaData</code> which contains
    *         spatial metadata information about this
    *         <code>ResultSet</code> object.
    *
    * @exception SQLException if a database access error occurs
    */
   public SpatialMetaData getSpatialMetaData() throws SQLException
   {
      // Fetched from the statement on every call rather than cached; the constructor obtained its
      // copy the same way.
      return spatialStatement.getSpatialMetaData ();
   }

   /**
    * Case-insensitive match of the geometry alias, which lets callers ask for the detected spatial
    * column without knowing its real name.
    */
   protected boolean isGeometryTypeName (String typeName)
   {
      if (typeName.equalsIgnoreCase( "MI_GEOMETRY"))
	 return true;

      return false;
   }

   /**
    * Raster alias used by findRasterColumn; it resolves to rasterColumnIndex.
    */
   protected boolean isRasterTypeName (String typeName)
   {
      if (typeName.equalsIgnoreCase ("MI_RASTER"))
	 return true;

      return false;
   }

   /**
    * Alias checked first by getObject(String), so asking for it returns getRendition() rather than
    * a column value.
    */
   protected boolean isRenditionTypeName (String typeName)
   {
      if (typeName.equalsIgnoreCase ("MI_RENDITION"))
	 return true;
      return false;
   }

   /**
    * Alias checked by getObject(String) before any column lookup.
    */
   protected boolean isTextBundleTypeName (String typeName)
   {
      if (typeName.equalsIgnoreCase ("MI_TEXTBUNDLE"))
	 return true;
      return false;
   }


   /**
    * Has three outcomes: the index of a spatial column; -1 when the name resolves to a column that
    * is not spatial; or SpatialSQLException when the name is unknown, or when it is the alias and
    * no spatial column exists. For example, "id" naming ordinary column 1 gives -1, and the alias
    * with spatialColumnIndex -1 throws.
    */
   protected int findSpatialColumn (String colAlias) throws SQLException
   {
      int column = -1;
      /* check if it's a geometry alias */
      if (isGeometryTypeName (colAlias))
	 column = spatialColumnIndex;
      /* otherwise it must be column name or label */
      else
      {
	 try
	 {
	    // A failed lookup is swallowed so that column stays -1 and the exception below is raised
	    // with this method's own message.
	    column = nativeResultSet.findColumn (colAlias);
	 }
	 catch (SQLException e)
	 {}
      }

      // An index that was found but is not spatial is reported as -1 rather than as an error,
      // which lets callers such as getObject(String) try other column kinds.
      if (column != -1)
      {
	 if (!isSpatialColumn (column))
	    column = -1;
      }
      else
	 throw new SpatialSQLException ("Column '" + colAlias +
					"' does not exit");
      return column;
   }

   /**
    * Mirrors findSpatialColumn for raster columns: it returns a raster index, returns -1 for a
    * non-raster column, or throws for an unknown name or for the alias with no raster column.
    */
   protected int findRasterColumn (String colAlias) throws SQLException
   {
      int column = -1, col = 0;
      /* check if it's a raster alias */
      if (isRasterTypeName (colAlias))
	 column = rasterColumnIndex;
      /* otherwise it must be column name or label */
      else
      {
	 try
	 {
	    column = nativeResultSet.findColumn (colAlias);
	 }
	 catch (SQLException e)
	 {}
      }
      if (column != -1)
      {
	 if (!isRasterColumn(column))
	    column = -1;
      }
      else
	 throw new SpatialSQLException ("Column '" + colAlias +
					"' does not exit");
      return column;
   }

   /**
    * The same instance this wrapper delegates to; it is null after close().
    */
   public ResultSet getNativeResultSet ()
   {
      return nativeResultSet;
   }

   /**
    * Returns the spatial statement this set was built from, the same object as getStatement().
    */
   public Statement getSpatialStatement ()
      throws SQLException
   {
      return spatialStatement;
   }

   /**
    * Dispatches on columnTypes: a spatial column yields a decoded Geometry2 rather than the native
    * object, a raster column goes to getRaster, and any other column is read natively.
    */
   public Object getObject (int columnIndex)
      throws SQLException
   {
      Object obj = null;
      SpatialDriver.writeLog ("MISpatialResultSet.getObject:" + columnIndex);

      if (isSpatialColumn (columnIndex))
	 obj = getGeometry (columnIndex);
      else if (isRasterColumn (columnIndex))
	 obj = getRaster (columnIndex);
      else
	 obj = nativeResultSet.getObject (columnIndex);
      return obj;
   }

   public Object getObject (String columnName)
      throws SQLException
   {
      // Lookup order is: rendition alias, text-bundle alias, spatial column, raster column, then
      // native. An ordinary column name gets -1 from both finders and is read natively. An unknown
      // name makes findSpatialColumn throw SpatialSQLException, so the native lookup is never
      // reached for it.
      int colIndex = -1;
      Object obj = null;

      SpatialDriver.writeLog ("MISpatialResultSet.getObject:" + columnName);
      if (isRenditionTypeName (columnName))
	 obj = getRendition ();
      else if (isTextBundleTypeName (columnName))
	 obj = getTextBundle ();
      else if ((colIndex = findSpatialColumn (columnName)) != -1)
	 obj = getGeometry (colIndex);
      else if ((colIndex = findRasterColumn (columnName)) != -1)
	 obj = getRaster (colIndex);
      else
	 obj = nativeResultSet.getObject (columnName);

      return obj;
   }

   /**
    * Native lookup only, with no aliases; getGeometry(String) and getObject(String) are the
    * name-based calls that understand aliases.
    */
   public int findColumn (String columnName)
      throws SQLException
   {
      return nativeResultSet.findColumn (columnName);
   }

   /**
    * Only moves the cursor. Geometries are not cached per row, so each getGeometry call decodes
    * the current row afresh.
    */
   public boolean next ()
      throws SQLException
   {
      return nativeResultSet.next();
   }

   /**
    * Calling it repeatedly is harmless, because the first call nulls the field. After that,
    * isClosed() is true, finalize() does nothing, and the delegating methods dereference a null
    * native set.
    */
   public void close ()
      throws SQLException
   {
      if (nativeResultSet == null)
	 return;
      nativeResultSet.close();
      nativeResultSet = null;
   }

   public boolean wasNull ()
      throws SQLException
   {
      // Reports on the last native read. After getGeometry that is the binary stream read, and
      // after getRendition it is the rendition string.
      return nativeResultSet.wasNull();
   }

   public String getString (int columnIndex)
      throws SQLException
   {
      // The index-based getters from here on forward unchanged, so reading a spatial column
      // through them returns native data, not a decoded geometry.
      return nativeResultSet.getString (columnIndex);
   }

   public boolean getBoolean (int columnIndex)
      throws SQLException
   {
      return nativeResultSet.getBoolean (columnIndex);
   }

   public byte getByte (int columnIndex)
      throws SQLException
   {
      return nativeResultSet.getByte (columnIndex);
   }

   public short getShort (int columnIndex)
      throws SQLException
   {
      return nativeResultSet.getShort (columnIndex);
   }

   public int getInt (int columnIndex)
      throws SQLException
   {
      return nativeResultSet.getInt (columnIndex);
   }

   public long getLong (int columnIndex)
      throws SQLException
   {
      return nativeResultSet.getLong (columnIndex);
   }

   public float getFloat (int columnIndex)
      throws SQLException
   {
      return nativeResultSet.getFloat (columnIndex);
   }

   public double getDouble (int columnIndex)
      throws SQLException
   {
      return nativeResultSet.getDouble (columnIndex);
   }

   public BigDecimal getBigDecimal (int columnIndex, int scale)
      throws SQLException
   {
      return nativeResultSet.getBigDecimal (columnIndex, scale);
   }

   public byte []  getBytes (int columnIndex)
      throws SQLException
   {
      return nativeResultSet.getBytes (columnIndex);
   }

   public Date  getDate (int columnIndex)
      throws SQLException
   {
      return nativeResultSet.getDate (columnIndex);
   }

   public Time  getTime (int columnIndex)
      throws SQLException
   {
      return nativeResultSet.getTime (columnIndex);
   }

   public Timestamp getTimestamp (int columnIndex)
      throws SQLException
   {
      return nativeResultSet.getTimestamp (columnIndex);
   }

   public InputStream  getAsciiStream (int columnIndex)
      throws SQLException
   {
      return nativeResultSet.getAsciiStream (columnIndex);
   }

   public InputStream  getUnicodeStream (int columnIndex)
      throws SQLException
   {
      return nativeResultSet.getUnicodeStream (columnIndex);
   }

   public InputStream  getBinaryStream (int columnIndex)
      throws SQLException
   {
      return nativeResultSet.getBinaryStream (columnIndex);
   }

   public String getString (String columnName)
      throws SQLException
   {
      // The name-based getters pass the name straight to the native set, so the type-name aliases
      // are not recognised here.
      return nativeResultSet.getString (columnName);
   }

   public boolean getBoolean (String columnName)
      throws SQLException
   {
      return nativeResultSet.getBoolean (columnName);
   }

   public byte getByte (String columnName)
      throws SQLException
   {
      return nativeResultSet.getByte (columnName);
   }

   public short getShort (String columnName)
      throws SQLException
   {
      return nativeResultSet.getShort (columnName);
   }

   public int getInt (String columnName)
      throws SQLException
   {
      return nativeResultSet.getInt (columnName);
   }

   public long getLong (String columnName)
      throws SQLException
   {
      return nativeResultSet.getLong (columnName);
   }

   public float getFloat (String columnName)
      throws SQLException
   {
      return nativeResultSet.getFloat (columnName);
   }

   public double getDouble (String columnName)
      throws SQLException
   {
      return nativeResultSet.getDouble (columnName);
   }

   public BigDecimal getBigDecimal (String columnName, int scale)
      throws SQLException
   {
      return nativeResultSet.getBigDecimal (columnName,scale);
   }

   public byte []  getBytes (String columnName)
      throws SQLException
   {
      return nativeResultSet.getBytes (columnName);
   }

   public Date  getDate (String columnName)
      throws SQLException
   {
      return nativeResultSet.getDate (columnName);
   }

   public Time  getTime (String columnName)
      throws SQLException
   {
      return nativeResultSet.getTime (columnName);
   }

   public Timestamp getTimestamp (String columnName)
      throws SQLException
   {
      return nativeResultSet.getTimestamp (columnName);
   }

   public InputStream  getAsciiStream (String columnName)
      throws SQLException
   {
      return nativeResultSet.getAsciiStream (columnName);
   }

   public InputStream  getUnicodeStream (String columnName)
      throws SQLException
   {
      return nativeResultSet.getUnicodeStream (columnName);
   }

   public InputStream  getBinaryStream (String columnName)
      throws SQLException
   {
      return nativeResultSet.getBinaryStream (columnName);
   }

   public SQLWarning getWarnings ()
      throws SQLException
   {
      // Warnings come from the native set only; the wrapper's own failures are written to the
      // driver log instead.
      return nativeResultSet.getWarnings();
   }

   public void clearWarnings ()
      throws SQLException
   {
      nativeResultSet.clearWarnings();
   }

   public String getCursorName ()
      throws SQLException
   {
      return nativeResultSet.getCursorName();
   }

   public ResultSetMetaData getMetaData ()
      throws SQLException
   {
      // Returns the native metadata, so spatial columns appear under their native type names; the
      // spatial details come from getSpatialMetaData.
      return nativeResultSet.getMetaData();
   }

   public Reader getCharacterStream (int columnIndex)
      throws SQLException
   {
      return nativeResultSet.getCharacterStream (columnIndex);
   }

   public Reader getCharacterStream (String columnName)
      throws SQLException
   {
      return nativeResultSet.getCharacterStream (columnName);
   }

   public BigDecimal getBigDecimal (int columnIndex)
      throws SQLException
   {
      return nativeResultSet.getBigDecimal( columnIndex);
   }

   public BigDecimal getBigDecimal (String columnName)
      throws SQLException
   {
      return nativeResultSet.getBigDecimal( columnName);
   }

   public boolean isBeforeFirst ()
      throws SQLException
   {
      // Cursor queries and moves are forwarded. columnTypes describes columns, not rows, so
      // repositioning needs no reclassification.
      return nativeResultSet.isBeforeFirst();
   }

   public boolean isAfterLast ()
      throws SQLException
   {
      return nativeResultSet.isAfterLast();
   }

   public boolean isFirst ()
      throws SQLException
   {
      return nativeResultSet.isFirst();
   }

   public boolean isLast ()
      throws SQLException
   {
      return nativeResultSet.isLast();
   }

   public void beforeFirst ()
      throws SQLException
   {
      nativeResultSet.beforeFirst ();
   }

   public void afterLast ()
      throws SQLException
   {
      nativeResultSet.afterLast ();
   }

   public boolean first ()
      throws SQLException
   {
      return nativeResultSet.first ();
   }

   public boolean last ()
      throws SQLException
   {
      return nativeResultSet.last ();
   }

   public int  getRow ()
      throws SQLException
   {
      return nativeResultSet.getRow ();
   }

   public boolean absolute (int row)
      throws SQLException
   {
      return nativeResultSet.absolute (row);
   }

   public boolean relative (int rows)
      throws SQLException
   {
      return nativeResultSet.relative (rows);
   }

   public boolean previous ()
      throws SQLException
   {
      return nativeResultSet.previous ();
   }

   public void setFetchDirection (int direction)
      throws SQLException
   {
      // Fetch hints are forwarded and do not affect the wrapper's state.
      nativeResultSet.setFetchDirection (direction);
   }

   public int getFetchDirection ()
      throws SQLException
   {
      return nativeResultSet.getFetchDirection ();
   }

   public void setFetchSize (int rows)
      throws SQLException
   {
      nativeResultSet.setFetchSize (rows);
   }

   public int getFetchSize ()
      throws SQLException
   {
      return nativeResultSet.getFetchSize ();
   }

   public int getType ()
      throws SQLException
   {
      return nativeResultSet.getType ();
   }

   public int getConcurrency ()
      throws SQLException
   {
      return nativeResultSet.getConcurrency ();
   }

   public boolean rowUpdated ()
      throws SQLException
   {
      // Row-change status comes from the native set, which holds any values staged by
      // updateGeometry.
      return nativeResultSet.rowUpdated ();
   }

   public boolean rowInserted ()
      throws SQLException
   {
      return nativeResultSet.rowInserted ();
   }

   public boolean rowDeleted ()
      throws SQLException
   {
      return nativeResultSet.rowDeleted ();
   }

   public void updateNull (int columnIndex)
      throws SQLException
   {
      // The index-based updates are forwarded without checking columnTypes, so they bypass
      // geometry encoding even on a spatial column.
      nativeResultSet.updateNull (columnIndex);
   }

   public void updateBoolean (int columnIndex, boolean x)
      throws SQLException
   {
      nativeResultSet.updateBoolean (columnIndex, x);
   }

   public void updateByte (int columnIndex, byte x)
      throws SQLException
   {
      nativeResultSet.updateByte (columnIndex, x);
   }

   public void updateShort (int columnIndex, short x)
      throws SQLException
   {
      nativeResultSet.updateShort (columnIndex, x);
   }

   public void updateInt (int columnIndex, int x)
      throws SQLException
   {
      nativeResultSet.updateInt (columnIndex, x);
   }

   public void updateLong (int columnIndex, long x)
      throws SQLException
   {
      nativeResultSet.updateLong (columnIndex, x);
   }

   public void updateFloat (int columnIndex, float x)
      throws SQLException
   {
      nativeResultSet.updateFloat (columnIndex, x);
   }

   public void updateDouble (int columnIndex, double x)
      throws SQLException
   {
      nativeResultSet.updateDouble (columnIndex, x);
   }

   public void updateBigDecimal (int columnIndex, BigDecimal x)
      throws SQLException
   {
      nativeResultSet.updateBigDecimal (columnIndex, x);
   }

   public void updateString (int columnIndex, String x)
      throws SQLException
   {
      nativeResultSet.updateString (columnIndex, x);
   }

   public void updateBytes (int columnIndex, byte [] x)
      throws SQLException
   {
      nativeResultSet.updateBytes (columnIndex, x);
   }

   public void updateDate (int columnIndex, Date x)
      throws SQLException
   {
      nativeResultSet.updateDate (columnIndex, x);
   }

   public void updateTime (int columnIndex, Time x)
      throws SQLException
   {
      nativeResultSet.updateTime (columnIndex, x);
   }

   public void updateTimestamp (int columnIndex, Timestamp x)
      throws SQLException
   {
      nativeResultSet.updateTimestamp (columnIndex, x);
   }

   public void updateAsciiStream (int columnIndex, InputStream x,
				  int length)
      throws SQLException
   {
      nativeResultSet.updateAsciiStream (columnIndex, x, length);
   }

   public void updateBinaryStream (int columnIndex, InputStream  x,
				   int length)
      throws SQLException
   {
      // This is the same native call updateGeometry ends with, so bytes already in native form can
      // be written to a spatial column directly.
      nativeResultSet.updateBinaryStream (columnIndex, x, length);
   }

   public void updateCharacterStream (int columnIndex, Reader  x, int length)
      throws SQLException
   {
      nativeResultSet.updateCharacterStream (columnIndex, x, length);
   }

   public void updateObject (int columnIndex, Object x, int scale)
      throws SQLException
   {
      // Dispatches like getObject(int). For a spatial column, x must be a Geometry2 or null,
      // otherwise the cast throws ClassCastException; a null casts cleanly and becomes SQL NULL.
      // The scale is used only on the native path.
      SpatialDriver.writeLog ("MISpatialResultSet.updateObject:" + columnIndex);

      if (isSpatialColumn(columnIndex))
	 updateGeometry (columnIndex, (Geometry2)x);
      else if (isRasterColumn( columnIndex))
	 updateRaster (columnIndex, x);
      else
	 nativeResultSet.updateObject (columnIndex, x, scale);
   }

   public void updateObject (int columnIndex, Object x)
      throws SQLException
   {
      SpatialDriver.writeLog ("MISpatialResultSet.updateObject:" + columnIndex);
      // A scale of 0 is passed to the dispatching overload, so spatial columns are still encoded
      // on this path.
      updateObject (columnIndex, x, 0);
   }

   public void updateNull (String columnName)
      throws SQLException
   {
      // The name-based updates go straight to the native set without name resolution or geometry
      // encoding.
      nativeResultSet.updateNull (columnName);
   }

   public void updateBoolean (String columnName, boolean x)
      throws SQLException
   {
      nativeResultSet.updateBoolean (columnName, x);
   }

   public void updateByte (String columnName, byte x)
      throws SQLException
   {
      nativeResultSet.updateByte (columnName, x);
   }

   public void updateShort (String columnName, short x)
      throws SQLException
   {
      nativeResultSet.updateShort (columnName, x);
   }

   public void updateInt (String columnName, int x)
      throws SQLException
   {
      nativeResultSet.updateInt (columnName, x);
   }

   public void updateLong (String columnName, long x)
      throws SQLException
   {
      nativeResultSet.updateLong (columnName, x);
   }

   public void updateFloat (String columnName, float x)
      throws SQLException
   {
      nativeResultSet.updateFloat (columnName, x);
   }

   public void updateDouble (String columnName, double x)
      throws SQLException
   {
      nativeResultSet.updateDouble (columnName, x);
   }

   public void updateBigDecimal (String columnName, BigDecimal x)
      throws SQLException
   {
      nativeResultSet.updateBigDecimal (columnName, x);
   }

   public void updateString (String columnName, String x)
      throws SQLException
   {
      nativeResultSet.updateString (columnName, x);
   }

   public void updateBytes (String columnName, byte [] x)
      throws SQLException
   {
      nativeResultSet.updateBytes (columnName, x);
   }

   public void updateDate (String columnName, Date x)
      throws SQLException
   {
      nativeResultSet.updateDate (columnName, x);
   }

   public void updateTime (String columnName, Time x)
      throws SQLException
   {
      nativeResultSet.updateTime (columnName, x);
   }

   public void updateTimestamp (String columnName, Timestamp x)
      throws SQLException
   {
      nativeResultSet.updateTimestamp (columnName, x);
   }

   public void updateAsciiStream (String columnName, InputStream x,
				  int length)
      throws SQLException
   {
      nativeResultSet.updateAsciiStream (columnName, x, length);
   }

   public void updateBinaryStream (String columnName, InputStream  x,
				   int length)
      throws SQLException
   {
      nativeResultSet.updateBinaryStream (columnName, x, length);
   }

   public void updateCharacterStream (String columnName, Reader  x,
				      int length)
      throws SQLException
   {
      nativeResultSet.updateCharacterStream (columnName, x, length);
   }

   public void updateObject (String columnName, Object x, int scale)
      throws SQLException
   {
      // Resolves the name like getObject(String) but without the rendition and text-bundle
      // aliases. An ordinary column gets -1 from both finders and falls through to the native
      // call, while an unknown name throws SpatialSQLException from findSpatialColumn.
      int colIndex = -1;

      SpatialDriver.writeLog ("MISpatialResultSet.updateObject:" + columnName);
      if ((colIndex = findSpatialColumn (columnName)) != -1)
	 updateGeometry (colIndex, (Geometry2)x);
      else if ((colIndex = findRasterColumn (columnName)) != -1)
	 updateRaster (colIndex, x);
      else
	 nativeResultSet.updateObject (columnName, x, scale);
   }

   public void updateObject (String columnName, Object x)
      throws SQLException
   {
      SpatialDriver.writeLog ("MISpatialResultSet.updateObject:" + columnName);
      // Goes through the dispatching overload with scale 0, so geometry columns named here are
      // encoded.
      updateObject (columnName, x, 0);
   }

   public void insertRow ()
      throws SQLException
   {
      // Values staged by updateGeometry or the other update methods are written only by insertRow
      // or updateRow.
      nativeResultSet.insertRow ();
   }

   public void updateRow ()
      throws SQLException
   {
      nativeResultSet.updateRow ();
   }

   public void deleteRow ()
      throws SQLException
   {
      nativeResultSet.deleteRow ();
   }

   public void refreshRow ()
      throws SQLException
   {
      nativeResultSet.refreshRow ();
   }

   public void cancelRowUpdates ()
      throws SQLException
   {
      nativeResultSet.cancelRowUpdates ();
   }

   public void moveToInsertRow ()
      throws SQLException
   {
      // Insert-row moves are forwarded; updateGeometry then stages values on the native insert
      // row.
      nativeResultSet.moveToInsertRow ();
   }

   public void moveToCurrentRow ()
      throws SQLException
   {
      nativeResultSet.moveToCurrentRow ();
   }

   public Statement getStatement ()
      throws SQLException
   {
      // Returns the wrapping spatial statement rather than the statement the native set reports.
      return spatialStatement;
   }

   public Object getObject (int i, Map map)
      throws SQLException
   {
      // Map-based reads go to the native set, so even a spatial column comes back in native form
      // here.
      return nativeResultSet.getObject (i, map);
   }

   public Ref getRef (int i)
      throws SQLException
   {
      // Ref, Blob, Clob and Array reads by index are plain native reads.
      return nativeResultSet.getRef (i);
   }

   public Blob getBlob (int i)
      throws SQLException
   {
      return nativeResultSet.getBlob (i);
   }

   public Clob getClob (int i)
      throws SQLException
   {
      return nativeResultSet.getClob (i);
   }

   public Array getArray (int i)
      throws SQLException
   {
      return nativeResultSet.getArray (i);
   }

   public Object getObject (String colName, Map map)
      throws SQLException
   {
      // The name-based typed reads likewise skip the alias and spatial handling.
      return nativeResultSet.getObject (colName, map);
   }

   public Ref getRef (String colName)
      throws SQLException
   {
      return nativeResultSet.getRef (colName);
   }

   public Blob getBlob (String colName)
      throws SQLException
   {
      return nativeResultSet.getBlob ( colName);
   }

   public Clob getClob (String colName)
      throws SQLException
   {
      return nativeResultSet.getClob ( colName);
   }

   public Array getArray (String colName)
      throws SQLException
   {
      return nativeResultSet.getArray (colName);
   }

   public Date getDate (int columnIndex, Calendar cal)
      throws SQLException
   {
      // The calendar variants are forwarded with the caller's Calendar unchanged.
      return nativeResultSet.getDate (columnIndex, cal);
   }

   public Date getDate (String columnName, Calendar cal)
      throws SQLException
   {
      return nativeResultSet.getDate (columnName, cal);
   }

   public Time getTime (int columnIndex, Calendar cal)
      throws SQLException
   {
      return nativeResultSet.getTime (columnIndex, cal);
   }

   public Time getTime (String columnName, Calendar cal)
      throws SQLException
   {
      return nativeResultSet.getTime (columnName, cal);
   }

   public Timestamp getTimestamp (int columnIndex, Calendar cal)
      throws SQLException
   {
      return nativeResultSet.getTimestamp (columnIndex, cal);
   }

   public Timestamp getTimestamp (String columnName, Calendar cal)
      throws SQLException
   {
      return nativeResultSet.getTimestamp (columnName, cal);
   }

   /* JDBC 3 and 4 methods, passed to the native result set */

   public URL getURL (int columnIndex)
      throws SQLException
   {
      // URL reads are forwarded unchanged.
      return nativeResultSet.getURL (columnIndex);
   }

   public URL getURL (String columnName)
      throws SQLException
   {
      return nativeResultSet.getURL (columnName);
   }

   public void updateRef (int columnIndex, Ref x)
      throws SQLException
   {
      // The Ref, Blob, Clob and Array updates are staged on the native row without any column-type
      // check.
      nativeResultSet.updateRef (columnIndex, x);
   }

   public void updateRef (String columnName, Ref x)
      throws SQLException
   {
      nativeResultSet.updateRef (columnName, x);
   }

   public void updateBlob (int columnIndex, Blob x)
      throws SQLException
   {
      nativeResultSet.updateBlob (columnIndex, x);
   }

   public void updateBlob (String columnName, Blob x)
      throws SQLException
   {
      nativeResultSet.updateBlob (columnName, x);
   }

   public void updateClob (int columnIndex, Clob x)
      throws SQLException
   {
      nativeResultSet.updateClob (columnIndex, x);
   }

   public void updateClob (String columnName, Clob x)
      throws SQLException
   {
      nativeResultSet.updateClob (columnName, x);
   }

   public void updateArray (int columnIndex, Array x)
      throws SQLException
   {
      nativeResultSet.updateArray (columnIndex, x);
   }

   public void updateArray (String columnName, Array x)
      throws SQLException
   {
      nativeResultSet.updateArray (columnName, x);
   }

   public RowId getRowId (int columnIndex)
      throws SQLException
   {
      // Row ids come from the native set, since the wrapper keeps no identity of its own.
      return nativeResultSet.getRowId (columnIndex);
   }

   public RowId getRowId (String columnName)
      throws SQLException
   {
      return nativeResultSet.getRowId (columnName);
   }

   public void updateRowId (int columnIndex, RowId x)
      throws SQLException
   {
      nativeResultSet.updateRowId (columnIndex, x);
   }

   public void updateRowId (String columnName, RowId x)
      throws SQLException
   {
      nativeResultSet.updateRowId (columnName, x);
   }

   public int getHoldability ()
      throws SQLException
   {
      // Holdability is a property of the native cursor and is forwarded.
      return nativeResultSet.getHoldability ();
   }

   /**
    * close() drops the native set, so a null one counts as closed.
    */
   public boolean isClosed ()
      throws SQLException
   {
      return nativeResultSet == null || nativeResultSet.isClosed ();
   }

   public void updateNString (int columnIndex, String x)
      throws SQLException
   {
      // The national-character and NClob updates are forwarded unchanged.
      nativeResultSet.updateNString (columnIndex, x);
   }

   public void updateNString (String columnName, String x)
      throws SQLException
   {
      nativeResultSet.updateNString (columnName, x);
   }

   public void updateNClob (int columnIndex, NClob x)
      throws SQLException
   {
      nativeResultSet.updateNClob (columnIndex, x);
   }

   public void updateNClob (String columnName, NClob x)
      throws SQLException
   {
      nativeResultSet.updateNClob (columnName, x);
   }

   public NClob getNClob (int columnIndex)
      throws SQLException
   {
      // The national-character reads are plain native reads.
      return nativeResultSet.getNClob (columnIndex);
   }

   public NClob getNClob (String columnName)
      throws SQLException
   {
      return nativeResultSet.getNClob (columnName);
   }

   public SQLXML getSQLXML (int columnIndex)
      throws SQLException
   {
      // SQLXML reads and updates are forwarded unchanged.
      return nativeResultSet.getSQLXML (columnIndex);
   }

   public SQLXML getSQLXML (String columnName)
      throws SQLException
   {
      return nativeResultSet.getSQLXML (columnName);
   }

   public void updateSQLXML (int columnIndex, SQLXML x)
      throws SQLException
   {
      nativeResultSet.updateSQLXML (columnIndex, x);
   }

   public void updateSQLXML (String columnName, SQLXML x)
      throws SQLException
   {
      nativeResultSet.updateSQLXML (columnName, x);
   }

   public String getNString (int columnIndex)
      throws SQLException
   {
      return nativeResultSet.getNString (columnIndex);
   }

   public String getNString (String columnName)
      throws SQLException
   {
      return nativeResultSet.getNString (columnName);
   }

   public Reader getNCharacterStream (int columnIndex)
      throws SQLException
   {
      return nativeResultSet.getNCharacterStream (columnIndex);
   }

   public Reader getNCharacterStream (String columnName)
      throws SQLException
   {
      return nativeResultSet.getNCharacterStream (columnName);
   }

   public void updateNCharacterStream (int columnIndex, Reader reader, long length)
      throws SQLException
   {
      // The long-length stream updates pass the length through as given, so the native set decides
      // how many bytes or characters to read.
      nativeResultSet.updateNCharacterStream (columnIndex, reader, length);
   }

   public void updateNCharacterStream (String columnName, Reader reader, long length)
      throws SQLException
   {
      nativeResultSet.updateNCharacterStream (columnName, reader, length);
   }

   public void updateAsciiStream (int columnIndex, InputStream inputStream, long length)
      throws SQLException
   {
      nativeResultSet.updateAsciiStream (columnIndex, inputStream, length);
   }

   public void updateBinaryStream (int columnIndex, InputStream inputStream, long length)
      throws SQLException
   {
      nativeResultSet.updateBinaryStream (columnIndex, inputStream, length);
   }

   public void updateCharacterStream (int columnIndex, Reader reader, long length)
      throws SQLException
   {
      nativeResultSet.updateCharacterStream (columnIndex, reader, length);
   }

   public void updateAsciiStream (String columnName, InputStream inputStream, long length)
      throws SQLException
   {
      nativeResultSet.updateAsciiStream (columnName, inputStream, length);
   }

   public void updateBinaryStream (String columnName, InputStream inputStream, long length)
      throws SQLException
   {
      nativeResultSet.updateBinaryStream (columnName, inputStream, length);
   }

   public void updateCharacterStream (String columnName, Reader reader, long length)
      throws SQLException
   {
      nativeResultSet.updateCharacterStream (columnName, reader, length);
   }

   public void updateBlob (int columnIndex, InputStream inputStream, long length)
      throws SQLException
   {
      nativeResultSet.updateBlob (columnIndex, inputStream, length);
   }

   public void updateBlob (String columnName, InputStream inputStream, long length)
      throws SQLException
   {
      nativeResultSet.updateBlob (columnName, inputStream, length);
   }

   public void updateClob (int columnIndex, Reader reader, long length)
      throws SQLException
   {
      nativeResultSet.updateClob (columnIndex, reader, length);
   }

   public void updateClob (String columnName, Reader reader, long length)
      throws SQLException
   {
      nativeResultSet.updateClob (columnName, reader, length);
   }

   public void updateNClob (int columnIndex, Reader reader, long length)
      throws SQLException
   {
      nativeResultSet.updateNClob (columnIndex, reader, length);
   }

   public void updateNClob (String columnName, Reader reader, long length)
      throws SQLException
   {
      nativeResultSet.updateNClob (columnName, reader, length);
   }

   public void updateNCharacterStream (int columnIndex, Reader reader)
      throws SQLException
   {
      // The stream updates without a length leave it to the native set to read the stream to its
      // end.
      nativeResultSet.updateNCharacterStream (columnIndex, reader);
   }

   public void updateNCharacterStream (String columnName, Reader reader)
      throws SQLException
   {
      nativeResultSet.updateNCharacterStream (columnName, reader);
   }

   public void updateAsciiStream (int columnIndex, InputStream inputStream)
      throws SQLException
   {
      nativeResultSet.updateAsciiStream (columnIndex, inputStream);
   }

   public void updateBinaryStream (int columnIndex, InputStream inputStream)
      throws SQLException
   {
      nativeResultSet.updateBinaryStream (columnIndex, inputStream);
   }

   public void updateCharacterStream (int columnIndex, Reader reader)
      throws SQLException
   {
      nativeResultSet.updateCharacterStream (columnIndex, reader);
   }

   public void updateAsciiStream (String columnName, InputStream inputStream)
      throws SQLException
   {
      nativeResultSet.updateAsciiStream (columnName, inputStream);
   }

   public void updateBinaryStream (String columnName, InputStream inputStream)
      throws SQLException
   {
      nativeResultSet.updateBinaryStream (columnName, inputStream);
   }

   public void updateCharacterStream (String columnName, Reader reader)
      throws SQLException
   {
      nativeResultSet.updateCharacterStream (columnName, reader);
   }

   public void updateBlob (int columnIndex, InputStream inputStream)
      throws SQLException
   {
      nativeResultSet.updateBlob (columnIndex, inputStream);
   }

   public void updateBlob (String columnName, InputStream inputStream)
      throws SQLException
   {
      nativeResultSet.updateBlob (columnName, inputStream);
   }

   public void updateClob (int columnIndex, Reader reader)
      throws SQLException
   {
      nativeResultSet.updateClob (columnIndex, reader);
   }

   public void updateClob (String columnName, Reader reader)
      throws SQLException
   {
      nativeResultSet.updateClob (columnName, reader);
   }

   public void updateNClob (int columnIndex, Reader reader)
      throws SQLException
   {
      nativeResultSet.updateNClob (columnIndex, reader);
   }

   public void updateNClob (String columnName, Reader reader)
      throws SQLException
   {
      nativeResultSet.updateNClob (columnName, reader);
   }

   public <T> T getObject (int columnIndex, Class<T> type)
      throws SQLException
   {
      // Typed reads skip the spatial dispatch, so asking for a spatial column returns whatever the
      // native set converts it to.
      return nativeResultSet.getObject (columnIndex, type);
   }

   public <T> T getObject (String columnName, Class<T> type)
      throws SQLException
   {
      return nativeResultSet.getObject (columnName, type);
   }


   /**
    * This wrapper is checked first, so unwrap(MISpatialResultSet.class) returns this object. Any
    * other interface is passed to the native set, which throws SQLException if it cannot supply
    * it.
    */
   public <T> T unwrap (Class<T> iface)
      throws SQLException
   {
      if (iface.isInstance (this))
	 return iface.cast (this);
      return nativeResultSet.unwrap (iface);
   }

   public boolean isWrapperFor (Class<?> iface)
      throws SQLException
   {
      // Gives the same answers as unwrap: true when this wrapper implements the interface or the
      // native set reports that it wraps one.
      return iface.isInstance (this) || nativeResultSet.isWrapperFor (iface);
   }
}

package com.zalberio.dp.jdbc;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.dp.Attribute;
import com.zalberio.dp.Feature;
import com.zalberio.dp.FeatureSet;
import com.zalberio.dp.Geometry;
import com.zalberio.dp.PrimaryKey;
import com.zalberio.dp.TableInfo;
import com.zalberio.dp.VectorGeometry;
import com.zalberio.dp.jdbc.oraso.OracleBoundsRecordSet;
import com.zalberio.dp.jdbc.xy.XYPointRecordSet;
import com.zalberio.dp.util.FeatureImpl;
import com.zalberio.dp.util.RenditionFactory;
import com.zalberio.dp.util.VectorGeometryImpl;
import com.zalberio.graphics.Rendition;
import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.jdbc.SpatialResultSet;
import com.zalberio.util.DoubleRect;
import com.zalberio.util.GeoUtilities;
import com.zalberio.util.Logger;
import com.zalberio.util.ParamList;
import com.zalberio.xmlprot.mxtj.RenditionParser;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Represents records retrieved when selecting features from a JDBC data
 * source, with a one-to-one correspondence between rows and features.
 * Handles reading of non-spatial column values, geometry column
 * values, and rendition values.
 */
public class JdbcFeatureSet implements FeatureSet
{

    // interface to JDBC connection pool
    protected DBConnection dbConnection;

    // the JDBC connection corresponding to this recordset
    protected Connection connection;

    // the JDBC result set of this this query
    protected ResultSet resultSet;

    // table information
    protected JdbcTableInfo tableInfo;

    // coordinate system information
    protected CoordSys coordSys;

    protected DoubleRect clipRect = null;

    protected VectorGeometry clipGeometry = null;

    // how are we going to search a geometry?
    protected int searchMethod = 1;

    // meta-data information for the table associated with resultSet
    protected ResultSetMetaData metaData = null;

    // number of features returned by this recordset
    private int featureCount = 0;
    private int discardedCount = 0;
    private int noGeometryCount = 0;

    // indicate the type of information that the client of this recordset
    // requires.
    private boolean fetchGeometry = true;
    private boolean fetchPrimaryKey = true;
    private boolean fetchRendition = true;
    private boolean fetchLabelRendition = true;

    // true, if at least one column is tagged as an ID column
    private boolean hasPrimaryKey = false;

    // whether or not a clip region was specified by the caller
    private boolean clipped = false;

    // one-based index of rendition column, or -1 if there is no rendition column.
    private int renditionColIndex = -1;

    // one-based index of label rendition column, or -1 if there is no label rendition column.
    private int labelRenditionColIndex = -1;

    // one-based index of spatial column or -1 if there is no spatial column.
    private int spatialColIndex = -1;

    // number of non-spatial columns.
    private int attributeCount = 0;

    // number of columns in the table
    private int columnCount = 0;

    // names of ID columns
    private String[] primaryKeyColumnNames;

    // holds attribute values returned by ResultSet
    private Attribute[] attributes = null;

    // holds primary key values returned by ResultSet
    private Attribute[] keyAttributes = null;

    /**
     * Typed null constants make each call resolve to the Boolean, Integer or Double overload of
     * Attribute.set.
     */
    private static final Double nullDouble = null;

    private static final Integer nullInteger = null;

    private static final Short nullShort = null;

    private static final Boolean nullBoolean = null;

    /**
     * Initializes object for reading from the passed in resultSet,
     * which is assumed to contain spatial geometry data, non-spatial
     * data and 0 or more permanent/explicit id columns.
     */
    public JdbcFeatureSet(DBConnection dbConnection, Connection physicalConnection,
                          ResultSet resultSet, JdbcTableInfo tableInfo,
                          CoordSys cs, ParamList querySettings) throws SQLException, Exception
    {
        this(dbConnection, physicalConnection, resultSet, tableInfo, cs, querySettings, null);
    }

    /**
     * Initializes object for reading from the passed in transaction
     * and resultSet, which is assumed to contain spatial geometry data, non-spatial
     * data and 0 or more permanent/explicit id columns.  If clip is
     * supplied, then it must be one of a DoubleRect or a VectorGeometry.
     */
    public JdbcFeatureSet(DBConnection dbConnection, Connection physicalConnection,
                          ResultSet resultSet, JdbcTableInfo tableInfo,
                          CoordSys cs, ParamList querySettings, Object clip)
        throws SQLException, Exception
    {

        this.dbConnection = dbConnection;

        // save the physical connection
        this.connection = physicalConnection;

        // save result set
        this.resultSet = resultSet;

        // save table information
        this.tableInfo = tableInfo;

        // record the coordinate system of this recordset
        this.coordSys = cs;

        // set up the clip information
        if (clip != null)
        {
            clipped = true;

            // Any other clip object is rejected here rather than being ignored when rows are read.
            if (clip instanceof DoubleRect)
            {
                clipRect = new DoubleRect((DoubleRect)clip);
            }
            else if (clip instanceof VectorGeometry)
            {
                clipGeometry = new VectorGeometryImpl((VectorGeometry)clip);
            }
            else
            {
                throw new Exception("Unknown clip area object: " +
                                    clip.getClass().getName());
            }
        }

        // read "querySettings" properties
        // if querySettings does not include any of these properties,
        // the getBoolean method will return a default value of "true".
        if (querySettings != null)
        {
            // Settings that are not present default to fetching everything and to search method 1.
            fetchGeometry = querySettings.getBoolean("GetGeometry", true);
            fetchPrimaryKey = querySettings.getBoolean("GetPrimaryKey", true);
            fetchRendition = querySettings.getBoolean("GetRendition", true);
            fetchLabelRendition = querySettings.getBoolean("getlabelrendition", true);
            searchMethod = querySettings.getInt("SearchMethod", 1);
        }

        // get meta data about the result set
        metaData = this.resultSet.getMetaData();

        // obtain the column count
        columnCount = metaData.getColumnCount();

        // find column names corresponding to the optional rendition columns
        // and the spatial column.  Note that indexing of columns in java sql
        // is one-based.
        attributeCount = columnCount;

        // find the rendition column and save it
        String renditionCol = this.tableInfo.getRenditionCol();
        // The rendition columns are looked up by name in this result set. The spatial column
        // index, however, is taken from tableInfo and must already equal its position here.
        for (int i = 1; renditionCol != null && i <= columnCount; i++)
        {
            if (metaData.getColumnName(i).equalsIgnoreCase(renditionCol))
            {
                renditionColIndex = i;
                attributeCount--;
                break;
            }
        }

        // find the label rendition column and save it
        String labelRenditionCol = this.tableInfo.getLabelRenditionCol();
        for (int i = 1; labelRenditionCol != null && i <= columnCount; i++)
        {
            if (metaData.getColumnName(i).equalsIgnoreCase(labelRenditionCol))
            {
                labelRenditionColIndex = i;
                attributeCount--;
                break;
            }
        }

        // skip the geometry column
        spatialColIndex = this.tableInfo.getSpatialColIndex();
        if (this.tableInfo.hasSpatialColumn())
        {
            attributeCount--;
        }

        // create buffer to hold attributes that are returned in the result set
        attributes = new Attribute[attributeCount];
        // These Attribute objects are created once and refilled for every row that getNextFeature
        // reads.
        for (int j = 0; j < attributeCount; j++)
        {
            attributes[j] = new Attribute();
        }

        // arrays to hold primary key column names and values
        int[] primaryKeyColumns = this.tableInfo.getPrimaryKeyInfo();
        String[] columnNames = this.tableInfo.getColumnNames();

        // determine which columns make up the primary key
        if ((primaryKeyColumns != null) && (primaryKeyColumns.length > 0))
        {
            primaryKeyColumnNames = new String[primaryKeyColumns.length];

            // save names of columns that make up the primary key
            for (int i = 0; i < primaryKeyColumns.length; i++)
            {
                // Each key entry is an index into tableInfo's column names. A zero-length key
                // array leaves hasPrimaryKey false and keyAttributes null.
                primaryKeyColumnNames[i] = columnNames[primaryKeyColumns[i]];
            }

            // create space in which to store the primary key column values
            keyAttributes = new Attribute[primaryKeyColumns.length];

            hasPrimaryKey = true;
        }
    }

    public void dispose() throws SQLException
    {
        // A second call finds resultSet null and does nothing, so the statement and connection are
        // released once.
        if (this.resultSet != null)
        {
            // The statement is fetched before the result set is closed and set to null, because it
            // is reached through the result set.
            Statement statement = null;
            if (this.resultSet instanceof SpatialResultSet)
            {
                statement = ((SpatialResultSet)this.resultSet).getSpatialStatement();
            }

            this.resultSet.close();
            this.resultSet = null;
            if (statement != null)
            {
                statement.close();
                statement = null;
            }

            if (this.dbConnection != null)
            {
                if (this.connection != null)
                {
                    // The physical connection goes back to the pool only when both the pool
                    // interface and the connection were supplied.
                    this.dbConnection.addPhysicalConnectionToPool(this.connection);
                }
            }
            Logger.log("Disposing of query", Logger.LOG_LEVEL_INFO);
        }
    }

    public Rendition getRendition()
    {
        return tableInfo.getMapCatalog().getRendition();

    }

    public Feature getNextFeature() throws SQLException, Exception
    {
        // Rows that fail the clip are skipped inside this loop, so one call may read many rows. A
        // null return means the rows are exhausted.
        while (resultSet.next())
        {

            featureCount++;

            int attrIndex = 0;

            // label rendition, if specified
            Rendition labelRendition = null;

            // rendition, if specified
            Rendition rendition = null;

            // the primary key columns and values
            PrimaryKey thePrimaryKey = null;

            // the feature's geometry
            Geometry2 theGeometry = null;

            // read and set attributes for a row, where the attribute
            // columns are all returned in an array of attributes
            // the set up of that array was done in the constructor
            for (int colIndex = 1; colIndex <= columnCount; colIndex++)
            {

                if (colIndex == spatialColIndex)
                {
                    theGeometry = getGeometry(resultSet, tableInfo);
                }
                else if (colIndex == renditionColIndex)
                {
                    if (fetchRendition)
                    {
                        rendition = createRendition(resultSet.getString(colIndex),
                                                    tableInfo.getRenditionColType());
                    }
                }
                else if (colIndex == labelRenditionColIndex)
                {
                    if (fetchLabelRendition)
                    {
                        labelRendition = createRendition(resultSet.getString(colIndex),
                                                    tableInfo.getLabelRenditionColType());
                    }
                }
                else
                {
                    // Attribute columns are matched to tableInfo types by position. attrIndex
                    // counts only the columns that are not spatial or rendition columns, so this
                    // result set must hold the same filtered attribute columns as tableInfo, in
                    // the same order. The type codes come from JdbcTableInfo.mapSqlType.
                    switch (tableInfo.getColumnType(attrIndex))
                    {

                        case 1:
                            attributes[attrIndex].set(resultSet.getBoolean(colIndex));
                            // getBoolean, getInt, getShort and getDouble return false or 0 for SQL
                            // NULL. wasNull is the only way to tell a stored zero from a missing
                            // value.
                            if (resultSet.wasNull())
                            {
                                attributes[attrIndex].set(nullBoolean);
                            }
                            break;
                        case 2:
                        case 4:
                            attributes[attrIndex].set(resultSet.getInt(colIndex));
                            if (resultSet.wasNull())
                            {
                                attributes[attrIndex].set(nullInteger);
                            }
                            break;
                        case 3:
                            attributes[attrIndex].set(resultSet.getShort(colIndex));
                            if (resultSet.wasNull())
                            {
                                attributes[attrIndex].set(nullInteger);
                            }
                            break;
                        case 5:
                        case 6:
                        case 9:
                            attributes[attrIndex].set(resultSet.getDouble(colIndex));
                            if (resultSet.wasNull())
                            {
                                attributes[attrIndex].set(nullDouble);
                            }
                            break;
                        case 7:
                            String str = resultSet.getString(colIndex);
                            if (str != null)
                            {
                                // trim any surrounding whitespace
                                str = str.trim();
                            }
                            attributes[attrIndex].set(str);
                            break;
                        case 8:
                            // getDate returns null for SQL NULL, so no wasNull check is needed;
                            // the same holds for getString above.
                            attributes[attrIndex].set(resultSet.getDate(colIndex));
                            break;
                        default:
                            throw new Exception("Feature has unknown data type: " +
                                                tableInfo.getColumnType(attrIndex));
                    }

                    // if the current column is a primary key column, save the
                    // reference to the attribute
                    if (fetchPrimaryKey && this.hasPrimaryKey)
                    {
                        ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
                        String colName = resultSetMetaData.getColumnName(colIndex);
                        // Key columns are matched by name, ignoring case, and stored in the order
                        // of primaryKeyColumnNames. The stored references are to the reused
                        // Attribute objects, so they are refilled on each row.
                        int columnIndex = indexOfColumn(colName, primaryKeyColumnNames);
                        if (columnIndex >= 0)
                        {
                            keyAttributes[columnIndex] = attributes[attrIndex];
                        }
                    }
                    attrIndex++;
                }
            }

            // point and bounds record sets read their geometry separately
            if (fetchGeometry && (this instanceof XYPointRecordSet || this instanceof OracleBoundsRecordSet))
            {
                // For XYPointRecordSet (x and y columns) and OracleBoundsRecordSet (cell bounds
                // columns) the geometry is read after all columns, whether or not spatialColIndex
                // matched a column.
                theGeometry = getGeometry(resultSet, tableInfo);
            }

            // when primary key column(s) are defined, set a PrimaryKey
            // object for the current row or feature
            if (keyAttributes != null)
            {
                thePrimaryKey = new PrimaryKey(keyAttributes);
            }

            // note that if the geometry is null, the feature is assumed
            // to have no spatial geometry data
            Feature feature;
            // With GetGeometry false, any geometry read above is dropped and the renditions are
            // not attached.
            if (fetchGeometry && theGeometry != null)
            {
                feature = new JdbcFeature(thePrimaryKey, theGeometry, attributes,
                                               coordSys, rendition, labelRendition);
            }
            else
            {
                feature = new FeatureImpl(thePrimaryKey, null, attributes,
                                          null, null);
            }

            // check to see if the feature passed clipping
            if (passesClip(feature))
            {
                return feature;
            }

        }

        // No more features, log and some statistics and clean up
        if (!clipped)
        {
            Logger.log("Total features returned: " + featureCount, Logger.LOG_LEVEL_INFO);
        }
        else
        {
            Logger.log("Total features retrieved from database (before clipping): " +
                       featureCount, Logger.LOG_LEVEL_INFO);
            // Example: 100 rows read, 10 outside the clip and 5 without geometry log 85 returned.
            Logger.log("Total features returned (after clipping): " +
                       (featureCount - discardedCount - noGeometryCount), Logger.LOG_LEVEL_INFO);
            Logger.log("Total features discarded by clipping, or contain no geometry: " +
                       discardedCount + ", " + noGeometryCount, Logger.LOG_LEVEL_INFO);
        }

        // Disposing here hands the connection back to the pool as soon as the last row has been
        // read.
        dispose();
        return null;
    }

    public TableInfo getTableInfo()
    {
        return tableInfo;
    }

    public boolean isRewindable()
    {
        return false;
    }

    public void rewind() throws Exception
    {
        throw new Exception("FeatureSet is not rewindable");
    }

    // Returns true if the feature passes the clip, assuming that there is a clip
    // that might apply
    private boolean passesClip(Feature feature) throws Exception
    {
        boolean passed = true;

        if (clipped)
        {
            Geometry featureGeometry = feature.getGeometry();
            if (featureGeometry == null)
            {
                // a feature without geometry never passes the clip
                noGeometryCount++;
                // With a clip set, a row without geometry is rejected and counted in
                // noGeometryCount. When GetGeometry is false, this applies to every row.
                passed = false;
            }
            else if (clipRect != null)
            {
                passed = GeoUtilities.isGeometryInRect(featureGeometry,
                                                       clipRect,
                                                       searchMethod);
                if (!passed)
                {
                    discardedCount++;
                }
            }
            else if (clipGeometry != null)
            {
                passed = GeoUtilities.isGeometryInFeature(featureGeometry,
                                                          clipGeometry,
                                                          searchMethod);
                if (!passed)
                {
                    discardedCount++;
                }
            }
        }

        return passed;
    }

    // reads spatial column index from table info and extracs geometry from
    // from the result set
    protected Geometry2 getGeometry(ResultSet resultSet,
                                    JdbcTableInfo tableInfo)
        throws SQLException, Exception
    {
        // check for supported object
        if (resultSet instanceof SpatialResultSet)
        {
            // Uses the table's spatial index rather than a lookup in this result set, so it must
            // match the column position in this select.
            return ((SpatialResultSet)resultSet).getGeometry(tableInfo.getSpatialColIndex());
        }
        else
        {
            throw new Exception("ResultSet is not a MapInfo SpatialResultSet: " +
                                resultSet.getClass().getName());
        }
    }

    private int indexOfColumn(String columnName, String[] columnSet)
    {
        // Entries must be non-null. Comparison ignores case, and -1 means absent.
        for (int i = 0; i < columnSet.length; i++)
        {
            if (columnSet[i].equalsIgnoreCase(columnName))
            {
                return i;
            }
        }
        return -1;
    }

    // rendition type 1 is a MapBasic style string, type 2 is parsed by RenditionParser
    private Rendition createRendition(String styleString, int styleType) throws Exception
    {
        Rendition rendition = null;
        // Only types 1 and 2 produce a rendition. A null style string or any other type gives
        // null.
        switch (styleType)
        {
            case 1:
                if (styleString != null)
                {
                    rendition = RenditionFactory.createFromMapBasic(styleString);
                }
                break;
            case 2:
                if (styleString != null)
                {
                    rendition = RenditionParser.createRendition(styleString);
                }
                break;
            default:
                break;
        }
        return rendition;
    }
}

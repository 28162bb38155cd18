package com.zalberio.dp.jdbc;

import com.zalberio.dp.util.TableInfoImpl;
import com.zalberio.dp.util.MapCatalog;
import com.zalberio.mapj.MissingPrimaryKeyException;
import com.zalberio.util.Logger;
import com.zalberio.util.ParamArray;
import com.zalberio.util.ParamList;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Base class for all tables whose data is accessed via a JDBC
 * connection.
 */
public abstract class JdbcTableInfo extends TableInfoImpl implements Serializable
{

    // database specific properties
    protected String spatialTypeName;
    protected boolean autoKeySupport;
    protected String dbmsType;

    protected String ownerName;
    /**
     * The "geotable" value of the table descriptor.
     */
    protected String geoTable;
    /**
     * The "geotablealias" value of the table descriptor.
     */
    protected String geoTableAlias;
	/**
	 * String placed around owner and table names in SQL statements.
	 */
	protected String quoteChar = "";
    /**
     * The column holding the spatial geometry data.
     */
    protected String spatialCol;
    /**
     * If available, the location of the column containing spatial data.
     */
    protected int spatialColIndex = -1;
    /**
     * The column holding the rendition.
     */
    protected String renditionCol;
    /**
     * If available, the location of the column containing the rendition.
     */
    protected int renditionColIndex = -1;
    protected int renditionColType = 0;
    /**
     * The column holding the label rendition.
     */
    protected String labelRenditionCol;
    /**
     * If available, the location of the column containing the label rendition.
     */
    protected int labelRenditionColIndex = -1;
    protected int labelRenditionColType = 0;
    protected JdbcMapCatalog mapCatalog;
    protected boolean useTableName = false;
    protected boolean useQuery = false;
    protected String query;
    private boolean ignorePrimaryKeyExceptions = false;

    // SQL types accepted for columns returned by getBestRowIdentifier
    private static TreeSet validKeyTypes = new TreeSet();

    /**
     * The set holds java.sql.Types codes boxed as Integer. findPrimaryKeyColumns boxes the
     * DATA_TYPE of each best-row column the same way before testing membership, so a type missing
     * here is never picked for a default key.
     */
    static
    {
        validKeyTypes.add(new Integer(Types.SMALLINT));
        validKeyTypes.add(new Integer(Types.INTEGER));
        validKeyTypes.add(new Integer(Types.NUMERIC));
        validKeyTypes.add(new Integer(Types.DECIMAL));
        validKeyTypes.add(new Integer(Types.CHAR));
        validKeyTypes.add(new Integer(Types.VARCHAR));
    }

    /**
     * Initializes this object, obtaining all meta-data from the passed in
     * map catalog table descriptor.  Column information is
     * retrieved from the result set meta data object.
     */
    public JdbcTableInfo(ParamList tableDesc, JdbcMapCatalog mapCatalog,
                         ResultSetMetaData metaData,
                         boolean usePrimaryKeyIds)
        throws SQLException, Exception
    {

        // primary key exception behaviour
        ignorePrimaryKeyExceptions = tableDesc.getBoolean("ignore_primary_key_exceptions", false);

        // Must be assigned before initRenditionColumns and initLabelRenditionColumns, which read
        // it.
        m_tableDesc = tableDesc;

        m_cs = mapCatalog.getCoordSys();

        // set all tables as non-raster tables
        m_bHasRaster = false;

        m_name = tableDesc.getString("tablename", null);

        if (m_name != null)
        {
            // useTableName and useQuery record which descriptor entries were present; both can be
            // true.
            useTableName = true;
        }

        this.mapCatalog = mapCatalog;

        // initialise the query field is it has one
        query = tableDesc.getString("query", null);
        if (query != null)
        {
            useQuery = true;
        }

        // set the spatial column
        spatialCol = tableDesc.getString("spatialcolumn", null);

        // set the owner name
        ownerName = tableDesc.getString("ownername", null);

        // get the quote string, if there is one
        quoteChar = tableDesc.getString("quotechar", "");

        // get the geo table and geo table alias
        geoTable = tableDesc.getString("geotable", null);
        geoTableAlias = tableDesc.getString("geotablealias", null);

        // this calls the function that modifies JdbcTableInfo fields.
        initDatabaseSpecificValues();

        // check for the presence of a rendition column
        initRenditionColumns();

        // check for the presence of a label rendition column
        initLabelRenditionColumns();

        // init table columns, note that it uses the renditioncolumn and
        // spatialColumn properties to filter out rendition and spatial columns
        // respectively
        initColumnsFromMetaData(metaData);

        // use the primary key columns of the table descriptor, if requested
        if (usePrimaryKeyIds && tableDesc.containsKey("idcolumns"))
        {
            // This must come after initColumnsFromMetaData. Key names are resolved against the
            // filtered column list, so a key column that is also the spatial or rendition column,
            // or that has an unmapped type, is not found.
            this.setPrimaryKeyColumnsFromQuery(
                    tableDesc.getParamArray("idcolumns").cloneVector());
        }
        else
        {
            // otherwise the table has no primary key
            this.m_primaryKeyColumns = null;
        }

    }

    /**
     * This is a secondary constructor used when the results set is being loaded
     * from the database meta-data.
     */
    public JdbcTableInfo(ParamList tableDesc, JdbcMapCatalog mapCatalog,
                         ResultSet resultSet, boolean usePrimaryKeyIds, Connection connection)
        throws SQLException, Exception
    {

        // primary key exception behaviour
        ignorePrimaryKeyExceptions = tableDesc.getBoolean("ignore_primary_key_exceptions", false);

        m_tableDesc = tableDesc;

        m_cs = mapCatalog.getCoordSys();

        // set all tables as non-raster tables
        m_bHasRaster = false;

        m_name = tableDesc.getString("tablename");

        this.mapCatalog = mapCatalog;

        // set tables as always having no query
        query = null;

        // set the spatial column
        spatialCol = mapCatalog.getSpatialColumn();

        // set the owner name
        ownerName = tableDesc.getString("ownername", null);

        // get the quote string, if there is one
        quoteChar = tableDesc.getString("quotechar", "");

        // get the geo table and geo table alias
        geoTable = tableDesc.getString("geotable", null);
        geoTableAlias = tableDesc.getString("geotablealias", null);

        useTableName = true;

        // This runs before the column scan, which compares column type names against
        // spatialTypeName.
        initDatabaseSpecificValues();

        // check for the presence of a rendition column
        initRenditionColumns();

        // check for the presence of a label rendition column
        initLabelRenditionColumns();

        // init table columns
        initColumnsFromResultSet(resultSet);

        // look up the primary key in the database only if no primary key info
        // was supplied
        if (tableDesc.containsKey("idcolumns"))
        {
            // Key names are resolved against the columns kept by initColumnsFromResultSet, so that
            // scan must run first.
            this.setPrimaryKeyColumnsFromTable(
                    tableDesc.getParamArray("idcolumns").cloneVector());
        }
        else
            {
            // determine the primary key columns
            Vector primaryKeyColumns = this.findPrimaryKeyColumns(connection, tableDesc);

            // add them to the tabledesc
            Logger.log("Using column/columns ", Logger.LOG_LEVEL_INFO);
            for (int i = 0; i < primaryKeyColumns.size(); i++)
            {
                Logger.log("<" + primaryKeyColumns.get(i) + "> ", Logger.LOG_LEVEL_INFO);
            }
            Logger.log("as primary key for table <" + m_name + ">", Logger.LOG_LEVEL_INFO);

            this.setPrimaryKeyColumnsFromTable(primaryKeyColumns);

            String[] colsArray =
                (String[])primaryKeyColumns.toArray(
                        new String[primaryKeyColumns.size()]);

            // Writing the found columns back means a later JdbcTableInfo built from the same
            // descriptor takes the idcolumns branch and skips the metadata lookup. An empty
            // result, from ignored key exceptions, is stored as an empty array.
            tableDesc.put("idcolumns", new ParamArray(colsArray));
        }
    }

    /**
     * Initializes TableInfo column names and accociated data types.
     * Also identifies spatial and rendition columns, if they exist.
     */
    protected void initColumnsFromMetaData(ResultSetMetaData metaData)
        throws SQLException, Exception
    {

        // The arrays are sized for every result column. Only the first filteredColCounter entries
        // are filled and copied out below.
        int filteredColCounter = 0;
        int colCount = metaData.getColumnCount();
        String[] columnNames = new String[colCount];
        int[] columnTypes = new int[colCount];

        String firstSpatialColName = null;
        int firstSpatialColIndex = -1;

        // determine the columns names and data types

        for (int i = 1; i <= colCount; i++)
        {
            String colName = metaData.getColumnName(i);
            String colTypeName = metaData.getColumnTypeName(i);
            int colType = metaData.getColumnType(i);
            // Branch order matters. A column matched as the spatial column, as the first column of
            // the spatial type, or as a rendition column never becomes an attribute. The first
            // spatial-typed column is held back even when a different column is named as the
            // spatial column.
            int scale = metaData.getScale(i);

            // save the spatial and rendition columns; all other columns
            // with a supported data type become attribute columns
            if (spatialCol != null && spatialCol.equalsIgnoreCase(colName))
            {
                // Indices are one-based result column positions, as used by the JDBC getters.
                spatialColIndex = i;
            }
            else if (firstSpatialColIndex == -1 && colTypeName.equalsIgnoreCase(spatialTypeName))
            {
                firstSpatialColName = colName;
                firstSpatialColIndex = i;
            }
            else if (renditionCol != null && renditionCol.equalsIgnoreCase(colName))
            {
                renditionColIndex = i;
            }
            else if (labelRenditionCol != null && labelRenditionCol.equalsIgnoreCase(colName))
            {
                labelRenditionColIndex = i;
            }
            else
            {
                // map sql data types to dp types
                int mappedType = this.mapSqlType(colType, colTypeName, scale);

                // save mappable columns names and types in temporary arrays
                if (mappedType != -1)
                {
                    columnNames[filteredColCounter] = colName;
                    columnTypes[filteredColCounter] = mappedType;
                    filteredColCounter++;
                }
            }

        }

        // if a spatial column has not been identified, just use the
        // first one encountered
        if (spatialColIndex == -1)
        {
            // If the configured spatial column name is absent, it is silently replaced by the
            // first column of the spatial type. If there is no such column, both stay null and -1
            // and the table has no geometry.
            spatialCol = firstSpatialColName;
            spatialColIndex = firstSpatialColIndex;
        }

        // Example: six result columns, of which one is geometry, one is the rendition and one is a
        // BLOB, leave m_nColumns at 3.
        m_nColumns = filteredColCounter;

        // Allocate correctly sized memory for the column information
        // and copy into it from the filteredCol array
        m_columnNames = new String[m_nColumns];
        m_columnTypes = new int[m_nColumns];

        for (int i = 0; i < m_nColumns; i++)
        {
            m_columnNames[i] = columnNames[i];
            m_columnTypes[i] = columnTypes[i];

        }
    }

    /**
     * Initializes TableInfo column names and accociated data types from a
     * DatabaseMetaData.getColumns result set.
     * Also identifies spatial and rendition columns, if they exist.
     */
    protected void initColumnsFromResultSet(ResultSet resultSet)
        throws SQLException, Exception
    {

        int filteredColCounter = 0;
        Vector columnNames = new Vector();
        Vector columnTypes = new Vector();

        String firstSpatialColName = null;
        int firstSpatialColIndex = -1;

        // determine columns names and data types
        int rowCounter = 0;

        // Each row describes one table column, in ordinal order. filteredColCounter counts every
        // row, skipped or not, so the stored indices are one-based column positions in the table.
        // JdbcFeatureSet reads the spatial column at that position in its result set, so the
        // select must list the columns in table order.
        while (resultSet.next())
        {

            rowCounter++;

            filteredColCounter++;

            // COLUMN_NAME, DATA_TYPE, TYPE_NAME and DECIMAL_DIGITS
            String colName = resultSet.getString(4);
            short colType = resultSet.getShort(5);
            String colTypeName = resultSet.getString(6);
            int scale = resultSet.getInt(9);

            // save the spatial and rendition columns; all other columns
            // with a supported data type become attribute columns
            if (spatialCol != null && spatialCol.equalsIgnoreCase(colName))
            {
                spatialColIndex = filteredColCounter;
            }
            else if (firstSpatialColIndex == -1 && colTypeName.equalsIgnoreCase(spatialTypeName))
            {
                firstSpatialColName = colName;
                firstSpatialColIndex = filteredColCounter;
            }
            else if (renditionCol != null && renditionCol.equalsIgnoreCase(colName))
            {
                renditionColIndex = filteredColCounter;
            }
            else if (labelRenditionCol != null && labelRenditionCol.equalsIgnoreCase(colName))
            {
                labelRenditionColIndex = filteredColCounter;
            }
            else
            {
                int mappedType = this.mapSqlType(colType, colTypeName, scale);

                if (mappedType != -1)
                {
                    columnNames.add(colName);
                    columnTypes.add(new Integer(mappedType));
                }
            }

        }

        // No rows means getColumns matched no table. Owner and table names are matched as given,
        // so their case must agree with how the database stores them.
        if (rowCounter == 0)
        {
            String owner = m_tableDesc.getString("ownername", null);

            // if owner name not found, try "username"
            if (owner == null)
            {
                owner = m_tableDesc.getString("username", null);
            }

            throw new Exception("No table metadata found for <" +
                                owner + "." +
                                m_name + ">.  Check spelling and case of owner name " +
                                "and table name.");
        }

        // If a spatial column has not been identified, use the
        // first one encountered
        if (spatialColIndex == -1)
        {
            // Same fallback as initColumnsFromMetaData. A named spatial column that is missing is
            // replaced by the first spatial-typed column, or by null and -1 if there is none.
            spatialCol = firstSpatialColName;
            spatialColIndex = firstSpatialColIndex;
        }

        // if the spatial column was not found, explicitly complain about this
        if (spatialCol != null && spatialColIndex == -1)
        {
            throw new Exception("Spatial geometry column <" + spatialCol + ">" +
                                " identified in TableDescHelper or MAPCATALOG " +
                                "not found in table <" + m_name + ">");
        }

        // if the rendition column was not found, explicitly complain about this
        if (renditionCol != null && renditionColIndex == -1)
        {
            throw new Exception("Rendition column <" + renditionCol + ">" +
                                " identified in TableDescHelper or MAPCATALOG" +
                                " not found in table <" + m_name + ">");
        }

        // Allocate correctly sized memory for the column information
        // and copy into it from the columnNames and columnTypes vectors
        m_nColumns = columnNames.size();
        m_columnNames = new String[m_nColumns];
        m_columnTypes = new int[m_nColumns];

        for (int i = 0; i < m_nColumns; i++)
        {
            m_columnNames[i] = (String)columnNames.elementAt(i);
            m_columnTypes[i] = ((Integer)columnTypes.elementAt(i)).intValue();
        }
    }

    /**
     * Maps SQL/JDBC column types to AltaDP types, or -1 for unsupported
     * types. Can be overridden for specific databases.
     */
    protected int mapSqlType(int sqlType, String sqlTypeName, int scale)
    {

        // The codes returned here must match the reader switch in JdbcFeatureSet.getNextFeature.
        // There, 1 is read with getBoolean, 3 with getShort, 4 with getInt, 5, 6 and 9 with
        // getDouble, 7 with getString and 8 with getDate. Types such as BIGINT, REAL, CLOB or
        // binary map to -1, and those columns are left out of the attribute list.
        int altaDpType = -1;

        switch (sqlType)
        {
            case Types.BIT:
                altaDpType = 1;
                break;
            case Types.CHAR:
            case Types.VARCHAR:
                altaDpType = 7;
                break;
            case Types.NUMERIC:
                altaDpType = 9;
                break;
            case Types.DECIMAL:
                altaDpType = 9;
                break;
            case Types.INTEGER:
                altaDpType = 4;
                break;
            // a smallint named "boolean" is treated as a boolean
            case Types.SMALLINT:
                // The name test is case sensitive, so a SMALLINT whose type name is BOOLEAN stays
                // a short.
                if (sqlTypeName.equals("boolean"))
                {
                    altaDpType = 1;
                    break;
                }
                altaDpType = 3;
                break;
            case Types.FLOAT:
                altaDpType = 5;
                break;
            case Types.DOUBLE:
                altaDpType = 6;
                break;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                altaDpType = 8;
                break;
            default:
                break;
        }

        return altaDpType;

    }

    /**
     * Identifies primary key columns using JDBC meta data.  If such
     * columns cannot be found, a MissingPrimaryKeyException is thrown.
     * Returns an empty vector if primary key exceptions are ignored.
     */
    protected Vector findPrimaryKeyColumns(Connection connection,
                                           ParamList tableDesc) throws Exception, MissingPrimaryKeyException
    {

        String colName;
        Vector primaryKeyColumns = new Vector();

        // With ignore_primary_key_exceptions set, no metadata lookup happens at all. The empty
        // vector then gives a zero-length key array in setPrimaryKeyColumnsFromTable, which
        // JdbcFeatureSet treats as having no key.
        if (ignorePrimaryKeyExceptions)
        {
            return primaryKeyColumns;
        }

        // retrieve the primar key information using database meta data
        String tableName = tableDesc.getString("tablename");
        ResultSet primaryKeys = null;
        DatabaseMetaData metaData = connection.getMetaData();
        String dbUserName = metaData.getUserName();
        // When the descriptor has no owner name, the connection's user name is used as the schema
        // pattern. Tables in another schema are therefore found only when ownername is set.
        String ownerName = tableDesc.getString("ownername", null);

        // use the owner name if one is provided in the table desc
        if (ownerName != null)
        {
            dbUserName = ownerName;
        }

        // A null catalog leaves the catalog out of the search. Any failure inside, including a
        // driver that does not support these calls, is turned into a MissingPrimaryKeyException.
        try
        {

            // try to first get primary key columns
            primaryKeys = metaData.getPrimaryKeys(null, dbUserName, tableName);

            // save the names of the columns that make up the primary key
            while (primaryKeys.next())
            {
                // Column 4 of a getPrimaryKeys row is COLUMN_NAME. Rows are ordered by column
                // name, not by key sequence.
                colName = primaryKeys.getString(4);
                primaryKeyColumns.add(colName);
            }

            // if primary key columns are still not found, query for the
            // primary keys using getBestRowIdentifier
            if (primaryKeyColumns.size() == 0)
            {
                primaryKeys.close();

                // This fallback runs only when the table declares no primary key. bestRowSession
                // asks for an identifier that stays valid for the whole session, and true includes
                // nullable columns.
                primaryKeys = metaData.getBestRowIdentifier(null, dbUserName, tableName,
                        DatabaseMetaData.bestRowSession,
                        true);

                while (primaryKeys.next())
                {

                    // save the names of the columns that make up the primary key
                    // if the column is not a pseudo column and its type is one we
                    // understand
                    if (primaryKeys.getShort(8) != DatabaseMetaData.bestRowNotPseudo ||
                        !validKeyTypes.contains(new Integer(primaryKeys.getShort(3))))
                    {
                        // Column 8 is PSEUDO_COLUMN and column 3 is DATA_TYPE. Pseudo columns and
                        // columns whose pseudo status is unknown are skipped, as are columns whose
                        // types are not in validKeyTypes.
                        continue;
                    }
                    // Column 2 of a getBestRowIdentifier row is COLUMN_NAME.
                    colName = primaryKeys.getString(2);
                    primaryKeyColumns.add(colName);

                }
            }

        }
        catch (Exception e)
        {
            throw new MissingPrimaryKeyException("Failure when when attempting to find default " +
                                                 "primary key for table <" + tableName + ">. A " +
                                                 "primary key must be identified in the " +
                                                 "TableDescHelper.");
        }
        finally
        {
            if (primaryKeys != null)
            {
                primaryKeys.close();
            }
        }

        if (primaryKeyColumns.size() == 0)
        {
            throw new MissingPrimaryKeyException("Unable to identify default primary key for table: " +
                                                 tableName + ". A primary key must be identified in the " +
                                                 "TableDescHelper.");
        }

        return primaryKeyColumns;
    }

    /**
     * Initialises all fields that are specific to particular database.
     */
    protected abstract void initDatabaseSpecificValues();

    /**
     * Initialises rendition column fields
     */
    private void initRenditionColumns() throws Exception
    {

        // determine the rendition type
        renditionColType = m_tableDesc.getInt("renditiontype");

        renditionCol = m_tableDesc.getString("renditioncolumn", null);

        // use the database wide rendition column as a default
        if ((renditionCol == null) && (renditionColType == 3))
        {
            // Type 3 with no column named in the descriptor takes the catalog-wide column. The
            // type is then replaced by the catalog's type, which JdbcFeatureSet.createRendition
            // decodes.
            renditionCol = mapCatalog.getRenditionColumn();

            renditionColType = mapCatalog.getRenditionColumnType();
        }

    }

    /**
     * Initialises label rendition column fields
     */
    private void initLabelRenditionColumns() throws Exception
    {

        // determine the type of the rendition column
        labelRenditionColType = m_tableDesc.getInt("labelrenditiontype");

        labelRenditionCol = m_tableDesc.getString("labelrenditioncolumn", null);

        // use the database wide rendition column as a default
        if ((labelRenditionCol == null) && (labelRenditionColType == 3))
        {
            // Same defaulting rule as initRenditionColumns, using the catalog's label rendition
            // column and type.
            labelRenditionCol = mapCatalog.getLabelRenditionColumn();

            labelRenditionColType = mapCatalog.getLabelRenditionColumnType();
        }

    }

    /**
     * If a query was defined in the catalog, identify the primary key
     * column set using the columns returned by the query.
     */
    protected void setPrimaryKeyColumnsFromQuery(Vector primaryKeyColumns) throws Exception
    {

        // add the indices of the specified primary key columns
        int nPrimaryKeys = primaryKeyColumns.size();
        // Entries hold column indexes from getColumnIndex, in the order the descriptor lists the
        // key columns. JdbcFeatureSet uses each one as an index into getColumnNames.
        m_primaryKeyColumns = new int[nPrimaryKeys];
        int found = 0;

        for (int i = 0; i < nPrimaryKeys; i++)
        {

            int colIndex = getColumnIndex((String)primaryKeyColumns.get(i));

            if (colIndex == -1)
            {
                if (! ignorePrimaryKeyExceptions)
                {
                    throw new Exception("Primary key column <" +
                                    primaryKeyColumns.get(i) + ">" +
                                    " identified in TableDescHelper " +
                                    "is not returned by the query <" +
                                    query + ">");
                }

            }
            else
            {
                m_primaryKeyColumns[found++] = colIndex;
            }

        }
        m_primaryKeyColumns = Arrays.copyOf(m_primaryKeyColumns, found);
    }

    /**
     * Verify that the primary key columns are in the selected columns
     * and then save their indexes as the primary key info.
     */
    protected void setPrimaryKeyColumnsFromTable(Vector primaryKeyColumns) throws Exception
    {

        int nPrimaryKeys = primaryKeyColumns.size();
        // Same mapping as setPrimaryKeyColumnsFromQuery, but resolved against the table's columns.
        // An empty vector gives a zero-length array.
        m_primaryKeyColumns = new int[nPrimaryKeys];
        int found = 0;

        for (int i = 0; i < nPrimaryKeys; i++)
        {

            int colIndex = getColumnIndex((String)primaryKeyColumns.get(i));

            if (colIndex == -1)
            {
                if (! ignorePrimaryKeyExceptions)
                {
                    throw new Exception("Primary key column <" +
                                    primaryKeyColumns.get(i) + ">" +
                                    " identified in TableDescHelper " +
                                    "not found in table <" + m_name + ">");
                }

            }
            else
            {
                m_primaryKeyColumns[found++] = colIndex;
            }

        }
        m_primaryKeyColumns = Arrays.copyOf(m_primaryKeyColumns, found);

    }

    /**
     * Returs true if the specified string is in the list of column names.
     * Column names are compared case insensitively.
     */
    public boolean isColInList(String colname)
    {
        return (isColInList(colname, m_columnNames));
    }

    /**
     * Return true if the specified string is in the list of column names.
     * Column names are compared case insensitively.
     */
    public static boolean isColInList(String colname, String[] columnNames)
    {
        // A null array or null entries count as absent, and a null colname never matches.
        boolean onList = false;

        int colCount = columnNames == null ? 0 : columnNames.length;

        // compare each column name
        for (int i = 0; i < colCount; i++)
        {
            if ((columnNames[i] != null) && columnNames[i].equalsIgnoreCase(colname))
            {
                onList = true;
                break;
            }
        }
        return onList;
    }

    public String getGeoTableAlias()
	{
        return geoTableAlias;
    }

    public String getGeoTable()
	{
        return geoTable;
    }

    public String getSpatialCol()
	{
        return spatialCol;
    }

    public int getSpatialColIndex()
	{
        return spatialColIndex;
    }

    public String getRenditionCol()
	{
        return renditionCol;
    }

    public int getRenditionColType()
	{
        return renditionColType;
    }

    public int getRenditionColIndex()
	{
        return renditionColIndex;
    }

    public String getLabelRenditionCol()
	{
        return labelRenditionCol;
    }

    public int getLabelRenditionColType()
	{
        return labelRenditionColType;
    }

    public int getLabelRenditionColIndex()
	{
        return labelRenditionColIndex;
    }

    public String getRTreeKey()
	{
        // no r-tree key by default
        return null;
    }

    public String getQuery()
	{
        return query;
    }

    /**
     * Only the metadata constructor can set a query. The result set constructor always leaves it
     * null.
     */
    public boolean isQuery()
	{
        return (query != null);
    }

    public MapCatalog getMapCatalog()
	{
        return mapCatalog;
    }

    public boolean hasSpatialColumn()
	{
        return spatialColIndex != -1;
    }

    public boolean hasRenditionColumn()
	{
        return renditionColIndex != -1;
    }

    public boolean hasLabelRenditionColumn()
	{
        return labelRenditionColIndex != -1;
    }

    public String getOwnerName()
	{
        return this.ownerName;
    }

    public String getQuoteChar()
	{
        return this.quoteChar;
    }

    public String getQuotedTableName()
	{
        StringBuffer tableStringBuf = new StringBuffer();
        tableStringBuf.append(quoteChar);
        tableStringBuf.append(m_name);
        tableStringBuf.append(quoteChar);
        return tableStringBuf.toString();
    }

    /**
     * Returns null, not an empty string, when no owner is set, so getQuotedOwnerTableName can
     * leave out the owner prefix.
     */
    public String getQuotedOwnerName()
	{
        String ownerString = null;
        if (ownerName != null)
        {
            StringBuffer ownerStringBuf = new StringBuffer();
            ownerStringBuf.append(quoteChar);
            ownerStringBuf.append(ownerName);
            ownerStringBuf.append(quoteChar);
            ownerString = ownerStringBuf.toString();
        }
        return ownerString;
    }

    public String getQuotedOwnerTableName()
	{
        // Example: with quoteChar set to a double quote, ownerName GIS and table ROADS, this gives
        // "GIS"."ROADS". With no owner it gives "ROADS", and with the default empty quoteChar it
        // gives GIS.ROADS.
        StringBuffer ownerTableStringBuf = new StringBuffer();
        String ownerString = getQuotedOwnerName();
        if (ownerString != null)
        {
            ownerTableStringBuf.append(ownerString);
            ownerTableStringBuf.append(".");
        }
        ownerTableStringBuf.append(getQuotedTableName());
        return ownerTableStringBuf.toString();
    }

    public boolean checkAutoKeySupport()
	{
        return autoKeySupport;
    }

    public String checkDBMSType()
	{
        return dbmsType;
    }
}

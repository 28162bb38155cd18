package com.zalberio.dp.jdbc;

import com.zalberio.dp.Attribute;
import com.zalberio.dp.ConversionException;
import com.zalberio.dp.Feature;
import com.zalberio.dp.Geometry;
import com.zalberio.dp.PrimaryKey;
import com.zalberio.dp.TableDescHelper;
import com.zalberio.dp.TableInfo;
import com.zalberio.dp.jdbc.oraso.OracleGeometryMetadata;
import com.zalberio.dp.util.GeometryImpl;
import com.zalberio.graphics.Rendition;
import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.jdbc.SpatialPreparedStatement;
import com.zalberio.spatialj.jdbc.mi.o8i.oracle816.Ora816SpatialPreparedStatement;
import com.zalberio.util.Logger;
import com.zalberio.xmlprot.mxtj.XmlConverter;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Used for adding features, deleting features, updating a given feature's information,
 * and dropping tables.
 */
public class FeatureTableWriter {

    /** The provider being used */
    protected DBDataProvider provider;

    /** Name of the table */
    protected String tableName;

    /** Name of the table's owner */
    protected String owner;

    /** Attributes being used */
    private Attribute[] attributes = null;

    /** JdbcTableInfo of the table the feature resides in */
    protected JdbcTableInfo tableInfo;

    /** Feature to be used for update/insert */
    protected Feature feature;

    /** Primary key of the feature for updates/deletes */
    protected PrimaryKey featureKey;

    /** Where clause for updates/deletes */
    private String whereClause = null;

    /** Values bound to the parameters of the where clause */
    private List whereParams = new ArrayList();

    /** Specifies the quote character used for the database */
    private String quoteChar = "";

    /** Primary key column names */
    protected String[] keyColumns;

    /** Is auto key mode supported by the table's driver */
    private boolean autoKeyMode;

    /**
     * Creates a FeatureTableWriter instance for the given provider.
     */
    public FeatureTableWriter(DBDataProvider pro) {
        provider = pro;
    }

    /**
     * Creates the FeatureTableWriter instance using the provider and table info
     * of an existent table, and creates tableInfo off the given table info.
     */
    protected FeatureTableWriter(DBDataProvider pro, TableInfo tab) {
        provider = pro;
        tableInfo = (JdbcTableInfo) tab;
    }

    /**
     * Creates the FeatureTableWriter using the provider and table
     * info of the the table that will be created.
     * @param pro    the provider used
     * @param tab    the table to be created
     * @exception java.lang.Exception if the table has no name.
     */
    protected FeatureTableWriter(DBDataProvider pro, TableDescHelper tab) throws Exception {
        provider = pro;
        // No table info is fetched on the create path, so quoteChar keeps its initial empty value
        // and the table name is left unquoted.
        initTable(tab, false);  // false indicates we are in create
    }

    /**
     * Creates the FeatureTableWriter using the provider, Feature, and and Primary key
     * of the given feature.
     * @param pro    the provider used
     * @param tab    the description of the table to be updated
     * @param feat   the Feature to be added to the table specified by the table desc
     * @param key    the Feature's PrimaryKey
     * @exception java.lang.Exception if provided table is not in db.
     */
    protected FeatureTableWriter(DBDataProvider pro, TableDescHelper tab, Feature feat,
                                 PrimaryKey key) throws Exception {
        provider = pro;
        // initTable must run before initKeyColumns because the key columns and the where clause
        // read tableInfo and quoteChar, which initTable sets.
        initTable(tab, true);  // true retrieves the table info
        feature = feat;
        // featureKey must be assigned before initKeyColumns, which builds the where clause from
        // it; with a null key no where clause is built.
        featureKey = key;
        initKeyColumns();
    }

    /**
     * Creates a mapinfo table in the given provider.  Properties of table are
     * found in tableInfo.  This functionality currently not supported.
     */
    protected void createTable() throws SQLException, Exception {

        // functionality not yet supported
        throw new Exception("Create table in DBUpdate class is not yet supported");
    }

    /**
     * Drops table given in table info.
     * @exception java.lang.Exception if table cannot be dropped.
     */
    protected void dropTable() throws SQLException, Exception {

        String sql = "DROP TABLE " + tableName;

        executeSQL(sql, "DROP table");

    }

    /**
     * Delete the row (of the feature) that matches the uniqueId and tableDesc
     * given.
     */
    protected void deleteRow() throws SQLException, Exception {

        // whereClause is only built when the writer was created with a non-null feature key, so
        // other writers cannot delete.
        if (whereClause == null) {
            throw new SQLException("Cannot delete without a unique id column");
        }

        String sql = "DELETE FROM " + tableName + " " + whereClause;

        // whereParams supplies the values for the "?" markers in the where clause, in key column
        // order.
        executeSQL(sql, whereParams, "DELETE feature/row");

    }

    /**
     * Adds a feature to the table (given the table description).  Requires
     * the feature instance to be set before insert.
     * @exception java.lang.Exception if cannot add feature to table.
     */
    protected PrimaryKey insertRow() throws SQLException, Exception {
        // make sure there is a primary key
        if ((keyColumns == null) || (keyColumns.length < 1)) {
            // keyColumns is only filled by the constructor that takes a feature and key; other
            // writers always fail here.
            throw new SQLException("Cannot insert without unique id column(s).");
        }

        // check that column/value count is correct
        int attCount = checkColumnCount();

        // is there a geometry to insert in the table?
        Geometry geometry = feature.getGeometry();
        // Without a geometry, no spatial column is written and the plain executeSQL path is used
        // instead of the spatial statement.
        boolean geomPresent = ((geometry != null) ? true : false);

        // is there a rendition (tab) rendition to insert ?
        boolean renditionPresent = false;

        // is there a label rendition to insert ?
        boolean labelPresent = false;

        // Only type 2 (Tab) renditions are written; type 1 is logged and left out; any other type
        // is left out without a message.
        if ((feature.getRendition() != null) && tableInfo.getRenditionCol() != null) {
            if (tableInfo.getRenditionColType() == 2) { // Tab
                renditionPresent = true;
            }
            if (tableInfo.getRenditionColType() == 1) { // MapBasic
                Logger.log("Cannot insert rendition column in MAPBASIC format, ignoring rendition column.", Logger.LOG_LEVEL_WARN);
            }
        }

        if ((feature.getLabelRendition() != null) && tableInfo.getLabelRenditionCol() != null) {
            if (tableInfo.getLabelRenditionColType() == 2) { // Tab
                labelPresent = true;
            }
            if (tableInfo.getLabelRenditionColType() == 1) { // MapBasic
                Logger.log("Cannot insert label rendition column in MAPBASIC format, ignoring label rendition column.", Logger.LOG_LEVEL_WARN);
            }
        }

        // Start the append INTO SQL stmt
        StringBuffer sql = new StringBuffer();
        List params = new ArrayList();
        // The column list and the VALUES list must follow the same order: key columns (unless in
        // auto key mode), non-key attributes, spatial column, rendition, label rendition. params
        // must follow the order of the "?" markers in that text.
        sql.append("INSERT INTO  ").append(tableName).append("(");

        // now append the columns
        boolean columnsFollow = false;
        // In auto key mode the key columns are left out so the database generates their values.
        if (!autoKeyMode) {
            for (int kc = 0; kc < keyColumns.length; kc++) {
                String colName = quoteChar + keyColumns[kc] + quoteChar;
                if (columnsFollow == false) {
                    sql.append(colName);
                    columnsFollow = true;
                } else {
                    sql.append(",").append(colName);  // there is more than one column
                }
            }
        }

        // Key columns are skipped here by case-insensitive name so they are not listed twice.
        for (int cnt = 0; cnt < attCount; cnt++) {
            String colName = tableInfo.getColumnName(cnt);
            if (indexOfColumn(colName, keyColumns) == -1) {
                colName = quoteChar + colName + quoteChar;
                if (columnsFollow == false) {
                    sql.append(colName);
                    columnsFollow = true;
                } else {
                    sql.append(",").append(colName);  // there is more than one column
                }
            }
        }

        // append the spatial column
        if (geomPresent) {
            String colName = tableInfo.getSpatialCol();
            colName = quoteChar + colName + quoteChar;
            sql.append(",").append(colName);
        }

        // append the rendition column if present
        if (renditionPresent) {
            sql.append(",").append(quoteChar + tableInfo.getRenditionCol() + quoteChar);
        }

        // append the label column if present
        if (labelPresent) {
            sql.append(",").append(quoteChar + tableInfo.getLabelRenditionCol() + quoteChar);
        }
        sql.append(") VALUES (");

        // populate with the values from the feature

        int keyPos = -1;
        boolean dataFollows = false;

        if (!autoKeyMode) {

            // Assumes the value being set is the next value in the table.
            // If this is not the case, the key will be non uniq and the
            // insert will fail
            attributes = new Attribute[keyColumns.length];

            for (int kpos = 0; kpos < keyColumns.length; kpos++) {
                String att;
                // For O8i tables the key values come from the feature's own primary key; for other
                // databases each key column gets max+1 from the table.
                if ((tableInfo.checkDBMSType()).equals("O8i")) {
                    attributes[kpos] = feature.getPrimaryKey().getAttribute(kpos);
                    att = (attributes[kpos]).getString();
                    // deal with case where att = varchar or datetime
                    if ((attributes[kpos].getType() == 7) || (attributes[kpos].getType() == 8)) {
                        params.add(att);
                        att = "?";
                    }
                } else {
                    // With a current maximum of 41 this yields 42; an empty table yields 1. Two
                    // writers inserting at the same time can compute the same value.
                    int suggestedKeyVal = nextKeyValue(keyColumns[kpos]);
                    attributes[kpos] = new Attribute(suggestedKeyVal);
                    att = String.valueOf(suggestedKeyVal);
                }
                if (dataFollows == false) {
                    sql.append(att);
                    dataFollows = true;

                } else {                    // second row in following
                    sql.append(",").append(att);
                }
            }
        } // end auto key mode check


        String att;

        //if we have a primary key use it
        int pk[] = tableInfo.getPrimaryKeyInfo();
        // The values loop skips key columns by index from getPrimaryKeyInfo, while the column loop
        // skips them by name. Both must skip the same columns, or the column and value counts
        // differ.
        if (pk != null && pk.length > 0) {
            boolean isKeyCol = false;
            for (int cnt = 0; cnt < attCount; cnt++) {
                Attribute attr = feature.getAttribute(cnt);
                boolean isnull = attr.isNull();
                att = attr.getString();
                // check to see if column is a componet of the primary key
                for (int intVal = 0; intVal < pk.length; intVal++) {
                    if (cnt == pk[intVal]) {
                        isKeyCol = true;
                    }
                }
                if (!isKeyCol) {
                    if (dataFollows == true) {
                        sql.append(",");
                    }

                    try {
                        // A null attribute is written as the literal NULL and takes no parameter
                        // slot.
                        if ( isnull ) {
                                sql.append("NULL");
                        } else {
                            if (attr.getType() == 7) {  //case varchar
                                sql.append("?");
                                params.add(att);
                            } else if (attr.getType() == 8) {  //case date
                                // Converted to java.sql.Date so bindParameters binds it with
                                // setDate.
                                Date dt = new Date(attr.getDate().getTime());
                                sql.append("?");
                                params.add(dt);
                            } else {
                                // Other types go into the SQL text unquoted as their string form.
                                sql.append(att);
                            }
                        }
                        dataFollows = true;
                    }
                    catch (ConversionException e) {
                        // A failed conversion is reported with the column name.
                        throw new SQLException("data for " +
                                               tableInfo.getColumnName(cnt) +
                                               " could not be converted");
                    }
                }
                // The flag is reset for each column; otherwise every column after the first key
                // column would be skipped.
                isKeyCol = false;
            }
        } else {
            throw new Exception("No Primary Key is available -- cannot update the table!");
        }

        // now append the '?' for the geometry
        if (geomPresent) {
            String dbmsType = tableInfo.checkDBMSType();

            // grid geometry now written to DB2 directly as shape data type
            if ("DB2".equals(dbmsType)) {
                // DB2 wraps the marker in a conversion call, but it is still one parameter and
                // still matches the Geometry entry in params.
                sql.append(",sw2_morph_in(cast (? as st_spatial_type))");
            } else {
                sql.append(",?");
            }
            // The Geometry object only marks the position of this parameter; bindParameters binds
            // the converted OGC geometry there instead.
            params.add(geometry);

            // change the coordsys if the JdbcTableInfo is NOT 8.15
            if ("O8i".equals(dbmsType)) {
                OracleGeometryMetadata omg = (OracleGeometryMetadata)tableInfo.getMapCatalog();
                // For O8i catalogs that are not 8.1.5 and have no SRID, the geometry's coord sys
                // is cleared before it is converted and bound.
                if (!omg.is815())
                    if (omg.getSRID() == null) {
                        ((GeometryImpl)geometry).setCoordSys(null);
                    }
            }
        }

        // append the Tab rendition values (if present)
        if (renditionPresent) {
            Rendition rend = feature.getRendition();
            sql.append(",?");
            // Renditions are stored as their XML string form, bound as a string parameter.
            params.add(String.valueOf(XmlConverter.toXmlStringAsRendition(rend)));
        }

        // append the label rendition values (if present)
        if (labelPresent) {
            Rendition rend = feature.getLabelRendition();
            sql.append(",?");
            params.add(String.valueOf(XmlConverter.toXmlStringAsRendition(rend)));
        }

        sql.append(")");  // close off the sql

        String addRowDesc = "Add Feature/Row";

        // Execute the string constructed

        // no geometry -- use executeSQL
        if (!geomPresent) {
            // Without a geometry a plain prepared statement is used; the geometry path requires a
            // SpatialPreparedStatement.
            executeSQL(sql.toString(), params, addRowDesc);
        } else { // spatial column used -- use executeWithGeometry
            executeWithGeometry(sql.toString(), geometry, params, addRowDesc);
        }

        // In auto key mode the returned key is always null, because generateKey always returns
        // null.
        PrimaryKey pkey = null;
        if (!autoKeyMode) {
            if (attributes != null) {
                pkey = new PrimaryKey(attributes);
            }
        } else {
            pkey = generateKey();
        }

        return pkey;
    }

    /**
     * Updates the current row in the table (given the TableDesc with the uniqueId
     * populated in the JdbcTableInfo.
     */
    protected void updateRow() throws SQLException, Exception {
        // The where clause comes from the original feature key, so the row matched is the one as
        // it was before this update.
        if (whereClause == null) {
            throw new SQLException("Cannot update without a unique id column");
        }

        // update table only with values changed in passed in feature
        int attCount = 0;

        // check that column/value count is correct
        attCount = checkColumnCount();

        // is there a geometry (to update) ?
        Geometry geometry = feature.getGeometry();
        boolean geomPresent = ((geometry != null) ? true : false);

        // is there a rendition (tab) rendition to update ?
        boolean renditionPresent = false;

        // is there a label rendition to update ?
        boolean labelPresent = false;

        // only tab renditions can be updated
        if ((feature.getRendition() != null) && tableInfo.getRenditionCol() != null) {
            if (tableInfo.getRenditionColType() == 2) { // Tab
                renditionPresent = true;
            }
            if (tableInfo.getRenditionColType() == 1) { // MapBasic
                Logger.log("Cannot update rendition column in MAPBASIC format, " +
                           "ignoring rendition column.", Logger.LOG_LEVEL_INFO);
            }
        }

        if ((feature.getLabelRendition() != null) && tableInfo.getLabelRenditionCol() != null) {
            if (tableInfo.getLabelRenditionColType() == 2) { // Tab
                labelPresent = true;
            }
            if (tableInfo.getLabelRenditionColType() == 1) { // MapBasic
                Logger.log("Cannot update label rendition column in MAPBASIC format, " +
                           "ignoring label rendition column.", Logger.LOG_LEVEL_WARN);
            }
        }

        // Start the UPDATE SQL stmt
        StringBuffer sql = new StringBuffer();
        List params = new ArrayList();
        sql.append("UPDATE ").append(tableName).append(" SET ");

        boolean preCedingValue = false;

        // get the (new) primary key
        PrimaryKey pkey = feature.getPrimaryKey();

        // now append the values from the Primary key columns (if changed)
        if ((pkey != null) && !featureKey.equals(pkey)) {
            for (int kc = 0; kc < keyColumns.length; kc++) {
                String colName = quoteChar + keyColumns[kc] + quoteChar;
                Attribute attr = (feature.getPrimaryKey()).getAttribute(kc);

                String attr2 = attr.getString();
                // deal with the case att = varchar or datetime
                if ((attr.getType() == 7) || (attr.getType() == 8)) {
                    // Parameter order: changed key values, attribute values, geometry, renditions,
                    // then the where clause values, matching the order of the "?" markers.
                    params.add(attr2);
                    attr2 = "?";
                }
                if (preCedingValue == false) {
                    sql.append(colName).append("=").append(attr2);
                    preCedingValue = true;
                } else {                    // other values in following
                    sql.append(",").append(colName).append("=").append(attr2);
                }
            }
        } // else: primary key has not been changed.

        // now append the columns and values from the other columns
        for (int cnt = 0; cnt < attCount; cnt++) {
            // n.b. ignore primary key columns which were checked above
            String colName = tableInfo.getColumnName(cnt);
            // Key columns were handled above, so they are skipped by name here.
            if (indexOfColumn(colName, keyColumns) == -1) {
                if (preCedingValue == false) {
                    preCedingValue = true;
                } else {
                    sql.append(",");
                }
                sql.append(quoteChar + colName + quoteChar).append("=");

                Attribute attr = feature.getAttribute(cnt);
                boolean isnull = attr.isNull();
                String att = attr.getString();
                preCedingValue = true;
                try {
                    if ( isnull ) {
                        // A null attribute becomes the literal NULL with no parameter.
                        sql.append("NULL");
                    } else {
                        if (attr.getType() == 7) {  //case varchar
                            sql.append("?");
                            params.add(att);
                        } else if (attr.getType() == 8) { //case date
                            Date dt = new Date(attr.getDate().getTime());
                            sql.append("?");
                            params.add(dt);
                        } else {
                            sql.append(att);
                        }
                    }
                } catch (ConversionException e) {
                    throw new SQLException("data for " + colName + " could not be converted");
                }
            }
        }

        // append the spatial column if a geometry is present
        if (geomPresent) {
            if (preCedingValue == false) {
                preCedingValue = true;
            } else {
                sql.append(",");
            }
            preCedingValue = true;
            String colName = tableInfo.getSpatialCol();
            sql.append(quoteChar + colName + quoteChar);

            String dbmsType = tableInfo.checkDBMSType();
            if ("DB2".equals(dbmsType)) {
                sql.append("=sw2_morph_in(cast (? as st_spatial_type))");
            } else {
                sql.append("=?");
            }
            params.add(geometry);

            // change the coordsys if the JdbcTableInfo is NOT 8.15
            if ("O8i".equals(dbmsType)) {
                OracleGeometryMetadata omg = (OracleGeometryMetadata)tableInfo.getMapCatalog();
                if (!omg.is815())
                    if (omg.getSRID() == null) {
                        ((GeometryImpl)geometry).setCoordSys(null);
                    }
            }
        }

        // append the Tab rendition values (if present)
        if (renditionPresent) {
            if (preCedingValue == false) {
                preCedingValue = true;
            } else {
                sql.append(",");
            }
            preCedingValue = true;
            String colName = quoteChar + tableInfo.getRenditionCol() + quoteChar;
            sql.append(colName).append("=");
            Rendition rend = feature.getRendition();
            sql.append("?");
            params.add(String.valueOf(XmlConverter.toXmlStringAsRendition(rend)));
        }

        // append the label rendition values (if present)
        if (labelPresent) {
            if (preCedingValue == false) {
                preCedingValue = true;
            } else {
                sql.append(",");
            }
            String colName = quoteChar + tableInfo.getLabelRenditionCol() + quoteChar;
            sql.append(colName).append("=");
            Rendition rend = feature.getLabelRendition();
            sql.append("?");
            params.add(String.valueOf(XmlConverter.toXmlStringAsRendition(rend)));
        }

        // the where clause is constructed upon creation from tableDesc.
        // no need to reconstruct it
        sql.append(whereClause);
        // The where values go last because their "?" markers come last in the statement.
        params.addAll(whereParams);

        String updRowDesc = "Update Feature/Row";

        // Execute the string constructed

        // no geometry -- use executeSQL
        if (!geomPresent) {
            executeSQL(sql.toString(), params, updRowDesc);
        } else { // spatial column used -- use executeWithGeometry

            executeWithGeometry(sql.toString(), geometry, params, updRowDesc);
        }
    }

    /**
     * Executes the given SQL update in its own transaction.
     * @exception java.lang.Exception wrapping the driver's message if the update fails.
     */
    public void executeSQL(String sql, String message) throws SQLException, Exception {
        // The update runs in its own transaction. The connection's previous auto-commit setting is
        // restored before it is returned to the provider.
        Connection con = provider.getConnection();
        boolean prevAutoCommit = con.getAutoCommit();
        Statement stmt = con.createStatement();
        try {
            con.setAutoCommit(false);
            stmt.setEscapeProcessing(true);
            stmt.executeUpdate(sql);
            con.commit();
        } catch (SQLException e1) {
            String errMsg = ("Error message: " + e1.getMessage());
            errMsg += (", Error code: " + e1.getErrorCode());
            errMsg += (", SQL stat: " + e1.getSQLState());
            // The transaction is rolled back before the driver's message, error code and SQL state
            // are rethrown as a plain Exception.
            con.rollback();
            errMsg = "Exception message by the DBMS Driver:"+ errMsg;
            throw new Exception(errMsg);

        } finally {

            // Cleanup errors are ignored so they cannot hide the result or the original exception.
            try {
                con.setAutoCommit(prevAutoCommit);
                provider.returnConnection(con);
                stmt.close();
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Executes the given SQL update with a geometry as its single parameter.
     *
     * @param sql         String containing the sql statement with the ?
     * @param geom        Geometry to be plugged in as a parameter into the ?
     * @param message     description of the operation
     */
    public void executeWithGeometry(String sql, Geometry geom, String message) throws SQLException, Exception {
        // The geometry is the only parameter, so the SQL must contain exactly one "?".
        List params = new ArrayList();
        params.add(geom);
        executeWithGeometry(sql, geom, params, message);
    }

    /**
     * Executes the given SQL update in its own transaction, binding the given
     * values to its parameters.
     */
    private void executeSQL(String sql, List params, String message) throws SQLException, Exception {
        Connection con = provider.getConnection();
        boolean prevAutoCommit = con.getAutoCommit();
        PreparedStatement stmt = con.prepareStatement(sql);
        try {
            con.setAutoCommit(false);
            stmt.setEscapeProcessing(true);
            // No converted geometry is passed, so params must not contain a Geometry entry on this
            // path.
            bindParameters(stmt, params, null);
            stmt.executeUpdate();
            con.commit();
        } catch (SQLException e1) {
            String errMsg = ("Error message: " + e1.getMessage());
            errMsg += (", Error code: " + e1.getErrorCode());
            errMsg += (", SQL stat: " + e1.getSQLState());
            con.rollback();
            errMsg = "Exception message by the DBMS Driver:"+ errMsg;
            throw new Exception(errMsg);

        } finally {

            try {
                con.setAutoCommit(prevAutoCommit);
                provider.returnConnection(con);
                stmt.close();
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Binds the given values to the parameters of the statement; a Geometry
     * entry marks the position of the geometry parameter.
     */
    private void bindParameters(PreparedStatement stmt, List params, Geometry2 ogcGeom) throws Exception {
        // JDBC parameter indexes are 1-based, so entry i binds to marker i+1.
        for (int i = 0; i < params.size(); i++) {
            Object value = params.get(i);
            if (value instanceof Geometry) {
                ((SpatialPreparedStatement) stmt).setGeometry(i + 1, ogcGeom);
            } else if (value instanceof Date) {
                stmt.setDate(i + 1, (Date) value);
            } else {
                // Any entry that is not a Geometry or a Date must be a String.
                stmt.setString(i + 1, (String) value);
            }
        }
    }

    /**
     * Executes the given SQL update with a geometry and the given values as parameters.
     */
    private void executeWithGeometry(String sql, Geometry geom, List params, String message) throws SQLException, Exception {

        Connection con = provider.getConnection();
        boolean prevAutoCommit = con.getAutoCommit();

        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(sql);  // create a pre-compiled statement
            if (stmt instanceof SpatialPreparedStatement) {

                // Oracle 8i statements take the table's coord sys; other spatial statements take
                // the geometry's own.
                if (stmt instanceof Ora816SpatialPreparedStatement) {
                    ((SpatialPreparedStatement) stmt).setCoordSys(tableInfo.getCoordSys());

                } else {
                    ((SpatialPreparedStatement) stmt).setCoordSys(geom.getCoordSys());
                }
            } else {
                // A non-spatial statement is rejected before any value is bound.
                throw new Exception("Connection is not a MapInfo SpatialConnection.");
            }

            // convert the geometry to OGC first
            Geometry2 ogcGeom = GeometryConverter.toOGCGeometry(geom);

            bindParameters(stmt, params, ogcGeom);

            // Auto-commit is turned off only after binding succeeds, just before execution.
            con.setAutoCommit(false);
            stmt.setEscapeProcessing(true);
            stmt.executeUpdate();
            con.commit();

        } catch (SQLException e1) {
            String errMsg = ("Error message: " + e1.getMessage());
            errMsg += (", Error code: " + e1.getErrorCode());
            errMsg += (", SQL stat: " + e1.getSQLState());
            if (!con.getAutoCommit()) {
                con.rollback();
            }
            errMsg ="Exception message by the DBMS Driver:"+ errMsg;
            throw new Exception(errMsg);
        } finally {

            try {
                // The previous auto-commit setting is restored before the connection goes back to
                // the provider.
                con.setAutoCommit(prevAutoCommit);
                provider.returnConnection(con);
                stmt.close();
            }
            catch (Exception e2) {
            }
        }
    }

    /**
     * Checks that the feature's attribute count matches the table's column count
     * (one column fewer is allowed) and returns the attribute count.
     */
    private int checkColumnCount() throws Exception {
        String columnError = "Update/Add feature: Number of specified columns " +
                "does not match the number of columns with values.";
        int attCount = feature.getAttributeCount();
        int numTabCols = tableInfo.getColumnCount();
        int numSelected = keyColumns.length;

        // A table with 5 columns accepts 5 or 4 attributes; 3 or 6 are rejected.
        if (attCount == numTabCols) {
            // counts match
        } else if (attCount < numTabCols) {
            if (numTabCols - attCount != 1) {
                throw new Exception(columnError);
            }
        } else {
            throw new Exception(columnError);
        }
        return attCount;
    }

    /** INTENTIONALLY RETURNING NULL -- no generated key is retrieved. */
    private PrimaryKey generateKey() throws SQLException, Exception {

        // Always returns null, so auto key inserts never report the new key.
        return null;
    }

    /** Generates the next key based on the key column. */
    private int nextKeyValue(String column) throws SQLException, Exception {

        column = quoteChar + column + quoteChar;
        // The column is quoted here; the caller passes the bare name.
        String sql = "SELECT max(" + column + ") FROM " + tableName;
        Connection con = provider.getConnection();
        Statement stmt = con.createStatement();
        try {
            ResultSet rs = stmt.executeQuery(sql);
            // An aggregate without GROUP BY always returns exactly one row. On an empty table MAX
            // is SQL NULL, which getInt reads as 0.
            rs.next();
            int next = rs.getInt(1) + 1;
            return next;
        }
        catch (SQLException e1) {
            throw new Exception("Exception message by the DBMS Driver:" + e1.getMessage());
        }
        finally {
            try {
                provider.returnConnection(con);
                stmt.close();
            }
            catch (Exception e2) {
            }
        }

    }

    /** Initialize the Table (whether updating or creating. */
    private void initTable(TableDescHelper tab, boolean retrieveInfo) throws Exception {
        tableName = tab.getTableName();
        owner = ((DBTableDescHelper) tab).getOwner();
        // A null owner becomes "", which selects the unqualified table name below.
        if (owner == null) {
            owner = "";
        }
        if (tableName == null) {
            throw new Exception("Cannot do any updates without a table name!");
        }

        if (retrieveInfo) {
            tableInfo = (JdbcTableInfo) provider.getTableInfo(tab);
            // A null table info means the description is a query, not a table, and cannot be
            // written.
            if (tableInfo == null) {
                throw new Exception("Cannot update tables defined by queries");
            }

            // now set the quoteChar based on which database the table is from
            quoteChar = tableInfo.getQuoteChar();
        }

        // add the quote chars and schema
        if (!owner.equals("")) {
            // Only the table name is quoted, not the owner. With owner MAPS, table ROADS and
            // quoteChar " this gives MAPS."ROADS".
            tableName = owner + "." + quoteChar + tableName + quoteChar;
        } else {
            tableName = quoteChar + tableName + quoteChar;
        }

        // check to see if the driver supports the case where we let the
        // primary key be generated automatically; the create/drop path has no table info.
        autoKeyMode = (tableInfo != null) && tableInfo.checkAutoKeySupport();
    }

    /** Initialize the Unique Id Column (whether updating or creating. */
    private void initKeyColumns() {
        // create an array for the primary key columns
        int ki[] = tableInfo.getPrimaryKeyInfo();
        // keyColumns follows the order of getPrimaryKeyInfo; attribute kc of featureKey must
        // belong to key column kc.
        keyColumns = new String[ki.length];
        for (int kc = 0; kc < ki.length; kc++) {
            int cnum = ki[kc];           //put the column number here
            String colName = tableInfo.getColumnName(cnum);
            String attStr = null;

            // form the "where" clause (given the old primary key
            if (featureKey != null) {
                Attribute attr = featureKey.getAttribute(kc);
                attStr = attr.getString();
                Object att2 = null;

                // deal with case where att = varchar or datetime
                if ((attr.getType() == 7) || (attr.getType() == 8)) {
                    // For a two-column key this yields " WHERE "ID" = 7 AND "NAME" = ?", with the
                    // NAME value held in whereParams.
                    whereParams.add(attStr);
                    attStr = "?";
                }

                if (whereClause == null) {
                    whereClause = " WHERE " + quoteChar + colName +
                            quoteChar + " = " + attStr;
                } else {
                    whereClause = whereClause + " AND " + quoteChar + colName +
                            quoteChar + " = " + attStr;
                }
            }
            // Names are stored unquoted and quoted at each use.
            keyColumns[kc] = colName;
        }
    }

    /**
     * Returns the index of the given column in the given array, or -1 of
     * column does not exits.
     */
    private int indexOfColumn(String column, String[] keys) {
        for (int i = 0; i < keys.length; i++) {
            // Matching ignores case, so "Id" and "ID" count as the same column.
            if (keys[i].equalsIgnoreCase(column)) {
                return i;
            }
        }
        return -1;
    }
}

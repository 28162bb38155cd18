package com.zalberio.spatialj.jdbc.mi;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.dp.util.RenditionFactory;
import com.zalberio.graphics.Rendition;
import com.zalberio.graphics.RenditionImpl;
import com.zalberio.spatialj.geom.Envelope;
import com.zalberio.spatialj.geom.SimpleEnvelope;
import com.zalberio.spatialj.jdbc.SpatialConnection;
import com.zalberio.spatialj.jdbc.SpatialMetaData;
import com.zalberio.spatialj.jdbc.SpatialSQLException;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * An implementation of a Spatial meta-data object.
 * <BR>
 * <BR>
 * This object implements the SpatialMetaData interface.
 */
public class SpatialMetaDataImpl
        implements SpatialMetaData, Serializable, Cloneable {

    private static final String DEFAULT_SPATIAL_COLUMN = "SW_GEOMETRY";
    private static final String DEFAULT_RASTER_COLUMN = "SW_IMAGE";
    private static final String CATALOG_TABLE = "MAPINFO_MAPCATALOG";

    /** The base drawing style for a simple spatial object */
    public static final Rendition RENDITION = RenditionImpl.getDefaultRendition();

    /** The base coordinate system for the world in degrees long/lat */
    public static final CoordSys COORDSYS = CoordSys.longLatDatumless;
    public static final int DIMENSION = 2;

    protected String owner;
    protected String table;
    protected String spatialColumn;
    protected String rasterColumn;
    protected String renditionColumn;
    protected int dimension = DIMENSION;
    protected Rendition rendition;
    protected CoordSys coordSys;
    protected Envelope envelope;
    protected MISpatialStatement statement;

    /**
     * Creates an empty meta-data object.
     */
    public SpatialMetaDataImpl() {
    }

    /**
     * Constructor that creates a copy of a meta-data object.
     * @param smd The source meta-data object.
     */
    public SpatialMetaDataImpl(SpatialMetaData smd) {

        // The argument must be a SpatialMetaDataImpl, otherwise a ClassCastException is thrown.
        // The statement link is not copied, so the copy starts detached.
        SpatialMetaDataImpl source = (SpatialMetaDataImpl) smd;

        this.owner = source.owner;
        this.table = source.table;
        this.spatialColumn = source.spatialColumn;
        this.rasterColumn = source.rasterColumn;
        this.renditionColumn = source.renditionColumn;
        this.dimension = source.dimension;
        // Rendition and coordinate system are shared by reference. Only the envelope gets a new
        // SimpleEnvelope.
        this.rendition = source.rendition;

        if (source.envelope != null) {
            this.envelope = new SimpleEnvelope(source.envelope.getMinX(),
                                               source.envelope.getMinY(),
                                               source.envelope.getMaxX(),
                                               source.envelope.getMaxY());
        }
        if (source.coordSys != null) {
            try {
                this.coordSys = source.coordSys;
            } catch (Exception ignore) {
                SpatialDriver.writeLog("**Warning:MISpatialMetaData:Unable to create a CoordSys object: " + ignore.getMessage());
            }
        }
    }

    /**
     * Associate an application-specific coordinate system with the
     * meta-data object.
     * @param coordSys The newly assigned coordinate system.
     * @throws SQLException if the associated statement rejects the coordinate system.
     */
    public void setCoordSys(CoordSys coordSys)
            throws SQLException {
        // Pass the new coordinate system on to the associated statement, if any.
        if (statement != null)
            statement.setCoordSys(coordSys);
        // The statement is updated first; if it throws, this object keeps its previous coordinate
        // system.
        this.coordSys = coordSys;
    }

    /**
     * Obtain the current coordinate system.
     * @return The assigned coordinate system, or null if none was assigned.
     */
    public CoordSys getCoordSys() {
        return this.coordSys;
    }

    /**
     * Define the base drawing style for the meta-data object.
     * @param rendition The new rendition.
     */
    public void setRendition(Rendition rendition) {
        this.rendition = rendition;
    }

    /**
     * Obtain the current drawing style.
     * @return The current rendition, or null if none was assigned.
     */
    public Rendition getRendition() {
        return this.rendition;
    }

    /**
     * Define the geometry column for the meta-data.
     * @param spatialColumn The new geometry column.
     */
    public void setSpatialColumn(String spatialColumn) {
        this.spatialColumn = spatialColumn;
    }

    /**
     * Obtain the geometry column currently assigned to the meta-data.
     * @return The geometry column.
     */
    public String getSpatialColumn() {
        return this.spatialColumn;
    }

    /**
     * Define the raster column for the meta-data.
     * @param rasterColumn The new raster column.
     */
    public void setRasterColumn(String rasterColumn) {
        this.rasterColumn = rasterColumn;
    }

    /**
     * Obtain the raster column currently assigned to the meta-data.
     * @return The raster column.
     */
    public String getRasterColumn() {
        return this.rasterColumn;
    }

    /**
     * Define the rendition column for the meta-data.
     * @param renditionColumn The new rendition column.
     */
    public void setRenditionColumn(String renditionColumn) {
        this.renditionColumn = renditionColumn;
    }

    /**
     * Obtain the rendition column currently assigned to the meta-data.
     * @return The rendition column.
     */
    public String getRenditionColumn() {
        return this.renditionColumn;
    }

    /**
     * Define the envelope associated with the meta-data.
     * @param envelope The envelope to associate with the meta-data.
     */
    public void setEnvelope(Envelope envelope) {
        this.envelope = envelope;
    }

    /**
     * Obtain the current envelope.
     * @return The envelope. This may be null if none was assigned.
     */
    public Envelope getEnvelope() {
        return this.envelope;
    }

    /**
     * Define the number of dimensions.
     * <BR>This value must be 2 (default), 3 or 4.
     * <BR>If the value presented is invalid then the call is ignored.
     * @param dimension The new dimension value.
     */
    public void setDimension(int dimension) {
        // Values outside 2 to 4 are dropped silently and the previous dimension stays.
        if (dimension < 2 || dimension > 4) {
            return;
        }
        this.dimension = dimension;
    }

    /**
     * Obtain the current dimension value.
     * @return The current dimension value.
     */
    public int getDimension() {
        return this.dimension;
    }

    /**
     * Obtain the name of the owner of the meta-data table.
     * @return The table owner. This may be null if the instance is new.
     */
    public String getOwnerName() {
        return this.owner;
    }

    /**
     * Obtain the name of the meta-data table.
     * @return The table name. This may be null if the instance is new.
     */
    public String getTableName() {
        return this.table;
    }

    /**
     * Populate this meta data object.
     * This method defines a new meta-data object from a row of the
     * relevant meta data catalog table. The row is selected by the owner
     * and table names. The connection passed to the method must be a
     * SpatialConnection.
     * @param conn the connection to be used for the operation.
     * @param owner The name of the owner of the requested meta-data.
     * @param table The name of the requested meta-data.
     * @exception SQLException Thrown if a connection error occurs.
     */
    public void populate(Connection conn, String owner, String table)
            throws SQLException {

        // This check runs before owner and table are assigned, so a rejected call leaves the
        // object unchanged.
        if (!(conn instanceof SpatialConnection)) {
            throw new SpatialSQLException("Connection is not an instance of SpatialConnection.");
        }

        // These are recorded before binding; readMetaData rejects a null owner or table.
        this.owner = owner;
        this.table = table;
        MISpatialStatement s = (MISpatialStatement) ((MISpatialConnection) conn).createStatement();
        try {
            s.bindMetaData(this);
        } finally {
            s.close();
        }
    }

    /**
     * Records the owner and table names, then fails, as this way of
     * populating the meta-data is not implemented.
     * @param conn the connection to be used for the query.
     * @param owner The name of the owner of the requested meta-data.
     * @param table The name of the requested meta-data.
     * @exception SQLException Always thrown.
     */
    protected void populateUnsupported(Connection conn, String owner, String table)
            throws SQLException {

        if (!(conn instanceof SpatialConnection)) {
            throw new SpatialSQLException("Input connection is not an instance of SpatialConnection.");
        }

        // The names are kept even though this method always ends with an exception.
        this.owner = owner;
        this.table = table;

        throw new SpatialSQLException("Feature not yet implemented");
    }

    /**
     * The copy constructor is used instead of super.clone, so the clone has no associated
     * statement.
     */
    public Object clone() {
        return new SpatialMetaDataImpl(this);
    }

    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append("[" + getClass().getName() + "]");
        s.append("Owner=" + owner);
        s.append(";");
        s.append("Table=" + table);
        s.append(";");
        s.append("SpatialColumn=" + spatialColumn);
        s.append(";");
        s.append("RasterColumn=" + rasterColumn);
        s.append(";");
        s.append("Dimensions=" + dimension);
        s.append(";");
        s.append("Rendition=" + rendition);
        s.append(";");
        // The coordinate system is printed in MapBasic form, which needs a non-null value.
        if (coordSys != null) {
            s.append("CoordSys=\"" + coordSys.toMapBasicString() + "\"");
        } else {
            s.append("CoordSys=null");
        }
        s.append(";");
        s.append("Extent=" + envelope);
        return s.toString();
    }

    protected void readMetaData(Statement stmt)
            throws SQLException {

        ResultSet rs = null;

        // Owner and table must be recorded first, as populate does, because they select the
        // catalog row.
        if (owner == null || table == null) {
            throw new SpatialSQLException("No owner name and/or table name specified.");
        }

        // Single quotes are doubled so that an owner or table name containing a quote stays inside
        // its SQL string literal; for example a'b is sent as 'a''b'. The column order here fixes
        // the indexes read below: 1 is the geometry column, 2 the coordinate system, 3 the symbol,
        // and 4 to 7 the lower-left and upper-right corners.
        String sql = "SELECT SPATIALCOLUMN,COORDINATESYSTEM,SYMBOL,DB_X_LL,DB_Y_LL,DB_X_UR,DB_Y_UR FROM MAPINFO.MAPINFO_MAPCATALOG WHERE OWNERNAME = '" + owner.replace("'", "''") + "'" + " AND TABLENAME = '" + table.replace("'", "''") + "'";     // restrict to the Mapinfo_mapcatalog default

        SpatialDriver.writeLog("MISpatialMetaData.readMetaData:" + sql);

        try {

            rs = stmt.executeQuery(sql);

            // A missing row is an error. When several rows match, only the first is used.
            if (!rs.next()) {
                throw new SpatialSQLException("No metadata available for table '" + table + "' from owner '" + owner + "'");
            }

            String tmpValue;

            tmpValue = rs.getString(1);
            // A null or blank catalog value leaves the current field untouched, so applyDefaults
            // can still fill it later.
            if (tmpValue != null && tmpValue.trim().length() > 0) {
                setSpatialColumn(tmpValue.trim());
            }
            tmpValue = rs.getString(2);
            if (tmpValue != null && tmpValue.trim().length() > 0) {
                try {
                    // The stored value is prefixed with the CoordSys keyword before it is parsed.
                    // Going through setCoordSys means an attached statement receives it too.
                    setCoordSys(CoordSys.createFromMapBasic("CoordSys " + tmpValue.trim()));
                } catch (Exception ignore) {
                    // A parse failure aborts the read. Fields set earlier in this method keep
                    // their new values, and the envelope is not replaced.
                    throw new SpatialSQLException("Failed to define a local coordinte system: " + ignore.getMessage());
                }
            }

            tmpValue = rs.getString(3);
            if (tmpValue != null && tmpValue.trim().length() > 0) {
                try {
                    setRendition(RenditionFactory.createFromMapBasic(tmpValue.trim()));
                } catch (Exception ignore) {
                    throw new SpatialSQLException("Failed to define a rendition: " + ignore.getMessage());
                }
            }

            // Per JDBC, getDouble returns 0 for SQL NULL, so a missing corner becomes 0 rather
            // than failing.
            setEnvelope(new SimpleEnvelope(
                    rs.getDouble(4),
                    rs.getDouble(5),
                    rs.getDouble(6),
                    rs.getDouble(7)));

        } catch (SQLException e) {
            throw e;
        } finally {
            // This runs on every path, including the no-row and parse-failure throws.
            if (rs != null) {
                rs.close();
            }
        }
    }

    protected void readMetaDataUnsupported(Statement stmt)
            throws SQLException {

        throw new SpatialSQLException("Feature not yet implemented");
    }

    /**
     * Applies a set of default values to this meta-data.
     * Any null values in the meta-data object are replaced. This apply to
     * spatial and raster columns, coordinate system definitions and dimensions.
     * The rendition of default object is applied in applicable cases.
     */
    protected void applyDefaults()
            throws SQLException {

        // Only missing values are replaced. The rendition column and the envelope have no default.
        if (spatialColumn == null) {
            spatialColumn = DEFAULT_SPATIAL_COLUMN;
        }
        if (rasterColumn == null) {
            rasterColumn = DEFAULT_RASTER_COLUMN;
        }
        if (rendition == null) {
            rendition = RENDITION;
        }
        // The field starts at 2 and setDimension refuses values below 2, so this applies only when
        // the protected field was written directly.
        if (dimension < 2) {
            dimension = DIMENSION;
        }
        if (coordSys == null) {
            // Using setCoordSys passes the default on to an attached statement. That call may
            // throw SQLException, which is why this method declares it.
            setCoordSys(COORDSYS);
        }

    }

    /**
     * Associate a Statement with this meta data object.
     * Coordinate system changes are passed on to the associated statement.
     * @param statement The Statement to be associated with the meta data object.
     */
    protected void setStatement(MISpatialStatement statement) {
        // Only the reference is held; detachStatement stops coordinate system changes from being
        // forwarded.
        this.statement = statement;
    }

    /**
     * Detaches an associated Statement.
     */
    public void detachStatement() {
        statement = null;
    }
}

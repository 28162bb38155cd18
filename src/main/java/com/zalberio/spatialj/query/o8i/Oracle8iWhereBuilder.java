package com.zalberio.spatialj.query.o8i;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.coordsys.CoordTransform;
import com.zalberio.coordsys.oraso.OracleSRID;
import com.zalberio.dp.Geometry;
import com.zalberio.dp.VectorGeometry;
import com.zalberio.dp.jdbc.JdbcTableInfo;
import com.zalberio.dp.jdbc.oraso.O8iTableInfo;
import com.zalberio.dp.jdbc.oraso.OracleGeometryMetadata;
import com.zalberio.dp.util.GeometryImpl;
import com.zalberio.dp.util.PointGeometryImpl;
import com.zalberio.dp.util.TableInfoImpl;
import com.zalberio.dp.util.VectorGeometryImpl;
import com.zalberio.spatialj.jdbc.SpatialConnection;
import com.zalberio.spatialj.query.QueryClauseBuilder;
import com.zalberio.unit.Unit;
import com.zalberio.util.DoublePoint;
import com.zalberio.util.DoubleRect;
import com.zalberio.util.ParamList;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

/**
 * <p>Generates a where clause and a vector of bind objects.</p>
 *
 *
 */

public class Oracle8iWhereBuilder extends QueryClauseBuilder
{
    // mask used if not already set in the filter params

    String mask = null;

    // quote character for table and column names,
    // read from the table description on first use
    String quoteChar2 = null;

    // geometry bind objects
    Vector boundObjects = new Vector();

    /**
     * Shared by all three where methods; rectWhere and regionWhere overwrite it only when params
     * is non-null, otherwise the last value set stays in effect.
     */
    int searchMethod = 1;

    // for version checking
    Connection connection2;
    private String dbVersion;

    /**
     * The cast throws ClassCastException unless conn is a SpatialConnection; the version read here
     * chooses the SQL forms built below.
     */
    public Oracle8iWhereBuilder(Connection conn)
    {
        super();
        this.connection2 = conn;
        // conn should be a SpatialConnection
        // look for version number
        dbVersion = ((SpatialConnection)connection2).getDBVersion();
    }

    private boolean isOracle815()
    {
        // Prefix match: "8.1.5" and any longer string starting with it count, "8.1.6" does not.
        return dbVersion.startsWith("8.1.5");
    }

    private boolean isOracle9()
    {
        // Any 9.x version gets a VIEWPORT_TRANSFORM window in rectWhere; every other version gets
        // a literal SDO_GEOMETRY.
        return dbVersion.startsWith("9.");
    }

    // SRID for the supplied CoordSys; 0 means NULL in SDO_GEOMETRY
    private int getSrid(CoordSys cs) throws Exception
    {
        // Stays 0 for a null CoordSys or an 8.1.5 database; a non-null CoordSys without a
        // SpatialConnection throws.
        int srid = 0;
        if (cs != null)
        {
            // must have spatial connection to get srid
            if (connection2 instanceof SpatialConnection)
            {
                String version = ((SpatialConnection)connection2).getDBVersion();
                if (version.startsWith("8.1.5"))
                    srid = 0;
                else
                    srid = OracleSRID.getSRIDFromCS(cs);
            }
            else
                throw new SQLException("Unable to get SRID - SpatialConnection required");
        }
        return srid;
    }

    /**
     * Build a WHERE-clause for a rectangular spatial query.
     * @param queryRect The search rectangle.
     * @param tableInfo structure describing the table.
     * @param cs CoordSys of the search rectangle.
     * @param params List of user-specified parameters.
     * @return A Where clause as a string.
     * @exception java.lang.Exception thrown if anything untoward occurs.
     */
    public String rectWhere(DoubleRect queryRect,
                            JdbcTableInfo tableInfo,
                            CoordSys cs,
                            ParamList params) throws Exception
    {
        if (params != null)
            searchMethod = params.getInt("SearchMethod",
                                         1);

        double[] coords;
        // first get the SRID we'll need for SDO_GEOMETRY
        Integer i = ((OracleGeometryMetadata)tableInfo.getMapCatalog()).getSRID();
        // null when the table has no SRID
        int srid = i==null? 0: i.intValue();

        // get query box and convert to table coordinate space
        CoordTransform queryTransform = new CoordTransform(((TableInfoImpl)tableInfo).getCoordSys(),
                                                           cs);
        // Copied so the in-place inverse transform leaves the caller's rectangle unchanged.
        DoubleRect table_rect = new DoubleRect(queryRect);
        // convert queryRect to table CS
        queryTransform.inverse(table_rect);

        // if Oracle9i convert the query rect using builtin function
        // otherwise insert the converted rectangle values into SDO_GEOMETRY
        StringBuffer where = new StringBuffer();
        where.append(buildOperatorStart(tableInfo));
        where.append(",");

        String queryWindow;

        if (isOracle9())
        {
            // wrap the query rectangle in SDO_CS.VIEWPORT_TRANSFORM
            // using the SRID of the table's coordinate system
            queryWindow = buildViewportTransform(((TableInfoImpl)tableInfo).getCoordSys(),
                                                 table_rect);
        }
        else
        {
            // insert numeric values for the whole SDO_GEOMETRY (rect)
            coords = new double[4];
            table_rect.get(coords, 2);
            // The catalog SRID is used only in this branch; 0, from a missing SRID, becomes null
            // in the geometry.
            queryWindow = buildSdoGeometry(srid, coords);
        }

        where.append(queryWindow);

        // Closes both parentheses opened by buildOperatorStart, e.g.
        // (MDSYS.SDO_FILTER(GEOM,<window>,'querytype=WINDOW') = 'TRUE').
        String filterParams = buildFilterSuffix(params, tableInfo);
        where.append(filterParams);

        return where.toString();
    }

    /**
     * Build a WHERE-clause for a radius-based spatial query.
     * Creates a bind object.
     * @param centre centre The basis for the search.
     * @param radius The search radius.
     * @param unit The radius unit.
     * @param tableInfo Structure describing the table.
     * @param cs CoordSys of the centre parameter.
     * @param params List of user-specified parameters.
     * @return Where clause as a string.
     * @exception java.lang.Exception thrown if anything untoward occurs.
     */
    public String radiusWhere(DoublePoint centre, double radius,
                              Unit unit,
                              JdbcTableInfo tableInfo,
                              CoordSys cs,
                              ParamList params) throws Exception
    {
        // Read once and cached on the builder; a missing property yields an empty string, leaving
        // names unquoted.
        if (quoteChar2 == null)
            // get quotechar property from query parms
            quoteChar2 =
                ((TableInfoImpl)tableInfo).getTableDesc().getString("quotechar", "");

        int srid = getSrid(((TableInfoImpl)tableInfo).getCoordSys());

        StringBuffer where = new StringBuffer();

        // Use CS transform to convert the center point into the layer's CS
        CoordTransform queryTransform =
            new CoordTransform(((TableInfoImpl)tableInfo).getCoordSys(),
                               cs);
        DoublePoint tableCentre = new DoublePoint(centre);
        queryTransform.inverse(tableCentre);

        // Called only for the column text, yet it still throws for search method 2 or an invalid
        // method, and it also resets mask.
        String operatorStart = buildOperatorStart(tableInfo);
        where.append("(MDSYS.SDO_WITHIN_DISTANCE(");
        // The text after the last '(' is the qualified column reference, already quoted with the
        // quote character.
        int paren = operatorStart.lastIndexOf("(");
        // append the spatial column reference
        where.append(operatorStart.substring(paren+1));
        where.append(", :1");
        PointGeometryImpl searchGeometry = new PointGeometryImpl(centre, cs);
        // Appended at the end; nothing in this class removes entries, so objects from every call
        // accumulate in order.
        boundObjects.insertElementAt(searchGeometry, boundObjects.size());
        where.append(",'distance= ").append(radius);
        // Only mile, meter and foot add a units clause; any other unit name sends the distance
        // without one.
        if (unit.getName().equals("mile"))
            where.append(" units=MILES");
        else if (unit.getName().equals("meter"))
            where.append(" units=METERS");
        else if (unit.getName().equals("foot"))
            where.append(" units=FEET");
        // close the quoted parameter string
        where.append("') = 'TRUE')");
        return where.toString();
    }

    /**
     * Build a WHERE-clause for an arbitrary-region based spatial query.
     * Creates a bind object.
     * @param searchRegion The basis for the search
     * @param tableInfo Structure describing the table.
     * @param cs CoordSys of the search boundary.
     * @param params List of user-specified parameters.
     * @return Where clause as a string.
     * @exception java.lang.Exception thrown if anything untoward occurs.
     */
    public String regionWhere(Geometry searchRegion,
                              JdbcTableInfo tableInfo,
                              CoordSys cs,
                              ParamList params) throws Exception
    {
        // Only type 3 is accepted; any other type throws before anything is bound.
        if (searchRegion.getType() != 3)
            throw new Exception("Feature not a region");

        if (params != null)
            searchMethod = params.getInt("SearchMethod",
                         1);

        // When the CoordSys match, the caller's own geometry is bound, so the SRID check below
        // clears the CoordSys on that same object.
        Geometry bindRegion;
        // Transform geometry into table's coord sys
        if (!searchRegion.getCoordSys().equals(((TableInfoImpl)tableInfo).getCoordSys()))
        {
            bindRegion =
                new VectorGeometryImpl((VectorGeometry)searchRegion,
                                       ((TableInfoImpl)tableInfo).getCoordSys());
        }
        else
            bindRegion = searchRegion;

        // don't save CoordSys if no srid in table
        if ((((OracleGeometryMetadata)tableInfo.getMapCatalog()).getSRID() == null))
            // remove cs so no SDO_SRID set in STRUCT
            ((GeometryImpl)bindRegion).setCoordSys(null);

        // Bound as :1 in the returned clause.
        boundObjects.insertElementAt(bindRegion, boundObjects.size());
        StringBuffer where = new StringBuffer();
        where.append(buildOperatorStart(tableInfo));
        where.append(", :1");

        String filterParams = buildFilterSuffix(params, tableInfo);
        where.append(filterParams);
        return where.toString();
    }

    /**
     * @return Vector of objects that are to be bound to the statement.
     */
    public Vector getBoundObjects()
    {
         // The field itself is returned, so later calls keep adding to the same vector the caller
         // holds.
         return boundObjects;
    }

    // for rectWhere, regionWhere and radiusWhere methods
    private String buildOperatorStart(JdbcTableInfo tableInfo) throws Exception
    {
        // The returned text opens two parentheses, which buildFilterSuffix closes.
        StringBuffer operatorStart = new StringBuffer();

        // Each case also sets the mask read by buildFilterSuffix, so this must run before the
        // suffix is built.
        switch (searchMethod)
        {
            case 1:
                operatorStart.append("(MDSYS.SDO_FILTER(");
                // The default filter
                mask = null;
                break;

            case 2:
                 // This does not have an equivalent Oracle search method.
                 throw new Exception("Oracle Spatial cannot do a Centroid search");

            case 3:
                operatorStart.append("(MDSYS.SDO_RELATE(");
                mask = "ANYINTERACT";
                break;

            case 4:
                operatorStart.append("(MDSYS.SDO_RELATE(");
                mask = "INSIDE+COVEREDBY";
                break;

            // Any value other than 1, 3 or 4 throws, including 5.
            default:
                throw new Exception("Invalid search method: "+searchMethod);
        }

        // colname goes here

        // see if we'll add quotechars
        if (quoteChar2 == null)
            // get quotechar property from query parms
            quoteChar2 =
                ((TableInfoImpl)tableInfo).getTableDesc().getString("quotechar", "");

        // Table or alias name and spatial column, quoted with the quotechar.
        if (tableInfo.getGeoTableAlias() != null)
           operatorStart.append(quoteChar2+tableInfo.getGeoTableAlias()+quoteChar2).append(".");
        else if (tableInfo.getGeoTable() != null)
            operatorStart.append(quoteChar2+tableInfo.getGeoTable()+quoteChar2).append(".");

        // Example with quote character " and alias a: (MDSYS.SDO_RELATE("a"."GEOM"
        operatorStart.append(quoteChar2+tableInfo.getSpatialCol()+quoteChar2);

        return operatorStart.toString();
    }

    // used in rectWhere to construct an SDO_GEOMETRY string
    // to insert into the query in place of the search geometry.
    private String buildSdoGeometry(int srid, double[] coords)
    {
        StringBuffer sdo_geom = new StringBuffer();

        if (isOracle815())
            // for Oracle 8.1.5 gtype = 3 for rectangles
            sdo_geom.append("MDSYS.SDO_GEOMETRY(3,");
        else
            // later versions use gtype = 2003 for rectangles
            sdo_geom.append("MDSYS.SDO_GEOMETRY(2003,");

        // SRID 0 is written as null so the literal geometry carries no SRID.
        if (srid != 0)
            sdo_geom.append(srid);
        else
            sdo_geom.append("null");
        sdo_geom.append(",null,");

        sdo_geom.append("MDSYS.SDO_ELEM_INFO_ARRAY(1,");
        if (isOracle815())
            // interpretation id for rectangle = 3 for 8.1.5
            sdo_geom.append("3");
        else
            // later versions use interpretation id = 1003
            sdo_geom.append("1003");

        // Interpretation 3 marks an optimized rectangle, so exactly four ordinates follow.
        sdo_geom.append(",3");
        sdo_geom.append("),");
        sdo_geom.append("MDSYS.SDO_ORDINATE_ARRAY(");
        // Oracle reads these as lower-left x,y then upper-right x,y.
        sdo_geom.append(coords[0]).append(",").append(coords[1]).append(",");
        sdo_geom.append(coords[2]).append(",").append(coords[3]).append(")");

        // closing parenthesis
        sdo_geom.append(")");

        return sdo_geom.toString();
    }
    /**
     * Just inside ±180 and ±90, so a clipped window stays strictly within the geodetic range.
     */
    private static final double MAX_LON = 179.99999;
    private static final double MAX_LAT = 89.99999;
    private static final double MIN_LON = -179.99999;
    private static final double MIN_LAT = -89.99999;
    private static final DoubleRect GEODETIC_BOUNDS = new DoubleRect(MAX_LON,MAX_LAT,MIN_LON,MIN_LAT);

    // to build query window rectangle via SDO_CS.VIEWPORT_TRANSFORM
    // for use with Oracle 9
    private String buildViewportTransform(CoordSys mapCoordSys, DoubleRect rect) throws Exception
    {
        // if the table CS is geodetic, intersect the search rect with
        // the edges of the earth and throw an exception if there is
        // no intersection

        DoubleRect viewRect = rect;

        // Only a geodetic table whose window extends past the bounds is clipped, e.g. x from 170
        // to 200 becomes 170 to 179.99999.
        if (OracleSRID.isGeodetic(mapCoordSys) && (!GEODETIC_BOUNDS.contains(rect)))
        {
            viewRect = GEODETIC_BOUNDS.intersection(rect);
            // A window wholly outside the bounds leaves nothing to search, so this throws instead
            // of sending an empty geometry.
            if (viewRect.isEmpty())
                throw new Exception("Invalid search rectangle ("+rect.xmin+','+rect.ymin+','+rect.xmax+','+rect.ymax+") for Oracle geodetic coordinate system");
        }

        StringBuffer sdo_cs = new StringBuffer();
        sdo_cs.append("SDO_CS.VIEWPORT_TRANSFORM(");
        // geom
        sdo_cs.append("MDSYS.SDO_GEOMETRY(2003,0,null,");
        sdo_cs.append("MDSYS.SDO_ELEM_INFO_ARRAY(1,1003,3),");
        sdo_cs.append("MDSYS.SDO_ORDINATE_ARRAY(");
        sdo_cs.append(viewRect.xmin).append(",").append(viewRect.ymin).append(",");
        sdo_cs.append(viewRect.xmax).append(",").append(viewRect.ymax).append(")");
        sdo_cs.append("),");
        // SRID
        sdo_cs.append(OracleSRID.getSRIDFromCS(mapCoordSys));
        // Finish
        sdo_cs.append(")");

        return sdo_cs.toString();
    }

    // for rectWhere and regionWhere methods
    private String buildFilterSuffix(ParamList params, JdbcTableInfo tableInfo)
    {
        // A null params means no caller filter text.
        String filterparams = "";
        String querytype = "querytype=WINDOW";

        if ((tableInfo instanceof O8iTableInfo) &&
            (((O8iTableInfo)tableInfo).isPointGeometryTable()))
        {
            // The point hint is part of the default querytype, so it is dropped when the caller
            // supplies its own querytype.
            querytype = querytype + " LAYER_GTYPE=POINT";
        }

        if (params != null)
            filterparams = params.getString("filterparams", "");

        StringBuffer filterSuffix = new StringBuffer();
        // Caller text comes first, with single quotes doubled so it cannot end the literal; any
        // computed mask and querytype follow it.
        filterSuffix.append(",'").append(quoteLiteralText(filterparams));

        String sep = "";
        if (filterparams.length() == 0)
            sep = "";
        else
            sep = " ";

        // Case-insensitive substring test: any occurrence of "mask" or "querytype" suppresses the
        // computed value, e.g. MASK=TOUCH with method 3 gives 'MASK=TOUCH querytype=WINDOW'.
        String check2 = filterparams.toLowerCase();
        // check to see if a mask was given by caller
        // if not apply any calculated mask.
        if (mask != null)
        {
            if (check2.indexOf("mask") == -1)
            {
                filterSuffix.append(sep).append("mask=").append(mask);
                sep = " ";
            }
        }

        // append the querytype after any mask unless the caller gave one
        if (check2.indexOf("querytype") == -1)
        {
            filterSuffix.append(sep).append(querytype);
            sep = " ";
        }

        // Closes the parameter literal and the two parentheses opened by buildOperatorStart.
        filterSuffix.append("') = 'TRUE')");

        return filterSuffix.toString();
    }

    // doubles single quotes so the text stays inside a quoted SQL literal
    private static String quoteLiteralText(String text)
    {
        // Example: it's becomes it''s; text without quotes is returned unchanged.
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c == '\'')
                sb.append('\'');
            sb.append(c);
        }
        return sb.toString();
    }
}

package com.zalberio.spatialj.query.ius;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.coordsys.CoordTransform;
import com.zalberio.dp.Geometry;
import com.zalberio.dp.PointList;
import com.zalberio.dp.VectorGeometry;
import com.zalberio.dp.jdbc.JdbcTableInfo;
import com.zalberio.dp.util.TableInfoImpl;
import com.zalberio.dp.util.VectorGeometryImpl;
import com.zalberio.spatialj.query.QueryClauseBuilder;
import com.zalberio.unit.AngularUnit;
import com.zalberio.unit.Unit;
import com.zalberio.util.DoublePoint;
import com.zalberio.util.DoubleRect;
import com.zalberio.util.ParamList;

public class StWhereBuilder extends QueryClauseBuilder
{
   /**
     * Build a WHERE-clause for a rectangular spatial query.
     * @param queryRect The search rectangle
     * @param tableInfo Structure describing the table.
     * @param cs CoordSys of the search rectangle
     * @param params List of user-specified parameters
     * @return Where clause
     * @exception java.lang.Exception thrown if anything untoward occurs.
     */
    public String rectWhere(DoubleRect queryRect, JdbcTableInfo tableInfo,
            CoordSys cs, ParamList params) throws Exception
    {
        // if query table, we need to parse it to look for spatial functions

        if (tableInfo.isQuery()) {
            String query = tableInfo.getQuery();
            // The padded spaces match WHERE only as a separate word, case-insensitively; a WHERE
            // at the very start of the text or after a newline is not found.
            int whereIndex = query.toUpperCase().indexOf(" WHERE ");
            // Only a query containing WHERE is checked, and the ST_ or HG_ test scans only the
            // text from WHERE onwards, so such text there makes this method return null instead
            // of a clause.
            if (whereIndex != -1) {
                // look for ST function in where clause
                String whereText = query.toUpperCase().substring(whereIndex);
                if (whereText.indexOf("ST_") != -1 ||
                        whereText.indexOf("HG_") != -1) {
                    // don't add the where clause
                    return null;
                }
            }
        }

        StringBuffer whereClause = new StringBuffer();
        // The transform maps table CS to query CS, so inverse() below takes the rectangle from the
        // query CS back into the table CS.
        CoordTransform queryTransform = new CoordTransform(((TableInfoImpl)tableInfo).getCoordSys(),
                cs);
        // Copied so the in-place inverse transform leaves the caller's rectangle unchanged.
        DoubleRect table_rect = new DoubleRect(queryRect);
        queryTransform.inverse(table_rect);  // convert queryRect to table CS

        // The operator text is left open; hg_box supplies its second argument and the final ')'
        // closes it, e.g. st_overlaps(t.geom, hg_box(0.0,0.0,10.0,5.0)).
        whereClause.append(buildSearchOperator(params, tableInfo));
        whereClause.append(", hg_box(");

        whereClause.append(table_rect.xmin).append(",").append(table_rect.ymin);
        whereClause.append(",").append(table_rect.xmax).append(",").append(table_rect.ymax);
        whereClause.append("))");

        return whereClause.toString();
    }
    /**
     * Build a WHERE-clause for a radius-based spatial query.
     * @param centre The basis for the search
     * @param radius The search radius
     * @param unit The radius unit
     * @param tableInfo Structure describing the table.
     * @param cs CoordSys of the centre point.
     * @param params List of user-specified parameters
     * @return Where clause
     * @exception java.lang.Exception thrown if anything untoward occurs.
     */
    public String radiusWhere(DoublePoint centre, double radius,
                              Unit unit,
            JdbcTableInfo tableInfo,
            CoordSys cs,
            ParamList params) throws Exception
    {
        StringBuffer where = new StringBuffer();
        CoordTransform queryTransform = new CoordTransform(((TableInfoImpl)tableInfo).getCoordSys(),
                                                           cs);
        DoublePoint table_centre = new DoublePoint(centre);
        queryTransform.inverse(table_centre);  // convert centre to table CS

        // hg_circle always receives the radius in degrees, converted from the caller's unit.
        double radiusDeg = AngularUnit.degree.convert(radius, unit);

        where.append(buildSearchOperator(params, tableInfo));
        where.append(", hg_circle(");
        where.append(table_centre.toSpatialString()).append(",");
        where.append(radiusDeg).append("))");
        return where.toString();
    }

    /**
     * Build a WHERE-clause for an arbitrary-region based spatial query.
     * @param searchRegion The region to search with
     * @param tableInfo Structure describing the table.
     * @param cs CoordSys of the search region.
     * @param params List of user-specified parameters
     * @return Where clause
     * @exception java.lang.Exception thrown if anything untoward occurs.
     */
    public String regionWhere(Geometry searchRegion,
                              JdbcTableInfo tableInfo,
                              CoordSys cs,
                              ParamList params) throws Exception
    {
        // Only type 3 is accepted; any other type throws before any SQL is built.
        if (searchRegion.getType() != 3)
            throw new Exception("Feature not a region");
        String py;
        StringBuffer where = new StringBuffer();

        // Transform geometry into table's coord sys
        Geometry vectorRegion = new VectorGeometryImpl(
                (VectorGeometry) searchRegion,
                ((TableInfoImpl) tableInfo).getCoordSys());

        // One point object is reused for every vertex, so after the loop it holds the ring's last
        // vertex for the closing check.
        DoublePoint point = new DoublePoint();
        where.append(buildSearchOperator(params, tableInfo));
        where.append(", 'LIST{");
        // Each point list becomes one ST_POLYGON inside the outer LIST{...}, comma-separated.
        int listCount = ((VectorGeometry)vectorRegion).getPointListCount();
        for (int i = 0; i < listCount; i++)
        {
            // Lists are read in sequence, so exactly getPointListCount calls are made.
            PointList pl = ((VectorGeometry)vectorRegion).getNextPointList();
            int pListNumCoords = pl.getPointCount();
            // Coordinates arrive interleaved as x,y pairs, so four points fill eight slots.
            double[] points = new double[pListNumCoords * 2];
            pl.getNextPoints(points, 0, pListNumCoords);
            int loopLimit = pListNumCoords * 2;
            int pIndex = 0;
            boolean first = true;
            DoublePoint startPoint = null;
            if (i > 0)
                where.append(",");
            py = "ST_POLYGON(ST_POLYLINE(LIST{";
            where.append(py);
            while(pIndex < loopLimit)
            {
                // Java evaluates arguments left to right, so the first increment reads x and the
                // second reads y.
                point.set(points[pIndex++], points[pIndex++]);
                if (!first)
                    where.append(",");
                else
                {
                    // A copy is needed because point is overwritten on every pass.
                    startPoint = new DoublePoint(point);
                    first = false;
                }
                where.append(point.toSpatialString());
            }
            // close the ring if the last point differs from the first
            if (!point.equals(startPoint))
            {
                where.append(",");
                where.append(startPoint.toSpatialString());
            }
            where.append("}))");
        }
        where.append("}')");
        return where.toString();
    }

    private String buildSearchOperator(ParamList params, JdbcTableInfo tableInfo) throws Exception
    {
        int searchMethod = 1; // default for IUS

        // see if we are overriding the default search method

        if (params != null) {
            // A missing SearchMethod parameter also yields 1.
            searchMethod = params.getInt("SearchMethod", 1);
        }

        StringBuffer searchOp = new StringBuffer();
        // Methods 1 and 3 produce the same operator here; method 2 tests the column's centroid, so
        // its hg_centroid call is closed after the column name.
        switch (searchMethod) {
            case 1:
                searchOp.append("st_overlaps(");
                break;
            case 2:
                searchOp.append("st_contained_by(hg_centroid(");
                break;
            case 3:
                searchOp.append("st_overlaps(");
                break;
            case 4:
                searchOp.append("st_contained_by(");
                break;
            case 5:
                searchOp.append("st_contains(");
                break;
            default:
                // Any value outside 1 to 5 throws rather than falling back to the default.
                throw new Exception("Invalid search method: "+searchMethod);
        }

        // colname goes here

        if (tableInfo.getGeoTableAlias() != null)
            searchOp.append(tableInfo.getGeoTableAlias()).append(".");
        else if (tableInfo.getGeoTable() != null)
            searchOp.append(tableInfo.getGeoTable()).append(".");

        // The alias takes precedence over the table name; with neither, the column is unqualified.
        // The operator's own parenthesis stays open, e.g. method 2 gives
        // st_contained_by(hg_centroid(t.geom).
        searchOp.append(tableInfo.getSpatialCol());
        // close the hg_centroid call
        if (searchMethod == 2)
             searchOp.append(")");

        return searchOp.toString();
    }
}

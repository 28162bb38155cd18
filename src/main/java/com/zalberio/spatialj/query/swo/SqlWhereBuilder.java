/*
 * Builds SQL WHERE fragments that test a table's spatial column against a rectangle, a circle or a
 * region given in the caller's coordinate system. Each public method first takes the
 * column-and-operator prefix from buildSearchPrefix, then appends a spatial literal whose closing
 * brackets must match the parenthesis that prefix leaves open. Rectangles and centers are moved
 * into the table's coordinate system with CoordTransform.inverse; regions are converted by
 * wrapping them in VectorGeometryImpl. The inherited quoteChar is filled on first use and kept for
 * later calls.
 */
package com.zalberio.spatialj.query.swo;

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

public class SqlWhereBuilder extends QueryClauseBuilder {

	/**
	 * For RECT search method.
	 * @see com.zalberio.spatialj.query.QueryWhereBuilder#rectWhere(com.zalberio.util.DoubleRect, com.zalberio.dp.jdbc.JdbcTableInfo, com.zalberio.coordsys.CoordSys, com.zalberio.util.ParamList)
	 */
	public String rectWhere(DoubleRect rect, JdbcTableInfo tableInfo, CoordSys coordSys, ParamList params) throws Exception {
		StringBuffer whereStr = new StringBuffer();
		// The transform is built from the table's system to the caller's, so applying inverse to
		// the copied rectangle takes the search area into the table's coordinates.
		CoordTransform coordTransform = new CoordTransform(((TableInfoImpl)tableInfo).getCoordSys(), coordSys);
		DoubleRect newSearchRect = new DoubleRect(rect);
		coordTransform.inverse(newSearchRect);
		
		whereStr.append(buildSearchPrefix(params, tableInfo));
		
		// Five points are written, the last repeating the first, so the polyline forms a closed
		// ring: lower-left, lower-right, upper-right, upper-left, lower-left.
		whereStr.append("ST_SpatialObject(ST_POLYGON(ST_POLYLINE(LIST{");
		
		//LL
		whereStr.append("ST_POINT(").append(newSearchRect.xmin).append(",").append(newSearchRect.ymin).append(")");
		//LR
		whereStr.append(",ST_POINT(").append(newSearchRect.xmax).append(",").append(newSearchRect.ymin).append(")");
		//UR
		whereStr.append(",ST_POINT(").append(newSearchRect.xmax).append(",").append(newSearchRect.ymax).append(")");
		//UL
		whereStr.append(",ST_POINT(").append(newSearchRect.xmin).append(",").append(newSearchRect.ymax).append(")");
		//LL
		whereStr.append(",ST_POINT(").append(newSearchRect.xmin).append(",").append(newSearchRect.ymin).append(")");

		// The } ends LIST, then one ) each for ST_POLYLINE, ST_POLYGON and ST_SpatialObject; the
		// fourth ) closes the parenthesis the prefix left open, e.g. after "overlaps mer(".
		whereStr.append("}))))");
		return whereStr.toString();		
	}

	/**
	 * For CIRCLE search method.
	 * @see com.zalberio.spatialj.query.QueryWhereBuilder#radiusWhere(com.zalberio.util.DoublePoint, double, com.zalberio.unit.Unit, com.zalberio.dp.jdbc.JdbcTableInfo, com.zalberio.coordsys.CoordSys, com.zalberio.util.ParamList)
	 */
	public String radiusWhere(DoublePoint center, double radius, Unit radiusUnit, JdbcTableInfo tableInfo, CoordSys coordSys, ParamList params)	throws Exception {
		StringBuffer whereStr = new StringBuffer();
		CoordTransform coordTransform = new CoordTransform(((TableInfoImpl)tableInfo).getCoordSys(), coordSys);
		DoublePoint newCenter = new DoublePoint(center);
		coordTransform.inverse(newCenter);

		// The radius is converted to degrees whatever unit it arrives in.
		double newRadius = AngularUnit.degree.convert(radius, radiusUnit);
		
		whereStr.append(buildSearchPrefix(params, tableInfo));
		
		whereStr.append("hg_circle(");
		// The first ) ends hg_circle and the second closes the prefix's open parenthesis.
		whereStr.append(newCenter.toSpatialString()).append(",").append(newRadius).append("))");
		return whereStr.toString();
	}

	/**
	 * For POLYGON search method.
	 * @see com.zalberio.spatialj.query.QueryWhereBuilder#regionWhere(com.zalberio.dp.Geometry, com.zalberio.dp.jdbc.JdbcTableInfo, com.zalberio.coordsys.CoordSys, com.zalberio.util.ParamList)
	 */
	public String regionWhere(Geometry region, JdbcTableInfo tableInfo,	CoordSys coordSys, ParamList params) throws Exception {
		// 3 is the region geometry type
		if(region.getType() != 3) {
			throw new Exception("Feature not a region");
		}
		StringBuffer whereStr = new StringBuffer();

		//convert input region to same coordSys as tableInfo
		VectorGeometry regionVG = new VectorGeometryImpl((VectorGeometry)region, ((TableInfoImpl)tableInfo).getCoordSys());
		
		// Reused for every point; after the inner loop it holds the ring's last point, which the
		// closing check compares with the first.
		DoublePoint prevPoint = new DoublePoint();

		whereStr.append(buildSearchPrefix(params, tableInfo));
		
		whereStr.append("ST_SpatialObject(LIST{");
		// Each point list becomes one comma-separated ST_POLYGON inside the LIST, read in order by
		// one getNextPointList call per index.
		int regionCount = regionVG.getPointListCount();
		for(int i = 0; i < regionCount; i++) {
			PointList pl = regionVG.getNextPointList();
			
			int npts = pl.getPointCount();
			double[] xys = new double[npts*2];
			pl.getNextPoints(xys, 0, npts);
			
			int startIdx = 0;
			int endIdx = npts*2;
			
			if(i > 0) {
				whereStr.append(",");
			}

			whereStr.append("ST_POLYGON(ST_POLYLINE(LIST{");
			DoublePoint startPoint = null;
			boolean first = true;
			for (int k = startIdx; k < endIdx; k++) {					
				// k advances twice per pass: xys[k++] reads x at an even index, y comes from the
				// next odd index, and the loop's k++ moves to the next pair, so four points give k
				// = 0, 2, 4, 6.
				prevPoint.set(xys[k++], xys[k]);

				if (!first) {
					whereStr.append(",");						
				}
				else {
					// A copy is kept because prevPoint is overwritten on the next pass.
					startPoint = new DoublePoint(prevPoint);
					first = false;						
				}
				
				whereStr.append(prevPoint.toSpatialString());
			}
			
			// close the ring if the last point differs from the first
			if (!prevPoint.equals(startPoint)) {
				whereStr.append(",");
				whereStr.append(startPoint.toSpatialString());
			}
			
			whereStr.append("}))");
		}
		
		// Closes the outer LIST, ST_SpatialObject, and the prefix's open parenthesis.
		whereStr.append("}))");		
		return whereStr.toString();

	}
	
	/**
	 * Build the prefix of the where clause, e.g.
	 * mer("testtable"."shape") overlaps mer(
	 * @throws Exception 
	 */
	private String buildSearchPrefix(ParamList params, JdbcTableInfo tableInfo) throws Exception {
		// Method 1 applies when params is null; 1 is also the fallback passed to getInt.
		int searchMethod = 1;
		if(params != null) {
			searchMethod = params.getInt("SearchMethod" , 1);
		}
		StringBuffer whereStr = new StringBuffer();
		
		if(quoteChar == null) {
			// Set only while still null, so the first table seen fixes the quote character for
			// later calls on this builder.
			quoteChar = tableInfo.getQuoteChar();
		}

		//first determine the function to apply to table spatial column
		//default 'mer'
		if(searchMethod == 2) {
			whereStr.append("centroid(");
		}
		else if(searchMethod == 1) {
			whereStr.append("mer(");
		}
		
		// The column is qualified by the alias if set, else by the table name, else left bare.
		if(tableInfo.getGeoTableAlias() != null) {
			whereStr.append(quoteChar).append(tableInfo.getGeoTableAlias()).append(quoteChar);
			whereStr.append(".");
		}
		else if(tableInfo.getGeoTable() != null){
			whereStr.append(quoteChar).append(tableInfo.getGeoTable()).append(quoteChar);
			whereStr.append(".");
		}
		whereStr.append(quoteChar).append(tableInfo.getSpatialCol()).append(quoteChar);
		
		if(searchMethod == 2) {
			whereStr.append(")");
		}
		else if(searchMethod == 1) {
			whereStr.append(")");
		}
		
		// Methods 1 and 2 wrap the column in mer( or centroid( and methods 3 to 5 leave it bare.
		// With quote ", alias t and column geom, method 1 gives mer("t"."geom") overlaps mer( and
		// method 3 gives "t"."geom" overlaps (. Other numbers throw.
		switch(searchMethod) {
		case 1:
			whereStr.append(" overlaps mer(");
			break;
		
		case 2:
			whereStr.append(" is contained by (");
			break;
			
		case 3:
			whereStr.append(" overlaps (");
			break;
			
		case 4:
			whereStr.append(" is contained by (");
			break;
			
		case 5:
			whereStr.append(" contains (");
			break;

		default:
			throw new Exception("Invalid search method: " + searchMethod);
		}
		
		return whereStr.toString();		
	};
}

package com.zalberio.spatialj.query.xy;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.coordsys.CoordTransform;
import com.zalberio.dp.Geometry;
import com.zalberio.dp.jdbc.JdbcTableInfo;
import com.zalberio.dp.jdbc.xy.XYMapCatalog;
import com.zalberio.dp.util.TableInfoImpl;
import com.zalberio.spatialj.query.QueryClauseBuilder;
import com.zalberio.unit.AngularUnit;
import com.zalberio.unit.Unit;
import com.zalberio.util.DoublePoint;
import com.zalberio.util.DoubleRect;
import com.zalberio.util.ParamList;

import java.util.Vector;

/**
 * Builds plain comparisons on the table's x and y columns. Circles and regions are turned into a
 * rectangle and handed to rectWhere.
 */
public class XyWhereBuilder extends QueryClauseBuilder {

	/**
	 * For RECT search method.
	 * @see com.zalberio.spatialj.query.QueryWhereBuilder#rectWhere(com.zalberio.util.DoubleRect, com.zalberio.dp.jdbc.JdbcTableInfo, com.zalberio.coordsys.CoordSys, com.zalberio.util.ParamList)
	 */
	public String rectWhere(DoubleRect rect, JdbcTableInfo tableInfo, CoordSys coordSys, ParamList params) throws Exception {
		StringBuffer whereStr = new StringBuffer();
		String xcol = null;
		String ycol = null;
		
		if(quoteChar == null) {
			quoteChar = tableInfo.getQuoteChar();
		}

		// Called only to reject an invalid SearchMethod. Its result is not used, and every valid
		// method yields the same clause.
		searchMethod(params, tableInfo);
		CoordTransform coordTransform = new CoordTransform(((TableInfoImpl)tableInfo).getCoordSys(), coordSys);
		DoubleRect newSearchRect = new DoubleRect(rect);
		coordTransform.inverse(newSearchRect);
		
		//build where clause
		XYMapCatalog cat = (XYMapCatalog)tableInfo.getMapCatalog();
		xcol = quoteChar + cat.getXcolname() + quoteChar;
		ycol = quoteChar + cat.getYcolname() + quoteChar;
		
		//append xcol suffix
		whereStr.append(xcol + "<=" + newSearchRect.xmax);
		whereStr.append(" and ");
		whereStr.append(xcol + ">=" + newSearchRect.xmin);
		whereStr.append(" and ");
		
		//append ycol suffix
		whereStr.append(ycol + "<=" + newSearchRect.ymax);
		whereStr.append(" and ");
		whereStr.append(ycol + ">=" + newSearchRect.ymin);

		return whereStr.toString();		
	}

	/**
	 * For CIRCLE search method.
	 * @see com.zalberio.spatialj.query.QueryWhereBuilder#radiusWhere(com.zalberio.util.DoublePoint, double, com.zalberio.unit.Unit, com.zalberio.dp.jdbc.JdbcTableInfo, com.zalberio.coordsys.CoordSys, com.zalberio.util.ParamList)
	 */
	public String radiusWhere(DoublePoint center, double radius, Unit radiusUnit, JdbcTableInfo tableInfo, CoordSys coordSys, ParamList params)	throws Exception {
		// SearchMethod is checked before the rectangle is built, and checked again inside
		// rectWhere.
		searchMethod(params, tableInfo);

		// The box is built in the caller's coordinate system, so the radius is taken into its unit
		// (degrees for longitude/latitude).
		Unit csUnit = coordSys.getUnit();
		double r = (csUnit == null) ? AngularUnit.degree.convert(radius, radiusUnit) : csUnit.convert(radius, radiusUnit);
		DoubleRect rect = new DoubleRect(center, r, r);

		return rectWhere(rect, tableInfo, coordSys, params);
	}

	/**
	 * For POLYGON search method.
	 * @see com.zalberio.spatialj.query.QueryWhereBuilder#regionWhere(com.zalberio.dp.Geometry, com.zalberio.dp.jdbc.JdbcTableInfo, com.zalberio.coordsys.CoordSys, com.zalberio.util.ParamList)
	 */
	public String regionWhere(Geometry region, JdbcTableInfo tableInfo,	CoordSys coordSys, ParamList params) throws Exception {
		searchMethod(params, tableInfo);
		DoubleRect bounds = region.getBounds();
		// The region bounds are in the caller's coordinate system and are transformed into
		// table coordinates by rectWhere.
		return rectWhere(bounds, tableInfo, coordSys, params);
	}

	public Vector getBoundObjects() {
		return null;
	}
	
	/**
	 * Validates the search method given in the parameters.
	 */
	public String searchMethod(ParamList params, JdbcTableInfo tableInfo) throws Exception{
		int searchMethod = 1;
		if(params != null) {
			searchMethod = params.getInt("SearchMethod" , 1);
		}

		switch(searchMethod) {
		case 1:
			break;
		
		case 2:
			break;
			
		case 3:
			break;
			
		case 4:
			break;
			
		case 5:
			break;

		default:
			throw new Exception("Invalid search method: " + searchMethod);
		}
		return null;
	}
}

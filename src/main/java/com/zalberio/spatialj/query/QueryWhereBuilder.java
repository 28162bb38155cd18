package com.zalberio.spatialj.query;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.dp.Attribute;
import com.zalberio.dp.ConversionException;
import com.zalberio.dp.Geometry;
import com.zalberio.dp.PrimaryKey;
import com.zalberio.dp.jdbc.JdbcTableInfo;
import com.zalberio.unit.Unit;
import com.zalberio.util.DoublePoint;
import com.zalberio.util.DoubleRect;
import com.zalberio.util.ParamList;

import java.util.Vector;

public interface QueryWhereBuilder {

   /**
    * Build a filter based on the specified rectangle.
    *
    * @param dr the rectangle against which features are to be searched.
    * @param ti the table being queried
    * @param cs the coordinate system of the search rectangle
    * @param pl the param list associated with the call - allows extensions and
    *        method constraints to be included.
    * @return the filter
    * @exception Exception on error
    */
   String rectWhere(DoubleRect dr, JdbcTableInfo ti, CoordSys cs, ParamList pl) throws Exception;

   /**
    * Build a filter based on the specified point and distance
    *
    * @param dp the point around which the search is to be performed
    * @param radius the search distance
    * @param unit the unit of the search distance
    * @param ti the table being queried
    * @param cs the coordinate system of the search point
    * @param pl the param list associated with the call - allows extensions and
    *        method constraints to be included.
    * @return the filter
    * @exception Exception on error
    */
   String radiusWhere(DoublePoint dp, double radius, Unit unit, JdbcTableInfo ti, CoordSys cs, ParamList pl) throws Exception;

   /**
    * Build a filter based on the search region.
    *
    * @param searchRegion the limiting polygon
    * @param ti the table being queried
    * @param cs the coordinate system of the search region
    * @param pl the param list associated with the call - allows extensions and
    *        method constraints to be included.
    * @return the filter
    * @exception Exception on error
    */
   String regionWhere(Geometry searchRegion, JdbcTableInfo ti, CoordSys cs, ParamList pl)
                      throws Exception;

   /**
    * Build a filter based on primary key values.
    *
    * @param ti the table having the key.
    * @param key[] the primary key values
    * @param pl the param list associated with the call - allows extensions and
    *        method constraints to be included.
    * @return the filter
    * @exception Exception on error
    */
   String keyWhere(JdbcTableInfo ti, PrimaryKey key[], ParamList pl) throws Exception;

   /**
    * Build filter based on the specified attribute value
    *
    * @param ti the table being queried
    * @param value the value to match in the query
    * @param colName the name of the column to be matched
    * @param pl the param list associated with the call - allows extensions and
    *        method constraints to be included.
    * @return the filter
    * @exception ConversionException on error
    */
   String attrWhere(JdbcTableInfo ti, Attribute value, String colName, ParamList pl) throws ConversionException;

   /**
    * Build a filter based on the parameters supplied in the param list. This
    * allows the spatial search to be constrained by other criteria which are
    * specific to the underlying target.
    *
    * @param pl contains the information to be used in developing the filter
    * @return the filter
    */
   String paramWhere(ParamList pl);

   /**
    * Used to find the objects bound to the query.
    *
    * @return the list of bound objects
    */
   Vector getBoundObjects();
}

/*
 * Keeps the names of the X and Y columns holding a point table's coordinates, taken either from
 * the xcolumn and ycolumn table parameters or from the XCOLUMNNAME and YCOLUMNNAME fields of a
 * catalog row. A name already set is not overwritten by the catalog row, and names taken from the
 * row are copied back into the table parameters.
 */
package com.zalberio.dp.jdbc.xy;

import com.zalberio.dp.jdbc.JdbcMapCatalog;
import com.zalberio.util.ParamList;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Map catalog holding the X and Y column names of a point table.
 */
public class XYMapCatalog extends JdbcMapCatalog
{
    /**
     * Null until set, in which case the getters return null and hasSpatialColumn reports no
     * spatial column.
     */
    protected String xcolname;
    protected String ycolname;
    
    
    public XYMapCatalog()
    {
        super();
    }
    
    
    public String getXcolname()
    {
        return xcolname;
    }
    
    public String getYcolname()
    {
        return ycolname;
    }
    
    
    protected void setSpatialColumnFromParams(ParamList tableParams)
    {
        xcolname=tableParams.getString("xcolumn",null);
        ycolname=tableParams.getString("ycolumn",null);
    }
    
    
    protected boolean hasSpatialColumn()
    {
        boolean rc=false;
        // Both names are required; a table with only an X column counts as having no spatial
        // column.
        if (xcolname!=null && ycolname!=null) rc=true;
        return rc;
    }
    
    
    protected void setSpatialColumnFromResultSet(ResultSet rs, ParamList tableParams) throws SQLException
    {
        
        //take the X and Y column names from the catalog row unless already set
        String xcolumnName = rs.getString("XCOLUMNNAME");
        // Trimmed so stored names carry no padding; a name that is blank trims to empty and is
        // ignored below.
        if (xcolumnName != null) xcolumnName = xcolumnName.trim();
        String ycolumnName = rs.getString("YCOLUMNNAME");
        if (ycolumnName != null) ycolumnName = ycolumnName.trim();
        
        // Example: with xcolname null and XCOLUMNNAME "  LON ", xcolname and the xcolumn parameter
        // both become "LON". If xcolumn was already set from params, the row's value is dropped.
        if (xcolname == null && xcolumnName != null && xcolumnName.length() != 0) {
            xcolname=xcolumnName;
            tableParams.put("xcolumn",xcolname);
        }
        if (ycolname == null && ycolumnName != null && ycolumnName.length() != 0) {
            ycolname=ycolumnName;
            tableParams.put("ycolumn",ycolname);
        }
    }
}

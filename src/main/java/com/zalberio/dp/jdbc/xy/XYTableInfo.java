package com.zalberio.dp.jdbc.xy;

import com.zalberio.dp.jdbc.JdbcTableInfo;
import com.zalberio.util.ParamList;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class XYTableInfo extends JdbcTableInfo
{
    
    /**
     * For example, with X column LON, Y column LAT and a double-quote quoteChar, spatialCol
     * becomes LON","LAT.
     */
    public XYTableInfo (ParamList params, XYMapCatalog mc, ResultSetMetaData rsmd, boolean autokey) throws SQLException, Exception
    {
        // The base constructor runs first, so the spatialCol set below replaces whatever value it
        // derived.
        super(params, mc, rsmd, autokey);
        //the spatial column is the X and Y column names joined by a quoted comma
        spatialCol = new String(mc.getXcolname() + quoteChar+","+quoteChar+mc.getYcolname());
    }
    
    public XYTableInfo (ParamList tableParamList, XYMapCatalog mc, ResultSet rs_rsmd, boolean autokey, Connection conn) throws SQLException, Exception
    {
        super(tableParamList, mc, rs_rsmd, autokey, conn);
        //the spatial column is the X and Y column names joined by a quoted comma
        spatialCol = new String(mc.getXcolname() + quoteChar+","+quoteChar+mc.getYcolname());
    }
    
    public void initDatabaseSpecificValues()
    {
        spatialTypeName = "DUMMY_NOT_USED";
        autoKeySupport = false;
        dbmsType = "XY";
        
    }
}

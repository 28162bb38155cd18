package com.zalberio.dp.jdbc.xy;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.dp.jdbc.DBConnection;
import com.zalberio.dp.jdbc.JdbcFeatureSet;
import com.zalberio.dp.jdbc.JdbcMapCatalog;
import com.zalberio.dp.jdbc.JdbcTableInfo;
import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.geom.curve.PointGeometry2;
import com.zalberio.util.ParamList;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A class representing a set of records for a point query
 * Provide methods to map database Xcol and Ycol into Geometry2 objects
 * The user can then retrieve PointGeometry2 objects when they iterate through the FeatureSet
 */
public class XYPointRecordSet extends JdbcFeatureSet {
    public XYPointRecordSet(DBConnection connectProperties, Connection conn, ResultSet resultSet,JdbcTableInfo jdbcTableInfo, CoordSys coordSys, ParamList tableParams, Object retrievalCriteria) throws SQLException, Exception {
        super(connectProperties, conn, resultSet, jdbcTableInfo, coordSys, tableParams, retrievalCriteria );
    }
    
    public XYPointRecordSet(DBConnection connectProperties, Connection conn, ResultSet resultSet,JdbcTableInfo jdbcTableInfo, CoordSys coordSys, ParamList tableParams) throws SQLException, Exception {
        super(connectProperties, conn, resultSet, jdbcTableInfo, coordSys, tableParams);
    }
    public Geometry2 getGeometry(ResultSet rset, JdbcTableInfo tableInfo) throws SQLException, Exception
    {
        // X and Y values for the point are read from the columns named in the XY map catalog.
        // If either column is not found in the table, no point is created and null is returned.
        PointGeometry2 point = null;
        
        JdbcMapCatalog mapCatalog;
        mapCatalog = (JdbcMapCatalog)tableInfo.getMapCatalog();
        
        // The table's catalog must be an XYMapCatalog or this cast fails.
        XYMapCatalog xymapCatalog = (XYMapCatalog)mapCatalog;
        
        String xcolname = xymapCatalog.getXcolname();
        String ycolname = xymapCatalog.getYcolname();
        
        // These indexes only check that both columns are present. The values themselves are read
        // by column name.
        int x = tableInfo.getColumnIndex(xcolname);
        int y = tableInfo.getColumnIndex(ycolname);
        
        if(x == -1 || y == -1)    {
            //not a point table, x,y entries couldn't be found, so no point is returned
        }
        else {
            // JDBC getDouble returns 0 for SQL NULL, so a row whose X or Y is null becomes a point
            // at that 0 coordinate rather than no point.
            point = new PointGeometry2(rset.getDouble(xcolname), rset.getDouble(ycolname), tableInfo.getCoordSys());
        }
        return point;
    }
}

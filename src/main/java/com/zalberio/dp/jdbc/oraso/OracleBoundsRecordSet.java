package com.zalberio.dp.jdbc.oraso;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.dp.jdbc.DBConnection;
import com.zalberio.dp.jdbc.JdbcFeatureSet;
import com.zalberio.dp.jdbc.JdbcTableInfo;
import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.geom.curve.LineString;
import com.zalberio.util.ParamList;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * A class representing a set of records for a bounds query.
 * Provide methods to map database geometry into rectangles.
 * The user can then retrieve LineString objects when they iterate through the FeatureSet.
 */
public class OracleBoundsRecordSet extends JdbcFeatureSet
{
    public OracleBoundsRecordSet(DBConnection connectProperties, Connection conn, ResultSet resultSet, JdbcTableInfo jdbcTableInfo, CoordSys coordSys, ParamList tableParams, Object retrievalCriteria) throws SQLException, Exception {

        super(connectProperties, conn, resultSet, jdbcTableInfo, coordSys, tableParams, retrievalCriteria );
    }

    public OracleBoundsRecordSet(DBConnection connectProperties, Connection conn, ResultSet resultSet, JdbcTableInfo jdbcTableInfo, CoordSys coordSys, ParamList tableParams) throws SQLException, Exception {

        super(connectProperties, conn, resultSet, jdbcTableInfo, coordSys, tableParams);

    }


    // a result set of exactly MIN_X, MIN_Y, MAX_X, MAX_Y is turned into a closed rectangle outline
    public Geometry2 getGeometry(ResultSet rset, JdbcTableInfo tableInfo) throws SQLException, Exception {
        tableInfo.getSpatialColIndex();

        Geometry2 geom2 = null;

        boolean isBounds = false;
        ResultSetMetaData rsmd = rset.getMetaData();
        int columns = rsmd.getColumnCount();
        // Only a result of exactly four columns named MIN_X, MIN_Y, MAX_X, MAX_Y in that order
        // (case ignored) counts as bounds. Any other shape, including the same names in another
        // order, falls through to the inherited geometry mapping.
        if(columns == 4) {
            String colA = rsmd.getColumnName(1);
            String colB = rsmd.getColumnName(2);
            String colC = rsmd.getColumnName(3);
            String colD = rsmd.getColumnName(4);

            if(colA.equalsIgnoreCase("MIN_X") &&
               colB.equalsIgnoreCase("MIN_Y") &&
               colC.equalsIgnoreCase("MAX_X") &&
               colD.equalsIgnoreCase("MAX_Y") ) {
                isBounds = true;

            }
        }

        //create a set of points comprising of the geometry of the rectangle
        if(isBounds) {
            // Five x,y pairs trace the four corners and repeat the first one so the outline is
            // closed. For example, bounds 0,0,2,1 give (0,0) (2,0) (2,1) (0,1) (0,0).
            double[] coordinates = new double[10];
            coordinates[0] = rset.getDouble(1);
            coordinates[1] = rset.getDouble(2);

            coordinates[2] = rset.getDouble(3);
            coordinates[3] = rset.getDouble(2);

            coordinates[4] = rset.getDouble(3);
            coordinates[5] = rset.getDouble(4);

            coordinates[6] = rset.getDouble(1);
            coordinates[7] = rset.getDouble(4);

            coordinates[8] = rset.getDouble(1);
            coordinates[9] = rset.getDouble(2);

            // The 2 makes the array read as x,y pairs.
            geom2 = new LineString(coordinates, 2, tableInfo.getCoordSys());
        } else {
            //do the normal thing
            geom2 = super.getGeometry(rset, tableInfo);
        }

        return geom2;

    }


}

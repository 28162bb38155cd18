/*
 * Checks XyQueryFactory, which finds points stored in two numeric columns that the catalog names X
 * and Y, so each spatial query becomes a box of four comparisons on those columns. The first test
 * runs the QueryTables rectangle and region queries. The second sends a region in a shifted
 * coordinate system and then two radius queries, one in degrees and one in kilometers. It compares
 * every statement recorded since the reset.
 */
package com.zalberio.spatialj.query.xy;

import static org.junit.jupiter.api.Assertions.*;

import com.zalberio.coordsys.AffineTransform;
import com.zalberio.coordsys.CoordSys;
import com.zalberio.dp.jdbc.xy.XYMapCatalog;
import com.zalberio.dp.jdbc.xy.XYTableInfo;
import com.zalberio.spatialj.jdbc.mi.FakeNativeDriver;
import com.zalberio.dp.util.VectorGeometryImpl;
import com.zalberio.spatialj.query.QueryTables;
import com.zalberio.unit.AngularUnit;
import com.zalberio.unit.Unit;
import com.zalberio.util.DoublePoint;
import java.util.List;
import org.junit.jupiter.api.Test;

class XyQueryFactoryTest {

    @Test
    void rectAndRegionPredicates() throws Exception {
        FakeNativeDriver.reset("double");
        XYMapCatalog catalog = new XYMapCatalog() {{ coordSys = QueryTables.CS; xcolname = "X"; ycolname = "Y"; }};
        XYTableInfo ti = new XYTableInfo(QueryTables.desc(), catalog, QueryTables.columns("double"), true);
        List<String> sql = QueryTables.run(new XyQueryFactory(FakeNativeDriver.connection()), ti, false);
        assertEquals(List.of(
            "\"X\"<=10.0 and \"X\">=0.0 and \"Y\"<=5.0 and \"Y\">=0.0",
            "\"X\"<=10.0 and \"X\">=0.0 and \"Y\"<=5.0 and \"Y\">=0.0"), sql);
    }

    /**
     * A region given in another coordinate system (the table's, shifted 10 east) is searched by its
     * bounds in table coordinates; a circle by its centre and radius to either side, the radius
     * taken from its unit into the caller's.
     */
    @Test
    void regionInTheCallersCoordSysAndRadius() throws Exception {
        FakeNativeDriver.reset("double");
        XYMapCatalog catalog = new XYMapCatalog() {{ coordSys = QueryTables.CS; xcolname = "X"; ycolname = "Y"; }};
        XYTableInfo ti = new XYTableInfo(QueryTables.desc(), catalog, QueryTables.columns("double"), true);
        XyQueryFactory q = new XyQueryFactory(FakeNativeDriver.connection());
        // The transform's control points map (0,0), (1,0) and (0,1) to (10,0), (11,0) and (10,1).
        // The region's X values 10 to 20 therefore become 0 to 10 in table coordinates, as the
        // first expected statement shows.
        CoordSys shifted = new CoordSys(QueryTables.CS,
            new AffineTransform(new double[] {0, 0, 1, 0, 0, 1}, new double[] {10, 0, 11, 0, 10, 1}, 3), 4);
        q.queryInRegion(ti, null, shifted, new VectorGeometryImpl(3, new double[][] {{10, 0, 20, 0, 20, 5, 10, 0}}, shifted), null);
        // A radius of one degree around (5,5) gives the box 4 to 6 on each axis.
        q.queryInRadius(ti, null, QueryTables.CS, new DoublePoint(5, 5), 1, AngularUnit.degree, null);
        // the same radius in kilometers: one degree on the earth sphere
        q.queryInRadius(ti, null, QueryTables.CS, new DoublePoint(5, 5), 111.31949079327357, Unit.kilometer, null);
        // Both radius queries expect this same statement, the box (5±1, 5±1), with ID, X and Y in
        // the select list.
        String circleBox = "SELECT \"ID\", \"X\", \"Y\" FROM \"ROADS\" WHERE \"X\"<=6.0 and \"X\">=4.0 and \"Y\"<=6.0 and \"Y\">=4.0";
        // The assertion compares the driver's whole record, so it expects exactly these three
        // statements after the reset and no others.
        assertEquals(List.of(
            "SELECT \"ID\", \"X\", \"Y\" FROM \"ROADS\" WHERE \"X\"<=10.0 and \"X\">=0.0 and \"Y\"<=5.0 and \"Y\">=0.0",
            circleBox, circleBox), FakeNativeDriver.sql);
    }
}

/*
 * Checks the WHERE predicates that Db2JoinBuilder sends for the rectangle, region, key, attribute
 * and radius queries on ROADS, as recorded by FakeNativeDriver. Each test resets the fake driver
 * with the geometry type "blob" and builds table info from the QueryTables description, catalog
 * and column metadata. It then runs the queries and compares the recorded SQL text. Spatial
 * predicates test the column's envelope with st_overlaps and compare the result with sw2_true().
 * Key and attribute predicates qualify each column with the quoted table name.
 */
package com.zalberio.spatialj.query.db2;

import static org.junit.jupiter.api.Assertions.*;

import com.zalberio.dp.jdbc.JdbcTableInfo;
import com.zalberio.dp.jdbc.db2sw.DB2DataProvider;
import com.zalberio.spatialj.jdbc.mi.FakeNativeDriver;
import com.zalberio.spatialj.query.QueryTables;
import com.zalberio.unit.AngularUnit;
import com.zalberio.util.DoublePoint;
import java.util.List;
import org.junit.jupiter.api.Test;

class Db2JoinBuilderTest {

    @Test
    void rectRegionKeyAndAttributePredicates() throws Exception {
        FakeNativeDriver.reset("blob");
        JdbcTableInfo ti = new DB2DataProvider().createDBTableInfoForQuery(QueryTables.desc(), QueryTables.catalog(),
            QueryTables.columns("blob"), true);
        List<String> sql = QueryTables.run(new Db2JoinBuilder(FakeNativeDriver.connection()), ti, true);
        assertEquals(List.of(
            "st_overlaps(hg_envelope(\"ROADS\".\"GEOM\"), hg_box(0.0,0.0,10.0,5.0)) = sw2_true()",
            "st_overlaps(hg_envelope(\"ROADS\".\"GEOM\"), st_spatial('ST_POLYGON(ST_POLYLINE(LIST{ST_POINT(0.0,0.0),ST_POINT(10.0,0.0),ST_POINT(10.0,5.0),ST_POINT(0.0,0.0)}))')) = sw2_true()",
            "\"ROADS\".\"ID\" IN (7)",
            "\"ROADS\".\"NAME\" = 'Main St'"), sql);
    }

    /** The radius predicate compares with sw2_true() like the others. */
    @Test
    void radiusPredicate() throws Exception {
        FakeNativeDriver.reset("blob");
        JdbcTableInfo ti = new DB2DataProvider().createDBTableInfoForQuery(QueryTables.desc(), QueryTables.catalog(),
            QueryTables.columns("blob"), true);
        // The table's coordinate system is long/lat and the radius is given in degrees, and the
        // expected hg_circle carries the radius as 1.0.
        new Db2JoinBuilder(FakeNativeDriver.connection()).queryInRadius(ti, null, QueryTables.CS, new DoublePoint(5, 5), 1,
            AngularUnit.degree, null);
        // The test reads only the last recorded statement and checks only how it ends, so the
        // select list and FROM part may change without breaking it.
        String sql = FakeNativeDriver.sql.get(FakeNativeDriver.sql.size() - 1);
        assertTrue(sql.endsWith(" WHERE st_overlaps(hg_envelope(\"ROADS\".\"GEOM\"), hg_circle(ST_POINT(5.0,5.0),1.0)) = sw2_true()"), sql);
    }
}

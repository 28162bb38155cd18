/*
 * Checks the predicates that StQueryFactory builds on ROADS when the geometry type is st_spatial,
 * as captured by FakeNativeDriver. Unlike the DB2 builder, it names the spatial column bare, uses
 * st_overlaps with no comparison, and passes the region as a quoted LIST literal. Key and
 * attribute columns are quoted but not qualified by the table. The second test gives the
 * description a "query" entry, so the factory selects from that subquery instead of the table.
 */
package com.zalberio.spatialj.query.ius;

import static org.junit.jupiter.api.Assertions.*;

import com.zalberio.dp.jdbc.JdbcTableInfo;
import com.zalberio.dp.jdbc.iussw.IUSDataProvider;
import com.zalberio.spatialj.jdbc.mi.FakeNativeDriver;
import com.zalberio.spatialj.query.QueryTables;
import com.zalberio.util.DoubleRect;
import com.zalberio.util.ParamList;
import java.util.List;
import org.junit.jupiter.api.Test;

class StQueryFactoryTest {

    @Test
    void rectRegionKeyAndAttributePredicates() throws Exception {
        FakeNativeDriver.reset("st_spatial");
        JdbcTableInfo ti = new IUSDataProvider().createDBTableInfoForQuery(QueryTables.desc(), QueryTables.catalog(),
            QueryTables.columns("st_spatial"), true);
        List<String> sql = QueryTables.run(new StQueryFactory(FakeNativeDriver.connection()), ti, true);
        assertEquals(List.of(
            "st_overlaps(GEOM, hg_box(0.0,0.0,10.0,5.0))",
            "st_overlaps(GEOM, 'LIST{ST_POLYGON(ST_POLYLINE(LIST{ST_POINT(0.0,0.0),ST_POINT(10.0,0.0),ST_POINT(10.0,5.0),ST_POINT(0.0,0.0)}))}')",
            "\"ID\" IN (7)",
            "\"NAME\" = 'Main St'"), sql);
    }

    /** A query table with ST_ text only before its WHERE (here its table name) still gets the rectangle's predicate. */
    @Test
    void rectOnAQueryTableWithStTextBeforeItsWhere() throws Exception {
        FakeNativeDriver.reset("st_spatial");
        ParamList desc = QueryTables.desc();
        // The subquery has its own WHERE and also contains ST_ text. The expected SQL puts the
        // rectangle predicate in a new outer WHERE after the parenthesised subquery and does not
        // merge it into the inner one.
        desc.put("query", "SELECT * FROM WEST_ROADS WHERE ID > 0");
        JdbcTableInfo ti = new IUSDataProvider().createDBTableInfoForQuery(desc, QueryTables.catalog(),
            QueryTables.columns("st_spatial"), true);
        new StQueryFactory(FakeNativeDriver.connection()).queryInRect(ti, null, QueryTables.CS, new DoubleRect(0, 0, 10, 5), null);
        String sql = FakeNativeDriver.sql.get(FakeNativeDriver.sql.size() - 1);
        // Checking only the ending of the statement fixes both the subquery in parentheses and the
        // predicate that follows it.
        assertTrue(sql.endsWith("(SELECT * FROM WEST_ROADS WHERE ID > 0) WHERE st_overlaps(GEOM, hg_box(0.0,0.0,10.0,5.0))"), sql);
    }
}

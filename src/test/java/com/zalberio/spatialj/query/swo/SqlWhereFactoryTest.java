/*
 * Checks the rectangle and region predicates that SqlWhereFactory builds on ROADS when the
 * geometry type is GS_GEOMETRY.
 */
package com.zalberio.spatialj.query.swo;

import static org.junit.jupiter.api.Assertions.*;

import com.zalberio.dp.jdbc.orasw.SWOTableInfo;
import com.zalberio.spatialj.jdbc.mi.FakeNativeDriver;
import com.zalberio.spatialj.query.QueryTables;
import java.util.List;
import org.junit.jupiter.api.Test;

class SqlWhereFactoryTest {

    @Test
    void rectAndRegionPredicates() throws Exception {
        FakeNativeDriver.reset("GS_GEOMETRY");
        SWOTableInfo ti = new SWOTableInfo(QueryTables.desc(), QueryTables.catalog(),
            QueryTables.columns("GS_GEOMETRY"), true);
        List<String> sql = QueryTables.run(new SqlWhereFactory(FakeNativeDriver.connection()), ti, false);
        // The rectangle becomes a closed five-point ring (0,0),(10,0),(10,5),(0,5),(0,0). The
        // region keeps its own four points inside a LIST. Both are tested with mer(...) overlaps.
        assertEquals(List.of(
            "mer(\"GEOM\") overlaps mer(ST_SpatialObject(ST_POLYGON(ST_POLYLINE(LIST{ST_POINT(0.0,0.0),ST_POINT(10.0,0.0),ST_POINT(10.0,5.0),ST_POINT(0.0,5.0),ST_POINT(0.0,0.0)}))))",
            "mer(\"GEOM\") overlaps mer(ST_SpatialObject(LIST{ST_POLYGON(ST_POLYLINE(LIST{ST_POINT(0.0,0.0),ST_POINT(10.0,0.0),ST_POINT(10.0,5.0),ST_POINT(0.0,0.0)}))}))"), sql);
    }
}

/*
 * Checks the rectangle and region predicates of Oracle8iQueryFactory, using SQL that
 * FakeNativeDriver records. It skips the key and attribute queries. The catalog is an
 * OracleGeometryMetadata that carries the table's coordinate system and an SRID. The rectangle is
 * written inline as an SDO_GEOMETRY literal inside SDO_FILTER, while the region is bound as
 * parameter :1, whose value the fake driver keeps.
 */
package com.zalberio.spatialj.query.o8i;

import static org.junit.jupiter.api.Assertions.*;

import com.zalberio.dp.jdbc.JdbcTableInfo;
import com.zalberio.dp.jdbc.oraso.O8IDataProvider;
import com.zalberio.dp.jdbc.oraso.OracleGeometryMetadata;
import com.zalberio.spatialj.geom.sdo.sdo_geometry;
import com.zalberio.spatialj.jdbc.mi.FakeNativeDriver;
import com.zalberio.spatialj.jdbc.mi.o8i.O8ISpatialConnection;
import com.zalberio.spatialj.query.QueryTables;
import java.util.List;
import org.junit.jupiter.api.Test;

class Oracle8iQueryFactoryTest {

    @Test
    void rectAndRegionPredicates() throws Exception {
        FakeNativeDriver.reset("MDSYS.SDO_GEOMETRY");
        // An instance initializer in the anonymous subclass sets the catalog's coordSys and m_srid
        // fields directly.
        OracleGeometryMetadata catalog = new OracleGeometryMetadata("9.2.0.1.0") {{ coordSys = QueryTables.CS; m_srid = 8307; }};
        JdbcTableInfo ti = new O8IDataProvider().createDBTableInfoForQuery(QueryTables.desc(), catalog,
            QueryTables.columns("MDSYS.SDO_GEOMETRY"), true);
        // Passing false runs only the rectangle and region queries, so two predicates are
        // expected.
        List<String> sql = QueryTables.run(new Oracle8iQueryFactory(new O8ISpatialConnection(FakeNativeDriver.connection())), ti, false);
        assertEquals(List.of(
            "(MDSYS.SDO_FILTER(\"GEOM\",SDO_CS.VIEWPORT_TRANSFORM(MDSYS.SDO_GEOMETRY(2003,0,null,MDSYS.SDO_ELEM_INFO_ARRAY(1,1003,3),MDSYS.SDO_ORDINATE_ARRAY(0.0,0.0,10.0,5.0)),0),'querytype=WINDOW') = 'TRUE')",
            "(MDSYS.SDO_FILTER(\"GEOM\", :1,'querytype=WINDOW') = 'TRUE')"), sql);
        // the region went to its :1 parameter as an SDO geometry
        assertTrue(FakeNativeDriver.value instanceof sdo_geometry);
    }
}

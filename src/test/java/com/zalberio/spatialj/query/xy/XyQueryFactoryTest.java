package com.zalberio.spatialj.query.xy;

import static org.junit.jupiter.api.Assertions.*;

import com.zalberio.dp.jdbc.xy.XYMapCatalog;
import com.zalberio.dp.jdbc.xy.XYTableInfo;
import com.zalberio.spatialj.jdbc.mi.FakeNativeDriver;
import com.zalberio.spatialj.query.QueryTables;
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
}

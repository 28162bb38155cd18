package com.zalberio.spatialj.query;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.dp.Attribute;
import com.zalberio.dp.PrimaryKey;
import com.zalberio.dp.jdbc.JdbcMapCatalog;
import com.zalberio.dp.jdbc.JdbcTableInfo;
import com.zalberio.dp.util.VectorGeometryImpl;
import com.zalberio.spatialj.jdbc.mi.FakeNativeDriver;
import com.zalberio.util.DoubleRect;
import com.zalberio.util.ParamArray;
import com.zalberio.util.ParamList;
import java.lang.reflect.Proxy;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Table ROADS (ID integer key, NAME varchar, GEOM spatial) for the query builder tests, and the
 * queries the tests run on it.
 */
public class QueryTables {
    public static final CoordSys CS = CoordSys.longLatDatumless;

    public static ParamList desc() {
        ParamList desc = new ParamList();
        desc.put("tablename", "ROADS");
        desc.put("spatialcolumn", "GEOM");
        desc.put("quotechar", "\"");
        desc.put("idcolumns", new ParamArray(new String[] {"ID"}));
        return desc;
    }

    /** A map catalog of the table's coordinate system. */
    public static JdbcMapCatalog catalog() {
        return new JdbcMapCatalog() {{ coordSys = CS; }};
    }

    /** Query metadata of ROADS, the geometry column typed geometryType. */
    public static ResultSetMetaData columns(String geometryType) {
        String[] names = {"ID", "NAME", "GEOM"};
        String[] typeNames = {"integer", "varchar", geometryType};
        int[] types = {Types.INTEGER, Types.VARCHAR, Types.OTHER};
        return (ResultSetMetaData) Proxy.newProxyInstance(QueryTables.class.getClassLoader(),
            new Class<?>[] {ResultSetMetaData.class}, (p, m, a) -> {
                switch (m.getName()) {
                    case "getColumnCount": return 3;
                    case "getColumnName": return names[(Integer) a[0] - 1];
                    case "getColumnTypeName": return typeNames[(Integer) a[0] - 1];
                    case "getColumnType": return types[(Integer) a[0] - 1];
                    default: return 0;
                }
            });
    }

    /**
     * Runs the rectangle (0,0)-(10,5) and the triangle region (0,0),(10,0),(10,5) queries, with
     * keyAndAttribute also the key ID 7 and attribute NAME = 'Main St' queries, and returns the
     * predicate of the SQL each sent last.
     */
    public static List<String> run(SpatialQuery q, JdbcTableInfo ti, boolean keyAndAttribute) throws Exception {
        List<String> sql = new ArrayList<>();
        FakeNativeDriver.sql.clear();
        q.queryInRect(ti, null, CS, new DoubleRect(0, 0, 10, 5), null);
        sql.add(last());
        q.queryInRegion(ti, null, CS, new VectorGeometryImpl(3, new double[][] {{0, 0, 10, 0, 10, 5, 0, 0}}, CS), null);
        sql.add(last());
        if (keyAndAttribute) {
            q.queryByPrimaryKey(ti, null, CS, new PrimaryKey[] {new PrimaryKey(new Attribute[] {new Attribute(7)})}, null);
            sql.add(last());
            q.queryByAttribute(ti, null, CS, new Attribute("Main St"), "NAME", null);
            sql.add(last());
        }
        return sql;
    }

    private static String last() {
        String sql = FakeNativeDriver.sql.get(FakeNativeDriver.sql.size() - 1);
        return sql.substring(sql.indexOf(" WHERE ") + 7);
    }
}

package com.zalberio.dp.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.dp.DataProvider;
import com.zalberio.dp.Feature;
import com.zalberio.dp.FeatureSet;
import com.zalberio.dp.QueryParams;
import com.zalberio.dp.TableInfo;
import com.zalberio.dp.UpdateableDataProvider;
import com.zalberio.dp.util.PointGeometryImpl;
import com.zalberio.dp.util.VectorGeometryImpl;
import com.zalberio.dp.util.RenditionFactory;
import com.zalberio.example.MapHost;
import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.jdbc.SpatialCallableStatement;
import com.zalberio.spatialj.jdbc.SpatialResultSet;
import com.zalberio.spatialj.jdbc.SpatialStatement;
import com.zalberio.spatialj.jdbc.mi.SpatialMetaDataImpl;
import com.zalberio.unit.Unit;
import com.zalberio.util.DoublePoint;
import com.zalberio.util.ParamArray;
import com.zalberio.util.ParamList;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs of a data provider for a spatial server, run through the example host on the layer
 * file example/layers/&lt;dialect&gt;.layer against the stand-in spatial database of stubs/. Each
 * provider's test names its dialect; the table PUBLIC.ROADS is filled through the provider's own
 * addFeature: 1 a point at (1,1), 2 a square from (4,4) to (6,6), 3 a point at (9,2).
 */
public abstract class SpatialServerJobs {

    protected final String dialect;

    protected SpatialServerJobs(String dialect) {
        this.dialect = dialect;
    }

    protected String layerFile() {
        return "example/layers/" + dialect + ".layer";
    }

    /** The stand-in's own URL of the layer's database. */
    protected String url() throws Exception {
        // without the layer's INIT, which makes the example's table when it is missing
        return MapHost.layerParams(layerFile()).getString("url").replace("jdbc:spatial:" + dialect + ":", "jdbc:").replaceAll(";INIT=.*", "");
    }

    /** The key column as the server would create it: a SERIAL on IUS, a plain integer elsewhere. */
    protected String keyColumn() {
        return "ID INT PRIMARY KEY";
    }

    protected void sql(String... statements) throws Exception {
        Class.forName("com.zalberio.stubs.spatialdb.SpatialDbDriver");
        try (Connection c = DriverManager.getConnection(url(), "sa", ""); Statement s = c.createStatement()) {
            for (String q : statements) s.execute(q);
        }
    }

    protected String run(String... job) throws Exception {
        return runLayer(layerFile(), job);
    }

    /** What the example host prints for one job on the given layer file. */
    public static String runLayer(String layerFile, String... job) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new MapHost(layerFile, new PrintStream(out, true, "UTF-8")).run(job);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** The keys of the features in the host's output. */
    public static String keys(String output) {
        StringBuilder b = new StringBuilder();
        for (String line : output.split("\n"))
            if (line.startsWith("feature key=")) b.append(line, 12, line.indexOf(" ", 12)).append(" ");
        return b.toString().trim();
    }

    @BeforeEach
    void createTable() throws Exception {
        sql("DROP TABLE IF EXISTS PUBLIC.ROADS",
            "CREATE TABLE PUBLIC.ROADS (" + keyColumn() + ", NAME VARCHAR(40), LANES INT, SHAPE BLOB)");
        run("add", "1", "Main", "2", "@point", "1", "1");
        run("add", "2", "Ring", "4", "@region", "4", "4", "6", "4", "6", "6", "4", "6");
        run("add", "3", "Far", "1", "@point", "9", "2");
    }

    @Test
    void tableInfoWithTheKeyFromTheCatalog() throws Exception {
        String info = run("info");
        assertTrue(info.contains("column NAME type 7") && info.contains("column LANES type 4"), info);
        assertTrue(info.contains("key ID") && !info.contains("column SHAPE"), info);
    }

    @Test
    void queryAllGivesEveryRowWithItsGeometry() throws Exception {
        String all = run("all");
        assertEquals("1 2 3", keys(all));
        assertTrue(all.contains("NAME=Main LANES=2 geometry=point (1.0 1.0)"), all);
        assertTrue(all.contains("NAME=Ring LANES=4 geometry=region (4.0 4.0, 6.0 4.0, 6.0 6.0, 4.0 6.0"), all);
    }

    @Test
    void spatialQueries() throws Exception {
        assertEquals("1 2", keys(run("rect", "0", "0", "5", "5")));
        assertEquals("2", keys(run("region", "3", "3", "7", "3", "7", "7", "3", "7")));
        // 1 degree is about 111 km: only Far lies within 50 km of (9, 2.2).
        assertEquals("3", keys(run("radius", "9", "2.2", "50", "kilometer")));
        assertEquals("2", keys(run("point", "5", "5")));
    }

    @Test
    void keyAttributeAndStatistics() throws Exception {
        assertEquals("3", keys(run("key", "3")));
        assertEquals("2", keys(run("attr", "NAME", "Ring")));
        assertEquals("count=3 min=1.0 max=4.0", run("stats", "LANES").trim().replaceAll(" mean=.*", ""));
    }

    @Test
    void addUpdateDeleteAndDrop() throws Exception {
        // IUS lets the server's SERIAL make the key; the others take the next one themselves.
        run("add", "4", "Spur", "1", "@point", "2", "8");
        run("update", "4", "4", "Spur", "3", "@region", "2", "7", "3", "7", "3", "8");
        String spur = run("key", "4");
        assertTrue(spur.contains("NAME=Spur LANES=3 geometry=region (2.0 7.0, 3.0 7.0, 3.0 8.0"), spur);
        assertEquals("4", keys(run("rect", "2", "7", "3", "8")));
        run("delete", "4");
        assertEquals("1 2 3", keys(run("all")));
        assertEquals("dropped ROADS", run("drop").trim());
        assertThrows(Exception.class, () -> sql("SELECT * FROM PUBLIC.ROADS"));
    }

    /**
     * The calls a JDBC client makes on the spatial connection: metadata from the map catalog,
     * a row's rendition from its style column, updateGeometry on an updatable result set, and
     * the geometry out-parameter of a callable statement.
     */
    @Test
    void spatialJdbcCallsOfAClient() throws Exception {
        sql("ALTER TABLE PUBLIC.ROADS ADD STYLE VARCHAR(40) DEFAULT 'Pen (2,2,255)'",
            "DELETE FROM MAPINFO.MAPINFO_MAPCATALOG WHERE TABLENAME = 'ROADS'",
            "INSERT INTO MAPINFO.MAPINFO_MAPCATALOG (SPATIALTYPE, TABLENAME, OWNERNAME, SPATIALCOLUMN, DB_X_LL, DB_Y_LL,"
            + " DB_X_UR, DB_Y_UR, COORDINATESYSTEM, SYMBOL) VALUES (13, 'ROADS', 'PUBLIC', 'SHAPE', 0, 0, 10, 10,"
            + " 'Earth Projection 1, 104', 'Pen (1,2,0)')");
        Class.forName("com.zalberio.spatialj.jdbc.mi.SpatialDriver");
        try (Connection c = DriverManager.getConnection("jdbc:spatial:" + dialect + url().substring(4), "sa", "")) {
            SpatialMetaDataImpl meta = new SpatialMetaDataImpl();
            meta.populate(c, "PUBLIC", "ROADS");
            assertEquals("SHAPE", meta.getSpatialColumn());
            assertEquals(10.0, meta.getEnvelope().getMaxX());
            meta.setRenditionColumn("STYLE");
            SpatialStatement s = (SpatialStatement) c.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            s.setSpatialMetaData(meta);
            SpatialResultSet rs = (SpatialResultSet) s.executeQuery("SELECT ID, SHAPE, STYLE FROM PUBLIC.ROADS WHERE ID = 3");
            assertTrue(rs.next());
            assertEquals(RenditionFactory.createFromMapBasic("Pen (2,2,255)"), rs.getRendition());
            rs.updateGeometry(2, GeometryConverter.toOGCGeometry(
                new PointGeometryImpl(new DoublePoint(8, 3), meta.getCoordSys())));
            rs.updateRow();
            SpatialCallableStatement call = (SpatialCallableStatement) c.prepareCall(
                "{? = call (SELECT SHAPE FROM PUBLIC.ROADS WHERE ID = ?)}");
            call.registerGeometryOutParameter(1);
            call.setInt(2, 3);
            call.execute();
            Geometry2 moved = call.getGeometry(1);
            assertEquals(8.0, moved.getEnvelope().getMinX());
            assertEquals(3.0, moved.getEnvelope().getMinY());
        }
    }

    /** The radius query of the provider's own spatial query (the host's radius job sends a region instead). */
    @Test
    void radiusQueryOfTheSpatialQuery() throws Exception {
        ParamList params = layerParams();
        params.put("usequotes", true);
        DBDataProvider provider = (DBDataProvider) provider(params);
        JdbcTableInfo table = (JdbcTableInfo) provider.getTableInfo(new DBTableDescHelper(params));
        Class.forName("com.zalberio.spatialj.jdbc.mi.SpatialDriver");
        StringBuilder keys = new StringBuilder();
        try (Connection c = DriverManager.getConnection("jdbc:spatial:" + dialect + url().substring(4), "sa", "");
             ResultSet rs = provider.createSpatialQuery(c).queryInRadius(table, new String[] {"ID"},
                 new CoordSys(params.getParamList("coordsys")), new DoublePoint(9, 2.2), 50000, Unit.meter, null)) {
            while (rs.next()) keys.append(keys.length() > 0 ? " " : "").append(rs.getInt("ID"));
        } finally {
            provider.dispose();
        }
        // 50 km is about 0.45 degree: only Far (9, 2) lies within it.
        assertEquals("3", keys.toString());
    }

    /** A query layer returns its rendition column STYLE even when renditions are not fetched. */
    @Test
    void renditionColumnOfAQueryStaysOutOfTheAttributes() throws Exception {
        sql("ALTER TABLE PUBLIC.ROADS ADD STYLE VARCHAR(40) DEFAULT 'Pen (2,2,255)'");
        ParamList params = layerParams();
        params.put("query", "SELECT ID, NAME, SHAPE, STYLE FROM PUBLIC.ROADS WHERE ID = 3");
        params.put("idcolumns", new ParamArray(new String[] {"ID"}));
        params.put("renditioncolumn", "STYLE");
        params.put("renditiontype", 1);
        DataProvider provider = provider(params);
        FeatureSet fs = provider.queryAll(new DBTableDescHelper(params), null,
            new CoordSys(params.getParamList("coordsys")), new QueryParams(true, true, false, true, 1, false));
        Feature f = fs.getNextFeature();
        assertEquals("Far", f.getAttribute(1).getString());
        fs.dispose();
        provider.dispose();
    }

    /** A key column named in idcolumns but missing from the table is left out, with ignore_primary_key_exceptions. */
    @Test
    void missingKeyColumnIsLeftOut() throws Exception {
        ParamList params = layerParams();
        params.put("idcolumns", new ParamArray(new String[] {"NAME", "NOSUCH"}));
        params.put("ignore_primary_key_exceptions", true);
        TableInfo info = provider(params).getTableInfo(new DBTableDescHelper(params));
        assertEquals("NAME", info.getColumnName(info.getPrimaryKeyInfo()[0]));
        assertEquals(1, info.getPrimaryKeyInfo().length);
    }

    /** An empty owner name (the layer line "ownername=") leaves the table name unqualified. */
    @Test
    void emptyOwnerNameDropsTheBareTable() throws Exception {
        Path layer = Files.createTempFile(dialect, ".layer");
        Files.writeString(layer, Files.readString(Paths.get(layerFile())).replace("ownername=PUBLIC", "ownername="));
        ParamList params = MapHost.layerParams(layer.toString());
        ((UpdateableDataProvider) provider(params)).destroyTable(new DBTableDescHelper(params));
        assertThrows(Exception.class, () -> sql("SELECT * FROM PUBLIC.ROADS"));
    }

    /** Keys of the rows in the square region (x1,y1)-(x2,y2) by the given search method. */
    protected String regionKeys(int searchMethod, double x1, double y1, double x2, double y2) throws Exception {
        ParamList params = layerParams();
        CoordSys cs = new CoordSys(params.getParamList("coordsys"));
        DataProvider provider = provider(params);
        DBTableDescHelper table = new DBTableDescHelper(params);
        FeatureSet fs = provider.queryInRegion(table, new String[] {"NAME"}, cs, new VectorGeometryImpl(3,
            new double[][] {{x1, y1, x2, y1, x2, y2, x1, y2, x1, y1}}, cs), new QueryParams(true, true, true, true, searchMethod, false));
        StringBuilder keys = new StringBuilder();
        for (Feature f = fs.getNextFeature(); f != null; f = fs.getNextFeature())
            keys.append(keys.length() > 0 ? " " : "").append(f.getPrimaryKey().getAttribute(0));
        fs.dispose();
        provider.dispose();
        return keys.toString();
    }

    /** The settings of the layer file, as the host hands them to the provider. */
    protected ParamList layerParams() throws Exception {
        return MapHost.layerParams(layerFile());
    }

    /** The layer's provider, created and initialised as the host does it. */
    protected DataProvider provider(ParamList params) throws Exception {
        DataProvider provider = (DataProvider) Class.forName(params.getString("provider")).getDeclaredConstructor().newInstance();
        ((com.zalberio.dp.DataProviderEx) provider).init(params);
        return provider;
    }

    /** The region itself goes to the server, as the dialect's literal, for a partial (3) and an entire (4) search. */
    @Test
    void regionBySearchMethod() throws Exception {
        assertEquals("2", regionKeys(3, 5.5, 5.5, 8, 8));
        assertEquals("", regionKeys(4, 5.5, 5.5, 8, 8));
        assertEquals("1 2", regionKeys(4, 0, 0, 7, 7));
    }

    /** A centroid search (2): Ring's centre (5,5) lies in the region. */
    @Test
    protected void regionByCentroid() throws Exception {
        assertEquals("2", regionKeys(2, 4.5, 4.5, 5.5, 5.5));
    }
}

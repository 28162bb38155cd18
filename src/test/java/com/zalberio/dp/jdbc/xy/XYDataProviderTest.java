/*
 * Tests the XY provider against a live PostgreSQL table. Before each test, xy_cities is rebuilt
 * with three rows. Most tests write a layer file that names the provider, driver, URL and user,
 * add the table keys, and pass it with a job and its arguments to SpatialServerJobs.runLayer; the
 * printed output is then checked as text or reduced to its keys. secondColumn builds the provider
 * directly from ParamLists instead, and sql runs plain JDBC statements for setup and for checks
 * after a drop.
 */
package com.zalberio.dp.jdbc.xy;

import static com.zalberio.dp.jdbc.SpatialServerJobs.keys;
import static org.junit.jupiter.api.Assertions.*;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.dp.jdbc.DBTableDescHelper;
import com.zalberio.dp.jdbc.SpatialServerJobs;
import com.zalberio.util.ParamList;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Every XY data provider job, run through the example host on a real PostgreSQL table. The
 * server is read from the settings pg.host, pg.port, pg.database and pg.user (system
 * properties, with local defaults); a server that can't be reached fails the tests.
 */
class XYDataProviderTest {

    /**
     * Defaults to localhost:5432/spatialj_test. The database name must stay the last path segment,
     * because sameTableDescriptionInTwoDatabases swaps it by cutting at the last '/'.
     */
    static final String URL = "jdbc:postgresql://" + System.getProperty("pg.host", "localhost") + ":"
        + System.getProperty("pg.port", "5432") + "/" + System.getProperty("pg.database", "spatialj_test");
    /**
     * Only this user is sent when connecting, with no password property, so the server has to let
     * it in without one.
     */
    static final String USER = System.getProperty("pg.user", "postgres");
    /** The table keys of the layer on xy_cities. */
    static final String TABLE = "tablename=xy_cities\nownername=public\nxcolumn=x\nycolumn=y\ncoordsys=Earth Projection 1, 104\n";

    /**
     * JUnit gives each test a fresh directory; every runLayer call in a test overwrites the same
     * xy.layer inside it.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void createTable() throws Exception {
        // Dropping first makes this work after a test that dropped or changed the table. The rows
        // are Alpha (1, 1) pop 100, Beta (5, 5) pop 200 and Gamma (9, 2) pop 300, the points and
        // values every assertion below is worked from.
        sql("DROP TABLE IF EXISTS xy_cities",
            "CREATE TABLE xy_cities (id INTEGER PRIMARY KEY, name VARCHAR(40), pop INTEGER, x FLOAT8, y FLOAT8)",
            "INSERT INTO xy_cities VALUES (1,'Alpha',100,1,1), (2,'Beta',200,5,5), (3,'Gamma',300,9,2)");
    }

    /**
     * Opens a new connection per call and runs the statements in order on it; JDBC connections
     * auto-commit by default, so each statement takes effect on its own, and the first failure
     * throws and skips the rest.
     */
    static void sql(String... statements) throws Exception {
        Properties p = new Properties();
        p.setProperty("user", USER);
        try (Connection c = DriverManager.getConnection(URL, p); Statement s = c.createStatement()) {
            for (String q : statements) s.execute(q);
        }
    }

    /** Runs one job through the example host on a layer file of the given table keys. */
    String runLayer(String tableKeys, String... job) throws Exception {
        // Provider, driver, URL and user come first and the given table keys are appended after
        // them, one key=value per line.
        Path layer = Files.writeString(dir.resolve("xy.layer"), "provider=com.zalberio.dp.jdbc.xy.XYDataProvider\n"
            + "driverclass=org.postgresql.Driver\nurl=" + URL + "\nconnectparams.user=" + USER + "\n" + tableKeys);
        return SpatialServerJobs.runLayer(layer.toString(), job);
    }

    String run(String... job) throws Exception {
        return runLayer(TABLE, job);
    }

    @Test
    void tableInfoOfTableAndOfQuery() throws Exception {
        String info = run("info");
        assertTrue(info.contains("column name type 7") && info.contains("column x type 6"), info);
        assertTrue(info.contains("key id") && info.contains("coordsys CoordSys Earth Projection 1, 104"), info);
        // The layer names a query and idcolumns instead of a tablename. pop > 150 keeps Beta (200)
        // and Gamma (300), hence keys 2 and 3.
        String query = runLayer("query=SELECT * FROM xy_cities WHERE pop > 150\nidcolumns=id\nxcolumn=x\nycolumn=y\n"
            + "coordsys=Earth Projection 1, 104\n", "all");
        assertEquals("2 3", keys(query));
    }

    @Test
    void queryAllGivesEveryRowWithItsPoint() throws Exception {
        String all = run("all");
        assertEquals("1 2 3", keys(all));
        assertTrue(all.contains("id=2 name=Beta pop=200 x=5.0 y=5.0 geometry=point (5.0 5.0)"), all);
    }

    @Test
    void spatialQueries() throws Exception {
        // The rectangle 0..6 by 0..6 holds Alpha (1, 1) and Beta (5, 5) but not Gamma (9, 2).
        assertEquals("1 2", keys(run("rect", "0", "0", "6", "6")));
        // Gamma (9, 2) lies in the triangle's bounding box but not in the triangle: the client clips it.
        assertEquals("2", keys(runLayer(TABLE + "searchmethod=3\n", "region", "4", "1", "10", "8", "4", "8")));
        // 1 degree is about 111 km at the equator: only Alpha lies within 200 km of (2, 1).
        assertEquals("1", keys(run("radius", "2", "1", "200", "kilometer")));
        // Beta lies exactly on (5, 5).
        assertEquals("2", keys(run("point", "5", "5")));
    }

    @Test
    void keyAttributeAndStatistics() throws Exception {
        // Key 3 is Gamma, and the attribute search name = Beta finds key 2.
        assertEquals("3", keys(run("key", "3")));
        assertEquals("2", keys(run("attr", "name", "Beta")));
        // The pop values 100, 200 and 300 give count 3, min 100, max 300 and mean 600 / 3 = 200.
        assertEquals("count=3 min=100.0 max=300.0 mean=200.0", run("stats", "pop").trim());
    }

    @Test
    void attributeQueryOnAMissingColumnReachesTheProvider() {
        // the provider's query names the column; the host no longer stops on its index
        Exception e = assertThrows(Exception.class, () -> run("attr", "nosuch", "Beta"));
        // The expected text is PostgreSQL's own error for an unknown column, so the test passes
        // only if the query actually reached the server.
        assertTrue(e.getMessage().contains("\"nosuch\" does not exist"), e.getMessage());
    }

    @Test
    void updateThatChangesTheKeyMovesTheRow() throws Exception {
        // The arguments are the old key 3, then the new id, name, pop, x and y. The new id 9
        // replaces 3 in the listing.
        assertEquals("updated 9", run("update", "3", "9", "Gamma", "300", "9", "2").trim());
        assertEquals("1 2 9", keys(run("all")));
    }

    @Test
    void addUpdateDeleteAndDrop() throws Exception {
        // Delta is added at (3, 3) with pop 400, then updated to pop 450 at (3, 4). Deleting it
        // leaves the original three rows, and after the drop a plain SELECT must fail; the next
        // test's setup recreates the table.
        run("add", "4", "Delta", "400", "3", "3");
        run("update", "4", "4", "Delta", "450", "3", "4");
        assertTrue(run("key", "4").contains("pop=450 x=3.0 y=4.0"));
        run("delete", "4");
        assertEquals("1 2 3", keys(run("all")));
        assertEquals("dropped xy_cities", run("drop").trim());
        assertThrows(Exception.class, () -> sql("SELECT * FROM xy_cities"));
    }

    @Test
    void samePoolNamedLayer() throws Exception {
        // A layer that names a connection pool must still return all three rows.
        assertEquals("1 2 3", keys(runLayer(TABLE + "poolname=gis\n", "all")));
    }

    @Test
    void columnsAndCoordSysFromTheMapCatalog() throws Exception {
        try (InputStream schema = getClass().getResourceAsStream("/sql/mapcatalog.sql")) {
            // Line comments are stripped before splitting on ';', so a semicolon inside a comment
            // cannot cut a statement in two.
            sql(new String(schema.readAllBytes(), StandardCharsets.UTF_8).replaceAll("--[^\n]*", "").split(";\\s*"));
        }
        // The old row is deleted first so that reruns leave exactly one catalog row for xy_cities.
        sql("DELETE FROM MAPINFO.MAPINFO_MAPCATALOG WHERE TABLENAME = 'xy_cities'",
            "INSERT INTO MAPINFO.MAPINFO_MAPCATALOG (SPATIALTYPE, TABLENAME, OWNERNAME, COORDINATESYSTEM, SYMBOL,"
            + " XCOLUMNNAME, YCOLUMNNAME) VALUES (1, 'xy_cities', 'public', 'Earth Projection 1, 104',"
            + " 'Symbol (35,0,12)', 'x', 'y')");
        // This layer has no xcolumn, ycolumn or coordsys, so Gamma's point at (9, 2) can only come
        // from the catalog row's column names and system.
        String all = runLayer("tablename=xy_cities\nownername=public\n", "all");
        assertTrue(all.contains("id=3 name=Gamma pop=300 x=9.0 y=2.0 geometry=point (9.0 2.0)"), all);
    }

    /** The second column of xy_cities as a provider connected to the given database sees it. */
    static String secondColumn(String url) throws Exception {
        // Builds by hand the same config and table description that a layer file would give. The
        // coordsys is passed as a CoordSys parameter list, not as text, and column index 1 is the
        // second column.
        ParamList connect = new ParamList();
        connect.put("user", USER);
        ParamList config = new ParamList();
        config.put("url", url);
        config.put("driverclass", "org.postgresql.Driver");
        config.put("connectparams", connect);
        ParamList desc = new ParamList();
        desc.put("tablename", "xy_cities");
        desc.put("ownername", "public");
        desc.put("xcolumn", "x");
        desc.put("ycolumn", "y");
        desc.put("coordsys", CoordSys.createFromMapBasic("CoordSys Earth Projection 1, 104").getParamList());
        XYDataProvider provider = new XYDataProvider();
        provider.init(config);
        return provider.getTableInfo(new DBTableDescHelper(desc)).getColumnName(1);
    }

    @Test
    void sameTableDescriptionInTwoDatabases() throws Exception {
        sql("DROP DATABASE IF EXISTS spatialj_other", "CREATE DATABASE spatialj_other");
        // Same server and user; only the database name after the last '/' changes.
        String other = URL.substring(0, URL.lastIndexOf('/') + 1) + "spatialj_other";
        try (Connection c = DriverManager.getConnection(other, USER, ""); Statement s = c.createStatement()) {
            // In this copy of xy_cities the second column is label, not name.
            s.execute("CREATE TABLE xy_cities (id INTEGER PRIMARY KEY, label VARCHAR(10), x FLOAT8, y FLOAT8)");
        }
        // Both calls use an identical table description. Getting two different names proves the
        // provider does not hand back the first database's table info for the second.
        assertEquals("name", secondColumn(URL));
        assertEquals("label", secondColumn(other));
    }

    @Test
    void layerWithoutTableOrQueryIsRefused() {
        // The layer has point columns but neither a tablename nor a query.
        Exception e = assertThrows(Exception.class, () -> runLayer("xcolumn=x\nycolumn=y\n", "info"));
        assertTrue(e.getMessage().contains("Neither Query or tablename"), e.getMessage());
    }
}

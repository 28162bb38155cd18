/*
 * Connects through SpatialDriver to FakeNativeDriver for each database type and checks the
 * connection class, statements sent at connect time, a line written and read back, and the form of
 * the bound value. connect resets the fake's shared state before each connection; roundTrip binds
 * a line so the fake keeps the bound value, then reads that value back as the only row of a query.
 * Other tests cover URL acceptance, the SRID taken from spatial metadata, null result sets after
 * updates, and refusal of geometry calls on a plain column.
 */
package com.zalberio.spatialj.jdbc.mi;

import static org.junit.jupiter.api.Assertions.*;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.spatialj.geom.Envelope;
import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.geom.curve.LineString;
import com.zalberio.spatialj.geom.sdo.sdo_geometry;
import com.zalberio.spatialj.jdbc.SpatialCallableStatement;
import com.zalberio.spatialj.jdbc.SpatialConnection;
import com.zalberio.spatialj.jdbc.SpatialPreparedStatement;
import com.zalberio.spatialj.jdbc.SpatialResultSet;
import com.zalberio.spatialj.jdbc.SpatialSQLException;
import com.zalberio.spatialj.jdbc.mi.ius.IUSSpatialConnection;
import com.zalberio.spatialj.jdbc.mi.o8i.O8ISpatialConnection;
import com.zalberio.spatialj.jdbc.mi.swo.SWOSpatialConnection;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import oracle.sql.NUMBER;
import org.junit.jupiter.api.Test;

class SpatialDriverTest {

    /** Binds a line through a connection from SpatialDriver, then reads the column back. */
    static Geometry2 roundTrip(Connection c) throws Exception {
        SpatialPreparedStatement ps = (SpatialPreparedStatement) c.prepareStatement("INSERT INTO t (geom) VALUES (?)");
        ps.setGeometry(1, new LineString(new double[] {0, 0, 10, 5, 20, 0}, 2, null));
        // The select answers the value the insert just bound, as its single row.
        SpatialResultSet rs = (SpatialResultSet) c.createStatement().executeQuery("SELECT geom FROM t");
        assertTrue(rs.next());
        return rs.getGeometry(1);
    }

    static void assertLineBack(Geometry2 g) {
        // The line (0,0), (10,5), (20,0) has minimum (0,0) and maximum (20,5).
        Envelope e = g.getEnvelope();
        assertArrayEquals(new double[] {0, 0, 20, 5},
            new double[] {e.getMinX(), e.getMinY(), e.getMaxX(), e.getMaxY()}, 1e-9);
    }

    static Connection connect(String type, String columnType) throws Exception {
        // Loads and initializes SpatialDriver before DriverManager is asked for the URL.
        Class.forName(SpatialDriver.class.getName());
        // Reset comes first so that sql holds only the statements of this connection.
        FakeNativeDriver.reset(columnType);
        return DriverManager.getConnection("jdbc:spatial:" + type + ":fake:db");
    }

    @Test
    void hgBlobThroughIus() throws Exception {
        Connection c = connect("ius", "st_spatial");
        assertTrue(c instanceof IUSSpatialConnection);
        assertLineBack(roundTrip(c));
        // The geometry reached the fake as bytes.
        assertTrue(FakeNativeDriver.value instanceof byte[]);
    }

    @Test
    void miBinaryThroughSwo() throws Exception {
        Connection c = connect("swo", "GS_GEOMETRY");
        assertTrue(c instanceof SWOSpatialConnection);
        // The first statement sent on this connection must be this one, ahead of any SQL from the
        // round trip.
        assertEquals("select hg_set_geoformat('MAPINFO') from hg_project;", FakeNativeDriver.sql.get(0));
        assertLineBack(roundTrip(c));
    }

    @Test
    void sdoThroughO8i() throws Exception {
        Connection c = connect("o8i", "MDSYS.SDO_GEOMETRY");
        assertTrue(c instanceof O8ISpatialConnection);
        // Taken from the version text that the fake reports.
        assertEquals("9.2.0.1.0", ((SpatialConnection) c).getDBVersion());
        assertLineBack(roundTrip(c));
        // Bound as an Oracle geometry object rather than as bytes.
        assertTrue(FakeNativeDriver.value instanceof sdo_geometry);
    }

    @Test
    void otherUrlsAreLeftToTheirOwnDriver() throws Exception {
        Connection c = connect("db2", "blob");
        assertTrue(c instanceof SpatialConnection);
        assertFalse(new SpatialDriver().acceptsURL("jdbc:postgresql://host/db"));
        assertFalse(new SpatialDriver().acceptsURL("jdbc:spatial:pg:postgresql://host/db"));
        // Asked for directly, the fake's connection is a plain proxy, not a spatial one.
        assertFalse(DriverManager.getConnection("jdbc:fake:db") instanceof SpatialConnection);
    }

    /** Binds a line on an Oracle statement given metadata of SRID 8307, and returns the SRID sent. */
    static int boundSrid(SpatialPreparedStatement ps) throws Exception {
        SpatialMetaDataImpl md = new SpatialMetaDataImpl();
        md.setCoordSys(CoordSys.createFromMapBasic("CoordSys Earth Projection 1, 104"));
        ps.setSpatialMetaData(md);
        ps.setGeometry(1, new LineString(new double[] {0, 0, 10, 5}, 2, null));
        NUMBER srid = ((sdo_geometry) FakeNativeDriver.value).getsdo_srid();
        return srid == null ? 0 : srid.intValue(); // SRID 0 is sent as null
    }

    @Test
    void sdoPreparedBindTakesTheMetaDataSrid() throws Exception {
        Connection c = connect("o8i", "MDSYS.SDO_GEOMETRY");
        assertEquals(8307, boundSrid((SpatialPreparedStatement) c.prepareStatement("INSERT INTO t (geom) VALUES (?)")));
    }

    @Test
    void sdoCallableBindTakesTheMetaDataSrid() throws Exception {
        Connection c = connect("o8i", "MDSYS.SDO_GEOMETRY");
        assertEquals(8307, boundSrid((SpatialCallableStatement) c.prepareCall("{call put(?)}")));
    }

    /** After an update there is no current result set: JDBC answers null. */
    @Test
    void noCurrentResultGivesNoResultSet() throws Exception {
        for (String type : new String[] {"ius", "o8i"}) {
            Connection c = connect(type, "varchar");
            // The fake's default branch answers null for getResultSet; each of the three statement
            // kinds must pass that null on.
            for (Statement s : new Statement[] {c.createStatement(), c.prepareStatement("UPDATE t SET n = 1"), c.prepareCall("{call p}")}) {
                s.execute("UPDATE t SET n = 1");
                assertNull(s.getResultSet(), type + " " + s.getClass().getSimpleName());
            }
        }
    }

    @Test
    void geometryByNameOfAPlainColumnIsRefused() throws Exception {
        // varchar is not a spatial column type, so both geometry calls by column name throw.
        SpatialResultSet rs = (SpatialResultSet) connect("ius", "varchar").createStatement().executeQuery("SELECT name FROM t");
        assertThrows(SpatialSQLException.class, () -> rs.getGeometry("name"));
        assertThrows(SpatialSQLException.class, () -> rs.updatetGeometry("name", null));
    }
}

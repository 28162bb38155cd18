package com.zalberio.dp.jdbc.oraso;

import static org.junit.jupiter.api.Assertions.*;

import com.zalberio.dp.jdbc.DBTableDescHelper;
import com.zalberio.dp.jdbc.SpatialServerJobs;
import com.zalberio.util.ParamList;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.jupiter.api.Test;

/**
 * The O8I provider's jobs on the stand-in's Oracle Spatial dialect; ROADS is registered in
 * USER_SDO_GEOM_METADATA with SRID 8307 and the extents 0..10.
 */
class O8IDataProviderTest extends SpatialServerJobs {

    O8IDataProviderTest() throws Exception {
        super("o8i");
        sql("DELETE FROM USER_SDO_GEOM_METADATA WHERE TABLE_NAME = 'ROADS'",
            "INSERT INTO USER_SDO_GEOM_METADATA VALUES ('ROADS', 'SHAPE', MDSYS.SDO_DIM_ARRAY("
            + "MDSYS.SDO_DIM_ELEMENT('X', 0, 10, 0.005), MDSYS.SDO_DIM_ELEMENT('Y', 0, 10, 0.005)), 8307)");
    }

    /** A centroid search (2), which Oracle cannot do. */
    @Test
    @Override
    protected void regionByCentroid() throws Exception {
        assertThrows(Exception.class, () -> regionKeys(2, 4.5, 4.5, 5.5, 5.5));
    }

    /**
     * A region past 180 degrees (a partial search sends it as it is, where a rectangle is cut at
     * 180), which the server cannot index (ORA-13211): queryAll, clipped by the client.
     */
    @Test
    void untessellatedWindowIsClippedByTheClient() throws Exception {
        assertEquals("3", regionKeys(3, 8, 1, 200, 3));
    }

    /**
     * ROADS_INDEXSWITCH (here a view of ROADS, for the host's table info) gives the cells of
     * ROADS' fixed index: one cell of level 2, code bits x1 y1 x0 y0, is 0..90 by 0..45.
     */
    @Test
    void indexSwitchTableGivesTheIndexCells() throws Exception {
        String all = indexSwitchAll("");
        assertTrue(all.contains("(0.0 0.0, 90.0 0.0, 90.0 45.0, 0.0 45.0, 0.0 0.0)"), all);
    }

    /** The same cells with usequotes: the grid columns are expressions with aliases and stay unquoted. */
    @Test
    void indexSwitchTableWithQuotes() throws Exception {
        String all = indexSwitchAll("\nusequotes=true");
        assertTrue(all.contains("(0.0 0.0, 90.0 0.0, 90.0 45.0, 0.0 45.0, 0.0 0.0)"), all);
    }

    /** Runs the all job on ROADS_INDEXSWITCH, the layer given the extra lines. */
    private String indexSwitchAll(String extraLines) throws Exception {
        sql("DROP TABLE IF EXISTS \"ROADS_IDX_HL11N15$\"", "DELETE FROM SDO_INDEX_METADATA",
            "CREATE TABLE \"ROADS_IDX_HL11N15$\" (SDO_GROUPCODE VARBINARY, SDO_ROWID BIGINT, SDO_FIXED_META VARBINARY)",
            "INSERT INTO \"ROADS_IDX_HL11N15$\" VALUES (X'C0', 3, X'02')",
            "INSERT INTO SDO_INDEX_METADATA (SDO_TABLE_NAME, SDO_COLUMN_NAME, SDO_LEVEL) VALUES ('ROADS', 'SHAPE', 2)",
            "CREATE OR REPLACE VIEW ROADS_INDEXSWITCH AS SELECT * FROM ROADS");
        Path layer = Files.createTempFile("o8i", ".layer");
        Files.writeString(layer, Files.readString(Paths.get(layerFile())).replace("tablename=ROADS",
            "tablename=ROADS_INDEXSWITCH\nignore_primary_key_exceptions=true" + extraLines));
        try {
            return runLayer(layer.toString(), "all");
        } finally {
            sql("DROP VIEW ROADS_INDEXSWITCH");
        }
    }

    /** A catalog row of spatial type 13 marks the table as holding points only. */
    @Test
    void catalogTypeThirteenMarksAPointTable() throws Exception {
        sql("DELETE FROM MAPINFO.MAPINFO_MAPCATALOG WHERE TABLENAME = 'ROADS'",
            "INSERT INTO MAPINFO.MAPINFO_MAPCATALOG (SPATIALTYPE, TABLENAME, OWNERNAME, SPATIALCOLUMN, COORDINATESYSTEM)"
            + " VALUES (13, 'ROADS', 'PUBLIC', 'SHAPE', 'Earth Projection 1, 104')");
        try {
            ParamList params = layerParams();
            params.put("usequotes", false); // a table description of its own, not one cached by other tests
            assertTrue(((O8iTableInfo) provider(params).getTableInfo(new DBTableDescHelper(params))).isPointGeometryTable());
        } finally {
            sql("DELETE FROM MAPINFO.MAPINFO_MAPCATALOG WHERE TABLENAME = 'ROADS'");
        }
    }
}

package com.zalberio.mapdefcontainer;

import static org.junit.jupiter.api.Assertions.*;

import com.zalberio.example.MapHost;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The map definition jobs of both containers, run through the example host on
 * example/layers/&lt;layer&gt;.layer against the stand-in spatial database of stubs/.
 */
class MapDefContainerTest {

    @TempDir
    Path dir;

    private String run(String layer, String... job) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new MapHost("example/layers/" + layer + ".layer", new PrintStream(out, true, "UTF-8")).run(job);
        return out.toString(StandardCharsets.UTF_8).stripTrailing();
    }

    private String file(String text) throws Exception {
        return Files.writeString(Files.createTempFile(dir, "map", ".xml"), text).toString();
    }

    /**
     * A new map (its name holds "update", which must not make the INSERT run twice), saved
     * again over 1024 characters long (an UPDATE, written in chunks), loaded back each time;
     * an unknown name loads nothing.
     */
    @ParameterizedTest
    @ValueSource(strings = {"iusmapdef", "orasomapdef"})
    void saveAgainAndLoad(String layer) throws Exception {
        String name = "roads update " + System.nanoTime();
        String first = "<map name='roads'>\n  <layer name=\"roads\"/>\n</map>";
        assertEquals("saved map " + name, run(layer, "savemap", name, file(first)));
        assertEquals(first, run(layer, "loadmap", name));

        String second = "<map>" + "<layer/>".repeat(310) + "</map>";
        assertEquals("saved map " + name, run(layer, "savemap", name, file(second)));
        assertEquals(second, run(layer, "loadmap", name));

        assertEquals("no map nowhere", run(layer, "loadmap", "nowhere"));
    }

    /** A database without the map table: loading fails rather than finding no map. */
    @Test
    void loadWithoutTheTableFails() throws Exception {
        Path layer = Files.writeString(dir.resolve("nomaps.layer"),
            "mapdefcontainer=com.zalberio.mapdefcontainer.OraSoMapDefContainer\n"
            + "driverclass=com.zalberio.stubs.spatialdb.SpatialDbDriver\n"
            + "url=jdbc:spatialdb:o8i:" + dir.resolve("nomaps") + "\nconnectparams.user=sa\n");
        MapHost host = new MapHost(layer.toString(), new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
        assertThrows(SQLException.class, () -> host.run(new String[] {"loadmap", "roads"}));
    }
}

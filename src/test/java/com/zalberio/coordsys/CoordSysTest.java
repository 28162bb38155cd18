/*
 * Checks CoordSys against its MapBasic strings and CoordTransform between systems: a string parses
 * and writes back unchanged, a malformed one is rejected, an inverse-transformed rectangle covers
 * its curved edges, and a pixel system built from a base and an affine mapping transforms points
 * and round-trips.
 */
package com.zalberio.coordsys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.zalberio.util.DoublePoint;
import com.zalberio.util.DoubleRect;

class CoordSysTest {

    static final String UTM32 = "Earth Projection 8, 104, \"m\", 9, 0, 0.9996, 500000, 0 Bounds (0, 0) (1000000, 9000000.5)";

    @Test
    void catalogStringParsesAndWritesBack() throws Exception {
        CoordSys cs = CoordSys.createFromMapBasic("CoordSys " + UTM32);
        // Writing back must reproduce the string exactly, and a system rebuilt from its ParamList
        // must equal the parsed one.
        assertEquals("CoordSys " + UTM32, cs.toMapBasicString());
        assertEquals(cs, new CoordSys(cs.getParamList()));
    }

    @Test
    void malformedStringIsRejected() {
        // The projection numbers here lack their separating comma and the remaining parameters, so
        // parsing must throw.
        assertThrows(Exception.class, () -> CoordSys.createFromMapBasic("CoordSys Earth Projection 8 104"));
    }

    @Test
    void inverseRectangleBoundsTheCurvedEdges() throws Exception {
        CoordTransform ct = new CoordTransform(CoordSys.createFromMapBasic("CoordSys Earth Projection 1, 104"),
                CoordSys.createFromMapBasic("CoordSys " + UTM32));
        DoubleRect r = new DoubleRect(600000, 5100000, 400000, 4900000);
        ct.inverse(r);
        DoublePoint westTop = new DoublePoint(400000, 5100000);
        DoublePoint midTop = new DoublePoint(500000, 5100000);
        DoublePoint westBottom = new DoublePoint(400000, 4900000);
        ct.inverse(westTop);
        ct.inverse(midTop);
        ct.inverse(westBottom);
        // meridians converge northwards and the top edge bulges north at the central meridian
        assertEquals(westTop.x, r.xmin, 1e-9);
        assertEquals(midTop.y, r.ymax, 1e-9);
        assertEquals(westBottom.y, r.ymin, 1e-9);
        // xmin and xmax sum to 18, so the east edge's longitude mirrors the west edge's.
        assertEquals(18 - westTop.x, r.xmax, 1e-9);
    }

    @Test
    void gridPixelSystemIsReachedThroughItsAffine() throws Exception {
        CoordSys base = CoordSys.createFromMapBasic("CoordSys NonEarth Units \"m\" Bounds (0, 0) (200, 100)");
        // map corners top left, bottom left, top right to pixels of a 100 x 50 image, y flipped
        AffineTransform affine = new AffineTransform(new double[] { 0, 100, 0, 0, 200, 100 },
                new double[] { 0, 0, 0, 50, 100, 0 }, 3);
        CoordSys pixels = new CoordSys(base, affine, 4);
        DoublePoint p = new DoublePoint();
        new CoordTransform(base, pixels).forward(new DoublePoint(50, 25), p);
        // Worked: x 50 on the 200-wide map scales by 100/200 to 25; y 25 of 100, flipped onto 50
        // rows, gives 50 - 25/2 = 37.5.
        assertEquals(new DoublePoint(25, 37.5), p);
        assertEquals(pixels, CoordSys.createFromMapBasic(pixels.toMapBasicString()));
    }
}

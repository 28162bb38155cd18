/*
 * Runs GeometryValidator over the sample shapes of Shapes and a hand-built polygon, checking that
 * valid input passes and that an open interior ring throws IllegalGeometryException carrying the
 * ring index and the collection index.
 */
package com.zalberio.spatialj.geom.util;

import static com.zalberio.spatialj.soa.Shapes.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zalberio.spatialj.geom.CoordArrayPolyline;
import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.geom.curve.BasicGeometryCollection;
import com.zalberio.spatialj.geom.curve.MiPolygon;
import org.junit.jupiter.api.Test;

class GeometryValidatorTest {

    @Test
    void validPolygonAndCollectionPass() throws Exception {
        assertTrue(GeometryValidator.isValidGeometry(HOLED, GeometryValidator.VALIDATE_TOPOLOGY));
        assertTrue(GeometryValidator.isValidGeometry(new BasicGeometryCollection(
            new Geometry2[] {HOLED, POINT}, 2, null), GeometryValidator.VALIDATE_MODEL));
    }

    /** An open hole is reported with its index, and inside a collection with the member's index too. */
    @Test
    void openInteriorRingFails() {
        // The exterior ring ends on its start point (0,0), but the hole (2,2), (2,4), (4,4) does
        // not return to (2,2).
        MiPolygon open = new MiPolygon(line(0, 0, 10, 0, 10, 10, 0, 0),
            new CoordArrayPolyline[] {line(2, 2, 2, 4, 4, 4)}, 2, null);
        IllegalGeometryException e = assertThrows(IllegalGeometryException.class,
            () -> GeometryValidator.isValidGeometry(open, GeometryValidator.VALIDATE_MODEL));
        assertTrue(e.isIntRingNotClose());
        assertEquals(0, e.getInteriorRingIndex());
        e = assertThrows(IllegalGeometryException.class, () -> GeometryValidator.isValidGeometry(
            new BasicGeometryCollection(new Geometry2[] {POINT, open}, 2, null),
            GeometryValidator.VALIDATE_MODEL));
        // The open polygon is the second member, after POINT, hence index 1.
        assertEquals(1, e.getCollectionElementIndex());
        assertTrue(e.isIntRingNotClose());
    }
}

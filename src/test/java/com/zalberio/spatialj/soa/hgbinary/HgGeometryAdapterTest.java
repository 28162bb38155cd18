package com.zalberio.spatialj.soa.hgbinary;

import static org.junit.jupiter.api.Assertions.*;

import com.zalberio.spatialj.geom.CoordArrayPolyline;
import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.geom.Polygon;
import com.zalberio.spatialj.geom.curve.LineString;
import com.zalberio.spatialj.geom.curve.MiPolygon;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.jupiter.api.Test;

class HgGeometryAdapterTest {

    static byte[] write(Geometry2 g) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HgBinaryWriter writer = new HgBinaryWriter(out);
        new HgGeometryAdapter().getObject(g, new Object[] {writer, Integer.valueOf(0)});
        return out.toByteArray();
    }

    static Geometry2 read(byte[] b) throws Exception {
        return new HgGeometryAdapter().getGeometry(new HgBinaryReader(new ByteArrayInputStream(b)),
            new Object[] {null});
    }

    @Test
    void polygonReadsBackEqual() throws Exception {
        double[] ring = {0, 0, 10, 0, 10, 10, 0, 10, 0, 0};
        MiPolygon polygon = new MiPolygon(new LineString(ring, 2, null), null, 2, null);
        Geometry2 back = read(write(polygon));
        assertTrue(back instanceof Polygon, String.valueOf(back));
        double[] coords = ((CoordArrayPolyline) ((Polygon) back).getExteriorRing()).getCoordArray();
        assertArrayEquals(ring, coords, 1e-9);
    }
}

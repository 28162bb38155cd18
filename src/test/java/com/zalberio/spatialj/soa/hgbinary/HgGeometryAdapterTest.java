/*
 * Round-trips geometries through HgGeometryAdapter in memory. write encodes a geometry with an
 * HgBinaryWriter into a byte array, read decodes it with an HgBinaryReader, and form compares the
 * two by content. The tests cover every sample shape with two header lengths, short splines, a
 * stream that returns one byte per read, and a marker's scales and orientation. They also check
 * the block framing of the writer.
 */
package com.zalberio.spatialj.soa.hgbinary;

import static com.zalberio.spatialj.soa.Shapes.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zalberio.spatialj.geom.CoordPoint;
import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.geom.MutablePoint;
import com.zalberio.spatialj.geom.OrientedPoint;
import com.zalberio.spatialj.geom.curve.CurveString;
import com.zalberio.spatialj.geom.curve.MiDynamicPoint;
import com.zalberio.spatialj.geom.curve.MiSpline;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

class HgGeometryAdapterTest {

    static byte[] write(Geometry2 g, int length) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HgBinaryWriter writer = new HgBinaryWriter(out);
        // The length goes boxed in the parameter array after the writer. readsBackEqual passes 0
        // and 7 to reach both header forms.
        new HgGeometryAdapter().getObject(g, new Object[] {writer, Integer.valueOf(length)});
        return out.toByteArray();
    }

    static Geometry2 read(byte[] b) throws Exception {
        // The read side takes a one-element parameter array that holds null.
        return new HgGeometryAdapter().getGeometry(new HgBinaryReader(new ByteArrayInputStream(b)),
            new Object[] {null});
    }

    static Stream<Geometry2> shapes() {
        return Stream.of(POINT, LINE, POLYLINE, SQUARE, HOLED, MULTIPOLYGON, ARC, PATH, SPLINE, COLLECTION);
    }

    /** Each shape reads back equal, with the short (length 0) and the long (length given) headers. */
    @ParameterizedTest
    @MethodSource("shapes")
    void readsBackEqual(Geometry2 g) throws Exception {
        assertEquals(form(g), form(read(write(g, 0))));
        assertEquals(form(g), form(read(write(g, 7))));
    }

    /** Splines of three points, and of two points with tangents. */
    static Stream<Geometry2> shortSplines() {
        // The first spline has three control points and no tangents. The second has two points
        // plus tangent points, so form also prints its tangent values.
        return Stream.of(new CurveString(new MiSpline(new double[] {0, 0, 4, 4, 8, 0}, 2), 2, null),
            new CurveString(new MiSpline(new double[] {0, 0, 8, 0}, 2, new CoordPoint(1, 1), new CoordPoint(9, 1)), 2, null));
    }

    @ParameterizedTest
    @MethodSource("shortSplines")
    void shortSplinesReadBackEqual(Geometry2 g) throws Exception {
        assertEquals(form(g), form(read(write(g, 0))));
    }

    /** A stream that hands out one byte per read, as a network stream may. */
    @Test
    void readsStreamThatReturnsFewerBytes() throws Exception {
        // The anonymous FilterInputStream caps each bulk read at one byte. The reader must keep
        // reading until it has every byte it needs, or the polyline comes back short or fails to
        // decode.
        Geometry2 back = new HgGeometryAdapter().getGeometry(new HgBinaryReader(
            new FilterInputStream(new ByteArrayInputStream(write(POLYLINE, 0))) {
                @Override
                public int read(byte[] b, int off, int len) throws java.io.IOException {
                    // Only the three-argument read is capped. The single-byte read passes through
                    // unchanged.
                    return super.read(b, off, Math.min(len, 1));
                }
            }), new Object[] {null});
        assertEquals(form(POLYLINE), form(back));
    }

    @Test
    void markerKeepsScalesAndOrientation() throws Exception {
        // The marker sits at POINT (1,2), with x scale 2, y scale 3 and orientation point (5,6),
        // which are the six values the expected string lists in order.
        MiDynamicPoint marker = new MiDynamicPoint(POINT, 2, 3, 0, new CoordPoint(5, 6));
        // The cast also checks that the result is an OrientedPoint. A plain point would throw
        // ClassCastException and fail the test.
        OrientedPoint back = (OrientedPoint) read(write(marker, 0));
        MutablePoint o = back.getOrientationPoint();
        assertEquals("1.0 2.0 2.0 3.0 5.0 6.0", back.getX() + " " + back.getY() + " " + back.getXscale() + " "
            + back.getYscale() + " " + o.getX() + " " + o.getY());
    }

    /** A payload of exactly one block is written whole, after its size prefix. */
    @Test
    void writerFlushesFullBlock() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HgBinaryWriter writer = new HgBinaryWriter(out);
        // open is called before any bytes are written.
        writer.open();
        writer.writeBytes(new byte[1024], 1024);
        assertTrue(writer.done());
        // 1028 is the 4-byte size prefix plus the 1024-byte payload.
        assertEquals(1028, out.size());
        // 1024 = 4 × 256, so the second prefix byte is 4 when the size is stored low byte first.
        assertEquals(4, out.toByteArray()[1]);
    }
}

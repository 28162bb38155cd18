/*
 * Round-trips geometries through MiBinaryGeometryConverter, using an in-memory MiBinaryWriter and
 * MiBinaryReader and comparing with form. The format does not hold every kind, so shapes pairs
 * each input with the geometry expected back. Other tests check that a one-point collection comes
 * back as a point and that a 40000-vertex line comes back through the frame layout. They also read
 * from a stream that returns one byte per read and check that the writer emits a full block with
 * no size prefix.
 */
package com.zalberio.spatialj.soa.mi;

import static com.zalberio.spatialj.soa.Shapes.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zalberio.spatialj.geom.CoordArrayPolyline;
import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.geom.GeometryCollection;
import com.zalberio.spatialj.geom.Point;
import com.zalberio.spatialj.geom.curve.MiMultiPoint;
import com.zalberio.spatialj.geom.curve.MultiLineString;
import com.zalberio.spatialj.soa.mibinary.MiBinaryReader;
import com.zalberio.spatialj.soa.mibinary.MiBinaryWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

class MiBinaryGeometryConverterTest {

    static Geometry2 roundTrip(Geometry2 g) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MiBinaryGeometryConverter converter = new MiBinaryGeometryConverter();
        // The same converter writes and then reads. Unlike the Hg adapter, the write parameters
        // hold only the writer, with no length.
        converter.getObject(g, new Object[] {new MiBinaryWriter(out)});
        // The bytes are taken once getObject returns and are read back with a parameter array that
        // holds only null.
        return converter.getGeometry(new MiBinaryReader(new ByteArrayInputStream(out.toByteArray())),
            new Object[] {null});
    }

    /** The format has no arcs, splines or mixed collections; a line of more than two points is a polyline. */
    static Stream<Arguments> shapes() {
        // The first argument of each pair is the input and the second is the expected result. The
        // two-point line(1, 1, 4, 5) returns as a line string, while the three-point LINE returns
        // wrapped in a one-part MultiLineString.
        return Stream.of(Arguments.of(POINT, POINT), Arguments.of(line(1, 1, 4, 5), line(1, 1, 4, 5)),
            Arguments.of(LINE, new MultiLineString(new CoordArrayPolyline[] {LINE}, 2, null)),
            Arguments.of(POLYLINE, POLYLINE), Arguments.of(SQUARE, SQUARE), Arguments.of(HOLED, HOLED),
            Arguments.of(MULTIPOLYGON, MULTIPOLYGON));
    }

    @ParameterizedTest
    @MethodSource("shapes")
    void readsBackEqual(Geometry2 g, Geometry2 expected) throws Exception {
        assertEquals(form(expected), form(roundTrip(g)));
    }

    /** A one-point collection is written as its point. */
    @Test
    void onePointCollectionReadsBackAsPoint() throws Exception {
        assertEquals(form(POINT), form(roundTrip(new MiMultiPoint(new Point[] {POINT}, 2, null))));
    }

    /** A vertex count above the short range goes to the frame layout, read back as a one-frame collection. */
    @Test
    void longLineReadsBackEqual() throws Exception {
        // 40000 vertices of two coordinates each make 80000 doubles. Setting coordinate i to i
        // makes vertex k equal to (2k, 2k+1).
        double[] c = new double[2 * 40000];
        for (int i = 0; i < c.length; i++) {
            c[i] = i;
        }
        Geometry2 g = new MultiLineString(new CoordArrayPolyline[] {line(c)}, 2, null);
        Geometry2 back = roundTrip(g);
        // && stops before getNumGeometries when the result is not a collection, so the type and
        // the one-frame count are both checked safely.
        assertTrue(back instanceof GeometryCollection && ((GeometryCollection) back).getNumGeometries() == 1);
        // assertTrue with equals keeps the failure message to "coordinates differ" instead of
        // printing two very long form strings.
        assertTrue(form(g).equals(form(((GeometryCollection) back).getGeometryAt(0))), "coordinates differ");
    }

    /** A stream that hands out one byte per read, as a network stream may. */
    @Test
    void readsStreamThatReturnsFewerBytes() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MiBinaryGeometryConverter converter = new MiBinaryGeometryConverter();
        converter.getObject(HOLED, new Object[] {new MiBinaryWriter(out)});
        // Each bulk read hands out one byte, so the reader has to loop to assemble the holed
        // polygon's data.
        Geometry2 back = converter.getGeometry(new MiBinaryReader(
            new FilterInputStream(new ByteArrayInputStream(out.toByteArray())) {
                @Override
                public int read(byte[] b, int off, int len) throws java.io.IOException {
                    return super.read(b, off, Math.min(len, 1));
                }
            }), new Object[] {null});
        assertEquals(form(HOLED), form(back));
    }

    @Test
    void writerFlushesFullBlock() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MiBinaryWriter writer = new MiBinaryWriter(out);
        // open is called before any bytes are written.
        writer.open();
        writer.writeBytes(new byte[1024], 1024);
        assertTrue(writer.done());
        // The output is exactly the 1024 payload bytes with no size prefix, unlike the 1028 bytes
        // of HgBinaryWriter.
        assertEquals(1024, out.size());
    }
}

/*
 * Round-trips geometries through SdoAdapter and SdoAdapter2 by converting them to sdo_geometry
 * objects in memory and back, comparing with form. shapes builds the cases that both adapters
 * share, plus cases for only one adapter, including a clockwise ring that SdoAdapter2 returns
 * counterclockwise. Other tests build sdo_geometry objects by hand from gtype, elem info and
 * ordinate values made with numbers(). They check how point triplets are counted and what an
 * element of unknown type reads as.
 */
package com.zalberio.spatialj.soa.sdo;

import static com.zalberio.spatialj.soa.Shapes.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.geom.GeometryCollection;
import com.zalberio.spatialj.geom.MultiGeometry;
import com.zalberio.spatialj.geom.Point;
import com.zalberio.spatialj.geom.Polygon;
import com.zalberio.spatialj.geom.Polyline;
import com.zalberio.spatialj.geom.Segment;
import com.zalberio.spatialj.geom.curve.CurvePolygon;
import com.zalberio.spatialj.geom.curve.CurveString;
import com.zalberio.spatialj.geom.curve.MiLine;
import com.zalberio.spatialj.geom.curve.MiMultiPoint;
import com.zalberio.spatialj.geom.curve.MultiCurveString;
import com.zalberio.spatialj.geom.curve.MultiPolygon;
import com.zalberio.spatialj.geom.curve.PointGeometry2;
import com.zalberio.spatialj.geom.sdo.ElemInfoArray;
import com.zalberio.spatialj.geom.sdo.OrdinateArray;
import com.zalberio.spatialj.geom.sdo.sdo_geometry;
import com.zalberio.spatialj.soa.GeometryConverter;
import java.util.stream.Stream;
import oracle.sql.NUMBER;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/** sdo_geometry objects are built in memory; no Oracle connection is needed. */
class SdoAdaptersTest {

    /**
     * Two points, POINT at (1,2) and a second at (3,4).
     */
    static final Point[] TWO_POINTS = {POINT, new PointGeometry2(3, 4, null)};
    /** A clockwise ring of two line segments; written counterclockwise. */
    static final CurvePolygon CW_RING = new CurvePolygon(new CurveString(new Segment[] {
        new MiLine(new double[] {0, 0, 0, 10, 10, 10}, 2), new MiLine(new double[] {10, 10, 10, 0, 0, 0}, 2)}, 2, null),
        null, 2, null);
    /**
     * The same square as CW_RING, traversed as (0,0),(10,0),(10,10),(0,10),(0,0). It is the result
     * expected from SdoAdapter2 for CW_RING.
     */
    static final CurvePolygon CCW_RING = new CurvePolygon(new CurveString(new Segment[] {
        new MiLine(new double[] {0, 0, 10, 0, 10, 10}, 2), new MiLine(new double[] {10, 10, 0, 10, 0, 0}, 2)}, 2, null),
        null, 2, null);

    static Geometry2 roundTrip(GeometryConverter adapter, Geometry2 g) throws Exception {
        // The object that getObject returns goes straight back into getGeometry, with no database
        // in between.
        Object sdo = adapter.getObject(g, new Object[] {2, 0});
        return adapter.getGeometry(sdo, new Object[] {2, null});
    }

    static Stream<Arguments> shapes() {
        // flatMap pairs each adapter with eight geometries, each used as both input and expected
        // result, which makes 16 cases.
        Stream<Arguments> both = Stream.of(new SdoAdapter(), new SdoAdapter2()).flatMap(a -> Stream.of(
            POINT, LINE, POLYLINE, HOLED, ARC, PATH, COLLECTION, new MiMultiPoint(TWO_POINTS, 2, null))
            .map(g -> Arguments.of(a, g, g)));
        // The same SQUARE instance appears twice.
        Geometry2 squares = new MultiPolygon(new Polygon[] {SQUARE, SQUARE}, 2, null);
        Geometry2 curves = new MultiCurveString(new Polyline[] {PATH, LINE}, 2, null);
        // Five more cases for one adapter only, so 21 in all. In the last, the clockwise ring is
        // expected back counterclockwise.
        return Stream.concat(both, Stream.of(Arguments.of(new SdoAdapter(), squares, squares),
            Arguments.of(new SdoAdapter(), curves, curves),
            Arguments.of(new SdoAdapter2(), MULTIPOLYGON, MULTIPOLYGON), Arguments.of(new SdoAdapter2(), curves, curves),
            Arguments.of(new SdoAdapter2(), CW_RING, CCW_RING)));
    }

    @ParameterizedTest
    @MethodSource("shapes")
    void readsBackEqual(GeometryConverter adapter, Geometry2 g, Geometry2 expected) throws Exception {
        assertEquals(form(expected), form(roundTrip(adapter, g)));
    }

    /** Point triplets add up: (1,1,2) and (5,1,1) hold three points. SdoAdapter reads the old gtype 5. */
    @ParameterizedTest
    @MethodSource("multiPointTypes")
    void pointClustersAddUp(GeometryConverter adapter, int gtype) throws Exception {
        sdo_geometry sdo = new sdo_geometry();
        sdo.setsdo_gtype(new NUMBER(gtype));
        // The offsets count ordinates from 1, so the second triplet starts at ordinate 5. The
        // ordinates give the points (1,2), (3,4) and (5,6).
        sdo.setsdo_elem_info(new ElemInfoArray(numbers(1, 1, 2, 5, 1, 1)));
        sdo.setsdo_ordinates(new OrdinateArray(numbers(1, 2, 3, 4, 5, 6)));
        MultiGeometry back = (MultiGeometry) adapter.getGeometry(sdo, new Object[] {2, null});
        assertEquals(3, back.getNumGeometries());
        // Index 2 is the third point, (5,6), so its y is 6.
        assertEquals(6, ((Point) back.getGeometryAt(2)).getY());
    }

    /** An element of unknown type (3,0,0) leaves an empty slot, not a copy of the point before it. */
    @ParameterizedTest
    @MethodSource("adapters")
    void unknownElementLeavesEmptySlot(GeometryConverter adapter) throws Exception {
        sdo_geometry sdo = new sdo_geometry();
        sdo.setsdo_gtype(new NUMBER(4));
        // The point (1,2) comes from triplet (1,1,1). Triplet (3,0,0) starts at ordinate 3, so its
        // ordinates 3 and 4 produce no geometry.
        sdo.setsdo_elem_info(new ElemInfoArray(numbers(1, 1, 1, 3, 0, 0)));
        sdo.setsdo_ordinates(new OrdinateArray(numbers(1, 2, 3, 4)));
        GeometryCollection back = (GeometryCollection) adapter.getGeometry(sdo, new Object[] {2, null});
        // Through form's fallback, the empty slot prints as "null" right after the point.
        assertEquals("M(P[1.0000 2.0000 ]null)", form(back));
    }

    static Stream<Arguments> multiPointTypes() {
        // Each adapter is paired with the multi-point gtype it reads. SdoAdapter gets 5 and
        // SdoAdapter2 gets 2005.
        return Stream.of(Arguments.of(new SdoAdapter(), 5), Arguments.of(new SdoAdapter2(), 2005));
    }

    static Stream<GeometryConverter> adapters() {
        return Stream.of(new SdoAdapter(), new SdoAdapter2());
    }

    /**
     * Turns ints into oracle.sql.NUMBER values, the form that the ElemInfoArray and OrdinateArray
     * constructors take here.
     */
    static NUMBER[] numbers(int... v) {
        NUMBER[] n = new NUMBER[v.length];
        for (int i = 0; i < v.length; i++) {
            n[i] = new NUMBER(v[i]);
        }
        return n;
    }
}

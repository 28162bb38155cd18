/*
 * Builds a square polygon with one square hole, encodes it as HG bytes and decodes it back, then
 * hands the decoded geometry to the MI binary converter, the SDO adapter, the validator and the
 * cogo routines, printing each result. Every step after the read works on the decoded polygon, not
 * on the source, so it also exercises the HG round trip. toCoords turns a ring's point array into
 * the Coordinate arrays that the cogo calls take.
 */
package com.zalberio.example;

import com.zalberio.spatialj.cogo.AreaCalculator;
import com.zalberio.spatialj.cogo.Coordinate;
import com.zalberio.spatialj.cogo.IntersectionFinder;
import com.zalberio.spatialj.geom.CoordArrayPolyline;
import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.geom.RingSurface;
import com.zalberio.spatialj.geom.curve.LineString;
import com.zalberio.spatialj.geom.curve.MiPolygon;
import com.zalberio.spatialj.geom.sdo.sdo_geometry;
import com.zalberio.spatialj.geom.util.GeometryValidator;
import com.zalberio.spatialj.soa.hgbinary.HgBinaryReader;
import com.zalberio.spatialj.soa.hgbinary.HgBinaryWriter;
import com.zalberio.spatialj.soa.hgbinary.HgGeometryAdapter;
import com.zalberio.spatialj.soa.mi.MiBinaryGeometryConverter;
import com.zalberio.spatialj.soa.mibinary.MiBinaryWriter;
import com.zalberio.spatialj.soa.sdo.SdoAdapter2;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Reads a polygon with a hole from HG bytes, writes it as MI binary and as an SDO geometry,
 * validates it, and computes with cogo its area and where a line crosses its outline.
 */
public class GeometryExample {

    public static void main(String[] args) throws Exception {
        // HG bytes, as a database column would hold them; here made from a polygon with a hole.
        MiPolygon source = new MiPolygon(new LineString(new double[] {0, 0, 10, 0, 10, 10, 0, 10, 0, 0}, 2, null),
            new CoordArrayPolyline[] {new LineString(new double[] {2, 2, 2, 4, 4, 4, 4, 2, 2, 2}, 2, null)}, 2, null);
        ByteArrayOutputStream hg = new ByteArrayOutputStream();
        HgGeometryAdapter hgAdapter = new HgGeometryAdapter();
        // getObject writes source through the HgBinaryWriter into hg, so the hg.toByteArray call
        // below reads the encoded polygon.
        hgAdapter.getObject(source, new Object[] {new HgBinaryWriter(hg), Integer.valueOf(0)});

        // Reads from a fresh stream over a copy of the written bytes.
        Geometry2 polygon = hgAdapter.getGeometry(new HgBinaryReader(new ByteArrayInputStream(hg.toByteArray())),
            new Object[] {null});
        System.out.println("read from " + hg.size() + " HG bytes: " + polygon);

        ByteArrayOutputStream mi = new ByteArrayOutputStream();
        new MiBinaryGeometryConverter().getObject(polygon, new Object[] {new MiBinaryWriter(mi)});
        System.out.println("MI binary: " + mi.size() + " bytes");

        sdo_geometry sdo = (sdo_geometry) new SdoAdapter2().getObject(polygon, new Object[] {2, 8307});
        System.out.println("SDO: gtype " + sdo.getsdo_gtype().intValue() + ", srid " + sdo.getsdo_srid().intValue()
            + ", " + sdo.getsdo_elem_info().length() + " elem_info values, "
            + sdo.getsdo_ordinates().length() + " ordinates");

        System.out.println("valid: " + GeometryValidator.isValidGeometry(polygon, GeometryValidator.VALIDATE_MODEL));

        // Cogo works on arrays of Coordinate: area of the outline less the hole.
        RingSurface surface = (RingSurface) polygon;
        // Math.abs drops any sign that a ring's direction gives its area; here the outline is 10
        // by 10 and the hole 2 by 2, so 100 minus 4 gives 96.
        double area = Math.abs(AreaCalculator.area(toCoords(surface.getExteriorRing().getPointArray())))
            - Math.abs(AreaCalculator.area(toCoords(surface.getRingAt(1).getPointArray())));
        System.out.println("area: " + area);

        // Only the outline is passed, not the hole. For this square, the segment from x -5 to 15
        // at y 5 meets the sides x=0 and x=10, at (0, 5) and (10, 5).
        Coordinate[] crossings = IntersectionFinder.intersectCrd(new Coordinate[] {new Coordinate(-5, 5), new Coordinate(15, 5)},
            toCoords(surface.getExteriorRing().getPointArray()), 1e-9);
        for (Coordinate c : crossings) {
            System.out.println("line y=5 crosses the outline at " + c.getX() + " " + c.getY());
        }
    }

    /**
     * Copies only x and y of each point into a new array of the same length; an empty input gives
     * an empty array.
     */
    static Coordinate[] toCoords(com.zalberio.spatialj.geom.MutablePoint[] points) {
        Coordinate[] coords = new Coordinate[points.length];
        for (int i = 0; i < points.length; i++) {
            coords[i] = new Coordinate(points[i].getX(), points[i].getY());
        }
        return coords;
    }
}

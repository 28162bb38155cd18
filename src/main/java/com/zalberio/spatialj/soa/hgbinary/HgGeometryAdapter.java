/*
 * Encodes and decodes geometries in a tag-driven binary layout through BinaryReader and
 * BinaryWriter. For reading, getGeometry passes the reader to readGeometryFromStream, which
 * dispatches on a four-byte tag to short readers for points, lines, single-ring polygons and an
 * arc rectangle, to MiBinaryGeometryConverter for the "MI" tags, or for "HG02" to
 * readGeometryWithHeader, which descends through list, ring, path, segment and coordinate readers.
 * For writing, getObject calls writeGeometry, which uses a short writer where one fits and
 * otherwise writeHgBody, whose nested writers emit bytes in the order those readers consume them.
 * A nonzero length switches short tags to a lowercase 'd' followed by that integer, which readers
 * skip.
 */
package com.zalberio.spatialj.soa.hgbinary;

import com.zalberio.spatialj.geom.CircularArc;
import com.zalberio.spatialj.geom.Line;
import com.zalberio.spatialj.geom.Point;
import com.zalberio.spatialj.geom.Polygon;
import com.zalberio.spatialj.geom.Spline;
import com.zalberio.spatialj.geom.Segment;
import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.geom.RingSurface;
import com.zalberio.spatialj.geom.MultiPolygon;
import com.zalberio.spatialj.geom.SurfaceCollectionBase;
import com.zalberio.spatialj.geom.CoordPoint;
import com.zalberio.spatialj.geom.MutablePoint;
import com.zalberio.spatialj.geom.CoordArrayPolyline;
import com.zalberio.spatialj.geom.Polyline;
import com.zalberio.spatialj.geom.MultiLine;
import com.zalberio.spatialj.geom.MultiCurveBase;
import com.zalberio.spatialj.geom.GeometryCollection;
import com.zalberio.spatialj.geom.curve.CurvePolygon;
import com.zalberio.spatialj.geom.curve.PointGeometry2;
import com.zalberio.spatialj.geom.curve.LineString;
import com.zalberio.spatialj.geom.curve.CurveString;
import com.zalberio.spatialj.geom.curve.MiPolygon;
import com.zalberio.spatialj.geom.curve.MiDynamicPoint;
import com.zalberio.spatialj.geom.curve.MiLine;
import com.zalberio.spatialj.geom.curve.MiCoordList;
import com.zalberio.spatialj.geom.curve.MiCircularArc;
import com.zalberio.spatialj.geom.curve.MiSpline;
import com.zalberio.spatialj.geom.OrientedPoint;
import com.zalberio.spatialj.geom.Envelope;
import com.zalberio.spatialj.geom.SimpleEnvelope;
import com.zalberio.spatialj.geom.MultiGeometry;
import com.zalberio.spatialj.soa.SpatialInvalidBinaryException;
import com.zalberio.spatialj.soa.SpatialInvalidObjectException;
import com.zalberio.spatialj.soa.GeometryConverter;
import com.zalberio.spatialj.soa.mi.MiBinaryGeometryConverter;
import com.zalberio.spatialj.soa.BinaryWriter;
import com.zalberio.spatialj.soa.ObjectList;
import com.zalberio.spatialj.soa.BinaryReader;

import java.util.Arrays;
import java.util.Enumeration;

/**
 * Extends MiBinaryGeometryConverter, whose static readGeometry handles the "MI" streams and whose
 * buildGeometry merges several list entries into one geometry.
 */
public class HgGeometryAdapter extends MiBinaryGeometryConverter
    implements GeometryConverter {
    /**
     * Byte length of every format tag, such as the four letters of "P2DP" or "HG02".
     */
    private final static int TAG_SIZE = 4;

    /**
     * Boolean bytes for the closed and simple flags in the HG02 body; readers reject any other
     * byte in those places with SpatialInvalidBinaryException.
     */
    private final static byte TRUE_TAG = 't';
    private final static byte FALSE_TAG = 'f';
    /**
     * Dimension bytes: the second byte of a short tag, and the prefix before each coordinate,
     * centroid and envelope in the HG02 body, selecting two or three doubles.
     */
    private final static byte DIM2_TAG = '2';
    private final static byte DIM3_TAG = '3';

    /**
     * Element and list-control bytes of the HG02 body: 'b' and 'c' open a blank or present
     * centroid; 'r', 'h', 'l' and 'p' open a ring, path, single curve or point; '0' closes each
     * variable-length list.
     */
    private final static byte BLANK_TAG = 'b';
    private final static byte CENTROID_TAG = 'c';
    private final static byte RING_TAG = 'r';
    private final static byte CHAIN_TAG = 'h';
    private final static byte LINE_TAG = 'l';
    private final static byte POINT_TAG = 'p';
    private final static byte END_TAG = '0';

    /**
     * 'O' and 'I' form a polygon's ring-count byte, and 'I' is also the second byte of the "MI"
     * tags. 'N', 'F' and 'R' are the orientation byte of paths and segments, and 'F' and 'R' also
     * lead the forward and reverse short line tags.
     */
    private final static byte SINGLE_RING_TAG = 'O';
    private final static byte MULTI_RING_TAG = 'I';
    private final static byte NO_FLAG_TAG = 'N';
    private final static byte FORWARD_TAG = 'F';
    private final static byte REVERSE_TAG = 'R';

    /**
     * Shape byte of a curve segment: line, circular arc, blank (no segment is built) or spline.
     */
    private final static byte LINEAR_TAG = 'L';
    private final static byte ARC_TAG = 'A';
    private final static byte CURVE_BLANK_TAG = 'B';
    private final static byte SPLINE_TAG = 'H';

    /**
     * Spline tangent byte, written after the spline's coordinates: none, start only, end only, or
     * both. Each tangent present is followed by two float offsets.
     */
    private final static byte NO_TANGENT_TAG = '-';
    private final static byte LEFT_TANGENT_TAG = '<';
    private final static byte RIGHT_TANGENT_TAG = '>';
    private final static byte BOTH_TANGENT_TAG = 'X';

    /**
     * 'P' marks a plain point inside the HG02 body and is the fourth byte of the point and
     * point-list short tags. 'D' marks a marker point in the body and is the uppercase third byte
     * of short tags that carry no length integer.
     */
    private final static byte PLAIN_POINT_TAG = 'P';
    private final static byte DOUBLE_TAG = 'D';

    /**
     * 'd' means no envelope in the HG02 body. As a short tag's third byte, it means an integer
     * follows the tag. 'e' opens an envelope made of a dimension byte and two corners.
     */
    private final static byte LOWER_D_TAG = 'd';
    private final static byte LOWER_E_TAG = 'e';

    private final static byte KIND_NULL = 0;

    private final static byte LOWER_D_ALT_TAG = 'd';

    private final static byte KIND_ONE_A = 1;
    private final static byte KIND_ONE_B = 1;
    private final static byte KIND_TWO = 2;
    private final static byte KIND_THREE = 3;
    private final static byte KIND_FOUR = 4;
    private final static byte KIND_FIVE = 5;
    private final static byte KIND_SIX = 6;
    private final static byte KIND_SEVEN = 7;
    private final static byte KIND_EIGHT = 8;
    private final static byte KIND_NINE = 9;

    private final static byte FLAG_ONE = 1;

    private final static byte FLAG_FOUR2 = 4;

    /**
     * Short-format tags spelled out: a shape letter, a dimension digit, 'D' or 'd' (without or
     * with a length integer), and an element letter. readGeometryFromStream accepts either case
     * for the last two bytes, and the writers spell their tags as string literals.
     */
    private static final String POINT2D_PACKED_TAG = "P2Dp";

    private static final String POINT3D_PACKED_TAG = "P3Dp";

    private static final String LINE2D_LOWER_TAG = "L2Dl";

    private static final String FORWARD2D_LOWER_TAG = "F2Dl";

    private static final String REVERSE2D_LOWER_TAG = "R2Dl";

    private static final String LINE3D_LOWER_TAG = "L3Dl";

    private static final String FORWARD3D_LOWER_TAG = "F3Dl";

    private static final String REVERSE3D_LOWER_TAG = "R3Dl";

    private static final String LINE2D_PACKED_TAG = "L2Dp";

    private static final String FORWARD2D_PACKED_TAG = "F2Dp";

    private static final String REVERSE2D_PACKED_TAG = "R2Dp";

    private static final String LINE3D_PACKED_TAG = "L3Dp";

    private static final String FORWARD3D_PACKED_TAG = "F3Dp";

    private static final String REVERSE3D_PACKED_TAG = "R3Dp";

    private static final String ARC2D_LOWER_A_TAG = "A2Da";

    private static final String ARC3D_LOWER_A_TAG = "A3Da";

    private static final String ARC2D_LOWER_C_TAG = "A2Dc";

    private static final String POINT2D_LOWER_P_TAG = "P2dp";

    private static final String POINT3D_LOWER_P_TAG = "P3dp";

    private static final String LINE2D_LOWER_L_TAG = "L2dl";

    private static final String FORWARD2D_LOWER_L_TAG = "F2dl";

    private static final String REVERSE2D_LOWER_L_TAG = "R2dl";

    private static final String LINE3D_LOWER_L_TAG = "L3dl";

    private static final String FORWARD3D_LOWER_L_TAG = "F3dl";

    private static final String REVERSE3D_LOWER_L_TAG = "R3dl";

    private static final String LINE2D_LOWER_P_TAG = "L2dp";

    private static final String FORWARD2D_LOWER_P_TAG = "F2dp";

    private static final String REVERSE2D_LOWER_P_TAG = "R2dp";

    private static final String LINE3D_LOWER_P_TAG = "L3dp";

    private static final String FORWARD3D_LOWER_P_TAG = "F3dp";

    private static final String REVERSE3D_LOWER_P_TAG = "R3dp";

    private static final String ARC2D_LOWER_DA_TAG = "A2da";

    private static final String ARC3D_LOWER_DA_TAG = "A3da";

    private static final String ARC2D_LOWER_DC_TAG = "A2dc";

    /**
     * Versions of the HG tag: only HG02 leads to readGeometryWithHeader. HG00 and HG01 match the
     * 'H' branch but produce no geometry.
     */
    private static final String VERSION_HG00 = "HG00";

    private static final String VERSION_HG01 = "HG01";

    private static final String VERSION_HG02 = "HG02";

    private static final String POINT2D_UPPER_TAG = "P2DP";

    private static final String POINT3D_UPPER_TAG = "P3DP";

    private static final String LINE2D_UPPER_TAG = "L2DL";

    private static final String FORWARD2D_UPPER_TAG = "F2DL";

    private static final String REVERSE2D_UPPER_TAG = "R2DL";

    private static final String LINE3D_UPPER_TAG = "L3DL";

    private static final String FORWARD3D_UPPER_TAG = "F3DL";

    private static final String REVERSE3D_UPPER_TAG = "R3DL";

    private static final String LINE2D_UPPER_P_TAG = "L2DP";

    private static final String FORWARD2D_UPPER_P_TAG = "F2DP";

    private static final String REVERSE2D_UPPER_P_TAG = "R2DP";

    private static final String LINE3D_UPPER_P_TAG = "L3DP";

    private static final String FORWARD3D_UPPER_P_TAG = "F3DP";

    private static final String REVERSE3D_UPPER_P_TAG = "R3DP";

    private static final String ARC2D_UPPER_A_TAG = "A2DA";

    private static final String ARC3D_UPPER_A_TAG = "A3DA";

    private static final String ARC2D_UPPER_C_TAG = "A2DC";

    private static final String POINT2D_MIXED_TAG = "P2dP";

    private static final String POINT3D_MIXED_TAG = "P3dP";

    private static final String LINE2D_MIXED_TAG = "L2dL";

    private static final String FORWARD2D_MIXED_TAG = "F2dL";

    private static final String REVERSE2D_MIXED_TAG = "R2dL";

    private static final String LINE3D_MIXED_TAG = "L3dL";

    private static final String FORWARD3D_MIXED_TAG = "F3dL";

    private static final String REVERSE3D_MIXED_TAG = "R3dL";

    private static final String LINE2D_MIXED_P_TAG = "L2dP";

    private static final String FORWARD2D_MIXED_P_TAG = "F2dP";

    private static final String REVERSE2D_MIXED_P_TAG = "R2dP";

    private static final String LINE3D_MIXED_P_TAG = "L3dP";

    private static final String FORWARD3D_MIXED_P_TAG = "F3dP";

    private static final String REVERSE3D_MIXED_P_TAG = "R3dP";

    private static final String ARC2D_MIXED_A_TAG = "A2dA";

    private static final String ARC3D_MIXED_A_TAG = "A3dA";

    private static final String ARC2D_MIXED_C_TAG = "A2dC";

    /**
     * Orientation values given to the line readers and decoded from 'N', 'R' and 'F'. Only
     * ORDER_REVERSE changes the output, reversing the order of points or segments.
     */
    private static final short ORDER_UNSPECIFIED = 0;

    private static final short ORDER_REVERSE = 1;

    private static final short ORDER_FORWARD = 2;

    /**
     * Compares two points with their equals method. A null on either side counts as different, so
     * the closed flag derived from this result becomes 'f'.
     */
    private static boolean arePointsEqual(MutablePoint p1, MutablePoint p2) {
        boolean isEqual = true;
        if (p1 != null && p2 != null) {
            isEqual = p1.equals(p2);
        }
        else {
            isEqual = false;
        }
        return isEqual;
    }

    /**
     * Reads numOfPoints points, each of dimension doubles, into one flat array, reversed point by
     * point when asked. The array starts at no more than 16 points and doubles in size, capped at
     * the full size, so a huge count costs memory only as values are actually read. The final
     * length is exactly numOfPoints * dimension, which reversePoints relies on. Example: 40 points
     * of dimension 2 give a total of 80, a start of 32, then growth to 64 and 80. Callers reject
     * counts of zero or less before calling.
     */
    private static double[] readCoordArray(BinaryReader binaryInputStream,
                                           int numOfPoints, int dimension,
                                           boolean reverse, String context) throws Exception {
        // The product is taken in long, so a count near Integer.MAX_VALUE times 3 is caught here
        // instead of wrapping to a small or negative int.
        long total = (long)numOfPoints * dimension;
        if (total > Integer.MAX_VALUE) {
            throw new SpatialInvalidBinaryException(context);
        }
        double[] coordArray = new double[(int)Math.min(total, 16L * dimension)];
        int filled = 0;
        for (int i = 0; i < numOfPoints; i++) {
            // The array grows before a whole point is written, so no point is split across a
            // resize.
            if (filled + dimension > coordArray.length) {
                coordArray = Arrays.copyOf(coordArray,
                    (int)Math.min(total, (long)coordArray.length * 2));
            }
            for (int k = 0; k < dimension; k++) {
                coordArray[filled++] = binaryInputStream.readDouble();
            }
        }
        // Reversal waits until all points are in, because it swaps the first point with the last.
        if (reverse) {
            reversePoints(coordArray, dimension);
        }
        return coordArray;
    }

    /**
     * Swaps whole points end for end, keeping each point's own coordinates in order. Example:
     * [1,2, 3,4, 5,6] with dimension 2 becomes [5,6, 3,4, 1,2], and with an odd count the middle
     * point stays where it is. Any trailing values short of a full point are left out of the count
     * by the integer division.
     */
    private static void reversePoints(double[] coordArray, int dimension) {
        int count = coordArray.length / dimension;
        for (int i = 0, j = count - 1; i < j; i++, j--) {
            for (int k = 0; k < dimension; k++) {
                double temp = coordArray[i * dimension + k];
                coordArray[i * dimension + k] = coordArray[j * dimension + k];
                coordArray[j * dimension + k] = temp;
            }
        }
    }

    /**
     * @param arg1 Object the binary stream to read from
     * @param arg2 Object[] [0] is the spatial reference given to the created geometry.
     * @throws Exception SpatialInvalidBinaryException::SpatialInvalidObject 
     * @return Geometry2 
     */
    public Geometry2 getGeometry(Object arg1, Object[] arg2) throws Exception {
        BinaryReader input = null;
        double[] parameters = null;
        // arg1 may be null or a BinaryReader, and arg2 must hold at least the spatial reference;
        // any other combination ends in SpatialInvalidObjectException. A null arg1 passes this
        // check and is then rejected by readGeometryFromStream with SpatialInvalidBinaryException.
        if (arg1 == null || arg1 instanceof BinaryReader) {
            if (arg2 != null && arg2.length >= 1) {
                input = (BinaryReader)arg1;
                return readGeometryFromStream(input,arg2[0]);
            }
        }

        throw new SpatialInvalidObjectException("HGAdaper::getGeometry");
    }

    /**
     * @param geometry Geometry2 
     * @param arg2 Object[] A spatial driver should expect the parameters: [0] Object points to the Binary stream. [1] Int keeps format tag.
     * @throws Exception SpatialInvalidBinaryException::SpatialInvalidObject 
     * @return Object 
     */
    public Object getObject(Geometry2 geometry, Object[] arg2) throws Exception {
        BinaryWriter output = null;
        boolean useHgTagsFlag = false;
        // arg2 must carry the writer at [0] and the length as an Integer at [1]. Any other shape
        // is refused before anything is written.
        if (arg2 == null || arg2.length < 2) {
            throw new SpatialInvalidObjectException("HGAdapter::getObject");
        }
        else {
            if (!(arg2[0] instanceof BinaryWriter && arg2[1] instanceof Integer) ||
                arg2[1] == null) {
                throw new SpatialInvalidObjectException("HGAdapter::getObject");
            }

            output = (BinaryWriter)arg2[0];
            // writeGeometry returns -1 for a null or empty geometry, and this method turns that
            // into SpatialInvalidObjectException. Otherwise it returns the same writer, now
            // holding the encoded bytes.
            if (writeGeometry(output,geometry,((Integer)arg2[1]).intValue()) ==
                -1) {
                throw new SpatialInvalidObjectException("HGAdapter::getObject");
            }
        }
        return output;
    }

    /**
     * Reads one tagged geometry and returns it, or returns null when the tag names a form that
     * builds nothing. openedRequired stays true when the caller had already opened the stream.
     * When this method opens the stream itself, it also closes it, both on success and on any
     * exception. A stream that cannot be opened yields null without any bytes being read.
     */
    private static Geometry2 readGeometryFromStream(BinaryReader inputStream,
                                                    Object spatialReference) throws Exception {
        boolean openedRequired = true;
        byte[] tags = new byte[TAG_SIZE];
        Geometry2 geometry = null;
        boolean error = false;
        if (inputStream == null) {
            throw new SpatialInvalidBinaryException("SpatialGeometryAdapter::GeometyFromHG_Bianry");
        }
        if (!inputStream.isOpened()) {
            if (inputStream.open()) {
                openedRequired = false;
            }
            else {
                error = true;
            }
        }
        if (error) {
            return geometry;
        }

        try {
        // The four tag bytes decide the reader. The first byte gives the shape family, the second
        // the dimension ('2' or '3'), the third 'D' or 'd' (where 'd' means an integer length
        // precedes the body), and the fourth the element kind. Example: "L2dP" goes to
        // readLine2dCopy, which skips the integer.
        for (int i = 0; i < 4; i++) {
            tags[i] = inputStream.readByte();
        }

        // Only an unknown first byte throws. A known first byte with unmatched later bytes leaves
        // geometry null, and null is returned.
        switch (tags[0]) {
        // "A2DA" and "A3DA" (fourth byte 'A' or 'a') read a single-ring polygon. "A2DC" (fourth
        // byte 'C' or 'c') reads a rectangle built as an arc ring; there is no 3-d rectangle form.
        case 'A':
            if (tags[1] != DIM2_TAG) {
                if (tags[1] == DIM3_TAG && (tags[2] == DOUBLE_TAG ||
                                            tags[2] == LOWER_D_TAG) &&
                    (tags[3] == ARC_TAG || tags[3] == 'a')) {
                    if (tags[2] == LOWER_D_TAG) {
                        geometry = readPolygon3d(inputStream, true,
                                                 spatialReference);
                    }
                    else {
                        geometry = readPolygon3d(inputStream, false,
                                                 spatialReference);
                    }
                }
            }
            else if ((tags[2] == DOUBLE_TAG || tags[2] == LOWER_D_TAG)) {
                if (tags[3] == ARC_TAG || tags[3] == 'a') {
                    if (tags[2] == LOWER_D_TAG) {
                        geometry = readPolygon2d(inputStream, true,
                                                 spatialReference);
                    }
                    else {
                        geometry = readPolygon2d(inputStream, false,
                                                 spatialReference);
                    }
                }
                else if (tags[3] == 'C' || tags[3] == CENTROID_TAG) {
                    if (tags[2] == LOWER_D_TAG) {
                        geometry = readRectangle2d(inputStream, true,
                                                   spatialReference);
                    }
                    else {
                        geometry = readRectangle2d(inputStream, false,
                                                   spatialReference);
                    }
                }
            }
            break;
        // 'P' tags need 'P' or 'p' as the fourth byte and read one bare 2-d or 3-d point.
        case 'P':
            if (tags[1] != DIM2_TAG) {
                if (tags[1] == DIM3_TAG && (tags[2] == DOUBLE_TAG ||
                                            tags[2] == LOWER_D_TAG) &&
                    (tags[3] == PLAIN_POINT_TAG || tags[3] == POINT_TAG)) {
                    if (tags[2] == LOWER_D_TAG) {
                        geometry = readPoint3d(inputStream, true,
                                               spatialReference);
                    }
                    else {
                        geometry = readPoint3d(inputStream, false,
                                               spatialReference);
                    }
                }
            }
            else if ((tags[2] == DOUBLE_TAG || tags[2] == LOWER_D_TAG) &&
                     (tags[3] == PLAIN_POINT_TAG || tags[3] == POINT_TAG)) {
                if (tags[2] == LOWER_D_TAG) {
                    geometry = readPoint2d(inputStream, true,
                                           spatialReference);
                }
                else {
                    geometry = readPoint2d(inputStream, false,
                                           spatialReference);
                }
            }
            break;
        // A first byte of 'F' gives ORDER_FORWARD. The fourth byte picks the reader: 'L' or 'l'
        // goes to readRegion or readLine3d, and 'P' or 'p' goes to readLine2dCopy or
        // readLine3dOrdered. The 'L' and 'R' branches below have the same shape, using
        // ORDER_UNSPECIFIED and ORDER_REVERSE.
        case 'F':
            if (tags[1] != DIM2_TAG) {
                if (tags[1] == DIM3_TAG && (tags[2] == DOUBLE_TAG ||
                                            tags[2] == LOWER_D_TAG)) {
                    if (tags[3] == LINEAR_TAG || tags[3] == LINE_TAG) {
                        if (tags[2] == LOWER_D_TAG) {
                            geometry = readLine3d(inputStream, ORDER_FORWARD,
                                       true, spatialReference);
                        }
                        else {
                            geometry = readLine3d(inputStream, ORDER_FORWARD,
                                       false, spatialReference);
                        }
                    }
                    else if (tags[3] == PLAIN_POINT_TAG ||
                             tags[3] == POINT_TAG) {
                        if (tags[2] == LOWER_D_TAG) {
                            geometry = readLine3dOrdered(inputStream, ORDER_FORWARD,
                                              true, spatialReference);
                        }
                        else {
                            geometry = readLine3dOrdered(inputStream, ORDER_FORWARD,
                                              false, spatialReference);
                        }
                    }
                }
            }
            else if ((tags[2] == DOUBLE_TAG || tags[2] == LOWER_D_TAG)) {
                if (tags[3] == LINEAR_TAG || tags[3] == LINE_TAG) {
                    if (tags[2] == LOWER_D_TAG) {
                        geometry = readRegion(inputStream, ORDER_FORWARD, true,
                                   spatialReference);
                    }
                    else {
                        geometry = readRegion(inputStream, ORDER_FORWARD, false,
                                   spatialReference);
                    }
                }
                else if (tags[3] == PLAIN_POINT_TAG || tags[3] == POINT_TAG) {
                    if (tags[2] == LOWER_D_TAG) {
                        geometry = readLine2dCopy(inputStream, ORDER_FORWARD, true,
                                       spatialReference);
                    }
                    else {
                        geometry = readLine2dCopy(inputStream, ORDER_FORWARD, false,
                                       spatialReference);
                    }
                }
            }
            break;
        case 'L':
            if (tags[1] != DIM2_TAG) {
                if (tags[1] == DIM3_TAG && (tags[2] == DOUBLE_TAG ||
                                            tags[2] == LOWER_D_TAG)) {
                    if (tags[3] == LINEAR_TAG || tags[3] == LINE_TAG) {
                        if (tags[2] == LOWER_D_TAG) {
                            geometry = readLine3d(inputStream, ORDER_UNSPECIFIED,
                                       true, spatialReference);
                        }
                        else {
                            geometry = readLine3d(inputStream, ORDER_UNSPECIFIED,
                                       false, spatialReference);
                        }
                    }
                    else if (tags[3] == PLAIN_POINT_TAG ||
                             tags[3] == POINT_TAG) {
                        if (tags[2] == LOWER_D_TAG) {
                            geometry = readLine3dOrdered(inputStream, ORDER_UNSPECIFIED,
                                              true, spatialReference);
                        }
                        else {
                            geometry = readLine3dOrdered(inputStream, ORDER_UNSPECIFIED,
                                              false, spatialReference);
                        }
                    }
                }
            }
            else if ((tags[2] == DOUBLE_TAG || tags[2] == LOWER_D_TAG)) {
                if (tags[3] == LINEAR_TAG || tags[3] == LINE_TAG) {
                    if (tags[2] == LOWER_D_TAG) {
                        geometry = readRegion(inputStream, ORDER_UNSPECIFIED, true,
                                   spatialReference);
                    }
                    else {
                        geometry = readRegion(inputStream, ORDER_UNSPECIFIED, false,
                                   spatialReference);
                    }
                }
                else if (tags[3] == PLAIN_POINT_TAG || tags[3] == POINT_TAG) {
                    if (tags[2] == LOWER_D_TAG) {
                        geometry = readLine2dCopy(inputStream, ORDER_UNSPECIFIED, true,
                                       spatialReference);
                    }
                    else {
                        geometry = readLine2dCopy(inputStream, ORDER_UNSPECIFIED, false,
                                       spatialReference);
                    }
                }
            }
            break;
        // ORDER_REVERSE makes the chosen reader return the points from last to first.
        case 'R':
            if (tags[1] != DIM2_TAG) {
                if (tags[1] == DIM3_TAG && (tags[2] == DOUBLE_TAG ||
                                            tags[2] == LOWER_D_TAG)) {
                    if (tags[3] == LINEAR_TAG || tags[3] == LINE_TAG) {
                        if (tags[2] == LOWER_D_TAG) {
                            geometry = readLine3d(inputStream, ORDER_REVERSE,
                                       true, spatialReference);
                        }
                        else {
                            geometry = readLine3d(inputStream, ORDER_REVERSE, false,
                                       spatialReference);
                        }
                    }
                    else if (tags[3] == PLAIN_POINT_TAG ||
                             tags[3] == POINT_TAG) {
                        if (tags[2] == LOWER_D_TAG) {
                            geometry = readLine3dOrdered(inputStream, ORDER_REVERSE,
                                              true, spatialReference);
                        }
                        else {
                            geometry = readLine3dOrdered(inputStream, ORDER_REVERSE,
                                              false, spatialReference);
                        }
                    }
                }
            }
            else if ((tags[2] == DOUBLE_TAG || tags[2] == LOWER_D_TAG)) {
                if (tags[3] == LINEAR_TAG || tags[3] == LINE_TAG) {
                    if (tags[2] == LOWER_D_TAG) {
                        geometry = readRegion(inputStream, ORDER_REVERSE, true,
                                   spatialReference);
                    }
                    else {
                        geometry = readRegion(inputStream, ORDER_REVERSE, false,
                                   spatialReference);
                    }
                }
                else if (tags[3] == PLAIN_POINT_TAG || tags[3] == POINT_TAG) {
                    if (tags[2] == LOWER_D_TAG) {
                        geometry = readLine2dCopy(inputStream, ORDER_REVERSE, true,
                                       spatialReference);
                    }
                    else {
                        geometry = readLine2dCopy(inputStream, ORDER_REVERSE, false,
                                       spatialReference);
                    }
                }
            }
            break;
        // "MI00" hands the rest of the stream to MiBinaryGeometryConverter. "MI01" first skips one
        // integer.
        case 'M':
            // Here MULTI_RING_TAG serves only as the byte 'I' of the "MI" tags.
            if (tags[1] == MULTI_RING_TAG) {
                if (tags[2] == '0' && tags[3] == '0') {
                    geometry = MiBinaryGeometryConverter.readGeometry(inputStream, spatialReference);
                }
                else if (tags[2] == '0' && tags[3] == '1') {
                    inputStream.readInteger();
                    geometry = MiBinaryGeometryConverter.readGeometry(inputStream, spatialReference);
                }
            }
            break;
        // "OGC0" and "OGC1" are recognised but assign nothing, so the method returns null for
        // them.
        case 'O':
            if (tags[1] == 'G') {
                if (tags[2] == 'C') {
                    if (tags[3] == '0') {}
                    else if (tags[3] == '1') {}
                }
            }
            break;
        // Only "HG02" reads a body. "HG00" and "HG01" fall through with geometry still null.
        case 'H':
            if (tags[3] == '0') {
                if (tags[1] == 'G' && tags[2] == '0') {}
            }
            else if (tags[3] == '1') {
                if (tags[1] == 'G' && tags[2] == '0') {}
            }
            else if (tags[3] == '2') {
                if (tags[1] == 'G' && tags[2] == '0') {
                    geometry = readGeometryWithHeader(inputStream,
                        spatialReference);
                }
            }
            break;
        default:
            throw new SpatialInvalidBinaryException("HG_FromBinary");
        }
        }
        catch (Exception e) {
            if (!openedRequired) {
                inputStream.close();
            }
            throw e;
        }
        // On the normal path, done() is called before any close, in the same order the per-format
        // readers use.
        inputStream.done();
        if (!openedRequired) {
            inputStream.close();
        }
        return geometry;
    }

    /**
     * creates a point in two dimensions.
     * @param binaryInputStream BinaryInputStream object that we will read the point from
     * @param hasExtraDHeader whether a leading integer precedes the coordinates
     * @param spatialReference spatial reference given to the created geometry
     * @return Point
     * @throws SpatialInvalidBinaryException
     */
    private static Point readPoint2d(BinaryReader binaryInputStream,
                                     boolean hasExtraDHeader,
                                     Object spatialReference) throws Exception {
        // Layout: an optional integer (read and dropped when the tag's third byte is 'd'), then x
        // and y as doubles. writePoint2d produces exactly this layout.
        double x, y;
        if (hasExtraDHeader) {
            binaryInputStream.readInteger();
        }
        x = binaryInputStream.readDouble();
        y = binaryInputStream.readDouble();
        binaryInputStream.done();
        Point point;
        point = new PointGeometry2(x, y, spatialReference);
        return point;
    }

    /**
     * creates a point in three dimensions.
     * @param binaryInputStream BinaryInputStream object that we will read the point from
     * @param hasExtraDHeader whether a leading integer precedes the coordinates
     * @param spatialReference spatial reference given to the created geometry
     * @throws SpatialInvalidBinaryException
     * @return Point
     */
    private static Point readPoint3d(BinaryReader binaryInputStream,
                                     boolean hasExtraDHeader,
                                     Object spatialReference) throws Exception {
        // Same as readPoint2d, with a third double for z. writePoint3d writes this layout.
        double x, y, z;
        if (hasExtraDHeader) {
            binaryInputStream.readInteger();
        }
        x = binaryInputStream.readDouble();
        y = binaryInputStream.readDouble();
        z = binaryInputStream.readDouble();
        binaryInputStream.done();
        return new PointGeometry2(x, y, z, spatialReference);
    }

    /**
     * Reads a 2-d line; its points are stored in reverse when the direction is ORDER_REVERSE.
     *
     * @param binaryInputStream BinaryInputStream object that we will read the line from
     * @param direction distinguishes between reversed and other polylines.
     * @param hasExtraDHeader whether a leading integer precedes the data
     * @param spatialReference spatial reference given to the created geometry
     * @return CoordArrayPolyline
     * @throws SpatialInvalidBinaryException
     */
    private static CoordArrayPolyline readRegion(BinaryReader binaryInputStream,
                                 short direction,
                                 boolean hasExtraDHeader,
                                 Object spatialReference) throws Exception {
        // Layout: an optional integer, two doubles that do not enter the result (writeLine2d fills
        // them with zeros), a point count, then that many x,y pairs. Example: a count of 3 reads
        // six doubles into a LineString of three points. A count of zero or less is rejected
        // before any allocation.
        double x, y;
        int index;
        int b;
        if (hasExtraDHeader) {
            b = binaryInputStream.readInteger();
        }
        x = binaryInputStream.readDouble();
        y = binaryInputStream.readDouble();
        // The count has to be read after the two leading doubles; reading a different number of
        // bytes before it would shift every coordinate that follows.
        index = binaryInputStream.readInteger();
        if (index <= 0) {
            throw new SpatialInvalidBinaryException(
                "unpack_l2dl");
        }
        double[] coordArray = readCoordArray(binaryInputStream, index, 2,
            direction == ORDER_REVERSE, "unpack_l2dl");
        binaryInputStream.done();
        CoordArrayPolyline polyline = new LineString(coordArray, 2,
            spatialReference);
        return polyline;
    }

    /**
     * Reads a 3-d line; its points are stored in reverse when the direction is ORDER_REVERSE.
     * @param binaryInputStream
     * @param direction
     * @param hasExtraDHeader
     * @param spatialReference
     * @throws SpatialInvalidBinaryException
     * @return CoordArrayPolyline
     */
    private static CoordArrayPolyline readLine3d(BinaryReader binaryInputStream,
                                 short direction,
                                 boolean hasExtraDHeader,
                                 Object spatialReference) throws Exception {
        // Same layout as readRegion, but with three leading doubles and x,y,z triples. The
        // optional integer lands in numOfPoints only to be overwritten by the real count.
        double x, y, z;
        int numOfPoints;

        if (hasExtraDHeader) {
            numOfPoints = binaryInputStream.readInteger();
        }
        x = binaryInputStream.readDouble();
        y = binaryInputStream.readDouble();
        z = binaryInputStream.readDouble();
        // This count, not the optional header integer, sizes the coordinate array.
        numOfPoints = binaryInputStream.readInteger();
        if (numOfPoints <= 0) {
            throw new SpatialInvalidBinaryException(
                "unpack_l3dl");
        }
        double[] coordArray = readCoordArray(binaryInputStream, numOfPoints, 3,
            direction == ORDER_REVERSE, "unpack_l3dl");
        binaryInputStream.done();
        CoordArrayPolyline polyline = new LineString(coordArray, 3,
            spatialReference);
        return polyline;
    }

    /**
     * Reads a list of 2-d point coordinates as a line; the points are stored in reverse when the direction is ORDER_REVERSE.
     * @param binaryInputStream
     * @param direction distinguishes between reversed and other polylines.
     * @param hasExtraDHeader whether a leading integer precedes the data
     * @param spatialReference spatial reference given to the created geometry
     * @throws SpatialInvalidBinaryException
     * @return CoordArrayPolyline
     */
    private static CoordArrayPolyline readLine2dCopy(BinaryReader binaryInputStream,
        short direction, boolean hasExtraDHeader, Object spatialReference) throws Exception {

        // Reached when the fourth tag byte is 'P' or 'p'. It reads the same layout as readRegion
        // and builds the same kind of LineString; writeLine2dPoints writes this form.
        double x, y;
        int numOfPoints;

        if (hasExtraDHeader) {
            numOfPoints = binaryInputStream.readInteger();
        }
        x = binaryInputStream.readDouble();
        y = binaryInputStream.readDouble();
        numOfPoints = binaryInputStream.readInteger();
        if (numOfPoints <= 0) {
            throw new SpatialInvalidBinaryException(
                "unpack_l2dl");
        }
        double[] coordArray = readCoordArray(binaryInputStream, numOfPoints, 2,
            direction == ORDER_REVERSE, "unpack_l2dl");
        binaryInputStream.done();
        return new LineString(coordArray, 2,
                               spatialReference);
    }

    /**
     * Reads a list of 3-d point coordinates as a line.
     * @param binaryInputStream
     * @param direction distinguishes between reversed and other polylines.
     * @param hasExtraDHeader whether a leading integer precedes the data
     * @param spatialReference spatial reference given to the created geometry
     * @throws SpatialInvalidBinaryException
     * @return CoordArrayPolyline
     */
    private static CoordArrayPolyline readLine3dOrdered(BinaryReader binaryInputStream,
                                 short direction,
                                 boolean hasExtraDHeader,
                                 Object spatialReference) throws Exception {
        // 3-d counterpart of readLine2dCopy, reading the readLine3d layout. writeLine3dPoints
        // writes this form.
        double x, y, z;
        int numOfPoints;

        if (hasExtraDHeader) {
            numOfPoints = binaryInputStream.readInteger();
        }
        x = binaryInputStream.readDouble();
        y = binaryInputStream.readDouble();
        z = binaryInputStream.readDouble();
        numOfPoints = binaryInputStream.readInteger();
        if (numOfPoints <= 0) {
            throw new SpatialInvalidBinaryException(
                "unpack_l3dl");
        }
        double[] coordArray = readCoordArray(binaryInputStream, numOfPoints, 3,
            direction == ORDER_REVERSE, "unpack_l3dl");
        binaryInputStream.done();
        return new LineString(coordArray, 3,
                               spatialReference);
    }

    /**
     * Reads a list of 2-d vertex coordinates as the single ring of a polygon.<p>
     *
     * Method is similar to readLine2dCopy.
     * @param binaryInputStream
     * @param hasExtraDHeader whether a leading integer precedes the data
     * @param spatialReference spatial reference given to the created geometry
     * @throws SpatialInvalidBinaryException
     * @return Polygon
     */
    private static Polygon readPolygon2d(BinaryReader binaryInputStream,
                                         boolean hasExtraDHeader,
                                         Object spatialReference) throws Exception {
        // Same layout as readRegion, but the ring is never reversed. The points become the
        // exterior ring of an MiPolygon with no interior rings. writeRing2d writes this layout
        // under "A2DA" or "A2dA".
        double x, y;
        int numOfPoints;
        if (hasExtraDHeader) {
            binaryInputStream.readInteger();
        }
        x = binaryInputStream.readDouble();
        y = binaryInputStream.readDouble();
        numOfPoints = binaryInputStream.readInteger();
        if (numOfPoints <= 0) {
            throw new SpatialInvalidBinaryException(
                "unpack_l2dl");
        }
        double[] coordArray = readCoordArray(binaryInputStream, numOfPoints, 2,
            false, "unpack_l2dl");
        binaryInputStream.done();
        LineString line = new LineString(coordArray, 2, spatialReference);
        Polygon polygon = new MiPolygon(line, (CoordArrayPolyline[]) null, 2, spatialReference);
        return polygon;
    }

    /**
     * Reads a list of 3-d vertex coordinates as the single ring of a polygon.
     * @param binaryInputStream
     * @param hasExtraDHeader whether a leading integer precedes the data
     * @param spatialReference spatial reference given to the created geometry
     * @throws SpatialInvalidBinaryException
     * @return Polygon
     */
    private static Polygon readPolygon3d(BinaryReader binaryInputStream,
                                         boolean hasExtraDHeader,
                                         Object spatialReference) throws Exception {
        // 3-d counterpart of readPolygon2d using x,y,z triples; writeRing3d is its writer.
        double x, y, z;
        int numOfPoints;
        if (hasExtraDHeader) {
            binaryInputStream.readInteger();
        }
        x = binaryInputStream.readDouble();
        y = binaryInputStream.readDouble();
        z = binaryInputStream.readDouble();
        numOfPoints = binaryInputStream.readInteger();
        if (numOfPoints <= 0) {
            throw new SpatialInvalidBinaryException(
                "unpack_l3dl");
        }
        double[] coordArray = readCoordArray(binaryInputStream, numOfPoints, 3,
            false, "unpack_l3dl");
        binaryInputStream.done();
        LineString line = new LineString(coordArray, 3, spatialReference);
        Polygon polygon = new MiPolygon(line, (CoordArrayPolyline[]) null, 3, spatialReference);
        return polygon;
    }

    /**
     * Reads a packed rectangle: two corners followed by one more value, which is skipped.
     * The corners and the first corner again form a circular arc ring.
     * @param binaryInputStream
     * @param hasExtraDHeader whether a leading integer precedes the data
     * @param spatialReference
     * @return RingSurface
     * @throws SpatialInvalidBinaryException
     */
    private static RingSurface readRectangle2d(BinaryReader binaryInputStream,
        boolean hasExtraDHeader, Object spatialReference) throws Exception {
        // Layout: an optional integer, then five doubles. The fifth is read to keep the stream
        // aligned but does not enter the ring.
        double smallX, smallY, largeX, largeY, bulge;
        if (hasExtraDHeader) {
            binaryInputStream.readInteger();
        }

        smallX = binaryInputStream.readDouble();
        smallY = binaryInputStream.readDouble();
        largeX = binaryInputStream.readDouble();
        largeY = binaryInputStream.readDouble();
        bulge = binaryInputStream.readDouble();

        // The ring runs start corner, opposite corner, start corner again: three points passed to
        // the arc as one segment. Example: corners (0,0) and (4,2) give [0,0, 4,2, 0,0].
        double[] coordArray = new double[6];
        coordArray[0]  = smallX;
        coordArray[1]  = smallY;
        coordArray[2]  = largeX;
        coordArray[3]  = largeY;
        coordArray[4] = smallX;
        coordArray[5] = smallY;
        binaryInputStream.done();

        // The arc is wrapped in a one-segment CurveString, which becomes the exterior of a
        // CurvePolygon with no holes.
        MiCircularArc curveSegment = new MiCircularArc(coordArray, 2);
        Polyline line = new CurveString(curveSegment, 2, spatialReference);
        RingSurface polygon = new CurvePolygon(line,
                                               (Polyline[]) null, 2, spatialReference);
        return polygon;
    }


    /**
     * Reads an HG02 body: a length, the envelope, a shape type byte, two centroids and the geometry list.
     * @param binaryInputStream
     * @param spatialReference
     * @return Geometry2
     * @throws SpatialInvalidBinaryException
     */

    private static Geometry2 readGeometryWithHeader(BinaryReader binaryInputStream,
        Object spatialReference) throws Exception {
        // The order of reads mirrors writeHgBody: an integer length, an envelope, a shape-type
        // byte, two centroids, then the element list. The leading values are consumed only to
        // reach the list, and the result is built from the list alone. openedRequired is fixed at
        // true here, so the close below is skipped and the caller owns closing.
        boolean openedRequired = true;
        Envelope env = null;
        MutablePoint mbrOrigin = null;
        MutablePoint shapeOrigin = null;
        Geometry2 geometry = null;

        int hgLen = binaryInputStream.readInteger();
        env = readEnvelope(binaryInputStream, spatialReference);
        int shapeType = binaryInputStream.readByte();
        mbrOrigin = readCentroid(binaryInputStream, spatialReference);
        shapeOrigin = readCentroid(binaryInputStream, spatialReference);
        // Everything before this call is header. Consuming a wrong number of header bytes would
        // make readGeometryList start on the wrong tag and throw.
        geometry = readGeometryList(binaryInputStream, spatialReference);
        binaryInputStream.done();

        if (!openedRequired) {
            binaryInputStream.close();
        }
        return geometry;
    }

    /**
     * Unpacks a _b or _c tag and values depending on the tag.
     * @param binaryInputStream BinaryReader object that we will read the centroid from
     * @param spatialReference spatial reference of the geometry being read
     * @return MutablePoint, null for a blank centroid
     * @throws SpatialInvalidBinaryException
     */
    private static MutablePoint readCentroid(BinaryReader binaryInputStream,
        Object spatialReference) throws Exception {
        // 'b' stands for no centroid, consumes nothing more and gives null. 'c' is followed by a
        // dimension byte and two or three doubles. Any other byte, at either level, throws.
        // Example: the bytes 'c', '2', then 1.5 and 2.5 give CoordPoint(1.5, 2.5).
        MutablePoint result = null;

        int tag = binaryInputStream.readByte();
        switch (tag) {
        case (BLANK_TAG):
            result = null;
            break;
        case (CENTROID_TAG):
            int dim = binaryInputStream.readByte();
            switch (dim) {
            case (DIM2_TAG):
                double x = binaryInputStream.readDouble();
                double y = binaryInputStream.readDouble();
                result = new CoordPoint(x, y);
                break;
            case (DIM3_TAG):
                x = binaryInputStream.readDouble();
                y = binaryInputStream.readDouble();
                double z = binaryInputStream.readDouble();
                result = new CoordPoint(x, y, z);
                break;
            default:
                throw new SpatialInvalidBinaryException(
                    "unpack02_centroid");
            }
            break;
        default:
            throw new SpatialInvalidBinaryException(
                "unpack02_centroid");
        }
        return result;
    }

    /**
     * Unpacks a geometry list up to the end tag. If one geometry was in the list, it is returned; several are combined into one geometry. If the list is empty, null is returned.
     * @param binaryInputStream BinaryReader object that we will read the list from
     * @param spatialReference spatial reference given to the created geometries
     * @throws SpatialInvalidBinaryException on an unknown tag
     * @return Geometry2
     */
    private static Geometry2 readGeometryList(BinaryReader binaryInputStream,
                                              Object spatialReference) throws Exception {
        // Reads elements until the '0' byte. Each element is a tag byte choosing its reader,
        // followed by that element's envelope, which is read and dropped; an unknown tag throws.
        // The 'd' that writeSubGeometry writes after each element is the envelope consumed here.
        Geometry2 geometry = null;
        Geometry2[] geometryArray = null;
        Envelope env = null;
        Envelope mbr = null;
        ObjectList list = new ObjectList();
        byte tag = binaryInputStream.readByte();

        //0 = end of list flag
        while (tag != END_TAG) {
            Geometry2 nextGeometry = null;
            switch (tag) {
            case CHAIN_TAG: //paths (type 'h')
                nextGeometry = readPathGeometry(binaryInputStream,
                                                spatialReference);
                break;
            case RING_TAG: //ring
                nextGeometry = readPolygonGeometry(binaryInputStream,
                    spatialReference);
                break;
            case LINE_TAG: //lines
                nextGeometry = readSingleCurve(binaryInputStream,
                                               spatialReference);
                break;
            case POINT_TAG: //points
                nextGeometry = readPointGeometry(binaryInputStream,
                                                 spatialReference);
                break;
            default:
                throw new SpatialInvalidBinaryException(
                    "unpack02_geometry");
            }

            //each geometry is followed by its envelope
            mbr = readEnvelope(binaryInputStream, spatialReference);
            if (mbr == null && (nextGeometry instanceof Point)) {
            }
            list.nlst_add(nextGeometry);
            // The next tag is read only after the envelope, so every element has to carry one.
            tag = binaryInputStream.readByte();
        }

        // An empty list returns null, a single entry is returned as it is, and several entries are
        // merged by MiBinaryGeometryConverter.buildGeometry.
        int tally = list.nlst_tally();
        if (tally > 0) {
            Geometry2[] geometries = new Geometry2[tally];
            for (int i = 0; i < tally; i++) {
                geometries[i] = (Geometry2)list.nlst_index(i);
            }
            if (tally == 1) {
                return geometries[0];
            }
            return MiBinaryGeometryConverter.buildGeometry(geometries, spatialReference);
        }
        return geometry;
    }

    /**
     * Unpacks an HG_Binary polygon: centroid, closed flag, ring count flag ('O' single, 'I' with interior rings), then the exterior ring path and, for 'I', interior ring paths up to the end tag.
     * @param binaryInputStream
     * @param spatialReference
     * @return RingSurface
     * @throws SpatialInvalidBinaryException
     */
    private static RingSurface readPolygonGeometry(BinaryReader binaryInputStream,
                                  Object spatialReference) throws Exception {
        // With 'O', no end tag is read after the exterior ring. This matches writePolygon, which
        // writes '0' only when there is more than one ring. Any byte other than 'h' in the place
        // of the exterior ring throws. dim defaults to 2 and then takes the exterior ring's
        // dimension.
        Polyline exteriorRing = null;
        Polyline[] internalRings = null;
        Envelope env = null;
        MutablePoint mbrOrigin = null;
        MutablePoint shapeOrigin = null;
        boolean closed;
        boolean simple;
        RingSurface polygon = null;
        int dim = 2;

        mbrOrigin = readCentroid(binaryInputStream, spatialReference);
        switch (binaryInputStream.readByte()) {
        case (TRUE_TAG):
            closed = true;
            break;
        case (FALSE_TAG):
            closed = false;
            break;
        default:
            throw new SpatialInvalidBinaryException(
                "unpack02_polygon");
        }
        switch (binaryInputStream.readByte()) {
        case (MULTI_RING_TAG):
            simple = false;
            break;
        case (SINGLE_RING_TAG):
            simple = true;
            break;
        default:
            throw new SpatialInvalidBinaryException(
                "unpack02_polygon");
        }
        switch (binaryInputStream.readByte()) {

        case (CHAIN_TAG): //Read the exterior ring
            exteriorRing = readPathGeometry(binaryInputStream,
                                             spatialReference);
            // dim stays 2 when the exterior path is null, and a 3-d exterior ring makes the whole
            // polygon 3-d.
            if (exteriorRing != null) {
                dim = exteriorRing.getCoordinateDimension();
            }
            if (simple == false) { //Polygon has interior rings

                ObjectList list = new ObjectList();
                byte tag = binaryInputStream.readByte();
                while (tag != END_TAG) {
                    Geometry2 nextGeometry = null;
                    switch (tag) {
                    case CHAIN_TAG: //interior ring path (type 'h')
                        nextGeometry = readPathGeometry(binaryInputStream,
                            spatialReference);
                        list.nlst_add(nextGeometry);
                        break;
                    default:
                        throw new SpatialInvalidBinaryException(
                            "unpack02_polygon");
                    }
                    tag = binaryInputStream.readByte();
                }
                // An 'I' polygon whose list ends with '0' straight away keeps internalRings null,
                // the same as a single-ring polygon.
                int tally = list.nlst_tally();
                if (tally > 0) {
                    internalRings = new Polyline[tally];
                    for (int i = 0; i < tally; i++) {
                        internalRings[i] = (Polyline)list.nlst_index(i);
                    }
                }
            }

            if (simple == true) { //Single ring: the polygon only has an exterior ring
                polygon = new CurvePolygon(exteriorRing,
                                           (Polyline[]) null, dim, spatialReference);
            }
            else { //Multiple rings: the polygon has interior rings
                polygon = new CurvePolygon(exteriorRing,
                                           internalRings, dim,
                                           spatialReference);
            }
            break;
        default:
            throw new SpatialInvalidBinaryException(
                "unpack02_polygon");
        }
        return polygon;
    }

    /**
     * Unpacks an HG_Binary multipart path: centroid, closed flag, simple flag, orientation ('N' not oriented, 'R' reverse, 'F' forward), then segments tagged 'l' up to the end tag.
     * @param binaryInputStream
     * @param spatialReference
     * @return Polyline
     * @throws SpatialInvalidBinaryException
     */
    private static Polyline readPathGeometry(BinaryReader binaryInputStream,
                                             Object spatialReference) throws Exception {
        // The flags come in the order closed, simple, orientation. This differs from
        // readCurveSegment (closed, orientation, simple), and writeCurveChain and writeSegment
        // each write their own matching order.
        Segment[] segmentList = null;
        Polyline polyline = null;
        Envelope e = null;
        MutablePoint point = null;
        int tag;
        boolean closed;
        boolean simple;
        int orientation;
        // One HgOptions is shared by all segments of this path. readCoordinates sets its dimension
        // to 3 when it reads 3-d coordinates, and dim keeps the largest value seen, so a single
        // 3-d segment makes the path 3-d.
        HgOptions options = new HgOptions();
        int dim = 2;
        point = readCentroid(binaryInputStream, spatialReference);
        switch (binaryInputStream.readByte()) {
        case (TRUE_TAG):
            closed = true;
            break;
        case (FALSE_TAG):
            closed = false;
            break;
        default:
            throw new SpatialInvalidBinaryException(
                "unpack02_path");
        }
        switch (binaryInputStream.readByte()) {
        case (TRUE_TAG):
            simple = true;
            break;
        case (FALSE_TAG):
            simple = false;
            break;
        default:
            throw new SpatialInvalidBinaryException(
                "unpack02_path");
        }
        switch (binaryInputStream.readByte()) {
        case (FORWARD_TAG): //_F
            orientation = ORDER_FORWARD;
            break;
        case (REVERSE_TAG): //R
            orientation = ORDER_REVERSE;
            break;
        case (NO_FLAG_TAG): //N
            orientation = ORDER_UNSPECIFIED;
            break;
        default:
            throw new SpatialInvalidBinaryException(
                "unpack02_path");
        }

        tag = binaryInputStream.readByte();
        SimpleEnvelope boundingBox = null;
        ObjectList list = new ObjectList();
        // Only 'l' segments are allowed before the closing '0'. Each is read by readCurveSegment,
        // which consumes that segment's own flags.
        while (tag != END_TAG) {
            Segment nextSegment = null;
            switch (tag) {
            case LINE_TAG: //_l
                nextSegment = readCurveSegment(binaryInputStream,
                                               spatialReference,
                                               options);
                if (options.dimension > dim) {
                    dim = options.dimension;
                }
                list.nlst_add(nextSegment);
                break;
            default:
                throw new SpatialInvalidBinaryException(
                    "unpack02_path");
            }
            tag = binaryInputStream.readByte();
        }
        int tally = list.nlst_tally();
        // With ORDER_REVERSE, the segments are stored last to first, so read order a, b, c becomes
        // c, b, a. Each segment keeps the point order that its own orientation byte gave it. With
        // no segments, segmentList stays null and is passed on as null.
        if (tally > 0) {
            segmentList = new Segment[tally];
            int index = 0;
            for (int i = 0; i < tally; i++) {
                if (orientation == ORDER_REVERSE) {
                    int count = tally - i - 1;
                    segmentList[count] = (Segment)list.nlst_index(i);
                }
                else {
                    segmentList[i] = (Segment)list.nlst_index(i);
                }
            }
        }

        return new CurveString(segmentList, dim, spatialReference);
    }

    /**
     * Reads a single curve segment and wraps it in a polyline.
     * @param binaryInputStream
     * @param spatialReference
     * @return Polyline
     * @throws SpatialInvalidBinaryException
     */
    private static Polyline readSingleCurve(BinaryReader binaryInputStream,
                                            Object spatialReference) throws Exception {
        // A straight segment becomes a LineString over its coordinate array. Arcs, splines and the
        // null from a 'B' segment are wrapped in a CurveString. options is fresh for this element,
        // so its dimension becomes 3 only if this segment's coordinates are 3-d.
        Segment segment = null;
        Polyline polyline = null;
        HgOptions options = new HgOptions();
        segment = readCurveSegment(binaryInputStream, spatialReference,
                                   options);
        if ((segment != null) && (segment instanceof Line)) {
            polyline = new LineString(segment.getCoordArray(),
                                       options.dimension, spatialReference);
        }
        else {
            polyline = new CurveString(segment, options.dimension,
                                        spatialReference);
        }
        return polyline;
    }

    /**
     * Unpacks an HG_Binary curve segment: centroid, closed flag, orientation, simple flag, shape type tag and the coordinates.
     * @param binaryInputStream
     * @param spatialReference
     * @param options receives the coordinate dimension
     * @return Segment
     * @throws SpatialInvalidBinaryException
     */
    private static Segment readCurveSegment(BinaryReader binaryInputStream,
                                            Object spatialReference,
                                            HgOptions options) throws Exception {
        // The coordinates are read right after the shape byte, before that byte is acted on, so
        // for a spline the tangent byte and its floats come after the coordinate list. A 'B' shape
        // leaves curve null, and the method returns null.
        MiCoordList curve = null;
        Segment segment = null;
        MutablePoint point = null;
        boolean closed;
        boolean simple;
        int orientation;
        int tag;
        point = readCentroid(binaryInputStream, spatialReference);
        switch (binaryInputStream.readByte()) {
        case (TRUE_TAG):
            closed = true;
            break;
        case (FALSE_TAG):
            closed = false;
            break;
        default:
            throw new SpatialInvalidBinaryException(
                "unpack02_curve");
        }
        switch (binaryInputStream.readByte()) {
        case (FORWARD_TAG):
            orientation = ORDER_FORWARD;
            break;
        case (REVERSE_TAG):
            orientation = ORDER_REVERSE;
            break;
        case (NO_FLAG_TAG):
            orientation = ORDER_UNSPECIFIED;
            break;
        default:
            throw new SpatialInvalidBinaryException(
                "unpack02_curve");
        }
        switch (binaryInputStream.readByte()) {
        case (TRUE_TAG):
            simple = true;
            break;
        case (FALSE_TAG):
            simple = false;
            break;
        default:
            throw new SpatialInvalidBinaryException(
                "unpack02_curve");
        }
        tag = binaryInputStream.readByte(); //tag that may indicate whether line or curve
        double[] numbers = readCoordinates(binaryInputStream,
                                           spatialReference,
                                           orientation, options);
        switch (tag) {
        case (LINEAR_TAG): //Line description (type 'L')
            curve = new MiLine(numbers, options.dimension);
            break;
        case (ARC_TAG): //Arc description (type 'A')
            curve = new MiCircularArc(numbers, options.dimension);
            break;
        case (CURVE_BLANK_TAG): //Curve description (type 'B')
            break;
        // Each tangent is two floats added to an end point's x and y: '<' uses the first point,
        // '>' the last, and 'X' first then last. Example: a first point (10,5) with offsets (1,-2)
        // gives a start tangent of (11,3). The last point's x sits at numbers.length - dimension,
        // so 3-d data is indexed correctly.
        case (SPLINE_TAG):
            // A spline needs at least 2 points of the coordinate dimension.
            if (numbers.length < 2 * options.dimension) {
                throw new SpatialInvalidBinaryException(
                    "unpack02_curve");
            }
            MutablePoint startPoint = null;
            MutablePoint endPoint = null;
            switch (binaryInputStream.readByte()) {
            case (BOTH_TANGENT_TAG): { //_X is both tangents for spline
                double tempX = binaryInputStream.readFloat();
                double tempY = binaryInputStream.readFloat();
                tempX = numbers[0] + tempX;
                tempY = numbers[1] + tempY;
                startPoint = new CoordPoint(tempX, tempY);
                tempX = binaryInputStream.readFloat();
                tempY = binaryInputStream.readFloat();
                tempX = numbers[numbers.length - options.dimension] + tempX;
                tempY = numbers[numbers.length - options.dimension + 1] + tempY;
                endPoint = new CoordPoint(tempX, tempY);
                curve = new MiSpline(numbers, options.dimension,
                                     startPoint, endPoint);
                break;
            }
            case (RIGHT_TANGENT_TAG): { //Right tangent for spline
                double tempX = binaryInputStream.readFloat();
                double tempY = binaryInputStream.readFloat();
                tempX = numbers[numbers.length - options.dimension] + tempX;
                tempY = numbers[numbers.length - options.dimension + 1] + tempY;
                endPoint = new CoordPoint(tempX, tempY);
                curve = new MiSpline(numbers, options.dimension,
                                     startPoint, endPoint);
                break;
            }
            case (LEFT_TANGENT_TAG): { //Left tangent for spline
                double tempX = binaryInputStream.readFloat();
                double tempY = binaryInputStream.readFloat();
                tempX = numbers[0] + tempX;
                tempY = numbers[1] + tempY;
                startPoint = new CoordPoint(tempX, tempY);
                curve = new MiSpline(numbers, options.dimension,
                                     startPoint, endPoint);
                break;
            }
            // '-' builds the spline with no tangents, and nothing more is read.
            case (NO_TANGENT_TAG): { //No tangents for spline
                curve = new MiSpline(numbers, options.dimension,
                                     null, null);
                break;
            }
            default:
                throw new SpatialInvalidBinaryException(
                    "unpack02_curve");
            }
            break;
        default:
            throw new SpatialInvalidBinaryException(
                "unpack02_curve");
        }
        segment = curve;
        return segment;
    }

    /**
     * This method unpacks a point geometry: a plain point ('P') or a marker ('D') followed by two scale values and an offset.
     * @param binaryInputStream
     * @param spatialReference
     * @return Point
     * @throws SpatialInvalidBinaryException
     */
    private static Point readPointGeometry(BinaryReader binaryInputStream,
                                          Object spatialReference) throws Exception {
        // 'P' reads one tagged coordinate into a 2-d or 3-d PointGeometry2. 'D' reads the
        // coordinate as the reference point, then four floats: x scale, y scale, and the offset x
        // and y that writeMarker wrote from the orientation point. These build an MiDynamicPoint
        // with 0.0 as its fourth argument.
        PointGeometry2 point;
        PointGeometry2 reference = null;
        double[] parameters = null;
        MutablePoint orientationPoint = null;
        double x, y, z;
        point = null;

        switch (binaryInputStream.readByte()) {
        case (PLAIN_POINT_TAG): //Plain point_P
            parameters = readCoordinate(binaryInputStream, spatialReference);
            if (parameters != null) {
                switch (parameters.length) {
                case (2):
                    point = new PointGeometry2(parameters[0], parameters[1],
                        spatialReference);
                    break;
                case (3):
                    point = new PointGeometry2(parameters[0], parameters[1],
                        parameters[2],
                        spatialReference);
                    break;
                }
            }
            break;
        case (DOUBLE_TAG): //Marker with scale and offset_D
            parameters = readCoordinate(binaryInputStream, spatialReference);
            if (parameters != null) {
                switch (parameters.length) {
                case (2):
                    reference = new PointGeometry2(parameters[0], parameters[1],
                        spatialReference);
                    break;
                case (3):
                    reference = new PointGeometry2(parameters[0], parameters[1],
                        parameters[2],
                        spatialReference);
                    break;
                default:
                    break;
                }
            }
            else {
                reference = null;
            }

            // The floats are widened to double here. writeMarker narrowed them to float, so
            // precision beyond float is not recovered.
            double xscale = binaryInputStream.readFloat();
            double yscale = binaryInputStream.readFloat();
            double offsetX = binaryInputStream.readFloat();
            double offsetY = binaryInputStream.readFloat();
            point = new MiDynamicPoint(reference, xscale, yscale,
                0.0, new CoordPoint(offsetX, offsetY));
            break;

        default:
            throw new SpatialInvalidBinaryException(
                "unpack02_point");
        }
        return point;
    }

    /**
     * Reads a counted list of coordinates, stored in reverse when the orientation is ORDER_REVERSE.
     * @param binaryInputStream
     * @param spatialReference
     * @param orientation
     * @param options set to dimension 3 when 3-d coordinates are read
     * @throws SpatialInvalidBinaryException
     * @return double[], null for an empty list
     */
    private static double[] readCoordinates(BinaryReader binaryInputStream,
                                            Object spatialReference,
                                            int orientation,
                                            HgOptions options) throws
        Exception {
        // Reads a count, then that many coordinates, each led by its own dimension byte, into one
        // flat array. The first coordinate fixes the stride: a later 3-d coordinate under a 2-d
        // stride keeps only x and y, and a later 2-d one under a 3-d stride gets z = NaN. Example:
        // a count of 2 with (1,2,3) then (4,5) gives [1,2,3, 4,5,NaN]. A count of zero or less
        // returns null.
        double[] numbers = null;
        int dimension = 2; //Default dimension is 2-d.
        int number = binaryInputStream.readInteger();
        int filled = 0;
        for (int i = 0; i < number; i++) {
            double[] temp = readCoordinate(binaryInputStream,
                                           spatialReference);
            if (i == 0) { //We've got our first pair of(x,y) or(x,y,z) points, so we can now allocate our numbers array

                dimension = temp.length;
                // The overflow check and the capped, doubling allocation follow readCoordArray, so
                // a large count allocates memory only as coordinates arrive.
                if ((long)number * dimension > Integer.MAX_VALUE) {
                    throw new SpatialInvalidBinaryException("unpack02_coord");
                }
                numbers = new double[Math.min(number, 16) * dimension];
            }
            if (filled + dimension > numbers.length) {
                numbers = Arrays.copyOf(numbers,
                    (int)Math.min((long)number * dimension,
                                  (long)numbers.length * 2));
            }
            numbers[filled] = temp[0];
            numbers[filled + 1] = temp[1];
            if (dimension == 3) {
                if (temp.length >= dimension) {
                    numbers[filled + 2] = temp[2];
                }
                else {
                    numbers[filled + 2] = Double.NaN;
                }
                // This method only ever raises options.dimension to 3 and never lowers it, which
                // lets a path's shared HgOptions keep the 3-d result.
                options.dimension = 3;
            }
            filled += dimension;
        }
        // Reversal is by whole points, using the stride fixed by the first coordinate.
        if (numbers != null && orientation == ORDER_REVERSE) { //Unpack values in reverse;
            reversePoints(numbers, dimension);
        }
        return numbers;
    }

    /**
     * Reads one coordinate, prefixed by its dimension tag.
     * @param binaryInputStream
     * @param spatialReference
     * @return double[]
     * @throws SpatialInvalidBinaryException
     */
    private static double[] readCoordinate(BinaryReader binaryInputStream,
                                           Object spatialReference) throws
        Exception {
        // One byte, '2' or '3', followed by that many doubles. Any other byte throws, so callers
        // never get null back.
        double[] numbers = null;
        int dimension = 2;
        switch (binaryInputStream.readByte()) {
        case (DIM2_TAG): //'2' means 2 dimensions.
            numbers = new double[2];
            numbers[0] = binaryInputStream.readDouble();
            numbers[1] = binaryInputStream.readDouble();
            break;
        case (DIM3_TAG):
            numbers = new double[3];
            numbers[0] = binaryInputStream.readDouble();
            numbers[1] = binaryInputStream.readDouble();
            numbers[2] = binaryInputStream.readDouble();
            break;
        default:
            throw new SpatialInvalidBinaryException("unpack02_coord");
        }
        return numbers;
    }

    /**
     * Reads an envelope: 'd' for none, or 'e' followed by the 2-d or 3-d minimum and maximum corners.
     * @param binaryInputStream
     * @param spatialReference
     * @throws SpatialInvalidBinaryException
     * @return Envelope
     */
    private static Envelope readEnvelope(BinaryReader binaryInputStream,
                                         Object spatialReference) throws
        Exception {
        // 'd' gives null and reads nothing more. 'e' is followed by '2' and x1,y1,x2,y2, or by '3'
        // and x1,y1,z1,x2,y2,z2. Any other leading byte is consumed and null is returned without
        // an error, while a bad dimension byte after 'e' throws.
        Envelope envelope = null;

        int dimension = 2;

        switch (binaryInputStream.readByte()) {

        case (LOWER_D_TAG):
            envelope = null; //no envelope
            break;

        case (LOWER_E_TAG):

            switch (binaryInputStream.readByte()) {
            case (DIM2_TAG):
                double x1 = binaryInputStream.readDouble();
                double y1 = binaryInputStream.readDouble();
                double x2 = binaryInputStream.readDouble();
                double y2 = binaryInputStream.readDouble();
                envelope = new SimpleEnvelope(x1, y1, x2, y2);
                break;
            case (DIM3_TAG):
                x1 = binaryInputStream.readDouble();
                y1 = binaryInputStream.readDouble();
                double z1 = binaryInputStream.readDouble();
                x2 = binaryInputStream.readDouble();
                y2 = binaryInputStream.readDouble();
                double z2 = binaryInputStream.readDouble();
                CoordPoint c = new CoordPoint(x1, y1, z1);
                CoordPoint d = new CoordPoint(x2, y2, z2);
                envelope = new SimpleEnvelope(c, d);
                break;
            default:
                throw new SpatialInvalidBinaryException(
                    "unpack02_envelope");
            }
        default:
        }
        return envelope;
    }

    /**
     * Writes a geometry. Points, lines and single-ring polygons with coordinate arrays get their short formats; everything else is written as a full HG_Binary object.
     * @param output
     * @param geometry
     * @throws Exception
     * @return int -1 if no geometry was written, otherwise the size of the output
     */
    private static int writeGeometry(BinaryWriter output, Geometry2 geometry,
                                     int length) throws Exception {
        // Returns -1 for a null or empty geometry before the writer is touched. Otherwise it opens
        // the writer if needed, tries the short formats, falls back to writeHgBody, calls done()
        // and returns output.size(). Example: a 2-d CoordArrayPolyline with length 0 is written as
        // "L2DL" with no integer, while a MultiPolygon goes through writeHgBody as "HG02".
        int writeSize = -1;
        int dim = -1;
        boolean writtenToBuffer = false;
        boolean closeRequired = false;
        if (geometry == null) {
            return writeSize;
        }
        else if (geometry.isEmpty()) {
            return writeSize;
        }

        boolean openedAlready = output.isOpened();
        if (!openedAlready) {
            output.open();
        }
        //Do special writings first (for points, regions and lines/curves)
        if (geometry instanceof Point &&
            !(geometry instanceof OrientedPoint)) {
            // The short point form carries only coordinates, so markers (OrientedPoint) skip it
            // and reach writeMarker through writeHgBody.
            dim = geometry.getCoordinateDimension();
            switch (dim) {
            case (2):
                writePoint2d(output, (Point)geometry, length);
                writtenToBuffer = true;
                break;
            case (3):
                writePoint3d(output, (Point)geometry, length);
                writtenToBuffer = true;
                break;
            default:
                writeSize = -1;
            }
        }
        else if (geometry instanceof CoordArrayPolyline) {
            // Any 2-d or 3-d CoordArrayPolyline takes the 'L' short form, which readRegion or
            // readLine3d reads back without reversal.
            dim = geometry.getCoordinateDimension();
            switch (dim) {
            case (2):
                writeLine2d(output, (CoordArrayPolyline)geometry, length);
                writtenToBuffer = true;
                break;
            case (3):
                writeLine3d(output, (CoordArrayPolyline)geometry, length);
                writtenToBuffer = true;
                break;
            default:
                writeSize = -1;
            }
        }
        else if (geometry instanceof Polygon) {
            Polygon polygon = (Polygon)geometry;
            // A one-ring polygon takes the 'A' short form only when its exterior ring holds a
            // coordinate array. A ring made of arcs or splines, or a polygon with more rings, goes
            // to writeHgBody.
            if (polygon.getNumRings() == 1) { //Polygon has only one ring so it is a ring.
                Polyline exteriorRing = polygon.getExteriorRing();
                if (exteriorRing instanceof CoordArrayPolyline) {
                    dim = geometry.getCoordinateDimension();
                    switch (dim) {
                    case (2):
                        writeRing2d(output, (CoordArrayPolyline)exteriorRing,
                                    length);
                        writtenToBuffer = true;
                        break;
                    case (3):
                        writeRing3d(output, (CoordArrayPolyline)exteriorRing,
                                    length);
                        writtenToBuffer = true;
                        break;
                    default:
                        writeSize = -1;
                    }
                }
            }
        }
        else {
            writeSize = -1;
        }

        if (!writtenToBuffer) { //Did not do one of the special writings of point, line or region, so write the geometry as a full HG_Binary object
            writeHgBody(output, geometry, length);
        }

        output.done();
        writeSize = output.size();
        if (closeRequired) {
            output.close();
        }
        return writeSize;
    }

    /**
     * Write simple_point2d<p>
     *
     * This format writes a HG_Binary 2-d simple point
     * @param output
     * @param point
     * @param length
     * @throws Exception
     */
    private static void writePoint2d(BinaryWriter output, Point point,
                                               int length) throws Exception {
        // A length of 0 selects "P2DP" with no integer. Any other value, negatives included,
        // selects "P2dP" and writes the integer, which readPoint2d skips because the third byte is
        // 'd'.
        if (length == 0) {

            String str1 = "P2DP";
            output.writeBytes(str1.getBytes(), 4);
        }
        else {

            String str1 = "P2dP";
            output.writeBytes(str1.getBytes(), 4);
        }
        if (length != 0) {
            output.writeInteger(length);
        }
        double x = 0;
        double y = 0;
        x = point.getX();
        y = point.getY();
        output.writeDouble(x);
        output.writeDouble(y);
    }

    /**
     * Write simple_point3d<p>
     *
     * This method writes a HG_Binary 3-d simple point
     * @param output
     * @param point
     * @param length
     * @throws Exception
     */
    private static void writePoint3d(BinaryWriter output,
                                               Point point,
                                               int length) throws Exception {

        // Same tag rule as writePoint2d, using the 3-d tags, with z taken from getZ.
        if (length == 0) {
            String str1 = "P3DP";
            output.writeBytes(str1.getBytes(), 4);
        }
        else {
            String str1 = "P3dP";
            output.writeBytes(str1.getBytes(), 4);
        }
        if (length != 0) {
            output.writeInteger(length);
        }
        double x = 0;
        double y = 0;
        double z = 0;
        x = point.getX();
        y = point.getY();
        z = point.getZ();
        output.writeDouble(x);
        output.writeDouble(y);
        output.writeDouble(z);
    }

    /**
     * Write simple_line2d<p>
     *
     * The method takes a CoordArrayPolyline and writes its 2-d coordinates.
     * @param output
     * @param geometry
     * @param length
     * @throws Exception
     */
    private static void writeLine2d(BinaryWriter output,
                                               CoordArrayPolyline geometry,
                                               int length) throws Exception {
        // Byte layout: the tag, the optional length, two zero doubles filling the slots that
        // readRegion skips, the point count, then x,y pairs read from the coordinate array with
        // stride 2.
        if (length == 0) {

            String str1 = "L2DL";
            output.writeBytes(str1.getBytes(), 4);
        }
        else {

            String str1 = "L2dL";
            output.writeBytes(str1.getBytes(), 4);
        }
        if (length != 0) {
            output.writeInteger(length);
        }
        double x = 0;
        double y = 0;
        output.writeDouble(x);
        output.writeDouble(y);

        //Write the coordinates
        int numPoints = geometry.getNumPoints();
        // The count comes from getNumPoints and the loop indexes the coordinate array with it, so
        // the array must hold at least numPoints * 2 values.
        output.writeInteger(numPoints);
        double[] coordArray = geometry.getCoordArray();
        for (int i = 0; i < numPoints; i++) {
            x = coordArray[i * 2];
            y = coordArray[i * 2 + 1];
            output.writeDouble(x);
            output.writeDouble(y);
        }
    }

    /**
     * Write simple_line3d
     * @param output
     * @param geometry
     * @param length
     * @throws Exception
     */
    private static void writeLine3d(BinaryWriter output,
                                               CoordArrayPolyline geometry,
                                               int length) throws Exception {
        // 3-d version of writeLine2d: three zero doubles, then x,y,z triples with stride 3.
        // readLine3d reads it back.
        if (length == 0) {

            String str1 = "L3DL";
            output.writeBytes(str1.getBytes(), 4);
        }
        else {

            String str1 = "L3dL";
            output.writeBytes(str1.getBytes(), 4);
        }
        if (length != 0) {
            output.writeInteger(length);
        }
        double x = 0;
        double y = 0;
        double z = 0;
        output.writeDouble(x);
        output.writeDouble(y);
        output.writeDouble(z);

        //Write the coordinates
        int numPoints = geometry.getNumPoints();
        output.writeInteger(numPoints);
        double[] coordArray = geometry.getCoordArray();
        for (int i = 0; i < numPoints; i++) {
            x = coordArray[i * 3];
            y = coordArray[i * 3 + 1];
            z = coordArray[i * 3 + 2];
            output.writeDouble(x);
            output.writeDouble(y);
            output.writeDouble(z);
        }
    }

    /**
     * Writes a 2-d line in the point list format.
     * @param output
     * @param geometry
     * @param length
     * @throws Exception
     */
    private static void writeLine2dPoints(BinaryWriter output,
                                               CoordArrayPolyline geometry,
                                               int length) throws Exception {
        // Writes the "L2DP" or "L2dP" point-list form, laid out byte for byte like writeLine2d.
        // readLine2dCopy reads it back.
        if (length == 0) {

            String str1 = "L2DP";
            output.writeBytes(str1.getBytes(), 4);
        }
        else {

            String str1 = "L2dP";
            output.writeBytes(str1.getBytes(), 4);
        }
        if (length != 0) {
            output.writeInteger(length);
        }
        double x = 0;
        double y = 0;
        output.writeDouble(x);
        output.writeDouble(y);

        //Write the coordinates
        int numPoints = geometry.getNumPoints();
        output.writeInteger(numPoints);
        double[] coordArray = geometry.getCoordArray();
        for (int i = 0; i < numPoints; i++) {
            x = coordArray[i * 2];
            y = coordArray[i * 2 + 1];
            output.writeDouble(x);
            output.writeDouble(y);
        }
    }

    /**
     * Same as 2d
     * @param output
     * @param geometry
     * @param length
     * @throws Exception
     */
    private static void writeLine3dPoints(BinaryWriter output,
                                                   CoordArrayPolyline geometry,
                                                   int length) throws Exception {
        // The 3-d point-list form "L3DP" or "L3dP", laid out like writeLine3d and read back by
        // readLine3dOrdered.
        if (length == 0) {

            String str1 = "L3DP";
            output.writeBytes(str1.getBytes(), 4);
        }
        else {

            String str1 = "L3dP";
            output.writeBytes(str1.getBytes(), 4);

        }
        if (length != 0) {
            output.writeInteger(length);
        }
        double x = 0;
        double y = 0;
        double z = 0;
        output.writeDouble(x);
        output.writeDouble(y);
        output.writeDouble(z);

        //Write the coordinates
        int numPoints = geometry.getNumPoints();
        output.writeInteger(numPoints);
        double[] coordArray = geometry.getCoordArray();
        for (int i = 0; i < numPoints; i++) {
            x = coordArray[i * 3];
            y = coordArray[i * 3 + 1];
            z = coordArray[i * 3 + 2];
            output.writeDouble(x);
            output.writeDouble(y);
            output.writeDouble(z);
        }
    }

    /**
     * Writes a 2-d ring.
     * @param output
     * @param geometry
     * @param length
     * @throws Exception
     */
    private static void writeRing2d(BinaryWriter output,
                                               CoordArrayPolyline geometry,
                                               int length) throws Exception {
        double x;
        double y;
        // The polygon short form "A2DA" or "A2dA": the optional length, two zero doubles, the
        // point count, then x,y pairs. readPolygon2d reads it back as a single-ring MiPolygon
        // without reversing.
        if (length == 0) {
            String str1 = "A2DA";
            output.writeBytes(str1.getBytes(), 4);
        }
        else {

            String str1 = "A2dA";
            output.writeBytes(str1.getBytes(), 4);
        }
        if (length != 0) {
            output.writeInteger(length);
        }
        x = 0;
        y = 0;
        output.writeDouble(x);
        output.writeDouble(y);
        //write the coordinates
        int numPoints = geometry.getNumPoints();
        output.writeInteger(numPoints);
        double[] coordArray = geometry.getCoordArray();
        for (int i = 0; i < numPoints; i++) {
            x = coordArray[i * 2];
            y = coordArray[i * 2 + 1];
            output.writeDouble(x);
            output.writeDouble(y);
        }
    }

    /**
     * 3D
     * @param output
     * @param geometry
     * @param length
     * @throws Exception
     */
    private static void writeRing3d(BinaryWriter output,
                                               CoordArrayPolyline geometry,
                                               int length) throws Exception {
        // The 3-d ring form "A3DA" or "A3dA". The length integer still goes straight after the
        // tag, before the three zero doubles, as readPolygon3d expects.
        if (length == 0) {

            String str1 = "A3DA";
            output.writeBytes(str1.getBytes(), 4);
        }
        else {

            String str1 = "A3dA";
            output.writeBytes(str1.getBytes(), 4);
        }

        double x = 0;
        double y = 0;
        double z = 0;
        if (length != 0) {
            output.writeInteger(length);
        }
        output.writeDouble(x);
        output.writeDouble(y);
        output.writeDouble(z);
        //write the coordinates
        int numPoints = geometry.getNumPoints();
        output.writeInteger(numPoints);
        double[] coordArray = geometry.getCoordArray();

        //write coordinates into the data buffer
        for (int i = 0; i < numPoints; i++) {
            x = coordArray[i * 3];
            y = coordArray[i * 3 + 1];
            z = coordArray[i * 3 + 2];
            output.writeDouble(x);
            output.writeDouble(y);
            output.writeDouble(z);
        }
    }

    /**
     * Layout: "HG02", the length integer (written even when it is zero, unlike the short forms),
     * 'd' for no envelope, 'f' as the shape-type byte, 'b' twice for the two blank centroids, then
     * one element per member or for the geometry itself, then '0'. readGeometryWithHeader reads
     * these header items in the same order. A collection with no members writes only the '0',
     * which reads back as null.
     */
    private static void writeHgBody(BinaryWriter output, Geometry2 geometry,
                                    int length) throws Exception {
        String str1 = "HG02";
        output.writeBytes(str1.getBytes(), 4);
        output.writeInteger(length);
        writeDFlag(output, geometry, length);
        output.writeByte(FALSE_TAG);
        writeBlankFlag(output, geometry, length);
        writeBlankFlagAlt(output, geometry, length);
        // Collection-like types are enumerated member by member through the GeometryCollection
        // view, and each member becomes one list element.
        if (geometry instanceof GeometryCollection ||
            geometry instanceof MultiGeometry ||
            geometry instanceof MultiLine ||
            geometry instanceof MultiCurveBase ||
            geometry instanceof MultiPolygon ||
            geometry instanceof SurfaceCollectionBase) {
            GeometryCollection multi = (GeometryCollection)geometry;
            int numGeometries = multi.getNumGeometries();
            if (numGeometries > 0) {
                Enumeration geometryEnum = multi.getGeometries();
                while (geometryEnum.hasMoreElements()) {
                    Geometry2 subGeometry = (Geometry2)geometryEnum.
                        nextElement();
                    writeSubGeometry(output, subGeometry, length);
                }
            }
        }
        else {
            writeSubGeometry(output, geometry, length);
        }
        output.writeByte(END_TAG);
    }

    /**
     * The instanceof order matters: OrientedPoint is tested before Point so markers keep their
     * scale and orientation, and Polygon is tested before RingSurface. A polyline with one segment
     * becomes an 'l' element; any other segment count becomes an 'h' chain. Every element ends
     * with 'd', the absent envelope that readGeometryList expects after each element.
     */
    private static void writeSubGeometry(BinaryWriter output,
                                         Geometry2 subGeometry, int length) throws
        Exception {
        if (subGeometry instanceof OrientedPoint) { //marker
            writeMarker(output, (OrientedPoint)subGeometry, length);
        }
        else if (subGeometry instanceof Point) { //p_s non-marker point
            writePointTag(output, (Point)subGeometry, length);
        }
        else if (subGeometry instanceof Polyline) { //single segment line or multi segment chain
            if (((Polyline)subGeometry).getNumSegments() == 1) {
                writeCurveFirstSegment(output, (Polyline)subGeometry, length);

            }
            else {

                writeCurveChain(output, (Polyline)subGeometry, length);
            }
        }
        else if (subGeometry instanceof Polygon) { //r_s ring or polygon
            writePolygon(output, (Polygon)subGeometry, length);
        }
        else if (subGeometry instanceof RingSurface) { //r_s ring or polygon
            writePolygonWithRings(output, (RingSurface)subGeometry, length);
        }
        writeDFlag(output, subGeometry, length);
    }

    /**
     * Writes the tag for an absent envelope.
     * @param output
     * @param geometry
     * @param length
     * @throws Exception
     */
    private static void writeDFlag(BinaryWriter output, Geometry2 geometry,
                                   int length) throws Exception {
        // The byte 'd', which readEnvelope takes as no envelope.
        output.writeByte(LOWER_D_TAG);
    }

    /**
     * Writes the tag for a blank centroid.
     * @param output
     * @param geometry
     * @param flatLength
     * @throws Exception
     */
    private static void writeBlankFlag(BinaryWriter output,
                                       Geometry2 geometry,
                                       int flatLength) throws Exception {
        // The byte 'b', which readCentroid reads as a blank centroid and returns as null.
        output.writeByte(BLANK_TAG);
    }

    /**
     * Writes a second blank tag.
     * @param output
     * @param geometry
     * @param flatLength
     * @throws Exception
     */
    private static void writeBlankFlagAlt(BinaryWriter output,
                                          Geometry2 geometry,
                                          int flatLength) throws Exception {
        // Writes the same 'b' byte as writeBlankFlag; writeHgBody uses the two methods for its two
        // centroids.
        output.writeByte(BLANK_TAG);
    }

    /**
     * Element 'p', then 'P', then one tagged coordinate: the plain-point branch of
     * readPointGeometry.
     */
    private static void writePointTag(BinaryWriter output, Point point,
                                      int length) throws Exception {
        double x, y, z;
        x = 0;
        y = 0;
        z = 0;
        output.writeByte(POINT_TAG);
        output.writeByte(PLAIN_POINT_TAG);
        switch (point.getCoordinateDimension()) {
        case (2):
            writeCoordinate(output, point.getX(), point.getY(), 0.0, 2,
                            length);
            break;
        case (3):
            writeCoordinate(output, point.getX(), point.getY(), point.getZ(),
                            3, length);
        }

    }

    /**
     * Element 'p', then 'D', the tagged coordinate, and four floats: x scale, y scale, and the
     * orientation point's x and y. These values are narrowed to float; for example, a scale of 0.1
     * reads back as the float nearest 0.1.
     */
    private static void writeMarker(BinaryWriter output,
                                    OrientedPoint marker, int length) throws
        Exception {
        double x, y, z;
        x = 0;
        y = 0;
        z = 0;
        byte dimension;
        float xscale = 0;
        float yscale = 0;
        float originX = 0;
        float originY = 0;
        output.writeByte(POINT_TAG);
        output.writeByte(DOUBLE_TAG);
        switch (marker.getCoordinateDimension()) {
        case (2):
            writeCoordinate(output, x = marker.getX(), y = marker.getY(), 0.0, 2,
                            length);
            break;
        case (3):
            writeCoordinate(output, x = marker.getX(), y = marker.getY(),
                            marker.getZ(), 3, length);
        }
        xscale = (float)marker.getXscale();
        yscale = (float)marker.getYscale();
        // The orientation point goes out as the offset that readPointGeometry turns back into it.
        MutablePoint point = marker.getOrientationPoint();
        originX = (float)point.getX();
        originY = (float)point.getY();
        output.writeFloat(xscale);
        output.writeFloat(yscale);
        output.writeFloat(originX);
        output.writeFloat(originY);
    }

    /**
     * A dimension byte followed by two or three doubles; in 2-d, z is ignored.
     */
    private static void writeCoordinate(BinaryWriter output, double x,
                                        double y, double z,
                                        int dimension, int flatLength) throws Exception {
        switch (dimension) {
        case (2):
            output.writeByte(DIM2_TAG);
            output.writeDouble(x);
            output.writeDouble(y);
            break;
        case (3):
            output.writeByte(DIM3_TAG);
            output.writeDouble(x);
            output.writeDouble(y);
            output.writeDouble(z);
            break;
        }
    }

    /**
     * Writes the count, then each coordinate with its own dimension byte, which is why
     * readCoordinates checks one byte per coordinate. Example: dimension 2 with [1,2,3,4] and a
     * count of 2 gives the integer 2, then '2',1,2, then '2',3,4.
     */
    private static void writeCoordinates(BinaryWriter output, double[] coordinate,
                                         int numCoordinates, int dimension,
                                         int flatLength) throws Exception {
        output.writeInteger(numCoordinates);
        double x = 0;
        double y = 0;
        double z = 0;
        for (int i = 0; i < numCoordinates; i++) {
            if (dimension == 2) {
                x = coordinate[i * 2];
                y = coordinate[i * 2 + 1];
                writeCoordinate(output, x, y, 0.0, dimension, flatLength);
            }
            else if (dimension == 3) {
                x = coordinate[i * 3];
                y = coordinate[i * 3 + 1];
                z = coordinate[i * 3 + 2];
                writeCoordinate(output, x, y, z, dimension, flatLength);
            }
        }
    }

    /**
     * Writes the polyline's first segment as a standalone 'l' element, using the polyline's
     * dimension. writeSubGeometry calls this when the segment count is one.
     */
    private static void writeCurveFirstSegment(BinaryWriter output, Polyline
                                               polyline, int length) throws
        Exception {
        Segment[] segmentList = null;
        SimpleEnvelope flatenvelope = null;
        if (polyline != null) {
            segmentList = polyline.getSegmentArray();
            if ((segmentList != null) && (segmentList.length > 0)) {
                writeSegment(output, segmentList[0],
                             polyline.getCoordinateDimension(), length);
            }
        }
    }

    /**
     * Byte order: 'l', 'b', the closed flag, 'N', 't', then the shape. This matches the order
     * readCurveSegment reads: centroid, closed, orientation, simple.
     */
    private static void writeSegment(BinaryWriter output, Segment segment,
                                     int dimension, int length) throws Exception {
        int tag;
        output.writeByte(LINE_TAG);
        writeBlankFlag(output, (Geometry2)null, length);
        // Example: a segment from (0,0) back to (0,0) is flagged 't', and one with a null end
        // point is flagged 'f'.
        if (arePointsEqual(segment.getStartPoint(), segment.getEndPoint())) {
            tag = TRUE_TAG;
        }
        else {
            tag = FALSE_TAG;
        }
        output.writeByte((byte)tag);
        tag = NO_FLAG_TAG;
        output.writeByte((byte)tag);
        tag = TRUE_TAG;
        output.writeByte((byte)tag);
        if (segment instanceof Line) {
            writeLineSegment(output, (Line)segment, dimension, length);
        }
        else if (segment instanceof CircularArc) {
            writeArcSegment(output, (CircularArc)segment, dimension, length);
        }
        else if (segment instanceof Spline) {
            writeSplineSegment(output, (Spline)segment, dimension, length);
        }
    }

    /**
     * Shape byte 'L', then the counted coordinates. A null or empty coordinate array writes the
     * shape byte with no count after it.
     */
    private static void writeLineSegment(BinaryWriter output, Line line, int
                                         dimension, int length) throws
        Exception {
        double[] coordP = null;
        output.writeByte(LINEAR_TAG);
        coordP = line.getCoordArray();
        if ((coordP != null) && (coordP.length > 0)) {
            writeCoordinates(output, coordP, line.getNumPoints(), dimension,
                             length);
        }
    }

    /**
     * Same as writeLineSegment, with shape byte 'A'. readCurveSegment builds an MiCircularArc from
     * these points.
     */
    private static void writeArcSegment(BinaryWriter output,
                                        CircularArc arc,
                                        int dimension,
                                        int length) throws Exception {
        double[] coordP = null;
        output.writeByte(ARC_TAG);
        coordP = arc.getCoordArray();
        if ((coordP != null) && (coordP.length > 0)) {
            writeCoordinates(output, coordP, arc.getNumPoints(), dimension,
                             length);
        }
    }

    /**
     * Shape byte 'H', then, for a spline with more than one point, the counted coordinates and a
     * tangent byte. Tangents go out as float offsets from the nearer end point: '<' for start
     * only, '>' for end only, 'X' for start then end. Example: a start point (10,5) with tangent
     * (11,3) writes '<', 1.0, -2.0, which readCurveSegment adds back.
     */
    private static void writeSplineSegment(BinaryWriter output,
                                           Spline spline, int dimension, int
                                           length) throws Exception {
        MutablePoint startP = null;
        MutablePoint endP = null;
        MutablePoint startTangetP = null;
        MutablePoint endTangetP = null;
        float offSetX = 0;
        float offSetY = 0;
        output.writeByte(SPLINE_TAG);
        // Coordinates and tangents are written only for splines with more than 1 point.
        if (spline.getNumPoints() > 1) { //Spline with 2 or more vertexes
            writeCoordinates(output, spline.getCoordArray(),
                             spline.getNumPoints(),
                             dimension, length);
            startP = spline.getStartPoint();
            endP = spline.getEndPoint();
            startTangetP = spline.getStartTangentPoint();
            endTangetP = spline.getEndTangentPoint();
            if ( (startTangetP == null) && (endTangetP == null)) {
                output.writeByte(NO_TANGENT_TAG);
            }
            else {
                if ( (startTangetP != null) && (endTangetP == null)) {
                    byte tangentpoint = LEFT_TANGENT_TAG;
                    output.writeByte(tangentpoint);
                    //calculate and write the tangent offsets
                    offSetX = (float)(startTangetP.getX() - startP.getX());
                    offSetY = (float)(startTangetP.getY() - startP.getY());
                    output.writeFloat(offSetX);
                    output.writeFloat(offSetY);
                }
                else if ( (endTangetP != null) && (startTangetP == null)) {
                    byte tangentpoint = RIGHT_TANGENT_TAG;
                    output.writeByte(tangentpoint);
                    //calculate and write the tangent offsets
                    offSetX = (float)(endTangetP.getX() - endP.getX());
                    offSetY = (float)(endTangetP.getY() - endP.getY());
                    output.writeFloat(offSetX);
                    output.writeFloat(offSetY);
                }
                else {
                    byte tangentpoint = BOTH_TANGENT_TAG;
                    offSetX = (float)(startTangetP.getX() - startP.getX());
                    offSetY = (float)(startTangetP.getY() - startP.getY());
                    output.writeByte(tangentpoint);
                    output.writeFloat(offSetX);
                    output.writeFloat(offSetY);
                    offSetX = (float)(endTangetP.getX() - endP.getX());
                    offSetY = (float)(endTangetP.getY() - endP.getY());
                    output.writeFloat(offSetX);
                    output.writeFloat( (float)(endTangetP.getY() - endP.getY()));
                }
            }
        }
    }

    /**
     * Byte order: 'h', 'b', the closed flag, 't' for simple, 'N' for orientation, each segment as
     * an 'l' element, then '0'. readPathGeometry reads closed, simple and orientation in this
     * order. Every segment uses the polyline's coordinate dimension.
     */
    private static void writeCurveChain(BinaryWriter output,
                                        Polyline polyline, int length) throws
        Exception {
        int tag = CHAIN_TAG;
        output.writeByte((byte)tag);
        writeBlankFlag(output, (Geometry2)null, length);
        if (arePointsEqual(polyline.getStartPoint(), polyline.getEndPoint())) {
            tag = TRUE_TAG;
        }
        else {
            tag = FALSE_TAG;
        }
        output.writeByte((byte)tag);
        tag = TRUE_TAG;
        output.writeByte((byte)tag);
        tag = NO_FLAG_TAG;
        output.writeByte((byte)tag);
        Segment[] segmentList = null;
        if (polyline.getNumSegments() > 0) {
            segmentList = polyline.getSegmentArray();
            if (segmentList != null) {
                for (int i = 0; i < segmentList.length; i++) {
                    writeSegment(output,
                                 segmentList[i],
                                 polyline.getCoordinateDimension(), length);
                }
            }
        }
        tag = END_TAG;
        output.writeByte((byte)tag);

    }

    /**
     * Byte order: 'r', 'b', 't' for closed, then 'I' for more than one ring or 'O' otherwise, the
     * exterior ring as an 'h' chain, then each interior ring as a chain followed by '0'.
     * readPolygonGeometry needs the 'h' straight after the ring-count flag.
     */
    private static void writePolygonWithRings(BinaryWriter output,
                                 RingSurface polygon, int length) throws
        Exception {
        int tag = RING_TAG;
        output.writeByte((byte)tag);
        writeBlankFlag(output, (Geometry2)null, length);
        tag = TRUE_TAG;
        output.writeByte((byte)tag);
        if (polygon.getNumRings() > 1) {
            tag = MULTI_RING_TAG;
        }
        else {
            tag = SINGLE_RING_TAG;
        }
        output.writeByte((byte)tag);
        Polyline exteriorRing = polygon.getExteriorRing();
        if (exteriorRing != null) {
            writeCurveChain(output, exteriorRing, length);
        }

        //Write the interior rings
        if (polygon.getNumRings() > 1) {
            Polyline[] interiorRings = polygon.getInteriorRingArray();
            if (interiorRings != null) {
                for (int index = 0; index < interiorRings.length; index++) {
                    writeCurveChain(output,
                                    interiorRings[index],
                                    length);
                }
                // This '0' closes the interior-ring list that readPolygonGeometry reads for 'I'.
                tag = END_TAG;
                output.writeByte((byte)tag);
            }
        }

    }

    private static void writePolygon(BinaryWriter output, Polygon polygon, int
                                     length) throws Exception {
        // Same header as writePolygonWithRings; each ring is written as an 'h' chain, the form
        // readPolygonGeometry reads.
        int tag = RING_TAG;
        output.writeByte((byte)tag);
        writeBlankFlag(output, (Geometry2)null, length);
        tag = TRUE_TAG;
        output.writeByte((byte)tag);
        if (polygon.getNumRings() > 1) {
            tag = MULTI_RING_TAG;
        }
        else {
            tag = SINGLE_RING_TAG;
        }
        output.writeByte((byte)tag);
        Polyline exteriorRing = polygon.getExteriorRing();
        if (exteriorRing != null) {
            writeCurveChain(output, exteriorRing, length);
        }

        //Write the interior rings
        if (polygon.getNumRings() > 1) {
            Polyline[] interiorRingArray = polygon.getInteriorRingArray();
            if (interiorRingArray != null) {
                for (int index = 0; index < interiorRingArray.length; index++) {
                    writeCurveChain(output,
                                           interiorRingArray[index],
                                           length);
                }
            }
            // The '0' is written whenever there is more than one ring, closing the list
            // readPolygonGeometry reads for 'I'. For 'O', nothing follows the exterior chain.
            tag = END_TAG;
            output.writeByte((byte)tag);
        }

    }

}

/*
 * Converts between Geometry2 objects and a binary record format read through BinaryReader and
 * written through BinaryWriter. Reading starts from a type byte: a nonzero byte gives a plain
 * record with a bounding box and one shape, while a zero byte with a framed content code gives a
 * run of frames whose shapes buildGeometry merges into one collection. Writing first walks the
 * geometry with analyzeGeometry and the count helpers to fill an MiHeader with a kind, a part
 * count, a byte size and a compressed flag. writeGeometryBody then emits an empty record, a single
 * framed record with four-byte vertex counts, or a plain record with short counts.
 */
package com.zalberio.spatialj.soa.mi;

import com.zalberio.spatialj.geom.Point;
import com.zalberio.spatialj.geom.Polygon;
import com.zalberio.spatialj.geom.Segment;
import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.geom.RingSurface;
import com.zalberio.spatialj.geom.MutablePoint;
import com.zalberio.spatialj.geom.CoordArrayPolyline;
import com.zalberio.spatialj.geom.Polyline;
import com.zalberio.spatialj.geom.GeometryCollection;
import com.zalberio.spatialj.geom.curve.MultiPolygon;
import com.zalberio.spatialj.geom.curve.MultiCurvePolygon;
import com.zalberio.spatialj.geom.curve.PointGeometry2;
import com.zalberio.spatialj.geom.curve.LineString;
import com.zalberio.spatialj.geom.curve.MultiLineString;
import com.zalberio.spatialj.geom.curve.MultiCurveString;
import com.zalberio.spatialj.geom.curve.BasicGeometryCollection;
import com.zalberio.spatialj.geom.curve.MiPolygon;
import com.zalberio.spatialj.geom.curve.MiMultiPoint;
import com.zalberio.spatialj.geom.Envelope;
import com.zalberio.spatialj.soa.SpatialInvalidBinaryException;
import com.zalberio.spatialj.soa.SpatialInvalidObjectException;
import com.zalberio.spatialj.soa.GeometryConverter;
import com.zalberio.spatialj.soa.mibinary.MiHeader;
import com.zalberio.spatialj.soa.BinaryWriter;
import com.zalberio.spatialj.soa.ObjectList;
import com.zalberio.spatialj.soa.BinaryReader;

import java.util.Enumeration;

/**
 * Has no instance state; every helper is static, and the only mutable static state is the three
 * segment Class fields, filled lazily.
 */
public class MiBinaryGeometryConverter implements GeometryConverter {
   /**
    * readGeometry takes HEADER_FIELD_COUNT + 1, that is 5, off the declared size of a framed
    * record before counting frames; the compressed writer writes its frame size as that total
    * minus 5.
    */
   private static final int HEADER_FIELD_COUNT = 4;
   private static final byte TYPE_CODE_T = 0x74;
   private static final byte TYPE_CODE_F = 0x66;
   private static final byte TYPE_CODE_2 = 0x32;
   private static final byte TYPE_CODE_3 = 0x33;
   private static final byte TYPE_CODE_B = 0x62;
   private static final byte TYPE_CODE_C = 0x63;
   private static final byte TYPE_CODE_R = 0x72;
   private static final byte TYPE_CODE_H = 0x68;
   private static final byte TYPE_CODE_L = 0x6C;
   private static final byte TYPE_CODE_P = 0x70;
   private static final byte TYPE_CODE_0 = 0x30;
   private static final byte TYPE_CODE_O = 0x4F;
   private static final byte TYPE_CODE_I = 0x49;
   private static final byte TYPE_CODE_N = 0x4E;
   private static final byte TYPE_CODE_F_UPPER = 0x46;
   private static final byte TYPE_CODE_R_UPPER = 0x52;
   private static final byte TYPE_CODE_L_UPPER = 0x4C;
   private static final byte TYPE_CODE_A = 0x41;
   private static final byte TYPE_CODE_B_UPPER = 0x42;
   private static final byte TYPE_CODE_H_UPPER = 0x48;
   private static final byte SIGN_DASH = 0x2D;
   private static final byte TAG_OPEN = 0x3C;
   private static final byte TAG_CLOSE = 0x3E;
   private static final byte TYPE_CODE_X = 0x58;
   private static final byte TYPE_CODE_P_UPPER = 0x50;
   private static final byte TYPE_CODE_D_UPPER = 0x44;
   /**
    * Content code that follows the zero type byte and bounding box to announce frames; the
    * compressed writer writes it and readGeometry requires it before entering the frame loop.
    */
   private static final byte TYPE_CODE_D = 0x64;
   private static final byte TYPE_CODE_E = 0x65;
   /**
    * Leading type byte of a framed record, the same value a plain reader treats as empty.
    */
   private static final byte ZERO_BYTE = 0x00;
   private static final byte TYPE_CODE_D_ALT = 0x64;
   /**
    * Frame flag written before the frame data; readGeometry parses a frame only when this flag is
    * 1.
    */
   private static final byte SEGMENT_ONE_A = 0x01;
   private static final byte SEGMENT_ONE_B = 0x01;
   private static final byte SEGMENT_TWO = 0x02;
   private static final byte SEGMENT_THREE = 0x03;
   private static final byte SEGMENT_FOUR = 0x04;
   private static final byte SEGMENT_FIVE = 0x05;
   private static final byte SEGMENT_SIX = 0x06;
   private static final byte SEGMENT_SEVEN = 0x07;
   private static final byte SEGMENT_EIGHT = 0x08;
   private static final byte SEGMENT_NINE = 0x09;
   private static final byte FLAG_ONE = 0x01;
   private static final byte FLAG_TWO = 0x02;
   private static final byte FLAG_FOUR = 0x04;
   private static final byte FLAG_TWO_ALT = 0x02;
   private static final byte FLAG_EIGHT = 0x08;
   private static final String CODE_P2DP = "P2Dp";
   private static final String CODE_P3DP = "P3Dp";
   private static final String CODE_L2DL = "L2Dl";
   private static final String CODE_F2DL = "F2Dl";
   private static final String CODE_R2DL = "R2Dl";
   private static final String CODE_L3DL = "L3Dl";
   private static final String CODE_F3DL = "F3Dl";
   private static final String CODE_R3DL = "R3Dl";
   private static final String CODE_L2DP = "L2Dp";
   private static final String CODE_F2DP = "F2Dp";
   private static final String CODE_R2DP = "R2Dp";
   private static final String CODE_L3DP = "L3Dp";
   private static final String CODE_F3DP = "F3Dp";
   private static final String CODE_R3DP = "R3Dp";
   private static final String CODE_A2DA = "A2Da";
   private static final String CODE_A3DA = "A3Da";
   private static final String CODE_A2DC = "A2Dc";
   private static final String CODE_P2DP_LOWER = "P2dp";
   private static final String CODE_P3DP_LOWER = "P3dp";
   private static final String CODE_L2DL_LOWER = "L2dl";
   private static final String CODE_F2DL_LOWER = "F2dl";
   private static final String CODE_R2DL_LOWER = "R2dl";
   private static final String CODE_L3DL_LOWER = "L3dl";
   private static final String CODE_F3DL_LOWER = "F3dl";
   private static final String CODE_R3DL_LOWER = "R3dl";
   private static final String CODE_L2DP_LOWER = "L2dp";
   private static final String CODE_F2DP_LOWER = "F2dp";
   private static final String CODE_R2DP_LOWER = "R2dp";
   private static final String CODE_L3DP_LOWER = "L3dp";
   private static final String CODE_F3DP_LOWER = "F3dp";
   private static final String CODE_R3DP_LOWER = "R3dp";
   private static final String CODE_A2DA_LOWER = "A2da";
   private static final String CODE_A3DA_LOWER = "A3da";
   private static final String CODE_A2DC_LOWER = "A2dc";
   private static final String CODE_HG00 = "HG00";
   private static final String CODE_HG01 = "HG01";
   private static final String CODE_HG02 = "HG02";
   private static final String CODE_P2DP_UPPER = "P2DP";
   private static final String CODE_P3DP_UPPER = "P3DP";
   private static final String CODE_L2DL_UPPER = "L2DL";
   private static final String CODE_F2DL_UPPER = "F2DL";
   private static final String CODE_R2DL_UPPER = "R2DL";
   private static final String CODE_L3DL_UPPER = "L3DL";
   private static final String CODE_F3DL_UPPER = "F3DL";
   private static final String CODE_R3DL_UPPER = "R3DL";
   private static final String CODE_L2DP_UPPER = "L2DP";
   private static final String CODE_F2DP_UPPER = "F2DP";
   private static final String CODE_R2DP_UPPER = "R2DP";
   private static final String CODE_L3DP_UPPER = "L3DP";
   private static final String CODE_F3DP_UPPER = "F3DP";
   private static final String CODE_R3DP_UPPER = "R3DP";
   private static final String CODE_A2DA_UPPER = "A2DA";
   private static final String CODE_A3DA_UPPER = "A3DA";
   private static final String CODE_A2DC_UPPER = "A2DC";
   private static final String CODE_P2DP_MIXED = "P2dP";
   private static final String CODE_P3DP_MIXED = "P3dP";
   private static final String CODE_L2DL_MIXED = "L2dL";
   private static final String CODE_F2DL_MIXED = "F2dL";
   private static final String CODE_R2DL_MIXED = "R2dL";
   private static final String CODE_L3DL_MIXED = "L3dL";
   private static final String CODE_F3DL_MIXED = "F3dL";
   private static final String CODE_R3DL_MIXED = "R3dL";
   private static final String CODE_L2DP_MIXED = "L2dP";
   private static final String CODE_F2DP_MIXED = "F2dP";
   private static final String CODE_R2DP_MIXED = "R2dP";
   private static final String CODE_L3DP_MIXED = "L3dP";
   private static final String CODE_F3DP_MIXED = "F3dP";
   private static final String CODE_R3DP_MIXED = "R3dP";
   private static final String CODE_A2DA_MIXED = "A2dA";
   private static final String CODE_A3DA_MIXED = "A3dA";
   private static final String CODE_A2DC_MIXED = "A2dC";
   private static final int KIND_POINT = 1;
   private static final int KIND_LINE = 2;
   private static final int KIND_REGION = 3;
   private static final int KIND_MULTIPOINT = 4;
   private static final int KIND_MULTILINE = 5;
   private static final int KIND_MULTIREGION = 6;
   /**
    * Used both as case labels for frame and record types and as the zero shorts written ahead of
    * coordinates.
    */
   private static final short SHORT_ZERO = 0;
   private static final short SHORT_ONE = 1;
   private static final short SHORT_TWO = 2;

   // Segment classes, looked up by name on first use.
   static Class LINE_CLASS;
   /**
    * ARC_CLASS stays null until writeSegments or countSegment meets a segment that is not a Line,
    * and SPLINE_CLASS until one is neither a Line nor a CircularArc, because each ternary is
    * evaluated only when the comparison before it fails.
    */
   static Class ARC_CLASS;
   static Class SPLINE_CLASS;

   /**
    * spatialRef may be null here; the null passes the check and reaches readGeometryFromStream,
    * which throws SpatialInvalidBinaryException. args[0] is not checked and is handed unchanged as
    * the info object to every geometry built while reading.
    */
   public Geometry2 getGeometry(Object spatialRef, Object[] args) throws Exception {
      BinaryReader bitStream = null;
      Geometry2 geom = null;
      Object info = null;

      if ((spatialRef == null || spatialRef instanceof BinaryReader) && args != null && args.length >= 1) {
         bitStream = (BinaryReader) spatialRef;
         info = args[0];
      } else {
         throw new SpatialInvalidObjectException("MIAdapter::getGeometry");
      }

      geom = readGeometryFromStream(bitStream, info);
      return geom;
   }

   /**
    * Returns the BinaryWriter from args[0] itself, now holding the encoded geometry, rather than a
    * byte count. A null or empty geometry makes writeGeometrySize return -1, which is turned into
    * SpatialInvalidObjectException.
    */
   public Object getObject(Geometry2 geometry, Object[] args) throws Exception {
      BinaryWriter bitStream = null;
      int numBytes = 0;
      Object info = null;

      if (args == null || args.length < 1 || !(args[0] instanceof BinaryWriter)) {
         throw new SpatialInvalidObjectException("MIAdapter::getObject");
      }

      info = args[0];
      bitStream = (BinaryWriter) info;

      numBytes = writeGeometrySize(bitStream, geometry);
      if (numBytes == -1) {
         throw new SpatialInvalidObjectException("MIAdapter::getObject");
      }

      return bitStream;
   }

   /**
    * Reads one record. A nonzero first byte starts a plain record: four bounding doubles, then a
    * body chosen by the byte, 1 to 9. A zero byte is followed by a bounding box and a content
    * code; only TYPE_CODE_D leads into frames, and any other content code returns null. That is
    * how the record from writeEmptyGeometry (zero byte, four zero doubles, zero byte) reads back
    * as null. A byte above 9, or a negative one, reaches a default branch that throws.
    */
   protected static Geometry2 readGeometry(BinaryReader reader, Object info) throws Exception {
      byte code = 0x00;
      Geometry2 geom = null;

      code = reader.readByte();

      if (0 == code) {
         double mbrMinX = 0.0;
         double mbrMinY = 0.0;
         double mbrMaxX = 0.0;
         double mbrMaxY = 0.0;

         byte collectionContentCode = 0x00;
         int bindArraySize = 0;
         int bindArrayIndex = 0;

         int frameSize = 0;
         short frameCode = 0;

         // Bounding box of the collection, not used.
         mbrMinX = reader.readDouble();

         mbrMinY = reader.readDouble();

         mbrMaxX = reader.readDouble();

         mbrMaxY = reader.readDouble();

         // When this is not TYPE_CODE_D, the whole frame branch is skipped and the method falls
         // through to return the still-null geom.
         collectionContentCode = reader.readByte();

         if (TYPE_CODE_D == collectionContentCode)  // 0x64 -- 'd'
         {
            // Data Frames represent a group or collection of geometries.
            ObjectList geometries = new ObjectList();

            // Get the size of the binary data for all the geometry.
            bindArraySize = reader.readInteger();

            // Number of bytes not yet processed.
            bindArrayIndex = bindArraySize;

            // Example: a declared size of 1000 leaves 995 for the frames. The compressed writer
            // writes a single frame whose size is its total minus 5, so that one frame brings the
            // count to exactly 0 and the loop ends.
            bindArrayIndex -= MiBinaryGeometryConverter.HEADER_FIELD_COUNT + 1;
            // The loop ends once the frame sizes read from the stream add up to the remaining
            // count; the bytes each case actually reads are not compared with frameSize, so every
            // case must read its frame exactly.
            while (bindArrayIndex > 0) {
               // Get the size of this frame.
               frameSize = reader.readInteger();

               // Read the frame type.
               frameCode = reader.readShort();

               // Frames not flagged with 1 carry no geometry.
               code = reader.readByte();
               // Any flag other than 1 turns the frame into case 0, which reads nothing more for
               // it.
               if (1 != code)
               {
                  frameCode = MiBinaryGeometryConverter.SHORT_ZERO;
               }

               // Walk the FRAME...
               switch (frameCode) {
                  case MiBinaryGeometryConverter.SHORT_ZERO:
                     break;

                  case MiBinaryGeometryConverter.SHORT_ONE:
                     // A frame point is just x and y, with none of the two leading shorts the
                     // plain type-1 body has.
                     mbrMinX = reader.readDouble();

                     mbrMinY = reader.readDouble();

                     geom = createPoint(mbrMinX, mbrMinY, info);
                     break;

                  case MiBinaryGeometryConverter.SHORT_TWO:
                     // A frame line is two end points with no leading shorts; createLine turns
                     // them into a two-point LineString.
                     mbrMinX = reader.readDouble();

                     mbrMinY = reader.readDouble();

                     mbrMaxX = reader.readDouble();

                     mbrMaxY = reader.readDouble();

                     geom = createLine(mbrMinX, mbrMinY, mbrMaxX, mbrMaxY, info);
                     break;

                  case 3: {
                     // Unlike the plain type-3 record, which reuses the record's bounding box, a
                     // frame arc carries its own box in the frame body, followed by two shorts.
                     double mibArcX1 = 0.0;
                     double mibArcY1 = 0.0;
                     double mibArcX2 = 0.0;
                     double mibArcY2 = 0.0;
                     short mibArcUnitsA = MiBinaryGeometryConverter.SHORT_ZERO;
                     short mibArcUnitsB = MiBinaryGeometryConverter.SHORT_ZERO;

                     // The arc's bounding box.
                     mibArcX1 = reader.readDouble();

                     mibArcY1 = reader.readDouble();

                     mibArcX2 = reader.readDouble();

                     mibArcY2 = reader.readDouble();

                     // Followed by two shorts.
                     mibArcUnitsA = reader.readShort();

                     mibArcUnitsB = reader.readShort();

                     geom = createArcLine(mibArcX1, mibArcY1, mibArcX2, mibArcY2, mibArcUnitsA, mibArcUnitsB, info);
                  }
                  break;

                  case 4: {
                     short numLines = 0;
                     int len = 0;
                     CoordArrayPolyline[] lines = null;

                     // Bounding box and center, not used.
                     reader.readDouble();
                     reader.readDouble();
                     reader.readDouble();
                     reader.readDouble();
                     reader.readDouble();
                     reader.readDouble();

                     // A count of zero or less skips the loop and leaves lines null, which is
                     // passed as it is to MultiLineString.
                     numLines = reader.readShort();
                     if (numLines > 0) {
                        lines = new CoordArrayPolyline[numLines];
                        for (int i = 0; i < numLines; i++) {
                           // In frames each vertex count is a four-byte integer, matching
                           // writeCoords with writeMiRing true; the plain type-4 body reads a
                           // short there instead.
                           len = reader.readInteger();

                           // The short after each count must be zero; writeSegments always writes
                           // SHORT_ZERO in that place.
                           if (reader.readShort() != 0)
                              throw new SpatialInvalidBinaryException("mitran_cast_to_geometry");

                           lines[i] = createLineFromCoords(readCoords(reader, len, info), info);
                        }
                     }

                     //   Build a MultiPolyline out of an array of simple polylines.
                     geom = new MultiLineString(lines, 2, info);
                  }
                  break;

                  case 5: {
                     short numParts = 0;

                     // Bounding box and center, not used.
                     reader.readDouble();
                     reader.readDouble();
                     reader.readDouble();
                     reader.readDouble();
                     reader.readDouble();
                     reader.readDouble();

                     // This is the total number of rings, exteriors and holes together, which
                     // writeGeometryBody wrote from counter.code.
                     numParts = reader.readShort();
                     if (numParts > 0) {
                        // true makes readRings read four-byte ring sizes, as the framed writer
                        // produces.
                        geom = readRegion(reader, numParts, true, info);
                     } else {
                        throw new SpatialInvalidBinaryException("MITRAN_REGION");
                     }
                  }
                  break;

                  case 6: {
                     double boundsMinX = 0.0;
                     double boundsMinY = 0.0;
                     double boundsMaxX = 0.0;
                     double boundsMaxY = 0.0;
                     short numTrailing = 0;

                     // Fixed layout read field by field: a short, three doubles and fourteen
                     // single bytes, then the four bounds that are kept.
                     reader.readShort();
                     reader.readDouble();
                     reader.readDouble();
                     reader.readDouble();
                     reader.readByte();
                     reader.readByte();
                     reader.readByte();
                     reader.readByte();
                     reader.readByte();
                     reader.readByte();
                     reader.readByte();
                     reader.readByte();
                     reader.readByte();
                     reader.readByte();
                     reader.readByte();
                     reader.readByte();
                     reader.readByte();
                     reader.readByte();

                     boundsMinX = reader.readDouble();
                     boundsMinY = reader.readDouble();
                     boundsMaxX = reader.readDouble();
                     boundsMaxY = reader.readDouble();

                     // One byte, a short n, then n + 1 bytes, so n = 0 still consumes one byte.
                     reader.readByte();
                     numTrailing = reader.readShort();
                     for (int i = 0; i < numTrailing + 1; i++) {
                        reader.readByte();
                     }
                     // createRectangle delegates to createRectanglePolygon, so a type-6 frame
                     // gives the same closed ring as types 7 to 9.
                     geom = createRectangle(boundsMinX, boundsMinY, boundsMaxX, boundsMaxY, info);
                  }
                  break;

                  // Cases 7, 8 and 9 read the same four doubles and each ends in
                  // createRectanglePolygon, so they produce identical five-point rings.
                  case 7:
                     mbrMinX = reader.readDouble();

                     mbrMinY = reader.readDouble();

                     mbrMaxX = reader.readDouble();

                     mbrMaxY = reader.readDouble();

                     geom = createRectanglePolygon(mbrMinX, mbrMinY, mbrMaxX, mbrMaxY, info);
                     break;

                  case 8:
                     mbrMinX = reader.readDouble();

                     mbrMinY = reader.readDouble();

                     mbrMaxX = reader.readDouble();

                     mbrMaxY = reader.readDouble();

                     geom = createBoundsPolygon(mbrMinX, mbrMinY, mbrMaxX, mbrMaxY, info);
                     break;

                  case 9:
                     mbrMinX = reader.readDouble();

                     mbrMinY = reader.readDouble();

                     mbrMaxX = reader.readDouble();

                     mbrMaxY = reader.readDouble();

                     geom = createExtentPolygon(mbrMinX, mbrMinY, mbrMaxX, mbrMaxY, info);
                     break;

                  default:
                     throw new SpatialInvalidBinaryException("mitran_cast_to_geometry");
               }

               // Keep track of the unprocessed bytes.
               bindArrayIndex -= frameSize;

               // Place this in the list.
               if (null != geom) {
                  geometries.nlst_add(geom);
               }
            }

            // When no frame yielded a geometry, for instance when every flag was other than 1,
            // null is returned rather than an empty collection.
            int numGeometries = geometries.nlst_tally();
            if (numGeometries <= 0) {
               return null;
            }

            // Copied into an array because buildGeometry classifies and casts by position.
            // Example: frames holding two points give [Point, Point], kind 2 and a MiMultiPoint; a
            // point and a line give kind 1 and a BasicGeometryCollection.
            Geometry2[] collected = new Geometry2[numGeometries];
            for (int i = 0; i < numGeometries; i++) {
               collected[i] = (Geometry2) geometries.nlst_index(i);
            }

            // Build a MultiGeometry out of an array of simple geometries.
            return buildGeometry(collected, info);
         }
      } else if (code != 0) {
         // Every plain record starts with a bounding box; types 3, 7, 8 and 9 build their shape
         // straight from it, and the other types read their own coordinates after it.
         double mbrMinX = 0.0;
         double mbrMinY = 0.0;
         double mbrMaxX = 0.0;
         double mbrMaxY = 0.0;

         mbrMinX = reader.readDouble();
         mbrMinY = reader.readDouble();
         mbrMaxX = reader.readDouble();
         mbrMaxY = reader.readDouble();

         // Switch on the specified type.
         switch (code) {
            case MiBinaryGeometryConverter.SHORT_ZERO:
               break;

            case MiBinaryGeometryConverter.SHORT_ONE:
               // Two shorts precede the point; writeGeometryBody writes them as SHORT_ZERO and
               // they are discarded here.
               reader.readShort();
               reader.readShort();
               mbrMinX = reader.readDouble();
               mbrMinY = reader.readDouble();
               geom = createPoint(mbrMinX, mbrMinY, info);
               break;

            case MiBinaryGeometryConverter.SHORT_TWO:
               reader.readShort();
               reader.readShort();
               mbrMinX = reader.readDouble();
               mbrMinY = reader.readDouble();
               mbrMaxX = reader.readDouble();
               mbrMaxY = reader.readDouble();
               geom = createLine(mbrMinX, mbrMinY, mbrMaxX, mbrMaxY, info);
               break;

            case 3:
               // Java evaluates arguments left to right, so the first short read becomes units1
               // and the second units2.
               geom = createArcLine(mbrMinX, mbrMinY, mbrMaxX, mbrMaxY,
                       reader.readShort(), reader.readShort(), info);
               break;

            case 4: {
               int len = 0;
               short nvcs = 0;
               CoordArrayPolyline[] lines = null;

               // Two shorts and four doubles are skipped; the plain writer puts two zero shorts,
               // the envelope centre and two zero doubles in these places.
               reader.readShort();
               reader.readShort();
               reader.readDouble();
               reader.readDouble();
               reader.readDouble();
               reader.readDouble();
               // nvcs counts polylines, one per segment written by writeSegments.
               nvcs = reader.readShort();
               if (nvcs > 0) {
                  lines = new CoordArrayPolyline[nvcs];
                  for (int i = 0; i < nvcs; i++) {
                     // A short is widened to int here; a zero or negative value makes readCoords
                     // return null, so that polyline gets no coordinate array.
                     len = reader.readShort();

                     if (reader.readShort() != 0)
                        throw new SpatialInvalidBinaryException("mitran_cast_to_geometry");

                     lines[i] = createLineFromCoords(readCoords(reader, len, info), info);
                  }
               }

               //   Build a MultiPolyline out of an array of simple polylines.
               geom = new MultiLineString(lines, 2, info);
            }
            break;

            case 5: {
               short numMitVcs = 0;

               reader.readShort();
               reader.readShort();
               reader.readDouble();
               reader.readDouble();
               reader.readDouble();
               reader.readDouble();

               // Equals the ring count the writer stored as geoMiRef.
               numMitVcs = reader.readShort();
               if (numMitVcs > 0) {
                  // false makes readRings read two-byte ring sizes, as the plain writer emits
                  // through writeCoords with writeMiRing false.
                  geom = readRegion(reader, numMitVcs, false, info);
               } else {
                  throw new SpatialInvalidBinaryException("MITRAN_REGION");
               }
            }
            break;

            case 6: {
               double boundsMinX = 0.0;
               double boundsMinY = 0.0;
               double boundsMaxX = 0.0;
               double boundsMaxY = 0.0;
               short numTrailing = 0;

               // Same rectangle as frame case 6, but this layout has two shorts and four doubles
               // first and reads the trailing count before the fourteen single bytes instead of
               // after the bounds.
               reader.readShort();
               reader.readShort();
               reader.readDouble();
               reader.readDouble();
               reader.readDouble();
               reader.readDouble();
               numTrailing = reader.readShort();
               reader.readByte();
               reader.readByte();
               reader.readByte();
               reader.readByte();
               reader.readByte();
               reader.readByte();
               reader.readByte();
               reader.readByte();
               reader.readByte();
               reader.readByte();
               reader.readByte();
               reader.readByte();
               reader.readByte();
               reader.readByte();

               boundsMinX = reader.readDouble();
               boundsMinY = reader.readDouble();
               boundsMaxX = reader.readDouble();
               boundsMaxY = reader.readDouble();

               // One byte, then numTrailing + 1 more; a count of 0 still consumes one byte.
               reader.readByte();
               for (int i = 0; i < numTrailing + 1; i++) {
                  reader.readByte();
               }
               geom = createRectangle(boundsMinX, boundsMinY, boundsMaxX, boundsMaxY, info);
            }
            break;

            // Types 7 to 9 need no body; the rectangle comes from the bounding box already read.
            case 7:
               geom = createRectanglePolygon(mbrMinX, mbrMinY, mbrMaxX, mbrMaxY, info);
               break;

            case 8:
               geom = createBoundsPolygon(mbrMinX, mbrMinY, mbrMaxX, mbrMaxY, info);
               break;

            case 9:
               geom = createExtentPolygon(mbrMinX, mbrMinY, mbrMaxX, mbrMaxY, info);
               break;

            default:
               throw new SpatialInvalidBinaryException("mitran_cast_to_geometry");
         }
      }
      // Null when the first byte was zero but the content code was not TYPE_CODE_D.
      return geom;
   }

   /**
    * Creates a Point.
    */
   private static Point createPoint(double xValue, double yValue, Object info) throws Exception {
      // PointGeometry2 is returned as a Point, so geometryKindOf puts a list of such results in
      // kind 2.
      return new PointGeometry2(xValue, yValue, info);
   }

   /**
    * Creates a two-point line.
    */
   private static CoordArrayPolyline createLine(double startX, double startY, double endX, double endY, Object info) throws Exception {
      // Coordinates are interleaved x, y pairs with dimension 2, the layout used by every
      // LineString built in this class.
      double[] coords = new double[4];
      coords[0] = startX;
      coords[1] = startY;
      coords[2] = endX;
      coords[3] = endY;

      return new LineString(coords, 2, info);
   }

   /**
    * Creates a three-point line approximating an arc.
    */
   private static CoordArrayPolyline createArcLine(double x1, double y1, double x2, double y2, short units1, short units2, Object info) {
      // Builds three points from two corners: the first corner, a middle point at the mean x and
      // the second y, and the second corner. Example: corners (0,0) and (4,2) give (0,0), (2,2),
      // (4,2).
      double[] coords = new double[6];
      coords[0] = x1;
      coords[1] = y1;
      coords[2] = (x1 + x2) / 2.0; // mid-point in x
      coords[3] = y2;
      coords[4] = x2;
      coords[5] = y2;
      return new LineString(coords, 2, info);
   }

   /**
    * Creates a Polyline from coordinates.
    */
   private static CoordArrayPolyline createLineFromCoords(double[] coords, Object info) throws Exception {
      // coords is null when the vertex count read was zero or negative; it is passed on unchanged.
      return new LineString(coords, 2, info);
   }

   /**
    * Creates a Rectangle.
    */
   private static Polygon createRectangle(double startX, double startY, double endX, double endY, Object info) throws Exception {
      // Delegating keeps type-6 rectangles identical to those from types 7 to 9.
      return createRectanglePolygon(startX, startY, endX, endY, info);
   }

   /**
    * Creates a Rectangle.
    */
   private static Polygon createRectanglePolygon(double startX, double startY, double endX, double endY, Object info) {
      // Closed ring traced through the four corners and back to the start. Example: (0,0) to (3,1)
      // gives (0,0), (0,1), (3,1), (3,0), (0,0).
      double[] coords = new double[10];
      coords[0] = startX;
      coords[1] = startY;
      coords[2] = startX;
      coords[3] = endY;
      coords[4] = endX;
      coords[5] = endY;
      coords[6] = endX;
      coords[7] = startY;
      coords[8] = startX;
      coords[9] = startY;

      LineString lr = new LineString(coords, 2, info);
      // A rectangle has no interior rings, so no hole array is passed.
      return new MiPolygon(lr, (CoordArrayPolyline[]) null, 2, info);
   }

   /**
    * Creates a Rectangle.
    */
   private static Polygon createBoundsPolygon(double startX, double startY, double endX, double endY, Object info) {
      return createRectanglePolygon(startX, startY, endX, endY, info);
   }

   /**
    * Creates a Rectangle.
    */
   private static Polygon createExtentPolygon(double startX, double startY, double endX, double endY, Object info) {
      return createRectanglePolygon(startX, startY, endX, endY, info);
   }

   /**
    * Creates a Region from a MapInfo binary data stream.  This method creates and
    * returns a MultiPolygon or a Polygon depending on the size of the array
    */
   private static Geometry2 readRegion(BinaryReader reader, short numParts, boolean isMib, Object info) throws Exception {
      // readRings is started at the top level: numParts limits the number of rings read, and -1
      // selects counting by rings rather than by nested polygons.
      ObjectList list = null;

      Polygon[] polygons = null;
      int numPolygons = 0;
      Geometry2 geom = null;

      // Get all the rings in the region.
      list = readRings(reader, numParts, (short) -1, isMib, info);
      numPolygons = list.nlst_tally();

      // Create a Polygon or a MultiPolygon.
      if (numPolygons == 1) {
         // A single polygon is returned as it is, with no MultiPolygon around it; an empty list
         // leaves geom null.
         geom = (Polygon) list.nlst_index(0);
      } else if (numPolygons > 0) {
         // Polygons found nested inside holes come before the polygon whose hole held them, and
         // they keep that order in the MultiPolygon.
         polygons = new Polygon[numPolygons];

         for (int i = 0; i < numPolygons; i++) {
            polygons[i] = (Polygon) list.nlst_index(i);
         }

         // Create a multipolygon from the polygons.
         geom = new MultiPolygon(polygons, 2, info);
      }
      return geom;
   }

   // Read rings and their inner rings from a MapInfo stream, and return them as a list
   // of Polygon.
   private static ObjectList readRings(BinaryReader reader,
                                       short numVcs,
                                       short numInterior,
                                       boolean isMib,
                                       Object info) throws Exception {
      // One loop serves two modes. At the top level numVcs is the total ring count and numInterior
      // is -1, and each exterior and each hole uses up one ring. In nested mode numVcs is -1 and
      // numInterior is the number of polygons to read. Example: a count of 3 for one polygon with
      // two holes drops to 2 at the exterior, and the two holes bring it to 0, ending the loop.
      int ringSize = -1;
      CoordArrayPolyline[] _interiorRings = null;
      int _interiorRingIndex = -1;

      int _numVcs = 0;
      short _numInterior = MiBinaryGeometryConverter.SHORT_ZERO;
      short numHoles = 0;
      short numNested = 0;

      ObjectList rings = null;
      ObjectList newRings = null;
      double[] coords = null;
      LineString exterior = null;
      Polygon polygon = null;
      MiPolygon newPolygon = null;
      int numRings = 0;

      rings = new ObjectList();

      _numVcs = numVcs;
      _numInterior = numInterior;

      // At the top level numInterior stays -1, so only the ring count matters; once numInterior is
      // positive, only it controls the loop.
      while ((_numVcs > 0 && _numInterior == -1) || _numInterior > 0) {
         if (_numVcs > 0) {
            _numVcs--;
         }
         if (_numInterior > 0) {
            _numInterior--;
         }

         //-------
         // Exterior
         ///-------
         // Get the number of vertices.
         if (isMib) {
            // Ring sizes are four-byte integers in framed data and shorts otherwise, matching
            // writeCoords.
            ringSize = reader.readInteger();
         } else {
            ringSize = reader.readShort();
         }

         // Number of interior rings of this ring.
         numHoles = reader.readShort();

         coords = readCoords(reader, ringSize, info);

         // exterior gets a null coordinate array when ringSize is zero or negative.
         exterior = new LineString(coords, 2, info);

         //-------
         // Interior
         ///-------
         if (numHoles > 0) {
            // One slot per hole, filled in stream order by _interiorRingIndex.
            _interiorRings = new CoordArrayPolyline[numHoles];
            _interiorRingIndex = 0;
         } else {
            _interiorRings = null;
            _interiorRingIndex = -1;
         }

         while (numHoles > 0) {
            numHoles--;
            // Each hole uses up one ring of the top-level count.
            _numVcs--;

            // Get the number of vertices.
            if (isMib) {
               ringSize = reader.readInteger();
            } else {
               ringSize = reader.readShort();
            }

            // Number of rings nested in this interior ring.
            numNested = reader.readShort();

            // Create the interior ring.
            coords = readCoords(reader, ringSize, info);
            _interiorRings[_interiorRingIndex] = new LineString(coords, 2, info);
            _interiorRingIndex++;

            // Read the nested rings, and add them to the list.
            if (numNested > 0) {
               // Recurses in nested mode to read exactly numNested polygons, each with its own
               // holes and nesting.
               newRings = readRings(reader, (short) -1, numNested, isMib, info);
               numRings = newRings.nlst_tally();

               for (int i = 0; i < numRings; i++) {
                  polygon = (Polygon) newRings.nlst_index(i);
                  // At the top level, the rings of the nested polygons are also taken off the
                  // remaining count.
                  if (_numVcs != -1) {
                     _numVcs -= polygon.getNumRings();
                  }

                  // Add in the polygon.
                  rings.nlst_add(newRings.nlst_index(i));
               }
            }
         }

         // The enclosing polygon is added after any polygons nested in its holes.
         if (_interiorRings == null) {
            newPolygon = new MiPolygon(exterior, (CoordArrayPolyline[]) null, 2, info);
         } else {
            newPolygon = new MiPolygon(exterior, _interiorRings, 2, info);
         }

         // Add in this polygon to the list.
         if (newPolygon != null) {
            rings.nlst_add(newPolygon);
         }

      }
      return rings;
   }

   /**
    * Reads in a series of coordinates from a MapInfo stream.
    */
   private static double[] readCoords(BinaryReader reader, int numVertices, Object info) throws Exception {
      double[] coords = null;

      // Zero or negative counts return null rather than an empty array.
      if (numVertices > 0) {
         // Above Integer.MAX_VALUE / 2 the index i * 2 + 1 would overflow an int.
         if (numVertices > Integer.MAX_VALUE / 2) {
            throw new SpatialInvalidBinaryException("mitran_cast_to_geometry");
         }

         // Grow the array as coordinates are actually read from the stream.
         int capacity = Math.min(numVertices, 1024);
         // The first allocation is capped at 1024 vertices, so a large declared count on a short
         // stream fails on a read before much memory is taken.
         coords = new double[capacity * 2];
         for (int i = 0; i < numVertices; i++) {
            // Example with 3000 vertices: the capacity starts at 1024, becomes 2048 at i = 1024,
            // then min(3000, 4096) = 3000 at i = 2048, so the final array holds exactly 6000
            // doubles.
            if (i == capacity) {
               // Doubling is done in long so it cannot overflow before being capped at
               // numVertices.
               capacity = (int) Math.min((long) numVertices, (long) capacity * 2);
               double[] grown = new double[capacity * 2];
               System.arraycopy(coords, 0, grown, 0, coords.length);
               coords = grown;
            }
            coords[i * 2] = reader.readDouble();
            coords[i * 2 + 1] = reader.readDouble();
         }
      }

      return coords;
   }

   //-----------------------------------------------------------------
   //  Help figure out what type of MI Collection a MultiGeometry is.
   //-----------------------------------------------------------------

   /**
    * Returns the kind of collection the geometries make up: 2 for points only,
    * 3 for simple lines, 4 for lines mixed with other polylines, 5 for ring
    * surfaces, 6 for polygons only, and 1 for anything else.
    */
   private static int geometryKindOf(Geometry2[] geometries) {

      // Only the first element picks the branch; later elements can only change 3 to 4 or 6 to 5,
      // or make the result 1. Null or empty input returns 1. Example: [LineString, LineString]
      // gives 3, and [Point, LineString] gives 1.
      int kind = 1;

      if (null != geometries && geometries.length > 0) {
         if (geometries[0] instanceof Point) {
            kind = 2;
            for (int i = 0; i < geometries.length; i++) {
               if (!(geometries[i] instanceof Point)) {
                  return 1;
               }
            }
            return kind;
         }
         // Tested before the Polyline branch, so a list that starts with a coordinate-array line
         // gets kind 3 or 4 from this loop alone.
         if (geometries[0] instanceof CoordArrayPolyline) {
            kind = 3;
            for (int i = 0; i < geometries.length; i++) {
               if (!(geometries[i] instanceof CoordArrayPolyline)) {
                  if (!(geometries[i] instanceof Polyline)) {
                     return 1;
                  }
                  kind = 4;
               }
            }
            return kind;
         }
         if (geometries[0] instanceof Polyline) {
            kind = 4;
            for (int i = 0; i < geometries.length; i++) {
               if (!(geometries[i] instanceof Polyline)) {
                  return 1;
               }
            }
            return kind;
         }
         // Tested before RingSurface: a list starting with a Polygon stays 6 only while every
         // member is a Polygon.
         if (geometries[0] instanceof Polygon) {
            kind = 6;
            for (int i = 0; i < geometries.length; i++) {
               if (!(geometries[i] instanceof Polygon)) {
                  if (!(geometries[i] instanceof RingSurface)) {
                     return 1;
                  }
                  kind = 5;
               }
            }
            return kind;
         }
         if (geometries[0] instanceof RingSurface) {
            kind = 5;
            for (int i = 0; i < geometries.length; i++) {
               if (!(geometries[i] instanceof RingSurface)) {
                  return 1;
               }
            }
            return kind;
         }
      }

      return kind;
   }

   /**
    * Arranges the geometries into one of the MapInfo collections.
    */
   protected static Geometry2 buildGeometry(Geometry2[] geometries, Object info) {
      // dimension ends as the largest getCoordinateDimension among the members, starting from 0,
      // and is passed to the collection built.
      Geometry2 geometry = null;
      int dimension = 0;

      // Get the type of this type of collection.
      int kind = geometryKindOf(geometries);

      // Each branch casts every member to the type its kind guarantees, so the classification and
      // these casts must stay in step.
      if (kind == 2) {
         // All the geometries are points, so build the MultiPoint.
         Point[] points = new Point[geometries.length];
         for (int i = 0; i < geometries.length; i++) {

            if (null != geometries && geometries[i].getCoordinateDimension() > dimension)
               dimension = geometries[i].getCoordinateDimension();

            points[i] = (Point) geometries[i];
         }

         geometry = new MiMultiPoint(points, dimension, info);
      } else if (kind == 3) {
         // Create an array of CoordArrayPolyline.
         CoordArrayPolyline[] lines = new CoordArrayPolyline[geometries.length];
         for (int i = 0; i < geometries.length; i++) {

            if (null != geometries && geometries[i].getCoordinateDimension() > dimension)
               dimension = geometries[i].getCoordinateDimension();

            lines[i] = (CoordArrayPolyline) geometries[i];
         }

         // Create the MultiLineString (MultiGeometry).
         geometry = new MultiLineString(lines, dimension, info);
      } else if (kind == 4) {
         // Create an array of Polyline.
         Polyline[] lines = new Polyline[geometries.length];
         for (int i = 0; i < geometries.length; i++) {

            if (null != geometries && geometries[i].getCoordinateDimension() > dimension)
               dimension = geometries[i].getCoordinateDimension();

            lines[i] = (Polyline) geometries[i];
         }

         // Create the MultiCurveString (MultiGeometry).
         geometry = new MultiCurveString(lines, dimension, info);
      } else if (kind == 6) {
         // Create an array of Polygons.
         Polygon[] polygons = new Polygon[geometries.length];
         for (int i = 0; i < geometries.length; i++) {

            if (null != geometries && geometries[i].getCoordinateDimension() > dimension)
               dimension = geometries[i].getCoordinateDimension();

            polygons[i] = (Polygon) geometries[i];
         }

         // Create a MultiPolygon (MultiGeometry).
         geometry = new MultiPolygon(polygons, dimension, info);
      } else if (kind == 5) {
         RingSurface[] polygons = new RingSurface[geometries.length];
         for (int i = 0; i < geometries.length; i++) {

            if (null != geometries && geometries[i].getCoordinateDimension() > dimension)
               dimension = geometries[i].getCoordinateDimension();

            polygons[i] = (RingSurface) geometries[i];
         }

         // Create a MultiCurvePolygon (MultiGeometry).
         geometry = new MultiCurvePolygon(polygons, dimension, info);
      } else if (kind == 1) {
         // Kind 1 keeps the original array unchanged in a generic collection.
         for (int i = 0; i < geometries.length; i++) {

            if (null != geometries && geometries[i].getCoordinateDimension() > dimension)
               dimension = geometries[i].getCoordinateDimension();
         }

         // Create a generic GeometryCollection.
         geometry = new BasicGeometryCollection(geometries, dimension, info);
      }

      return geometry;
   }

   private static Geometry2 readGeometryFromStream(BinaryReader bitStream, Object info) throws Exception {
      BinaryReader reader = null;
      Geometry2 geom = null;

      // Service arguments.
      if (null == bitStream) {
         throw new SpatialInvalidBinaryException("SpatialGeometryAdapter::GeometyFromMI_Bianry");
      }

      reader = bitStream;

      // Ensure the stream is open.
      boolean leaveOpen = true;
      // leaveOpen is false only when this method opened the stream itself, and only then is it
      // closed here. If open() fails, the read is still attempted, and done() and close() are
      // skipped.
      boolean openFailed = false;
      if (!reader.isOpened()) {
         if (reader.open()) {
            leaveOpen = false;
         } else {
            openFailed = true;
         }
      }

      // Create the geometry.
      try {
         // A failed read closes a stream opened here and then rethrows the same exception.
         geom = readGeometry(reader, info);
      } catch (Exception e) {
         // Close the stream if it was opened here.
         if (!openFailed && !leaveOpen) {
            reader.close();
         }
         throw e;
      }

      if (!openFailed) {
         // done() runs whenever opening did not fail, including on streams the caller had already
         // opened.
         reader.done();
         // Close the stream if it was opened here.
         if (!leaveOpen) {
            reader.close();
         }
      }
      return geom;
   }

   private static int writeGeometrySize(BinaryWriter bitStream, Geometry2 geometry) throws Exception {
      // -1 is the result for a null or empty geometry; getObject turns it into an exception.
      int numBytes = -1;
      BinaryWriter writer = null;

      if (null == geometry) {
         return numBytes;
      }

      // Nothing to write for an empty geometry.
      if (geometry.isEmpty()) {
         return numBytes;
      }

      writer = bitStream;

      // Ensure the stream is open.
      boolean closeWhenDone = false;
      // The writer is opened here when needed but is not closed afterwards, so the caller still
      // owns it.
      if (!writer.isOpened()) {
         writer.open();
      }
      // Write the geometry.
      writeGeometryBody(writer, geometry);
      writer.done();

      // The byte count is whatever the writer reports after done().
      numBytes = writer.size();

      if (closeWhenDone) {
         writer.close();
      }

      return numBytes;
   }

   private static void writeGeometryBody(BinaryWriter writer, Geometry2 objGeometry) throws Exception {
      // geoBinId receives numPoints, the byte size analyzeGeometry computed, which sets the frame
      // sizes below.
      int geoBinId = 0;
      short geoMiRef = 0;

      boolean compressed = false;
      byte geoType = 0;

      // 1.  Count the geometry and store information about it in the counter.
      // 2.  Write it either as an empty geometry, a frame or a plain geometry.
      MiHeader cnts = analyzeGeometry(objGeometry);

      if (cnts != null) {
         geoBinId = cnts.numPoints;
         geoType = cnts.kind;
         geoMiRef = cnts.code;
         compressed = cnts.isCompressed;
      }

      // Kind 0 covers both a geometry with nothing writable and a region whose header was not
      // valid.
      if (0 == geoType) // Empty
      {
         writeEmptyGeometry(writer, geoBinId);
      } else if (compressed) {
         double mbrMinX = 0.0;
         double mbrMinY = 0.0;
         double mbrMaxX = 0.0;
         double mbrMaxY = 0.0;

         // A framed record starts like an empty one, with a zero byte and a zero bounding box; the
         // real envelope goes inside the frame.
         writer.writeByte(ZERO_BYTE);

         writer.writeDouble(mbrMinX);
         writer.writeDouble(mbrMinY);
         writer.writeDouble(mbrMaxX);
         writer.writeDouble(mbrMaxY);

         // Write the size of this frame and of its data.
         int frameSize = geoBinId - 1 + 32;
         // Example: a compressed region with one ring of 40000 vertices has geoBinId 33 + 5 + 7 +
         // 50 + 6 + 640000 = 640101, so frameSize is 640132 and dataSize 640127. readGeometry
         // subtracts 5 from 640132 and then the frame size 640127, which reaches 0 after this
         // single frame.
         int dataSize = frameSize - 5;

         // The order here, content code, total size, frame size, frame type and flag, is the order
         // readGeometry reads them in.
         writer.writeByte(TYPE_CODE_D);
         writer.writeInteger(frameSize);
         writer.writeInteger(dataSize);

         // Write the geometry code here.
         writer.writeShort((short) geoType);

         // Mark the frame as holding geometry data.
         writer.writeByte(SEGMENT_ONE_A);

         // Write the data here.
         switch (geoType) {
            case 1:
               writePoint(writer, singlePoint(objGeometry));
               break;

            case 2:
               // The cast holds because kind 2 comes only from a lone Polyline outside any
               // collection; countGeometry turns lines inside collections into recordType.
               writeLine(writer, (Polyline) objGeometry);
               break;

            case 4: {
               double centerX;
               double centerY;
               Envelope mbr = objGeometry.getEnvelope();
               // A null envelope writes NaN for the bounds and the centre, keeping the byte layout
               // unchanged.
               if (mbr != null) {
                  mbrMinX = mbr.getMinX();
                  mbrMinY = mbr.getMinY();
                  mbrMaxX = mbr.getMaxX();
                  mbrMaxY = mbr.getMaxY();

                  // Example: an envelope from (0,0) to (10,4) gives the centre (5,2).
                  centerX = (mbrMinX + mbrMaxX) / 2.0;
                  centerY = (mbrMinY + mbrMaxY) / 2.0;
               } else {
                  mbrMinX = Double.NaN;
                  mbrMinY = Double.NaN;
                  mbrMaxX = Double.NaN;
                  mbrMaxY = Double.NaN;
                  centerX = Double.NaN;
                  centerY = Double.NaN;
               }

               writer.writeDouble(mbrMinX);
               writer.writeDouble(mbrMinY);
               writer.writeDouble(mbrMaxX);
               writer.writeDouble(mbrMaxY);
               writer.writeDouble(centerX);
               writer.writeDouble(centerY);
               // The segment count, which frame case 4 of readGeometry reads back as numLines.
               writer.writeShort(geoMiRef);

               // true writes four-byte vertex counts, which the framed reader expects.
               writeSegments(writer, objGeometry, true);
               break;
            }

            case 5: {
               double centerX;
               double centerY;
               Envelope mbr = objGeometry.getEnvelope();
               if (mbr != null) {
                  mbrMinX = mbr.getMinX();
                  mbrMinY = mbr.getMinY();
                  mbrMaxX = mbr.getMaxX();
                  mbrMaxY = mbr.getMaxY();

                  centerX = (mbrMinX + mbrMaxX) / 2.0;
                  centerY = (mbrMinY + mbrMaxY) / 2.0;
               } else {
                  mbrMinX = Double.NaN;
                  mbrMinY = Double.NaN;
                  mbrMaxX = Double.NaN;
                  mbrMaxY = Double.NaN;
                  centerX = Double.NaN;
                  centerY = Double.NaN;
               }

               writer.writeDouble(mbrMinX);
               writer.writeDouble(mbrMinY);
               writer.writeDouble(mbrMaxX);
               writer.writeDouble(mbrMaxY);
               writer.writeDouble(centerX);
               writer.writeDouble(centerY);
               writer.writeShort(geoMiRef);

               // Writes every ring with four-byte sizes; the ring count written just before equals
               // the number of rings written here.
               writeSurfaces(writer, objGeometry, true);
               break;
            }
            default:
               break;
         }
      } else {
         double mbrMinX;
         double mbrMinY;
         double mbrMaxX;
         double mbrMaxY;

         // A plain record writes its kind directly as the type byte, followed by the envelope.
         writer.writeByte(geoType);

         Envelope mbr = objGeometry.getEnvelope();
         if (mbr != null) {
            mbrMinX = mbr.getMinX();
            mbrMinY = mbr.getMinY();
            mbrMaxX = mbr.getMaxX();
            mbrMaxY = mbr.getMaxY();
         } else {
            mbrMinX = Double.NaN;
            mbrMinY = Double.NaN;
            mbrMaxX = Double.NaN;
            mbrMaxY = Double.NaN;
         }

         writer.writeDouble(mbrMinX);
         writer.writeDouble(mbrMinY);
         writer.writeDouble(mbrMaxX);
         writer.writeDouble(mbrMaxY);

         switch (geoType) {
            case 1:
               // Two zero shorts that readGeometry reads and discards before the point.
               writer.writeShort(SHORT_ZERO);
               writer.writeShort(SHORT_ZERO);
               writePoint(writer, singlePoint(objGeometry));
               break;
            case 2:
               writer.writeShort(SHORT_ZERO);
               writer.writeShort(SHORT_ZERO);
               writeLine(writer, (Polyline) objGeometry);
               break;
            case 4: {
               double centerX;
               double centerY;
               Envelope centerMbr = objGeometry.getEnvelope();
               if (centerMbr != null) {
                  double minX = centerMbr.getMinX();
                  double minY = centerMbr.getMinY();
                  double maxX = centerMbr.getMaxX();
                  double maxY = centerMbr.getMaxY();
                  centerX = (minX + maxX) / 2.0;
                  centerY = (minY + maxY) / 2.0;
               } else {
                  centerX = Double.NaN;
                  centerY = Double.NaN;
               }

               writer.writeShort(SHORT_ZERO);
               writer.writeShort(SHORT_ZERO);
               // Here the centre comes first, followed by two zero doubles, whereas the framed
               // form writes the full envelope and then the centre; readGeometry skips these
               // doubles in both layouts.
               writer.writeDouble(centerX);
               writer.writeDouble(centerY);
               writer.writeDouble(0.0);
               writer.writeDouble(0.0);
               // Read back in the plain type-4 body as nvcs.
               writer.writeShort(geoMiRef);
               writeSegments(writer, objGeometry, false);
               break;
            }
            case 5: {
               double centerX;
               double centerY;
               Envelope centerMbr = objGeometry.getEnvelope();
               if (centerMbr != null) {
                  double minX = centerMbr.getMinX();
                  double minY = centerMbr.getMinY();
                  double maxX = centerMbr.getMaxX();
                  double maxY = centerMbr.getMaxY();
                  centerX = (minX + maxX) / 2.0;
                  centerY = (minY + maxY) / 2.0;
               } else {
                  centerX = Double.NaN;
                  centerY = Double.NaN;
               }

               writer.writeShort(SHORT_ZERO);
               writer.writeShort(SHORT_ZERO);
               writer.writeDouble(centerX);
               writer.writeDouble(centerY);
               writer.writeDouble(0.0);
               writer.writeDouble(0.0);
               writer.writeShort(geoMiRef);
               // false writes short ring sizes, which readRings reads when isMib is false.
               writeSurfaces(writer, objGeometry, false);
               break;
            }
            default:
               break;
         }
      }
   }

   /**
    * Writes 34 bytes: a zero type byte, four zero doubles and a zero content byte. readGeometry
    * reads them back as null because the content byte is not TYPE_CODE_D.
    */
   private static void writeEmptyGeometry(BinaryWriter writer, int binId) throws Exception {
      byte GM_INVALID = 0x00;   // MapInfo Default.

      double mbrMinX = 0.0;
      double mbrMinY = 0.0;
      double mbrMaxX = 0.0;
      double mbrMaxY = 0.0;

      // 1. Write the empty type code.
      // 2. Write minx / miny / maxx / maxy (empty).
      writer.writeByte(GM_INVALID);
      writer.writeDouble(mbrMinX);
      writer.writeDouble(mbrMinY);
      writer.writeDouble(mbrMaxX);
      writer.writeDouble(mbrMaxY);

      writer.writeByte(GM_INVALID);
   }

   /**
    * A null point writes nothing at all, not even zeros.
    */
   private static void writePoint(BinaryWriter writer, Point objPoint) throws Exception {
      double pointx = 0.00;
      double pointy = 0.00;

      if (null != objPoint) {
         pointx = objPoint.getX();
         pointy = objPoint.getY();
         writer.writeDouble(pointx);
         writer.writeDouble(pointy);
      }
   }

   /**
    * Returns the geometry itself if it is a point, else the first point found in a collection.
    */
   private static Point singlePoint(Geometry2 geometry) {
      // Searches depth first and returns null when no point is found; writePoint then writes
      // nothing.
      if (geometry instanceof Point) {
         return (Point) geometry;
      }
      if (geometry instanceof GeometryCollection) {
         GeometryCollection geocol = (GeometryCollection) geometry;
         for (int i = 0; i < geocol.getNumGeometries(); i++) {
            Point pt = singlePoint(geocol.getGeometryAt(i));
            if (pt != null) {
               return pt;
            }
         }
      }
      return null;
   }

   /**
    * Writes the start and end points of a two-point line. Nothing is written if either endpoint
    * is null.
    */
   private static void writeLine(BinaryWriter writer, Polyline objGeometryCurve) throws Exception {
      // Only the start and end points are written, four doubles in all, matching the two-point
      // line body that readGeometry reads.
      double pt0x = 0.0;
      double pt0y = 0.0;
      double pt1x = 0.0;
      double pt1y = 0.0;
      MutablePoint pt0 = null;
      MutablePoint pt1 = null;

      // Let's get the points from this line.
      if (null != objGeometryCurve) {
         pt0 = objGeometryCurve.getStartPoint();
         pt1 = objGeometryCurve.getEndPoint();
      }

      if (null != pt0 && null != pt1) {
         pt0x = pt0.getX();
         pt0y = pt0.getY();
         pt1x = pt1.getX();
         pt1y = pt1.getY();

         writer.writeDouble(pt0x);
         writer.writeDouble(pt0y);
         writer.writeDouble(pt1x);
         writer.writeDouble(pt1y);
      }
   }

   /**
    * Members that are neither a RingSurface nor a collection, such as points, are skipped and
    * write nothing; nested collections are searched recursively.
    */
   private static void writeSurfaces(BinaryWriter writer, Geometry2 geometry, boolean writeMiRings) throws Exception {
      RingSurface poly = null;
      Geometry2 geo = null;
      GeometryCollection geocol = null;

      if (geometry != null) {
         if (geometry instanceof RingSurface) {
            poly = (RingSurface) geometry;
            writePolygon(writer, poly, writeMiRings);
         } else
         if (geometry instanceof GeometryCollection) {
            geocol = (GeometryCollection) geometry;
            for (int i = 0; i < geocol.getNumGeometries(); i++) {
               geo = geocol.getGeometryAt(i);
               if (geo != null && geo instanceof RingSurface) {
                  poly = (RingSurface) geo;
                  writePolygon(writer, poly, writeMiRings);
               } else if (geo != null && geo instanceof GeometryCollection) {
                  writeSurfaces(writer, geo, writeMiRings);
               }

            }
         }
      }
   }

   /**
    * The exterior's flag short carries the number of holes, which readRings reads as numHoles;
    * each hole carries 0, so the reader never recurses for data written here. Example: an exterior
    * with two holes writes the exterior with flag 2, then two holes with flag 0.
    */
   private static void writePolygon(BinaryWriter writer, RingSurface objPolygon, boolean writeMiRing) throws Exception {
      short ringNum = 0;
      if (null != objPolygon) {
         // getRingAt(0) is treated as the exterior, so the holes are rings 1 to getNumRings() - 1.
         int numInteriorRings = objPolygon.getNumRings() - 1;

         if (numInteriorRings < 0) { // guard against a polygon without rings
            numInteriorRings = 0;
         }
         // The hole count is stored in a short, so more than Short.MAX_VALUE holes cannot be
         // written.
         if (numInteriorRings > Short.MAX_VALUE) {
            throw new Exception("Too many InteriorRings");
         }

         Polyline ring = objPolygon.getExteriorRing();
         ringNum = (short) numInteriorRings;
         // Write exterior coordinates
         writeCoords(writer, ring.getPointArray(), ringNum, writeMiRing);

         if (ringNum > 0) {
            for (int i = 0; i < ringNum; i++) {
               writeCoords(writer, objPolygon.getRingAt(i + 1).getPointArray(), SHORT_ZERO, writeMiRing);
            }
         }
      }
   }

   // Writes the segments of the line.
   private static void writeSegments(BinaryWriter writer, Geometry2 geom, boolean writeMiRing) throws Exception {
      // Writes one entry per segment in getAllSegments order; countLine counts the same segments
      // to compute the part count and size.
      Segment seg = null;

      // Write the segments.
      if (geom != null) {
         Enumeration segments = geom.getAllSegments();
         while (segments.hasMoreElements()) {
            seg = (Segment) segments.nextElement();
            if (seg != null) {
               // Every branch writes the segment's points with a zero flag short, so the output is
               // the same for all segment types.
               if (seg.getSegmentType() == ((LINE_CLASS == null) ? (LINE_CLASS = classForName("com.zalberio.spatialj.geom.Line")) : LINE_CLASS)) {
                  // Write these points.
                  writeCoords(writer, seg.getPointArray(), SHORT_ZERO, writeMiRing);
               } else if (seg.getSegmentType() == ((ARC_CLASS == null) ? (ARC_CLASS = classForName("com.zalberio.spatialj.geom.CircularArc")) : ARC_CLASS)) {
                  // Write these points.
                  writeCoords(writer, seg.getPointArray(), SHORT_ZERO, writeMiRing);
               } else if (seg.getSegmentType() == ((SPLINE_CLASS == null) ? (SPLINE_CLASS = classForName("com.zalberio.spatialj.geom.Spline")) : SPLINE_CLASS)) {
                  // Write these points.
                  writeCoords(writer, seg.getPointArray(), SHORT_ZERO, writeMiRing);
               } else {
                  writeCoords(writer, seg.getPointArray(), SHORT_ZERO, writeMiRing);
               }
            }
         }
      }
   }

   /**
    * Layout: a vertex count, a flag short, then x and y doubles for each point.
    */
   private static void writeCoords(BinaryWriter writer, MutablePoint[] pts, short segment, boolean writeMiRing) throws Exception {
      double minX = 0.00;
      double minY = 0.00;

      // Nothing is written for an empty point array.
      if (pts != null && pts.length > 0) {
         if (writeMiRing) {
            // Framed output uses a four-byte count and plain output a short, matching the size
            // reads in readRings and readGeometry.
            writer.writeInteger(pts.length);
         } else {
            writer.writeShort((short) pts.length);
         }

         // The flag short is the hole count for an exterior ring and 0 for holes and line
         // segments.
         writer.writeShort(segment);

         // Write the coordinates of each point.
         for (int i = 0; i < pts.length; i++) {
            // A null point writes no coordinates.
            if (pts[i] != null) {
               minX = pts[i].getX();
               minY = pts[i].getY();

               writer.writeDouble(minX);
               writer.writeDouble(minY);
            } else {
               minX = Double.NaN;
               minY = Double.NaN;
            }
         }
      }
   }

   ///////////////////////////////////////////////////////////////////////////
   // Count routines to predetect size of geometry.
   private static MiHeader analyzeGeometry(Geometry2 geometry) throws Exception {
      // countGeometry fills pointCount, recordCount (two-point Line segments), recordType (all
      // other segments), ringCount, offset (vertices) and isCompressed. This method then picks
      // kind 1, 2, 4 or 5, or 0 when nothing is writable. It stores in code the part count written
      // before the parts, and in numPoints a size built from the field sizes the writer emits.
      // Choosing a second kind after one is set throws "Unsupported Geometry Type."
      MiHeader counter = new MiHeader();
      counter.isCompressed = false;

      // Recurse through the geometry to accumulate statistics about it.
      countGeometry(geometry, counter);

      // Initialize size and type; the compressed flag is kept from counting.
      counter.numPoints = 33;
      // 33 bytes are the type byte plus four bounding doubles that begin every record.
      counter.kind = 0;

      // Several lines, or lines mixed with polylines, are written as polylines.
      if (counter.recordCount > 1 || counter.recordType > 0) {
         // Example: two two-point lines give recordCount 2, which becomes recordType 2 and leads
         // to kind 4, with two polylines instead of one line.
         counter.recordType += counter.recordCount;
         counter.recordCount = 0;
      }

      // Rings make a region (type 5).
      if (counter.ringCount > 0) {
         counter.kind = 5;
         if (counter.isValid) {
            // The ring count becomes the region part count that readGeometry reads back.
            counter.code = counter.ringCount;
            if (counter.isCompressed) {
               counter.isCompressed = true;
               // The frame adds 12 bytes for the content byte, two size integers, the type short
               // and the flag byte, and 50 for six doubles and the count short; each ring adds a
               // four-byte size and a short, and each vertex 16.
               counter.numPoints += 5;
               counter.numPoints += 7;
               counter.numPoints += 50;
               counter.numPoints += counter.ringCount * 6 + counter.offset * 16;
            } else {
               // 38 bytes are two zero shorts, four doubles and the ring-count short; each ring
               // adds two shorts. Example: one polygon with a 5-point exterior and a 4-point hole
               // gives 33 + 38 + 2 * 4 + 9 * 16 = 223.
               counter.numPoints += 38;
               counter.numPoints += counter.ringCount * 4 + counter.offset * 16;
            }
         } else {
            // Without a valid header, rings alone leave kind 0 and are written as an empty record;
            // a later point or line can still set a kind.
            counter.kind = 0;
         }
      }

      // Polylines (type 4).
      if (counter.recordType > 0) {
         if (counter.kind != 0) {
            // Rings and polylines cannot be written in one record.
            throw new Exception("Unsupported Geometry Type.");
         }

         counter.kind = 4;
         // The segment count goes before the segments, and the sizes follow the same pattern as
         // for regions, with segments instead of rings.
         counter.code = counter.recordType;

         if (counter.isCompressed) {
            counter.numPoints += 5;
            counter.numPoints += 7;
            counter.numPoints += 50;
            counter.numPoints += counter.recordType * 6 + counter.offset * 16;
         } else {
            counter.numPoints += 38;
            counter.numPoints += counter.recordType * 4 + counter.offset * 16;
         }
      }

      // A single line (type 2).
      if (counter.recordCount == 1) {
         if (counter.kind != 0) {
            throw new Exception("Unsupported Geometry Type.");
         }

         counter.kind = 2;
         // 36 bytes are two zero shorts and four end-point doubles.
         counter.numPoints += 36;
      }

      // A single point (type 1).
      if (counter.pointCount > 0) {
         if (counter.kind != 0) {
            throw new Exception("Unsupported Geometry Type.");
         }

         // More than one point throws, so only a lone point, which may sit inside a collection,
         // can be written.
         if (counter.pointCount > 1) {
            throw new Exception("Unsupported Geometry Type.");
         }

         counter.kind = 1;
         // 20 bytes are two zero shorts and one x, y pair.
         counter.numPoints += 20;
      }

      // Nothing writable: size of an empty geometry.
      if (counter.kind == 0) {
         // 45 in total when nothing is writable.
         counter.numPoints = 33;
         counter.numPoints += 5;
         counter.numPoints += 7;
      }
      return counter;
   }

   /**
    * Points, polylines and ring surfaces are counted directly and collections recursively; any
    * other geometry adds nothing.
    */
   private static void countGeometry(Geometry2 geometry, MiHeader counter) throws Exception {

      if (geometry == null || counter == null) {
         return;
      }

      if (geometry instanceof Point) {
         countPoint((Point) geometry, counter);
      } else if (geometry instanceof Polyline) {
         countLine((Polyline) geometry, counter);
      } else if (geometry instanceof RingSurface) {
         countPolygon((RingSurface) geometry, counter);
      } else if (geometry instanceof GeometryCollection) {
         // Snapshot of recordCount, so the lines counted inside this collection can be told apart
         // afterwards.
         short recordCount = counter.recordCount;

         for (int i = 0; i < ((GeometryCollection) geometry).getNumGeometries(); i++) {
            countGeometry(((GeometryCollection) geometry).getGeometryAt(i), counter);
         }

         // Lines found inside a collection are counted as polylines.
         if (counter.recordCount > recordCount) {
            // Example: a collection holding one two-point line raises recordCount from 0 to 1; the
            // 1 is moved to recordType, giving kind 4 rather than 2.
            counter.recordType += counter.recordCount - recordCount;
            counter.recordCount = recordCount;
         }
      }
   }

   /**
    * Saves hasBounds, sets it so that countLine counts each ring whole, then restores it, so a
    * polygon met inside other counting leaves the outer state as it was.
    */
   private static void countPolygon(RingSurface geometry, MiHeader counter) {
      boolean hasBounds = false;

      // Mark that the rings belong to a polygon.
      hasBounds = counter.hasBounds;
      counter.hasBounds = true;
      if (geometry != null) {
         // Count the exterior ring.
         countLine(geometry.getExteriorRing(), counter);

         // Loop through other rings.
         if (geometry.getNumRings() > 1) {
            for (int i = 1; i < geometry.getNumRings(); i++) {
               countLine(geometry.getRingAt(i), counter);
            }
         }
      }

      // Restore the previous state.
      counter.hasBounds = hasBounds;
      return;
   }

   private static void countPoint(Point geometry, MiHeader counter) {

      // Increment the number of points.
      counter.pointCount++;
      // offset counts vertices; one point adds one.
      counter.offset++;

      return;
   }

   private static void countLine(Polyline geometry, MiHeader counter) {

      if (geometry != null) {
         // Outside a polygon each segment is counted on its own through countSegment; inside one
         // the whole ring counts as a single ring.
         if (!counter.hasBounds) {
            for (Enumeration segments = geometry.getAllSegments(); segments.hasMoreElements();) {
               countSegment((Segment) segments.nextElement(), counter);
            }

            return;
         }

         // A ring of a polygon.
         counter.ringCount++;

         // Get the number of vertices.
         int numVertices = geometry.getNumPoints();
         // A ring with more vertices than a short can hold switches the record to the framed form
         // with four-byte counts.
         if (numVertices > Short.MAX_VALUE) {
            counter.isCompressed = true;
         }

         // Every ring vertex adds 16 bytes to the size analyzeGeometry computes.
         counter.offset += numVertices;
      }
      return;
   }

   private static void countSegment(Segment seg, MiHeader counter) {

      if (seg != null) {
         if (!counter.hasBounds) {
            // Only two-point Line segments count toward recordCount, since a type 2 line holds just
            // its two ends; longer lines, arcs, splines and any other segment type count toward
            // recordType.
            if (seg.getSegmentType() == ((LINE_CLASS == null) ? (LINE_CLASS = classForName("com.zalberio.spatialj.geom.Line")) : LINE_CLASS)
                  && seg.getNumPoints() == 2) {
               counter.recordCount++;
            } else {
               counter.recordType++;
            }
         }

         // Get the number of points.
         int numVertices = seg.getNumPoints();

         // A segment longer than a short can hold also forces the framed form.
         if (numVertices > Short.MAX_VALUE) {
            counter.isCompressed = true;
         }
         counter.offset += numVertices;
      }

   }

   /**
    * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the lookup can be used
    * inside expressions without a throws clause.
    */
   static Class classForName(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException x) {
         throw new NoClassDefFoundError(x.getMessage());
      }
   }
}

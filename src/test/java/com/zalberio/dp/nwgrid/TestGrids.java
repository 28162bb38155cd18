package com.zalberio.dp.nwgrid;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Writes small NW grid files for the tests: header, cells row by row from the top, and for a
 * classified grid its class table.
 */
class TestGrids
{
  static final String CS = "CoordSys NonEarth Units \"m\" Bounds (0, 0) (100, 100)";

  /**
   * A continuous grid of 4 columns by 3 rows over x 0..4, y 0..3 (centres 0.5..3.5, 0.5..2.5),
   * 16 bit cells scaled over z 0..100; inflections 0 blue, 100 red.
   */
  static File continuous( File dir, int[] cells ) throws IOException
  {
    ByteBuffer b = header('1', 4, 3, 0);
    b.putFloat(45, 0f).putFloat(49, 100f);
    b.putShort(516, (short)2);
    b.putFloat(518, 0f).put(522, (byte)0).put(523, (byte)0).put(524, (byte)255);
    b.putFloat(525, 100f).put(529, (byte)255).put(530, (byte)0).put(531, (byte)0);
    ByteBuffer data = ByteBuffer.allocate(cells.length * 2).order(ByteOrder.LITTLE_ENDIAN);
    for (int v : cells)
      data.putShort((short)v);
    return write(new File(dir, "c.grd"), b, data.array());
  }

  /**
   * A classified grid of 4 columns by 3 rows over the same extent, byte cells; class 1 "wood"
   * green, class 200 "lake" blue.
   */
  static File classified( File dir, byte[] cells ) throws IOException
  {
    ByteBuffer b = header('8', 4, 3, 2);
    ByteBuffer t = ByteBuffer.allocate(cells.length + 32).order(ByteOrder.LITTLE_ENDIAN);
    t.put(cells).putShort((short)2);
    t.putShort((short)1).put((byte)0).put((byte)128).put((byte)0).putShort((short)4)
     .put("wood".getBytes(StandardCharsets.ISO_8859_1));
    t.putShort((short)200).put((byte)0).put((byte)0).put((byte)255).putShort((short)4)
     .put("lake".getBytes(StandardCharsets.ISO_8859_1));
    byte[] data = new byte[t.position()];
    t.flip();
    t.get(data);
    return write(new File(dir, "k.grc"), b, data);
  }

  /**
   * As classified, with 16 bit cells; class 1 "wood" green, class 40000 "sea" blue.
   */
  static File classifiedShort( File dir, int[] cells ) throws IOException
  {
    ByteBuffer b = header('8', 4, 3, 0);
    ByteBuffer t = ByteBuffer.allocate(cells.length * 2 + 32).order(ByteOrder.LITTLE_ENDIAN);
    for (int v : cells)
      t.putShort((short)v);
    t.putShort((short)2);
    t.putShort((short)1).put((byte)0).put((byte)128).put((byte)0).putShort((short)4)
     .put("wood".getBytes(StandardCharsets.ISO_8859_1));
    t.putShort((short)40000).put((byte)0).put((byte)0).put((byte)255).putShort((short)3)
     .put("sea".getBytes(StandardCharsets.ISO_8859_1));
    byte[] data = new byte[t.position()];
    t.flip();
    t.get(data);
    return write(new File(dir, "s.grc"), b, data);
  }

  private static ByteBuffer header( char kind, int cols, int rows, int cellSizeCode )
  {
    ByteBuffer b = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
    b.put("HGPC".getBytes(StandardCharsets.ISO_8859_1)).put((byte)kind).putFloat(1f);
    b.putShort((short)cols).putShort((short)rows);
    b.putDouble(0.5).putDouble(cols - 0.5).putDouble(0.5).putDouble(rows - 0.5);
    b.position(256);
    b.put(CS.getBytes(StandardCharsets.ISO_8859_1));
    b.put(1023, (byte)cellSizeCode);
    return b;
  }

  private static File write( File f, ByteBuffer header, byte[] data ) throws IOException
  {
    try (FileOutputStream out = new FileOutputStream(f))
    {
      out.write(header.array());
      out.write(data);
    }
    return f;
  }
}

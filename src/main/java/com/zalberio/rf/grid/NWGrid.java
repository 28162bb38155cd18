package com.zalberio.rf.grid;

import com.zalberio.util.DoublePoint;
import com.zalberio.util.DoubleRect;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Reader of NW grid files: continuous grids (.grd) and classified grids (.grc).
 * <p>
 * A file starts with a 1024 byte little-endian header:
 * <pre>
 *    0  "HGPC" and '1' (continuous) or '8' (classified)
 *    5  version (float)
 *    9  columns, 11 rows (unsigned 16 bit)
 *   13  min x, 21 max x, 29 min y, 37 max y (doubles): the centres of the edge cells
 *   45  min z, 49 max z (floats): the range of scaled 16 bit float cells
 *   61  description (32 bytes, NUL ended)
 *  256  coordinate system as a "CoordSys ..." clause (256 bytes, NUL ended)
 *  516  number of colour inflections (unsigned 16 bit), then from 518 7 bytes each:
 *       value (float), red, green, blue
 * 1023  cell size: 0 for 16 bit cells, otherwise bits per cell / 4 (2 for bytes, 8 for floats)
 * </pre>
 * The cells follow from byte 1024, row by row from the top. A continuous grid of 16 bit cells
 * keeps floats scaled to 1..65535 between min z and max z, 0 meaning no data. A classified grid
 * has its class table after the cells: a count (unsigned 16 bit), then per class its cell value
 * (unsigned 16 bit), red, green, blue, the name's length (unsigned 16 bit) and the name.
 */
public class NWGrid implements Grid, GridRaster, Persistent
{
  private static final int HEADER_SIZE = 1024;

  private RandomAccessFile file;
  private boolean classified;
  private int cols;
  private int rows;
  /** bytes per cell: 1, 2 or 4 */
  private int cellSize;
  private double minX, maxX, minY, maxY;
  private float minZ, maxZ;
  private String description;
  private String coordSys;
  private Vector colorPoints;

  /**
   * Opens the grid file and reads its header.
   * @param directory String folder, or null when name is the whole path
   * @param name String
   * @throws GridException if the file cannot be read or is not a grid
   */
  public void open( String directory, String name ) throws GridException
  {
    File f = (directory == null) ? new File(name) : new File(directory, name);
    try
    {
      file = new RandomAccessFile(f, "r");
      byte[] header = new byte[HEADER_SIZE];
      file.readFully(header);
      ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
      if (header[0] != 'H' || header[1] != 'G' || header[2] != 'P' || header[3] != 'C')
        throw new GridException(name + " is not a grid file");
      classified = header[4] == '8';
      cols = h.getShort(9) & 0xffff;
      rows = h.getShort(11) & 0xffff;
      minX = h.getDouble(13);
      maxX = h.getDouble(21);
      minY = h.getDouble(29);
      maxY = h.getDouble(37);
      minZ = h.getFloat(45);
      maxZ = h.getFloat(49);
      description = text(header, 61, 32);
      coordSys = text(header, 256, 256);
      cellSize = (header[1023] == 0) ? 2 : header[1023] * 4 / 8;

      colorPoints = new Vector();
      int count = h.getShort(516) & 0xffff;
      for (int n = 0; n < count; n++)
      {
        int at = 518 + 7 * n;
        colorPoints.addElement(new GridColorPoint(h.getFloat(at),
            new Color(header[at + 4] & 0xff, header[at + 5] & 0xff, header[at + 6] & 0xff)));
      }
    }
    catch (IOException e)
    {
      close();
      throw new GridException(name + ": " + e.getMessage());
    }
    catch (GridException e)
    {
      close();
      throw e;
    }
  }

  /**
   * Closes the grid file.
   */
  public void close()
  {
    try
    {
      if (file != null)
        file.close();
    }
    catch (IOException e)
    {
    }
    file = null;
  }

  private static String text( byte[] bytes, int offset, int length )
  {
    int end = offset;
    while (end < offset + length && bytes[end] != 0)
      end++;
    return new String(bytes, offset, end - offset, StandardCharsets.ISO_8859_1).trim();
  }

  public boolean isClassified()
  {
    return classified;
  }

  /**
   * Reads the class table after the cells.
   */
  public Vector getGridColorClassifications() throws GridException
  {
    if (!classified)
      throw new GridException("grid is not classified");
    try
    {
      Vector classes = new Vector();
      file.seek(HEADER_SIZE + (long)cols * rows * cellSize);
      int count = readUShort();
      for (int n = 0; n < count; n++)
      {
        int value = readUShort();
        Color color = new Color(file.read(), file.read(), file.read());
        byte[] name = new byte[readUShort()];
        file.readFully(name);
        classes.addElement(new GridColorClassification(value, color,
                                                       new String(name, StandardCharsets.ISO_8859_1)));
      }
      return classes;
    }
    catch (IOException e)
    {
      throw new GridException("cannot read the class table: " + e.getMessage());
    }
  }

  private int readUShort() throws IOException
  {
    int lo = file.read();
    int hi = file.read();
    if (hi < 0)
      throw new IOException("end of file");
    return lo | (hi << 8);
  }

  public Vector getGridColorPoints() throws GridException
  {
    if (classified)
      throw new GridException("grid is classified");
    return colorPoints;
  }

  public String getDescription()
  {
    return description;
  }

  /**
   * The header holds the centres of the edge cells; the extent reaches half a cell further.
   */
  public DoubleRect getExtent()
  {
    double cellWidth = cols > 1 ? (maxX - minX) / (cols - 1) : 0;
    double cellHeight = rows > 1 ? (maxY - minY) / (rows - 1) : 0;
    if (cellWidth == 0)
      cellWidth = (cellHeight == 0) ? 1 : cellHeight;
    if (cellHeight == 0)
      cellHeight = cellWidth;
    return new DoubleRect(minX - cellWidth / 2, minY - cellHeight / 2,
                          maxX + cellWidth / 2, maxY + cellHeight / 2);
  }

  public int getCols()
  {
    return cols;
  }

  public int getRows()
  {
    return rows;
  }

  public boolean isCellTypeByte()
  {
    return cellSize == 1;
  }

  public boolean isCellTypeShort()
  {
    return classified && cellSize == 2;
  }

  public boolean isCellTypeFloat()
  {
    return cellSize == 4;
  }

  public boolean isCellTypeFloatAsShort()
  {
    return !classified && cellSize == 2;
  }

  public String getCoordSys()
  {
    return coordSys;
  }

  public float getFloatAtPoint( DoublePoint point ) throws GridException
  {
    DoubleRect extent = getExtent();
    int col = (int)Math.floor((point.x - extent.xmin) / (extent.xmax - extent.xmin) * cols);
    int row = (int)Math.floor((extent.ymax - point.y) / (extent.ymax - extent.ymin) * rows);
    if (col < 0 || col >= cols || row < 0 || row >= rows)
      throw new GridException("point " + point + " is outside the grid");
    float[] value = new float[1];
    getFloats(value, 1, col, row, 1, 1);
    return value[0];
  }

  public void getFloats( float[] values, int stride, int col, int row, int width, int height )
    throws GridException
  {
    ByteBuffer cells = read(col, row, width, height);
    for (int r = 0; r < height; r++)
      for (int c = 0; c < width; c++)
      {
        if (cellSize == 4)
          values[r * stride + c] = cells.getFloat();
        else
        {
          int v = (cellSize == 1) ? cells.get() & 0xff : cells.getShort() & 0xffff;
          if (v == 0)
            values[r * stride + c] = NO_DATA;
          else if (classified || cellSize == 1)
            values[r * stride + c] = v;
          else
            values[r * stride + c] = minZ + (v - 1) * (maxZ - minZ) / 65534f;
        }
      }
  }

  public void getUShorts( int[] values, int stride, int col, int row, int width, int height )
    throws GridException
  {
    ByteBuffer cells = read(col, row, width, height);
    for (int r = 0; r < height; r++)
      for (int c = 0; c < width; c++)
        values[r * stride + c] = cells.getShort() & 0xffff;
  }

  public void getBytes( byte[] values, int stride, int col, int row, int width, int height )
    throws GridException
  {
    ByteBuffer cells = read(col, row, width, height);
    for (int r = 0; r < height; r++)
      cells.get(values, r * stride, width);
  }

  /**
   * Reads the cells of a window, row after row.
   */
  private ByteBuffer read( int col, int row, int width, int height ) throws GridException
  {
    if (file == null)
      throw new GridException("grid is not open");
    if (col < 0 || row < 0 || width < 0 || height < 0 || col + width > cols || row + height > rows)
      throw new GridException("window outside the grid");
    byte[] bytes = new byte[width * height * cellSize];
    try
    {
      for (int r = 0; r < height; r++)
      {
        file.seek(HEADER_SIZE + ((long)(row + r) * cols + col) * cellSize);
        file.readFully(bytes, r * width * cellSize, width * cellSize);
      }
    }
    catch (IOException e)
    {
      throw new GridException("cannot read the cells: " + e.getMessage());
    }
    return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
  }
}

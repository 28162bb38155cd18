package com.zalberio.rf.grid;

import com.zalberio.util.DoublePoint;
import com.zalberio.util.DoubleRect;

/**
 * The cells of a grid: size, extent, cell type and the reading of cell values.
 * Columns count from the left, rows from the top.
 */
public interface GridRaster
{
  /**
   * Cell value marking no data in float cells.
   */
  float NO_DATA = -1.0E37f;

  /**
   * @return the description stored with the grid
   */
  String getDescription();

  /**
   * @return the extent covered by the cells, from the outer edges of the edge cells
   */
  DoubleRect getExtent();

  /**
   * @return number of columns
   */
  int getCols();

  /**
   * @return number of rows
   */
  int getRows();

  boolean isCellTypeByte();

  boolean isCellTypeShort();

  boolean isCellTypeFloat();

  /**
   * @return true when float values are kept as scaled 16 bit cells
   */
  boolean isCellTypeFloatAsShort();

  /**
   * @return the coordinate system as a "CoordSys ..." clause
   */
  String getCoordSys();

  /**
   * The float value of the cell holding the point; NO_DATA for a no-data cell.
   * @param point DoublePoint in the grid's coordinate system
   * @return float
   * @throws GridException if the point lies outside the grid
   */
  float getFloatAtPoint( DoublePoint point ) throws GridException;

  /**
   * Reads width by height float values from column col and row row into values, one row every
   * stride entries.
   */
  void getFloats( float[] values, int stride, int col, int row, int width, int height )
    throws GridException;

  /**
   * Reads short cells as unsigned values, laid out as in getFloats.
   */
  void getUShorts( int[] values, int stride, int col, int row, int width, int height )
    throws GridException;

  /**
   * Reads byte cells, laid out as in getFloats.
   */
  void getBytes( byte[] values, int stride, int col, int row, int width, int height )
    throws GridException;
}

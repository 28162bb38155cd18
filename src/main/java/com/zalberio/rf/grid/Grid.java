package com.zalberio.rf.grid;

import java.util.Vector;

/**
 * A grid and its colouring: the class table of a classified grid, or the colour inflections of
 * a continuous one.
 */
public interface Grid
{
  /**
   * @return true for a classified grid (its cells hold class values)
   */
  boolean isClassified();

  /**
   * The class table of a classified grid.
   * @return Vector of GridColorClassification
   * @throws GridException if the grid is not classified or the table cannot be read
   */
  Vector getGridColorClassifications() throws GridException;

  /**
   * The colour inflections of a continuous grid, in ascending value order.
   * @return Vector of GridColorPoint
   * @throws GridException if the grid is classified
   */
  Vector getGridColorPoints() throws GridException;
}

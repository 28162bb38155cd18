package com.zalberio.dp.util;

import com.zalberio.rf.grid.Grid;
import com.zalberio.rf.grid.NWGrid;

/**
 * Makes grid readers.
 */
public class dj
{
  /**
   * @return a reader of NW grid files, not yet open; it is also a GridRaster and a Persistent
   */
  public static Grid getNWGrid()
  {
    return new NWGrid();
  }
}

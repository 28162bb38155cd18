package com.zalberio.util;

import com.zalberio.coordsys.CoordSys;

/**
 * Helpers for rasters.
 */
public class RasterUtil
{
  /**
   * Turns the pixel coordinate system of a raster into the coordinate system the raster lies in:
   * a system derived from a base by an affine mapping gives its base, any other is returned as
   * it is.
   * @param cs CoordSys
   * @return CoordSys
   */
  public static CoordSys toggleCoordSys( CoordSys cs )
  {
    if (cs != null && cs.getBase() != null)
      return cs.getBase();
    return cs;
  }
}

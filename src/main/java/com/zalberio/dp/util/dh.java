package com.zalberio.dp.util;

import com.zalberio.dp.Feature;
import com.zalberio.dp.TableInfo;
import com.zalberio.graphics.Rendition;

/**
 * The result of a point query on a raster: one feature holding the value of the cell.
 */
public class dh extends RasterFeatureSet
{
  public dh( TableInfo tableInfo, Rendition rendition, Feature feature )
  {
    super(tableInfo, rendition, feature);
  }
}

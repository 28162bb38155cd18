package com.zalberio.dp.util;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.coordsys.CoordTransform;
import com.zalberio.dp.Attribute;
import com.zalberio.dp.ColumnStatistics;
import com.zalberio.dp.DataProvider;
import com.zalberio.dp.FeatureSet;
import com.zalberio.dp.Geometry;
import com.zalberio.dp.PrimaryKey;
import com.zalberio.dp.QueryParams;
import com.zalberio.dp.TableDescHelper;
import com.zalberio.dp.TableInfo;
import com.zalberio.unit.Unit;
import com.zalberio.util.DoublePoint;
import com.zalberio.util.DoubleRect;

import java.awt.Dimension;

/**
 * Base of the DataProviders of rasters. A raster table has one feature, holding the raster.
 * <p>
 * a(CoordSys, DoubleRect, CoordSys, Dimension) maps a query rectangle onto the raster's pixels.
 * The image of a window is sized one pixel per unit of the query's coordinate system, so a
 * query in a display coordinate system (a map system mapped to screen pixels by an affine
 * transform) gets the window's image at its size on the screen.
 */
public abstract class RasterDataProvider implements DataProvider
{
  /** true when the last mapped rectangle meets the raster */
  private boolean a = false;
  /** width and height of the window's image */
  protected double b;
  protected double c;
  /** the window in raster pixels: left column, top row, width and height */
  protected int d;
  protected int e;
  protected int f;
  protected int g;
  /** the window's top left corner, in the query's coordinate system */
  protected double h;
  protected double i;

  public RasterDataProvider()
  {
  }

  /**
   * Builds the table info of the raster named by the helper.
   * @param helper TableDescHelper
   * @param largeArray boolean true when the result holds the raster
   * @return TableInfo
   */
  protected abstract TableInfo a( TableDescHelper helper, boolean largeArray ) throws Exception;

  /**
   * @param name String
   * @return whether name is a raster this provider reads
   */
  public abstract boolean rasterInit( String name );

  /**
   * Maps a query rectangle onto the raster's pixels: sets the window of whole pixels it covers,
   * clipped to the raster (d to g), the window's image size (b, c) and its top left corner (h, i).
   * @param api CoordSys of the rectangle
   * @param range DoubleRect the query rectangle
   * @param rasterCS CoordSys the pixel coordinate system of the raster
   * @param size Dimension columns and rows of the raster
   */
  protected void a( CoordSys api, DoubleRect range, CoordSys rasterCS, Dimension size )
  {
    CoordTransform ct = new CoordTransform(api, rasterCS);
    DoublePoint p1 = new DoublePoint();
    DoublePoint p2 = new DoublePoint();
    ct.forward(new DoublePoint(range.xmin, range.ymin), p1);
    ct.forward(new DoublePoint(range.xmax, range.ymax), p2);
    DoubleRect pixels = new DoubleRect(p1.x, p1.y, p2.x, p2.y);

    // units of the query per pixel
    double sx = (range.xmax - range.xmin) / (pixels.xmax - pixels.xmin);
    double sy = (range.ymax - range.ymin) / (pixels.ymax - pixels.ymin);

    int left = Math.max(0, (int)Math.floor(pixels.xmin));
    int top = Math.max(0, (int)Math.floor(pixels.ymin));
    int right = Math.min(size.width, (int)Math.ceil(pixels.xmax));
    int bottom = Math.min(size.height, (int)Math.ceil(pixels.ymax));

    a = right > left && bottom > top;
    d = left;
    e = top;
    f = right - left;
    g = bottom - top;
    b = Math.max(1, Math.round(f * sx));
    c = Math.max(1, Math.round(g * sy));

    DoublePoint corner = new DoublePoint(left, top);
    ct.inverse(corner);
    h = corner.x;
    i = corner.y;
  }

  /**
   * @return true when the rectangle last given to a(CoordSys, DoubleRect, CoordSys, Dimension)
   * meets the raster
   */
  protected boolean a()
  {
    return a;
  }

  /**
   * The table info of the raster; fails when the name is not a raster this provider reads.
   */
  public TableInfo getTableInfo( TableDescHelper helper ) throws Exception
  {
    if (!rasterInit(helper.getTableName()))
      throw new Exception(helper.getTableName() + " is not a raster read by " + getClass().getName());
    return a(helper, true);
  }

  /**
   * Queries the bounds of the region.
   */
  public FeatureSet queryInRegion( TableDescHelper helper, String[] columns, CoordSys cs,
                                   Geometry region, QueryParams qParams ) throws Exception
  {
    return queryInRect(helper, columns, cs, region.getBounds(), qParams);
  }

  /**
   * Queries the bounds of the circle.
   */
  public FeatureSet queryInRadius( TableDescHelper helper, String[] columns, CoordSys cs,
                                   DoublePoint center, double radius, Unit unit,
                                   QueryParams qParams ) throws Exception
  {
    return queryInRegion(helper, columns, cs,
                         GeometryUtil.CreateCircularRegion(cs, center, radius, unit), qParams);
  }

  /**
   * A raster has no primary keys: the result is empty.
   */
  public FeatureSet queryByPrimaryKey( TableDescHelper helper, String[] columns, CoordSys cs,
                                       PrimaryKey[] primaryKeys, QueryParams qParams ) throws Exception
  {
    return new RasterFeatureSet(a(helper, false), null, null);
  }

  /**
   * A raster has no attribute rows: the result is empty.
   */
  public FeatureSet queryByAttribute( TableDescHelper helper, String[] columns, CoordSys cs,
                                      Attribute attribute, String op, QueryParams qParams ) throws Exception
  {
    return new RasterFeatureSet(a(helper, false), null, null);
  }

  public ColumnStatistics queryForColumnStatistics( TableDescHelper helper, String column,
                                                    QueryParams qParams ) throws Exception
  {
    throw new UnsupportedOperationException("no column statistics for rasters");
  }

  public void dispose() throws Exception
  {
  }
}

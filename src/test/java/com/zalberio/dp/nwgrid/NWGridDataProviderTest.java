/*
 * Tests the NW grid provider on files written into a temporary directory by TestGrids. There are
 * three grids: a continuous grid with 16-bit cells, a classified grid with byte cells and a
 * classified grid with 16-bit cells, each 4 columns by 3 rows over x 0..4, y 0..3. Cells are
 * listed from the top row down, so indexes 0..3 are the top row, at y 2..3. The tests call the
 * provider's table info and queries directly, passing a description that names the file. Rasters
 * are turned into ARGB pixels with PixelGrabber and compared to the legend colours, while point
 * queries read attribute 0 as a string.
 */
package com.zalberio.dp.nwgrid;

import static org.junit.jupiter.api.Assertions.*;

import com.zalberio.coordsys.AffineTransform;
import com.zalberio.coordsys.CoordSys;
import com.zalberio.dp.Feature;
import com.zalberio.dp.FeatureSet;
import com.zalberio.dp.TableInfo;
import com.zalberio.dp.util.GridTableInfoImpl;
import com.zalberio.dp.util.MIRasterIP;
import com.zalberio.dp.util.TableDescHelperImpl;
import com.zalberio.dp.util.grid.InflectionTable;
import com.zalberio.rf.grid.NWGrid;
import com.zalberio.util.DoublePoint;
import com.zalberio.util.DoubleRect;
import com.zalberio.util.ParamList;

import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NWGridDataProviderTest
{
  /**
   * ARGB values. BLUE and RED are the inflection colours for values 0 and 100, and BLUE is also
   * lake's colour. MID has 0x7f in red and blue, the halfway colour a value of 50 is expected to
   * get. GREEN is wood's colour (0, 128, 0). A no-data cell is compared against 0, a fully
   * transparent pixel.
   */
  static final int BLUE = 0xff0000ff, RED = 0xffff0000, MID = 0xff7f007f, GREEN = 0xff008000;

  @TempDir
  File dir;

  /**
   * JUnit creates a new test instance, and so a new provider, for each test.
   */
  NWGridDataProvider provider = new NWGridDataProvider();

  /** Top row 0, 50, 100, no data; the rows below 0. */
  File continuous() throws Exception
  {
    // The values 1 and 65535 are the two ends of the 0..100 scale and 32768 is its middle, which a
    // point query reads back as 50.0. A value of 0 marks no data.
    return TestGrids.continuous(dir, new int[] {1, 32768, 65535, 0, 1, 1, 1, 1, 1, 1, 1, 1});
  }

  /** Top row wood, lake, none, wood; the rows below lake. */
  File classified() throws Exception
  {
    // (byte)200 is negative as a Java byte, but the file receives the unsigned byte 200, which is
    // the lake class. A cell of 0 has no class.
    return TestGrids.classified(dir, new byte[] {1, (byte)200, 0, 1, (byte)200, (byte)200,
                                                 (byte)200, (byte)200, (byte)200, (byte)200,
                                                 (byte)200, (byte)200});
  }

  /** Top row wood, sea, none, wood; the rows below sea. */
  File classifiedShort() throws Exception
  {
    // 40000 does not fit a signed short; TestGrids casts it, and the little-endian bits written
    // are still the unsigned 40000, the sea class.
    return TestGrids.classifiedShort(dir, new int[] {1, 40000, 0, 1, 40000, 40000, 40000, 40000,
                                                     40000, 40000, 40000, 40000});
  }

  /**
   * The table description is just the grid's file path as tablename.
   */
  static TableDescHelperImpl helper( File grid )
  {
    ParamList p = new ParamList();
    p.put("tablename", grid.getPath());
    return new TableDescHelperImpl(p);
  }

  static CoordSys base() throws Exception
  {
    return CoordSys.createFromMapBasic(TestGrids.CS);
  }

  /** Screen pixels over the map: 10 per map unit, y down, map (0, 3) at the origin. */
  static CoordSys display() throws Exception
  {
    // The three map points (0, 3), (0, 0) and (4, 3) go to the screen points (0, 0), (0, 30) and
    // (40, 0). For example, map (4, 3), the top-right corner, becomes screen (40, 0).
    return new CoordSys(base(), new AffineTransform(new double[] {0, 3, 0, 0, 4, 3},
                                                    new double[] {0, 0, 0, 30, 40, 0}, 3), 0);
  }

  /**
   * Grabs the whole image (-1, -1) forced to RGB. This consumes the set's first feature, so a
   * caller that has already read it must rewind before calling.
   */
  static int[] pixels( FeatureSet fs, int w, int h ) throws Exception
  {
    ImageProducer ip = ((MIRasterIP)fs.getNextFeature().getRaster()).getImageProducer();
    PixelGrabber pg = new PixelGrabber(Toolkit.getDefaultToolkit().createImage(ip), 0, 0, -1, -1, true);
    assertTrue(pg.grabPixels());
    assertEquals(w, pg.getWidth());
    assertEquals(h, pg.getHeight());
    return (int[])pg.getPixels();
  }

  static String valueAt( FeatureSet fs ) throws Exception
  {
    Feature f = fs.getNextFeature();
    // Returns a Java null when the set has no feature, which is distinct from the string "null"
    // that a cell without a value gives.
    return f == null ? null : f.getAttribute(0).getString();
  }

  @Test
  void tableInfoGivesColumnCoordSysAndLegend() throws Exception
  {
    TableInfo ti = provider.getTableInfo(helper(continuous()));
    assertEquals("GridCellValue", ti.getColumnName(0));
    assertEquals(6, ti.getColumnType(0));
    assertEquals(base(), ti.getCoordSys());
    // The continuous legend holds the two inflections 0 and 100, the second at index 1.
    InflectionTable legend = ((GridTableInfoImpl)ti).getInflectionTable();
    assertEquals(2, legend.getNumberOfInflections());
    assertEquals(100.0, legend.getAt(1).getValue());

    legend = ((GridTableInfoImpl)provider.getTableInfo(helper(classified()))).getInflectionTable();
    assertEquals("wood", legend.getAt(0).getName());
    assertEquals("lake", legend.getAt(1).getName());
  }

  @Test
  void queryAllDrawsTheWholeGrid() throws Exception
  {
    // With no window, the whole grid is drawn at one pixel per cell, 4 by 3.
    FeatureSet fs = provider.queryAll(helper(continuous()), null, base(), null);
    assertTrue(fs.getTableInfo().hasRaster());
    int[] px = pixels(fs, 4, 3);
    // The first five pixels are the top row (0 blue, 50 mid, 100 red, no data clear), then the
    // first cell of the next row, whose value 1 is the bottom of the scale and draws blue.
    assertArrayEquals(new int[] {BLUE, MID, RED, 0, BLUE}, java.util.Arrays.copyOf(px, 5));
  }

  @Test
  void queryAllDrawsClassesAndLeavesEmptyCellsClear() throws Exception
  {
    int[] px = pixels(provider.queryAll(helper(classified()), null, base(), null), 4, 3);
    // The top row reads wood, lake, class 0 and wood, giving green, blue, clear and green.
    assertArrayEquals(new int[] {GREEN, BLUE, 0, GREEN}, java.util.Arrays.copyOf(px, 4));
  }

  @Test
  void queryInRectDrawsTheWindowAtTheRequestedSize() throws Exception
  {
    // screen x 10..30, y 0..20 is map x 1..3, y 1..3: columns 1, 2 and rows 0, 1
    FeatureSet fs = provider.queryInRect(helper(continuous()), null, display(),
                                         new DoubleRect(10, 0, 30, 20), null);
    // The raster is placed at the rectangle's top-left screen corner, (10, 0).
    Feature f = fs.getNextFeature();
    assertEquals(10.0, ((MIRasterIP)f.getRaster()).getX(), 1e-9);
    assertEquals(0.0, ((MIRasterIP)f.getRaster()).getY(), 1e-9);
    // The first feature was already read above, and pixels reads the next one.
    fs.rewind();
    // A 20 by 20 image for 2 by 2 cells gives 10 pixels per cell. px[0] is column 1 of the top row
    // (50, MID), px[10] is column 2 (100, RED), and px[200] starts screen row 10, which is column
    // 1 of grid row 1 (value 1, BLUE).
    int[] px = pixels(fs, 20, 20);
    assertEquals(MID, px[0]);
    assertEquals(RED, px[10]);
    assertEquals(BLUE, px[10 * 20]);
  }

  @Test
  void queryInRectOutsideTheGridIsEmpty() throws Exception
  {
    // In the grid's own system, 10..20 on both axes lies wholly outside the 0..4 by 0..3 extent.
    FeatureSet fs = provider.queryInRect(helper(continuous()), null, base(),
                                         new DoubleRect(10, 10, 20, 20), null);
    assertNull(fs.getNextFeature());
  }

  @Test
  void queryAtPointGivesTheCellValue() throws Exception
  {
    // the point is in the grid's own system while results are asked for on the screen
    FeatureSet fs = provider.queryAtPoint(helper(continuous()), null, display(),
                                          new DoublePoint(1.5, 2.5), base(), null);
    // Point (1.5, 2.5) falls in column 1 of the top row, whose cell is 32768.
    assertEquals("50.0", valueAt(fs));
  }

  @Test
  void queryAtPointMarksNoDataAndFindsNothingOutside() throws Exception
  {
    File grid = continuous();
    // (3.5, 2.5) is the top row's no-data cell, so a feature comes back with "null". (4.5, 2.5)
    // lies past x 4, so no feature comes back at all.
    assertEquals("null", valueAt(provider.queryAtPoint(helper(grid), null, base(),
                                                      new DoublePoint(3.5, 2.5), base(), null)));
    assertNull(valueAt(provider.queryAtPoint(helper(grid), null, base(),
                                             new DoublePoint(4.5, 2.5), base(), null)));
  }

  @Test
  void queryAtPointGivesTheClassName() throws Exception
  {
    File grid = classified();
    // Column 1 of the top row holds class 200 (lake), and column 2 holds 0, which has no class.
    assertEquals("lake", valueAt(provider.queryAtPoint(helper(grid), null, base(),
                                                      new DoublePoint(1.5, 2.5), base(), null)));
    assertEquals("null", valueAt(provider.queryAtPoint(helper(grid), null, base(),
                                                      new DoublePoint(2.5, 2.5), base(), null)));
  }

  @Test
  void queryAtPointGivesTheGridCoordSys() throws Exception
  {
    FeatureSet fs = provider.queryAtPoint(helper(continuous()), null, display(),
                                          new DoublePoint(1.5, 2.5), base(), null);
    // Even though results are asked for in screen coordinates, the feature set's table info keeps
    // the grid's own system.
    assertEquals(base(), fs.getTableInfo().getCoordSys());
  }

  @Test
  void queryAtPointGivesClassesOfSixteenBitCells() throws Exception
  {
    // Column 1 of the top row holds 40000, the sea class, which must be read back as an unsigned
    // 16-bit value.
    assertEquals("sea", valueAt(provider.queryAtPoint(helper(classifiedShort()), null, base(),
                                                     new DoublePoint(1.5, 2.5), base(), null)));
  }

  @Test
  void aMovedWindowDrawsItsOwnRows() throws Exception
  {
    // The table is itself an ImageProducer, so PixelGrabber reads a 4 by 1 strip from it directly.
    NWGridTable table = new NWGridTable(0, 0, -1, 1, classified().getPath());
    int[] px = new int[4];
    assertTrue(new PixelGrabber(table, 0, 0, 4, 1, px, 0, 4).grabPixels());
    assertArrayEquals(new int[] {GREEN, BLUE, 0, GREEN}, px);
    // Moving the window to row 1 must redraw from that row, which is all lake, so all four pixels
    // are blue.
    table.requestRect(0, 1, -1, 1);
    assertTrue(new PixelGrabber(table, 0, 0, 4, 1, px, 0, 4).grabPixels());
    assertArrayEquals(new int[] {BLUE, BLUE, BLUE, BLUE}, px);
  }

  @Test
  void rasterInitFailsOnAFileThatIsNotAGrid() throws Exception
  {
    File notGrid = new File(dir, "x.grd");
    // 2048 zero bytes, which carry no grid header.
    Files.write(notGrid.toPath(), new byte[2048]);
    assertFalse(provider.rasterInit(notGrid.getPath()));
    assertTrue(provider.rasterInit(continuous().getPath()));
    assertThrows(Exception.class, () -> provider.getTableInfo(helper(notGrid)));
  }

  @Test
  void theExampleHostDrawsAGridLayer() throws Exception
  {
    File png = new File(dir, "grid.png");
    File layer = new File(dir, "grid.layer");
    // The paths are written with forward slashes in the layer file.
    Files.writeString(layer.toPath(), "provider=com.zalberio.dp.nwgrid.NWGridDataProvider\ntablename="
                      + continuous().getPath().replace('\\', '/') + "\nimagefile=" + png.getPath().replace('\\', '/'));
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    // The host runs the all job and prints to a captured stream with autoflush on, so its text can
    // be read right after run returns.
    new com.zalberio.example.MapHost(layer.getPath(), new java.io.PrintStream(out, true)).run(new String[] {"all"});
    assertTrue(out.toString().contains("image 4x3"), out.toString());
    // The PNG's top-left pixel is the top-left cell, value 0, which draws blue.
    assertEquals(BLUE, javax.imageio.ImageIO.read(png).getRGB(0, 0));
  }
}

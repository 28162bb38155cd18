package com.zalberio.example;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.dp.Attribute;
import com.zalberio.dp.ColumnStatistics;
import com.zalberio.dp.DataProvider;
import com.zalberio.dp.DataProviderEx;
import com.zalberio.dp.Feature;
import com.zalberio.dp.FeatureSet;
import com.zalberio.dp.Geometry;
import com.zalberio.dp.PointGeometry;
import com.zalberio.dp.PointList;
import com.zalberio.dp.PrimaryKey;
import com.zalberio.dp.QueryParams;
import com.zalberio.dp.TableInfo;
import com.zalberio.dp.UpdateableDataProvider;
import com.zalberio.dp.VectorGeometry;
import com.zalberio.dp.jdbc.DBConnection;
import com.zalberio.dp.jdbc.DBDataProvider;
import com.zalberio.dp.jdbc.DBTableDescHelper;
import com.zalberio.dp.util.ConnectionInfo;
import com.zalberio.dp.util.FeatureImpl;
import com.zalberio.dp.util.GridTableInfoImpl;
import com.zalberio.dp.util.MIRasterIP;
import com.zalberio.dp.util.MIConnectionPoolManager;
import com.zalberio.dp.util.PointGeometryImpl;
import com.zalberio.dp.util.VectorGeometryImpl;
import com.zalberio.dp.util.grid.Inflection;
import com.zalberio.dp.util.grid.InflectionTable;
import com.zalberio.mapdefcontainer.JDBCMapDefContainer;
import com.zalberio.unit.Unit;
import com.zalberio.util.DoublePoint;
import com.zalberio.util.DoubleRect;
import com.zalberio.util.ParamArray;
import com.zalberio.util.ParamList;

import java.io.FileReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Plays the part of the host map engine, and no more: it loads the data provider that a layer
 * file names, hands it its settings, runs the one job named on the command line and prints the
 * result.
 * <pre>
 *   MapHost layerfile info | all | rect x1 y1 x2 y2 | region x1 y1 x2 y2 x3 y3 ... |
 *           radius x y r unit | point x y | key value... | attr column value | stats column |
 *           add value... [@point x y | @region x1 y1 ...] | update key value... [@point ...] |
 *           delete key | drop | savemap name file | loadmap name
 * </pre>
 * A layer file holds key=value lines. "provider" is the provider class; a key "a.b" is put
 * into the nested ParamList "a" (connectparams.user=...); "idcolumns" takes a comma separated
 * list; "coordsys" takes a coordinate system string without its leading "CoordSys ". Every
 * other key goes into the table's ParamList as it is. "poolname" registers the connection with
 * the pool manager under that name and points the provider at "jdbc:mipool:name";
 * "searchmethod" (1 MBR, 2 centroid, 3 partial, 4 entire) goes into the QueryParams; a raster
 * feature's image is written as a PNG to "imagefile" (raster.png).
 * <p>
 * A layer file with "mapdefcontainer" (a JDBCMapDefContainer class) instead of "provider" is
 * for the map definition jobs: savemap stores the file's text as the map of that name, loadmap
 * prints it back. The container connects with "url", "driverclass" and
 * "connectparams.user/password".
 */
public class MapHost
{
  private DataProvider m_provider;
  private DBTableDescHelper m_table;
  private JDBCMapDefContainer m_maps;
  private final PrintStream m_out;
  private final int m_searchMethod;
  private final String m_imageFile;

  /**
   * The settings of a layer file, as the host hands them to the provider or container.
   */
  public static ParamList layerParams(String layerFile) throws Exception
  {
    Properties layer = new Properties();
    try (FileReader reader = new FileReader(layerFile))
    {
      layer.load(reader);
    }
    ParamList params = new ParamList();
    for (Iterator it = layer.keySet().iterator(); it.hasNext(); )
    {
      String key = (String)it.next();
      String value = layer.getProperty(key).trim();
      int dot = key.indexOf('.');
      if (dot > 0)
      {
        String outer = key.substring(0, dot);
        ParamList nested = params.getParamList(outer, null);
        if (nested == null)
        {
          nested = new ParamList();
          params.put(outer, nested);
        }
        nested.put(key.substring(dot + 1), value);
      }
      else if (key.equals("idcolumns"))
      {
        params.put(key, new ParamArray(value.split("\\s*,\\s*")));
      }
      else if (key.equals("coordsys"))
      {
        params.put(key, CoordSys.createFromMapBasic("CoordSys " + value).getParamList());
      }
      else
      {
        params.put(key, value);
      }
    }
    return params;
  }

  public MapHost(String layerFile, PrintStream out) throws Exception
  {
    ParamList params = layerParams(layerFile);
    m_searchMethod = params.getInt("searchmethod", 1);
    m_imageFile = params.getString("imagefile", "raster.png");
    m_out = out;
    if (params.containsKey("mapdefcontainer"))
    {
      ParamList connect = params.getParamList("connectparams", new ParamList());
      m_maps = (JDBCMapDefContainer)Class.forName(params.getString("mapdefcontainer")).getConstructor(ConnectionInfo.class)
          .newInstance(new ConnectionInfo(params.getString("url"), connect.getString("user"), connect.getString("password", ""),
                                          params.getString("driverclass", null)));
      return;
    }
    m_provider = (DataProvider)Class.forName(params.getString("provider")).getDeclaredConstructor().newInstance();
    if (params.containsKey("poolname"))
    {
      String name = params.getString("poolname");
      MIConnectionPoolManager pools = new MIConnectionPoolManager();
      pools.registerDBConnection(name, new DBConnection(params.getString("driverclass", null),
          params.getString("url"), params.getParamList("connectparams", new ParamList()).toProperties(), 0, 0, 0));
      ((DBDataProvider)m_provider).setConnectionPoolManager(pools);
      params.put("url", "jdbc:mipool:" + name);
    }
    if (m_provider instanceof DataProviderEx)
    {
      ((DataProviderEx)m_provider).init(params);
    }
    m_table = new DBTableDescHelper(params);
  }

  public static void main(String[] args) throws Exception
  {
    if (args.length < 2)
    {
      System.err.println("usage: MapHost layerfile job [arguments]");
      System.exit(2);
    }
    MapHost host = new MapHost(args[0], System.out);
    try
    {
      host.run(Arrays.copyOfRange(args, 1, args.length));
    }
    finally
    {
      if (host.m_provider != null)
      {
        host.m_provider.dispose();
      }
    }
  }

  /**
   * Runs one job: args[0] is its command word, the rest its arguments.
   */
  public void run(String[] args) throws Exception
  {
    String job = args[0];
    if (job.equals("savemap"))
    {
      m_maps.save(args[1], new String(Files.readAllBytes(Paths.get(args[2]))));
      m_out.println("saved map " + args[1]);
      return;
    }
    if (job.equals("loadmap"))
    {
      String map = m_maps.load(args[1]);
      m_out.println(map == null ? "no map " + args[1] : map);
      return;
    }
    QueryParams qp = new QueryParams(true, true, true, true, m_searchMethod, true);
    TableInfo info = m_provider.getTableInfo(m_table);
    CoordSys cs = info.getCoordSys();
    String[] columns = new String[info.getColumnCount()];
    for (int i = 0; i < columns.length; i++)
    {
      columns[i] = info.getColumnName(i);
    }
    if (job.equals("info"))
    {
      printTableInfo(info);
    }
    else if (job.equals("all"))
    {
      print(m_provider.queryAll(m_table, columns, cs, qp));
    }
    else if (job.equals("rect"))
    {
      double[] v = numbers(args, 1);
      print(m_provider.queryInRect(m_table, columns, cs, new DoubleRect(v[0], v[1], v[2], v[3]), qp));
    }
    else if (job.equals("region"))
    {
      print(m_provider.queryInRegion(m_table, columns, cs, region(numbers(args, 1), cs), qp));
    }
    else if (job.equals("radius"))
    {
      double[] v = numbers(Arrays.copyOf(args, 4), 1);
      Unit unit = (Unit)Unit.class.getField(args[4]).get(null);
      print(m_provider.queryInRadius(m_table, columns, cs, new DoublePoint(v[0], v[1]), v[2], unit, qp));
    }
    else if (job.equals("point"))
    {
      double[] v = numbers(args, 1);
      print(m_provider.queryAtPoint(m_table, columns, cs, new DoublePoint(v[0], v[1]), cs, qp));
    }
    else if (job.equals("key"))
    {
      print(m_provider.queryByPrimaryKey(m_table, columns, cs, new PrimaryKey[] {key(info, args, 1)}, qp));
    }
    else if (job.equals("attr"))
    {
      int column = info.getColumnIndex(args[1]);
      // a column the table doesn't have is left to the provider, which reports it
      int type = column < 0 ? 7 : info.getColumnType(column);
      print(m_provider.queryByAttribute(m_table, columns, cs, attribute(type, args[2]), args[1], qp));
    }
    else if (job.equals("stats"))
    {
      ColumnStatistics stats = m_provider.queryForColumnStatistics(m_table, args[1], qp);
      m_out.println("count=" + stats.getCount() + " min=" + stats.getMinimum() + " max=" + stats.getMaximum()
                    + " mean=" + stats.getMean());
    }
    else if (job.equals("add"))
    {
      PrimaryKey pk = updateable().addFeature(m_table, feature(info, args, 1, cs));
      m_out.println("added " + text(pk));
    }
    else if (job.equals("update"))
    {
      int[] keyColumns = info.getPrimaryKeyInfo();
      PrimaryKey pk = key(info, args, 1);
      pk = updateable().updateFeature(m_table, pk, feature(info, args, 1 + keyColumns.length, cs));
      m_out.println("updated " + text(pk));
    }
    else if (job.equals("delete"))
    {
      PrimaryKey pk = key(info, args, 1);
      updateable().deleteFeature(m_table, pk);
      m_out.println("deleted " + text(pk));
    }
    else if (job.equals("drop"))
    {
      updateable().destroyTable(m_table);
      m_out.println("dropped " + m_table.getTableName());
    }
    else
    {
      throw new IllegalArgumentException("unknown job: " + job);
    }
  }

  private UpdateableDataProvider updateable()
  {
    return (UpdateableDataProvider)m_provider;
  }

  private void printTableInfo(TableInfo info)
  {
    m_out.println("table " + info.getName());
    for (int i = 0; i < info.getColumnCount(); i++)
    {
      m_out.println("  column " + info.getColumnName(i) + " type " + info.getColumnType(i));
    }
    int[] key = info.getPrimaryKeyInfo();
    StringBuffer keyNames = new StringBuffer();
    for (int i = 0; key != null && i < key.length; i++)
    {
      keyNames.append(i > 0 ? "," : "").append(info.getColumnName(key[i]));
    }
    m_out.println("  key " + keyNames);
    m_out.println("  coordsys " + (info.getCoordSys() == null ? null : info.getCoordSys().toMapBasicString()));
    if (info instanceof GridTableInfoImpl)
    {
      InflectionTable legend = ((GridTableInfoImpl)info).getInflectionTable();
      for (int i = 0; i < legend.getNumberOfInflections(); i++)
      {
        Inflection inflection = legend.getAt(i);
        m_out.println("  legend " + inflection.getValue() + " " + inflection.getName() + " rgb(" + inflection.getRed()
                      + "," + inflection.getGreen() + "," + inflection.getBlue() + ")");
      }
    }
  }

  private void print(FeatureSet features) throws Exception
  {
    try
    {
      TableInfo info = features.getTableInfo();
      for (Feature f = features.getNextFeature(); f != null; f = features.getNextFeature())
      {
        StringBuffer line = new StringBuffer("feature key=" + text(f.getPrimaryKey()));
        for (int i = 0; i < f.getAttributeCount(); i++)
        {
          String name = (info != null && i < info.getColumnCount()) ? info.getColumnName(i) : String.valueOf(i);
          line.append(' ').append(name).append('=').append(f.getAttribute(i));
        }
        line.append(' ').append(describe(f.getGeometry()));
        if (f.getRaster() instanceof MIRasterIP)
        {
          line.append(' ').append(draw((MIRasterIP)f.getRaster()));
        }
        m_out.println(line);
      }
    }
    finally
    {
      features.dispose();
    }
  }

  private String text(PrimaryKey pk) throws Exception
  {
    StringBuffer b = new StringBuffer();
    int[] keyColumns = m_provider.getTableInfo(m_table).getPrimaryKeyInfo();
    for (int i = 0; pk != null && i < keyColumns.length; i++)
    {
      b.append(i > 0 ? "," : "").append(pk.getAttribute(i));
    }
    return b.toString();
  }

  /**
   * The host's drawing of a raster: its image written as a PNG file.
   */
  private String draw(MIRasterIP raster) throws Exception
  {
    java.awt.Image image = java.awt.Toolkit.getDefaultToolkit().createImage(raster.getImageProducer());
    java.awt.image.PixelGrabber grabber = new java.awt.image.PixelGrabber(image, 0, 0, -1, -1, true);
    grabber.grabPixels();
    java.awt.image.BufferedImage png = new java.awt.image.BufferedImage(grabber.getWidth(), grabber.getHeight(),
        java.awt.image.BufferedImage.TYPE_INT_ARGB);
    png.setRGB(0, 0, grabber.getWidth(), grabber.getHeight(), (int[])grabber.getPixels(), 0, grabber.getWidth());
    javax.imageio.ImageIO.write(png, "png", new java.io.File(m_imageFile));
    return "image " + grabber.getWidth() + "x" + grabber.getHeight() + " at (" + raster.getX() + " " + raster.getY()
           + ") written to " + m_imageFile;
  }

  static String describe(Geometry g) throws Exception
  {
    if (g == null)
    {
      return "geometry=null";
    }
    StringBuffer b = new StringBuffer("geometry=" + (g.getType() == 1 ? "point" : g.getType() == 2 ? "line" : "region"));
    if (g instanceof PointGeometry)
    {
      DoublePoint p = ((PointGeometry)g).getPoint(new DoublePoint());
      b.append(" (").append(p.x).append(' ').append(p.y).append(')');
    }
    else if (g instanceof VectorGeometry)
    {
      g.rewind();
      VectorGeometry v = (VectorGeometry)g;
      for (int i = 0; i < v.getPointListCount(); i++)
      {
        PointList pl = v.getNextPointList();
        double[] pts = new double[pl.getPointCount() * 2];
        pl.getNextPoints(pts, 0, pl.getPointCount());
        b.append(" (");
        for (int k = 0; k < pts.length; k += 2)
        {
          b.append(k > 0 ? ", " : "").append(pts[k]).append(' ').append(pts[k + 1]);
        }
        b.append(')');
      }
    }
    return b.toString();
  }

  private static double[] numbers(String[] args, int from)
  {
    double[] v = new double[args.length - from];
    for (int i = from; i < args.length; i++)
    {
      v[i - from] = Double.parseDouble(args[i]);
    }
    return v;
  }

  private static Geometry region(double[] xy, CoordSys cs)
  {
    double[] ring = Arrays.copyOf(xy, xy.length + 2);
    ring[xy.length] = xy[0];
    ring[xy.length + 1] = xy[1];
    return new VectorGeometryImpl(3, new double[][] {ring}, cs);
  }

  private PrimaryKey key(TableInfo info, String[] args, int from)
  {
    int[] keyColumns = info.getPrimaryKeyInfo();
    Attribute[] values = new Attribute[keyColumns.length];
    for (int i = 0; i < keyColumns.length; i++)
    {
      values[i] = attribute(info.getColumnType(keyColumns[i]), args[from + i]);
    }
    return new PrimaryKey(values);
  }

  /**
   * The values follow the table's columns in order; "@point x y" or "@region x1 y1 ..." after
   * them gives the feature a geometry. The feature carries the key of its key columns' values,
   * as a provider that inserts the feature's own key (O8I) takes it, and an update whose values
   * change the key columns moves the row to that key.
   */
  private Feature feature(TableInfo info, String[] args, int from, CoordSys cs)
  {
    List values = new ArrayList();
    Geometry geometry = null;
    for (int i = from; i < args.length; i++)
    {
      if (args[i].equals("@point"))
      {
        geometry = new PointGeometryImpl(new DoublePoint(Double.parseDouble(args[i + 1]), Double.parseDouble(args[i + 2])), cs);
        break;
      }
      if (args[i].equals("@region"))
      {
        geometry = region(numbers(args, i + 1), cs);
        break;
      }
      values.add(attribute(info.getColumnType(values.size()), args[i]));
    }
    int[] keyColumns = info.getPrimaryKeyInfo();
    PrimaryKey pk = null;
    if (keyColumns != null && keyColumns.length > 0)
    {
      Attribute[] key = new Attribute[keyColumns.length];
      for (int i = 0; i < key.length; i++)
      {
        key[i] = (Attribute)values.get(keyColumns[i]);
      }
      pk = new PrimaryKey(key);
    }
    return new FeatureImpl(pk, geometry, (Attribute[])values.toArray(new Attribute[0]), null, null);
  }

  /**
   * An attribute of the column's type from its text; "null" gives a null value.
   */
  static Attribute attribute(int type, String text)
  {
    Attribute a = new Attribute();
    if (text.equals("null"))
    {
      return a;
    }
    switch (type)
    {
      case 1: a.set(Boolean.parseBoolean(text)); break;
      case 2: case 4: a.set(Integer.parseInt(text)); break;
      case 3: a.set(Short.parseShort(text)); break;
      case 5: a.set(Float.parseFloat(text)); break;
      case 6: case 9: a.set(Double.parseDouble(text)); break;
      case 8: a.set(java.sql.Date.valueOf(text)); break;
      default: a.set(text);
    }
    return a;
  }
}

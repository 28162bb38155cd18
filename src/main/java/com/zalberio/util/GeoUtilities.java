package com.zalberio.util;

import com.zalberio.dp.Geometry;
import com.zalberio.dp.PointGeometry;
import com.zalberio.dp.PointList;
import com.zalberio.dp.VectorGeometry;

import java.util.ArrayList;
import java.util.List;

/**
 * Tests a geometry against a search area by one of the search methods: 1 its bounding rectangle
 * meets the area's, 2 its centroid lies in the area, 3 some part of it lies in the area, 4 all of
 * it lies in the area.
 */
public class GeoUtilities
{
  private GeoUtilities()
  {
  }

  public static boolean isGeometryInRect(Geometry geometry, DoubleRect rect, int searchMethod) throws Exception
  {
    double[] ring = {rect.xmin, rect.ymin, rect.xmax, rect.ymin, rect.xmax, rect.ymax,
                     rect.xmin, rect.ymax, rect.xmin, rect.ymin};
    return isGeometryInArea(geometry, rect, new double[][] {ring}, searchMethod);
  }

  public static boolean isGeometryInFeature(Geometry geometry, VectorGeometry region, int searchMethod) throws Exception
  {
    return isGeometryInArea(geometry, region.getBounds(), pointLists(region), searchMethod);
  }

  private static boolean isGeometryInArea(Geometry geometry, DoubleRect areaBounds, double[][] area, int searchMethod) throws Exception
  {
    DoubleRect bounds = geometry.getBounds();
    switch (searchMethod)
    {
      case 1:
        return intersects(bounds, areaBounds);
      case 2:
        DoublePoint c = centroid(geometry);
        return contains(area, c.x, c.y);
      case 3:
        return intersects(bounds, areaBounds) && overlaps(geometry, area);
      case 4:
        return intersects(bounds, areaBounds) && within(geometry, area);
      default:
        throw new Exception("Unknown search method: " + searchMethod);
    }
  }

  private static boolean intersects(DoubleRect a, DoubleRect b)
  {
    return a.xmin <= b.xmax && b.xmin <= a.xmax && a.ymin <= b.ymax && b.ymin <= a.ymax;
  }

  /**
   * Reads the point lists of a geometry as interleaved x,y arrays; a point gives one list of one
   * point. A vector geometry is rewound before and after.
   */
  public static double[][] pointLists(Geometry geometry) throws Exception
  {
    if (geometry instanceof PointGeometry)
    {
      DoublePoint p = ((PointGeometry)geometry).getPoint(null);
      return new double[][] {{p.x, p.y}};
    }
    VectorGeometry vg = (VectorGeometry)geometry;
    vg.rewind();
    List lists = new ArrayList();
    int count = vg.getPointListCount();
    for (int i = 0; i < count; i++)
    {
      PointList pl = vg.getNextPointList();
      int n = pl.getPointCount();
      double[] pts = new double[2 * n];
      pl.getNextPoints(pts, 0, n);
      lists.add(pts);
    }
    vg.rewind();
    return (double[][])lists.toArray(new double[lists.size()][]);
  }

  /**
   * The centroid: a point itself, the area centroid of a region, the length centroid of a line.
   */
  private static DoublePoint centroid(Geometry geometry) throws Exception
  {
    double[][] lists = pointLists(geometry);
    if (geometry.getType() == 1)
    {
      return new DoublePoint(lists[0][0], lists[0][1]);
    }
    double sx = 0, sy = 0, sw = 0;
    for (int i = 0; i < lists.length; i++)
    {
      double[] p = lists[i];
      int n = p.length / 2;
      for (int j = 0; j < n; j++)
      {
        int k = (j + 1) % n;
        if (geometry.getType() == 3)
        {
          double cross = p[2 * j] * p[2 * k + 1] - p[2 * k] * p[2 * j + 1];
          sx += (p[2 * j] + p[2 * k]) * cross;
          sy += (p[2 * j + 1] + p[2 * k + 1]) * cross;
          sw += 3 * cross;
        }
        else if (k != 0)
        {
          double len = Math.hypot(p[2 * k] - p[2 * j], p[2 * k + 1] - p[2 * j + 1]);
          sx += (p[2 * j] + p[2 * k]) / 2 * len;
          sy += (p[2 * j + 1] + p[2 * k + 1]) / 2 * len;
          sw += len;
        }
      }
    }
    if (sw == 0)
    {
      DoubleRect b = geometry.getBounds();
      return new DoublePoint((b.xmin + b.xmax) / 2, (b.ymin + b.ymax) / 2);
    }
    return new DoublePoint(sx / sw, sy / sw);
  }

  /**
   * Whether x,y lies inside the area (even-odd over all rings) or on its boundary.
   */
  private static boolean contains(double[][] area, double x, double y)
  {
    boolean inside = false;
    for (int i = 0; i < area.length; i++)
    {
      double[] p = area[i];
      int n = p.length / 2;
      for (int j = 0, k = n - 1; j < n; k = j++)
      {
        double xj = p[2 * j], yj = p[2 * j + 1], xk = p[2 * k], yk = p[2 * k + 1];
        if (onSegment(x, y, xj, yj, xk, yk))
        {
          return true;
        }
        if ((yj > y) != (yk > y) && x < (xk - xj) * (y - yj) / (yk - yj) + xj)
        {
          inside = !inside;
        }
      }
    }
    return inside;
  }

  private static boolean onSegment(double x, double y, double x1, double y1, double x2, double y2)
  {
    return cross(x1, y1, x2, y2, x, y) == 0
        && Math.min(x1, x2) <= x && x <= Math.max(x1, x2)
        && Math.min(y1, y2) <= y && y <= Math.max(y1, y2);
  }

  private static double cross(double ax, double ay, double bx, double by, double cx, double cy)
  {
    return (bx - ax) * (cy - ay) - (by - ay) * (cx - ax);
  }

  /**
   * Whether segments a1-a2 and b1-b2 meet, touching included.
   */
  private static boolean segmentsMeet(double[] a, int i, int j, double[] b, int k, int l)
  {
    return properCross(a, i, j, b, k, l)
        || onSegment(a[i], a[i + 1], b[k], b[k + 1], b[l], b[l + 1])
        || onSegment(a[j], a[j + 1], b[k], b[k + 1], b[l], b[l + 1])
        || onSegment(b[k], b[k + 1], a[i], a[i + 1], a[j], a[j + 1])
        || onSegment(b[l], b[l + 1], a[i], a[i + 1], a[j], a[j + 1]);
  }

  /**
   * Whether any edge of the geometry meets an edge of the area. A region's edges include the
   * closing edge; a line's do not.
   */
  private static boolean edgesMeet(double[][] lists, boolean closed, double[][] area, boolean strict)
  {
    for (int i = 0; i < lists.length; i++)
    {
      double[] p = lists[i];
      int n = p.length / 2;
      for (int j = 0; j < (closed ? n : n - 1); j++)
      {
        int k = (j + 1) % n;
        for (int a = 0; a < area.length; a++)
        {
          double[] q = area[a];
          int m = q.length / 2;
          for (int s = 0; s < m; s++)
          {
            int t = (s + 1) % m;
            if (strict ? properCross(p, 2 * j, 2 * k, q, 2 * s, 2 * t) : segmentsMeet(p, 2 * j, 2 * k, q, 2 * s, 2 * t))
            {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Whether segments a1-a2 and b1-b2 cross at a point inside both.
   */
  private static boolean properCross(double[] a, int i, int j, double[] b, int k, int l)
  {
    double d1 = cross(b[k], b[k + 1], b[l], b[l + 1], a[i], a[i + 1]);
    double d2 = cross(b[k], b[k + 1], b[l], b[l + 1], a[j], a[j + 1]);
    double d3 = cross(a[i], a[i + 1], a[j], a[j + 1], b[k], b[k + 1]);
    double d4 = cross(a[i], a[i + 1], a[j], a[j + 1], b[l], b[l + 1]);
    return ((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0));
  }

  /**
   * Some part of the geometry lies in the area: a vertex inside, an edge meeting the area's
   * edges, or the area lying inside a region.
   */
  private static boolean overlaps(Geometry geometry, double[][] area) throws Exception
  {
    double[][] lists = pointLists(geometry);
    for (int i = 0; i < lists.length; i++)
    {
      for (int j = 0; j + 1 < lists[i].length; j += 2)
      {
        if (contains(area, lists[i][j], lists[i][j + 1]))
        {
          return true;
        }
      }
    }
    if (geometry.getType() == 1)
    {
      return false;
    }
    boolean region = geometry.getType() == 3;
    if (edgesMeet(lists, region, area, false))
    {
      return true;
    }
    return region && contains(lists, area[0][0], area[0][1]);
  }

  /**
   * All of the geometry lies in the area: every vertex inside and no edge crossing the area's
   * edges.
   */
  private static boolean within(Geometry geometry, double[][] area) throws Exception
  {
    double[][] lists = pointLists(geometry);
    for (int i = 0; i < lists.length; i++)
    {
      for (int j = 0; j + 1 < lists[i].length; j += 2)
      {
        if (!contains(area, lists[i][j], lists[i][j + 1]))
        {
          return false;
        }
      }
    }
    return geometry.getType() == 1 || !edgesMeet(lists, geometry.getType() == 3, area, true);
  }
}

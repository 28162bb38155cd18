package com.zalberio.dp.util;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.dp.Geometry;
import com.zalberio.unit.AngularUnit;
import com.zalberio.unit.Unit;
import com.zalberio.util.DoublePoint;

/**
 * Geometry helpers.
 */
public class GeometryUtil
{
  // number of segments of a circle
  private static final int CIRCLE_SEGMENTS = 100;

  private GeometryUtil()
  {
  }

  /**
   * Builds a circle of the given radius (in unit) around center as a closed one-ring region in
   * cs. In a longitude/latitude system the points lie at that distance on the earth's sphere; in
   * any other system the radius is converted to the system's unit.
   */
  public static Geometry CreateCircularRegion(CoordSys cs, DoublePoint center, double radius, Unit unit)
  {
    double[] pts = new double[2 * (CIRCLE_SEGMENTS + 1)];
    boolean longLat = (cs != null && cs.getUnit() == null);
    double r = radius;
    if (longLat)
    {
      // angular distance on the sphere
      r = Unit.meter.convert(radius, unit) / AngularUnit.EARTH_RADIUS;
    }
    else if (cs != null)
    {
      r = cs.getUnit().convert(radius, unit);
    }
    double lon1 = Math.toRadians(center.x);
    double lat1 = Math.toRadians(center.y);
    for (int i = 0; i < CIRCLE_SEGMENTS; i++)
    {
      double a = 2 * Math.PI * i / CIRCLE_SEGMENTS;
      if (longLat)
      {
        // destination point at bearing a
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(r) + Math.cos(lat1) * Math.sin(r) * Math.cos(a));
        double lon2 = lon1 + Math.atan2(Math.sin(a) * Math.sin(r) * Math.cos(lat1),
                                        Math.cos(r) - Math.sin(lat1) * Math.sin(lat2));
        pts[2 * i] = Math.toDegrees(lon2);
        pts[2 * i + 1] = Math.toDegrees(lat2);
      }
      else
      {
        pts[2 * i] = center.x + r * Math.sin(a);
        pts[2 * i + 1] = center.y + r * Math.cos(a);
      }
    }
    // close the ring
    pts[2 * CIRCLE_SEGMENTS] = pts[0];
    pts[2 * CIRCLE_SEGMENTS + 1] = pts[1];
    return new VectorGeometryImpl(3, new double[][] {pts}, cs);
  }
}

package com.zalberio.dp.util;

import com.zalberio.dp.MIRaster;

import java.awt.image.ImageProducer;

/**
 * A raster made on demand by an ImageProducer, placed with its top left corner at x, y in the
 * coordinates of the query that made it.
 */
public class MIRasterIP implements MIRaster
{
  private double m_x;
  private double m_y;
  private ImageProducer m_producer;

  /**
   * MIRasterIP constructor
   * @param x double left of the image
   * @param y double top of the image
   * @param producer ImageProducer making the image
   */
  public MIRasterIP( double x, double y, ImageProducer producer )
  {
    m_x = x;
    m_y = y;
    m_producer = producer;
  }

  public double getX()
  {
    return m_x;
  }

  public double getY()
  {
    return m_y;
  }

  public ImageProducer getImageProducer()
  {
    return m_producer;
  }
}

package com.zalberio.dp.util.grid;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Vector;

/**
 * An ImageProducer drawing a window of a grid, one row at a time, in ARGB pixels.
 * Subclasses set the window and supply the rows through a(int, int, int[]).
 */
public abstract class db implements ImageProducer
{
  /** pixels of one row, k long */
  protected int[] f;
  /** left column and top row of the window */
  protected int g;
  protected int h;
  /** requested width and height */
  protected int i;
  protected int j;
  /** width and height of the window, clipped to the grid */
  protected int k;
  protected int l;

  private Vector consumers = new Vector();

  /**
   * Releases the grid.
   */
  protected abstract void a();

  /**
   * Fills rgbs with the ARGB pixels of the row rowstart, from column rowcol over the window width.
   * @param rowcol int
   * @param rowstart int
   * @param rgbs int[]
   */
  protected abstract void a( int rowcol, int rowstart, int[] rgbs ) throws Exception;

  public synchronized void addConsumer( ImageConsumer ic )
  {
    if (!consumers.contains(ic))
      consumers.addElement(ic);
  }

  public synchronized boolean isConsumer( ImageConsumer ic )
  {
    return consumers.contains(ic);
  }

  public synchronized void removeConsumer( ImageConsumer ic )
  {
    consumers.removeElement(ic);
  }

  public void requestTopDownLeftRightResend( ImageConsumer ic )
  {
    startProduction(ic);
  }

  /**
   * Sends the window to the consumer, row by row from the top.
   */
  public synchronized void startProduction( ImageConsumer ic )
  {
    addConsumer(ic);
    ColorModel cm = ColorModel.getRGBdefault();
    ic.setDimensions(k, l);
    ic.setColorModel(cm);
    ic.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES |
                ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME);
    try
    {
      for (int row = 0; row < l; row++)
      {
        a(g, h + row, f);
        ic.setPixels(0, row, k, 1, cm, f, 0, k);
      }
      ic.imageComplete(ImageConsumer.STATICIMAGEDONE);
    }
    catch (Exception e)
    {
      ic.imageComplete(ImageConsumer.IMAGEERROR);
    }
    removeConsumer(ic);
  }
}

package com.sun.jimi.core.filters;

import java.awt.image.ReplicateScaleFilter;

/**
 * Stand-in for the Jimi image library's ReplicatingScaleFilter, which is not available: it hands
 * on to the JDK's java.awt.image.ReplicateScaleFilter, scaling an image to the given width and
 * height by replicating pixels.
 */
public class ReplicatingScaleFilter extends ReplicateScaleFilter
{
  public ReplicatingScaleFilter( int width, int height )
  {
    super(width, height);
  }
}

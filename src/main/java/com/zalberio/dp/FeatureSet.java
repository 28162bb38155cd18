package com.zalberio.dp;

import com.zalberio.graphics.Rendition;

/**
 * The features returned by a query, read one at a time.
 */
public interface FeatureSet
{
  /**
   * Returns the next feature, or null when there are no more.
   */
  public Feature getNextFeature() throws Exception;

  /**
   * Releases the resources held by the set.
   */
  public void dispose() throws Exception;

  /**
   * Returns the rendition of the whole set.
   */
  public Rendition getRendition();

  public TableInfo getTableInfo();

  public boolean isRewindable();

  public void rewind() throws Exception;
}

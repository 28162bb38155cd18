package com.zalberio.graphics;

import com.zalberio.util.ParamList;

/**
 * The style a feature is drawn with: its pen, brush, symbol and font.
 */
public interface Rendition
{
  /**
   * Returns the rendition as a ParamList holding its XML form under "rendition".
   */
  public ParamList getParamList();
}

/*
 * Gives callers a rendition from its XML form by handing the string straight to RenditionParser.
 */
package com.zalberio.xmlprot.mxtj;

import com.zalberio.graphics.Rendition;

/**
 * Creates renditions from their XML form.
 */
public class XmlRenditionFactory
{
  private XmlRenditionFactory()
  {
  }

  public static Rendition createRendition(String xml) throws Exception
  {
    return RenditionParser.createRendition(xml);
  }
}

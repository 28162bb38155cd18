/*
 * Parses the XML that XmlConverter.toXmlStringAsRendition writes back into a RenditionImpl: the
 * root must be a rendition element, each child element names a clause, and each of its attributes
 * gives one property value of that clause.
 */
package com.zalberio.xmlprot.mxtj;

import com.zalberio.graphics.Rendition;
import com.zalberio.graphics.RenditionImpl;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads the XML form XmlConverter writes back into a rendition.
 */
public class RenditionParser
{
  private RenditionParser()
  {
  }

  public static Rendition createRendition(String xml) throws Exception
  {
    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new StringReader(xml))).getDocumentElement();
    if (!root.getTagName().equals("rendition"))
    {
      throw new Exception("Not a rendition: " + xml);
    }
    RenditionImpl rendition = new RenditionImpl();
    // Only element children count, so whitespace text or comments between clauses are skipped, and
    // an element without attributes sets nothing.
    for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n instanceof Element)
      {
        NamedNodeMap attrs = n.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++)
        {
          rendition.setValue(n.getNodeName(), attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        }
      }
    }
    return rendition;
  }
}
